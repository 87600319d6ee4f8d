/*
 * Shows the portraits of a live room's top three gift contributors, and a tap opens the full
 * contributor list. setUID stores the LiveModel and starts the contribution list request. The
 * inner callback stores the returned list in contributors and calls showContributors, which binds
 * up to three portraits and puts the default image in empty slots. Between onShow and onHide the
 * view is registered with the default EventBus. While registered, a logout event resets all three
 * portraits, and an UpdateTop3Rank event reloads them from the event's score list.
 */
package com.quavatro.cyvozo.business.user.account.ui.view;

import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.user.account.event.UpdateTop3Rank;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewRelative;
import com.quavatro.cyvozo.base.utils.android.ClickFilter;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.mechanism.image.PortraitLoader;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseResponse;
import com.quavatro.cyvozo.network.http.response.BeanResponse;
import com.quavatro.cyvozo.newcontributor.ContributorLog;
import com.quavatro.cyvozo.user.account.contribution.list.ContributeListCtrl;
import com.quavatro.cyvozo.user.account.contribution.list.GiftContributorListModel;
import com.quavatro.cyvozo.user.account.contribution.list.GiftContributorModel;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 展示前三名送礼用户
 */
public class UserGiftContributorThreeView extends CustomBaseViewRelative implements View.OnClickListener {

    private static final String TAG = UserGiftContributorThreeView.class.getSimpleName();
    // 前三名用户头像
    private SimpleDraweeView firstPortrait;
    private SimpleDraweeView secondPortrait;
    private SimpleDraweeView thirdPortrait;
    private FrameLayout firstContainer;
    private FrameLayout secondContainer;
    private FrameLayout thirdContainer;
    private ImageView firstSecretIcon;
    private ImageView secondSecretIcon;
    private ImageView thirdSecretIcon;
    private ImageView firstCrown;
    private ImageView secondCrown;
    private ImageView thirdCrown;
    //整个按钮的点击监听
    private View wholeItem;

    private LiveModel liveModel;

    private ContributorListCallback contributorCallback;


    /**
     * Placeholder portrait as an Android resource URI. Any slot with no contributor gets this
     * image and an empty tag.
     */
    private Uri defaultPortrait = Uri.parse("res://com.quavatro.cyvozo/2131231102");


    /**
     * Holds the latest list from the server. It is set to null on failure or on an empty result,
     * and showContributors treats null the same as an empty list.
     */
    private ArrayList<GiftContributorModel> contributors = new ArrayList<>();

