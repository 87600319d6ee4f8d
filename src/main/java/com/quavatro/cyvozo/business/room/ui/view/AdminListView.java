/*
 * Lists a room's administrators and lets each one be removed by long-press and confirmation.
 * onLoad inflates the layout, subscribes to EventBus, asks the admin manager to fetch the list and
 * binds the list the manager holds now. After that, the list and the count text refresh only when
 * an ADMIN_LIST_CHANGE IM event arrives. The admins field and the adapter both track the manager's
 * list, so long-press positions index the data on screen.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.business.imchat.event.ImChatEvent;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.ui.adapter.AdminListAdapter;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.dialog.DeleteDataConfirmDialog;
import com.quavatro.cyvozo.mechanism.AdminManagerHolder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 管理员名单
 */
public class AdminListView extends CyvoZoBaseView implements View.OnClickListener, ListView.OnItemLongClickListener {

    private ListView adminListView;

    private ImageButton backButton;

    private TextView titleView;
    private TextView adminNumView;

    private ArrayList<UserModel> admins;
    private AdminListAdapter adapter;

    public AdminListView(Context context) {
        super(context);
    }

    public AdminListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Subscribing before the request lets a change event posted in reply reach this view; the
        // guard avoids a second registration if onLoad runs again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        this.setContentView(R.layout.admin_list);

        AdminManagerHolder.getAdminManager().requestAdminList();

        adminNumView = (TextView) findViewById(R.id.adminNum);

        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(this);

        titleView = (TextView) this.findViewById(R.id.title);

        titleView.setText(AppContexts.getString4(R.string.room_roomuser_managelist));

        adminListView = (ListView) findViewById(R.id.adminlist);
        admins = AdminManagerHolder.getAdminManager().getAdminList();
        // A null list becomes an empty one, so the adapter and the long-press lookup never index
        // null. The long-press hint is toasted only when at least one admin is shown.
        if (admins == null) {
            admins = new ArrayList<>();
        } else if (admins != null && admins.size() != 0) {
            ToastUtil.show(AppContexts.getString4(R.string.room_longclick_delete));
        }

        adapter = new AdminListAdapter(admins, this.getContext());
        adminListView.setAdapter(adapter);

        adminListView.setOnItemLongClickListener(this);
    }

    /**
     * onLoad must run first, or backButton is still null.
     */
    public void setClickListener(OnClickListener clickListener) {
        backButton.setOnClickListener(clickListener);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final UserModel userModel = admins.get(position);
        DeleteDataConfirmDialog deleteDialog = new DeleteDataConfirmDialog(getContext(), userModel);
        deleteDialog.setOnDeleteConfirmListener((dialog, data) -> {
            UserModel u = (UserModel) data;
            if (u != null) {
                // Removal uses the admin's user id and the current live's id. The list on screen
                // changes only through hasData, on a later ADMIN_LIST_CHANGE event.
                AdminManagerHolder.getAdminManager().removeAdmin(u.id, RoomManager.ins().currentLive.id);
                dialog.dismiss();
            }

        });
        deleteDialog.show();
        // Returning true consumes the long press, so no ordinary item click follows.
        return true;
    }


    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * 设置“当前管理员数量Text”
     */
    public void setAdminLimit() {
        // Shows count/limit from the manager; for example, three admins with a limit of five read
        // (3/5). An empty list reads 0.
        if (adminNumView != null) {
            if (!CollectionUtils.isEmpty(AdminManagerHolder.getAdminManager().getAdminList())) {
                adminNumView.setText("当前管理员 (" + AdminManagerHolder.getAdminManager().getAdminList().size() + "/" + AdminManagerHolder.getAdminManager().getAdminLimit() + ")");
            } else {
                adminNumView.setText("当前管理员 (0/" + AdminManagerHolder.getAdminManager().getAdminLimit() + ")");
            }
        }
    }

    /**
     * 监听im消息"ADMIN_LIST_CHANGE"
     */
    public void onEventMainThread(ImChatEvent object) {
        if ("ADMIN_LIST_CHANGE".equals(object.type)) {
            setAdminLimit();
            hasData();
        }
    }


    private void hasData() {
        // Repoints both the field and the adapter at the manager's latest list before redrawing,
        // which keeps long-press positions aligned with the rows.
        admins = AdminManagerHolder.getAdminManager().getAdminList();
        if (adapter != null) {
            adapter.setAdminList(AdminManagerHolder.getAdminManager().getAdminList());
            adapter.notifyDataSetChanged();
        }
    }
}
