/*
 * Shows conversion options with the current balance and starts the chosen conversion through
 * ConversionPresenter, whose results come back through the ConversionListCallback methods.
 * ViewParam.type sets the mode. "TYPE_POINT" loads the option list and the user point balance. Any
 * other type loads conversion records and the cash account. "TYPE_MONEY" also hides the
 * self-charge row and sends item taps to the money dialog. Clicks pass through RoomVisitorAspect's
 * around advice as a closure. Each confirmed conversion is signed with an MD5 of the product id,
 * nonce, timestamp, uid and session.
 */
package com.quavatro.cyvozo.business.commercial.gain.ui.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogTwoButton;
import com.quavatro.cyvozo.base.ui.dialog.LoadingDialog;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.commercial.gain.entity.CashAccountModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionPointListModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionPointModel;
import com.quavatro.cyvozo.business.commercial.gain.model.conversion.ConversionUtils;
import com.quavatro.cyvozo.business.commercial.gain.presenter.ConversionPresenter;
import com.quavatro.cyvozo.business.commercial.gain.ui.adapter.ConversionPointAdapter;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.helper.Md5Utils;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.widget.ListViewShowAll;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.dialog.InputTextDialog;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.user.account.BalanceManager;
import com.quavatro.cyvozo.user.account.UserAccountResultModel;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import rx.functions.Action1;

/**
 * 兑换列表
 */
public class ConversionListView extends CyvoZoBaseView implements View.OnClickListener, AdapterView.OnItemClickListener, ConversionListCallback {

    /**
     * Static description of the onClick execution. It is built once in the static initializer, and
     * onClick uses it to make a JoinPoint for each click.
     */
    private static JoinPoint.StaticPart onClickJoinPoint;

    private static final String TAG = ConversionListView.class.getSimpleName();

    public String conversionType = "";

    private ImageButton backButton;
    private TextView titleText;
    private TextView balanceText;
    private View selfChargeLayout;
    private ListViewShowAll chargeListView;
    private ConversionPointAdapter conversionAdapter;
    private ArrayList<ConversionPointModel> conversionPoints;
    private LoadingDialog loadingDialog;
    /**
     * Starts as ViewParam.index and is replaced by the server's point balance when the account
     * loads. The self-charge dialog shows this value and caps input at it.
     */
    public int accountPoint;
    /**
     * Null until onCashAccountLoaded runs. While null, the money dialog skips its balance check.
     */
    private CashAccountModel cashAccount;
    /**
     * The last account response. While null, the point dialog skips its balance check.
     */
    private UserAccountResultModel accountResult;

    // 自助充值弹框
    InputTextDialog inputDialog;
    ConversionPresenter conversionPresenter;

