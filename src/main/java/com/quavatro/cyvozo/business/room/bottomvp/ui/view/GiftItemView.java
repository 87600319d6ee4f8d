/*
 * Builds the room's bottom panel: a ViewPager with two pages, the contributor ranking at index 0
 * and the gift list at index 1. initViews wires each page's list view to its own presenter. Gift
 * messages from EventBus become GiftItemEntity rows added to the gift presenter, which then
 * notifies GiftListView, and BillTotals events fill the two total text views. Selecting page 0
 * refreshes the contributors. The constructor that takes a LiveModel hands it to that presenter
 * and starts the first refresh. EventBus registration starts in initViews, stops on detach and
 * resumes on attach.
 */
package com.quavatro.cyvozo.business.room.bottomvp.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.util.DensityUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.room.bottomvp.BaseItemView;
import com.quavatro.cyvozo.business.room.bottomvp.ContributorContract;
import com.quavatro.cyvozo.business.room.bottomvp.MessageQueueContract;
import com.quavatro.cyvozo.business.room.bottomvp.entity.BillTotals;
import com.quavatro.cyvozo.business.room.bottomvp.entity.GiftItemEntity;
import com.quavatro.cyvozo.business.room.bottomvp.placeholder.RoomBottomPlaceholder;
import com.quavatro.cyvozo.business.room.bottomvp.repository.ContributorRepository;
import com.quavatro.cyvozo.business.room.bottomvp.presenter.ContributorPresenter;
import com.quavatro.cyvozo.business.room.bottomvp.presenter.GiftQueuePresenter;
import com.quavatro.cyvozo.business.room.bottomvp.ui.adapter.GitfsPageAdapter;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.ViewPagerTabs;

import com.cyvozo.gift.message.LiveGiftMessage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 礼物栏view
 */
public class GiftItemView extends BaseItemView implements ViewPagerTabs.PageChangeListener {
    private TextView inkeMoneyText;
    private TextView payPersonText;
    private ViewPager viewPager;
    private ViewPagerTabs tabs;
    private GiftListView giftListView;
    private ContributorListView contributorListView;
    private MessageQueueContract.MessageQueue2 giftPresenter;
    private ContributorContract.ContributorView contributorPresenter;
    /**
     * True until the first gift arrives, so RoomBottomPlaceholder is posted only once per view.
     */
    private boolean firstGift = true;
    private final String TAG = GiftItemView.class.getName();
    private LiveModel liveModel;

    public GiftItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * liveModel is set before initPresenter, which passes it to contributorPresenter. That
     * presenter is created in initViews, so this relies on initViews running inside
     * super(context).
     */
    public GiftItemView(Context context, LiveModel mLiveModel) {
        super(context);
        this.liveModel = mLiveModel;

        initPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.anchor_room_giftitem;
    }

    @Override
    protected void initViews() {
        super.initViews();

        inkeMoneyText = (TextView) findViewById(R.id.tv_total_inke_money);
        payPersonText = (TextView) findViewById(R.id.tv_total_pay_person);

        // Each list view takes its presenter in its constructor and is then set as that
        // presenter's callback or listener, so the presenter can push updates to it.
        contributorPresenter = new ContributorPresenter(new ContributorRepository());
        contributorListView = new ContributorListView(getContext(), contributorPresenter);
        contributorPresenter.setCallback(contributorListView);

        giftPresenter = new GiftQueuePresenter();
        giftListView = new GiftListView(getContext(), giftPresenter);
        giftPresenter.addListener(giftListView);

        ArrayList<View> views = new ArrayList<>();
        views.add(contributorListView);
        views.add(giftListView);
        // Titles follow the order of views: contributors first, then gifts.
        String[] tabTitles = new String[]{getContext().getResources().getString(R.string.anchor_room_contributorlist),
                getContext().getResources().getString(R.string.anchor_room_giftlist)};
        GitfsPageAdapter adapter = new GitfsPageAdapter(views, tabTitles);
        viewPager = (ViewPager) findViewById(R.id.viewpager_giftitem);
        viewPager.setAdapter(adapter);
        tabs = (ViewPagerTabs) findViewById(R.id.viewpagertabs_giftitem);
        tabs.setViewPager(viewPager);
        tabs.setOnPageChangeListener(this);
        // Adds 70 dp of padding on the left and right of the tab strip.
        tabs.setPadding(DensityUtils.dpToPx(getContext(), 70), 0, DensityUtils.dpToPx(getContext(), 70), 0);
        viewPager.setCurrentItem(0);

        // Gifts are taken from the start, before the page is first attached.
        registerEventBus();
    }

    public void onReceiveGift(GiftItemEntity giftItemEntity) {
        // Posted once, before the first gift is queued.
        if (firstGift) {
            EventBus.getDefault().post(new RoomBottomPlaceholder());
            firstGift = false;
        }

        giftPresenter.addGift(giftItemEntity);
    }

    @Override
    public void onPageScrolled(int host, float position, int offset) {

    }

    @Override
    public void onPageSelected(int position) {
        // Page 0 reloads the contributor ranking each time it is selected; page 1 needs no action.
        switch (position) {
            case 0:
                Logger.info(TAG, "onPageSelected:" + position);
                if (contributorPresenter != null) {
                    contributorPresenter.refresh();
                }
                break;
            case 1:
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public int getIndex() {
        // Falls back to page 0 while the pager has not been found.
        int currentItem = 0;

        if (viewPager != null) {
            currentItem = viewPager.getCurrentItem();
        }

        return currentItem;
    }

    private void registerEventBus() {
        // EventBus rejects a second registration of the same subscriber, and this method runs both
        // in initViews and on every attach.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Receives the event that onReceiveGift posts for the first gift; nothing is done with it
     * here.
     */
    public void onEventMainThread(RoomBottomPlaceholder holder) {
    }

    /**
     * A gift of the room (the message that the room's gift bar takes too) is a row of the gift list.
     */
    public void onEventMainThread(LiveGiftMessage event) {
        // fromUser may be null; the nick is then null, but the gift still becomes a row.
        UserModel sender = event.msg.fromUser;
        onReceiveGift(new GiftItemEntity(event.msg.giftName, event.msg.resId, sender != null ? sender.nick : null, event.msg.seq, sender));
    }


    public void onEventMainThread(BillTotals billBoardEntity) {
        // A null event leaves the totals unchanged; both values are shown in their string form.
        if (billBoardEntity != null) {
            inkeMoneyText.setText(billBoardEntity.getBillTotal() + "");
            payPersonText.setText(billBoardEntity.getSenderTotal() + "");
        }
    }

    private void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registers again after a detach; paired with unregisterEventBus in onDetachedFromWindow.
        registerEventBus();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        unregisterEventBus();
    }

    private void initPresenter() {
        // The model is set before the first refresh is asked for.
        contributorPresenter.setLiveModel(liveModel);
        contributorPresenter.refresh();
    }
}
