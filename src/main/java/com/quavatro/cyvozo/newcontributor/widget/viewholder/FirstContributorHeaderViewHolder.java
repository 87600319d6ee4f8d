/*
 * Binds one entry of a gift-contributor ranking into a row view: the rank label or top-three
 * badge, the rank-change indicator, portrait, name, gender, privilege icons, verify tags and
 * contribution count. The constructor looks up the child views once and prepares the arrow
 * drawables and the coin-count typeface. bindData then sets each view's content and visibility
 * from a GiftContributorModel. A recycled holder keeps its last row's state, so most conditions
 * set visibility in both branches rather than only for the shown case. The bound model is kept so
 * onClick can open that contributor's room, and the row whose user id matches the signed-in user
 * is highlighted.
 */
package com.quavatro.cyvozo.newcontributor.widget.viewholder;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvozo.gift.enterroom.manager.EnterRoomImageCache;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.common.audio.UserViewHelper;
import com.quavatro.cyvozo.common.plugin.model.PrivilegeModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.image.PortraitLoader;
import com.quavatro.cyvozo.mechanism.typeface.TypefaceCache;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.newcontributor.gift.GiftContributorShareUtils;
import com.quavatro.cyvozo.user.account.contribution.list.GiftContributorModel;

import java.util.List;

public class FirstContributorHeaderViewHolder extends BaseRecycleViewHolder<GiftContributorModel> implements View.OnClickListener {

    protected View contentLayout;
    protected View selectedLeftView;

    protected TextView rankText;
    protected View nameGenderView;
    protected SimpleDraweeView portraitView;
    protected TextView userName;
    protected ImageView genderIcon;
    private ImageView genderHeartIcon;
    protected ImageView contributorIcon;
    protected TextView coinCountText;
    protected TextView seizeText;
    protected LinearLayout statusLayout;
    protected View mosaicView;
    protected TextView newRankText;
    protected ImageView guardIcon;
    protected ImageView secretIcon;
    protected ImageView topRankIcon;
    protected LinearLayout topBgLayout;
    protected ImageView topBgIcon;
    //新旧排行榜标签
    protected boolean isNormal = true;
    private LinearLayout flowLayout;
    /**
     * Up and down arrows drawn to the left of newRankText when the rank rose or fell.
     */
    protected Drawable upDrawable;
    protected Drawable downDrawable;
    protected Context viewContext;
    /**
     * Set by the latest bindData; onClick reads contributor, so it is null before the first bind.
     */
    protected GiftContributorModel contributor;
    protected boolean isMyself;
    protected UserModel user;

    /**
     * The mode flags and context are stored before initView, which reads viewContext to load the
     * drawables.
     */
    public FirstContributorHeaderViewHolder(View itemView, Context mContext, boolean isNormalContributor, boolean isMyself) {
        super(itemView);
        this.isNormal = isNormalContributor;
        this.viewContext = mContext;
        this.isMyself = isMyself;
        initView();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        this.mosaicView = findView(R.id.gift_contributor_top_mosaic_iv);
        this.rankText = findView(R.id.txt_rank);
        this.nameGenderView = findView(R.id.name_gender);
        this.portraitView = findView(R.id.user_portrait);
        this.userName = findView(R.id.tv_username);
        this.genderIcon = findView(R.id.img_gender);
        this.contributorIcon = findView(R.id.img_contributor);
        this.coinCountText = findView(R.id.txt_coin_count);
        this.secretIcon = findView(R.id.head_secret);
        this.guardIcon = findView(R.id.img_guard);
        this.statusLayout = findView(R.id.gift_contributor_status_llyt);
        this.newRankText = findView(R.id.cell_gift_contributor_new_nopic_tv);
        this.seizeText = findView(R.id.gift_contributor_top_name_seize_tv);
        this.topBgLayout = findView(R.id.gift_new_contributor_top_bg_llyt);
        this.topBgIcon = findView(R.id.gift_new_contributor_top_bg_iv);
        this.topRankIcon = findView(R.id.gift_new_contributor_top_bg_rank_iv);
        downDrawable = viewContext.getResources().getDrawable(R.drawable.gift_new_contributor_down_img);
        // setCompoundDrawables draws a drawable at the bounds it already has, so without these
        // bounds the arrow would not appear.
        downDrawable.setBounds(0, 0, downDrawable.getMinimumWidth(), downDrawable.getMinimumHeight());
        upDrawable = viewContext.getResources().getDrawable(R.drawable.gift_new_contributor_top_img);
        upDrawable.setBounds(0, 0, upDrawable.getMinimumWidth(), upDrawable.getMinimumHeight());
        contentLayout = findView(R.id.content_layout);
        selectedLeftView = findView(R.id.selected_left_view);
        // The coin count uses a font from the app's assets, fetched through TypefaceCache by its
        // asset file name.
        Typeface type = TypefaceCache.getInstance().getTypeface(getContext().getAssets(), "Komet_Pro_Heavy_Italic.otf");
        coinCountText.setTypeface(type);
        genderHeartIcon = (ImageView) findView(R.id.iv_gender_heart);
        flowLayout = (LinearLayout) findView(R.id.flowlayout);
    }


