/*
 * Shows a paged list of live previews with pull-to-refresh, paging on scroll, item details,
 * appointment and deletion actions, and an entry point for publishing. Two presenters do the work:
 * the list presenter gets requests for the first page, refreshes and further pages, and its
 * results replace or extend the adapter through showList and appendList. The order presenter
 * handles item actions, the publish permission check, relation lookups and follows, and reports
 * back through onActionResultAt, onIdentifyResult, onRelationResult and onActionResult. EventBus
 * is registered for the activity's lifetime and keeps appointment state in step with other
 * screens.
 */
package com.quavatro.cyvozo.business.tab.livepreview.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.SafeLinearLayoutManager;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.ItemClickListener;
import com.quavatro.cyvozo.base.ui.refresh.InkePullToRefresh;
import com.quavatro.cyvozo.base.ui.refresh.RefreshPositionChecker;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.tab.livepreview.adapter.LivePreviewListAdapter;
import com.quavatro.cyvozo.business.tab.livepreview.callback.LivePreviewCallbacks;
import com.quavatro.cyvozo.business.tab.livepreview.callback.LivePreviewClickListener;
import com.quavatro.cyvozo.business.tab.livepreview.callback.LivePreviewContract;
import com.quavatro.cyvozo.business.tab.livepreview.entity.IDentifyModel;
import com.quavatro.cyvozo.business.tab.livepreview.entity.LivePreviewListModel;
import com.quavatro.cyvozo.business.tab.livepreview.entity.LivePreviewModel;
import com.quavatro.cyvozo.business.tab.livepreview.entity.UserRelationModel;
import com.quavatro.cyvozo.business.tab.livepreview.event.AppointmentState;
import com.quavatro.cyvozo.business.tab.livepreview.event.LivePreviewUpdateEvent;
import com.quavatro.cyvozo.business.tab.livepreview.presenter.ListPresenter;
import com.quavatro.cyvozo.business.tab.livepreview.presenter.OrderPresenter;
import com.quavatro.cyvozo.business.tab.livepreview.util.DialogUtil;
import com.quavatro.cyvozo.business.tab.livepreview.view.widget.InkeCheckBoxDialog;
import com.quavatro.cyvozo.business.tab.livepreview.view.widget.InkeConfirmDialog;
import com.quavatro.cyvozo.business.tab.livepreview.view.widget.InkeImageDialog;
import com.quavatro.cyvozo.business.tab.view.InkeTabLoadingView;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.live.LiveRouter;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

/**
 * @description:直播预告列表页
 */

public class LivePreviewListActivity extends Activity implements LivePreviewContract.LivePreviewView, LivePreviewCallbacks.PreviewDataCallback {

    private InkeTabLoadingView loadingView;
    /**
     * The scroll listener casts this to LinearLayoutManager, so any replacement must remain a
     * LinearLayoutManager or paging will throw.
     */
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Created in onCreate, and can be replaced later through setPresenter or attachPresenter;
     * whichever instance is current serves refreshes and further pages.
     */
    private LivePreviewContract.PreviewStateListener presenter;
    private OrderPresenter orderPresenter;
    private RecyclerView recyclerView;
    private LivePreviewListAdapter adapter;
    private InkePullToRefresh pullRefreshLayout;
    /**
     * Set to true when a delayed page request is scheduled and reset only in showList and
     * appendList, so paging stays blocked until one of those runs.
     */
    private boolean isLoadingMore;

    @Override
    public void setPresenter(LivePreviewContract.PreviewStateListener presenter) {
        // Delegates to attachPresenter; onCreate assigns a new ListPresenter after setup, which
        // overrides any presenter set before that point.
        attachPresenter(presenter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The enter animation is paired with the exit animation set in finish, so the screen
        // slides in from the right and back out the same way.
        overridePendingTransition(R.anim.slide_right_in, R.anim.empyt_anim);
        setContentView(R.layout.activity_livepreview);

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("tab_key")) {
            // tabKey stays null when the intent carries no "tab_key" extra, and that null is
            // passed unchanged to every presenter request.
            tabKey = intent.getStringExtra("tab_key");
        }
        // The listeners registered here read presenter and orderPresenter only when they fire,
        // after both fields are assigned below.
        initViews();

        presenter = new ListPresenter(this);
        // The initial load passes true, while a pull-to-refresh passes false through the same
        // call.
        presenter.onStateChanged(tabKey, true);
        orderPresenter = new OrderPresenter(this);

        //注册EventBus 观察预约状态变化
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        loadingView = (InkeTabLoadingView) findViewById(R.id.details_list_livepreview_loading);
        recyclerView = (RecyclerView) findViewById(R.id.details_list_livepreview_recyleview);
        layoutManager = new SafeLinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerViewScrollListener());

