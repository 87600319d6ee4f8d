/*
 * Shows a room's top gift contributor as a list header and reacts to taps on it. bindData fills
 * rank, portrait, name, gender, level, headline badge and contribution from a
 * GiftContributorModel. It also records the user and whether the entry is hidden, the two fields
 * handleClick later reads. A tap reaches onClick, which wraps the call in a
 * FirstContributorClickClosure and passes it to RoomVisitorAspect.aroundOnClick; the closure's run
 * is what calls handleClick. The static join point part is built in the static initializer, so it
 * exists before any instance can build a join point from it.
 */
package com.quavatro.cyvozo.business.room.cell;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvozo.gift.enterroom.manager.EnterRoomResManager;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.listview.adapter.ArrayListAdapter;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.MyRoomUserInfoDialog;
import com.quavatro.cyvozo.business.shortvideo.manager.RecordResourceManager;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.helper.SpanUtils;
import com.quavatro.cyvozo.common.plugin.model.PrivilegeModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.image.ImageLoader2;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.user.account.contribution.list.GiftContributorModel;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 房间内第一个用户Header 条目 视图
 */
public class FirstContributorHeaderViewHolder extends ArrayListAdapter.InflatedHolder<GiftContributorModel> implements
        View.OnClickListener {

    /**
     * Set by bindData from data.hide; while true, handleClick ignores taps, so a hidden
     * contributor's profile is not opened from this header.
     */
    private boolean hidden = false;
    protected View contentLayout;

    /**
     * These lookups are field initializers, which Java runs after the super(inflater) call returns
     * and before the rest of the constructor body.
     */
    protected TextView rankText = (TextView) findView(R.id.txt_rank);
    protected View nameGenderView = findView(R.id.name_gender);
    protected SimpleDraweeView portraitView = (SimpleDraweeView) findView(R.id.user_portrait);
    protected SimpleDraweeView userTypeView = (SimpleDraweeView) findView(R.id.img_user_type);
    protected SimpleDraweeView topView = (SimpleDraweeView) findView(R.id.user_top);
    protected TextView usernameText = (TextView) findView(R.id.tv_username);
    protected ImageView genderImage = (ImageView) findView(R.id.img_gender);
    protected ImageView levelImage = (ImageView) findView(R.id.img_level);
    protected TextView coinCountText = (TextView) findView(R.id.txt_coin_count);
    protected SimpleDraweeView rankBgView = (SimpleDraweeView) findView(R.id.img_rank_bg);
    protected ImageView secretImage = (ImageView) findView(R.id.head_secret);
    protected ImageView mosaicImage = (ImageView) findView(R.id.iv_mosaic);
    protected TextView mysteryText;
    protected Activity activity;

    /**
     * Last bound contributor; it stays null until bindData sees a non-null model, and handleClick
     * does nothing while it is null.
     */
    protected UserModel user;
    private ImageView guardImage;

    public FirstContributorHeaderViewHolder(LayoutInflater inflater) {
        super(inflater);
        itemView.setOnClickListener(this);
        // The item's context must be an Activity; handleClick later casts it further to
        // CyvoZoBaseActivity.
        activity = (Activity) itemView.getContext();
        mysteryText = (TextView) findView(R.id.mystery_tv);
        contentLayout = findView(R.id.content_layout);

        guardImage = (ImageView) findView(R.id.img_guard);
    }

    @Override
    public void bindData(GiftContributorModel data, int position) {

        // A null model changes nothing, so every view plus user and hidden keep what the previous
        // binding set.
        if (data != null) {
            this.user = data.user;
            // Rank is one-based: position 0 shows rank 1.
            rankText.setText(ResourceUtils.getString(R.string.room_contributor_rank,
                    position + 1));
            topView.setImageResource(R.drawable.room_toplist_left_lv1);

            // hide == 1 marks a hidden contributor: the secret and mosaic images replace portrait,
            // name and rank background, and no headline badge shows. Any other value takes the
            // visible branch.
            if (data.hide == 1) {
                hidden = true;
                secretImage.setVisibility(View.VISIBLE);
                nameGenderView.setVisibility(View.GONE);
                mosaicImage.setVisibility(View.VISIBLE);
                rankBgView.setVisibility(View.INVISIBLE);
                portraitView.setVisibility(View.INVISIBLE);
                //不开启头条
                guardImage.setVisibility(View.GONE);
            } else {
                hidden = false;
                secretImage.setVisibility(View.GONE);
                mosaicImage.setVisibility(View.GONE);
                nameGenderView.setVisibility(View.VISIBLE);
                rankBgView.setVisibility(View.VISIBLE);
                portraitView.setVisibility(View.VISIBLE);
                //头条需求
                guardImage.setVisibility(View.GONE);
                // The guard badge was just reset to GONE so a recycled holder drops an earlier
                // contributor's badge. Only the first headline entry's icon is shown, as a bitmap
                // from EnterRoomResManager.
                PrivilegeModel privilegeBean = data.privilege_info;
                if (privilegeBean != null) {
                    List<PrivilegeModel.DialogInfoBean.HeadLineBean> headLine = privilegeBean.getHead_line();
                    if (headLine != null && !headLine.isEmpty()) {
                        PrivilegeModel.DialogInfoBean.HeadLineBean headLineBean = headLine.get(0);
                        guardImage.setVisibility(View.VISIBLE);
                        guardImage.setImageBitmap(EnterRoomResManager.getInstance().getBitmap(headLineBean.getIcon()));
                    }
                }
                // With a null user, the name, portrait, gender and level views keep whatever a
                // previous binding left in them.
                if (data.user != null) {
                    // The portrait is requested at 50 by 50 dp; loadPortrait passes only the url
                    // and the size on.
                    loadPortrait(data.user.getPortrait(), true, 50, 50);
                    bindName(data.user.nick, data.user.id);
                    CommonUtils.setGenderIcon(genderImage, data.user.gender);
                    CommonUtils.hideLevelIcon(levelImage, data.user.level, data.user.gender);
                }
            }


            // The contribution is drawn in both branches, hidden entries included, with its number
            // coloured inke_color_1 by SpanUtils.
            SpanUtils.setNumberColor(coinCountText,
                    R.string.room_contributor_contribution,
                    data.contribution,
                    activity.getResources().getColor(R.color.inke_color_1));
        }
    }

    protected void bindName(String name, int user_id) {
        usernameText.setText(CommonUtils.getNickOrDefault(name, user_id));
    }

    protected void loadPortrait(String url, boolean needDefaultImage, int widtDp, int heightDp) {
        ImageLoader2.displayBannerDp(url, portraitView, 0, widtDp, heightDp);
    }


    @Override
    public int getLayoutId() {
        return R.layout.gift_contributor_header_item;
    }


    @Override
    public void onClick(View v) {

        // Builds a join point from clickJoinPoint, with this holder as both this and target and v
        // as the argument, then hands the closure to RoomVisitorAspect.
        RoomVisitorAspect.getInstance().aroundOnClick(new FirstContributorClickClosure(new Object[]{this, v, Factory.makeJP(clickJoinPoint, this, this, v)}).linkClosureAndJoinPoint(69648));
    }

    static final void handleClick(FirstContributorHeaderViewHolder holder, View v, JoinPoint joinPoint) {

        // A configured rank guide takes priority. When it is enabled, its uid equals the tapped
        // user's id as a string (uid "123" matches id 123) and the income guide URL is non-empty,
        // that URL opens in a web page marked from "feed", and nothing else happens.
        if (!holder.hidden && holder.user != null) {
			boolean handled=false;
			if(RecordResourceManager.getInstance().isRankGuideEnabled()){
				String rankUid=RecordResourceManager.getInstance().getRankGuideUid();
				if(!TextUtils.isEmpty(rankUid)&&rankUid.equals(String.valueOf(holder.user.id))){
					String linkUrl=RecordResourceManager.getInstance().getIncomeGuideUrl();
					if(!TextUtils.isEmpty(linkUrl)){
						WebKitParam param = new WebKitParam(linkUrl);
						param.setFrom("feed");
						InKeWebActivity.openLink(holder.activity,param);
						handled=true;
					}
				}
			}
			// Otherwise the result depends on room state. Outside a room, the user's home page
			// opens. Inside one, only the room's creator gets the in-room user info dialog; anyone
			// else gets the home page.
			if(!handled){
				if (!RoomManager.ins().isInRoom) {

					// The activity is cast to CyvoZoBaseActivity, so a host Activity of any other
					// type fails here with ClassCastException.
					DMGT.openOtherUserHome((Context) (CyvoZoBaseActivity) holder.activity, holder.user.id);

				} else {

					// A missing current live or creator counts as not creator; otherwise the
					// creator's id is compared with the logged-in uid.
					boolean isCreator = (RoomManager.ins().currentLive != null
							&& RoomManager.ins().currentLive.creator != null &&
							RoomManager.ins().currentLive.creator.id ==
									UserManager.getInstance().getUid()) ? true : false;

					if (isCreator) {
						// The dialog gets its data and is dispatched as event 3036, with itself as
						// payload, before it is shown; the private chat listener comes from
						// RoomManager.
						MyRoomUserInfoDialog dialog = new MyRoomUserInfoDialog(holder.activity);
						dialog.setData2(holder.user, true, null, "");
						MessageDispatcher.getInstance().dispatch(3036, 0, 0, dialog);
						dialog.setPrivateChatListener(RoomManager.ins().privateChatListener);
						dialog.show();
					} else {

						DMGT.openOtherUserHome((Context) (CyvoZoBaseActivity) holder.activity, holder.user.id);
					}
				}
			}
        }
    }


    /**
     * Static description of onClick's execution, built once at class load and reused by every
     * click.
     */
    private static JoinPoint.StaticPart clickJoinPoint;

    static {
        // Class initialization completes before any instance exists, so clickJoinPoint is set
        // before the first onClick reads it.
        initJoinPoint();
    }

    private static void initJoinPoint() {
        Factory factory = new Factory("FirstContributorHeaderViewHolder.java", FirstContributorHeaderViewHolder.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.cell.FirstContributorHeaderViewHolder", "android.view.View", "v", "", "void"), 164);
    }
}
