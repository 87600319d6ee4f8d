/*
 * Binds one home recommendation card into a cover image or a pager of lives, a title, a popularity
 * text and up to three host avatars, and turns a tap into navigation chosen by the card's
 * redirect_type. bind first hides and resets every view, then takes either the public_live path,
 * which uses the first live's online count, or the channel path, which uses cover elements, the
 * pager and avatars. A static counter numbers holders as they are constructed, and only the holder
 * numbered 1 plays the avatar roll animation, at most once; RollAnimListener reveals and clears
 * each avatar as its step runs. On tap the holder stores the card token in SharedStringHolder and
 * logs the click. It then fills a bundle with the chosen live and the whole channel list for
 * RoomActivity or AudioRoomActivity, or opens NewChannelActivity, or routes through DMGT.
 */
package com.quavatro.cyvozo.business.main.recommend.adapter.holder;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.text.DateFormatter2;
import com.quavatro.cyvozo.base.utils.text.RichTextBuilder;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.audio.audience.ui.AudioRoomActivity;
import com.quavatro.cyvozo.business.main.recommend.entity.CoverElement;
import com.quavatro.cyvozo.business.main.recommend.entity.CoverModel;
import com.quavatro.cyvozo.business.main.recommend.entity.CoverTag;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecCard;
import com.quavatro.cyvozo.business.main.recommend.entity.HomeRecChannel;
import com.quavatro.cyvozo.business.main.recommend.view.RecChannelPageView;
import com.quavatro.cyvozo.business.room.entity.roomparam.LiveParcelableParam;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.model.manager.SharedStringHolder;
import com.quavatro.cyvozo.business.room.ui.activity.NewChannelActivity;
import com.quavatro.cyvozo.business.room.ui.activity.RoomActivity;
import com.quavatro.cyvozo.business.room.util.LiveModelChecks;
import com.quavatro.cyvozo.common.helper.StringUtils;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.font.TypefaceCache;
import com.quavatro.cyvozo.mechanism.image.ImageLoader2;
import com.quavatro.cyvozo.mechanism.log.LegacyTrackers;
import com.quavatro.cyvozo.mechanism.log.LiveTrackReporter;
import com.quavatro.cyvozo.mechanism.log.LogSessionManager;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The whole item view is the click target, so every tap on the card, including one on the pager or
 * an avatar that does not consume it, reaches onClick.
 */
public class RecChannelHolder extends BaseRecycleViewHolder<HomeRecCard> implements View.OnClickListener {
    /**
     * Pager that shows up to four lives when the cover has no image; its getRealPosition decides
     * which live a tap opens.
     */
    private RecChannelPageView mChannelPageView;
    private SimpleDraweeView mCoverImage;
    private TextView mTitleView, mPosView, mPopularityView;
    private SimpleDraweeView mHeadFirst, mHeadSecond, mHeadThird;
    /**
     * Last bound card, read later by onClick; it can hold a null or incomplete card, which onClick
     * checks before use.
     */
    private HomeRecCard mCard;
    private String mTabKey;
    /**
     * Adapter position from the last bind, sent on as pre_pos in bundles and tracking.
     */
    private int mPosition;
    /**
     * Starts at 2, and the shown code never assigns it again; the posc tag and the "oper_" log
     * source are both gated on it being 2.
     */
    private int mCardType = 2;
    /**
     * Source string; the value "rec_official" switches click logging to the operator log and
     * changes the log source prefix.
     */
    private String mFrom;
    //大字号文字
    private int mLargeTextSize;
    //小字号文字
    private int mSmallTextSize;
    /**
     * Screen width in pixels; the cover image is requested at a quarter of it in each dimension.
     */
    private int mImageSize;
    /**
     * 构造系数，用于动画
     */
    private static int sInstanceCount = 0;

    /**
     * 实例id
     */
    private int mInstanceId = 0;

    /**
     * Inflates with attachToRoot false, so the RecyclerView attaches the row itself.
     */
    public static RecChannelHolder create(LayoutInflater layoutInflater, ViewGroup parent, Context activity, String from, String tabkey) {
        View view = layoutInflater.inflate(R.layout.home_rec_channel_holder, parent, false);
        return new RecChannelHolder(view, from, tabkey);
    }

    /**
     * Each construction raises the shared counter and keeps the new value as this holder's id, so
     * the first holder built after resetInstanceCount gets id 1.
     */
    public RecChannelHolder(View itemView, String from, String tabKey) {
        super(itemView);
        sInstanceCount += 1;
        mInstanceId = sInstanceCount;
        mFrom = from;
        mTabKey = tabKey;
        initViews();
    }

