/*
 * Shows one tab's live previews as a horizontal list, or an empty panel when there are none, and
 * turns taps into presenter calls. setTabLivePreviewModels loads the data and stores the tab key
 * that the click handlers and the touch event later send. Taps go to an OrderPresenter, which
 * reports back through the PreviewDataCallback methods implemented here; those results show toasts
 * or dialogs and update the adapter. While the view is attached to a window, it also listens on
 * the default EventBus for appointment changes made elsewhere and updates the matching item.
 */
package com.quavatro.cyvozo.business.tab.livepreview.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.ui.recycleview.GlowRecyclerView;
import com.quavatro.cyvozo.base.ui.recycleview.SafeLinearLayoutManager;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.ItemClickListener;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.tab.livepreview.activity.LivePreviewListActivity;
import com.quavatro.cyvozo.business.tab.livepreview.adapter.TabLivePreviewAdapter;
import com.quavatro.cyvozo.business.tab.livepreview.event.AppointmentState;
import com.quavatro.cyvozo.business.tab.livepreview.event.LivePreviewUpdateEvent;
import com.quavatro.cyvozo.business.tab.livepreview.presenter.OrderPresenter;
import com.quavatro.cyvozo.business.tab.livepreview.callback.LivePreviewCallbacks;
import com.quavatro.cyvozo.business.tab.livepreview.callback.LivePreviewClickListener;
import com.quavatro.cyvozo.business.tab.livepreview.entity.IDentifyModel;
import com.quavatro.cyvozo.business.tab.livepreview.entity.LivePreviewListModel;
import com.quavatro.cyvozo.business.tab.livepreview.entity.LivePreviewModel;
import com.quavatro.cyvozo.business.tab.livepreview.entity.UserRelationModel;
import com.quavatro.cyvozo.business.tab.livepreview.util.DialogUtil;
import com.quavatro.cyvozo.business.tab.livepreview.view.widget.InkeCheckBoxDialog;
import com.quavatro.cyvozo.business.tab.livepreview.view.widget.InkeConfirmDialog;
import com.quavatro.cyvozo.business.tab.livepreview.view.widget.InkeImageDialog;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.mechanism.event.TypeToggleEvent;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.live.LiveRouter;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 直播预告 view
 */
public class TabLivePreviewView extends FrameLayout implements LivePreviewCallbacks.PreviewDataCallback {
    private static final String TAG = TabLivePreviewView.class.getSimpleName();

    private LayoutInflater inflater;
    private ViewGroup rootView;
    private GlowRecyclerView recyclerView;
    private RelativeLayout emptyView;

    private TabLivePreviewAdapter adapter;
    /**
     * Typed as the callback interface and created as an OrderPresenter at the end of initView,
     * after all the listeners that use it are set up.
     */
    private LivePreviewCallbacks.PreviewActionCallback presenter;
    /**
     * Null until setTabLivePreviewModels runs; the empty-panel button, item clicks and the
     * TypeToggleEvent all send whatever value it holds at the moment they fire.
     */
    private String tabKey;

    public TabLivePreviewView(Context context) {
        this(context, null);
    }

