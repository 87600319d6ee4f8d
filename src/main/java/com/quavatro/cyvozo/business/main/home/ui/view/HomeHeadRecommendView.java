/*
 * Shows a three-column grid of recommended lives for one tag and keeps it refreshed. onLoad reads
 * the tag from the view parameters, then builds the grid and the presenter. markReady asks the
 * presenter for six lives, and the presenter answers through showLives, setRefreshing and
 * onLoadComplete. showLives pads or trims the result into the shared liveModels list behind the
 * adapter, reports what was shown, and starts a 10-second interval that calls markReady again. The
 * interval stops when loading completes, the view hides or detaches, or tag 0 gets no data; only
 * tag 0 broadcasts header and footer visibility on the EventBus.
 */
package com.quavatro.cyvozo.business.main.home.ui.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.base.ui.recycleview.SafeGridLayoutManager;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.business.main.home.contract.HomeRecommendView;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeRecLogModel;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeRecommendTagModel;
import com.quavatro.cyvozo.business.main.home.presenter.HomeHeadRecommendPresenter;
import com.quavatro.cyvozo.business.main.home.ui.event.FooterVisibleEvent;
import com.quavatro.cyvozo.business.main.home.ui.event.HeaderVisibleEvent;
import com.quavatro.cyvozo.business.main.home.ui.adapter.HomePastViewHeadAdapter;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.json.JsonUtils;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackHomeRecommendShow;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import rx.Observable;
import rx.Subscription;
import rx.Subscriber;

public class HomeHeadRecommendView extends CyvoZoBaseView implements HomeRecommendView {
    /**
     * Holds the interval started by hasData; null means no polling is running.
     */
    private Subscription refreshSubscription;//轮询请求的订阅
    private RecyclerView recyclerView = null;
    private HomeHeadRecommendPresenter presenter;

    private HomePastViewHeadAdapter adapter = null;
    /**
     * The adapter holds this same list instance, so showLives edits it in place and then notifies
     * the adapter; assigning a new list here would leave the adapter showing the old one.
     */
    private LinkedList<LiveModel> liveModels = new LinkedList<>();

    /**
     * Taken from ViewParam.index. Tag 0 is the only one that hides itself when it has no data and
     * posts header and footer events.
     */
    private int tagId = 0;
    private String tagName = "";
    private SafeGridLayoutManager layoutManager;

    public HomeHeadRecommendView(Context context) {
        super(context);
    }

    public HomeHeadRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        setContentView(R.layout.layout_home_past);

        ViewParam param = this.getViewParam();
        if (param != null) {
            this.tagId = param.index;
            this.tagName = param.title;

        }

        setupRecyclerView();

