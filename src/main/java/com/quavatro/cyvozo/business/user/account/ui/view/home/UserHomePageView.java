/*
 * Shows a user's profile page: a one-page ViewPager whose only page is built lazily, after which
 * profile text, a completion banner and a gift grid are filled in. When the pager creates that
 * page, initProfileViews looks up the text views, fires the inflate listener and subscribes to
 * UserInfoStore, so each store update runs loadUser and setData again. setData resets the shared
 * UserInfoCompletion tracker and installs its callback before setBasicInfo's helpers add 10 points
 * per filled field, and the callback decides whether the banner shows. Gifts come from
 * UserGiftPresenter through giftListener, and release and onDetachedFromWindow undo the
 * subscriptions.
 */
package com.quavatro.cyvozo.business.user.account.ui.view.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.ui.recycleview.SafeGridLayoutManager;
import com.quavatro.cyvozo.base.utils.cache.LocalCacheFactory;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.tab.livepreview.util.DateUtil;
import com.quavatro.cyvozo.business.user.UserInfoCompletion;
import com.quavatro.cyvozo.business.user.account.store.UserInfoStore;
import com.quavatro.cyvozo.business.user.account.ui.EditHomePageView;
import com.quavatro.cyvozo.business.user.account.ui.widget.date.DateFormatUtils;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewRelative;
import com.quavatro.cyvozo.common.widget.ScreenUtils;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.MessageListener;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackUcEdit;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.user.gift.presenter.UserGiftPresenter;
import com.quavatro.cyvozo.user.gift.contract.UserGiftCallback;
import com.quavatro.cyvozo.user.gift.model.entity.UserGiftBean;
import com.quavatro.cyvozo.user.gift.ui.adapter.UserGiftAdapter;

import java.util.ArrayList;
import java.util.Calendar;

import rx.functions.Action0;
import rx.subscriptions.CompositeSubscription;

public class UserHomePageView extends CustomBaseViewRelative {

    private View profileView;
    private TextView professionView, descView, starView, homeTownView;
    private View completionView;
    private ViewPager viewPager;
    protected UserBgView bgView;
    private Action0 inflateFinishListener;
    private UserModel user;
    private String from;
    /**
     * Unsubscribed in release; nothing in this class adds to it.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    private RecyclerView giftRecyclerView;
    private UserGiftAdapter giftAdapter;
    private View giftContainer;
    /**
     * Used both as the grid's column count and as the divisor for the gift list's row count, so
     * the two stay in step.
     */
    private final int giftSpanCount = 4;

    /**
     * Returned by UserInfoStore.subscribe in initProfileViews; running it in release stops store
     * updates from calling loadUser.
     */
    private Runnable userInfoRemover;

    private Runnable listenerRemover;


