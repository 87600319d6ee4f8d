/*
 * Shows a user's top three guards and the viewer's own guard rank, reusing the host contributor
 * layout. The layout comes from getLayoutId, and the view fields are filled by initViews for the
 * CustomBaseViewLinear base class. Unlike the contributor view, this view fetches nothing: callers
 * push state through setUser, setTitle, setData and setTip. setUser must come before setTip,
 * because the own-home check compares userId with the logged-in uid. Clicks are forwarded to the
 * whole_item child.
 */
package com.quavatro.cyvozo.business.user.account.ui.view.home;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.quavatro.cyvozo.business.user.account.ui.view.UserRefreshEvent;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.mechanism.image.ImageLoader2;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.user.account.contribution.list.GuardItemModel;

import java.util.ArrayList;
import java.util.Locale;

public class UserHomeGuardView extends CustomBaseViewLinear {

    private SimpleDraweeView portrait1;
    private SimpleDraweeView portrait2;
    private SimpleDraweeView portrait3;
    private TextView tipText;
    private TextView numText;
    private ImageView crown1;
    private ImageView crown2;
    private ImageView crown3;
    private TextView rankTitle;
    private Uri placeholderUri = Uri.parse("res://com.quavatro.cyvozo/2130839886");
    private int userId;
    private UserModel user;

    private RelativeLayout container1;
    private RelativeLayout container2;
    private RelativeLayout container3;

    private View wholeItem;

    /**
     * Replaced by the caller's list on every setData, so it can become null.
     */
    private ArrayList<GuardItemModel> guardList = new ArrayList<GuardItemModel>();

