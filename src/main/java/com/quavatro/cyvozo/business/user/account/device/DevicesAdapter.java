/*
 * Lists devices with their names and last login times, taken from a DeviceSecurityInfoResultModel.
 * The constructor gives the same device list to setDeviceList and setItems. Binding reads
 * getItems, while long-press deletion reads deviceList. When the security switch is on, a long
 * press asks for confirmation and calls DeviceSafeNetManager.deleteDevice. On success it removes
 * the entry from deviceList and calls notifyItemRemoved.
 */
package com.quavatro.cyvozo.business.user.account.device;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.widget.dialog.DialogUtils;
import com.quavatro.cyvozo.common.widget.dialog.InkeAlertDialog;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 已登录设备管理列表/首次登录手机校验列表 适配器
 */
public class DevicesAdapter extends BaseRecyclerAdapter {
    /**
     * Starts as an empty list, so a null device list from the server leaves it empty rather than
     * null.
     */
    private List<DeviceModel> deviceList = new ArrayList<>();
    private Context context;
    private DeviceSecurityInfoResultModel securityInfo;

    /**
     * info must be non-null, because getDevices_list is called on it directly.
     */
    public DevicesAdapter(Context context, DeviceSecurityInfoResultModel info) {
        super(context);
        this.context = context;
        this.securityInfo = info;
        setDeviceList(info.getDevices_list());
        setItems(info.getDevices_list());
    }

    public void setDeviceList(List<DeviceModel> list) {
        // A null list is ignored and the previous list is kept.
        if (list != null) {
            this.deviceList = list;
        }
    }

    @Override
    public BaseRecycleViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.devices_item_layout, parent, false);
        return new DeviceHolder(view);
    }

    public void bindDeviceHolder(BaseRecycleViewHolder holder, int position) {
        List<DeviceModel> list = getItems();
        // Skips binding for a null or empty list, or for a position past the last index. Example:
        // with 3 items, position 3 is greater than 2, so it returns.
        if (list == null || list.size() == 0 || position > (list.size() - 1)) {
            return;
        }
        DeviceModel deviceModel = list.get(position);
        if (deviceModel != null) {
            holder.bind(deviceModel, position);
        }
    }

    private class DeviceHolder extends BaseRecycleViewHolder {

        private TextView devNameView; //设备名称
        private TextView lastTimeView; //上次登录时间

        private void bindViews(View itemView) {
            devNameView = (TextView) itemView.findViewById(R.id.dev_name);
            lastTimeView = (TextView) itemView.findViewById(R.id.last_time);
        }

        DeviceHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
            // The listener returns false, so the long press is not consumed.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    //防止数组越界
                    if (deviceList != null && getAdapterPosition() < deviceList.size() && securityInfo.isSecurityswitch()) {
                        DeviceModel item = deviceList.get(getAdapterPosition());
                        showDeleteDialog2(item, getAdapterPosition());
                    }
                    return false;
                }
            });
        }

        @Override
        public void bind(Object obj, int pos) {
            if (obj != null && obj instanceof DeviceModel) {
                DeviceModel model = (DeviceModel) obj;
                // The name is set only when it is non-empty, and the time only when it is
                // positive.
                if (!TextUtils.isEmpty(model.getDev_name())) {
                    devNameView.setText(model.getDev_name());
                }

                if (model.getLast_login_date() > 0) {
                    lastTimeView.setText(formatTime(model.getLast_login_date()));
                }
            }
        }
    }

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
		// All binding goes through bindDeviceHolder and its bounds checks.
		bindDeviceHolder((BaseRecycleViewHolder) holder, pos);
	}

    //删除设备
    private void showDeleteDialog2(@NonNull final DeviceModel model, final int position) {

        DialogUtils.showAlertDialogCancelable(context, "", "", "", "",
                new InkeAlertDialog.OnAlertButtonClickListener() {
                    @Override
                    public void onNegativeClick(InkeAlertDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositiveClick(InkeAlertDialog dialog) {
                        dialog.dismiss();
                        Observable<BeanResponse<BaseModel>> deleteReq = DeviceSafeNetManager.deleteDevice(model.getDev_id(),
                                "android",
                                null);
                        // Results are observed on the main thread, so the list removal and the
                        // notify call run on the UI thread.
                        deleteReq.observeOn(AndroidSchedulers.mainThread())
                                .filter(new Func1<BeanResponse<BaseModel>, Boolean>() {
                                    @Override
                                    public Boolean call(BeanResponse<BaseModel> response) {
                                        // A null response is dropped with no toast.
                                        return (response != null);
                                    }
                                }).doOnNext(new Action1<BeanResponse<BaseModel>>() {
                            @Override
                            public void call(BeanResponse<BaseModel> response) {
                                // response.success decides the outcome. The position check guards
                                // against the list having shrunk while the dialog was open.
                                if (response.success) {
                                    if (position < deviceList.size()) {
                                        deviceList.remove(position);
                                        notifyItemRemoved(position);
                                    }
                                    ToastUtil.show("删除设备成功");
                                } else {
                                    ToastUtil.show(response.getErrorMessage());
                                }
                            }
                        }).subscribe(new DefaultSubscriber("DevicesAdapter showDeleteDialog()"));
                    }
                });
    }


    private String formatTime(long time) {
        // The Calendar step returns the same value it was given. The value is then multiplied by
        // 1000 before formatting, so the input is treated as seconds. Example: 60 becomes 60000
        // ms, one minute after the epoch, formatted as "yyyy-MM-dd HH:mm" in the default time
        // zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        long result = calendar.getTimeInMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dateTime = sdf.format(result * 1000);
        return dateTime;
    }


}
