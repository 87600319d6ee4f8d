/*
 * Shows the user's gain page: a points balance, the money it converts to, and a withdraw entry.
 * CashGainPresenter loads the conversion rate, the bind state and the cash limit, and reports back
 * through the CashMoneyCallback methods. The rate is reloaded on show, on hide and whenever
 * message 2079 is dispatched while the view is attached. Tapping the cash entry loads the
 * withdrawal limit, which is compared with the loaded money to choose between a confirm dialog and
 * a toast. A WxUserInfo event stores the unionid under the same "wechat_unionid" preference as the
 * first withdrawal step.
 */
package com.quavatro.cyvozo.business.commercial.gain.ui.view;

import android.content.Context;
import android.support.v4.widget.Space;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.business.commercial.gain.activate.presenter.ActiveEventPresenter;
import com.quavatro.cyvozo.business.commercial.gain.entity.CashMoneyNewModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionIsBindModel;
import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionRateModel;
import com.quavatro.cyvozo.business.commercial.gain.presenter.CashGainPresenter;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.MessageListener;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.mechanism.thirdpart.weixin.bean.WxUserInfo;

import de.greenrobot.event.EventBus;

public class MyGainView extends CyvoZoBaseView implements View.OnClickListener, CashMoneyCallback {
    private GlobalTitleBar titleBar;
    private RelativeLayout bignumLayout;
    private LinearLayout yingbiMoneyLayout;
    private LinearLayout yingbiRecordLayout;
    private LinearLayout gainChargeLayout;
    private LinearLayout hongbaoRecordLayout;
    private TextView yingbiText;
    private TextView yingbiMoneyText;
    private TextView chargeText;
    private TextView hongbaoText;
    private TextView cashView;
    private TextView cashActiveView;
    private TextView hongbaoChargeView;
    private TextView withdrawCashText;
    private TextView bignumCashText;
    private TextView bignumActiveText;
    private TextView activeTitleText;
    private ImageView ruleIcon;
    private Space cashSpaceMiddle;
    private Space chargeSpaceMiddle;
    /**
     * Holds the last rate accepted by onRateLoaded and is never null after init, so
     * handleCashMoney can compare against it before any load succeeds.
     */
    private ConversionRateModel rateModel;
    private ConversionIsBindModel isBindModel;
    private RelativeLayout activeEventLayout;
    private CashGainPresenter gainPresenter;
    private ActiveEventPresenter activatePresenter;
    private String url = "";
    /**
     * Kept so a tap that arrives while the dialog is already showing does not open a second
     * dialog.
     */
    private OkCashDialog okCashDialog;