    /**
     * Runs once per holder, so lookups, the font and the pixel sizes are not repeated on each
     * bind.
     */
    private void initViews() {
        mCoverImage = (SimpleDraweeView) findView(R.id.img);
        mHeadFirst = (SimpleDraweeView) findView(R.id.head_first);
        mHeadSecond = (SimpleDraweeView) findView(R.id.head_second);
        mHeadThird = (SimpleDraweeView) findView( R.id.head_third);
        mTitleView = (TextView) findView(R.id.tv_title);
        mPosView = (TextView) findView(R.id.tv_posc);
        mPopularityView = (TextView) findView( R.id.tv_popularity);
        // The popularity digits use a DIN face loaded from assets through TypefaceCache; the other
        // text views keep their layout fonts.
        Typeface dinFont = TypefaceCache.getInstance().loadTypeface(getContext().getAssets(), "DINCond-Bold-Num-Regular.ttf");
        mPopularityView.setTypeface(dinFont);
        mChannelPageView = (RecChannelPageView) findView(R.id.channel_page);
        itemView.setOnClickListener(this);
        // 18dp and 12dp are converted to pixels once, for the number and unit parts of the
        // popularity text.
        mLargeTextSize = DensityUtils.dip2px(ResourceUtils.getAppContext(), 18);
        mSmallTextSize = DensityUtils.dip2px(ResourceUtils.getAppContext(), 12);
        mImageSize = DensityUtils.getScreenWidth(ResourceUtils.getAppContext());
    }

    /**
     * The adapter calls this for every row; a holder can be reused for another card, so nothing
     * from the previous card may stay visible.
     */
    @Override
    public void bind(HomeRecCard card, int position) {
        mCard = card;
        mPosition = position;
        // Hiding comes before the null check, so a recycled holder given a card without cover or
        // data shows an empty row instead of old content.
        hideAllViews();
        if (card == null || card.cover == null || card.data == null) {
            return;
        }
        String redirectType = card.data.redirect_type;
        // Only the exact value "public_live" takes the public live path; a null, empty or any
        // other redirect_type falls through to the channel layout.
        if(!TextUtils.isEmpty(redirectType)&&"public_live".equals(redirectType)){
            bindPublicLive();
        }else {
            bindChannelCards();
        }
    }



    /**
     * 隐藏所有的view
     */
    private void hideAllViews() {
        // INVISIBLE rather than GONE keeps each view's layout space, so the row keeps its size
        // while content is hidden.
        mTitleView.setVisibility(View.INVISIBLE);
        mCoverImage.setVisibility(View.INVISIBLE);
        // The pager loop is stopped and its data cleared so that a pager left from an earlier card
        // does not keep cycling.
        mChannelPageView.setLoopEnabled( false);
        mChannelPageView.setData(null);
        mHeadFirst.setVisibility(View.INVISIBLE);
        mHeadSecond.setVisibility(View.INVISIBLE);
        mHeadThird.setVisibility(View.INVISIBLE);
        mPosView.setVisibility(View.INVISIBLE);
        mPopularityView.setVisibility(View.INVISIBLE);
    }