    public TabLivePreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void initView() {
        inflater = LayoutInflater.from(getContext());
        // Inflates with attachToRoot true, so the layout's views become children of this
        // FrameLayout and the findViewById calls below can find them.
        rootView = (ViewGroup) inflater.inflate(R.layout.tab_livepreview_layout, this, true);

        emptyView = (RelativeLayout) findViewById(R.id.tab_livepreview_item_empty);
        emptyView.findViewById(R.id.livepreview_order_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads presenter and tabKey when the click happens, not when the listener is
                // created, so the later assignments in this method and in setTabLivePreviewModels
                // take effect.
                presenter.onMessage(tabKey);
            }
        });
        recyclerView = (GlowRecyclerView) findViewById(R.id.live_recycler_view);
        SafeLinearLayoutManager layoutManager = new SafeLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        // Nested scrolling is turned off, so this horizontal list doesn't take part in nested
        // scrolling with an enclosing scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setOnRequestDisallowInterceptTouchEventListener(new GlowRecyclerView.OnRequestDisallowInterceptListener() {
            @Override
            public void onDisallowIntercept(GlowRecyclerView recyclerView, boolean closed) {
                // Rebroadcasts each disallow-intercept change as a TypeToggleEvent for this tab,
                // with the flag inverted: closed true posts false.
                EventBus.getDefault().post(new TypeToggleEvent(tabKey, !closed));
            }
        });

        adapter = new TabLivePreviewAdapter(getContext());
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClick(new ItemClickListener() {
            @Override
            public void onItemClick(View v, BaseRecycleViewHolder baseViewHolder, int position) {
                // Every item tap, whatever its position, opens the full list activity for the same
                // tab key.
                Intent intent = new Intent(getContext(), LivePreviewListActivity.class);
                intent.putExtra("tab_key", tabKey);
                getContext().startActivity(intent);
            }
        });
        adapter.setOnOrderClickListener(new LivePreviewClickListener() {
            @Override
            public void onItemClick(View view, final int position, final LivePreviewModel model) {
                // Cancelling needs confirmation: for an appointed item only the dialog's confirm
                // button reaches the presenter, while a tap on an unappointed item goes straight
                // through.
                if (model.has_appointed) {
                    //点击取消预约
                    String dialogTitle = getContext().getString(R.string.live_preview_order_dialog_title);
                    String dialogContent = getContext().getString(R.string.live_preview_order_dialog_content);
                    String btnTextBottom = getContext().getString(R.string.live_preview_order_dialog_btn_cancel);
                    String btnTextTop = getContext().getString(R.string.live_preview_order_dialog_btn_sure);
                    int btnTextTopColor = getContext().getResources().getColor(R.color.inke_color_1);

                    DialogUtil.showConfirmDialog(getContext(), dialogTitle, dialogContent, btnTextBottom, btnTextTop,
                            btnTextTopColor, new InkeConfirmDialog.ButtonClickListener() {
                        @Override
                        public void onCancel(InkeConfirmDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onConfirm(InkeConfirmDialog dialog) {
                            presenter.onItemClick(model, position);
                            dialog.dismiss();
                        }
                    });
                } else {
                    //点击预约
                    presenter.onItemClick(model, position);
                }
            }
        });
        presenter = new OrderPresenter(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with attach and unregistration with detach, so events arrive only
        // while the view is in a window and the bus holds no reference to a detached view.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers this on the main thread because of the onEventMainThread name. It finds
     * the first item whose preview_id matches and sets its appointed state to the event's flag.
     * Null entries, such as the trailing view-more placeholder, are skipped, and if nothing
     * matches nothing changes.
     */
    public void onEventMainThread(AppointmentState event) {
        int id = event.getPreviewId();
        List<LivePreviewModel> items = adapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            LivePreviewModel model = items.get(i);
            if (model != null && model.preview_id == id) {
                adapter.toggleAppointed(i, event.getHasAppointed());
                break;
            }
        }
    }

    public void onEventMainThread(LivePreviewUpdateEvent event) {
        Logger.debug("onEventMainThread() UpdateLivePreDataEvent event.getPreviewId= " + event.getPreviewId() + ", event.is_cancel() = " + event.getActionType());
        int id = event.getPreviewId();
        List<LivePreviewModel> items = adapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            LivePreviewModel model = items.get(i);
            if (model != null && model.preview_id == id) {
                // Same lookup as the AppointmentState handler, but the state comes from an int
                // action type: any nonzero value marks the item appointed and 0 marks it not
                // appointed.
                adapter.toggleAppointed(i, event.getActionType() != 0);
                break;
            }
        }
    }

    /**
     * 设置预约项数据信息
     *
     * @param livePreviewListModel
     * @param tabKey
     */
    public void setTabLivePreviewModels(LivePreviewListModel livePreviewListModel, String tabKey) {
        Logger.debug("setTabLivePreviewModels()  tab_key= " + tabKey + ",  livePreviewListModel= "
                + livePreviewListModel);
        // Stored before the null check so the empty panel's button still sends this tab's key.
        this.tabKey = tabKey;

        // A null model and a null list both show the empty panel; an empty but non-null list
        // reaches the same result further down.
        if (livePreviewListModel == null || livePreviewListModel.preview_list == null) {
            recyclerView.setVisibility(GONE);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        String jumpUrl = livePreviewListModel.extra.detail_url;
        int length = livePreviewListModel.preview_list.size();
        Logger.debug("setTabLivePreviewModels()  detail_url= " + jumpUrl + ", size= " + length);
        if (length > 0) {
            // The trailing null is a placeholder row that draws the view-more button, and it is
            // added to the caller's list in place. It is appended only when the last element isn't
            // already null, so reloading the same list adds no second placeholder: [A, B] becomes
            // [A, B, null] with size 3, and a second call sees null last and leaves the list
            // alone.
            if (livePreviewListModel.preview_list.get(length - 1) != null) {
                livePreviewListModel.preview_list.add(null); //插入空model，用来绘制"浏览更多"按钮
            }
            adapter.setDataWithUrl(livePreviewListModel.preview_list, jumpUrl);
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(GONE);
        } else {
            recyclerView.setVisibility(GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActionResultAt(BaseModel model, final int result, int position, LivePreviewModel livePreviewModel) {
        Logger.debug("onOrderLivePreviewResult()  errorCode= " + result);
        // A null model means the request itself failed. The message depends on has_appointed: true
        // gives the cancel-failed text and false gives the appointment-failed text.
        if (model == null) {
            String errorMsg = livePreviewModel.has_appointed ? getContext().getString(R.string
                    .live_preview_oreder_cancel_falied) : getContext().getString(R.string.live_preview_oreder_falied);
            ToastUtils.show(errorMsg);
            return;
        }
        // A nonzero result with a model shows the server's error_msg and leaves the row unchanged.
        if (result != 0) {
            ToastUtils.show(model.error_msg);
            return;
        }

        // Read once here and passed to the adapter as it is. presenter.onItemChanged is called
        // with the host's uid only when the flag is false.
        final boolean hasAppointed = livePreviewModel.has_appointed;
        if (!hasAppointed) {
            presenter.onItemChanged(livePreviewModel.uid, livePreviewModel);
        }
        adapter.toggleAppointed(position, hasAppointed);

    }

    @Override
    public void onIdentifyResult(final IDentifyModel model, final int errorCode) {
        Logger.debug("onReqCheckIdentityResult()  errorCode= " + errorCode);
        // Three outcomes, in order: no model means the request failed, a nonzero code shows the
        // server's message, and only a zero code reaches the permission check.
        if (model == null) {
            //请求失败
            ToastUtils.show(getContext().getString(R.string.live_preview_request_failed));
            return;
        }

        if (errorCode != 0) {
            //有提示文案，弹 Toast
            ToastUtils.show(model.error_msg);
            return;
        }

        // With permission, the publish link opens at once. Without it, a dialog appears first, and
        // its confirm button opens the same pub_url with the same "ticker" argument.
        if (model.has_right) {
            LiveRouter liveRouter = ServiceCenter.resolve(LiveRouter.class);
            liveRouter.openLink(getContext(), model.extra.pub_url, "ticker");
        } else {
            //弹无权限弹窗
            String dialogContent = getContext().getString(R.string.live_preview_publish_dialog_content);
            String btnTextBottom = getContext().getString(R.string.global_cancel);
            String btnTextTop = getContext().getString(R.string.live_preview_publish_dialog_btn_sure);

            DialogUtil.showImageDialog(getContext(), dialogContent, btnTextBottom, btnTextTop, new InkeImageDialog
                    .ButtonClickListener() {
                @Override
                public void onCancel(InkeImageDialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onConfirm(InkeImageDialog dialog) {
                    //打开发布链接
                    LiveRouter liveRouter = ServiceCenter.resolve(LiveRouter.class);
                    liveRouter.openLink(getContext(), model.extra.pub_url, "ticker");
                    dialog.dismiss();
                }
            });

        }
    }

    @Override
    public void onRelationResult(UserRelationModel model, int errorCode, final LivePreviewModel livePreviewModel) {
        Logger.debug("onIsFollowedUserResult() errorCode= " + errorCode);
        // Starts as false, so a failed request, a null model or any other relation value all pass
        // false to the dialog.
        boolean isFollowed = false;
        // The relations "following", "mutual" and "self" count as followed. For example, "mutual"
        // with code 0 gives true, while "mutual" with a nonzero code gives false.
        if (errorCode == 0 && model != null && ("following".equals(model.relation) ||
                "mutual".equals(model.relation) || "self".equals(model
                .relation))) {
            isFollowed = true;
        }
        Logger.debug("onIsFollowedUserResult() isFollowed = " + isFollowed);

        String dialogTitle = getContext().getString(R.string.live_preview_ordered_dialog_title);
        String dialogContent = getContext().getString(R.string.live_preview_ordered_dialog_content);
        String checkBox = getContext().getString(R.string.live_preview_ordered_dialog_checkbox);
        String btnTextBottom = getContext().getString(R.string.live_preview_ordered_dialog_btn_sure);

        // The dialog is shown even when the relation lookup failed, with isFollowed passed in
        // alongside the texts.
        DialogUtil.showCheckBoxDialog(getContext(), dialogTitle, dialogContent, checkBox, btnTextBottom, isFollowed,
                new InkeCheckBoxDialog.ConfirmListener() {

                    @Override
                    public void onConfirm(Dialog dialog, boolean isChecked) {
                        // Confirming with the box checked calls the presenter with the host's uid;
                        // confirming with it unchecked only closes the dialog.
                        if (isChecked) {
                            presenter.onPositionSelected(livePreviewModel.uid);
                        }
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public void onActionResult(BaseModel model, int errorCode) {
        // Only logs the code; nothing on screen changes when this result arrives.
        Logger.debug("onFollowUserResult() errorCode= " + errorCode);
    }
}