    public UserGiftContributorThreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.user_gift_contributor_three_layout;
    }

    @Override
    protected void initViews() {
        firstContainer = (FrameLayout) findViewById(R.id.fl_portrait_container_1);
        secondContainer = (FrameLayout) findViewById(R.id.fl_portrait_container_2);
        thirdContainer = (FrameLayout) findViewById(R.id.fl_portrait_container_3);
        firstPortrait = (SimpleDraweeView) findViewById(R.id.sd_portrait_1);
        secondPortrait = (SimpleDraweeView) findViewById(R.id.sd_portrait_2);
        thirdPortrait = (SimpleDraweeView) findViewById(R.id.sd_portrait_3);
        firstCrown = (ImageView) findViewById(R.id.iv_crwon_1);
        secondCrown = (ImageView) findViewById(R.id.iv_crwon_2);
        thirdCrown = (ImageView) findViewById(R.id.iv_crwon_3);
        firstSecretIcon = (ImageView) findViewById(R.id.iv_secret_1);
        secondSecretIcon = (ImageView) findViewById(R.id.iv_secret_2);
        thirdSecretIcon = (ImageView) findViewById(R.id.iv_secret_3);
        // The secret icons start hidden. bindContributor hides the icon again for each bound slot,
        // and nothing here shows them.
        firstSecretIcon.setVisibility(GONE);
        secondSecretIcon.setVisibility(GONE);
        thirdSecretIcon.setVisibility(GONE);

        wholeItem = this.findViewById(R.id.whole_item);
        // Only this view gets the click listener, so onClick reacts only to R.id.whole_item.
        wholeItem.setOnClickListener(this);
    }


    /**
     * The guard is needed because greenrobot EventBus throws if the same subscriber registers
     * twice, which repeated onShow calls would otherwise cause.
     */
    public void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }


    /**
     * The request needs both the live id and the creator id, so nothing is requested without a
     * creator. liveModel is still stored, so a tap can open the list even then. subscribe() is
     * called with no handlers, so the response is handled only by the new callback.
     */
    public void setUID(LiveModel liveModel) {
        this.liveModel = liveModel;
        if (this.liveModel == null || this.liveModel.creator == null) {
            return;
        }


        contributorCallback = new ContributorListCallback();
        ContributeListCtrl.getContributionList(contributorCallback, this.liveModel.id, this.liveModel.creator.id, 0, 3, UserManager.getInstance().getUid(), "").subscribe();
    }

    public void onShow() {
        registerEventBus();

    }

    public void onHide() {
        unregisterEventBus();
    }


    /**
     * Example with two contributors: size is 2, so the third slot gets the default portrait and an
     * empty tag, then slots one and two are bound from entries 0 and 1. With one contributor,
     * slots two and three are reset. With none or null, all three are reset.
     */
    private void showContributors() {
        if (contributors == null || contributors.size() == 0) {
            this.resetPortraits();
            return;
        }
        int size = contributors.size();
        if (size <= 2) {
            thirdPortrait.setImageURI(defaultPortrait);
            thirdPortrait.setTag("");
        }
        if (size <= 1) {
            secondPortrait.setImageURI(defaultPortrait);
            secondPortrait.setTag("");
        }

        bindContributor(firstPortrait, contributors.get(0), firstCrown, firstSecretIcon, firstContainer);
        if (size >= 2) {
            bindContributor(secondPortrait, contributors.get(1), secondCrown, secondSecretIcon, secondContainer);
        }
        if (size >= 3) {
            bindContributor(thirdPortrait, contributors.get(2), thirdCrown, thirdSecretIcon, thirdContainer);
        }
    }

    /**
     * Makes the portrait visible and, for a non-null model, loads that user's portrait at 27 by 27
     * dp. A null model leaves the previous image in place.
     */
    private void bindContributor(SimpleDraweeView userPortrait, GiftContributorModel contributorModel, ImageView crownIcon,
                                 ImageView secretIcon, FrameLayout container) {
        userPortrait.setVisibility(View.VISIBLE);
        if (contributorModel != null) {
            secretIcon.setVisibility(GONE);
            PortraitLoader.loadPicWithDpSize(contributorModel.user.getPortrait(),userPortrait,0,27,27);
        }
    }

    /**
     * Also runs on logout. It does not clear contributors, so the stored list stays until the next
     * response.
     */
    private void resetPortraits() {
        firstPortrait.setImageURI(defaultPortrait);
        secondPortrait.setImageURI(defaultPortrait);
        thirdPortrait.setImageURI(defaultPortrait);
        firstPortrait.setTag("");
        secondPortrait.setTag("");
        thirdPortrait.setTag("");
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped, so the list is not opened twice.
        if (ClickFilter.isFastClick(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.whole_item:
                if (liveModel != null) {
                    DMGT.openNormalContributors(getContext(), liveModel, 1);
                    ContributorLog.logClick("");
                }
                break;
            default:
                break;
        }
    }

    /**
     * EventBus calls this on the main thread while the view is registered. Only an event that
     * reports logout resets the portraits.
     */
    public void onEventMainThread(LogOutState request) {
        if (request != null && request.isLogOut()) {
            this.resetPortraits();
        }
    }

    /**
     * Loads up to three portraits from the event in rank order. Slots beyond the list's size keep
     * their current image, and contributors and the tags stay unchanged. Example: a two-entry list
     * updates the first and second portraits only.
     */
    public void onEventMainThread(UpdateTop3Rank update) {
        if (update == null || CollectionUtils.isEmpty(update.score_info)) {
            return;
        }
        if (update.score_info.size() > 0) {
            PortraitLoader.loadPicWithDpSize(update.score_info.get(0).getPortrait(),firstPortrait,0,27,27);
        }
        if (update.score_info.size() > 1) {
            PortraitLoader.loadPicWithDpSize(update.score_info.get(1).getPortrait(),secondPortrait,0,27,27);
        }
        if (update.score_info.size() > 2) {
            PortraitLoader.loadPicWithDpSize(update.score_info.get(2).getPortrait(),thirdPortrait,0,27,27);
        }
    }


    /**
     * Turns the result of the request started in setUID into a new contributors list and a redraw
     * of the three slots.
     */
    private class ContributorListCallback implements HttpCallback {

        @Override
        public void onSuccess(BaseHttpResponse response) {
            handleContributorList((BeanResponse<GiftContributorListModel>) response);
        }


        /**
         * A missing response or missing data returns without touching the slots. Data with no
         * contributions clears all slots to the default portrait.
         */
        public void handleContributorList(BeanResponse<GiftContributorListModel> rsp) {
            if (rsp == null || rsp.getData() == null) {
                return;
            }
            GiftContributorListModel model = rsp.getData();
            if (model != null && !CollectionUtils.isEmpty(model.contributions)) {
                contributors = model.contributions;
                showContributors();
            } else {
                contributors = null;
                showContributors();
            }
        }

        @Override
        public void onFail(int code, String msg) {
            // A failure with code 0 leaves the slots as they are; any other code clears them.
            if (code != 0) {
                contributors = null;
                showContributors();
            }
        }
    }


}