    /**
     * Order matters: bindCoverImage removes null and game entries from channel.cards in place, so
     * the avatar code below reads the filtered list.
     */
    private void bindChannelCards() {
         bindCoverElements();
         bindCoverImage();
         CoverTag tag = mCard.cover.tags;
         if(tag!=null&&tag.posa!=null){
             String title = tag.posa.text;
             if(!TextUtils.isEmpty(title)){
                 mTitleView.setVisibility(View.VISIBLE);
                 mTitleView.setText(title);
             }
         }
        HomeRecChannel channel = mCard.data.channel;
        // After filtering the list may be empty, and then no avatars are shown.
        if (channel == null || CollectionUtils.isEmpty(channel.cards)) {
            return;
        }
        ArrayList<LiveModel> list = channel.cards;
        // The id rises to 2 as the animation starts, so this holder never plays it again even when
        // later bound to a card with needAnim set.
        if(mCard.needAnim&&mInstanceId==1){
            //需要播放动画;仅仅头部
            mInstanceId+=1;
            playRollAnimation(list);
        }else {
            // Avatars start at index 1 because entry 0 is not shown as an avatar, and slots fill
            // from the right. For example, 2 lives fill only the third slot with entry 1, 3 lives
            // fill slots two and three, and 4 or more fill all three slots with entries 1 to 3.
            switch (list.size()) {
                // With a single live there is nothing to show besides entry 0, so every avatar
                // stays hidden.
                case 1:
                    break;

                case 2:
                    // A slot whose view still has an Animation attached is not made visible here;
                    // clearAvatarAnimation removes it once the roll step ends.
                    if(mHeadThird.getAnimation()==null) {
                        mHeadThird.setVisibility(View.VISIBLE);
                    }
                    loadAvatar(mHeadThird, list.get(1));
                    break;

                case 3:
                    if(mHeadSecond.getAnimation()==null) {
                        mHeadSecond.setVisibility(View.VISIBLE);
                    }
                    if(mHeadThird.getAnimation()==null) {
                        mHeadThird.setVisibility(View.VISIBLE);
                    }
                    loadAvatar(mHeadSecond, list.get(1));
                    loadAvatar(mHeadThird, list.get(2));
                    break;

                default:
                    if(mHeadFirst.getAnimation()==null) {
                        mHeadFirst.setVisibility(View.VISIBLE);
                    }
                    if(mHeadSecond.getAnimation()==null) {
                        mHeadSecond.setVisibility(View.VISIBLE);
                    }
                    if(mHeadThird.getAnimation()==null) {
                        mHeadThird.setVisibility(View.VISIBLE);
                    }
                    loadAvatar(mHeadFirst, list.get(1));
                    loadAvatar(mHeadSecond, list.get(2));
                    loadAvatar(mHeadThird, list.get(3));
                    break;
            }
        }
    }

    //绑定cover下面的文字
    private void bindCoverElements(){
        // Element 0 is never read; element 1 is the number at the large size and element 2, if
        // present, is the unit at the small size. For example, elements [_, "356", "k"] render
        // "356" large followed by a small "k".
        ArrayList<CoverElement> coverElements = mCard.cover.elements;
        if(CollectionUtils.isEmpty(coverElements)||coverElements.size()<2){
            return;
        }
        // Empty spannables stand in for missing or blank elements, so concat always gets two
        // non-null parts.
        SpannableString spannable1 = new SpannableString("");
        SpannableString spannable2 = new SpannableString("");
        CoverElement element = coverElements.get(1);
        if(element!=null&&!TextUtils.isEmpty(element.text)){
            spannable1 = RichTextBuilder.from(element.text).textSize(mLargeTextSize).toSpannable();
        }
         // With exactly two elements the unit part stays empty and only the number is shown.
         if(coverElements.size()<3){
             mPopularityView.setVisibility(View.VISIBLE);
             mPopularityView.setText(RichTextBuilder.concat(spannable1,spannable2));
         }else {
             CoverElement element2 = coverElements.get(2);
             if(element2!=null&&!TextUtils.isEmpty(element2.text)){
                 //单位是小字体
                 spannable2 = RichTextBuilder.from(element2.text).textSize(mSmallTextSize).toSpannable();
             }
             mPopularityView.setVisibility(View.VISIBLE);
             mPopularityView.setText(RichTextBuilder.concat(spannable1,spannable2));
         }
    }

    /**
     * redirect_type 为 public_live 的卡片
     */
    private void bindPublicLive(){
         // No cover elements and no avatars are used here; the popularity text comes from the
         // first live's online_users.
         bindCoverImage();
         CoverTag tag = mCard.cover.tags;
         if(tag!=null&&tag.posa!=null){
             String title = tag.posa.text;
             if(!TextUtils.isEmpty(title)){
                 mTitleView.setVisibility(View.VISIBLE);
                 mTitleView.setText(title);
             }
         }
        // The posc tag text is shown only on this path and only while mCardType is 2.
        if(mCardType==2&&tag!=null&&tag.posc!=null&&!TextUtils.isEmpty(tag.posc.text)){
            mPosView.setVisibility(View.VISIBLE);
            mPosView.setText(tag.posc.text);
        }
        HomeRecChannel channel = mCard.data.channel;
        if(channel==null||CollectionUtils.isEmpty(channel.cards)){
            return;
        }
        LiveModel model = channel.cards.get(0);
        // A count of zero or less leaves the popularity view hidden.
        if(model!=null&&model.online_users>0) {
            mPopularityView.setVisibility(View.VISIBLE);
            // Counts under 10000 are shown as-is, so 8500 shows "8500".
            if(model.online_users<10000){
                mPopularityView.setText(RichTextBuilder.from(String.valueOf(model.online_users)).textSize(mLargeTextSize).build());
            }else {
                // Larger counts are shown in units of 10000 to one decimal: 12345 becomes 1.2345
                // and then "1.2", followed by R.string.unit_wan at the small size. String.format
                // uses the default locale, so the decimal separator can differ.
                String heatCntStr = String.format("%.1f", model.online_users * 1.0f / 10000f);
                RichTextBuilder heatCntBuilder = RichTextBuilder.from(heatCntStr)
                        .textSize(mLargeTextSize);
                RichTextBuilder unitBuilder =  RichTextBuilder.from(
                        getContext().getString(R.string.unit_wan))
                        .textSize(mSmallTextSize);
                mPopularityView.setText(RichTextBuilder.concat(heatCntBuilder.build(), unitBuilder.build()));
            }
        }
    }

