/*
 * Shows a bottom-anchored dialog listing users who applied to link into a multi-person live room,
 * and lets the user invite them one tap at a time. loadForLive stores the live model, clears the
 * adapter's rows and calls loadApplyList, which fetches the list through MultiLinkNetManager and
 * switches between the empty layout and the RecyclerView. Tapping an unselected row checks the
 * link count from the presenter's room state against a cap of five. Under the cap, it sends an
 * invite through MultiLinkMessageSender, marks the row selected and records the user in
 * selectedUsers. A shared selectable flag, re-armed after 1500 ms or on dismiss, blocks rapid
 * repeat taps.
 */
package com.quavatro.cyvozo.business.room.multilives.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.ui.display.DensityUtils;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.room.multilives.MultiLinkContract.LinkPresenter;
import com.quavatro.cyvozo.business.room.multilives.MultiLinkMessageSender;
import com.quavatro.cyvozo.business.room.multilives.MultiLinkNetManager;
import com.quavatro.cyvozo.business.room.multilives.adapter.MultiLinkApplyListAdapter;
import com.quavatro.cyvozo.business.room.multilives.entity.MultiLinkApplyListEntity;
import com.quavatro.cyvozo.business.room.multilives.entity.MultiLinkApplyUserEntity;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

public class MultiLinkApplyListDialog extends CommonDialog {


    private MultiLinkApplyListAdapter adapter;
    private RecyclerView applyList;
    private View emptyLayout;
    private LiveModel liveModel;
    private LinkPresenter presenter;
    /**
     * Invited users keyed by user id, so inviting the same id again overwrites its entry;
     * loadForLive clears the adapter rows but not this map.
     */
    private Map<Integer, MultiLinkApplyUserEntity> selectedUsers = new HashMap();

    // 控制点击间隔
    private boolean selectable = true;
    /**
     * Bound to the main looper so the delayed re-arm of selectable runs on the UI thread, where
     * the click listener also reads and writes it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public MultiLinkApplyListDialog(Context context, LinkPresenter linkPresenter) {
        super(context);
        this.presenter = linkPresenter;
        initContent(context);
    }

    @Override
    protected void initDialogAttrs(Context context) {
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams param = window.getAttributes();
        // Fixed 340 dp height and full screen width; with bottom gravity this makes the dialog a
        // sheet along the bottom edge.
        param.height = DensityUtils.dip2px(context, 340.0f);
        param.width = DensityUtils.getScreenWidth(context);
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(param);
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }

    private void initContent(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_multi_link_apply, null, false);
        setContentView(rootView);
        // The layout params read here exist only after setContentView has attached the root view
        // to the window.
        rootView.getLayoutParams().width = DensityUtils.getScreenWidth(context);

        applyList = (RecyclerView) rootView.findViewById(R.id.apply_list);
        adapter = new MultiLinkApplyListAdapter(context);
        LinearLayoutManager usersLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        applyList.setLayoutManager(usersLayoutManager);
        applyList.setAdapter(adapter);

        // Only unselected rows react, so a tap on an already invited row does nothing and there is
        // no way to undo a selection here.
        adapter.setOnItemSelectListener((position) -> {


            if (!adapter.getUsers().get(position).isSelected) {
                if (selectable) {
                    selectable = false;
                    // The cap is five linked users. With a count of 5, the toast is shown and
                    // selectable is restored at once, so no invite is sent and no delay applies.
                    if (getLinkedUserCount() >= 5) {
                        ToastUtils.showToast("麦上嘉宾已满");
                        selectable = true;
                    } else {
                        inviteUser(adapter.getUsers().get(position));
                        // This branch runs only for unselected rows, so the toggle always sets the
                        // flag to true before the row is redrawn.
                        adapter.getUsers().get(position).isSelected = !adapter.getUsers().get(position).isSelected;
                        adapter.notifyItemChanged(position);
                        // After 1500 ms, taps are allowed again only if the dialog is still
                        // showing; if it was dismissed first, the dismiss listener has already
                        // restored the flag.
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (MultiLinkApplyListDialog.this != null && MultiLinkApplyListDialog.this.isShowing()) {
                                    selectable = true;
                                }
                            }
                        }, 1500);
                    }


                } else {
                    ToastUtils.showToast("手速太快啦，小助手正在处理中");
                }
            }

        });

        emptyLayout = rootView.findViewById(R.id.empty_layout);


        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                selectable = true;
            }
        });

    }


    /**
     * Sends the invite to a one-element recipient array; it reads liveModel.id, so loadForLive
     * must have run before any row can be tapped.
     */
    private void inviteUser(MultiLinkApplyUserEntity entity) {
        if (entity != null) {
            int[] to = new int[]{entity.id};
            selectedUsers.put(entity.id, entity);
            MultiLinkMessageSender.sendLinkInvite(liveModel.id, UserManager.getInstance().getUid(), to, presenter.getVersion());
        }
    }


