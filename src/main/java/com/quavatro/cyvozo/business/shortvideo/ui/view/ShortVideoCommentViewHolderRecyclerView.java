/*
 * Binds one feed comment to a list row and turns taps on it into actions. bind casts the item and
 * showComment fills avatar, nickname, text, relative time, gender icon and floor marker, keeping
 * the model in feedComment for later taps. Short taps on the avatar or row go through
 * VisitorChecker's around-click advice, with the handling in OnAspect; a long press on the row
 * posts a DelectCommentResultModel on the default EventBus.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.shortvideo.entity.feed.DelectCommentResultModel;
import com.quavatro.cyvozo.business.shortvideo.entity.feed.FeedCommentModel;
import com.quavatro.cyvozo.business.shortvideo.ui.event.ShortVideoCommentEvent;
import com.quavatro.cyvozo.business.user.visitor.aspect.VisitorChecker;
import com.quavatro.cyvozo.mechanism.helper.DateUtils;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.dm.DmService;

import de.greenrobot.event.EventBus;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ShortVideoCommentViewHolderRecyclerView extends BaseRecycleViewHolder implements View.OnClickListener, View.OnLongClickListener {
    private static JoinPoint.StaticPart clickPoint;
    private static final String TAG = ShortVideoCommentViewHolderRecyclerView.class.getSimpleName();
    private SimpleDraweeView creatorIcon;
    private TextView nicknameText;
    private TextView commentText;
    private TextView releaseTimeText;
    private RelativeLayout commentContainer;
    private FeedCommentModel feedComment;
    private ImageView genderIcon;
    private ImageView floorIcon;
    /**
     * Compared with each comment's uid to decide whether floorIcon shows.
     */
    private int feedUserId;
    private int itemPosition;

    static {
        initClickPoint();
    }

    public ShortVideoCommentViewHolderRecyclerView(View itemView, int userid) {
        super(itemView);
        feedUserId = userid;
        bindViews();
    }

    /**
     * The row container and the avatar get this holder as click listener, the container also as
     * long-click listener; the other views are only looked up.
     */
    private void bindViews() {
        commentContainer = (RelativeLayout) findView(R.id.comment_item_container);
        commentContainer.setOnClickListener(this);
        commentContainer.setOnLongClickListener(this);
        creatorIcon = (SimpleDraweeView) findView(R.id.img_creator_icon);
        creatorIcon.setOnClickListener(this);
        nicknameText = (TextView) findView(R.id.nickname_txt);
        commentText = (TextView) findView(R.id.comment_txt);
        releaseTimeText = (TextView) findView(R.id.release_time_txt);
        genderIcon = (ImageView) findView(R.id.male_iv);
        floorIcon = (ImageView) findView(R.id.floor_iv);

    }

    @Override
    public void bind(Object object, int position) {
        this.itemPosition = position;
        // Any item that is not a FeedCommentModel throws ClassCastException here; a null item
        // skips showComment, so the row keeps the views and feedComment of its previous bind while
        // itemPosition still updates.
        FeedCommentModel commentModelOfFeed = (FeedCommentModel) object;
        if (commentModelOfFeed != null) {
            showComment(commentModelOfFeed);
        }
    }

    protected void showComment(FeedCommentModel comment) {
        feedComment = comment;
        if (comment != null) {
            // 显示用户头像
            String iconUrl = ImageUrlBuilder.buildSizedUrl(comment.portrait, 100, 100);
            ImageLoader.loadImage(creatorIcon, iconUrl, ImageRequest.CacheChoice.DEFAULT);
            // 显示用户昵称
            nicknameText.setText(comment.nickname);
            commentText.setText(comment.content);
            // ctime is in seconds; the long literal 1000L makes the millisecond product long, so a
            // value like 1,600,000,000 does not overflow int.
            releaseTimeText.setText(DateUtils.formatRelativeTimeCompact(comment.ctime * 1000L));
            // 性别
            if(comment.gender == 0){
                // Gender 0 shows the female icon and 1 the male one; any other value leaves
                // whatever background an earlier bind of this recycled row set.
                genderIcon.setBackgroundResource(R.drawable.global_icon_female);
            } else if(comment.gender == 1){
                genderIcon.setBackgroundResource(R.drawable.recommand_man);
            }

            // 楼层
            if(comment.uid == feedUserId){
                floorIcon.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space in the layout.
                floorIcon.setVisibility(View.INVISIBLE);
            }

        }
    }

    private static void initClickPoint() {
        Factory factory = new Factory("ShortVideoCommentViewHolderRecyclerView.java", ShortVideoCommentViewHolderRecyclerView.class);
        clickPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.shortvideo.ui.view.ShortVideoCommentViewHolderRecyclerView", "android.view.View", "view", "", "void"), 103);
    }

    /**
     * Holds the effect of a short tap; onClick does not call it directly. Both branches need
     * feedComment, so taps before any non-null bind do nothing. The avatar opens a direct-message
     * chat with the commenter's uid; the row posts a ShortVideoCommentEvent built from the reply
     * string, a space, the nickname and ": ", then the comment's cid and uid as strings.
     */
    static final void OnAspect(ShortVideoCommentViewHolderRecyclerView aspectJ, View view, JoinPoint joinPoint) {
        if (view == aspectJ.creatorIcon && aspectJ.feedComment != null) {
            ServiceCenter.get(DmService.class).openUserChat(aspectJ.getContext(), aspectJ.feedComment.uid);
        }
        if (view == aspectJ.commentContainer && aspectJ.feedComment != null) {
            EventBus.getDefault().post(new ShortVideoCommentEvent(ResourceUtils.getString(R.string.comment_reply_str) + " " + aspectJ.feedComment.nickname + ": ", String.valueOf(aspectJ.feedComment.cid),aspectJ.feedComment.uid + ""));
        }
    }

    @Override
    public void onClick(final View view) {
        VisitorChecker
                .aspectOf().aroundOnClick(new ShortVideoCommentViewHolderRecyclerViewClickClosure(new Object[]{this, view, Factory.makeJP(clickPoint, this, this, view)}).linkClosureAndJoinPoint(69648));
    }

    @Override
    public boolean onLongClick(View view) {
        // The event is built on every long press but only posted for the row container;
        // feedComment may still be null if no non-null item was bound.
        DelectCommentResultModel commentResult = new DelectCommentResultModel();
        commentResult.feedCommentModel = feedComment;
        commentResult.position = itemPosition;
        if (view == commentContainer) {
            EventBus.getDefault().post(commentResult);
        }

        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
