/*
 * Shows device media in a three-column grid for multi-selection and returns the chosen items.
 * Depending on an intent flag, they come back through setResult or as a GalleryResultEvent on
 * EventBus. onCreate reads the intent, wires the adapter and starts loading, and onImageLoaded
 * appends each found item on the main thread. Tapping an item fills GalleryMediaCache and opens a
 * preview for request 200; result 100 merges its selection back, and 101 finishes with it. finish
 * stops loading, clears the cache and disposes every subscription.
 */
package com.quavatro.cyvozo.common.widget.gallery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.base.ui.recycleview.SafeGridLayoutManager;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.android.ClickFilter;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.business.room.ui.bean.CommonShowParam;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import de.greenrobot.event.EventBus;

public class GalleryActivity extends CyvoZoBaseActivity implements View.OnClickListener, GalleryAdapter.OnItemClickListener, GalleryLoader.OnImageLoadedListener {

    /**
     * 是否显示视频
     */
    private boolean showVideo = true;
    /**
     * 是否使用EventBus，用于发送GalleryResultEvent,默认是false。
     */
    private boolean useEvent = false;
    /**
     * 当useEvent为true时，用于GalleryResultEvent的token，默认为0.
     */
    private int token = 0;
    private int reserved = 0;

    /**
     * This event is posted instead of calling setResult when extra.use.event is true. token
     * repeats the extra.token value from the launching intent.
     */
    public static class GalleryResultEvent {
        public List<GalleryMediaItem> items;
        public int token;


        public GalleryResultEvent(List<GalleryMediaItem> items, int token) {
            this.items = items;
            this.token = token;
        }

    }


    private RecyclerView recyclerView;
    private GalleryAdapter adapter;
    private SafeGridLayoutManager layoutManager;
    private int maxSelectNum = 0;


    private TextView cancelView;
    private TextView completeView;

