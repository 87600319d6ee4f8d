/*
 * Shows the device-protection switch and the device list for a model passed in the launching
 * intent, and closes at once when that model or its device list is missing. Flipping the toggle
 * goes through switchListener. That listener either sends a turn-on request, opens a confirmation
 * dialog, or sends the user to phone verification, whose answer comes back in onActivityResult.
 * The request callbacks, the dialog buttons and the verification result end in updateSwitchState,
 * which rewrites the flags on securityInfo and resets the toggle. securityInfo is the state all of
 * these share, so loadSecurityInfo must run before any of it is read.
 */
package com.quavatro.cyvozo.business.user.account.device;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.ui.recycleview.SafeLinearLayoutManager;
import com.quavatro.cyvozo.base.utils.android.ClickFilter;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.dialog.DialogUtils;
import com.quavatro.cyvozo.common.widget.dialog.InkeAlertDialog;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * 用户 登录记录页面
 */
public class UserDeviceSafeActivity extends CyvoZoBaseActivity implements View.OnClickListener {

    private GlobalTitleBar titleBar;
    private ToggleButton deviceSwitch;
    private RecyclerView devicesRecycler;
    private DevicesAdapter devicesAdapter;
    private DeviceSecurityInfoResultModel securityInfo;
    private CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_safe_layout);

        // When the extra is missing, loadSecurityInfo calls finish() but onCreate keeps going;
        // securityInfo stays null and the check below returns before the toggle, the list or the
        // listener are set up.
        loadSecurityInfo();
        titleBar = (GlobalTitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle(AppContexts.getString4(R.string.device_with_safe));
        titleBar.setOnClick(new GlobalTitleBar.BackClickListener() {
            @Override
            public void onBackClick() {
                UserDeviceSafeActivity.this.finish();
            }
        });

        // The switch listener and onActivityResult read securityInfo without a null check, so
        // returning here, before the listener is attached, keeps them from running against a
        // missing model.
        if (securityInfo == null || securityInfo.getDevices_list() == null) {
            finish();
            return;
        }
        deviceSwitch = (ToggleButton) findViewById(R.id.toggle_dev);
        devicesRecycler = (RecyclerView) findViewById(R.id.rc_devices);
        // The listener is attached after the initial setChecked, so that call does not run it.
        deviceSwitch.setChecked(securityInfo.isSecurityswitch());
        deviceSwitch.setOnCheckedChangeListener(switchListener);

        SafeLinearLayoutManager layoutManager = new SafeLinearLayoutManager(this);
        devicesRecycler.setLayoutManager(layoutManager);
        devicesAdapter = new DevicesAdapter(this, securityInfo);
        devicesRecycler.setAdapter(devicesAdapter);
    }

    private void loadSecurityInfo() {
        Intent intent = getIntent();
        // The launcher must put a Parcelable under the key USER_DEV_INFO; a missing intent or a
        // missing key finishes the activity.
        if (intent != null && intent.hasExtra("USER_DEV_INFO")) {
            securityInfo = intent.getParcelableExtra("USER_DEV_INFO");
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        subscriptions.unsubscribe();
    }

    /**
     * Turning on goes straight to the server only once protection has been enabled before;
     * otherwise the user must verify by phone first. Turning off asks for confirmation only while
     * the model still says on. While a dialog asks, the toggle shows the stored state.
     */
    private CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only the toggle's id is handled; any other button given this listener falls through
            // with no effect.
            switch (buttonView.getId()) {
                case R.id.toggle_dev:
                    if (isChecked) {
                        // isEnable is set by updateSwitchState(true), so once protection has been
                        // on, later turn-ons skip verification. Example: a first-time user with
                        // both flags false sees the toggle snap back to off and gets the verify
                        // dialog.
                        if (securityInfo.isEnable()) {
                            openDeviceSafe2();
                        } else {
                            updateSwitchState(securityInfo.isSecurityswitch());
                            showOpenSafeDialog();
                        }
                    } else {
                        // When the model already says off, the change is left as it is, with no
                        // request and no dialog.
                        if (securityInfo.isSecurityswitch()) {
                            // The toggle goes back to on until the user confirms in the dialog.
                            updateSwitchState(securityInfo.isSecurityswitch());
                            showCloseSafeDialog();
                        }
                    }
                    break;
            }
        }
    };

    private void showOpenSafeDialog() {
        DialogUtils.showColoredAlertDialogCancelable(this,// 上下文
                "",// 标题
                this.getString(R.string.first_open_device_safe),// 提示
                this.getString(R.string.inke_cancle),// 取消按钮文字
                this.getString(R.string.to_verify),// 确定按钮文字
                -1,// 左侧按钮颜色
                this.getResources().getColor(R.color.inke_color_1),// 右侧按钮颜色
                new InkeAlertDialog.OnAlertButtonClickListener() {
                    @Override
                    public void onLeftClick(InkeAlertDialog dialog) {
                        dialog.dismiss();
                        if (securityInfo != null) {
                            updateSwitchState(securityInfo.isSecurityswitch());
                        }
                    }

                    @Override
                    public void onRightClick(InkeAlertDialog dialog) {
                        dialog.dismiss();
                        // The toggle was reset to the stored state before this dialog opened, so
                        // pressing verify leaves it off until onActivityResult runs;
                        // ClickFilter.isNotFastClick gates the launch so quick repeated taps don't
                        // start verification twice.
                        if (securityInfo != null && ClickFilter.isNotFastClick(dialog)) {
                            DMGT.openDeviceTelVerify(UserDeviceSafeActivity.this,
                                    securityInfo.getPhone(),
                                    securityInfo.getCountry_code());
                        }
                    }
                });
    }

    private void showCloseSafeDialog() {
        // The buttons are reversed compared with the open dialog: here the left button confirms
        // and sends the off request, and the right one, which gets the color, cancels.
        DialogUtils.showColoredAlertDialogCancelable(this,// 上下文
                "",// 标题
                this.getString(R.string.close_device_safe),// 提示
                this.getString(R.string.confirm),// 确定按钮文字
                this.getString(R.string.inke_cancle),// 取消按钮文字
                -1,// 左侧按钮颜色
                this.getResources().getColor(R.color.inke_color_1),// 右侧按钮颜色
                new InkeAlertDialog.OnAlertButtonClickListener() {
                    @Override
                    public void onLeftClick(InkeAlertDialog dialog) {
                        dialog.dismiss();
                        closeDeviceSafe2();
                    }

                    @Override
                    public void onRightClick(InkeAlertDialog dialog) {
                        dialog.dismiss();
                        if (securityInfo != null) {
                            updateSwitchState(securityInfo.isSecurityswitch());
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only requestCode 1 with resultCode 2 and a true IS_VERIFY_OK extra counts as success;
        // any other result, such as a cancel or a false flag, falls through and restores the
        // stored state.
        if (requestCode == 1 && resultCode == 2) {
            if (data != null && data.hasExtra("IS_VERIFY_OK")) {
                boolean isVerified = data.getBooleanExtra("IS_VERIFY_OK", false);
                if (isVerified) {
                    // A verified user is switched on locally, with no turnDeviceSecurity call
                    // here, and isEnable becomes true so later turn-ons go straight to the server.
                    updateSwitchState(true);
                    return;
                }
            }
        }
        updateSwitchState(securityInfo.isSecurityswitch());
    }

    /**
     * 打开设备保护
     */
    private void openDeviceSafe2() {
        // "1" asks the server to turn protection on. The model changes only when the response
        // reports success; otherwise the toggle returns to the stored state.
        DeviceSafeNetManager.turnDeviceSecurity("1", null)
                .doOnNext(new Action1<BeanResponse<BaseModel>>() {
                    @Override
                    public void call(BeanResponse<BaseModel> rsp) {
                        if (rsp != null && rsp.success) {
                            updateSwitchState(true);
                        } else {
                            updateSwitchState(securityInfo.isSecurityswitch());
                        }
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        updateSwitchState(securityInfo.isSecurityswitch());
                    }
                })
                .subscribe(new DefaultSubscriber("UserDeviceSafeActivity  openDeviceSafe()"));
    }

    /**
     * The listener is detached during setChecked, so updating the toggle here never starts a
     * request or opens a dialog.
     */
    private void updateSwitchState(boolean isOpen) {
        if (isOpen) {
            // The toast appears only on an off-to-on change; a successful turn-on when the model
            // already said on shows nothing.
            if (!securityInfo.isSecurityswitch()) {
                ToastUtil.show(getString(R.string.open_device_safe_and_edit));
            }
            // Turning on also sets the enable mark, which switchListener uses to skip the verify
            // dialog; turning off leaves that mark alone.
            securityInfo.setEnable(true);
            securityInfo.setSecurityswitch(true);
        } else {
            securityInfo.setSecurityswitch(false);
        }
        // deviceSwitch is null when onCreate returned early, so then only the model flags change.
        if (deviceSwitch != null) {
            deviceSwitch.setOnCheckedChangeListener(null);
            deviceSwitch.setChecked(isOpen);
            deviceSwitch.setOnCheckedChangeListener(switchListener);
        }
    }

    private void closeDeviceSafe2() {
        // "0" asks the server to turn protection off; the model changes only on success, otherwise
        // the toggle returns to the stored state.
        DeviceSafeNetManager.turnDeviceSecurity("0", null)
                .doOnNext(new Action1<BeanResponse<BaseModel>>() {
                    @Override
                    public void call(BeanResponse<BaseModel> rsp) {
                        if (rsp != null && rsp.success) {
                            updateSwitchState(false);
                        } else {
                            updateSwitchState(securityInfo.isSecurityswitch());
                        }
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        updateSwitchState(securityInfo.isSecurityswitch());
                    }
                })
                .subscribe(new DefaultSubscriber("UserDeviceSafeActivity  closeDeviceSafe()"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back view id finishes the activity, just as the title bar's back listener does.
            case R.id.back:
                finish();
                break;
        }
    }
}
