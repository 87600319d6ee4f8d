/*
 * Shows one contributor row of a ranking: rank number, portrait, name, gender and level icons, and
 * contributed gold. A click goes through onClick, which packs the holder, the view and a join
 * point into a HeaderClickClosure and hands it to RoomVisitorAspect's around advice; when that
 * advice proceeds, the closure calls handleClick. handleClick reads the user stored by bind, so a
 * row does nothing on click until bind has run with a user. Subclasses change the layout and
 * restyle the rank images and gold colour after calling bind.
 */
package com.quavatro.cyvozo.business.room.multilives.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.listview.adapter.ArrayListAdapter;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.multilives.entity.MultiRank;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.MyRoomUserInfoDialog;
import com.quavatro.cyvozo.business.shortvideo.manager.RecordResourceManager;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.helper.SpanUtils;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.image.ImageLoader2;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class MultiContributorHeaderViewHolder extends ArrayListAdapter.InflatedHolder<MultiRank> implements View.OnClickListener {


    protected TextView rankText;

    protected View genderView;

    protected SimpleDraweeView portraitView;

    protected SimpleDraweeView userTypeView;

    //贡献榜Top
    protected SimpleDraweeView topView;

    protected TextView usernameText;

    protected ImageView genderImage;

    protected ImageView levelImage;

    protected TextView coinCountText;

    //贡献榜背景
    protected SimpleDraweeView rankBgView;

    protected ImageView secretImage;

    //打码效果ImageView
    protected ImageView mosaicImage;

    /**
     * Set on each bind and read by handleClick; while null, clicks do nothing.
     */
    protected UserModel user;

    protected Context context;

    /**
     * Fixed at construction; handleClick checks it again, so a non-clickable row ignores clicks
     * even if onClick is reached.
     */
    private boolean itemClickable = true;

    public MultiContributorHeaderViewHolder(LayoutInflater inflater, boolean isItemClcikable) {
        super(inflater);
        rankText = (TextView) findView(R.id.txt_rank);

        genderView = findView(R.id.name_gender);
        portraitView = (SimpleDraweeView) findView(R.id.user_portrait);

        userTypeView = (SimpleDraweeView) findView(R.id.img_user_type);

        topView = (SimpleDraweeView) findView(R.id.user_top);
        usernameText = (TextView) findView(R.id.tv_username);
        genderImage = (ImageView) findView(R.id.img_gender);
        levelImage = (ImageView) findView(R.id.img_level);
        coinCountText = (TextView) findView(R.id.txt_coin_count);
        rankBgView = (SimpleDraweeView) findView(R.id.img_rank_bg);
        secretImage = (ImageView) findView(R.id.head_secret);
        mosaicImage = (ImageView) findView(R.id.iv_mosaic);
        context = itemView.getContext();

        // When not clickable the listener is set to null, so the item view never calls onClick.
        this.itemClickable = isItemClcikable;
        if (this.itemClickable) {
            itemView.setOnClickListener(this);
        } else {
            itemView.setOnClickListener(null);
        }
    }

    @Override
    public void bind(MultiRank model, int position) {
        // A null model returns at once, leaving whatever the views already show.
        if (model == null) {
            return;
        }

        user = model.getUser();
        // Ranks are 1-based: position 0 shows rank 1 and position 4 shows rank 5.
        rankText.setText(ResourceUtils.getString(R.string.room_contributor_rank, position + 1));

        // The top image and the visibility of these views are reset on every bind, because
        // subclasses change them after this call; for example, the no-picture row makes rankBgView
        // invisible.
        topView.setImageResource(R.drawable.room_toplist_left_lv1);
        secretImage.setVisibility(View.GONE);
        mosaicImage.setVisibility(View.GONE);
        genderView.setVisibility(View.VISIBLE);
        rankBgView.setVisibility(View.VISIBLE);
        portraitView.setVisibility(View.VISIBLE);
        // With no user, the portrait, name and icons keep their earlier values, but the gold count
        // below is still set.
        if (model.user != null) {
            loadPortrait(model.user.getPortrait(), true, 50, 50);
            showUserName(model.user.nick, model.user.id);
            CommonUtils.setGenderIcon(genderImage, model.user.gender);
            CommonUtils.hideLevelIcon(levelImage, model.user.level, model.user.gender);
        }

        // Rows for later ranks call setNumberColor again after this method, replacing inke_color_1
        // with inke_color_14.
        SpanUtils.setNumberColor(coinCountText, R.string.room_contributor_contribution, model.getGold(), context.getResources().getColor(R.color.inke_color_1));
    }

    protected void showUserName(String name, int user_id) {
        usernameText.setText(CommonUtils.getNickOrDefault(name, user_id));
    }

    protected void loadPortrait(String url, boolean needDefaultImage, int widtDp, int heightDp) {
        // The boolean argument is not passed on; only the URL and the dp size (50 by 50 from bind)
        // reach ImageLoader2.
        ImageLoader2.displayBannerDp(url, portraitView, 0, widtDp, heightDp);
    }

    @Override
    public int getLayoutId() {
        return R.layout.multi_contributor_header_item;
    }


    // AspectJ-woven click handling: onClick routes through the visitor aspect to handleClick


    @Override
    public void onClick(View v) {
        // A new closure is built on each click. The visitor aspect decides whether to proceed, and
        // handleClick runs only if it does.
        RoomVisitorAspect.getInstance().aroundOnClick(new HeaderClickClosure(new Object[]{this, v, Factory.makeJP(clickStaticPart, this, this, v)}).linkClosureAndJoinPoint(69648));
    }
    /**
     * Built once by the static initializer when the class loads, so it is ready before any onClick
     * calls Factory.makeJP.
     */
    private static JoinPoint.StaticPart clickStaticPart;

    static {
        initClickStaticPart();
    }

    private static void initClickStaticPart() {
        Factory factory = new Factory("MultiFirstContributorHeaderViewHolder.java", MultiContributorHeaderViewHolder.class);
        clickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.multilives.adapter.MultiFirstContributorHeaderViewHolder", "android.view.View", "v", "", "void"), 135);
    }

    /**
     * The checks run in a fixed order: rank-guide page, then home page outside a room, then
     * creator dialog or home page inside one. Only the first branch that applies acts.
     */
    static final void handleClick(MultiContributorHeaderViewHolder holder, View v, JoinPoint joinPoint) {
        if (holder.itemClickable && holder.user != null) {
            if (RecordResourceManager.getInstance().isRankGuideEnabled()) {
                String rankUid = RecordResourceManager.getInstance().getRankGuideUid();
                // The guide applies only when the configured uid string equals the user's id as
                // text, so a uid of "123" matches user id 123.
                if (!TextUtils.isEmpty(rankUid) && rankUid.equals(String.valueOf(holder.user.id))) {
                    String linkUrl = RecordResourceManager.getInstance().getIncomeGuideUrl();
                    // An empty guide URL skips the web page and falls through to the room checks
                    // below.
                    if (!TextUtils.isEmpty(linkUrl)) {
                        WebKitParam webKitParam = new WebKitParam(linkUrl);
                        webKitParam.setFrom("feed");
                        InKeWebActivity.openLink(holder.context, webKitParam);
                        return;
                    }
                }
            }

            if (!RoomManager.ins().isInRoom) {
                DMGT.openOtherUserHome(holder.context, holder.user.id);
                return;
            }

            // A missing current live or creator counts as not being the creator, so such a click
            // opens the home page.
            boolean isCreator = RoomManager.ins().currentLive != null && RoomManager.ins().currentLive.creator != null && RoomManager.ins().currentLive.creator.id == UserManager.getInstance().getUid();
            if (isCreator) {//是主播
                MyRoomUserInfoDialog dialog = new MyRoomUserInfoDialog(holder.context);
                dialog.setData2(holder.user, true, null,"mlive");
                // The dialog goes out through the dispatcher before the chat listener is set and
                // before show, so receivers get it before it is displayed.
                MessageDispatcher.getInstance().dispatch(3036, 0, 0, dialog);
                dialog.setPrivateChatListener(RoomManager.ins().privateChatListener);
                dialog.show();
            } else {
                DMGT.openOtherUserHome(holder.context, holder.user.id);
            }
        }
    }
}