    @Override
    public void init() {
        super.init();

        setContentView(R.layout.account_conversion_list);
        conversionPresenter = new ConversionPresenter(this);
        // Seeding from index gives the self-charge dialog a limit before the balance request
        // returns.
        accountPoint = getViewParam().index;
        // type must not be null, because init, refresh and onItemClick all call equals on it.
        conversionType = getViewParam().type;
        setStatusContainer((ViewGroup) findViewById(R.id.container));
        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.title);
        titleText.setText(ResourceUtils.getString(R.string.charge_exchange));
        balanceText = (TextView) findViewById(R.id.txt_balance);
        selfChargeLayout = findViewById(R.id.layout_self_charge);
        selfChargeLayout.setOnClickListener(this);
        // Self charge converts points through the presenter, so it is hidden in money mode.
        if (conversionType.equals("TYPE_MONEY"))
            selfChargeLayout.setVisibility(View.GONE);
        chargeListView = (ListViewShowAll) findViewById(R.id.listview_chargeinfos);
        chargeListView.setOnItemClickListener(this);
        conversionAdapter = new ConversionPointAdapter((Activity) getContext(), conversionType);
        chargeListView.setAdapter(conversionAdapter);
        // The adapter keeps this same list. Loads refill it and notify instead of swapping it.
        conversionPoints = new ArrayList<>();
        conversionAdapter.setItems(conversionPoints);
    }

    /**
     * The host shows the page (OnePageSwipebackActivity.showView): its data is loaded then.
     */
    @Override
    public void onViewShow() {
        refresh();
        super.onViewShow();
    }

    @Override
    public void refresh() {
        super.refresh();

        // Only "TYPE_POINT" loads the option list and the point balance. Every other type,
        // including "TYPE_MONEY", loads records and the cash account instead.
        if (conversionType.equals("TYPE_POINT")) {
            conversionPresenter.loadConversionList();
            BalanceManager.getInstance().requestUserAccount().subscribe(balanceCallback);
        } else {
            conversionPresenter.loadConversionRecords();
            conversionPresenter.loadCashAccount();
        }
    }

    public ConversionListView(Context context) {
        super(context);
    }

    /**
     * Does nothing for a null context. An exception from show() is printed and swallowed, so the
     * caller gets no dialog and no error.
     */
    private static void showInputDialog(Context context, String content, InputTextDialog.OnInputButtonClickListener onDialogBtnClickListener, InputTextDialog.OnInputTextChangeListener onTextWatcherListener) {
        if (context != null) {
            InputTextDialog inputTextDialog = new InputTextDialog(context);
            inputTextDialog.setContent(content);
            inputTextDialog.setOnBtnClickListener(onDialogBtnClickListener);
            inputTextDialog.setOnTextWatcherListener(onTextWatcherListener);
            try {
                inputTextDialog.show();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The state array holds this view, v and the join point, in that order. The aspect's
        // aroundOnClick receives the closure built from it and decides whether the click body
        // runs.
        JoinPoint point = Factory.makeJP(onClickJoinPoint, this, this, v);
        RoomVisitorAspect aspect = RoomVisitorAspect.getInstance();
        Object[] state = {this, v, point};
        aspect.aroundOnClick(new ConversionListClosure(state).linkClosureAndJoinPoint(69648));
    }

    /**
     * Static, so the view arrives as owner. Back goes to the host activity's onBackPressed, and
     * the self-charge row opens the point input dialog.
     */
    static final void handleClick(final ConversionListView owner, View v, JoinPoint prejoinpoint) {
        switch (v.getId()) {

            case R.id.back:
                ((CyvoZoBaseActivity) owner.getContext()).onBackPressed();
                break;

            case R.id.layout_self_charge:
                // The prompt shows the cached accountPoint balance.
                showInputDialog(owner.getContext(), "账户：" + owner.accountPoint + "音票", new InputTextDialog.OnInputButtonClickListener() {
                    @Override
                    public void onCancel(InputTextDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(InputTextDialog dialog, long UserInputNumber) {
                        // Keeps the dialog so that onConversionCount can update its label later.
                        owner.inputDialog = dialog;
                        // Input above the balance is rejected: with a balance of 100, entering 150
                        // clears the field and resets the label. Entering 100 or less closes the
                        // dialog and converts that amount.
                        if (UserInputNumber > owner.accountPoint) {
                            ToastUtils.show("超过余额");
                            dialog.clearInput();
                            dialog.setExchangeNum("0钻石");
                        } else {
                            dialog.dismiss();
                            owner.conversionPresenter.convertPoints(UserInputNumber);
                        }
                    }
                }, new InputTextDialog.OnInputTextChangeListener() {
                    @Override
                    public void onBeforeChange(InputTextDialog dialog, String str) {

                    }

                    @Override
                    public void onAfterChange(InputTextDialog dialog, String str) {
                        owner.inputDialog = dialog;
                        // Empty input, whitespace and values of zero or less show zero without
                        // calling the presenter. A positive value asks the presenter to recompute
                        // via restartPointTask.
                        if (TextUtils.isEmpty(str.trim())) {
                            dialog.setExchangeNum("0钻石");
                        } else if (Long.valueOf(str) <= 0) {
                            dialog.setExchangeNum("0钻石");
                        } else {
                            owner.conversionPresenter.restartPointTask(Long.valueOf(str));
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Handles the user account response. Failure does nothing, and success goes on to update the
     * cached account and the display.
     */
    private Action1<ObjectResponse<UserAccountResultModel>> balanceCallback = new Action1<ObjectResponse<UserAccountResultModel>>() {
        @Override
        public void call(ObjectResponse<UserAccountResultModel> objectResponse) {
            handleResponse(objectResponse);
        }

        public void handleResponse(ObjectResponse<UserAccountResultModel> stdResp) {
            if (stdResp.success) {
                handleAccountSuccess(stdResp);
            } else {
                handleAccountFailure(stdResp);
            }
        }

        private void handleAccountSuccess(ObjectResponse<UserAccountResultModel> serverResp) {
            UserAccountResultModel model = serverResp.getData();
            // accountResult is stored even when dm_error is nonzero, so the point dialog then
            // checks against that response's account.
            accountResult = model;

            if (accountResult != null && accountResult.account != null) {
                // Only dm_error 0 updates the displayed balance and accountPoint.
                if (accountResult.dm_error == 0) {
                    balanceText.setText(String.valueOf(accountResult.account.point) + "音票");
                    accountPoint = accountResult.account.point;
                }
            }
        }

        private void handleAccountFailure(ObjectResponse<UserAccountResultModel> stdResp) {
        }
    };

    static {
        // Runs once at class load, so onClickJoinPoint is ready before any click.
        Factory factory = new Factory("ConversionListView.java", ConversionListView.class);
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.commercial.gain.ui.view.ConversionListView", "android.view.View", "v", "", "void"), 198);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only taps in the conversion list are handled. "TYPE_MONEY" opens the money dialog, and
        // any other type opens the point dialog.
        switch (parent.getId()) {
            case R.id.listview_chargeinfos: {
                if (conversionType.equals("TYPE_MONEY"))
                    showMoneyConversionDialog(position);
                else
                    showPointConversionDialog(position);
            }
            break;
            default:
                break;
        }
    }

    private void showPointConversionDialog(final int position) {
        final ConversionPointModel pointModel = conversionAdapter.getItem(position);

        // A null row shows an empty-data toast and opens no dialog.
        if (pointModel == null) {
            ToastUtils.show(ResourceUtils.getString(R.string.charge_empty_data));
            return;
        }
        // The check runs only once an account response is cached. For example, 80 points against
        // an option costing 100 shows the not-enough toast and stops.
        if (accountResult != null && accountResult.account != null) {
            if (accountResult.account.point < pointModel.point) {
                ToastUtils.show(ResourceUtils.getString(R.string.charge_point_not_enough));
                return;
            }
        }

        final InkeDialogTwoButton tipDialog = InkeDialogTwoButton.newInstance(getContext());
        DecimalFormat df = new DecimalFormat("###################.###########");
        String gold = df.format(pointModel.gold);
        tipDialog.setContent(ResourceUtils.formatString(R.string.charge_conversion_tip, String.valueOf(pointModel.point), String.valueOf(gold)));
        tipDialog.setOnBtnClickListener(new InkeDialogTwoButton.ButtonListener() {

            @Override
            public void onLeftBtnClicked(InkeDialogTwoButton btn) {
                btn.dismiss();
            }

            @Override
            public void onRightBtnClicked(InkeDialogTwoButton btn) {
                btn.dismiss();

                // Each confirmation gets a fresh nonce and a timestamp in seconds. These are
                // joined with the product id, uid and session using '#', and the MD5 of that text
                // is passed with them to exchangeProp. For example, product 7, nonce 42, time
                // 1000, uid 9 and session s hash "7#42#1000#9#s".
                int nonce = ConversionUtils.randomNonce();
                long timestamp = ConversionUtils.currentTimeSeconds();

                String secret = Md5Utils.md5OfBytes((pointModel.product_id + "#" + nonce + "#" + timestamp + "#"
                        + UserManager.getInstance().getUid() + "#" + UserManager.getInstance().getSession()).getBytes());

                conversionPresenter.exchangeProp(pointModel.product_id, nonce, timestamp, secret);
            }
        });

        tipDialog.show();
    }

    private void showMoneyConversionDialog(final int position) {
        final ConversionPointModel pointModel = conversionAdapter.getItem(position);

        if (pointModel == null) {
            ToastUtils.show(ResourceUtils.getString(R.string.charge_empty_data));
            return;
        }

        if (cashAccount != null) {
            // Compares cash_money with the option's money price, but only once the cash account is
            // loaded. For example, 10 against a price of 20 shows the not-enough toast and stops.
            if (cashAccount.cash_money < pointModel.money) {
                ToastUtils.show(ResourceUtils.getString(R.string.charge_hongbao_not_enough));
                return;
            }
        }

        final InkeDialogTwoButton tipDialog = InkeDialogTwoButton.newInstance(getContext());
        DecimalFormat df = new DecimalFormat("###################.###########");
        String gold = df.format(pointModel.gold);
        tipDialog.setContent(ResourceUtils.formatString(R.string.charge_hongbao_tip, String.valueOf(pointModel.money), String.valueOf(gold)));
        tipDialog.setOnBtnClickListener(new InkeDialogTwoButton.ButtonListener() {

            @Override
            public void onLeftBtnClicked(InkeDialogTwoButton btn) {
                btn.dismiss();
            }

            @Override
            public void onRightBtnClicked(InkeDialogTwoButton btn) {
                btn.dismiss();

                // Signs the request the same way as the point dialog but sends it through
                // exchangeCoinProp.
                int nonce = ConversionUtils.randomNonce();
                long timestamp = ConversionUtils.currentTimeSeconds();

                String secret = Md5Utils.md5OfBytes((pointModel.product_id + "#" + nonce + "#" + timestamp + "#"
                        + UserManager.getInstance().getUid() + "#" + UserManager.getInstance().getSession()).getBytes());

                conversionPresenter.exchangeCoinProp(pointModel.product_id, nonce, timestamp, secret);
            }
        });

        tipDialog.show();
    }

    @Override
    public void onErrorMessage(String errorMsg) {

    }

    @Override
    public void onConversionCount(int goldNum) {

        // inputDialog is set by the self-charge listeners. An empty field shows zero, and
        // otherwise the count is shown with the unit, so 30 gives "30" plus the unit.
        if (TextUtils.isEmpty(inputDialog.getInput())) {
            inputDialog.setExchangeNum("0钻石");
        } else {
            inputDialog.setExchangeNum(String.valueOf(goldNum) + "钻石");
        }
    }

    @Override
    public void onToastMessage(String errorMsg) {
        // Shows a fixed failure text and ignores errorMsg.
        ToastUtils.show("兑换失败");
    }

    @Override
    public void hideLoading() {
        // Follows the same steps as a successful onConversionPropLoaded: it dispatches message
        // 2079, re-requests the balance into balanceCallback and shows the success toast.
        MessageDispatcher.getInstance().dispatch(2079, 0, 0, null);

        BalanceManager.getInstance().requestUserAccount().subscribe(balanceCallback);
        ToastUtils.show(ResourceUtils.getString(R.string.charge_conversion_success));
    }

    @Override
    public void onConversionListLoaded(ConversionPointListModel model) {
        //关闭动画
        statusView.hideLoading();

        // Only a successful, non-empty list replaces the rows. An empty or failed response keeps
        // the current rows, and the spinner is hidden either way.
        if (model != null && model.dm_error == 0 && model.list != null && model.list.size() >= 1) {
            conversionPoints.clear();
            conversionPoints.addAll(model.list);
            conversionAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void getConversionListFail() {
        //关闭动画
        statusView.hideLoading();
        statusView.showFailure();
    }

    @Override
    public void getConversionListStart() {
        //开始显示动画
        statusView.showLoading();
    }

    @Override
    public void getConversionPropStart() {
        // A new dialog is made for each request and stored, so the loaded, submitted and fail
        // callbacks can dismiss it.
        loadingDialog = new LoadingDialog(getContext());
        loadingDialog.setMessage(ResourceUtils.getString(R.string.charge_conversion_crop));
        loadingDialog.show();
    }

    @Override
    public void onConversionPropLoaded(BaseModel model) {
        CommonUtils.dismissDialogSafely(loadingDialog);
        // On success it dispatches message 2079, reloads the point balance and shows a toast.
        // Otherwise it shows the server's error_msg, or a generic failure text when there is none.
        if (model != null && model.dm_error == 0) {
            MessageDispatcher.getInstance().dispatch(2079, 0, 0, null);

            BalanceManager.getInstance().requestUserAccount().subscribe(balanceCallback);
            ToastUtils.show(ResourceUtils.getString(R.string.charge_conversion_success));

        } else {
            if (model == null || TextUtils.isEmpty(model.error_msg)) {
                ToastUtils.show(ResourceUtils.getString(R.string.operation_failure));
            } else {
                ToastUtils.show(model.error_msg);
            }
        }

    }

    @Override
    public void onConversionSubmitted(BaseModel model) {
        CommonUtils.dismissDialogSafely(loadingDialog);
        // On success it asks the presenter for the cash account again instead of the point
        // balance. Failures are reported the same way as in onConversionPropLoaded.
        if (model != null && model.dm_error == 0) {

            if (conversionPresenter != null) {
                conversionPresenter.loadCashAccount();
            }
            ToastUtils.show(ResourceUtils.getString(R.string.charge_conversion_success));

        } else {
            if (model == null || TextUtils.isEmpty(model.error_msg)) {
                ToastUtils.show(ResourceUtils.getString(R.string.operation_failure));
            } else {
                ToastUtils.show(model.error_msg);
            }
        }

    }

    @Override
    public void getConversionPropFail() {
        // Only closes the loading dialog and shows no message.
        CommonUtils.dismissDialogSafely(loadingDialog);
    }

    @Override
    public void onCashAccountLoaded(CashAccountModel cashAccountModel) {
        // Stored even when null, which turns off the money dialog's balance check. A non-null
        // account shows cash_money with the currency unit.
        cashAccount = cashAccountModel;

        if (cashAccountModel != null) {
            balanceText.setText(String.valueOf(cashAccountModel.cash_money) + "元");
        }
    }

}
