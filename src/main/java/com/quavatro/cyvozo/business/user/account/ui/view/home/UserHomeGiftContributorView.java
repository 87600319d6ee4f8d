/*
 * Shows the top three monthly gift contributors of a user's home page, plus the viewing user's own
 * rank, in one of two layouts. setUser stores the user and host flag and calls refreshViews, which
 * rebuilds the children and re-fetches every view field. If the user id is non-zero, it then
 * starts a contribution-list request. The static GiftContributorCallback holds only a weak
 * reference to the view and, on a response, calls setData and then setTip. Those two rely on the
 * fields refreshViews has just filled in, so setUser must run before any result arrives. A click
 * on whole_item opens the full contributor list and sends a click tracking event.
 */
package com.quavatro.cyvozo.business.user.account.ui.view.home;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.quavatro.cyvozo.business.user.account.ui.view.UserRefreshEvent;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.image.ImageLoader2;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackUcContributionClick;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.newcontributor.GiftContributorTracker;
import com.quavatro.cyvozo.user.account.contribution.list.ContributeListCtrl;
import com.quavatro.cyvozo.user.account.contribution.list.GiftContributorListModel;
import com.quavatro.cyvozo.user.account.contribution.list.GiftContributorModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class UserHomeGiftContributorView extends LinearLayout {
    // 单人贡献布局、列表贡献布局, 默认单人

    private int singleLayoutId = R.layout.userhome_gift_contributor_list_single;
    private int listLayoutId = R.layout.userhome_gift_contributor_list;
    /**
     * Set to the single layout in the constructor and reselected from isHost on each refreshViews;
     * it decides which layout inflate uses.
     */
    private int currentLayoutId;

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
    /**
     * Copied from user.id in setUser, after refreshViews; 0 means no request is made and clicks do
     * nothing.
     */
    private int userId;
    private UserModel user;

    /**
     * Picks the list layout and host styling when true, and the single layout otherwise; set only
     * by setUser.
     */
    private boolean isHost;

    private RelativeLayout container1;
    private RelativeLayout container2;
    private RelativeLayout container3;

    public UserHomeGiftContributorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        currentLayoutId = singleLayoutId;

    }

    /**
     * All children are removed and re-inflated, so each call replaces every view field and the
     * click listener. The casts to LinearLayout.LayoutParams require that this view already has
     * params from a LinearLayout parent.
     */
    protected void refreshViews() {
        this.removeAllViews();
        if (isHost) {
            currentLayoutId = listLayoutId;
            LayoutParams params = (LayoutParams) this.getLayoutParams();
            params.leftMargin = (int) AndroidUnit.DP.toPx(10);
            // A width of 0 with weight 1 makes this view share the parent's horizontal space with
            // weighted siblings, instead of sizing to content.
            params.width = 0;
            params.weight = 1;
            params.topMargin = (int) AndroidUnit.DP.toPx(15);
            params.height = LayoutParams.WRAP_CONTENT;
            this.setLayoutParams(params);
            setBackgroundResource(R.drawable.bg_user_gift);
        } else {
            currentLayoutId = singleLayoutId;
            LayoutParams params = (LayoutParams) this.getLayoutParams();
            // Reset explicitly because a previous host call may have left a 10dp left margin on
            // the same params object.
            params.leftMargin = 0;
            params.topMargin = (int) AndroidUnit.DP.toPx(5);
            this.setLayoutParams(params);
            setBackgroundResource(R.drawable.bg_user_wealth);
        }
        // Passing this as the root attaches the inflated layout as children, so the findViewById
        // calls below search it.
        inflate(getContext(), currentLayoutId, this);

        tipText = (TextView) findViewById(R.id.txt_tip);
        numText = (TextView) findViewById(R.id.txt_num);
        rankTitle = (TextView) findViewById(R.id.rank_title);
        rankTitle.setText("");

        container1 = (RelativeLayout) findViewById(R.id.fl_portrait_container_1);
        container2 = (RelativeLayout) findViewById(R.id.fl_portrait_container_2);
        container3 = (RelativeLayout) findViewById(R.id.fl_portrait_container_3);

        portrait1 = (SimpleDraweeView) findViewById(R.id.sd_portrait_1);
        portrait2 = (SimpleDraweeView) findViewById(R.id.sd_portrait_2);
        portrait3 = (SimpleDraweeView) findViewById(R.id.sd_portrait_3);
        crown1 = (ImageView) findViewById(R.id.iv_crwon_1);
        crown2 = (ImageView) findViewById(R.id.iv_crwon_2);
        crown3 = (ImageView) findViewById(R.id.iv_crwon_3);

        // The listener reads userId and user when clicked, not when registered, so it follows the
        // latest setUser. Because userId is checked, a user with id 0 yields no navigation and no
        // tracking.
        findViewById(R.id.whole_item).setOnClickListener(v -> {
            if (userId != 0) {
                GiftContributorTracker.trackEnter("");
                DMGT.openGiftContributorList(getContext(), userId);

                // 统计贡献榜点击事件
                TrackUcContributionClick tracker = new TrackUcContributionClick();
                tracker.obj_uid = user.id + "";
                Trackers.sendTrackData(tracker);
            }
        });
    }

    /**
     * user must be non-null, since user.id is read. The layout is rebuilt before userId is
     * updated, which is harmless because the click listener reads userId only when a click
     * happens.
     */
    public void setUser(UserModel user, boolean isHost) {
        this.isHost = isHost;
        this.user = user;
        refreshViews();

        userId = user.id;
        if (userId == 0) {
            return;
        }

        // The callback is wrapped in a weak reference, so a view that has been discarded does not
        // receive the data when the request finishes.
        ContributeListCtrl.getContributionList(
                new GiftContributorCallback(this),
                userId, 0, 20, UserManager.getInstance().getUid(), "month").subscribe();
    }

    /**
     * The self-rank container is first given its background and the current user's head image and
     * is hidden. The remaining branches then decide what shows. For example, a visitor with
     * my_rank 5 sees numText and the self-rank container, and the margins are adjusted. With
     * my_rank 2 only numText "2" shows. With my_rank 0 the userhome_no tip shows.
     */
    private void setTip(int my_rank) {
        View view = findViewById(R.id.ll_self_rank_container);
        if (view != null) {
            view.setBackgroundResource(R.drawable.bg_contributor_me);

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

        // The owner viewing their own home sees no rank text, whatever my_rank is.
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

            // In the non-host layout both texts are made visible again, overriding the visibility
            // chosen just above.
            if (!isHost) {// 非主播布局下始终显示排名和提示
                numText.setVisibility(View.VISIBLE);
                tipText.setVisibility(View.VISIBLE);
                tipText.setText("");
                int color;
                if (my_rank != 0) {
                    color = Color.parseColor("");
                    numText.setTextColor(color);
                    tipText.setTextColor(color);
                    numText.setText(String.valueOf(my_rank));
                } else {
                    color = Color.parseColor("");
                    tipText.setTextColor(color);
                    numText.setTextColor(color);
                    numText.setText("");
                }
            }
        }
    }

    //当自己贡献榜排在第4位后面时,需要调整这三个位置的边距
    private void adjustRankMargins() {
        // The casts require the portrait containers to sit directly in a FrameLayout. The margins
        // are never put back, so they last until refreshViews inflates a fresh layout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container2.getLayoutParams();
        params.leftMargin = (int) AndroidUnit.DP.toPx(20);
        container2.setLayoutParams(params);
        params = (FrameLayout.LayoutParams) container3.getLayoutParams();
        params.leftMargin = (int) AndroidUnit.DP.toPx(36);
        container3.setLayoutParams(params);
    }

    /**
     * Null or empty data blanks all three slots. Otherwise, slots past the list length are blanked
     * first and the rest are filled in rank order. For example, with 2 entries, slot 3 is blanked
     * and slots 1 and 2 get portraits with gold and silver crowns, or the hidden icon where hide
     * is 1.
     */
    private void setData(ArrayList<GiftContributorModel> dataList) {
        if (dataList == null || dataList.size() == 0) {
            clearPortraits();
            crown1.setImageURI(placeholderUri);
            crown2.setImageURI(placeholderUri);
            crown3.setImageURI(placeholderUri);
            if (singleLayoutId != R.layout.userhome_gift_contributor_list_single) {
                setBackgroundResource(R.drawable.bg_contributor_empty);
            }
        } else {

            int len = dataList.size();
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
            loadPortrait(portrait1, dataList.get(0));
            crown1.setImageResource(dataList.get(0).hide == 1 ? R.drawable.user_info_head_hide : R.drawable.user_gold);
            if (len >= 2) {
                loadPortrait(portrait2, dataList.get(1));
                crown2.setImageResource(dataList.get(1).hide == 1 ? R.drawable.user_info_head_hide : R.drawable.user_silver);
            }
            if (len >= 3) {
                loadPortrait(portrait3, dataList.get(2));
                crown3.setImageResource(dataList.get(2).hide == 1 ? R.drawable.user_info_head_hide : R.drawable.user_bronze);
            }
            // The title is fetched again by id instead of through rankTitle; it refers to the same
            // view until the next refreshViews.
            TextView bigrankTitle = (TextView) findViewById(R.id.rank_title);
            bigrankTitle.setText("");
        }
    }

    /**
     * A missing model or user, or hide == 1, shows default_head instead of loading a portrait.
     * Otherwise the portrait is loaded at 27 by 27 with default_head as the fallback.
     */
    private void loadPortrait(final SimpleDraweeView user_portrait, GiftContributorModel contributorModel) {
        if (contributorModel != null && contributorModel.user != null
                && contributorModel.hide != 1) {
            ImageLoader2.displayBannerDp(contributorModel.user.getPortrait(), user_portrait, R.drawable.default_head, 27, 27);
        } else {
            user_portrait.setImageResource(R.drawable.default_head);
        }
    }


    /**
     * Tags are reset alongside the images so that slots left blank here match the ones blanked in
     * setData.
     */
    private void clearPortraits() {
        portrait1.setImageURI(placeholderUri);
        portrait2.setImageURI(placeholderUri);
        portrait3.setImageURI(placeholderUri);

        portrait1.setTag("");
        portrait2.setTag("");
        portrait3.setTag("");
    }

    /**
     * Only the portraits are cleared; the crowns, rank text and tip stay as they were until new
     * data arrives.
     */
    public void onEventMainThread(UserRefreshEvent event) {
        if (event != null && event.shouldRefresh()) {
            clearPortraits();
        }
    }

    /**
     * Static, and holding the view only weakly, so a pending request does not keep a detached view
     * alive; once the view has been collected, results are dropped.
     */
    private static class GiftContributorCallback implements HttpCallback {

        private WeakReference<UserHomeGiftContributorView> viewRef;

        GiftContributorCallback(UserHomeGiftContributorView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void onSuccess(BaseHttpResponse response) {
            // The unchecked cast assumes this callback only ever receives responses whose data is
            // a GiftContributorListModel.
            handleResponse((ObjectResponse<GiftContributorListModel>) response);
        }

        @Override
        public void onFail(int code, String msg) {
            if (viewRef != null && viewRef.get() != null) {
                UserHomeGiftContributorView view = viewRef.get();
                // A failure reported with code 0 leaves the view unchanged; any other code shows
                // the empty state and rank 0.
                if (code != 0) {
                    view.setData(null);
                    view.setTip(0);
                }
            }
        }

        public void handleResponse(ObjectResponse<GiftContributorListModel> rsp) {
            if (viewRef == null || viewRef.get() == null) {
                return;
            }
            UserHomeGiftContributorView view = viewRef.get();

            // A response without data leaves whatever the view showed before.
            if (rsp == null || rsp.getData() == null) {
                return;
            }

            GiftContributorListModel model = rsp.getData();
            // setData runs before setTip, so the portraits are in place before setTip may move
            // their containers.
            view.setData(model.contributions);
            view.setTip(model.my_rank);
        }
    }
}