    /**
     * Passes the user id along with the raw nick to UserViewHelper, which produces the displayed
     * name.
     */
    protected void bindName(String name, int user_id) {
        userName.setText(UserViewHelper.getDisplayNickName(name, user_id));
    }

    /**
     * Loads the portrait at the given size in dp; bindData passes 50 by 50.
     */
    protected void loadPortrait(String url, boolean needDefaultImage, int widtDp, int heightDp) {
        PortraitLoader.loadPicWithDpSize(url, portraitView, 0, widtDp, heightDp);
    }

    @Override
    public void onClick(View v) {
        // Uses the contributor saved by the most recent bindData.
        GiftContributorShareUtils.openUserRoom(viewContext, contributor);
    }

    @Override
    public void bindData(GiftContributorModel model, int position) {
        // A null model leaves every view as the previous bind set it.
        if (null != model) {
            this.contributor = model;
            this.user = model.user;
            //旧模式

            if (isNormal) {
                // In the old layout numbering starts at 4, so position 0 shows "4" and position 5
                // shows "9".
                if (topBgLayout != null)
                    topBgLayout.setVisibility(View.INVISIBLE);
                rankText.setText("" + (position + 4));
            } else {
                //每个栏位代表的标签
                switch (position) {
                    // In the new layout positions 0 to 2 hide the number and show the background
                    // and flag for first, second and third place. Position 3 and beyond show
                    // position + 1, so position 3 shows "4".
                    case 0:
                        rankText.setVisibility(View.GONE);
                        topBgLayout.setVisibility(View.VISIBLE);
                        topBgIcon.setImageResource(R.drawable.gift_new_contributor_top_one_bg);
                        topRankIcon.setImageResource(R.drawable.gift_new_contributor_top_one_flag);
                        break;
                    case 1:
                        rankText.setVisibility(View.GONE);
                        topBgLayout.setVisibility(View.VISIBLE);
                        topBgIcon.setImageResource(R.drawable.gift_new_contributor_top_two_bg);
                        topRankIcon.setImageResource(R.drawable.gift_new_contributor_top_two_flag);
                        break;
                    case 2:
                        rankText.setVisibility(View.GONE);
                        topBgLayout.setVisibility(View.VISIBLE);
                        topBgIcon.setImageResource(R.drawable.gift_new_contributor_top_three_bg);
                        topRankIcon.setImageResource(R.drawable.gift_new_contributor_top_three_flag);
                        break;
                    default:
                        rankText.setVisibility(View.VISIBLE);
                        rankText.setText("" + (position + 1));
                        topBgLayout.setVisibility(View.INVISIBLE);
                        break;
                }
            }
            // If is_new is not 0, the label shows "NEW". Otherwise rank_diff picks the label: 0
            // shows "-" with no arrow, 2 shows "2" with the up arrow, and -2 shows "-2" with the
            // down arrow. Drawables are cleared in the no-arrow cases so a recycled row does not
            // keep an old arrow.
            if (model.is_new == 0) {
                if (model.rank_diff == 0) {
                    newRankText.setText("-");
                    newRankText.setCompoundDrawables(null, null, null, null);
                } else if (model.rank_diff > 0) {
                    newRankText.setText("" + model.rank_diff);
                    newRankText.setCompoundDrawables(upDrawable, null, null, null);
                } else {
                    newRankText.setText("" + model.rank_diff);
                    newRankText.setCompoundDrawables(downDrawable, null, null, null);
                }
            } else {
                newRankText.setText("NEW");
                newRankText.setCompoundDrawables(null, null, null, null);
            }
            // hide == 1 masks the identity: the secret icon and seizeText replace the portrait,
            // name, gender, badges and status. The portrait becomes INVISIBLE rather than GONE, so
            // it still keeps its space in the layout.
            if (model.hide == 1) {
                secretIcon.setVisibility(View.VISIBLE);
                portraitView.setVisibility(View.INVISIBLE);

                guardIcon.setVisibility(View.GONE);
                genderIcon.setVisibility(View.GONE);
                contributorIcon.setVisibility(View.GONE);
                userName.setVisibility(View.GONE);
                seizeText.setVisibility(View.VISIBLE);
                statusLayout.setVisibility(View.GONE);
            } else {
                statusLayout.setVisibility(View.VISIBLE);
                secretIcon.setVisibility(View.GONE);
                portraitView.setVisibility(View.VISIBLE);
                // guardIcon is reset to GONE first and shown again only when the privilege data
                // has a headline entry, so a recycled row does not keep an old guard icon.
                guardIcon.setVisibility(View.GONE);
                genderIcon.setVisibility(View.VISIBLE);
                contributorIcon.setVisibility(View.VISIBLE);
                userName.setVisibility(View.VISIBLE);
                seizeText.setVisibility(View.GONE);
                //特权标签
                PrivilegeModel privilegeModel = model.privilege_info;
                if (privilegeModel != null) {
                    // Only the first headline entry is used; its bitmap comes from
                    // EnterRoomImageCache, looked up by the entry's icon value.
                    List<PrivilegeModel.DialogInfoBean.HeadLineBean> headLineBeans = privilegeModel.getHead_line();
                    if (headLineBeans != null && !headLineBeans.isEmpty()) {
                        PrivilegeModel.DialogInfoBean.HeadLineBean headLineBean = headLineBeans.get(0);
                        guardIcon.setVisibility(View.VISIBLE);
                        guardIcon.setImageBitmap(EnterRoomImageCache.getInstance().getBitmap(headLineBean.getIcon()));
                    }
                    // contributorIcon was made visible just above; setPrivilegeIcon then fills it
                    // from the privilege model.
                    UserViewHelper.setPrivilegeIcon(contributorIcon, privilegeModel);
                } else {
                    contributorIcon.setVisibility(View.GONE);
                }

                // Without a user, the portrait, name, gender and tags keep whatever the last bind
                // set.
                if (model.user != null) {
                    loadPortrait(model.user.getPortrait(), true, 50, 50);
                    bindName(model.user.nick, model.user.id);
                    UserViewHelper.setGenderIcon(genderIcon, model.user.gender);
                    // Gender 1 gets the blue heart; every other value, including unexpected ones,
                    // gets the red one.
                    if (model.user.gender == 1)
                        genderHeartIcon.setBackgroundResource(R.drawable.make_friend_link_heart_blue);
                    else genderHeartIcon.setBackgroundResource(R.drawable.make_friend_link_heart_red);
                    UserViewHelper.setVerifyTags(model.user.getSelectedVerifyList(), flowLayout, model.user.level,
                            model.user.gender);
                }

            }
            // Rows of the signed-in user get the left marker and a tinted background, and other
            // rows are reset to white. If either view is null, the highlight is left unchanged.
            if (user != null && user.id == UserManager.getInstance().getUid()) {
                if (selectedLeftView != null && contentLayout != null) {
                    selectedLeftView.setVisibility(View.VISIBLE);
                    contentLayout.setBackgroundResource(R.color.color_FFEFF3);
                }
            } else {
                if (selectedLeftView != null && contentLayout != null) {
                    selectedLeftView.setVisibility(View.GONE);
                    contentLayout.setBackgroundResource(R.color.white);
                }
            }
            // The mosaic overlay is hidden on every bind.
            mosaicView.setVisibility(View.GONE);
            // The count is followed by the unit label, so a contribution of 1200 shows "1200 音票".
            coinCountText.setText(model.contribution + " 音票");
        }
    }
}
