/*
 * Shows a user's short videos (feeds) and live recordings in a two-column grid, along with locally
 * cached uploads that failed earlier. init builds the layout and the listeners, prunes the
 * failed-upload backup, and then calls refreshData2. refreshData2 asks for the record count and
 * the first feed page. The first feed response asks for the first record page, and the scroll
 * listener fetches later record pages once emptyState is 1. Feeds, records and uploads are kept in
 * fields and handed to the adapter as whole lists after each change. EventBus events remove
 * deleted records, deleted feeds and finished uploads; the view registers in init and unregisters
 * when detached.
 */
package com.quavatro.cyvozo.business.user.account.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.business.room.entity.live.LiveRecordListModel;
import com.quavatro.cyvozo.business.room.model.live.LiveRecordCtrl;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.shortvideo.entity.OtherDynamicResultModel;
import com.quavatro.cyvozo.business.shortvideo.entity.topic.MyTopicResultModel;
import com.quavatro.cyvozo.business.shortvideo.event.FriendsViewEvent;
import com.quavatro.cyvozo.business.shortvideo.manager.ShortVideoNavigator;
import com.quavatro.cyvozo.business.shortvideo.model.FeedCtrl;
import com.quavatro.cyvozo.business.shortvideo.phonebind.PhoneBindManager;
import com.quavatro.cyvozo.business.shortvideo.phonebind.ShortVideoPhoneBindDialog;
import com.quavatro.cyvozo.business.shortvideo.upload.factory.UploadFactory;
import com.quavatro.cyvozo.business.shortvideo.upload.entity.ShortVideoUploadFileEntity;
import com.quavatro.cyvozo.business.shortvideo.upload.param.ShortVideoUploadParam;
import com.quavatro.cyvozo.business.user.account.ui.adapter.MyHomePageVideoAdapter;
import com.quavatro.cyvozo.business.user.entity.UserLiveRecordNumber;
import com.quavatro.cyvozo.common.helper.FileUtils2;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.mechanism.event.LiveModelEvent;
import com.quavatro.cyvozo.mechanism.event.ShortVideoUploadEvent;
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;
import com.quavatro.cyvozo.mechanism.network.Network;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import de.greenrobot.event.EventBus;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class UserVideoListView extends CyvoZoBaseView implements View.OnClickListener {
    private static final String TAG = UserVideoListView.class.getSimpleName();
    private UserModel user;
    /**
     * Stays 0 when no UserModel was passed as the view param, and every request is then sent with
     * 0.
     */
    private int userId = 0;
    /**
     * Number of records received so far; it is the offset of the next record page. A value of 0
     * means no record has arrived yet, which the upload-list checks in recordCallback rely on.
     */
    private int recordOffset = 0;
    private ArrayList<FeedUserInfoModel> feedList = new ArrayList<FeedUserInfoModel>();
    private ArrayList<LiveModel> recordList = new ArrayList<LiveModel>();
    /**
     * Set from each feed page's size: a page smaller than 10 means there are no more feeds.
     */
    private AtomicBoolean hasMoreFeeds = new AtomicBoolean(true);
    /**
     * Cleared to false whenever a feed response or failure is handled.
     */
    private AtomicBoolean isLoadingFeeds = new AtomicBoolean(false);
    /**
     * Empty until a non-empty feed page arrives, so the feed callback treats a response as the
     * first page while this is empty. After each non-empty page it holds that page's timestamp
     * from the server.
     */
    private String feedTimestamp;

    private AtomicBoolean hasMoreRecords = new AtomicBoolean(true);
    /**
     * The scroll listener claims this with compareAndSet, so only one scroll-triggered record
     * request runs at a time. recordCallback releases it on both success and failure.
     */
    private AtomicBoolean isLoadingRecords = new AtomicBoolean(false);

    /**
     * Starts at 0. It becomes 1 when the first feed page is empty, or when the last pending upload
     * finishes with no feeds but some records. At 1, scrolling pages in more records, and the
     * record callbacks decide whether the empty view shows.
     */
    private int emptyState = 0;

    private RecyclerView videoRecyclerView;
    private MyHomePageVideoAdapter adapter;
    private GridLayoutManager layoutManager;
    private RelativeLayout emptyView;
    private LinearLayout loadingProgressBar;
    private LinearLayout startRecordButton;

    //标题
    private TextView titleView;
    private ImageButton backButton;
    private Button cameraButton;

	public UserVideoListView(Context context) {
		super(context);
	}

	@Override
	public void refresh() {
		super.refresh();
	}

    @Override
    public void init() {
        super.init();
        EventBus.getDefault().register(this);
        // The view param's data must be a UserModel or null; null leaves userId at 0.
        user = (UserModel)getViewParam().data;
        if (user != null) {
            userId = user.id;
        }
        //初始化View
        setContentView(R.layout.user_video_list);
        // Fresh lists, so nothing collected before init is carried over.
        feedList = new ArrayList<FeedUserInfoModel>();
        recordList = new ArrayList<LiveModel>();

        backButton = (ImageButton)findViewById(R.id.back);
        backButton.setOnClickListener(this);

        titleView = (TextView)findViewById(R.id.title);
        titleView.setText(ResourceUtils.getString(R.string.inke_video));

        cameraButton = (Button)findViewById(R.id.btn_camera);
        cameraButton.setOnClickListener(this);

        videoRecyclerView = (RecyclerView)findViewById(R.id.user_video_list_recycleview);
        emptyView = (RelativeLayout)findViewById(R.id.my_video_empty_view);
        // Hidden until a response or failure shows there is nothing to list.
        emptyView.setVisibility(INVISIBLE);

        View empty_view = LayoutInflater.from(getContext()).inflate(R.layout.home_page_empty_view, null);
        adapter = new MyHomePageVideoAdapter(getContext(), empty_view, user);
        // Two spans per row; the item decoration below pads each cell according to its column.
        layoutManager = new GridLayoutManager(getContext(), 2);

        videoRecyclerView.addOnScrollListener(scrollListener);
        videoRecyclerView.setLayoutManager(layoutManager);
        videoRecyclerView.setAdapter(adapter);
        videoRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                int postion = lp.getViewAdapterPosition();
                int firstVideoPosition = adapter.getTopicSectionSize();
                int flag = firstVideoPosition % 2;
                int dipLeft = DensityUtils.dip2px(getContext(), 6);
                int dip8 = DensityUtils.dip2px(getContext(), 3);
                int dip9 = DensityUtils.dip2px(getContext(), 6);

                int type = adapter.getItemViewType(postion);
                // These view types span the row, so they are laid flush.
                if (type == 7 ||
                        type == 6 ||
                        type == 5) {
                    outRect.set(0, 0, 0, 0);
                    return;
                }
                // Without topics, even positions are the left column and every row gets the top
                // gap.
                if (firstVideoPosition == 0) {
                    if (postion % 2 == 0) {
                        outRect.set(dipLeft, dip9, dip8, 0);
                    } else {
                        outRect.set(dip8, dip9, dipLeft, 0);
                    }
                } else if (postion == firstVideoPosition) {
                    outRect.set(dipLeft, 0, dip8, 0);
                } else if (postion == firstVideoPosition + 1) {
                    outRect.set(dip8, 0, dipLeft, 0);
                } else {
                    //判断左边还是右边
                    if (postion % 2 == flag) {
                        outRect.set(dipLeft, dip9, dip8, 0);
                    } else {
                        outRect.set(dip8, dip9, dipLeft, 0);
                    }
                }
            }
        });
        //loading view
        loadingProgressBar = (LinearLayout)findViewById(R.id.loading_progressbar);
        startRecordButton = (LinearLayout)findViewById(R.id.start_record_btn);
        startRecordButton.setOnClickListener(this);
        //数据
        initRecordUploadFailure();
        refreshData2();
    }

    //录制上传失败数据
    List<ShortVideoUploadParam> uploadParamList = new ArrayList<ShortVideoUploadParam>();

    /**
     * Reads the backup store and drops each entry that has no entities, or that has an mp4 entity
     * whose file is gone. Such entries are removed from the temporary list and from the store, and
     * the rest go into uploadParamList. A CopyOnWriteArrayList is used because doOnNext removes
     * items while Observable.from iterates it, and that iterator works on a snapshot. With no
     * scheduler applied, the chain runs synchronously inside subscribe, so the list is already
     * pruned when it is read below.
     */
    private void initRecordUploadFailure() {
        List<ShortVideoUploadParam> uploadCacheFailList = UploadFactory.createBackupStore().getBackupList();
        if (!CollectionUtils.isEmpty(uploadCacheFailList)) {
            final CopyOnWriteArrayList<ShortVideoUploadParam> tmpParamList = new CopyOnWriteArrayList<ShortVideoUploadParam>();
            tmpParamList.addAll(uploadCacheFailList);
            Observable.from(tmpParamList).filter(new Func1<ShortVideoUploadParam, Boolean>() {
                @Override
                public Boolean call(ShortVideoUploadParam shortVideoUploadParam) {
                    List<ShortVideoUploadFileEntity> shortVideoUploadEntities = shortVideoUploadParam.entityList;
                    if (!CollectionUtils.isEmpty(shortVideoUploadEntities)) {
                        for (ShortVideoUploadFileEntity shortVideoUploadEntity :  shortVideoUploadEntities) {
                            // Constant-first equals, so an entity with a null type simply doesn't
                            // match.
                            if ("mp4".equals(shortVideoUploadEntity.type)
                                    && !FileUtils2.isFile(shortVideoUploadEntity.filePath)) {
                                return true;
                            }
                        }
                        return false;
                    }
                    return true;
                }
            }).doOnNext(new Action1<ShortVideoUploadParam>() {
                @Override
                public void call(ShortVideoUploadParam shortVideoUploadParam) {
                    tmpParamList.remove(shortVideoUploadParam);
                    UploadFactory.createBackupStore().removeBackup(shortVideoUploadParam);
                }
            }).subscribe(new DefaultSubscriber("UserVIdeoListView initRecordUploadFailure"));

            if(!CollectionUtils.isEmpty(tmpParamList)) {
                uploadParamList.addAll(tmpParamList);
            }
        }
    }

    /**
     * Clears the collected feeds and starts a fresh load. Pending uploads are handed to the
     * adapter first so they show at once.
     */
    private void refreshData2() {
        emptyView.setVisibility(View.INVISIBLE);

        feedList.clear();
        // Offline with pending uploads, only those are shown and no request is made. Online they
        // are passed with false instead of true, and the requests below still run.
        if (Network.isNetworkAvailable(getContext())) {
            if(adapter != null && uploadParamList != null && uploadParamList.size() > 0) {
                adapter.setUploadParams(uploadParamList, false);
            }
        } else {
            if(uploadParamList != null && uploadParamList.size() > 0) {
                adapter.setUploadParams(uploadParamList, true);
                videoRecyclerView.setVisibility(View.VISIBLE);
                return;
            }
        }

        //请求LiveRecordNumber
        LiveRecordCtrl.getRecordNumber(recordNumberCallback, userId)
                .subscribe(new DefaultSubscriber("UserVideoListView refreshData()->LiveRecordCtrl.getRecordNumber"));
        // The first feed page; its callback asks for the first record page.
        FeedCtrl.getOwnerDynamics(userId, 0, 10, 1, dynamicCallback)
                .subscribe(new DefaultSubscriber("UserVideoListView refreshData()->FeedCtrl.getOwnerDynamics"));
    }

    /**
     * Passes a non-empty topic list to the adapter; failures and empty lists leave it unchanged.
     */
    private HttpCallback<ObjectResponse<MyTopicResultModel>> topicCallback = new HttpCallback() {

        @Override
        public void onFail(int code, String msg) {

        }

        @Override
        public void onSuccess(BaseHttpResponse response) {
            handleTopicResult((ObjectResponse<MyTopicResultModel>) response);
        }

        public void handleTopicResult(ObjectResponse<MyTopicResultModel> rsp) {
            if (rsp != null && rsp.isSuccess()) {
                MyTopicResultModel entity = rsp.getData();
                if (entity != null && !CollectionUtils.isEmpty(entity.topic_list)) {
                    if (adapter != null) adapter.setTopics(entity.topic_list);
                }
            }
        }
    };

    private HttpCallback<ObjectResponse<OtherDynamicResultModel>> dynamicCallback = new HttpCallback() {

        @Override
        public void onSuccess(BaseHttpResponse response) {
            handleDynamicResult((ObjectResponse<OtherDynamicResultModel>) response);
        }

        // Hides the loader, then shows the empty view only when no feed has arrived yet; otherwise
        // it keeps the grid.
        @Override
        public void onFail(int code, String msg) {
            loadingProgressBar.setVisibility(INVISIBLE);
            if (CollectionUtils.isEmpty(feedList)) {
                    emptyView.setVisibility(View.VISIBLE);
                    videoRecyclerView.setVisibility(View.INVISIBLE);
            } else {
                emptyView.setVisibility(View.INVISIBLE);
                videoRecyclerView.setVisibility(View.VISIBLE);
            }
            isLoadingFeeds.set(false);
        }

        // The first page is detected by the empty feedTimestamp. If that page has no feeds,
        // emptyState becomes 1, which hands the empty-view decision and record paging to the
        // record side. The first record page (offset 0, size 10) is requested here in any case.
        // Example: a page of 7 feeds sets hasMoreFeeds to false and stores the timestamp; a page
        // of 10 leaves more to load.
        public void handleDynamicResult(ObjectResponse<OtherDynamicResultModel> rsp) {
            loadingProgressBar.setVisibility(INVISIBLE);
            if (rsp != null && rsp.isSuccess()) {
                OtherDynamicResultModel model = rsp.getData();
                if (model != null) {
                    if (TextUtils.isEmpty(feedTimestamp)) {             //第一页
                        if (CollectionUtils.isEmpty(model.feeds)) {
                            emptyState = 1;
                        }
                        LiveRecordCtrl.getRecordList(recordCallback, userId, 0, 0, 10)
                                .subscribe();
                    }
                    if (!CollectionUtils.isEmpty(model.feeds)) {
                        feedList.addAll(model.feeds);
                        int dataSize = model.feeds.size();
                        if (dataSize < 10) {
                            hasMoreFeeds.set(false);
                        } else if (dataSize >= 10) {
                            hasMoreFeeds.set(true);
                        }
                        // Stored only after a non-empty page, so an empty first page leaves the
                        // timestamp empty.
                        feedTimestamp = String.valueOf(model.timestamp);

                        if (!CollectionUtils.isEmpty(feedList)) {
                            if (adapter != null) adapter.setFeedUsers(feedList);
                        }
                    } else {
                        hasMoreFeeds.set(false);
                    }
                    // Only reveals the grid. When no feeds exist, the empty view is left to
                    // recordCallback, which runs with emptyState at 1.
                    if (!CollectionUtils.isEmpty(feedList)) {
                        emptyView.setVisibility(View.INVISIBLE);
                        videoRecyclerView.setVisibility(View.VISIBLE);
                    }
                    isLoadingFeeds.set(false);
                }
            }
        }
    };


    private HttpCallback<ObjectResponse<LiveRecordListModel>> recordCallback = new HttpCallback() {

        @Override
        public void onSuccess(BaseHttpResponse response) {
            handleRecordResult((ObjectResponse<LiveRecordListModel>) response);
        }

        @Override
        public void onFail(int code, String msg) {
            // Visibility is changed here only when the first feed page was empty; otherwise the
            // feed callback already set it.
            if (emptyState == 1) {
                loadingProgressBar.setVisibility(INVISIBLE);
                if (CollectionUtils.isEmpty(feedList)) {
                        emptyView.setVisibility(View.VISIBLE);
                        videoRecyclerView.setVisibility(View.INVISIBLE);
                } else {
                    emptyView.setVisibility(View.INVISIBLE);
                    videoRecyclerView.setVisibility(View.VISIBLE);
                }
            }
            isLoadingRecords.set(false);
            // If no record has arrived, there are no feeds and uploads are pending, the upload
            // list is shown in the same mode as offline.
            if (recordOffset == 0 && CollectionUtils.isEmpty(feedList) &&
                    !CollectionUtils.isEmpty(uploadParamList)) {
                adapter.setUploadParams(uploadParamList, true);
            }
        }

        // Appends the records and advances recordOffset by the number received. Example: a first
        // page of 10 gives offset 10 with more to load; a next page of 4 gives offset 14 and stops
        // paging. A page larger than 10 still advances by its own size and keeps paging. The
        // adapter always gets the full accumulated list.
        public void handleRecordResult(ObjectResponse<LiveRecordListModel> rsp) {
            isLoadingRecords.set(false);
            if (rsp != null && rsp.isSuccess()) {
                LiveRecordListModel model = rsp.getData();
                // The loading flag was already released above, so returning early here still
                // allows later scroll requests.
                if (adapter == null || model == null || model.records == null) {
                    return;
                }

                if (!CollectionUtils.isEmpty(model.records)) {
                    recordList.addAll(model.records);
                    int dataSize = model.records.size();
                    if (dataSize < 10) {
                        hasMoreRecords.set(false);
                        recordOffset += dataSize;
                    } else if (dataSize == 10) {
                        hasMoreRecords.set(true);
                        recordOffset += 10;
                    } else {
                        recordOffset += dataSize;
                        hasMoreRecords.set(true);
                    }

                    if (!CollectionUtils.isEmpty(recordList)) {
                        if (adapter != null) adapter.setRecords(recordList);
                    }
                } else { //录播数据为空，且没有feed但有上传失败的短视频时，展示上传列表
                    hasMoreRecords.set(false);
                    if (recordOffset == 0 && feedList.size() == 0 && uploadParamList.size() > 0) {
                        adapter.setUploadParams(uploadParamList, true);
                    }
                }

                // With no feeds, emptiness is judged by the records alone.
                if (emptyState == 1) {
                    if(CollectionUtils.isEmpty(recordList)) {
                            emptyView.setVisibility(View.VISIBLE);
                            videoRecyclerView.setVisibility(View.INVISIBLE);
                    } else {
                        emptyView.setVisibility(View.INVISIBLE);
                        videoRecyclerView.setVisibility(View.VISIBLE);
                    }
                }
                isLoadingRecords.set(false);
            }
        }
    };

    private HttpCallback<ObjectResponse<UserLiveRecordNumber>> recordNumberCallback = new HttpCallback() {

        @Override
        public void onSuccess(BaseHttpResponse response) {
            handleRecordNumberResult((ObjectResponse<UserLiveRecordNumber>) response);
        }

        @Override
        public void onFail(int code, String msg) {
        }

        public void handleRecordNumberResult(ObjectResponse<UserLiveRecordNumber> rsp) {
            if (rsp != null && rsp.isSuccess()) {
                UserLiveRecordNumber model = rsp.getData();
                if (model != null && model.number != 0) {
                    adapter.setRecordNumber(model.number);
                }
            }
        }
    };

    /**
     * Together with scrollIdleStartTime, this records when a drag begins from a resting list;
     * wasScrollIdle is refreshed at the end of each state change.
     */
    private boolean wasScrollIdle = true;
    private long scrollIdleStartTime = 0;
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            //如果是最后一项则自动加载
            if (isScrolledToBottom(recyclerView) && Network.isNetworkAvailable(getContext())) {
                // Records page in by scrolling only when the first feed page was empty;
                // compareAndSet stops a second request while one is running.
                if (emptyState == 1 && hasMoreRecords.get() && isLoadingRecords.compareAndSet(false, true)) { //加载录播
                    LiveRecordCtrl.getRecordList(recordCallback, userId, 0, recordOffset, 10)
                            .subscribe();
                }
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Turns the visible adapter positions into feed indices. It subtracts the number of
            // upload items, clamps the result at 0, and subtracts one more when records exist.
            // Example: visible 3..8 with 2 uploads and some records gives 0..5.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView != null &&
                    !CollectionUtils.isEmpty(feedList)) {
                int firstPosition = layoutManager.findFirstVisibleItemPosition();
                int lastPosition = layoutManager.findLastVisibleItemPosition();

                long curTime = System.currentTimeMillis();
                int offset = firstPosition - uploadParamList.size();
                int startPosition = offset < 0 ? 0 : offset;
                offset = lastPosition - uploadParamList.size();
                lastPosition = offset < 0 ? 0 : offset;

                if(!CollectionUtils.isEmpty(recordList)) {
                    startPosition--;
                    lastPosition--;
                }

                if (lastPosition <= 0) {
                    return;
                }
            } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                if (wasScrollIdle) {
                    scrollIdleStartTime = System.currentTimeMillis();
                }
            }
            wasScrollIdle = newState == RecyclerView.SCROLL_STATE_IDLE;
        }
    };

    /**
     * True once the visible part plus the scrolled amount reaches the full content height.
     * Example: extent 800, offset 1200 and range 2000 give true. A null view gives false.
     */
    private boolean isScrolledToBottom(RecyclerView recyclerView) {
        if (recyclerView != null &&
                recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >=
                        recyclerView.computeVerticalScrollRange()) {
            return true;
        }
        return false;
    }

    /**
     * Removes the first record whose id equals the event's and pushes the shortened list to the
     * adapter. recordOffset is not changed.
     */
    public void onEventMainThread(LiveModelEvent event) {
        if (event != null && event.liveModel != null) {
            //update
            int position = -1;
            for (int i = 0; i < recordList.size(); i++) {
                LiveModel userTrendModel = recordList.get(i);
                if (userTrendModel.id.equals(event.liveModel.id)) {
                    position = i;
                    break;
                }
            }
            if (position != -1 && position < recordList.size()) {
                recordList.remove(position);
                adapter.setRecords(recordList);
            }
        }
    }

    /**
     * Removes the first feed equal to the event's feed, using FeedUserInfoModel.equals, and pushes
     * the list to the adapter.
     */
    public void onEventMainThread(FriendsViewEvent event) {
        if (event != null && event.feed != null) {
            //update
            int position = -1;
            for (int i = 0; i < feedList.size(); i++) {
                FeedUserInfoModel userTrendModel = feedList.get(i);
                if (userTrendModel.equals(event.feed)) {
                    position = i;
                    break;
                }
            }
            if (position != -1 && position < feedList.size()) {
                feedList.remove(position);
                adapter.setFeedUsers(feedList);
            }

            int firstPosition = layoutManager.findFirstVisibleItemPosition();
            int lastPosition = layoutManager.findLastVisibleItemPosition();
            return;
        }
    }

    /**
     * Removes the matching pending upload, found by equals through indexOf. If that was the last
     * upload, with no feeds and some records, emptyState becomes 1 so that records page in on
     * scroll. The adapter then gets the remaining uploads in offline mode and redraws everything.
     */
    public void onEventMainThread(ShortVideoUploadEvent event) {
        if (event == null || event.uploadParam == null || CollectionUtils.isEmpty(uploadParamList)) return;

        int position = uploadParamList.indexOf(event.uploadParam);
        if (position != -1) {
            uploadParamList.remove(position);
            if (CollectionUtils.isEmpty(uploadParamList) && CollectionUtils.isEmpty(feedList) && !CollectionUtils.isEmpty(recordList)) {
                emptyState = 1;
            }
            adapter.setUploadParams(uploadParamList, true);
            adapter.notifyDataSetChanged();
        }
    }

	@Override
	public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                ((CyvoZoBaseActivity)getContext()).finish();
                break;

            case R.id.btn_camera:
            case R.id.start_record_btn:
                // A required phone binding takes precedence: the dialog is shown and recording
                // does not start.
                if (PhoneBindManager.getInstance().needPhoneBind()&& getContext() instanceof Activity){
                    ShortVideoPhoneBindDialog shortVideoPhoneBindDialog=new ShortVideoPhoneBindDialog(getContext());
                        shortVideoPhoneBindDialog.show();
                        return;
                }
                if (InkePermission.hasPermissions(PermissionHelper.CAMERA_PERMISSION)) {
                    ShortVideoNavigator.startVideoRecord(getContext(),"SHORT_VIDEO_RECORD_FROM_COMMON");
                } else {
                    // Requests only the camera permissions still denied, with request code 100; if
                    // none are listed, nothing happens.
                    String[] strs = PermissionHelper.getDeniedPermissions(getContext(), PermissionHelper.CAMERA_PERMISSION);
                    if (strs == null || strs.length <= 0) return;
                    InkePermission.requestPermissions(getContext(), ResourceUtils.getString(R.string.apply_for_permission), 100, strs);
                }
                break;

            default:
                break;
        }
	}

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the register in init, so events stop reaching a detached view.
        EventBus.getDefault().unregister(this);
    }
}
