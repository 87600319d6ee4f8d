/*
 * Caches the room's admin state for one process: two flags that callers set directly, plus the
 * admin list and its size limit fetched from the server. addAdmin and removeAdmin send a request
 * and, on a successful answer, call refreshAdminList. That call replaces the cached list and limit
 * and posts an ADMIN_LIST_CHANGE ImChatEvent on the default EventBus. isAdmin and getAdminList
 * only read the cache, so until a refresh answer arrives they reflect the previous list. Network
 * results come back only through callbacks; no method here returns them.
 */
package com.quavatro.cyvozo.business.room.model;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogOneButton;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.business.imchat.event.ImChatEvent;
import com.quavatro.cyvozo.business.room.entity.AdminListModel;
import com.quavatro.cyvozo.business.room.model.manager.AdminManager;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.dialog.DialogUtils;
import com.quavatro.cyvozo.mechanism.http.HttpRequests;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class AdminManagerImpl implements AdminManager {
    private static final String TAG = AdminManagerImpl.class.getSimpleName();


    /**
     * Holder idiom: INSTANCE is built when getInstance first touches SingletonHolder, and class
     * initialization guarantees it is built once.
     */
    private static final class SingletonHolder {
        private static final AdminManagerImpl INSTANCE = new AdminManagerImpl();
    }

    public static AdminManagerImpl getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Changed only through setManager; nothing here derives it from adminList.
     */
    private boolean manager = false;//默认是非管理员
    private boolean canKickPerson = false;
    /**
     * A successful refresh replaces this reference with the server's list, and an answer without
     * data clears it in place. A reference taken earlier from getAdminList therefore sees the
     * clear but not a replacement.
     */
    private ArrayList<UserModel> adminList = new ArrayList<>();//管理员列表
    /**
     * Comes from the last list answer's limit_count; it stays 0 until an answer arrives, and goes
     * back to 0 when an answer has no data.
     */
    private int limitCount = 0;//限制管理员人数

    @Override
    public boolean isManager() {
        return manager;
    }

    @Override
    public void setManager(boolean isManager) {
        this.manager = isManager;
    }

    @Override
    public int getLimitCount() {
        return limitCount;
    }

    @Override
    public ArrayList<UserModel> getAdminList() {
        return adminList;
    }

    @Override
    public void addAdmin(Context context, int uid, String liveId) {
        // The cast requires an Activity; any other Context throws ClassCastException here, before
        // a request is built.
        final Activity activity = (Activity) context;
        final RequestSetAdminParam param = new RequestSetAdminParam();
        // The uid is sent as a decimal string, e.g. 1234 becomes "1234".
        param.id = String.valueOf(uid);
        param.live_id = liveId;

        BeanResponse<BaseModel> rspInkeDefault = new BeanResponse<>(BaseModel.class);
        // addAdmin returns nothing, so the outcome is handled only inside this callback; the
        // Observable is subscribed with a DefaultSubscriber labelled for this request.
        HttpRequests.send(param, rspInkeDefault, new HttpCallback<BeanResponse<BaseModel>>() {
            @Override
            public void onSuccess(BeanResponse<BaseModel> rspAdminSet) {
                // The toast and the refresh need a non-null response, isSuccess true and a body
                // whose dm_error is 0; any other successful response is silent.
                if (rspAdminSet != null && rspAdminSet.isSuccess()) {
                    BaseModel baseModel = rspAdminSet.getData();
                    if (baseModel.dm_error == 0) {
                        ToastUtil.show(AppContexts.getString(R.string.inke_room_roomuser_setmanage_success));
                        refreshAdminList();
                    }
                }
            }

            @Override
            public void onFail(int code, String msg) {

                // Only failure code 1201 shows a dialog, on the activity captured above, and its
                // single button cancels it; other codes do nothing here.
                if (1201 == code) {
                    DialogUtils.showTipWithConfirm(activity, "", new InkeDialogOneButton.OnConfirmListener() {
                        @Override
                        public void onConfirm(Dialog dialog) {
                            dialog.cancel();
                        }
                    });
                }
            }
        }, (byte) 0).subscribe(new DefaultSubscriber("add manager error."));
    }

    @Override
    public void removeAdmin(int uid, String liveId) {
        final RequestDelAdminParam param = new RequestDelAdminParam();
        param.id = String.valueOf(uid);
        param.live_id = liveId;

        BeanResponse<BaseModel> rspInkeDefault = new BeanResponse<>(BaseModel.class);
        HttpRequests.send(param, rspInkeDefault, new HttpCallback<BeanResponse<BaseModel>>() {
            @Override
            public void onSuccess(BeanResponse<BaseModel> rspAdminDel) {
                // Unlike addAdmin, no dm_error is checked: any response that reports success shows
                // the toast and refreshes the list.
                if (rspAdminDel != null && rspAdminDel.isSuccess()) {
                    ToastUtil.show(AppContexts.getString(R.string.inke_room_roomuser_delmanage_success));
                    refreshAdminList();
                }
            }

            // A failure is ignored, so the cached list and limit stay as they were.
            @Override
            public void onFail(int code, String msg) {

            }
        }, (byte) 0).subscribe(new DefaultSubscriber("delete manager error."));
    }

    @Override
    public void refreshAdminList() {
        // The list request has no fields of its own, so nothing here tells it which room is meant.
        RequestAdminListParam param = new RequestAdminListParam();
        BeanResponse<AdminListModel> rspInkeDefault = new BeanResponse<>(AdminListModel.class);
        HttpRequests.send(param, rspInkeDefault, new HttpCallback<BeanResponse<AdminListModel>>() {
            @Override
            public void onSuccess(BeanResponse<AdminListModel> rspAdminList) {
                if (rspAdminList != null && rspAdminList.isSuccess()) {
                    AdminListModel modelAdminList = rspAdminList.getData();
                    if (modelAdminList != null) {
                        // Both values are replaced before the event is posted, so listeners that
                        // read getAdminList and getLimitCount on ADMIN_LIST_CHANGE see the new
                        // answer.
                        limitCount = modelAdminList.limit_count;
                        adminList = modelAdminList.manager;
                        EventBus.getDefault().post(new ImChatEvent("ADMIN_LIST_CHANGE"));
                    } else {
                        // With no data, the list is emptied in place and the limit reset, and
                        // listeners are still told.
                        limitCount = 0;
                        adminList.clear();
                        EventBus.getDefault().post(new ImChatEvent("ADMIN_LIST_CHANGE"));
                    }
                }
            }

            @Override
            public void onFail(int code, String msg) {

            }
        }, (byte) 0).subscribe(new DefaultSubscriber("request manager error."));
    }

    @Override
    public boolean isAdmin(int uid) {
        // Before any refresh, or after an answer that emptied the list, no uid counts as an admin.
        if (CollectionUtils.isEmpty(adminList))
            return false;

        for (UserModel model : adminList) {
            // Null entries are skipped; a match is on the numeric id only.
            if (model != null && model.id == uid)
                return true;
        }

        return false;
    }

    @Override
    public void setCanKickPerson(boolean isCanKickPerson) {
        this.canKickPerson = isCanKickPerson;
    }

    @Override
    public boolean canKickPerson() {
        return canKickPerson;
    }

    /**
     * The request named MANAGER_ADD, whose two fields addAdmin fills.
     */
    @URLBuilder.RequestConfig(name = "MANAGER_ADD", builder = InkeDefaultURLBuilder.class)
    static class RequestSetAdminParam extends ParamEntity {
        /**
         * 用户ID
         */
        public String id;

        /**
         * 直播间ID
         */
        public String live_id;
    }

    /**
     * The request named MANAGER_DEL, with the same two fields, filled by removeAdmin.
     */
    @URLBuilder.RequestConfig(name = "MANAGER_DEL", builder = InkeDefaultURLBuilder.class)
    static class RequestDelAdminParam extends ParamEntity {
        /**
         * 用户ID
         */
        public String id;

        /**
         * 直播间ID
         */
        public String live_id;
    }

    /**
     * The request named MANAGER_LIST, which declares no fields.
     */
    @URLBuilder.RequestConfig(name = "MANAGER_LIST", builder = InkeDefaultURLBuilder.class)
    static class RequestAdminListParam extends ParamEntity {
    }

}
