/*
 * Account security screen that grades the account high or low. The grade uses whether a bound
 * phone number is stored in a per-user file and, when device security info came in the view's
 * extras, whether its security switch is on. onLoad reads the extras before building the layout.
 * The first onResume renders from that state; later resumes refetch device security info first.
 * Row clicks lead to binding, unbinding or device-security screens, chosen by the phone-bound flag
 * from the latest refresh.
 */
package com.quavatro.cyvozo.business.user.account.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.android.ClickFilter;
import com.quavatro.cyvozo.business.user.account.device.DeviceSafeNetManager;
import com.quavatro.cyvozo.business.user.account.device.DeviceSecurityInfoResultModel;
import com.quavatro.cyvozo.common.audio.DataConverter;
import com.quavatro.cyvozo.common.audio.FileUtils2;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.dialog.DialogUtils;
import com.quavatro.cyvozo.common.widget.dialog.InkeAlertDialog;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class UserAccountSafeView extends CyvoZoBaseView implements View.OnClickListener {

    private static final String TAG = UserAccountSafeView.class.getSimpleName();

    private GlobalTitleBar titleBar;

    //设备安全信息
    private DeviceSecurityInfoResultModel devSecurityInfo;
    /**
     * Recomputed on every refresh from the stored number file, and it decides what both row clicks
     * do.
     */
    private boolean hasPhoneBound = false;//是否绑定手机
    private boolean devSafeSwitchOn = false;//设备安全隔离是否打开
    /**
     * Fixed at load time by whether the extras hold "USER_DEV_INFO". It controls whether the
     * device row shows and whether the security switch counts toward the grade.
     */
    private boolean hasDevInfo = false;//是否有设备信息
    /**
     * Lets the first resume render the state from the extras without a network call.
     */
    private boolean stateChecked = false;//状态是否已经被检测

    //安全布局
    private ImageView safeIconView;
    private TextView safeLevelView;
    private View safeTipView;
    private View safeLineView;

    //手机和设备布局
    private View phoneBindRow;
    private View devBindRow;
    private TextView phoneStateView;
    private TextView devSafeStateView;

    /**
     * The last number read from the per-user file; it is handed to the unbind screen.
     */
    private String phoneNumber;

    public UserAccountSafeView(Context context) {
        super(context);
    }

    @Override
    public void onLoad() {
        super.onLoad();

        // Must come before the row-visibility step below, which reads hasDevInfo.
        hasData();
        this.setContentView(R.layout.user_account_safe);
        titleBar = (GlobalTitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle(AppContexts.getString(R.string.settings_account_safe));
        titleBar.setStyle(0);
        titleBar.setOnClick(new GlobalTitleBar.BackClickListener() {
            @Override
            public void onBackClick() {
                ((CyvoZoBaseActivity) getContext()).finish();
            }
        });

        //安全布局
        safeIconView = (ImageView) findViewById(R.id.iv_safe_icon);
        safeLevelView = (TextView) findViewById(R.id.tv_safe_level);
        safeTipView = findViewById(R.id.ll_account_safe_tip);
        safeLineView = findViewById(R.id.account_safe_line);

        //手机绑定部分布局
        phoneBindRow = findViewById(R.id.rl_phone_num_bind);
        phoneBindRow.setOnClickListener(this);
        devBindRow = findViewById(R.id.rl_dev_bind);
        devBindRow.setOnClickListener(this);
        phoneStateView = (TextView) findViewById(R.id.tv_bind_state);
        devSafeStateView = (TextView) findViewById(R.id.tv_dev_safe_state);
        if (!hasDevInfo) {
            devBindRow.setVisibility(View.GONE);
        } else {
            devBindRow.setVisibility(View.VISIBLE);
        }

        phoneBindRow.setClickable(false);

    }

    private void hasData() {
        ViewParam param = getViewParam();
        // The key's presence alone sets hasDevInfo. A null parcelable still counts as device info,
        // with the switch treated as off.
        if (param != null && param.extras != null && param.extras.containsKey("USER_DEV_INFO")) {
            devSecurityInfo = param.extras.getParcelable("USER_DEV_INFO");

            devSafeSwitchOn = (devSecurityInfo != null && devSecurityInfo.isSecurityswitch());

            hasDevInfo = true;
        } else {
            hasDevInfo = false;
        }

    }

    @Override
    public void markReady() {
        super.markReady();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume only renders; each later resume, such as returning from a binding
        // screen, goes through checkDeviceSafe.
        if (!stateChecked) {
            refreshSafeState();
            stateChecked = true;
        } else {//每次进界面都去检查设备安全状态
            checkDeviceSafe();
        }

    }


    //检测设备安全绑定状态
    private void checkDeviceSafe() {
        // Without device info there is nothing to fetch, so only the phone file is re-read.
        if (!hasDevInfo) {//没有设备信息
            refreshSafeState();
        } else {
            DeviceSafeNetManager.getDeviceSecurityInfo(null)
                    .filter(new Func1<BeanResponse<DeviceSecurityInfoResultModel>, Boolean>() {
                        @Override
                        public Boolean call(BeanResponse<DeviceSecurityInfoResultModel> rsp) {
                            // Accepts only a successful response with data and a non-null device
                            // list. A rejected response still refreshes the display from cached
                            // state, so a changed phone binding shows up.
                            boolean ret = (rsp != null && rsp.success && rsp.getData() != null && rsp.getData().getDevices_list() != null);
                            if (!ret) {
                                refreshSafeState();
                            }
                            return ret;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Action1<BeanResponse<DeviceSecurityInfoResultModel>>() {
                        @Override
                        public void call(BeanResponse<DeviceSecurityInfoResultModel> rsp) {
                            // The fetched model replaces the cached one, and the switch flag is
                            // recomputed from it before rendering.
                            devSecurityInfo = rsp.getData();
                            devSafeSwitchOn = (devSecurityInfo != null && devSecurityInfo.isSecurityswitch());
                            refreshSafeState();
                        }
                    })
                    .subscribe(new DefaultSubscriber<BeanResponse<DeviceSecurityInfoResultModel>>(TAG + " chechState()->DeviceSafeNetManager.getDeviceSecurityInfo(null)"));
        }
    }

    //刷新安全等级，手机绑定和设备安全绑定状态
    private void refreshSafeState() {
        //重新获取号码
        phoneNumber = FileUtils2.readFileToString(DataConverter.getBindPhonePath(UserManager.getInstance().getUid()));
        // hasPhoneBound follows the latest read, so an empty read means no bound phone.
        hasPhoneBound = !TextUtils.isEmpty(phoneNumber);
        // Example: with device info, phone bound and switch off grade low, and both together grade
        // high. Without device info, a bound phone alone grades high.
        boolean isSafe = false;
        if (hasDevInfo) {//有设备信息
            if (hasPhoneBound && devSafeSwitchOn) {//绑定手机，开启设备隔离
                isSafe = true;
            }
        } else {//无设备信息
            isSafe = hasPhoneBound;
        }
        // A high grade swaps the icon, hides the tip and shows the divider line; a low grade does
        // the reverse.
        safeIconView.setImageResource(isSafe ? R.drawable.account_security_high : R.drawable.account_security_low);
        safeTipView.setVisibility(isSafe ? View.GONE : View.VISIBLE);
        safeLineView.setVisibility(isSafe ? View.VISIBLE : View.GONE);
        int safeLevelRes = isSafe ? R.string.account_safe_level_high : R.string.account_safe_level_low;
        String safeLevel = AppContexts.getString(safeLevelRes);
        int colorInt = isSafe ? R.color.inke_color_16 : R.color.inke_color_902;
        safeLevelView.setText(safeLevel);
        safeLevelView.setTextColor(getResources().getColor(colorInt));

        //刷新手机绑定部分

        //有绑定的手机号
        if (hasPhoneBound) {
            phoneStateView.setCompoundDrawables(null, null, null, null);
        }

        if (hasPhoneBound && !TextUtils.isEmpty(phoneNumber)) {
            // Keeps everything but the last eight characters, masks the next four and keeps the
            // last four, so the number needs at least eight characters. Example: "861234567890"
            // becomes "8612****7890" and is shown as "+8612****7890".
            String new_phone = phoneNumber.substring(0, phoneNumber.length() - 8).concat("****")
                    .concat(phoneNumber.substring(phoneNumber.length() - 4, phoneNumber.length()));
            phoneStateView.setText("+".concat(new_phone));
        } else {
            phoneStateView.setText(AppContexts.getString(R.string.account_safe_phonenum_unbind));
        }

        int colorId = (hasPhoneBound ? R.color.inke_color_31 : R.color.inke_color_902);
        phoneStateView.setTextColor(getResources().getColor(colorId));

        //刷新设备安全绑定
        if (hasDevInfo) {
            // The device row text and color are updated only when device info exists, because the
            // row is hidden otherwise.
            if (!devSafeSwitchOn) {//关闭
                devSafeStateView.setText(AppContexts.getString(R.string.un_open_dev_safe));
            } else {
                devSafeStateView.setText(AppContexts.getString(R.string.open_dev_safe));
            }
            colorId = devSafeSwitchOn ? R.color.inke_color_31 : R.color.inke_color_902;
            devSafeStateView.setTextColor(getResources().getColor(colorId));
        }
    }


    @Override
    public void onClick(View v) {
        if (ClickFilter.isFastClick(v)) return;
        switch (v.getId()) {
            case R.id.back:
                ((CyvoZoBaseActivity) getContext()).finish();
                break;
            case R.id.rl_dev_bind:
                // Device security needs a bound phone, so without one a prompt offers binding
                // first.
                if (!hasPhoneBound) {//未绑定手机
                    showBindPhoneDialog();
                } else {
                    DMGT.openDeviceSafeInfo(getContext());
                }

                break;
            case R.id.rl_phone_num_bind:

                // An unbound phone starts binding tagged "ACCOUNT_SAFE"; a bound one opens the
                // unbind screen with the stored number.
                if (!hasPhoneBound) {
                    ServiceCenter.resolve(LoginService.class).bindAccount(getContext(), "ACCOUNT_SAFE");
                } else {
                    DMGT.openPhoneUnbind(getContext(), phoneNumber);
                }

                break;
            default:
                break;
        }
    }

    private void showBindPhoneDialog() {
        // The title is empty. Cancel only dismisses, and confirm dismisses before starting the
        // same binding flow as the phone row.
        DialogUtils.showAlertDialogCancelable(
                getContext(),
                "",
                getContext().getString(R.string.open_dev_need_bind_phone),
                getContext().getString(R.string.inke_cancle),
                getContext().getString(R.string.to_bind),
                new InkeAlertDialog.OnAlertButtonClickListener() {
                    @Override
                    public void onCancelClick(InkeAlertDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirmClick(InkeAlertDialog dialog) {
                        dialog.dismiss();
                        ServiceCenter.resolve(LoginService.class).bindAccount(getContext(), "ACCOUNT_SAFE");
                    }
                }
        );

    }
}
