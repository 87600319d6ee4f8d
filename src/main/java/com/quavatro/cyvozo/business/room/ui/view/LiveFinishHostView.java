/*
 * Shows the end-of-broadcast screen for the host: a gift contribution list that pages as it is
 * scrolled, viewer count and earnings, a "more" menu, and buttons for home and a detail page.
 * setStartLiveTime sets the time thresholds. Under 10 minutes hides the task entry, over 10
 * fetches the record feed URL, and over 15 allows saving the video; buildMoreItems turns these
 * flags into menu rows. Menu taps arrive as ItemSelectedEvent on EventBus, received only between
 * attach and detach. Detaching deletes the current live's recording unless a share-success event
 * set shareDone. Clicks pass through RoomVisitorAspect's around advice, and the per-view work sits
 * in handleClick.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import de.greenrobot.event.EventBus;
import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtils;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.text.CharSequenceUtils;
import com.quavatro.cyvozo.business.room.entity.LiveFinishHostItem;
import com.quavatro.cyvozo.business.room.entity.RecordFeedInfoResultModel;
import com.quavatro.cyvozo.business.room.entity.live.LiveFinishInfoContriModel;
import com.quavatro.cyvozo.business.room.entity.live.LiveStatisticModel;
import com.quavatro.cyvozo.business.room.feed.RecordFeedInfoApi;
import com.quavatro.cyvozo.business.room.model.live.LiveRecordCtrl;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.ui.adapter.LiveFinishGiftRecyclerViewAdapter;
import com.quavatro.cyvozo.business.room.ui.dialog.LiveFinishMoreDialog;
import com.quavatro.cyvozo.business.tab.entity.ABTestInfo;
import com.quavatro.cyvozo.business.tab.model.remote.ABTestManager;
import com.quavatro.cyvozo.business.user.account.entity.InkeTaskResultModel;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.helper.SpanUtils;
import com.quavatro.cyvozo.common.helper.StringUtils;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.mechanism.event.ItemSelectedEvent;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

import rx.functions.Action1;

/**
 * 直播结束主播的展示视图
 */
public class LiveFinishHostView extends LiveFinishBaseView implements View.OnClickListener, LiveFinishShareView.OnRecordItemClickListener {
    /**
     * Static join point describing onClick. It is filled once in initStaticParts and passed to every
     * makeJP call in onClick.
     */
    private static JoinPoint.StaticPart onClickStaticPart;

    /**
     * Host for the room share dialog in shareToFriends; stays null unless setActivity is called
     * first.
     */
    private Activity activity;

    private static final String TAG7 = LiveFinishHostView.class.getSimpleName();
    protected TextView usersNumText;   //人数
    protected TextView myGainText; //收益

    private LiveFinishGiftRecyclerViewAdapter giftAdapter;
    private RecyclerView giftRecyclerView;
    private TextView tipText; //列表头部提示
    private View lineView;  //列表头部底部线


    private LinearLayout moreButton;
    private LinearLayout gotoHomeButton;
    private TextView inkeTaskTimeText; //直播录屏显示时长

    private TextView detailDataView;
    /**
     * Epoch milliseconds of the broadcast start; zero or less means unknown, which makes
     * isVideoSaveable false and leaves hasLiveLongEnough true.
     */
    private long startLiveTime;
    /**
     * Starts true and is only ever set false, by setStartLiveTime; it gates the task row in
     * buildMoreItems.
     */
    private boolean hasLiveLongEnough = true;
    /**
     * Set by onShareSuccess; when true, onDetachedFromWindow keeps the recording instead of
     * deleting it.
     */
    private boolean shareDone = false; //是否分享成功

    /*是否是激活任务用户*/
    private boolean isInkeTaskWhiteUser = false;
    private boolean hasRecordUrl = false;
    private boolean isSecret;  //是否隐藏数据