    public MyGainView(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.account_my_gain);
        // Both presenters are created before any view work, because loadActiveEvent and the
        // CashGainPresenter callbacks use them.
        this.activatePresenter = new ActiveEventPresenter(this);
        this.gainPresenter = new CashGainPresenter(this);
        this.titleBar = ((GlobalTitleBar) findViewById(R.id.titlebar));
        this.titleBar.setVisibleTitleBarView(View.GONE);
        this.titleBar.setTitle(ResourceUtils.getString(R.string.userhome_my_gain));
        this.titleBar.setOnClick(new GlobalTitleBar.TitleBarClickListener() {
            @Override
            public void onBackClick() {
                ((CyvoZoBaseActivity) MyGainView.this.getContext()).finish();
            }
        });
        this.titleBar.setSubTitle(ResourceUtils.getString(R.string.charge_common_problems));
        this.titleBar.setSubTitleStyle(ResourceUtils.getAppContext(), R.style.inke_new_titlebar_offen_que);
        this.titleBar.setOnSubTitleClick(new GlobalTitleBar.SubTitleClickListener() {
            @Override
            public void onSubTitleClick() {
                // The fast-double-click check is keyed on the title bar, so rapid subtitle taps
                // open the common-problems web page only once.
                if (!ClickUtils.isFastDoubleClick(MyGainView.this.titleBar)) {
                    WebKitParam param = new WebKitParam(ResourceUtils.getString(R.string.url_inke_problem), false);
                    InKeWebActivity.openLink(MyGainView.this.getContext(), param);
                }
            }
        });
        this.bignumLayout = ((RelativeLayout) findViewById(R.id.rly_bignum));
        this.yingbiMoneyLayout = ((LinearLayout) findViewById(R.id.lly_yingbi_money));
        this.yingbiRecordLayout = ((LinearLayout) findViewById(R.id.ly_yingbi_record));
        this.yingbiRecordLayout.setOnClickListener(this);
        this.yingbiText = ((TextView) findViewById(R.id.tv_yingbi));
        this.yingbiMoneyText = ((TextView) findViewById(R.id.tv_yingbi_money));
        this.gainChargeLayout = ((LinearLayout) findViewById(R.id.ly_gain_charge));
        this.chargeText = ((TextView) findViewById(R.id.tv_charge));
        this.chargeText.setOnClickListener(this);
        this.withdrawCashText = ((TextView) findViewById(R.id.tv_withdraw_cash));
        this.withdrawCashText.setOnClickListener(this);
        this.bignumCashText = ((TextView) findViewById(R.id.tv_bignum_cash));
        this.bignumCashText.setOnClickListener(this);
        this.bignumActiveText = ((TextView) findViewById(R.id.tv_bignum_active));
        this.activeEventLayout = ((RelativeLayout) findViewById(R.id.active_event));
        this.activeEventLayout.setOnClickListener(this);
        this.activeTitleText = ((TextView) findViewById(R.id.active_title));
        this.hongbaoRecordLayout = ((LinearLayout) findViewById(R.id.ly_hongbao_record));
        this.hongbaoRecordLayout.setOnClickListener(this);
        this.hongbaoText = ((TextView) findViewById(R.id.tv_hongbao));
        this.hongbaoChargeView = ((TextView) findViewById(R.id.tv_hongbao_charge));
        this.hongbaoChargeView.setOnClickListener(this);
        this.cashView = ((TextView) findViewById(R.id.tv_get_cash));
        this.cashView.setOnClickListener(this);
        this.cashActiveView = ((TextView) findViewById(R.id.tv_get_cash_active));
        this.ruleIcon = ((ImageView) findViewById(R.id.image_view_hongbao_icon_rule));
        this.ruleIcon.setOnClickListener(this);
        this.cashSpaceMiddle = ((Space) findViewById(R.id.cash_space_middle));
        this.chargeSpaceMiddle = ((Space) findViewById(R.id.charge_space_middle));
        // The activity entry row is only made visible by setActivityEntryOpen; this load starts
        // the request that can lead to it.
        this.activatePresenter.loadActiveEvent();
        // A new ConversionRateModel stands in until the first successful rate load replaces it.
        this.rateModel = new ConversionRateModel();
        // The message listener is added on attach and removed on detach together with the
        // EventBus registration.
    }

    public void setActivityEntryOpen() {
        this.activeEventLayout.setVisibility(View.VISIBLE);
    }

    public void setActiveTitle(String title) {
        this.activeTitleText.setText(title);
    }

    public void setURL(String url) {
        this.url = url;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
        registerMessageListener();
    }

    private void registerMessageListener() {
        MessageDispatcher.getInstance().addListener(2079, this.messageListener);
    }

    private void unregisterEvents() {
        EventBus.getDefault().unregister(this);
        MessageDispatcher.getInstance().removeListener(2079, this.messageListener);
    }

    /**
     * Whatever arguments message 2079 carries, the only effect is a reload of the conversion rate.
     */
    private MessageListener messageListener = new MessageListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object mObject) {
            MyGainView.this.gainPresenter.loadConversionRate();
        }
    };

    private void showBindFailToast(int what) {
        ToastUtils.show(ResourceUtils.getString(R.string.charge_bind_fail));
    }

    @Override
    public void onShow() {
        super.onShow();
        this.gainPresenter.loadConversionRate();
        this.gainPresenter.loadConversionIsBind();
    }

    @Override
    public void onHide() {
        super.onHide();
        this.gainPresenter.loadConversionRate();
    }

    @Override
    public void onClick(View view) {
        // A second tap on the same view within the fast-double-click window is dropped before any
        // routing.
        if (ClickUtils.isFastDoubleClick(view)) {
            return;
        }
        switch (view.getId()) {
            case R.id.ly_yingbi_record:
                DMGT.showRecordList(getContext(), "TYPE_POINT_VIEW");
                break;
            case R.id.tv_bignum_cash:
                // This starts the withdraw check; its answer comes back through onCashMoneyLoaded
                // into handleCashMoney.
                this.gainPresenter.loadCashMoney();
                break;
        }
    }

    @Override
    public void onRateLoaded(ConversionRateModel conversionRateModel) {
        if ((conversionRateModel != null) && (conversionRateModel.dm_error == 0)) {
            this.rateModel = conversionRateModel;
            this.yingbiText.setText(String.valueOf(this.rateModel.point));
            this.yingbiMoneyLayout.setVisibility(View.VISIBLE);
            this.yingbiMoneyText.setText(String.format(getContext().getString(R.string.gain_can_get_money), "" + this.rateModel.money));
        }
    }

    @Override
    public void onIsBindLoaded(ConversionIsBindModel bindModel) {
        this.isBindModel = bindModel;
    }

    /**
     * Opens the confirm dialog only when the loaded money reaches the server's limit_money. For
     * example, money 8 and limit_money 10 show a toast naming 10 as the minimum, while money 12
     * opens the dialog with the same data.
     */
    private void handleCashMoney(CashMoneyNewModel moneyModel) {
        if ((moneyModel != null) && (moneyModel.dm_error == 0) && (this.rateModel != null)) {
            boolean reach = this.rateModel.money >= moneyModel.data.limit_money;
            if (reach) {
                showOkCashDialog(moneyModel.data);
            } else {
                ToastUtils.show("提现金额不能低于" + moneyModel.data.limit_money + "元！");
            }
        }
    }

    @Override
    public void onCashMoneyLoaded(CashMoneyNewModel cashMoneyNewModel) {
        handleCashMoney(cashMoneyNewModel);
    }

    private void showOkCashDialog(CashMoneyNewModel.DataBean dataBean) {
        // A dialog is created with the current data unless one is already showing. The isShowing
        // check keeps it from being shown twice over itself.
        if (this.okCashDialog == null || !this.okCashDialog.isShowing()) {
            this.okCashDialog = new OkCashDialog(this.getContext(), dataBean);
        }
        if (!this.okCashDialog.isShowing()) {
            this.okCashDialog.show();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterEvents();
    }

    /**
     * Only stores the unionid for later use and sends no bind request; a null event shows the
     * bind-failure toast.
     */
    public void onEventMainThread(WxUserInfo event) {
        if (event == null) {
            showBindFailToast(-1);
        } else {
            PreferenceManager.getInstance().putString("wechat_unionid", event.unionid);
            PreferenceManager.getInstance().commit();
        }
    }

    private static final String TAG = MyGainView.class.getSimpleName();
}
