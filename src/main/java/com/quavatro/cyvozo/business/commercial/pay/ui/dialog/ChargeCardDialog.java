/*
 * Shows a bottom-anchored recharge dialog that lists pay cards, lets the user pick a card and a
 * payment channel, shows the balance and up to three promo tip lines, and starts a payment on
 * confirm. Building the dialog creates the presenter, creates the channel views and asks the
 * presenter for cards; the presenter then calls back into showPayCards, hideLoading, showError and
 * showAccount. Card selection arrives through onItemSelected and channel selection through
 * selectChannel, and the two fields they set are read together by pay. While attached to a window,
 * the dialog listens on EventBus to refresh the account or close itself.
 */
package com.quavatro.cyvozo.business.commercial.pay.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvozo.gift.giftwall.event.GiftWallEvent;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.base.ui.dialog.LoadingDialog;
import com.quavatro.cyvozo.base.ui.recycleview.GlowRecyclerView;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.commercial.pay.CardPayContracts;
import com.quavatro.cyvozo.business.commercial.pay.PayCardUtils;
import com.quavatro.cyvozo.business.commercial.pay.entity.PayCardInfoListModel;
import com.quavatro.cyvozo.business.commercial.pay.entity.PaymentInfo;
import com.quavatro.cyvozo.business.commercial.pay.entity.PaymentMoreShowModel;
import com.quavatro.cyvozo.business.commercial.pay.model.PayApiImpl;
import com.quavatro.cyvozo.business.commercial.pay.presenter.CardPayPresenter;
import com.quavatro.cyvozo.business.commercial.pay.ui.adapter.PayCardAdapter;
import com.quavatro.cyvozo.business.commercial.pay.ui.adapter.PayCardItemHolder;
import com.quavatro.cyvozo.business.commercial.pay.ui.view.PayChannelView;
import com.quavatro.cyvozo.common.audio.UserViewHelper;
import com.quavatro.cyvozo.common.widget.dialog.InkeLoadingDialog;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.event.CloseDialogEvent;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackPayConfirm;
import com.quavatro.cyvozo.user.account.UserAccountResultModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 充值对话框
 */