    /**
     * The constructor dereferences detailDataView, so that view must already have been found.
     * Hiding it again here keeps it gone for secret rooms whatever updateDetailVisibility chose
     * before isSecret was assigned.
     */
    public LiveFinishHostView(Context context, boolean isSecret) {
        super(context);
        this.isSecret = isSecret;
        if (this.isSecret) {
            this.detailDataView.setVisibility(View.GONE);
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    static {
        initStaticParts();
    }

    /**
     * Builds the static join point once per class load; onClick reuses it for every click.
     */
    private static void initStaticParts() {
        Factory factory = new Factory("LiveFinishHostView.java", LiveFinishHostView.class);
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.ui.view.LiveFinishHostView", "android.view.View", "v", "", "void"), 351);
    }

    @Override
    protected void initViews() {
        super.initViews();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        giftRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        giftRecyclerView.setLayoutManager(layoutManager);
        giftAdapter = new LiveFinishGiftRecyclerViewAdapter(getContext());
        giftRecyclerView.setAdapter(giftAdapter);

        tipText = (TextView) findViewById(R.id.tip);
        lineView = findViewById(R.id.line);

        //加载其他信息:用户人数和收益
        usersNumText = (TextView) findViewById(R.id.txt_users_num);
        myGainText = (TextView) findViewById(R.id.txt_my_gain);

        //更多
        moreButton = (LinearLayout) findViewById(R.id.btn_more);
        moreButton.setOnClickListener(this);

        gotoHomeButton = (LinearLayout) findViewById(R.id.btn_goto_home);
        gotoHomeButton.setOnClickListener(this);


        inkeTaskTimeText = (TextView) findViewById(R.id.btn_inke_task_record_time);
        // Stays hidden until setInkeTaskRecordTotalTime receives a non-blank duration.
        inkeTaskTimeText.setVisibility(View.INVISIBLE);
        //是否激活任务用户
        isInkeTaskWhiteUser = PreferenceManager.getInstance().getBoolean(InkeTaskResultModel.IS_INKE_TASK_WHITE_USER + UserManager.getInstance().getUid(), false);

        detailDataView = (TextView) findViewById(R.id.view_detail_data);
        detailDataView.setOnClickListener(this);
        // Needs both isSecret and detailDataView, so it runs after the view lookup above.
        updateDetailVisibility();

        //增加滑动监听:到达底部加载下一页
        giftRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // At rest, the last visible row equals the last adapter index when the list is at
                // its bottom. With an empty list both sides are -1, so it also counts as bottom.
                boolean isBottom = (newState == RecyclerView.SCROLL_STATE_IDLE)
                        && (((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition()
                        == (recyclerView.getAdapter().getItemCount() - 1));
                // hasMore and contributionStart are inherited. Each bottom hit moves the offset by
                // a page of 20, for example 0 to 20 to 40, and asks loadContributions for that
                // page.
                if (isBottom && hasMore) {
                    contributionStart += 20;
                    loadContributions(contributionStart);
                }
            }
        });
    }


    /**
     * Replaces the adapter contents and sizes the list from the result. An empty list collapses to
     * zero height with the empty tip and no divider.
     */
    @Override
    protected void showContributions(List<LiveFinishInfoContriModel> liveFinishHostItem) {
        giftAdapter.setItems(liveFinishHostItem);
        giftAdapter.notifyListChanged();
        if (liveFinishHostItem.size() == 0) {
            tipText.setText(R.string.room_finish_gif_empty_tip);
            giftRecyclerView.getLayoutParams().height = 0;
            lineView.setVisibility(View.GONE);
        } else {
            tipText.setText(R.string.room_finish_gif_tip);
            lineView.setVisibility(View.VISIBLE);
            // The non-empty list height is a quarter of the screen width, so a 1080 px wide screen
            // gives 270 px.
            giftRecyclerView.getLayoutParams().height = new Double(DensityUtils.getScreenWidth(ResourceUtils.getContext()) * 0.25).intValue();
        }
    }

    /**
     * Rebuilt on each call from the current flags, so the menu reflects elapsed time when it is
     * opened. Row ids 5 and 6 are the ids that onEventMainThread dispatches on.
     */
    private List<LiveFinishHostItem> buildMoreItems() {
        List<LiveFinishHostItem> items = new ArrayList<>();

        //private列表隐藏数据
        if (!(this.isSecret) && isVideoSaveable()) {
            // Offered only for non-secret rooms whose broadcast ran over 15 minutes.
            LiveFinishHostItem item = new LiveFinishHostItem(5, R.drawable.live_finish_save, ResourceUtils.getString(R.string.live_end_save_video));
            items.add(item);
        }

        if (isInkeTaskWhiteUser && hasLiveLongEnough) {
            // Needs the task-user preference read in initViews and a broadcast of at least 10
            // minutes.
            LiveFinishHostItem item = new LiveFinishHostItem(6, R.drawable.live_finish_task, ResourceUtils.getString(R.string.room_inke_task_record_push_task));
            items.add(item);
        }
        return items;
    }



    /**
     * The two time checks use strict comparisons. A start exactly 10 minutes ago neither clears
     * hasLiveLongEnough nor fetches the record info. A start 5 minutes ago clears the flag, and
     * one 12 minutes ago triggers the fetch.
     */
    public void setStartLiveTime(long startLiveTime) {
        this.startLiveTime = startLiveTime;
        //开播不足10分钟时不显示任务入口
        if (startLiveTime > 0 && System.currentTimeMillis() - startLiveTime < 1000 * 60 * 10)
            hasLiveLongEnough = false;

        if (startLiveTime > 0 && System.currentTimeMillis() - startLiveTime > 1000 * 60 * 10) {
            getRecordFeedInfo();
        }

        // Hides the more button when no rows qualify at this moment. Nothing shown here makes it
        // visible again.
        if (buildMoreItems().size() == 0) {//更多按钮隐藏
            moreButton.setVisibility(View.GONE);
        }
    }

    /**
     * For broadcasts of 15 minutes or less, or with an unknown start, the recording is deleted
     * right away.
     */
    public void loadData() {
        if (!isVideoSaveable())
            stopRecording();
    }

    //是否可以允许缓存视频
    public boolean isVideoSaveable() {
        // Strictly over 15 minutes (900000 ms) since a positive start time; a start of 0 always
        // returns false.
        if (startLiveTime > 0 && System.currentTimeMillis() - startLiveTime > 1000 * 60 * 15)
            return true;
        return false;
    }

    //拉取直播录制信息
    private void getRecordFeedInfo() {
        // Needs the inherited liveModel, because its id selects the record. The response is
        // written back into the same model.
        if (this.liveModel == null) {
            return;
        }
        RecordFeedInfoApi.fetchRecordFeedInfo(this.liveModel.id)
                .subscribe(new Action1<ObjectResponse<RecordFeedInfoResultModel>>() {
                    @Override
                    public void call(ObjectResponse<RecordFeedInfoResultModel> rsp) {
                        // Only a successful response with non-empty record_url changes
                        // liveModel.record_url and hasRecordUrl; any other response leaves both
                        // untouched.
                        if (rsp != null && rsp.isSuccess() && rsp.getData() != null) {
                            String record_url = rsp.getData().record_url;
                            if (!TextUtils.isEmpty(record_url)) {
                                liveModel.record_url = record_url;
                                hasRecordUrl = true;
                            }
                        }
                    }
                });
    }

    @Override
    protected void showStatistic(LiveStatisticModel model) {
        // Reads model fields without a null check, unlike LiveFinishUserView.showStatistic.
        myGainText.setText(Integer.toString(model.gold_num));
        usersNumText.setText(Integer.toString(model.viewd_num));
    }

    @Override
    protected void onLiveSummary(int code, String msg, long udid) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.new_live_finish_host;
    }