        setupPresenter();
    }




    /**
     * 初始化RecyclerView
     */
    private void setupRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView_past);
        recyclerView.setHasFixedSize(true);
        int padding = DensityUtils.dip2px(getContext(), 0.5f);
        // Half-dp gaps, no first-row top margin, no outer side space, a bottom gap kept on the
        // last row, and transparent paint.
        recyclerView.addItemDecoration(new HomeHeadRecommendViewDecoration(getContext(), padding, 0, false, true,
                getContext().getResources().getColor(R.color.transparent)));

        layoutManager = new SafeGridLayoutManager(getContext(), 3);

        // Each position's span size is the adapter's view type, so a type value is read as how
        // many of the 3 columns an item covers.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return getSpanSizeAt(position);
            }
        });

        recyclerView.setLayoutManager(layoutManager);

        adapter = new HomePastViewHeadAdapter(getContext(), "", "");
        adapter.setHasStableIds(true);
        // Adapter and view share liveModels from here on.
        adapter.setItems(liveModels);
        recyclerView.setAdapter(adapter);
    }


    /**
     * 初始化Presenter
     */
    private void setupPresenter() {
        presenter = new HomeHeadRecommendPresenter(this);
    }


    @Override
    public void markReady() {
        super.markReady();

        // Asks for six lives for this tag; each polling tick comes back through here, so every
        // tick is a fresh request.
        presenter.requestRecommend(6, tagId, 0);
    }

    @Override
    public void showLives(ArrayList<LiveModel> lives) {
        IKLog.error("HomeHeadRecommendView refreshView:tagId=" + tagId + "-size = " + (CollectionUtils.isEmpty(lives) ? "0" : lives.size()));

        // Only tag 0 hides on empty data; other tags fall through to the else branch and show
        // three placeholders.
        if (tagId == 0 && CollectionUtils.isEmpty(lives)) {//没数据直接隐藏
            stopAutoRefresh();
            setVisibility(GONE);
            EventBus.getDefault().post(new FooterVisibleEvent(false));
        } else {
            // Cleared and refilled in place because the adapter reads this very list.
            liveModels.clear();//先清空数据
            liveModels.addAll(padWithPlaceholders(lives));

            IKLog.error("HomeHeadRecommendView refreshView: count = " + adapter.getItemCount());
            adapter.notifyDataSetChanged();
            setVisibility(VISIBLE);
            EventBus.getDefault().post(new FooterVisibleEvent(true));
            // hasData cancels any running interval before starting a new one, so repeated results
            // never stack pollers.
            hasData();//设置10秒自动刷新

            //埋点上报
            trackShow(lives);
        }
    }

    /**
     * Reports at most the first six entries as one show event. Null entries and entries without a
     * creator are skipped but still use up a position, so a null second item gives positions 1 and
     * 3. The list may already hold placeholders, because padWithPlaceholders appends them to the
     * list it is given.
     */
    private void trackShow(ArrayList<LiveModel> lives) {
        if(CollectionUtils.isEmpty(lives)){
            return;
        }

        List<LiveModel> sub_lives = lives;
        if (lives.size() > 6) {
            sub_lives = lives.subList(0, 6);
        }

        int count = sub_lives.size();
        TrackHomeRecommendShow trackHomeRecommendShow = new TrackHomeRecommendShow();
        List<TrackHomeRecommendShow.Info> infos = new ArrayList<>();
        List<HomeRecLogModel> homeRecLogModels = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            LiveModel live = sub_lives.get(i);
            if (null == live || null == live.creator) {
                IKLog.debug("HomeHeadRecommendView uploadShowTrack null == model  || null == model.creator");
                continue;
            }
            TrackHomeRecommendShow.Info info = new TrackHomeRecommendShow.Info();
            info.live_id = live.id;
            info.live_uid = live.creator.id + "";
            // Positions are 1-based.
            info.pos = "" + (i + 1);
            info.start = live.start;
            info.end = live.end;
            info.stime = live.stime;
            info.etime = live.etime;
            info.room_title = live.room_title;
            info.tagid = "" + tagId;
            info.tag_name = tagName;
            infos.add(info);

            // Built alongside the track info but only written to the debug log as JSON.
            HomeRecLogModel model = new HomeRecLogModel();
            model.id = "" + live.show_id;
            model.desc = (TextUtils.isEmpty(live.desc)) ? live.name : live.desc;
            model.position = "" + (i + 1);
            model.num = "" + live.online_users;
            model.tagName = tagName;
            model.label = live.room_title;
            homeRecLogModels.add(model);
        }
        trackHomeRecommendShow.infos = infos;
        Trackers.sendTrackData(trackHomeRecommendShow);
        IKLog.debug(JsonUtils.toJson(homeRecLogModels));
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // Only tag 0 drives the shared header indicator.
        if (tagId == 0) {
            EventBus.getDefault().post(new HeaderVisibleEvent(refreshing));
        }
    }

    @Override
    public void setTags(ArrayList<HomeRecommendTagModel> homeRecommendTagModels) {

    }

    @Override
    public void onLoadComplete() {
        // Polling ends once the presenter reports that loading is done.
        stopAutoRefresh();

        if (tagId == 0) {
            EventBus.getDefault().post(new FooterVisibleEvent(false));
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        stopAutoRefresh();
    }

    /**
     * 空列表补3个占位，4、5条补占位，超过6条只取前6条
     */
    private List<LiveModel> padWithPlaceholders(ArrayList<LiveModel> liveList) {

        // Null or empty input gives a new list of 3 placeholders. Lists of 1 to 3 items, and lists
        // of exactly 6, come back unchanged. A 4-item list gets 2 placeholders and a 5-item list
        // gets 1, so both reach 6. Lists of 7 or more come back as a view of the first 6.
        // Placeholders are appended to the caller's list itself.
        if (CollectionUtils.isEmpty(liveList)) {
            liveList = new ArrayList<LiveModel>();
            liveList.add(new LiveModel(true));
            liveList.add(new LiveModel(true));
            liveList.add(new LiveModel(true));
        } else if (liveList.size() > 3) {
            if (liveList.size() <= 4) {
                liveList.add(new LiveModel(true));
                liveList.add(new LiveModel(true));
            } else if (liveList.size() <= 5) {
                liveList.add(new LiveModel(true));
            } else if (liveList.size() > 6) {
                return liveList.subList(0, 6);
            }
        }

        return liveList;
    }

    private int getSpanSizeAt(int position) {
        // Falls back to one column while no adapter exists yet.
        return (null == adapter) ? 1 : adapter.getViewType(position);
    }

    /**
     * 10秒轮询
     */
    public void hasData() {

        // Prevents two intervals from running at once.
        stopAutoRefresh();

        // The first tick arrives after 10 seconds, not immediately. onError and onCompleted do
        // nothing, so an error simply ends polling.
        refreshSubscription = Observable.interval(10, TimeUnit.SECONDS).subscribe(new Subscriber<Long>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Long aLong) {
                markReady();
            }
        });

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A detached view must not keep requesting data.
        stopAutoRefresh();
    }
    /***
     *
     * 结束轮询
     */
    public void stopAutoRefresh() {

        cancelSubscription();

    }

    private void cancelSubscription() {
        // An already-unsubscribed subscription is left in the field. A live one is unsubscribed
        // and then cleared.
        if (null != refreshSubscription && !refreshSubscription.isUnsubscribed()) {
            refreshSubscription.unsubscribe();
            refreshSubscription = null;
        }
    }

}
