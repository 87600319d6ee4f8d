/*
 * Recharge screen that shows the account balance, a grid of charge packages, two payment-channel
 * tiles and a confirm button, with data supplied through ChargeContract by a presenter set via
 * setPresenter. The shared field payType is set by setPayChannel and read both when requesting the
 * package list and when submitting a payment, so switching channel reloads the packages for that
 * channel. onLoad must run first, because it inflates the layout, builds the channel tiles and
 * selects Alipay. Presenter calls are skipped until a presenter is set. The view registers with
 * EventBus while attached, so a GiftWallEvent refreshes the balance.
 */
package com.quavatro.cyvozo.business.commercial.pay.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyvozo.gift.giftwall.event.GiftWallEvent;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.LoadingDialog;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.commercial.pay.ChargeContract;
import com.quavatro.cyvozo.business.commercial.pay.PayCardUtils;
import com.quavatro.cyvozo.business.commercial.pay.entity.PaymentInfo;
import com.quavatro.cyvozo.business.commercial.pay.entity.PaymentInfoListModel;
import com.quavatro.cyvozo.business.commercial.pay.entity.PaymentMoreShowModel;
import com.quavatro.cyvozo.business.commercial.pay.ui.adapter.ChargeInfosAdapter;
import com.quavatro.cyvozo.business.commercial.pay.ui.adapter.MorePayAdapter;
import com.quavatro.cyvozo.common.audio.TextStyleHelper;
import com.quavatro.cyvozo.common.audio.UserViewHelper;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.ScreenUtils;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.mechanism.LoadingView;
import com.quavatro.cyvozo.mechanism.network.HtmlUrl;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackPayConfirm;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackPayLevelSelected;
import com.quavatro.cyvozo.user.account.UserAccountResultModel;
import com.quavatro.cyvozo.logger.IKLog;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ChargeView extends CyvoZoBaseView implements View.OnClickListener,
		AdapterView.OnItemClickListener, ChargeContract.ChargeView {

	private String sourceData;

	private String sourceType;
	private GlobalTitleBar titleBar;
	private TextView balanceText;
	private Button confirmButton;

	/**
	 * Holds only "alipay" or "weixin", as assigned by setPayChannel. The default matches the
	 * Alipay tile that initPayChannels selects.
	 */
	private String payType = "alipay";

	private GridViewShowAll chargeInfoGrid;
	private LinearLayout payContainer = null;
	private ScrollView accountScroll = null;
	private LoadingView statusView = null;
	private LoadingDialog loadingDialog = null;

	private ChargeInfosAdapter chargeInfosAdapter;
	/**
	 * showPaymentInfos clears and refills this same list in place and then notifies the adapter
	 * that received it through setItems in onLoad.
	 */
	private ArrayList<PaymentInfo> paymentInfos = new ArrayList<PaymentInfo>();
	private ArrayList<PaymentMoreShowModel> paymentChannels = new ArrayList<PaymentMoreShowModel>();
	private MorePayAdapter moreChannelAdapter = null;
	private Context context = null;

	private ChargeContract.ChargeActions presenter;
	private String orderId = null;
	private int points = 0;
	private TextView knowAccountText;
	private com.google.gson.Gson gson = null;

	public ChargeView(Context context) {
		super(context);
		// Both constructors set context; onLoad still checks it before setting the balance text.
		this.context = context;
	}

	public ChargeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	public void onLoad() {
		super.onLoad();
		// The layout must be set before any findViewById call below, or those lookups return null.
		setContentView(R.layout.account_charge);

		// String.valueOf turns a null param into the text "null". sourceData is later sent as the
		// enter field of both tracking events.
		sourceData = String.valueOf(getViewParam().data);
		sourceType = String.valueOf(getViewParam().type);

		// Page loader over the container: markReady shows its loading state, and hideLoading and
		// showEmpty switch it.
		statusView = this.createPageLoader((ViewGroup) findViewById(R.id.container));
		loadingDialog = new LoadingDialog(context);

		titleBar = (GlobalTitleBar) findViewById(R.id.titlebar);
		titleBar.setVisibleTitleBarView(View.GONE);
		titleBar.setTitle(AppContexts.getString(R.string.homepage_account));

		titleBar.setOnClick(new GlobalTitleBar.BackClickListener() {
			@Override
			public void onBackClick() {
				((CyvoZoBaseActivity) ChargeView.this.getContext()).finish();
			}

		});
		balanceText = (TextView) findViewById(R.id.txt_balance);
		if (context != null) {
			balanceText.setText(context.getText(R.string.charge_view_balance_none));
		}
		accountScroll = (ScrollView) findViewById(R.id.scroll_account_change);
		accountScroll.smoothScrollTo(0, 20);

		chargeInfoGrid = (GridViewShowAll) findViewById(R.id.gridview_chargeinfos);
		chargeInfoGrid.setOnItemClickListener(this);
		// The context is cast to Activity here and in initPayChannels, so this view must be
		// created with an Activity context.
		chargeInfosAdapter = new ChargeInfosAdapter((Activity) getContext());
		chargeInfoGrid.setAdapter(chargeInfosAdapter);
		chargeInfosAdapter.setItems(paymentInfos);
		knowAccountText = (TextView) findViewById(R.id.tv_user_know_account_charge);
		TextStyleHelper.setColoredText(knowAccountText, AppContexts.getString(R.string.user_known_account_charge),
				6, 14, getContext().getResources().getColor(R.color.inke_color_1), false, 0);
		knowAccountText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				WebKitParam webKitParam = new WebKitParam(HtmlUrl.URL_CHARGE_KNOWN.getUrl());
				InKeWebActivity.openLink(getContext(), webKitParam);
			}
		}
		);

		confirmButton = (Button) findViewById(R.id.btn_charge_confirm);
		confirmButton.setOnClickListener(this);

		// Runs last because it looks up the pay container and ends with setPayChannel, which needs
		// both channel tiles to exist.
		initPayChannels();

	}


	PayChannelView wechatChannelView = null;
	PayChannelView alipayChannelView = null;


	/**
	 * Builds the two channel tiles with a width of (screen width minus 60dp) / 3. For example, on
	 * a 1080px-wide screen at density 3, 60dp is 180px, so each tile is (1080 - 180) / 3 = 300px
	 * wide. Alipay is added to the container first, so it comes first in the layout.
	 */
	private void initPayChannels() {

		PaymentMoreShowModel paymentMoreShowModelwx = new PaymentMoreShowModel();
		paymentMoreShowModelwx.title = AppContexts.getString(R.string.charge_view_wechat_pay);
		paymentMoreShowModelwx.content = AppContexts.getString(R.string.charge_view_pay_txt_none);
		paymentMoreShowModelwx.drawable_icon = R.drawable.charge_view_wechat_icon;

		PaymentMoreShowModel paymentMoreShowModelali = new PaymentMoreShowModel();
		paymentMoreShowModelali.title = AppContexts.getString(R.string.charge_view_ali_pay);
		paymentMoreShowModelali.content = AppContexts.getString(R.string.charge_view_pay_txt_none);
		paymentMoreShowModelali.drawable_icon = R.drawable.charge_view_alipay_icon;

		wechatChannelView = new PayChannelView(context, paymentMoreShowModelwx, false);
		wechatChannelView.setViewWidth((ScreenUtils.getScreenWidth(this.getContext())
				- DensityUtils.dip2px(this.getContext(), 60.0F)) / 3);
		alipayChannelView = new PayChannelView(context, paymentMoreShowModelali, true);
		alipayChannelView.setViewWidth((ScreenUtils.getScreenWidth(this.getContext())
				- DensityUtils.dip2px(this.getContext(), 60.0F)) / 3);

		payContainer = (LinearLayout) findViewById(R.id.charge_view_pay_container);
		payContainer.addView(alipayChannelView);
		payContainer.addView(wechatChannelView);

		// 2: 微信支付
		wechatChannelView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The channel must be set before reloading, because getDiamondPackage picks its
				// request argument from payType.
				setPayChannel(2);
				getDiamondPackage();
			}
		});

		// 1: 支付宝支付
		alipayChannelView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setPayChannel(1);
				getDiamondPackage();
			}
		});

		moreChannelAdapter = new MorePayAdapter((Activity) context);
		moreChannelAdapter.setItems(paymentChannels);
		// Makes the initial tile selection agree with the default payType of "alipay".
		setPayChannel(1);

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The guard keeps a repeated attach from registering the same subscriber twice, which
		// EventBus rejects with an exception.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// With no presenter set, neither the balance nor the packages are reloaded on resume.
		if (presenter != null) {
			presenter.loadAccount();
			getDiamondPackage();
		}
	}

	/**
	 * Maps payType to the list request argument: "alipay" sends "1", and every other value, in
	 * practice "weixin", sends "0".
	 */
	private void getDiamondPackage() {
		if (presenter != null) {

			if ("alipay".equals(payType)) {
				presenter.loadPaymentList("1");
			} else {
				presenter.loadPaymentList("0");
			}
		}
	}

	@Override
	public void onRelease() {
		super.onRelease();
	}

	// 刷新账户信息
	public void onEventMainThread(GiftWallEvent event) {
		// greenrobot EventBus calls onEventMainThread on the main thread, so the account reload
		// starts there after any GiftWallEvent.
		if (presenter != null) {
			presenter.loadAccount();
		}
	}

	// 获取钻石套餐.
	@Override
	public void markReady() {
		super.markReady();
		// The loading state is shown even when no presenter is set. statusView is only created in
		// onLoad, so this needs onLoad to have run.
		this.statusView.showLoading();
		if (presenter != null) {
			getDiamondPackage();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		switch (parent.getId()) {
		case R.id.gridview_chargeinfos:
			PaymentInfo paymentInfo = chargeInfosAdapter.getItem(position);
			// The selection moves and the grid redraws before the null check, so a null item is
			// still highlighted while only a toast reports it.
			chargeInfosAdapter.setSelectedPosition(position);
			chargeInfosAdapter.notifyDataSetChanged();
			if (paymentInfo != null) {

				TrackPayLevelSelected dataSelected = new TrackPayLevelSelected();
				dataSelected.enter = sourceData;
				// Tracks the chosen level as the package's pay_money formatted as a whole amount
				// by UserViewHelper.
				dataSelected.level = String.valueOf(UserViewHelper.formatMoneyWhole(paymentInfo.pay_money));
				Trackers.sendTrackData(dataSelected);

			} else {
				ToastUtil.show(AppContexts.getString(R.string.charge_empty_data));
			}
			break;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Pairs with the registration in onAttachedToWindow, so a detached view stops receiving
		// GiftWallEvent.
		EventBus.getDefault().unregister(this);
	}

	/* ---------------------event operation---------------------------------------------- */
	// Btn OnClick Event
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_charge_confirm:
			submitPayment(payType);
			break;
		}
	}

	/* ---------------------event operation end----------------------------------------------- */

	/**
	 * 按所选支付方式提交当前选中的套餐
	 *
	 * @param payType "weixin" 或 "alipay"
	 */
	private void submitPayment(String payType) {
		// Returns silently when nothing is selected (position below 0) or the selected item is
		// null, and in those cases no dialog or tracking event is produced.
		if (chargeInfosAdapter == null || payType == null) {
			return;
		}

		int position = chargeInfosAdapter.getSelectedPosition();
		if (position >= 0) {
			PaymentInfo paymentInfo = chargeInfosAdapter.getItem(position);
			if (paymentInfo == null) {
				return;
			}
			// The dialog stays up until showError dismisses it through UserViewHelper.
			if (loadingDialog != null && !loadingDialog.isShowing()) {
				loadingDialog.show();
			}
			if (payType.equals("weixin")) {
				presenter.payWithWeChat(paymentInfo.id, "weixin", "", "");
			} else if (payType.equals("alipay")) {
				presenter.payWithAlipay(paymentInfo.id, "alipay");
			}

			// The confirm event is tracked right after the pay request is issued, whichever
			// channel was used.
			TrackPayConfirm dataConfirm = new TrackPayConfirm();
			dataConfirm.enter = sourceData;
			dataConfirm.level = String.valueOf(UserViewHelper.formatMoneyWhole(paymentInfo.pay_money));
			Trackers.sendTrackData(dataConfirm);

		}
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a null result intent is handled, with a retry toast. Any non-null data has no
		// effect here.
		if (data == null) {
			ToastUtil.show(AppContexts.getString(R.string.charge_failure_retry));
			return;
		}
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	@Override
	public void hideLoading() {
		statusView.hideLoading();
	}

	@Override
	public void showError() {
		// Closes the dialog opened by submitPayment; the page loader is left as it is.
		UserViewHelper.dismissDialog(loadingDialog);
	}

	@Override
	public void showEmpty() {
		statusView.showEmptyState();
	}

	private void setFirstDiamondDefault(PaymentInfoListModel model) {
		if (chargeInfosAdapter == null) {
			IKLog.error("setFirstDiamondDefault-->chargeInfosAdapter ==null");
		} else {
			// PayCardUtils chooses the highlighted position from the package list and the model's
			// defalut_id.
			int defaultPosition = PayCardUtils.findDefaultPosition(model.payments, model.defalut_id);
			chargeInfosAdapter.setSelectedPosition(defaultPosition);
		}
	}

	private void showPaymentInfos(PaymentInfoListModel model) {
		if (paymentInfos == null || chargeInfosAdapter == null) {
			IKLog.error("notifyDataChanged-->mPaymentInfos 或者 chargeInfosAdapter==null");
		} else {
			// Clearing before addAll replaces the previous channel's packages rather than
			// appending to them.
			paymentInfos.clear();
			paymentInfos.addAll(model.payments);
			chargeInfosAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setUserAccount(UserAccountResultModel result) {
		this.points = result.account.point;
		// The pattern has no grouping and drops trailing zeros. For example, a gold value of 12.50
		// shows as "12.5", 100.0 shows as "100", and up to 11 fraction digits are kept.
		DecimalFormat decimalFormat = new DecimalFormat("###################.###########");
		String goldText = decimalFormat.format(result.account.gold);
		balanceText.setText(goldText);
	}

	@Override
	public void setDiamondPackage(PaymentInfoListModel model) {
		// The default selection is set before the list is refreshed, so the single
		// notifyDataSetChanged in showPaymentInfos draws the grid already highlighted. Setting the
		// channel here does not trigger another package request.
		setFirstDiamondDefault(model);
		setPayChannel(model.defalut_channel);
		showPaymentInfos(model);
	}

	/**
	 * Must be called before onResume or markReady for the account and package loads to happen.
	 */
	public void setPresenter(ChargeContract.ChargeActions presenter) {
		this.presenter = presenter;
	}

	// 1: 支付宝, 2: 微信
	private void setPayChannel(int channel) {
		// 1 selects Alipay and 2 selects WeChat, updating both payType and the tile highlights.
		// Any other value, including an unknown defalut_channel, leaves both unchanged. It needs
		// initPayChannels to have created both tiles.
		switch (channel) {
			case 1:
				payType = "alipay";
				wechatChannelView.setChoice(false);
				alipayChannelView.setChoice(true);
				break;
			case 2:
				payType = "weixin";
				wechatChannelView.setChoice(true);
				alipayChannelView.setChoice(false);
				break;
			default:
				break;
		}
	}

}