    /**
     * A static nested class holds no hidden reference to the holder, and the WeakReference lets
     * the holder be collected while an animator still runs. mPosition is the avatar slot 1 to 3
     * that showAvatar and clearAvatarAnimation switch on.
     */
    private static class RollAnimListener implements Animator.AnimatorListener {
        private WeakReference<RecChannelHolder> mHolder;
        private int mPosition;

        RollAnimListener(RecChannelHolder holder, int position) {
            mHolder = new WeakReference<>(holder);
            mPosition = position;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            // Each avatar was hidden by hideAllViews, so it appears only as its own step starts;
            // with sequential play the avatars appear one after another.
            RecChannelHolder holder = mHolder.get();
            if (holder != null) {
                holder.showAvatar(mPosition);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            RecChannelHolder holder = mHolder.get();
            // Clearing the view Animation at the end lets later binds pass their
            // getAnimation()==null checks and set visibility directly.
            if (holder != null) {
                holder.clearAvatarAnimation(mPosition);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }
    /**
     * 需要滚动动画
     *
     * @param list
     */
    private void playRollAnimation(List<LiveModel> list) {
        // Each avatar flips from rotationY -90, edge-on, to 0, facing the viewer. The total run
        // stays 1200 ms: one step of 1200, two steps of 600 or three steps of 400, after a 200 ms
        // start delay. The slots and list indexes match those used in bindChannelCards.
        AnimatorSet animatorRoll = new AnimatorSet();
        switch (list.size()) {
            case 1:
                // With one live the set has no children, so starting it shows no avatar.
                animatorRoll.playSequentially();
                break;
            case 2:
                ObjectAnimator animation = ObjectAnimator.ofFloat(mHeadThird, "rotationY", -90, 0);
                animation.addListener(new RollAnimListener(this, 3));
                // The avatar image is requested before the set starts, so it can load during the
                // start delay and while the view is still hidden.
                loadAvatar(mHeadThird, list.get(1));
                animatorRoll.playSequentially(animation);
                animation.setDuration(1200);
                break;
            case 3:
                ObjectAnimator anim1 = ObjectAnimator.ofFloat(mHeadSecond, "rotationY", -90, 0);
                anim1.addListener(new RollAnimListener(this, 2));
                ObjectAnimator anim2 = ObjectAnimator.ofFloat(mHeadThird, "rotationY", -90, 0);
                anim2.addListener(new RollAnimListener(this, 3));
                loadAvatar(mHeadSecond, list.get(1));
                loadAvatar(mHeadThird, list.get(2));
                animatorRoll.playSequentially(anim1, anim2);
                anim1.setDuration(600);
                anim2.setDuration(600);
                break;
            default:
                ObjectAnimator anim3 = ObjectAnimator.ofFloat(mHeadFirst, "rotationY", -90, 0);
                anim3.addListener(new RollAnimListener(this, 1));
                ObjectAnimator anim4 = ObjectAnimator.ofFloat(mHeadSecond, "rotationY", -90, 0);
                anim4.addListener(new RollAnimListener(this, 2));
                ObjectAnimator anim5 = ObjectAnimator.ofFloat(mHeadThird, "rotationY", -90, 0);
                anim5.addListener(new RollAnimListener(this, 3));
                loadAvatar(mHeadFirst, list.get(1));
                loadAvatar(mHeadSecond, list.get(2));
                loadAvatar(mHeadThird, list.get(3));
                animatorRoll.playSequentially(anim3, anim4, anim5);
                anim3.setDuration(400);
                anim4.setDuration(400);
                anim5.setDuration(400);
                break;
        }
        // The interpolator set on the AnimatorSet is applied to every child, giving each flip a
        // constant angular speed.
        animatorRoll.setInterpolator(new LinearInterpolator());
        animatorRoll.setStartDelay(200);
        animatorRoll.start();
    }


    /**
     * 动画开始时显示头像
     *
     * @param id 头像的位置
     */
    private void showAvatar(int id) {
        // Ids 1 to 3 map to the first, second and third avatar; any other id is ignored.
        switch (id) {
            case 1:
                mHeadFirst.setVisibility(View.VISIBLE);
                break;
            case 2:
                mHeadSecond.setVisibility(View.VISIBLE);
                break;
            case 3:
                mHeadThird.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 动画结束后清除动画
     *
     * @param id 头像的位置
     */
    private void clearAvatarAnimation(int id) {
        // Uses the same 1 to 3 mapping as showAvatar; it removes the view Animation, not the
        // ObjectAnimator, which has already ended.
        switch (id) {
            case 1:
                mHeadFirst.clearAnimation();
                break;
            case 2:
                mHeadSecond.clearAnimation();
                break;
            case 3:
                mHeadThird.clearAnimation();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the cover URL when one is given, decoded at a quarter of screen width. Otherwise it
     * falls back to the pager of lives, or to a bundled resource URI when no playable live
     * remains. It also removes null entries and any live_type of "game", compared
     * case-insensitively, from channel.cards in place, and that changes the list that bind and
     * onClick read later.
     */
    private void bindCoverImage() {
        CoverModel coverModel = mCard.cover;
        String image = coverModel.image;
        if (!TextUtils.isEmpty(image)) {
            mCoverImage.setVisibility(View.VISIBLE);
            ImageLoader2.displayImage(image, mCoverImage, R.drawable.default_room, mImageSize/4, mImageSize/4);
        }
        HomeRecChannel channel = mCard.data.channel;
        // Without a channel the method returns before filtering, so only the cover URL, if any, is
        // shown.
        if (channel == null) {
            return;
        } else {
            ArrayList<LiveModel> list = channel.cards;
            if(CollectionUtils.isEmpty(list)){
                if(TextUtils.isEmpty(image)){
                    mCoverImage.setVisibility(View.VISIBLE);
                    mCoverImage.setImageURI(Uri.parse("res://com.quavatro.cyvozo/2130838204"));
                }
            }else {
                String redirectType = mCard.data.redirect_type;
                //过滤掉游戏的view
                Iterator<LiveModel> iterator = list.iterator();
                // The Iterator's remove is used so entries can be dropped while walking the list
                // without a ConcurrentModificationException.
                while (iterator.hasNext()) {
                    LiveModel model = iterator.next();
                    if (model == null || "game".equalsIgnoreCase(model.live_type)) {
                        iterator.remove();
                    }
                }
                int listsize = list.size();
                if (listsize == 0) {
                    if(TextUtils.isEmpty(image)){
                        mCoverImage.setVisibility(View.VISIBLE);
                        mCoverImage.setImageURI(Uri.parse("res://com.quavatro.cyvozo/2130838204"));
                    }
                } else {
                    if(TextUtils.isEmpty(image)) {
                        // The pager gets at most the first four lives: with 6 lives, subList(0,
                        // 4). subList is a view backed by channel.cards, not a copy.
                        int last = Math.min(4, list.size());
                        mChannelPageView.setData(list.subList(0, last));
                        // The pager loops only when the card asks for animation; hideAllViews
                        // turns looping off again on the next bind.
                        mChannelPageView.setLoopEnabled( mCard.needAnim);
                    }
                }
            }
        }
    }

    /**
     * A live without a creator leaves the slot's previous image in place; the portrait is
     * requested at 28 by 28 with R.drawable.default_head as the placeholder.
     */
    private void loadAvatar(SimpleDraweeView view, LiveModel item) {
        if (item == null || item.creator == null) {
            return;
        }
        ImageLoader2.displayPortrait(item.creator.getPortrait(), view, R.drawable.default_head, 28, 28);
    }

    /**
     * Taps are ignored for a card without data, for a repeat tap within 500 ms, and for an empty
     * redirect_type. The shared token is cleared first, so "channel" and any unknown type leave it
     * empty, while "live" and "public_live" set it to the card token.
     */
    @Override
    public void onClick(View v) {
        if (mCard == null || mCard.data == null) {
            return;
        }
        if (ClickUtils.isFastClick(500L, v)) {
            return;
        }
        final String redirectType = mCard.data.redirect_type;
        if (!TextUtils.isEmpty(redirectType)) {
            SharedStringHolder.getInstance().value = "";
            // Official recommendation cards log through the operator click log; all others use the
            // normal card click log.
            if ("rec_official".equals(mFrom)) {
                //官方推荐
                LegacyTrackers.sendOperCardClickLog(mTabKey, mCard);
            } else {
                LegacyTrackers.sendCardClickLog(mTabKey, mCard);
            }
            switch (redirectType) {
                case "live":
                    SharedStringHolder.getInstance().value = mCard.data.token;
                    HomeRecChannel channel = mCard.data.channel;
                    // The pager's current page picks the live to open; an index outside the card
                    // list, such as -1, or 5 with 3 cards, falls back to 0.
                    int realPosition = mChannelPageView.getRealPosition();
                    if (channel != null && channel.cards != null && (realPosition < 0 || realPosition >= channel.cards.size())) {
                       realPosition = 0;
                    }
                    if (channel != null && !CollectionUtils.isEmpty(channel.cards) && channel.cards.get(realPosition) != null) {
                        // When LiveModelChecks.isNotAudioRoom returns true for the chosen live,
                        // the audio room screen is opened instead, with its own bundle and
                        // tracking.
                        if (LiveModelChecks.isNotAudioRoom(channel.cards.get(realPosition))) {
                            openAudioRoom(v, channel);
                            break;
                        }
                        Intent intent = RoomActivity.createIntent(v.getContext());
                        Bundle bundle = new Bundle();
                        // Entries whose live_type is exactly "game" are dropped again from
                        // channel.cards, here compared case-sensitively, before the chosen live is
                        // read and the list is copied into the bundle.
                        Iterator<LiveModel> iterator = channel.cards.iterator();
                        while (iterator.hasNext()) {
                            LiveModel live = iterator.next();
                            if (live != null && !StringUtils.isBlank(live.live_type) && "game".equals(live.live_type)) {
                                iterator.remove();
                            }
                        }
                        LiveModel liveModel = channel.cards.get(realPosition);
                        if (liveModel != null && liveModel.creator != null) {
                            // RoomManager keeps the opened host id and the card position, and the
                            // live model gets the same card position.
                            RoomManager.ins().prevLiveUid = liveModel.creator.id;
                            RoomManager.ins().preLiveCardPos = mCard.position;
                            liveModel.position = mCard.position;
                        }
                        // The log source joins the recommend tab and the channel tab: "hot" and
                        // "music" give "hot_music", while an official card with mCardType 2 gives
                        // "oper_music".
                        String logFrom = mTabKey + "_" + channel.tab_key;
                        //官方来源
                        if ("rec_official".equals(mFrom) && mCardType == 2) {
                            logFrom = "oper_" + channel.tab_key;
                        }
                        // from and logFrom are set on the model before it is wrapped, so the
                        // parcel carries them to the room screen.
                        liveModel.from = mFrom;
                        liveModel.logFrom = logFrom;
                        LiveParcelableParam liveParcelableParam = new LiveParcelableParam(liveModel);
                        bundle.putParcelable("live_info", liveParcelableParam);
                        // Only the first resource element is used, for background image,
                        // background colour, gradient colours, text and its first non-empty icon.
                        if (!CollectionUtils.isEmpty(channel.resource)) {
                            CoverElement element = channel.resource.get(0);
                            if (element != null) {
                                bundle.putString("resource_bg", element.bg_image);
                                bundle.putString("resource_bg_color", element.bg_color);
                                bundle.putStringArrayList("channel_res_gradient_color",element.gradient_color);
                                bundle.putString("resource_text", element.text);
                                ArrayList<String> icons = element.icon;
                                if (!CollectionUtils.isEmpty(icons)) {
                                    String s = icons.get(0);
                                    if (!TextUtils.isEmpty(s)) {
                                        bundle.putString("resource_icon", s);
                                    }
                                }
                            }
                        }
                        bundle.putString("tab_key", channel.tab_key);
                        bundle.putString("recommend_tab_key", this.mTabKey);
                        // Both the pager page and the adapter position are passed as strings.
                        bundle.putString("turn_pos", realPosition + "");
                        bundle.putString("pre_pos", mPosition +"");
                        // Every remaining live is wrapped and sent, so the room screen receives
                        // the whole channel list and not only the chosen live.
                        ArrayList<LiveParcelableParam> list = new ArrayList<>();
                        for (LiveModel liveModel1 : channel.cards) {
                            LiveParcelableParam liveParcelableParam1 = new LiveParcelableParam(liveModel1);
                            list.add(liveParcelableParam1);
                        }
                        bundle.putParcelableArrayList("channel_data", list);
                        intent.putExtra("bundle_extra", bundle);
                        if (liveModel.creator != null) {
                            // The view event is reported with action "click" only when the chosen
                            // live has a creator.
                            LiveTrackReporter.sendLiveView(liveModel.id, liveModel.creator.id, logFrom, String.valueOf(mCard.position),liveModel.online_users,liveModel.distance,"live","click",liveModel.token,"",realPosition + "",mPosition + "","0");
                        }
                        // A failure to start the activity is caught and printed, so a bad tap does
                        // not crash the list.
                        try {
                            v.getContext().startActivity(intent);
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }

                    }
                    break;
                case "channel":
                    openChannelPage();
                    break;
                case "public_live":
                    // Public live cards open through DMGT with the pager-selected live, clamped to
                    // 0 in the same way as the live case.
                    SharedStringHolder.getInstance().value = mCard.data.token;
                    HomeRecChannel publicChannel = mCard.data.channel;
                    if(publicChannel==null||CollectionUtils.isEmpty(publicChannel.cards)){
                        return;
                    }
                    int position = mChannelPageView.getRealPosition();
                    if (position < 0 || position >= publicChannel.cards.size()) {
                        position = 0;
                    }
                    LiveModel pModel = publicChannel.cards.get(position);
                        if(pModel==null){
                         return;
                     }
                    // Built the same way as the live case: tab keys joined with "_", or "oper_"
                    // plus the channel tab for official cards while mCardType is 2.
                    String logFrom = mTabKey + "_" + publicChannel.tab_key;
                    //官方来源
                    if ("rec_official".equals(mFrom) && mCardType == 2) {
                        logFrom = "oper_" + publicChannel.tab_key;
                    }
                    // turn_pos and pre_pos are passed as strings; the live's own position field
                    // goes as the card position argument.
                    DMGT.gotoRoomFromSearchTracked(itemView.getContext(), pModel, 0, "", mFrom, logFrom, pModel.position, position + "" , mPosition + "", "0");
                    // The previous host is recorded only after the route call, and only when the
                    // live has a creator.
                    if (pModel.creator != null) {
                        RoomManager.ins().prevLiveUid = pModel.creator.id;
                        RoomManager.ins().preLiveCardPos = mCard.position;
                    }
                    break;
            }
        }

    }

    /**
     * The channel page always receives the first card as the current live, not the pager's page.
     * The whole Param object travels as a Serializable under "param", with from fixed to "live".
     */
    private void openChannelPage() {
        HomeRecChannel channel = mCard.data.channel;
        if (channel == null || CollectionUtils.isEmpty(channel.cards)) {
            return;
        }
        Intent intent = new Intent(getContext(), NewChannelActivity.class);
        Bundle bundle = new Bundle();
        NewChannelActivity.Param param = new NewChannelActivity.Param();
        LiveModel liveModel = channel.cards.get(0);
        if (liveModel != null && liveModel.creator != null) {
            RoomManager.ins().prevLiveUid = liveModel.creator.id;
            RoomManager.ins().preLiveCardPos = mCard.position;
            liveModel.position = mCard.position;
        }
        param.currentLiveInfo = liveModel;
        // Only the first resource element feeds the channel page's background, colours, text and
        // icon, the same fields the room bundles use.
        if (channel.resource != null && !CollectionUtils.isEmpty(channel.resource)) {
            CoverElement element = channel.resource.get(0);
            if (element != null) {
                param.resourceBg = element.bg_image;
                param.resourceBgColor = element.bg_color;
                param.gradientColor = element.gradient_color;
                param.resourceText = element.text;
                ArrayList<String> icons = element.icon;
                if (!CollectionUtils.isEmpty(icons)) {
                    String s = icons.get(0);
                    if (!TextUtils.isEmpty(s)) {
                        param.resourceIcon = s;
                    }
                }
            }
        }
        param.recommendTabKey = this.mTabKey;
        param.channelTabKey = channel.tab_key;
        param.from = "live";
        bundle.putSerializable("param", param);
        intent.putExtras(bundle);
        // Start failures are caught and printed, as in the room paths.
        try {
            getContext().startActivity(intent);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Builds the same bundle keys as the RoomActivity path but reports the view through
     * TrackLiveView and a MobclickAgent "live_view" event, with live_type fixed to "radio",
     * instead of LiveTrackReporter.
     */
    private void openAudioRoom(View v, HomeRecChannel channel) {
        Intent intent = AudioRoomActivity.createIntent(v.getContext());
        Bundle bundle = new Bundle();
        if (channel != null && !CollectionUtils.isEmpty(channel.cards)) {
            Iterator<LiveModel> iterator = channel.cards.iterator();
            while (iterator.hasNext()) {
                LiveModel model = iterator.next();
                if (model != null && !StringUtils.isBlank(model.live_type) && "game".equals(model.live_type)) {
                    iterator.remove();
                }
            }
            // The page index is clamped after the game entries are removed, so it always falls
            // inside the filtered list.
            int realPosition = mChannelPageView.getRealPosition();
            if (realPosition < 0 || realPosition >= channel.cards.size()) {
               realPosition = 0;
            }
            LiveModel liveModel = channel.cards.get(realPosition);
            if (liveModel != null && liveModel.creator != null) {
                RoomManager.ins().prevLiveUid = liveModel.creator.id;
                RoomManager.ins().preLiveCardPos = mCard.position;
                liveModel.position = mCard.position;
            }
            // Same log source rule as the other paths: tab keys joined with "_", or the "oper_"
            // form for official cards while mCardType is 2.
            String logFrom = mTabKey + "_" + channel.tab_key;
            //官方来源
            if ("rec_official".equals(mFrom) && mCardType == 2) {
                logFrom = "oper_" + channel.tab_key;
            }
            liveModel.from = mFrom;
            liveModel.logFrom = logFrom;
            LiveParcelableParam liveParcelableParam = new LiveParcelableParam(liveModel);
            bundle.putParcelable("live_info", liveParcelableParam);
            if (!CollectionUtils.isEmpty(channel.resource)) {
                CoverElement element = channel.resource.get(0);
                if (element != null) {
                    bundle.putString("resource_bg", element.bg_image);
                    bundle.putString("resource_bg_color", element.bg_color);
                    bundle.putStringArrayList("channel_res_gradient_color",element.gradient_color);
                    bundle.putString("resource_text", element.text);
                    ArrayList<String> icons = element.icon;
                    if (!CollectionUtils.isEmpty(icons)) {
                        String s = icons.get(0);
                        if (!TextUtils.isEmpty(s)) {
                            bundle.putString("resource_icon", s);
                        }
                    }
                }
            }
            // Tracking sits in its own try block, so an exception while logging still lets the
            // bundle be finished and the activity start.
            try {
                if (liveModel != null && liveModel.creator != null) {
                    TrackLiveView trackLiveView = new TrackLiveView();
                    trackLiveView.live_id = liveModel.id;
                    trackLiveView.live_uid = String.valueOf(liveModel.creator.id);
                    trackLiveView.enter = logFrom;
                    trackLiveView.pos = "";
                    trackLiveView.live_type = "radio";
                    // The current time in milliseconds, as a string, is saved through
                    // LogSessionManager and also sent as the track timestamp.
                    String sessionId = String.valueOf(System.currentTimeMillis());
                    LogSessionManager.getInstance().saveTimestamp(sessionId);
                    trackLiveView.timestamp = sessionId;
                    //点击进入直播
                    trackLiveView.action = "click";
                    trackLiveView.token = liveModel.token;
                    trackLiveView.distance = "";
                    trackLiveView.fliter = "";
                    trackLiveView.turn_pos = realPosition + "";
                    trackLiveView.pre_pos = mPosition+ "";
                    trackLiveView.rec_text = "0" ;
                    Trackers.sendTrackData(trackLiveView);
                    Map<String, Object> value = new HashMap<>();
                    value.put("live_id", liveModel.id);
                    value.put("live_uid", String.valueOf(liveModel.creator.id));
                    // The analytics event carries a readable local time in yyyy-MM-dd HH:mm:ss
                    // form, not the millisecond session id.
                    value.put("timestamp", DateFormatter2.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                    MobclickAgent.onEventObject(ResourceUtils.getAppContext(), "live_view", value);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            bundle.putString("tab_key", channel.tab_key);
            bundle.putString("recommend_tab_key", this.mTabKey);
            bundle.putString("turn_pos", realPosition + "");
            bundle.putString("pre_pos", mPosition +"");
            // As in the RoomActivity path, the whole filtered list is sent so the audio room
            // receives every live in the channel.
            ArrayList<LiveParcelableParam> list = new ArrayList<>();
            for (LiveModel liveModel1 : channel.cards) {
                LiveParcelableParam liveParcelableParam1 = new LiveParcelableParam(liveModel1);
                list.add(liveParcelableParam1);
            }
            bundle.putParcelableArrayList("channel_data", list);
            intent.putExtra("bundle_extra", bundle);
            try {
                v.getContext().startActivity(intent);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

        }
    }

    /**
     * Sets the shared counter back to 0, so the next holder constructed gets id 1 and can play the
     * roll animation; holders that already exist keep their ids.
     */
    public static void resetInstanceCount() {
        sInstanceCount = 0;
    }
}