    public UserHomePageView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.user_homepage_view;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    @Override
    protected void initViews2() {
        viewPager = (ViewPager) findViewById(R.id.pager);
        // getCount is 1, so only position 0 is ever instantiated and the profile views only exist
        // after the pager lays out its first page.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = null;
                if (position == 0) {
                    // initProfileViews must run after addView, because its findViewById calls on
                    // this view only reach the profile layout once the page is in the hierarchy.
                    view = profileView = new UserProfileView(getContext());
                    container.addView(profileView);
                    initProfileViews();
                }

                return view;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "资料" : position == 1 ? "动态" : null;
            }
        });
    }

    private void initProfileViews() {
        bgView = (UserBgView) findViewById(R.id.line_view);
        bgView.getLayoutParams().height = DensityUtils.getScreenHeight(getContext());
        homeTownView = (TextView) findViewById(R.id.tv_home);
        starView = (TextView) findViewById(R.id.tv_star);
        professionView = (TextView) findViewById(R.id.tv_profession);
        descView = (TextView) findViewById(R.id.txt_desc);

        // Called once the profile widgets exist, so a listener set before layout can safely reach
        // into them.
        if (inflateFinishListener != null) {
            inflateFinishListener.call();
        }

        // Loads right away only if the store already has a user; otherwise the subscription on the
        // next line does the first load.
        if (UserInfoStore.getStore().getState() != null) {
            loadUser();
        }
        userInfoRemover = UserInfoStore.getStore().subscribe(this::loadUser);
        initGiftList();
    }

    private void initGiftList() {
        giftContainer = findViewById(R.id.ll_user_gift);
        giftContainer.setVisibility(GONE);
        giftRecyclerView = (RecyclerView) findViewById(R.id.rv_user_gift);
        RecyclerView.LayoutManager mUserLayoutManager = new SafeGridLayoutManager(getContext(), giftSpanCount);
        giftRecyclerView.setLayoutManager(mUserLayoutManager);
        giftAdapter = new UserGiftAdapter(getContext());
        giftRecyclerView.setAdapter(giftAdapter);
    }

    protected void loadUser() {
        UserModel loadedUser = UserInfoStore.getStore().getState();
        // Stored in the field because setBasicInfo, setupSelfInfoEntry and the click handlers read
        // user rather than the passed model.
        user = loadedUser;
        if (loadedUser.liverank != null) {
            loadedUser.liverank.getLevel();
        }
        setData(loadedUser);
    }

    public void registerUserUpdate() {
        MessageDispatcher.getInstance().register(50103, userUpdateListener);
    }

    public void unregisterUserUpdate() {
        MessageDispatcher.getInstance().unregister(50103, userUpdateListener);
    }

    /**
     * Registered for message 50103 through registerUserUpdate; it refreshes only the description,
     * and only when the logged-in user is the one shown.
     */
    private MessageListener userUpdateListener = (what, arg1, arg2, data) -> {
        UserModel currentUser = UserManager.getInstance().getCurrentUser();
        if (currentUser != null && currentUser.id == user.id)
            setSign(currentUser);
    };

    private void setData(UserModel userModel) {
        if (userModel == null) {
            return;
        }
        setCompletionInfo(userModel);
        setBasicInfo(userModel);
        setupSelfInfoEntry();
    }

    private void setupSelfInfoEntry() {
        // The arrow and the click that opens the editor are added only on the viewer's own
        // profile.
        if (user != null && user.id == UserManager.getInstance().getUid()) {
            Drawable drawable = getResources().getDrawable(R.drawable.officialheadview_arrow);
            View selfInfoTitle = findViewById(R.id.tv_self_info_title);
            setTitleDrawable(drawable, selfInfoTitle);

            findViewById(R.id.ll_self_info_container).setOnClickListener(v -> openEditPage(EditHomePageView.titleViewId, "profile"));
        }
    }

    private void setTitleDrawable(Drawable drawable, View knowMeTitle) {
        if (knowMeTitle instanceof TextView) {
            ((TextView) knowMeTitle).setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        }
    }


    @SuppressLint("SetTextI18n")
    private void setCompletionInfo(UserModel userModel) {
        // The reset runs for every profile, while the banner and callback below are set up only
        // when the shown user is the logged-in one.
        UserInfoCompletion.getInstance().reset();
        final int uid = UserManager.getInstance().getUid();
        if (userModel.id != uid) {
            return;
        }
        // Inflated once and inserted at index 0 of the bottom container only if not already there,
        // so repeated store updates reuse one banner.
        if (completionView == null) {
            completionView = View.inflate(getContext(), R.layout.layout_user_info_completion, null);
        }
        final TextView tvDesc = (TextView) completionView.findViewById(R.id.tv_desc);
        ViewGroup bottomContainer = (ViewGroup) findViewById(R.id.ll_bottom_container);
        if (bottomContainer.indexOfChild(completionView) == -1) {
            bottomContainer.addView(completionView, 0);
        }
        completionView.setVisibility(GONE);
        // Reaching 100% shows the banner only if the previous final percent was between 1 and 99.
        // For example, 80 then 100 shows "100%", while 100 then 100, or 0 then 100, hides it.
        UserInfoCompletion.getInstance().setCompletionCallback(percent -> {
            if (percent == 100) {
                int lastCompletion = UserInfoCompletion.getInstance().getFinalPercent();
                if (lastCompletion > 0 && lastCompletion != 100) {
                    completionView.setVisibility(VISIBLE);
                    tvDesc.setText("资料完整度" + "100%");
                    tvDesc.setGravity(Gravity.CENTER);
                    tvDesc.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    completionView.setOnClickListener(null);
                } else {
                    completionView.setVisibility(GONE);
                }
            } else {
                // Below 100%, the daily record limits the tip to once per calendar day: the banner
                // shows when the stored date differs from today, and today is then saved.
                LocalCacheFactory.DailyRecord store = LocalCacheFactory.get("USER_INFO_COMPLETION", "");
                String lastDate = store.getLastDate();
                String currentDate = DateUtil.getCurrentDate();
                if (!TextUtils.equals(lastDate, currentDate)) {
                    completionView.setVisibility(VISIBLE);
                    tvDesc.setGravity(Gravity.CENTER_VERTICAL);
                    Drawable drawable = getResources().getDrawable(R.drawable.arrow_comletion);
                    tvDesc.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    tvDesc.setText("资料完整度" + percent + "%，完善资料让大家更了解你");
                    completionView.setOnClickListener(v -> openEditPage(-1, "tip"));
                    store.setLastDate(DateUtil.getCurrentDate());
                } else {
                    completionView.setVisibility(GONE);
                }
            }
            // Saved after every callback so the next run can tell a fresh completion from one that
            // was already full.
            UserInfoCompletion.getInstance().setFinalPercent(percent);
        });
    }

    private void setBasicInfo(UserModel userModel) {
        UserInfoCompletion.getInstance().checkProfileCompletion(userModel);


        // homeTownText and constellationText always return a prefixed label, using a placeholder
        // when there is no value, so those two views always end up visible; only profession can be
        // hidden.
        String homeTown = homeTownText(userModel.hometown);
        if (!TextUtils.isEmpty(homeTown)) {
            homeTownView.setText(homeTown);
            homeTownView.setVisibility(VISIBLE);
        } else {
            homeTownView.setVisibility(GONE);
        }

        // Reads the user field, not userModel; loadUser sets both to the same object before
        // setData.
        String news = constellationText(user);
        if (!TextUtils.isEmpty(news)) {
            starView.setText(news);
            starView.setVisibility(VISIBLE);
        } else {
            starView.setVisibility(GONE);
        }

        String profession = professionText(userModel.profession);
        if (!TextUtils.isEmpty(profession)) {
            professionView.setText(profession);
            professionView.setVisibility(VISIBLE);
        } else {
            professionView.setVisibility(GONE);
        }

        setSign(userModel);
    }

    private void setSign(UserModel userModel) {
        String sign = userModel.description;
        String text = "个人简介：";
        String noSign = text + "主人比较神秘";
        String gender = "";
        boolean isMarked = UserInfoCompletion.getInstance().markTagOnce(text);
        // A description that is empty or a single space counts as missing. Only a present one adds
        // 10 points, and only when markTagOnce returns true for this label.
        if (!TextUtils.isEmpty(sign) && sign.length() >= 1 && !sign.equals(" ")) {
            Log.d("feature-user-profile", "com: 个性签名");
            if (isMarked) {
                UserInfoCompletion.getInstance().addPercent(10);
            }
            //去除首尾空格
            sign = sign.trim();
            //去除换行和回车
            sign = stripNewlines(sign);
            // Holds the cleaned description without the prefix; it is passed to the sign edit
            // dialog as its starting text, and stays empty when there is none.
            gender = sign;
            sign = text + sign;
            descView.setVisibility(View.VISIBLE);
        } else {
            sign = noSign;
            UserModel userInfo = UserManager.getInstance().getCurrentUser();
            // Another user's profile with no description hides the line. On the own profile the
            // placeholder text is set, but visibility is left as it was.
            if (userInfo == null || userInfo.id != userModel.id) {
                descView.setVisibility(View.GONE);
            }
        }
        descView.setText(sign);
        final String finalGender = gender;
        // Set on every profile; the uid check inside means only the owner can open the edit
        // dialog.
        descView.setOnClickListener(v -> {
            if (user != null && user.id == UserManager.getInstance().getUid()) {
                DMGT.showSignEditDialog(getContext(), finalGender);
            }
        });
    }

    private String constellationText(UserModel user) {
        String text = "星座：";
        String noText = text + "无";
        boolean isMarked = UserInfoCompletion.getInstance().markTagOnce(text);
        // If the birthday can't be parsed or has no constellation, the text falls back to "无" and
        // no points are added.
        Calendar calendar = DateFormatUtils.parseBirthday(user.birth);
        if (calendar != null) {
            String birth = DateFormatUtils.getConstellation(calendar);
            if (!TextUtils.isEmpty(birth)) {//星座存在 显示星座
                Log.d("feature-user-profile", "com: 星座");
                if (isMarked) {
                    UserInfoCompletion.getInstance().addPercent(10);
                }
                noText = text + birth;
            }

        }
        return noText;
    }

    private void openEditPage(int anchor, String from) {
        // Requires login first, then that the shown user is the viewer. The from argument is the
        // tracking entry point, while the from field is passed on to the editor route.
        if (UserManager.getInstance().requireLogin(getContext())) {
            if (user != null && user.id == UserManager.getInstance().getUid()) {
                TrackUcEdit trackUcEdit = new TrackUcEdit();
                trackUcEdit.enter = from;
                Trackers.sendTrackData(trackUcEdit);
                DMGT.openUserInfoEditAnchor(getContext(), "", this.from, anchor);
            }
        }
    }

    public void setOnInflateFinishListener(Action0 listener) {
        inflateFinishListener = listener;
    }

    /**
     * Fills the screen below the title. For example, a 1920 px screen with a 150 px title gives
     * 1770 px. The context must be an Activity, or the cast fails.
     */
    public void setViewPagerHeight(int titleHeight) {
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        int height = ScreenUtils.getScreenHeight((Activity) getContext());
        layoutParams.height = height - titleHeight;
        viewPager.setLayoutParams(layoutParams);
    }

    public void setOnTabChangeListener(ViewPager.SimpleOnPageChangeListener listener) {
        viewPager.addOnPageChangeListener(listener);
    }

    public void setTab(int mCurTab) {
        viewPager.setCurrentItem(mCurTab);
    }

    public void onHide() {
    }

    public View getItem() {
        return profileView;
    }

    private String homeTownText(String hometown) {
        String text = "家乡：";
        String result;
        String noText = text + "火星";
        boolean isMarked = UserInfoCompletion.getInstance().markTagOnce(text);
        if (TextUtils.isEmpty(hometown)) {
            result = noText;
        } else {
            Log.d("feature-user-profile", "com: 家乡");
            if (isMarked) {
                UserInfoCompletion.getInstance().addPercent(10);
            }
            // Each '&' is deleted before display, not replaced.
            hometown = hometown.replace("&", "");
            result = text + hometown;
        }
        return result;
    }

    private String professionText(String profession) {
        String text = "职业：";
        String noText = text + "无";
        boolean isMarked = UserInfoCompletion.getInstance().markTagOnce(text);
        // Treated as empty: null, blank, or the exact placeholder string. The owner then sees
        // "职业：无", while other viewers get null, which hides the view.
        if (TextUtils.isEmpty(profession) ||
                TextUtils.isEmpty(profession.trim()) ||
                "Ta好像忘记写职业了".equals(profession)) {//职业为空 他人不显示
            if (user != null && user.id == UserManager.getInstance().getUid()) {//登录用户看到noText
                return noText;
            } else {
                return null;//他人不显示
            }
        } else {
            Log.d("feature-user-profile", "com: 职业");
            profession = text + profession;
            if (isMarked) {
                UserInfoCompletion.getInstance().addPercent(10);
            }
            return profession;
        }

    }

    /**
     * Stops the store subscription, but not the 50103 listener, which needs unregisterUserUpdate,
     * nor the gift presenter, which is released on detach.
     */
    public void release() {
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
        if (userInfoRemover != null) {
            userInfoRemover.run();
        }
        if (listenerRemover != null) {
            listenerRemover.run();
        }
    }

    /**
     * 去除换行和回车
     */
    private String stripNewlines(String sign) {
        if (!TextUtils.isEmpty(sign)) {
            // Removes every CR and LF character, so a multi-line description shows on one line.
            sign = sign.replaceAll("[\r\n]", "");
        }
        return sign;
    }

    /**
     * The presenter is created on first use and reused, so repeated calls share one giftListener.
     */
    public void loadOtherUserGifts(int other_uid) {
        if (giftRequest == null) {
            giftRequest = new UserGiftPresenter(giftListener);
        }
        giftRequest.requestUserGift(other_uid);
    }

    private UserGiftPresenter giftRequest;

    private UserGiftCallback giftListener = new UserGiftCallback() {
        @Override
        public void onGiftsLoaded(ArrayList<UserGiftBean> gift) {
            // Hides the section when the list is empty or the grid was never built, because the
            // page had not been instantiated yet.
            if (CollectionUtils.isEmpty(gift) || giftAdapter == null) {
                if (giftContainer != null) {
                    giftContainer.setVisibility(GONE);
                }
            } else {
                giftContainer.setVisibility(VISIBLE);
                ViewGroup.LayoutParams layoutParams = giftRecyclerView.getLayoutParams();
                if (layoutParams != null) {
                    // Height is the number of rows times 100 dp. For example, 6 gifts over 4
                    // columns gives ceil(1.5) = 2 rows, so 200 dp.
                    layoutParams.height = (int) Math.ceil(gift.size() * 1.0f / giftSpanCount) * DensityUtils.dp2px(getContext(), 100.0F);
                    giftRecyclerView.setLayoutParams(layoutParams);
                }
                // Clears the old items first, so a second load replaces the list instead of
                // appending to it.
                giftAdapter.removeAllItems();
                giftAdapter.addItems(gift);
                giftAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the gift presenter on detach; other subscriptions are left to release.
        if (giftRequest != null) {
            giftRequest.release();
        }
    }
}