    public UserHomeGuardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        // This is the same layout as the host contributor list, so every view id looked up in
        // initViews comes from it.
        return R.layout.userhome_gift_contributor_list;
    }

    @Override
    protected void initViews() {
        tipText = (TextView) findViewById(R.id.txt_tip);
        numText = (TextView) findViewById(R.id.txt_num);
        rankTitle = (TextView) findViewById(R.id.rank_title);

        portrait1 = (SimpleDraweeView) findViewById(R.id.sd_portrait_1);
        portrait2 = (SimpleDraweeView) findViewById(R.id.sd_portrait_2);
        portrait3 = (SimpleDraweeView) findViewById(R.id.sd_portrait_3);
        crown1 = (ImageView) findViewById(R.id.iv_crwon_1);
        crown2 = (ImageView) findViewById(R.id.iv_crwon_2);
        crown3 = (ImageView) findViewById(R.id.iv_crwon_3);

        container1 = (RelativeLayout) findViewById(R.id.fl_portrait_container_1);
        container2 = (RelativeLayout) findViewById(R.id.fl_portrait_container_2);
        container3 = (RelativeLayout) findViewById(R.id.fl_portrait_container_3);

        wholeItem = findViewById(R.id.whole_item);
        // The guard background goes on whole_item instead of this view, and setData later swaps it
        // for the empty background.
        wholeItem.setBackgroundResource(R.drawable.bg_user_guard);
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        wholeItem.setOnClickListener(onClickListener);
    }

    /**
     * Only stores the user for the own-home check; nothing is redrawn. user must be non-null.
     */
    public void setUser(UserModel user) {
        this.user = user;
        userId = user.id;
    }

    public void setTitle(CharSequence title) {
        rankTitle.setText(title);
    }

    /**
     * Same rank logic as the contributor view, without its non-host override. The self-rank
     * container starts with bg_guard_me, but when my_rank is above 3 it is switched to
     * bg_contributor_me and shown. For example, a visitor with rank 4 sees the container, and
     * containers 2 and 3 shift right.
     */
    public void setTip(int my_rank) {
        View view = findViewById(R.id.ll_self_rank_container);
        if (view != null) {
            view.setBackgroundResource(R.drawable.bg_guard_me);

            SimpleDraweeView ivHead = (SimpleDraweeView) view.findViewById(R.id.iv_rank_head);
            int r = (int) AndroidUnit.DP.toPx(22);
            String portrait = "";
            UserModel user = UserManager.getInstance().getCurrentUser();
            if (user != null) {
                portrait = user.getPortrait();
            }
            ImageLoader2.displayBannerDp(portrait, ivHead, R.drawable.user_info_head_default, r, r);

            view.setVisibility(View.GONE);
        }

        if (UserManager.getInstance() != null && userId == UserManager.getInstance().getUid()) {// 进入自己的uhome
            tipText.setVisibility(GONE);
            numText.setVisibility(GONE);

            if (view != null) {
                view.setVisibility(View.GONE);

            }

        } else {
            if (my_rank != 0) {
                numText.setVisibility(View.VISIBLE);
                numText.setText(String.valueOf(my_rank));
                tipText.setVisibility(GONE);

                if (view != null && my_rank > 3) {
                    view.setVisibility(View.VISIBLE);
                    view.setBackgroundResource(R.drawable.bg_contributor_me);
                    numText.setText(String.format(Locale.US, "", my_rank));
                    // 显示在自己第4名时,需要调整后三个位置的间距
                    adjustRankMargins();
                }
            } else {
                tipText.setVisibility(View.VISIBLE);
                tipText.setText(R.string.userhome_no);
                numText.setVisibility(GONE);

                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    //当自己贡献榜排在第4位后面时,需要调整这三个位置的边距
    private void adjustRankMargins() {
        // The containers must be direct children of a FrameLayout for these casts to work; the
        // shifted margins are never reset.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container2.getLayoutParams();
        params.leftMargin = (int) AndroidUnit.DP.toPx(20);
        container2.setLayoutParams(params);
        params = (FrameLayout.LayoutParams) container3.getLayoutParams();
        params.leftMargin = (int) AndroidUnit.DP.toPx(36);
        container3.setLayoutParams(params);
    }

    /**
     * The caller's list is stored as is. For example, with 1 guard, slots 2 and 3 are blanked and
     * only slot 1 is loaded. Crowns are only blanked on empty data and are otherwise left as they
     * are.
     */
    public void setData(ArrayList<GuardItemModel> guard_list) {
        this.guardList = guard_list;
        if (guardList == null || guardList.size() == 0) {
            clearPortraits();
            crown1.setImageURI(placeholderUri);
            crown2.setImageURI(placeholderUri);
            crown3.setImageURI(placeholderUri);

            wholeItem.setBackgroundResource(R.drawable.bg_guard_empty);

        } else {

            int len = guardList.size();
            if (len <= 2) {
                portrait3.setImageURI(placeholderUri);
                portrait3.setTag("");
                crown3.setImageURI(placeholderUri);
            }
            if (len <= 1) {
                portrait2.setImageURI(placeholderUri);
                portrait2.setTag("");
                crown2.setImageURI(placeholderUri);
            }
            loadPortrait(portrait1, guardList.get(0));

            if (len >= 2) {
                loadPortrait(portrait2, guardList.get(1));
            }
            if (len >= 3) {
                loadPortrait(portrait3, guardList.get(2));
            }
        }
    }

    /**
     * A null model leaves the slot's previous image in place. A guard with is_stealth 1 gets the
     * hide_guard icon. Any other guard's portrait is loaded at 27 by 27 with resource 0 passed as
     * the fallback.
     */
    private void loadPortrait(final SimpleDraweeView user_portrait, GuardItemModel contributorModel) {
        if (contributorModel == null) {
            return;
        }
        if (contributorModel.guard_info != null && contributorModel.guard_info.is_stealth == 1) {
            user_portrait.setImageResource(R.drawable.hide_guard);
        } else {
            ImageLoader2.displayBannerDp(contributorModel.portrait, user_portrait, 0, 27, 27);
        }
    }

    private void clearPortraits() {
        portrait1.setImageURI(placeholderUri);
        portrait2.setImageURI(placeholderUri);
        portrait3.setImageURI(placeholderUri);

        portrait1.setTag("");
        portrait2.setTag("");
        portrait3.setTag("");
    }

    /**
     * Only the portrait images and tags are cleared; the crowns, texts and stored guardList are
     * kept.
     */
    public void onEventMainThread(UserRefreshEvent event) {
        if (event != null && event.shouldRefresh()) {
            clearPortraits();
        }
    }

}