    /**
     * Dispatches on the clicked view's id. Each share icon forwards "end" to a different fragment
     * method and does nothing when fragment is null.
     */
    static final void handleClick(LiveFinishHostView liveFinishHostView, View view, JoinPoint joinPoint) {
        switch (view.getId()) {
            case R.id.img_friendcircle:
                if (liveFinishHostView.fragment != null) {
                    liveFinishHostView.fragment.showError("end");
                }
                return;
            case R.id.img_wechat:
                if (liveFinishHostView.fragment != null) {
                    liveFinishHostView.fragment.showWarning("end");
                }
                return;
            case R.id.img_qq:
                if (liveFinishHostView.fragment != null) {
                    liveFinishHostView.fragment.showInfo("end");
                }
                return;
            case R.id.img_qqzone:
                if (liveFinishHostView.fragment != null) {
                    liveFinishHostView.fragment.showHint("end");
                }
                return;
            case R.id.img_weibo:
                if (liveFinishHostView.fragment != null) {
                    liveFinishHostView.fragment.showToast("end");
                }
                return;
            case R.id.btn_commit_inke_task:
                liveFinishHostView.openInkeTaskPage();
                return;
            // A new dialog is created on each tap and filled from a fresh buildMoreItems result.
            case R.id.btn_more:
                LiveFinishMoreDialog liveFinishMoreDialog = new LiveFinishMoreDialog(liveFinishHostView.context);
                liveFinishMoreDialog.updateHostItems(liveFinishHostView.buildMoreItems());
                liveFinishMoreDialog.show();
                return;
            case R.id.btn_goto_home:
                liveFinishHostView.finishView();
                return;
            case R.id.view_detail_data:
                // Opens the service URL only when it is non-empty; otherwise the tap does nothing.
                String url = ServiceInfoManager.getInstance().getServiceUrl("ANCHOR_SCHOOL");
                if (!CharSequenceUtils.isEmpty((CharSequence) url)) {
                    WebKitParam mWebKitParam = new WebKitParam(url, true);
                    InKeWebActivity.openLink(liveFinishHostView.getContext(), mWebKitParam);
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onClick(View view) {
        // Packs this view, the clicked view and the static join point into a closure.
        // RoomVisitorAspect.aroundOnClick receives it as a ProceedingJoinPoint and controls
        // whether the click proceeds.
        JoinPoint makeJP = Factory.makeJP(onClickStaticPart, this, this, view);
        RoomVisitorAspect aspectOf = RoomVisitorAspect.getInstance();
        ProceedingJoinPoint linkClosureAndJoinPoint = new LiveFinishHostViewClickClosure(new Object[]{this, view, makeJP}).linkClosureAndJoinPoint(69648);
        aspectOf.aroundOnClick(linkClosureAndJoinPoint);
    }

    /*直播录制总时长*/
    public void setInkeTaskRecordTotalTime(String inkeTaskRecordTotalTime) {
        // Blank input or a missing text view leaves the label hidden.
        if (!StringUtils.isBlank(inkeTaskRecordTotalTime) && inkeTaskTimeText != null) {
            inkeTaskTimeText.setVisibility(View.VISIBLE);
            // Formats the duration into the string resource, then has SpanUtils color the range 5
            // to 13 with inke_color_920.
            SpanUtils.setSpanText(inkeTaskTimeText, ResourceUtils.getString(R.string.tv_inke_task_record_time, inkeTaskRecordTotalTime), 5, 13, getContext().getResources().getColor(R.color.inke_color_920), false, 0);
        }

    }

    //处理结束页选项的点击
    public void onEventMainThread(ItemSelectedEvent ev) {
        // EventBus calls this on the main thread for every posted ItemSelectedEvent while the view
        // is registered. Ids 1, 3, 5 and 6 are handled, and unknown ids are ignored.
        if (ev != null) {
            switch (ev.itemId) {
                case 3:
                    shareToFriends();
                    break;
                // Id 5 is the save-video row from buildMoreItems. It marks the share as done, so
                // detaching keeps the recording.
                case 5:
                    onShareSuccess();
                    break;
                case 1:
                    finishView();
                    break;
                case 6:
                    openInkeTaskPage();
                    break;
                default:
                    break;

            }
        }
    }

    //点击返回首页
    private void finishView() {
        closeFragment();
    }

    //直播间分享
    private void shareToFriends() {
        // Without a live model the share is not attempted and a share-error toast is shown
        // instead.
        if (this.liveModel != null) {
            DMGT.showRoomShareDialog(this.activity, this.liveModel, false, "pub", "", 0);

        } else {
            ToastUtils.show(ResourceUtils.getAppContext().getString(R.string.inke_share_error));
        }

    }


    /*停止录制*/
    private void stopRecording() {
        // Deletes the recording of RoomManager's current live, not this view's liveModel. With no
        // current live it does nothing.
        LiveModel swapModel = RoomManager.ins().currentLive;
        if (swapModel != null) {
            // The subscription discards the result, so success or failure is not reported back
            // here.
            LiveRecordCtrl.deleteRecord(null, swapModel.id).subscribe();
        }
    }



    /**
     * Dereferences fragment directly, so fragment must be set before an id 5 event arrives.
     */
    private void onShareSuccess() {
        shareDone = true;
        this.fragment.onShareDone();
    }

    /*打开录屏页面*/
    private void openInkeTaskPage() {

        String inkePageUrl = ServiceInfoManager.getInstance().getServiceUrl("ECONOMY_MYSELF");
        // Only a null URL is skipped here, while view_detail_data also skips an empty one.
        if (inkePageUrl != null) {


            WebKitParam mWebKitParam = new WebKitParam(inkePageUrl);
            InKeWebActivity.openLink(getContext(), mWebKitParam);
        }


    }

    //注册EventBus
    public void registerEventBus() {
        // The isRegistered check makes repeated attaches harmless, because EventBus rejects
        // registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    //反注册EventBus
    public void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unless a share succeeded, leaving the window deletes the current live's recording.
        if (!shareDone) {
            stopRecording();
        }
        // Unregistering on detach stops ItemSelectedEvent delivery to a view that is no longer
        // shown.
        unregisterEventBus();
    }

    /**
     * Registering here pairs with the unregister in onDetachedFromWindow, so events arrive only
     * while attached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerEventBus();
    }

    /**
     * 更新详细数据按钮的显示
     */
    private void updateDetailVisibility() {
        if (this.isSecret) {
            detailDataView.setVisibility(View.GONE);
        } else {
            // The visibility follows the remote test entry "10004". With no entry the button is
            // hidden.
            ABTestInfo info = ABTestManager.getInstance().getTestInfo("10004");
            if (info != null) {
                int status = info.type;
                // A type of 1 shows the button and 0 hides it. Any other value leaves the
                // visibility unchanged.
                if (1 == status) {
                    detailDataView.setVisibility(View.VISIBLE);
                } else if (status == 0) {
                    detailDataView.setVisibility(View.GONE);
                }
            } else {
                detailDataView.setVisibility(View.GONE);
            }
        }
    }
}