    public Map<Integer, MultiLinkApplyUserEntity> getSelectedUsers() {
        return selectedUsers;
    }

    /**
     * The returned count comes from the presenter's room state; getLinkSlot is only compared with
     * it and logged when the two disagree.
     */
    private int getLinkedUserCount() {
        int onLineNum = 0;
        if (presenter != null) {
            onLineNum = presenter.getRoomState().getLinkCount();
        }
        Logger.infoRecord(true, "MultiLinkMessageObserver_MultiLinkApplyListDialog", new Object[]{"current linked user count  = " + onLineNum});
        if (presenter.getLinkSlot() != onLineNum) {
            Logger.infoRecord(true, "MultiLinkMessageObserver_MultiLinkApplyListDialog", new Object[]{"video count not equal  linked user count ; onLineNum = " + onLineNum + " and video count = " + presenter.getLinkSlot()});
        }
        return onLineNum;
    }


    /**
     * Re-arms tapping and drops the old rows before fetching, so a dialog reused for another live
     * starts from a fresh list.
     */
    public void loadForLive(LiveModel model) {
        selectable = true;
        liveModel = model;
        if (adapter.getUsers().size() > 0) {
            adapter.getUsers().clear();
        }
        loadApplyList();
    }

    /**
     * Does nothing until a live model is set. A null response body or an empty list shows the
     * empty layout, a failed request also shows it, and only a non-empty list replaces the
     * adapter's rows.
     */
    public void loadApplyList() {
        if (liveModel != null) {
            requestApplyList(liveModel.id, new HttpCallback() {
                @Override
                public void onSuccess(BaseHttpResponse response) {
                    handleResponse((ObjectResponse<MultiLinkApplyListEntity>) response);
                }

                public void handleResponse(ObjectResponse<MultiLinkApplyListEntity> rsp) {
                    MultiLinkApplyListEntity entity = rsp.getData();
                    if (entity != null) {
                        if (CollectionUtils.isEmpty(entity.list)) {
                            showEmptyState();
                        } else {
                            showListState();
                            adapter.setUsers(entity.list);
                        }
                    } else {
                        showEmptyState();
                    }
                }

                @Override
                public void onFail(int code, String msg) {
                    showEmptyState();
                    Logger.info("MultiLinkMessageObserver_MultiLinkApplyListDialog", new Object[]{"requestData___onFail"});
                }
            }).subscribe();
        }
    }

    private void showEmptyState() {
        emptyLayout.setVisibility(View.VISIBLE);
        applyList.setVisibility(View.GONE);
    }

    private void showListState() {
        emptyLayout.setVisibility(View.GONE);
        applyList.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the request observable; the caller must subscribe for the request to be sent.
     */
    public Observable<ObjectResponse<MultiLinkApplyListEntity>> requestApplyList(String liveId, HttpCallback<ObjectResponse<MultiLinkApplyListEntity>> callback) {
        return MultiLinkNetManager.getLinkApplyList(liveId, callback);

    }

}