        adapter = new LivePreviewListAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClick(new ItemClickListener() {
            @Override
            public void onItemClick(View view, BaseRecycleViewHolder baseViewHolder, int position) {
                // An empty or null URL from the adapter means the tap does nothing.
                String detailsUrl = adapter.buildDetailUrl(position);
                if (!TextUtils.isEmpty(detailsUrl)) {
                    LiveRouter iinkePageManager = ServiceCenter.resolve(LiveRouter.class);
                    iinkePageManager.openUrl(LivePreviewListActivity.this, detailsUrl, "live_preview_detail");
                }
            }
        });
        adapter.seOnLivePreviewOrderListener(new LivePreviewClickListener() {
            @Override
            public void onItemClick(View message, final int position, final LivePreviewModel livePreviewModel) {
                // There are three cases. Deleting your own preview asks for confirmation, as does
                // cancelling an existing appointment; a new appointment is sent at once. Every
                // path ends in the same orderPresenter.onItemClick call with the captured model
                // and position, and the dialogs only decide whether that call happens.
                boolean isSelfPreview = livePreviewModel.self_preview;
                if (isSelfPreview) {
                    String title = getString(R.string.live_preview_delete_dialog_title);
                    String content = getString(R.string.live_preview_delete_dialog_content);
                    String btnLeft = getString(R.string.live_preview_delete_dialog_btn_cancel);
                    String btnRight = getString(R.string.live_preview_delete_dialog_btn_sure);
                    int color = getResources().getColor(R.color.inke_color_921);
                    DialogUtil.showConfirmDialog(LivePreviewListActivity.this, title, content, btnLeft, btnRight, color,
                            new InkeConfirmDialog.ButtonClickListener() {
                                @Override
                                public void onCancel(InkeConfirmDialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onConfirm(InkeConfirmDialog dialog) {
                                    // The dialog is dismissed only after the request is handed
                                    // off, and cancelling sends nothing.
                                    orderPresenter.onItemClick(livePreviewModel, position);
                                    dialog.dismiss();
                                }
                            });
                } else {
                    boolean isOrdered = livePreviewModel.has_appointed;
                    if (isOrdered) {
                        String title = getString(R.string.live_preview_order_dialog_title);
                        String content = getString(R.string.live_preview_order_dialog_content);
                        String btnLeft = getString(R.string.live_preview_order_dialog_btn_cancel);
                        String btnRight = getString(R.string.live_preview_order_dialog_btn_sure);
                        int color = getResources().getColor(R.color.inke_color_1);
                        DialogUtil.showConfirmDialog(LivePreviewListActivity.this, title, content, btnLeft, btnRight, color,
                                new InkeConfirmDialog.ButtonClickListener() {
                                    @Override
                                    public void onCancel(InkeConfirmDialog dialog) {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onConfirm(InkeConfirmDialog dialog) {
                                        orderPresenter.onItemClick(livePreviewModel, position);
                                        dialog.dismiss();
                                    }
                                });
                    } else {
                        orderPresenter.onItemClick(livePreviewModel, position);
                    }
                }
            }
        });
        pullRefreshLayout = (InkePullToRefresh) findViewById(R.id.details_list_livepreview_pull_refresh);
        pullRefreshLayout.setPtrHandler(new RefreshPositionChecker(this, pullRefreshLayout) {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The refresh indicator is stopped only when the view's refresh() callback runs.
                presenter.onStateChanged(tabKey, false);
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Publishing is gated: the tab key goes to the order presenter, and onIdentifyResult
        // decides whether the publish page opens.
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //检查发布预告的权限
                orderPresenter.onMessage(tabKey);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops EventBus from delivering update events to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers onEventMainThread methods on the UI thread, so the adapter can be changed
     * directly. The method scans linearly for the first non-null row whose preview_id matches and
     * updates only that row; if nothing matches, nothing changes.
     */
    public void onEventMainThread(LivePreviewUpdateEvent event) {
        int previewId = event.getPreviewId();
        List<LivePreviewModel> data = adapter.getData();
        for (int i = 0; i < data.size(); i++) {
            LivePreviewModel model = data.get(i);
            if (model != null) {
                if (model.preview_id == previewId) {
                    // An action type of 1 marks the row as not appointed, and any other value
                    // marks it appointed. For example, an event with id 42, type 1 and count 10
                    // sets row 42 to unappointed with a count of 10.
                    adapter.updateAppointment(i, event.getActionType() == 1 ? false : true, event.getAppointCount());
                    break;
                }
            }

        }
    }

    @Override
    public void finish() {
        super.finish();
        // Overrides the default close animation so it mirrors the slide-in set in onCreate.
        overridePendingTransition(R.anim.empyt_anim, R.anim.slide_right_out);
    }

    @Override
    public void showList(LivePreviewListModel model) {
        // Clearing the flag here and in appendList lets the next scroll to the bottom request
        // another page.
        isLoadingMore = false;
        adapter.refresh(model);
    }

    @Override
    public void appendList(LivePreviewListModel model) {
        isLoadingMore = false;
        adapter.appendPage(model);
    }

    @Override
    public void refresh() {
        // Stops the pull-to-refresh indicator that was started by onRefreshBegin.
        pullRefreshLayout.refreshComplete();
    }

    @Override
    public void loadMore() {
        // Only hides the loading view; the next page itself is requested from the scroll listener.
        if (loadingView != null) {
            loadingView.hide();
        }
    }

    @Override
    public void showEmpty() {
    }

    @Override
    public void hideLoading() {
    }

    /**
     * The outcome is handled in three ways. A null response shows a local failure message, and a
     * non-zero code shows the server's error_msg; in both cases the row stays untouched. On
     * success the row is updated.
     */
    @Override
    public void onActionResultAt(BaseModel response, int errorCode, int position, LivePreviewModel livePreviewModel) {
        Logger.debug("onOrderLivePreviewResult  errorCode= " + errorCode + ", livePreviewModel= " + livePreviewModel);

        if (response == null) {
            String msg = null;
            // The failure message is chosen from the same flags that chose the action in the click
            // handler: delete for your own preview, cancel for an existing appointment, and order
            // otherwise.
            if (livePreviewModel.self_preview) {
                msg = getString(R.string.live_preview_delete_falied);
            } else if (livePreviewModel.has_appointed) {
                msg = getString(R.string.live_preview_oreder_cancel_falied);
            } else {
                msg = getString(R.string.live_preview_oreder_falied);
            }
            ToastUtils.show(msg);
        } else if (errorCode != 0) {
            ToastUtils.show(response.error_msg);
        } else {
            // These flags are read before adapter.onPreviewChanged is called. For previews that
            // are not your own, a false has_appointed here starts the follow check through
            // onItemChanged.
            boolean has_appointed = livePreviewModel.has_appointed;
            boolean isSelfPreview = livePreviewModel.self_preview;
            if (!isSelfPreview) {
                if (!has_appointed) {
                    //预约完一档直播，检测关注
                    orderPresenter.onItemChanged(livePreviewModel.uid, livePreviewModel);
                }
                //主播，不发通知
                if (!isSelfPreview) {
                    // Other screens receive the preview id together with the has_appointed value
                    // read above; your own previews never post this event.
                    EventBus.getDefault().post(new AppointmentState(livePreviewModel.preview_id, has_appointed));
                }
            }
            // Runs on every success, including deletion of your own preview, and passes both the
            // position and the model to the adapter.
            adapter.onPreviewChanged(position, livePreviewModel);
        }
    }

    /**
     * A null model shows a generic failure toast, and a non-zero code shows the server's message.
     * When has_right is true, pub_url opens directly. Otherwise an image dialog asks first and
     * then opens the same pub_url under the "live_preview_identify" tag.
     */
    @Override
    public void onIdentifyResult(IDentifyModel identifyModel, int resultCode) {
        Logger.debug("onReqCheckIdentityResult  errorCode= " + resultCode);

        if (identifyModel == null) {
            ToastUtils.show(getString(R.string.live_preview_request_failed));
        } else if (resultCode != 0) {
            ToastUtils.show(identifyModel.error_msg);
        } else {
            Logger.debug("onReqCheckIdentityResult() has_right = " + identifyModel.has_right);
            if (identifyModel.has_right) {
                LiveRouter iinkePageManager = ServiceCenter.resolve(LiveRouter.class);
                iinkePageManager.openUrl(this, identifyModel.extra.pub_url, "live_preview_publish");
            } else {
                String content = getString(R.string.live_preview_publish_dialog_content);
                String btnLeft = getString(R.string.global_cancel);
                String btnRight = getString(R.string.live_preview_publish_dialog_btn_sure);
                DialogUtil.showImageDialog(LivePreviewListActivity.this, content, btnLeft, btnRight,
                        new InkeImageDialog.ButtonClickListener() {
                            @Override
                            public void onCancel(InkeImageDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onConfirm(InkeImageDialog dialog) {
                                LiveRouter iinkePageManager = ServiceCenter.resolve(LiveRouter.class);
                                iinkePageManager.openUrl(LivePreviewListActivity.this, identifyModel.extra.pub_url, "live_preview_identify");
                                dialog.dismiss();
                            }
                        });
            }
        }
    }

    @Override
    public void onRelationResult(UserRelationModel response, int errorCode, final LivePreviewModel livePreviewModel) {
        Logger.debug("onIsFollowedUserResult  errorCode= " + errorCode + ", livePreviewModel = " + livePreviewModel);
        boolean isFollowed = false;
        // Only a zero code with a non-null response counts as followed, and only when the relation
        // is "following", "mutual" or "self". Any failure or other value, such as "fan", leaves
        // isFollowed false.
        if (errorCode == 0 && response != null && ("following".equals(response.relation) || "mutual".equals(response.relation) || "self".equals(response.relation))) {
            isFollowed = true;
        }
        Logger.debug("onIsFollowedUserResult() isFollowed = " + isFollowed);

        String title = getString(R.string.live_preview_ordered_dialog_title);
        String content = getString(R.string.live_preview_ordered_dialog_content);
        String checkboxStr = getString(R.string.live_preview_ordered_dialog_checkbox);
        String btnStr = getString(R.string.live_preview_ordered_dialog_btn_sure);
        // isFollowed is passed as the dialog's boolean argument. On confirm, a checked box sends
        // the preview's uid to onPositionSelected, and an unchecked box only closes the dialog.
        DialogUtil.showCheckBoxDialog(LivePreviewListActivity.this, title, content, checkboxStr, btnStr, isFollowed,
                new InkeCheckBoxDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(Dialog dialog, boolean isChecked) {
                        if (isChecked) {
                            orderPresenter.onPositionSelected(livePreviewModel.uid);
                        }
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public void onActionResult(BaseModel response, int errorCode) {
        // The follow result is only logged; no UI reacts to it.
        Logger.debug("onFollowUserResult errorCode= " + errorCode);
    }

    /**
     * Public so a caller can swap the presenter that later refreshes and page loads use.
     */
    public void attachPresenter(LivePreviewContract.PreviewStateListener presenter) {
        this.presenter = presenter;
    }

    /**
     * Paging starts when the list scrolls downward and the last visible position is the final
     * item. For example, with 20 items the last visible index 19 gives 19 + 1 == 20, which
     * triggers it.
     */
    class RecyclerViewScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            if (dy > 0) {//向下滚动

                int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();

                if (lastVisibleItemPosition + 1 == layoutManager.getItemCount()) {
                    Logger.debug("loading executed............");

                    boolean isRefreshing = pullRefreshLayout.isRefreshing();
                    // This is true when scrolling is idle or no layout pass is running, so it is
                    // false only while a layout pass runs during scrolling.
                    boolean isCanUpdatelayout = recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE || !recyclerView.isComputingLayout();

                    // While a pull-to-refresh is running and the layout can be updated, no page
                    // request is made; the adapter is only notified of a removal at its current
                    // item count.
                    if (isRefreshing && isCanUpdatelayout) {
                        adapter.notifyItemRemoved(adapter.getItemCount());
                    } else {
                        if (!isLoadingMore) {
                            isLoadingMore = true;
                            // onScrolled runs on the UI thread, so this Handler posts to the main
                            // looper. The 500 ms delay and the isLoadingMore flag together keep
                            // repeated scroll events from sending duplicate requests.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.debug("load more............");
                                    // The last record id is read when the runnable executes, not
                                    // when it is scheduled, so it reflects any data that arrived
                                    // during the delay.
                                    presenter.onStateChanged(tabKey, adapter.getLastRecordId());
                                }
                            }, 500);
                        }
                    }
                }
            }
        }
    }

    private static final String LOG_TAG = LivePreviewListActivity.class.getSimpleName();
    /**
     * Set only in onCreate from the intent extra; it is shared by the initial load, refreshes,
     * paging and the publish check.
     */
    private String tabKey;
}