    private GalleryLoader dataProvider;

    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * The adapter receives this same list object in onCreate. It is later refilled from
     * GalleryMediaCache when the preview returns 100.
     */
    private List<GalleryMediaItem> selectedItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        initViews();
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras default to 0 for the select count, true for showing video, false for
            // event delivery and 0 for the token.
            maxSelectNum = intent.getIntExtra("select_image_num", 0);
            showVideo = intent.getBooleanExtra("extra.show.video", true);
            useEvent = intent.getBooleanExtra("extra.use.event", false);
            token = intent.getIntExtra("extra.token", 0);
        }

        layoutManager = new SafeGridLayoutManager(this, 3);
        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        // Change animations are turned off here, and the item animator is then removed entirely,
        // so selection updates redraw without animation.
        recyclerView.getItemAnimator().setChangeDuration(0);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter = new GalleryAdapter(this);
        adapter.setPreSelectCount(maxSelectNum);
        adapter.setItems(selectedItems);
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new Decoration(adapter, this));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        dataProvider = new GalleryLoader();
        dataProvider.setCallback(this);
        // This is the slide-in transition; playExitAnimation applies the matching slide-out after
        // finish.
        overridePendingTransition(R.anim.slide_right_in, R.anim.empyt_anim);
        subscribeCounts();

    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initViews() {
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        completeView = (TextView) findViewById(R.id.tv_complete);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        cancelView.setOnClickListener(this);
        completeView.setOnClickListener(this);
    }

    /**
     * 关闭动画
     */
    protected void playExitAnimation() {
        overridePendingTransition(R.anim.empyt_anim, R.anim.slide_right_out);
    }

    @Override
    public void onClick(View v) {
        // ClickFilter drops rapid repeat taps before any action is taken.
        if (ClickFilter.isFastClick(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_cancel:
                this.finish();
                break;
            case R.id.tv_complete:
                if (useEvent) {
                    // Both delivery paths send the adapter's current selection. The result code
                    // 101 is the same one this screen forwards from the preview in
                    // onActivityResult.
                    EventBus.getDefault().post(new GalleryResultEvent(adapter.getSelectedItems(), token));
                } else {
                    Intent intent = new Intent();
                    CommonShowParam commonShowParam = new CommonShowParam();
                    commonShowParam.selectedItems = adapter.getSelectedItems();
                    intent.putExtra("select_data", commonShowParam);
                    setResult(101, intent);
                }
                this.finish();
                break;
        }
    }

    private void subscribeCounts() {

        // The emitted list is ignored; the subscription is kept so finish and onDestroy can
        // unsubscribe it.
        subscriptions.add(getProviderImages().subscribe());
        if (showVideo) {
            // This is added only when video is shown; getAllImages emits nothing and completes.
            subscriptions.add(getAllImages().subscribe());
        }

    }

    @Override
    public void onImageLoaded(GalleryMediaItem item) {
        // -1 tells addItem to append at the end instead of inserting at a position.
        addItem(item, -1);
        IKLog.info("GalleryActivity", "onImageFind = " + item.picUrl + " Date = " + item.date);
    }

    private void addItem(GalleryMediaItem item, final int insertPos) {
        if (item != null) {
            // The adapter and cache are changed on the main thread, whatever thread called
            // onImageLoaded.
            Subscription subscription = Observable.just(item).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<GalleryMediaItem>() {
                @Override
                public void call(GalleryMediaItem item) {
                    if (insertPos == -1) {
                        /**
                         * 加到adapter的items中
                         */
                        adapter.addItem(item);

                        /**
                         * 加到GalleryMediaCache中
                         */
                        List<GalleryMediaItem> itemList = GalleryMediaCache.getInstance().getItems(false);

                        // A null or empty cache is left alone; it is only extended after
                        // onItemClick has filled it.
                        if (CollectionUtils.isEmpty(itemList)) {
                            return;
                        }
                        GalleryMediaCache.getInstance().getItems(false).add(item);
                    } else {
                        /**
                         * 加到adapter的items中
                         */
                        adapter.insertItem(item, insertPos);

                        /**
                         * 加到GalleryMediaCache中
                         */
                        List<GalleryMediaItem> itemList = GalleryMediaCache.getInstance().getItems(false);

                        // Insertion is skipped when insertPos lies beyond the cached list, so
                        // List.add cannot throw IndexOutOfBoundsException.
                        if (CollectionUtils.isEmpty(itemList) || itemList.size() <= insertPos) {
                            return;
                        }
                        itemList.add(insertPos, item);
                    }

                }

            }).subscribe(new DefaultSubscriber("GalleryActivity-->addData"));
            subscriptions.add(subscription);
        }
    }


    private Observable<List<GalleryMediaItem>> getAllImages() {

        return Observable.empty();
    }


    private Observable<List<GalleryMediaItem>> getProviderImages() {
        // The work moves to the io scheduler before loadImages is called, keeping the loading off
        // the main thread.
        return Observable.just(dataProvider).observeOn(Schedulers.io()).flatMap(new Func1<GalleryLoader, Observable<List<GalleryMediaItem>>>() {
            @Override
            public Observable<List<GalleryMediaItem>> call(GalleryLoader dataProvider) {
                // the whole list is emitted as a single item
                return Observable.<List<GalleryMediaItem>>just(dataProvider.loadImages());
            }
        });
    }


    @Override
    public void finish() {
        if (dataProvider != null) {
            // Loading stops and the shared cache is emptied as soon as the screen closes.
            // adapter.release and unsubscribe are repeated in onDestroy.
            dataProvider.cancel();
        }

        GalleryMediaCache.getInstance().clear();

        if (adapter != null) {
            adapter.release();
        }


        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
        super.finish();
        // This runs after super.finish, so the slide-out transition applies to this closing.
        playExitAnimation();
    }

    @Override
    public void onItemClick(int position, GalleryMediaItem data) {
        if (data != null && adapter != null) {

            CommonShowParam commonShowParam = new CommonShowParam();
            commonShowParam.from = "from_choice";//打开方式
            commonShowParam.position = position; //显示位置
            commonShowParam.maxSelectNum = maxSelectNum;//显示最大数量
            // The full item list goes through the shared GalleryMediaCache. The parameter carries
            // only the source tag, position, limit and current selection.
            GalleryMediaCache.getInstance().setItems(adapter.getItems());
            commonShowParam.selectedItems = adapter.getSelectedItems();

            // Request code 200 brings the preview's result back into onActivityResult.
            DMGT.openCommonShow(this, commonShowParam, 200);
        }

    }

    @Override
    public void onSelectionChanged(int selectNum) {
        // A count of zero or less shows the plain label and disables the button. Otherwise the
        // label is formatted with the count, for example 3.
        if (selectNum <= 0) {
            completeView.setText(AppContexts.getString(R.string.inke_complete));
            completeView.setEnabled(false);
        } else {
            completeView.setText(AppContexts.getString(R.string.issue_choice_complete, selectNum));
            completeView.setEnabled(true);
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the preview opened by onItemClick is handled here; any other request goes straight
        // to the superclass.
        if (requestCode != 200) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        } else {

            switch (resultCode) {
                // Result 100 updates the selection in place and keeps this screen open.
                case 100:

                    if (data != null) {
                        CommonShowParam commonShowParam = data.getParcelableExtra("select_data");
                        if (commonShowParam != null) {
                            final List<GalleryMediaItem> selectList = commonShowParam.selectedItems;
                            if (selectList != null) {

                                List<GalleryMediaItem> itemList = GalleryMediaCache.getInstance().getItems(false);
                                // A non-empty cache replaces the grid's items wholesale. It was
                                // filled from the adapter before the preview opened and may have
                                // gained items since through addItem.
                                if (!CollectionUtils.isEmpty(itemList)) {
                                    selectedItems.clear();
                                    selectedItems.addAll(itemList);

                                    adapter.setSelectedItems(selectList);
                                    adapter.setItems(selectedItems);
                                    onSelectionChanged(selectList.size());
                                    adapter.notifyDataSetChanged();
                                    return;
                                } else {
                                    // With no cached list, each current item's isSelected is
                                    // recomputed on the computation scheduler. Membership uses
                                    // contains, so it follows GalleryMediaItem.equals. The adapter
                                    // is then updated on the main thread.
                                    Subscription subscribe = Observable.<List<GalleryMediaItem>>just(selectedItems).observeOn(Schedulers.computation()).map(new Func1<List<GalleryMediaItem>, List<GalleryMediaItem>>() {
                                        @Override
                                        public List<GalleryMediaItem> call(List<GalleryMediaItem> items) {
                                            if (CollectionUtils.isEmpty(items)) {
                                                return null;
                                            }
                                            for (GalleryMediaItem galleryMediaItem : items) {
                                                if (galleryMediaItem != null) {
                                                    galleryMediaItem.isSelected = selectList.contains(galleryMediaItem);
                                                }
                                            }
                                            return items;
                                        }
                                    }).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<List<GalleryMediaItem>>() {
                                        @Override
                                        public void call(List<GalleryMediaItem> galleryMediaItems) {
                                            if (!CollectionUtils.isEmpty(galleryMediaItems)) {
                                                adapter.setSelectedItems(selectList);
                                                onSelectionChanged(selectList.size());
                                                selectedItems = galleryMediaItems;
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                    }).subscribe(new DefaultSubscriber("GalleryActivity-->onActivityResult"));
                                    subscriptions.add(subscribe);
                                    break;
                                }

                            }
                        }

                    }
                    return;
                // Result 101 means the preview finished the selection: it is forwarded through
                // EventBus or setResult, and this screen closes too.
                case 101:
                    if (useEvent) {
                        CommonShowParam commonShowParam = (CommonShowParam) data.getParcelableExtra("select_data");
                        // A missing parameter or list returns without finishing, so this screen
                        // stays open.
                        if (commonShowParam == null) {
                            return;
                        }
                        List<GalleryMediaItem> list = commonShowParam.selectedItems;
                        if (list == null) {
                            return;
                        }
                        EventBus.getDefault().post(new GalleryResultEvent(list, token));
                    } else {
                        setResult(101, data);
                    }
                    finish();
                    break;
            }
        }


        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        if (adapter != null) {
            adapter.release();
        }
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
        super.onDestroy();
    }


    /**
     * Offsets for the three columns: outer columns get 2 units on their inner side and the middle
     * one gets 1 on each side. Each column loses 2 units, so cells stay equal. Neighbours end up 3
     * units apart horizontally and 4 vertically.
     */
    protected static class Decoration extends RecyclerView.ItemDecoration {

        private int spacing;
        private GalleryAdapter adapter;

        Decoration(GalleryAdapter adapter, Context context) {
            // One unit is 0.5 dp, about 1.5 px at density 3 before dip2px returns an int.
            this.spacing = DensityUtils.dip2px(context, 0.5f);
            this.adapter = adapter;
        }


        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (adapter != null) {
                int pos = parent.getChildAdapterPosition(view);
                // Views being removed or not yet bound report -1 and get no offsets.
                if (pos < 0 || pos >= adapter.getItemCount()) {
                    return;
                }

                switch (pos % 3) {
                    case 0:
                        outRect.left = 0;
                        outRect.right = spacing * 2;
                        break;
                    case 1:
                        outRect.left = spacing;
                        outRect.right = spacing;
                        break;
                    case 2:
                        outRect.left = spacing * 2;
                        outRect.right = 0;
                        break;
                }
                outRect.top = spacing * 2;
                outRect.bottom = spacing * 2;
            }
        }
    }


}