public class ChargeCardDialog extends CommonDialog implements CardPayContracts.CardPayView,
        PayCardAdapter.OnItemSelectListener {

    private static final String TAG = ChargeCardDialog.class.getSimpleName();

    /* 底部文案显示View*/
    private RelativeLayout tipLayout;
    private LinearLayout tipContentLayout;
    private TextView tipOneView;
    private TextView tipTwoView;
    private TextView tipThreeView;

    // 余额
    private TextView balanceView;
    private GlowRecyclerView cardRecyclerView;
    private PayCardAdapter cardAdapter;
    private LinearLayoutManager cardLayoutManager;
    /**
     * Reusable card item holders; the list only grows, so holders made for an earlier, longer card
     * list stay and are handed to the adapter again.
     */
    private List<PayCardItemHolder> cardHolders = new ArrayList<>();
    /**
     * 支付按钮
     */
    private TextView confirmButton;
    private String chargeType;
    private String enterType;
    private PaymentInfo paymentInfo;
    private InkeLoadingDialog inkeLoadingDialog;
    private View chargeCardLayout;
    private CardPayContracts.CardPayActions presenter;
    private LoadingDialog loadingDialog = null;
    private LinearLayout payChannelContainer;

    /**
     * Passed to the presenter as its data source; the dialog itself makes no calls on it.
     */
    private PayApiImpl payModel;
    PayChannelView weixinChannelView = null;
    PayChannelView alipayChannelView = null;
    /**
     * 支付渠道类型
     */
    private String payType = "alipay";
    private Context context;

    /**
     * The context is kept because initPayChannels builds the channel views with it rather than
     * with getContext().
     */
    public ChargeCardDialog(Context context, String enterType, String chargeType) {
        super(context, R.style.pay_card_dialog);
        this.context = context;
        this.chargeType = chargeType;
        this.enterType = enterType;
        init();
    }

    /**
     * Makes the window full width, sized to its content and pinned to the bottom of the screen, so
     * it slides up as a sheet. The presenter must exist before initViews, because initViews asks
     * it for cards.
     */
    private void init() {
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.layout_charge_card, null));
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams parem = window.getAttributes();
            if (parem != null) {
                parem.width = WindowManager.LayoutParams.MATCH_PARENT;
                parem.height = WindowManager.LayoutParams.WRAP_CONTENT;
            }
            window.setGravity(Gravity.BOTTOM);
        }
        setCanceledOnTouchOutside(true);
        payModel = new PayApiImpl();
        presenter = new CardPayPresenter(getOwnerActivity(), this, payModel);
        initViews();
    }

    private void initViews() {
        inkeLoadingDialog = new InkeLoadingDialog(getContext());
        chargeCardLayout = this.findViewById(R.id.rl_charge_card);
        loadingDialog = new LoadingDialog(getContext());
        cardRecyclerView = (GlowRecyclerView) this.findViewById(R.id.rv_paycard);
        cardAdapter = new PayCardAdapter(getContext(), this);
        cardLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        cardRecyclerView.setLayoutManager(cardLayoutManager);
        cardRecyclerView.setAdapter(cardAdapter);

        balanceView = (TextView) this.findViewById(R.id.txt_charge_card_balance);
        confirmButton = (TextView) this.findViewById(R.id.charge_confirm);
        confirmButton.setOnClickListener(this);

        tipLayout = (RelativeLayout) this.findViewById(R.id.ll_charge_card_tip);
        tipLayout.setOnClickListener(this);

        tipContentLayout = (LinearLayout) this.findViewById(R.id.ll__charge_card_tip_content);
        tipContentLayout.setOnClickListener(this);

        tipOneView = (TextView) this.findViewById(R.id.tv_charge_tip_one);
        tipTwoView = (TextView) this.findViewById(R.id.tv_charge_tip_two);
        tipThreeView = (TextView) this.findViewById(R.id.tv_charge_tip_three);


        // The channel views must exist before the card request goes out, because showPayCards
        // calls selectChannel, which dereferences both views.
        loadData();
        presenter.loadPayCards();
        // This loading indicator is closed by hideLoading when the presenter finishes.
        inkeLoadingDialog.showLoading();
    }

    /**
     * Starts with the Alipay channel selected until the server's default channel arrives in
     * showPayCards.
     */
    private void loadData() {
        initPayChannels();
        selectChannel(1);
    }


    /**
     * Shows the dialog only if it is not already showing and its base context is an Activity that
     * is not finishing. On API 17 and above, that Activity must also not be destroyed, because
     * isDestroyed only exists from that level. With any other kind of base context, nothing is
     * shown. Any exception thrown by show() is logged and swallowed, and the dialog is returned
     * for chaining.
     */
    public ChargeCardDialog showSafely() {
        if (!isShowing()) {
            Context context = ((ContextWrapper) getContext()).getBaseContext();
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (!((Activity) context).isDestroyed()) {
                            try {
                                show();
                            } catch (Exception e) {
                                IKLog.debug(e.getMessage());
                            }
                        }
                    } else {
                        try {
                            show();
                        } catch (Exception e) {
                            IKLog.debug(e.getMessage());
                        }
                    }
                }
            }
        }
        return this;
    }

    /**
     * Unlike showSafely, this also dismisses when the base context is not an Activity. For an
     * Activity, it skips the dismiss once the Activity is finishing, or destroyed on API 17 and
     * above.
     */
    public ChargeCardDialog dismissSafely() {
        if (isShowing()) {
            Context context = ((ContextWrapper) getContext()).getBaseContext();
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (!((Activity) context).isDestroyed()) {
                            dismiss();
                        }
                    } else {
                        dismiss();
                    }
                }
            } else {
                dismiss();
            }
        }
        return this;
    }

    @Override
    public void showPayCards(PayCardInfoListModel payCardInfoListModel) {
        // Holders must cover every payment before the adapter gets the payment data, so each item
        // has a view to bind to.
        ensureCardHolders(payCardInfoListModel.payments.size());
        // The default position is marked selected before the items are set, and the list then
        // scrolls to that same position so the default card is visible.
        cardAdapter.setSelectedPosition(PayCardUtils.findDefaultPosition(payCardInfoListModel.payments, payCardInfoListModel.defalut_id));
        cardAdapter.setItems2(payCardInfoListModel.payments);
        cardRecyclerView.scrollToPosition(PayCardUtils.findDefaultPosition(payCardInfoListModel.payments, payCardInfoListModel.defalut_id));
        selectChannel(payCardInfoListModel.defalut_channel);
        this.showAdBoard(payCardInfoListModel.ad_board);

        // With '#' digits only, whole numbers print without a decimal point and trailing zeros are
        // dropped; for example, 100.0 shows as "100" and 12.50 as "12.5".
        DecimalFormat df = new DecimalFormat("###################.###########");
        String formatBalance = df.format(payCardInfoListModel.balance.gold);
        balanceView.setText(formatBalance);
    }

    /**
     * The account result comes from loadAccount after a gift wall event. The new balance is
     * written only while the dialog is showing, and the dialog then closes itself.
     */
    @Override
    public void showAccount(UserAccountResultModel userAccount) {

        DecimalFormat df = new DecimalFormat("###################.###########");
        String formaAccount = df.format(userAccount.account.gold);

        if (balanceView != null && this.isShowing()) {
            balanceView.setText(formaAccount);
        }

        if (this.isShowing()) {
            dismiss();
        }
    }

    /**
     * Creates only the missing holders; for example, with 3 holders and a count of 5, it inflates
     * two more. A smaller count removes nothing, and the full list is handed back to the adapter.
     */
    private void ensureCardHolders(int count) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = cardHolders.size(); i < count; i++) {
            PayCardItemHolder holder =
                    PayCardItemHolder.create(inflater, cardRecyclerView);
            cardHolders.add(holder);
        }
        cardAdapter.setItems(cardHolders);
    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void hideLoading() {
        // The field is cleared after dismissing, so the indicator is closed once per dialog.
        inkeLoadingDialog.dismiss();
        inkeLoadingDialog = null;

    }

    @Override
    public void showError() {
        // A failed request only hides the payment progress dialog; the dialog itself stays open.
        UserViewHelper.dismissDialog(loadingDialog);
    }

    @Override
    public void onItemSelected(PaymentInfo paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    /**
     * 设置支付方式展示列表，目前微信、支付宝
     */
    private void initPayChannels() {
        // 微信渠道实体
        PaymentMoreShowModel weixinPayItem = new PaymentMoreShowModel();
        weixinPayItem.title = AppContexts.getString(R.string.charge_view_wechat_pay);
        weixinPayItem.content = AppContexts.getString(R.string.charge_view_pay_txt_none);//暂时为空
        weixinPayItem.drawable_icon = R.drawable.charge_view_wechat_icon;
        // 支付宝渠道实体
        PaymentMoreShowModel alipayItem = new PaymentMoreShowModel();
        alipayItem.title = AppContexts.getString(R.string.charge_view_ali_pay);
        alipayItem.content = AppContexts.getString(R.string.charge_view_pay_txt_none);//暂时为空
        alipayItem.drawable_icon = R.drawable.charge_view_alipay_icon;

        // Alipay is created with its initial choice flag set and added first, matching the default
        // channel that loadData selects.
        weixinChannelView = new PayChannelView(context, weixinPayItem, false);
        alipayChannelView = new PayChannelView(context, alipayItem, true);

        payChannelContainer = (LinearLayout) this.findViewById(R.id.charge_card_pay_channel_container);
        payChannelContainer.addView(alipayChannelView);
        payChannelContainer.addView(weixinChannelView);
        //微信渠道点击监听
        weixinChannelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectChannel(2);
            }
        });
        //支付宝渠道点击监听
        alipayChannelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectChannel(1);
            }
        });
    }

    /**
     * 根据选择的支付方式调用支付接口
     */
    private void pay(String s) {
        // Without a selected card, a confirm tap does nothing: no progress dialog, no payment and
        // no tracking.
        if (paymentInfo != null) {
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();

            }

            // Any other channel string starts no payment, but the tracking event below is still
            // sent.
            if (s.equals("weixin")) {
                presenter.payWithWeChat(paymentInfo.id, "weixin", "", "");
            } else if (s.equals("alipay")) {
                presenter.payWithAlipay(paymentInfo.id, "alipay");
            }

            TrackPayConfirm trackerPayConfirm = new TrackPayConfirm();
            trackerPayConfirm.enter = enterType;
            // The tracked level is the card's pay_money converted to a whole amount by
            // formatMoneyWhole.
            trackerPayConfirm.level = String.valueOf(UserViewHelper.formatMoneyWhole(paymentInfo.pay_money));
            Trackers.sendTrackData(trackerPayConfirm);
        }
    }

    /**
     * 选择渠道标明点击的支付方式（1：支付宝，2：微信，其他按支付宝处理）
     */
    private void selectChannel(int index) {
        // Keeps the two views' choice flags and payType in step, so the highlighted channel is
        // always the one pay uses. The server's default channel comes in through here as well, and
        // unknown codes fall back to Alipay.
        switch (index) {
            case 1:
                weixinChannelView.setChoice(false);
                alipayChannelView.setChoice(true);
                payType = "alipay";
                break;
            case 2:
                weixinChannelView.setChoice(true);
                alipayChannelView.setChoice(false);
                payType = "weixin";
                break;
            default:
                weixinChannelView.setChoice(false);
                alipayChannelView.setChoice(true);
                payType = "alipay";
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The tip content layout also has this listener but no case here. A tap inside the tips is
        // therefore consumed and does not close the dialog, while a tap on the surrounding tip
        // layout does.
        switch (v.getId()) {
            case R.id.charge_confirm:
                pay(payType);
                break;
            case R.id.ll_charge_card_tip:
                dismiss();
                break;


        }
    }

    /**
     * Refreshes the account only while the dialog is visible; the result comes back through
     * showAccount.
     */
    public void onEventMainThread(GiftWallEvent event) {
        if (presenter == null) {

        }

        if (presenter != null && this.isShowing()) {
            presenter.loadAccount();
        }
    }

    private void showAdBoard(PayCardInfoListModel.AdBoardModel adBoardModel) {
        // The board is shown only when it has at least one content entry; otherwise the whole tip
        // area is hidden.
        if (adBoardModel != null && adBoardModel.content != null && adBoardModel.content.size() > 0) {

            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so
            // bg_color must be a valid color string.
            if (!StringUtils.isEmpty((CharSequence) adBoardModel.bg_color))
                tipContentLayout.setBackgroundColor(Color.parseColor(adBoardModel.bg_color));

            tipLayout.setVisibility(View.VISIBLE);
            tipContentLayout.setVisibility(View.VISIBLE);


            // Only the first three entries have views; entries from index 3 on fall to the default
            // case and are ignored.
            for (int i = 0; i < adBoardModel.content.size(); i++) {
                switch (i) {
                    case 0:
                        setTipText(tipOneView, adBoardModel.content.get(0));
                        break;
                    case 1:
                        setTipText(tipTwoView, adBoardModel.content.get(1));
                        break;
                    case 2:
                        setTipText(tipThreeView, adBoardModel.content.get(2));
                        break;
                    default:
                        break;
                }
            }
        } else {

            tipLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Colours each highlight from start up to, but not including, start + len. For example, start
     * 2 and len 3 colour characters 2, 3 and 4. setSpan throws if that range falls outside txt.
     * Null content leaves the view unchanged and hidden, and null highlight entries are skipped.
     */
    public void setTipText(TextView titleView, PayCardInfoListModel.Content content) {

        if (content != null) {
            SpannableString spanString = new SpannableString(content.txt);

            ArrayList<PayCardInfoListModel.HightLight> list = content.highlight;

            if (list != null && list.size() > 0) {

                int dataSize = list.size();
                for (int index = 0; index < dataSize; index++) {
                    PayCardInfoListModel.HightLight highlightModel = list.get(index);
                    if (highlightModel != null) {
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor(highlightModel.color));
                        spanString.setSpan(colorSpan, highlightModel.start, highlightModel.start + highlightModel.len, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            titleView.setText(spanString);
            titleView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onAttachedToWindow() {
        // The guard is there because EventBus throws if the same subscriber is registered twice,
        // and the dialog can be attached again after a dismiss.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.onAttachedToWindow();
    }


    @Override
    public void onDetachedFromWindow() {
        // Unregistering on detach stops a closed dialog from receiving events and stops the bus
        // from holding on to it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Closes through dismissSafely, so a finishing or destroyed host Activity is left alone.
     */
    public void onEventMainThread(CloseDialogEvent event) {
        this.dismissSafely();
    }
}
