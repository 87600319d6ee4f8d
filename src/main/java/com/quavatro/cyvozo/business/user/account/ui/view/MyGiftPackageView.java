/*
 * Shows the user's gift package cards in a vertical list and drives buying a card, claiming its
 * diamonds and the dialogs that follow. The presenter loads package info, and showPackageInfo
 * refills the cards on every load but adds pay channels to the buy dialog only once. Clicking a
 * buyable card stores its payment id and success message and opens the buy dialog. Picking a
 * channel then calls presenter.pay with that id. A GiftWallMessageEvent on EventBus marks a
 * payment result as pending, the diamond dialog shows it, and dismissing that dialog can chain
 * into the first-charge dialog.
 */
package com.quavatro.cyvozo.business.user.account.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvozo.gift.giftwall.event.GiftWallMessageEvent;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.ui.dialog.LoadingDialog;
import com.quavatro.cyvozo.base.ui.recycleview.helper.RecyclerItemModel;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.commercial.pay.entity.PaymentMoreShowModel;
import com.quavatro.cyvozo.business.commercial.pay.ui.dialog.FirstChargeDialog;
import com.quavatro.cyvozo.business.user.account.entity.MyGiftPackageGetModel;
import com.quavatro.cyvozo.business.user.account.entity.MyGiftPackageInfoModel;
import com.quavatro.cyvozo.business.user.account.presenter.GiftPackageChargePresenter;
import com.quavatro.cyvozo.business.user.account.ui.adapter.MyGiftPackageAdapter;
import com.quavatro.cyvozo.business.user.account.ui.adapter.SpaceItemDecoration;
import com.quavatro.cyvozo.business.user.account.ui.dialog.BuyGiftPackageDialog;
import com.quavatro.cyvozo.business.user.account.ui.dialog.GiftPackageGetDiamondDialog;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.widget.InkeLoadingView;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The view is its own listener for the adapter, the buy dialog, the diamond dialog's dismissal and
 * the first-charge dialog, and it implements the presenter's callbacks.
 */
public class MyGiftPackageView extends CyvoZoBaseView implements DialogInterface.OnDismissListener, FirstChargeDialog.OnGetClickListener, MyGiftPackageAdapter.OnGiftPackageClickListener, BuyGiftPackageDialog.PayChannelListener, GiftPackageChargeView {

    private final String successTag = "JDP_PAY_SUCCESS";

    private final String cancelTag = "JDP_PAY_CANCEL";

    private final String failTag = "JDP_PAY_FAIL";

    private final String nothingTag = "JDP_PAY_NOTHING";

    private ViewGroup toastLayout;
    private TextView toastNumText;
    private RecyclerView recyclerView;
    private MyGiftPackageAdapter adapter;
    private GiftPackageChargePresenter presenter;
    private InkeLoadingView loadingView;
    private LoadingDialog loadingDialog;
    private BuyGiftPackageDialog buyDialog;
    /**
     * Created lazily by the first method that needs it, then reused for every first-charge
     * variant.
     */
    private FirstChargeDialog firstChargeDialog = null;
    private GiftPackageGetDiamondDialog diamondDialog = null;

    /**
     * Set when a gift wall event arrives. It is cleared only once the diamond dialog is shown, so
     * a result that arrives while the view is hidden is still shown on the next onResume.
     */
    private boolean pendingDiamondShow = false;
    /**
     * Set by the presenter through setIsFirstCharge and read only when the diamond dialog is
     * dismissed, so the first-charge dialog always waits for that dismissal.
     */
    private boolean pendingFirstCharge = false;
    /**
     * Captured on a status 1 card click and read later by onPayChannelSelected and
     * showDiamondDialog, so the last card that opened the buy dialog decides what is paid and what
     * message is shown.
     */
    private int selectedPaymentId;
    private MyGiftPackageInfoModel.BuySuccessModel succMsg;

    private String orderId = null;

    /**
     * Keeps pay items from being added to the buy dialog again on each reload.
     */
    private boolean hasLoadedChannels = false;

    private com.google.gson.Gson gson = null;

    public MyGiftPackageView(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.view_mygiftpackage);

        // Back closes the host activity; the cast requires the context to be a CyvoZoBaseActivity.
        findViewById(R.id.back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CyvoZoBaseActivity) getContext()).finish();
            }
        });

        ((TextView) findViewById(R.id.title)).setText(R.string.business_ft_mygiftpackage_title);

        recyclerView = (RecyclerView) findViewById(R.id.rv_packageinfo);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, 0, 12, true));

        loadingView = (InkeLoadingView) findViewById(R.id.inke_loading);
        toastLayout = (ViewGroup) findViewById(R.id.toast_getdiamonds);
        toastNumText = (TextView) findViewById(R.id.toast_getdiamonds_num);

        presenter = new GiftPackageChargePresenter(getContext(), this);
        loadingDialog = new LoadingDialog(getContext());
        buyDialog = new BuyGiftPackageDialog(getContext());
        // The buy dialog reports the chosen channel to onPayChannelSelected, and dismissing the
        // diamond dialog reaches onDismiss.
        buyDialog.setOnPayListener(this);

        diamondDialog = new GiftPackageGetDiamondDialog(getContext());
        diamondDialog.setOnDismissListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregister in onDetachedFromWindow, so gift wall events are received
        // only while attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onShow() {
        super.onShow();
        // Reloads on every show, so card statuses reflect purchases made elsewhere.
        presenter.loadGiftPackageInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs when the user comes back, for example from a payment page, so a payment completed
        // while the view was hidden still gets its dialog.
        showDiamondDialogIfReady();
    }

    @Override
    public void showLoading() {
        // The isShown checks make repeated show and hide calls no-ops.
        if (loadingView != null && !loadingView.isShown()) {
            loadingView.show();
        }
    }

    @Override
    public void hideLoading() {
        if (loadingView != null && loadingView.isShown()) {
            loadingView.hide();
        }
    }

    @Override
    public void dismissLoadingDialog() {
        CommonUtils.dismissDialogSafely(loadingDialog);
    }

    @Override
    public void setIsFirstCharge(boolean isfirstCharge) {
        // Only records the flag; the dialog itself waits for onDismiss.
        pendingFirstCharge = isfirstCharge;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public void showFirstChargeDialog() {
        if (firstChargeDialog == null)
            firstChargeDialog = new FirstChargeDialog(getContext());
        firstChargeDialog.stopAnimation();
        firstChargeDialog.showFailedDialog();
        // The click listener is set again after each show so onGetClicked is wired whichever
        // variant is displayed.
        firstChargeDialog.setOnBtnClickListener(this);
    }

    @Override
    public void showFirstChargeDialogWithRewards(int gold, int silver, int day) {
        if (firstChargeDialog == null) {
            firstChargeDialog = new FirstChargeDialog(getContext());
        }
        firstChargeDialog.stopAnimation();
        firstChargeDialog.showSuccessDialog(gold, silver, day);
        firstChargeDialog.setOnBtnClickListener(this);
    }


    /*
    对于每一种充值渠道，将模型数据转换为视图PaymentMoreShowModel
     */
    @Override
    public void showPackageInfo(MyGiftPackageInfoModel infoModel) {

        // Returning here, before the flag below, leaves hasLoadedChannels false, so a later load
        // that has cards can still fill the channels.
        if (infoModel == null || infoModel.data == null)
            return;

        MyGiftPackageInfoModel.GiftPackageDataModel giftpackageData = infoModel.data;

        /* 填充礼包 */
        if (giftpackageData.cards == null || giftpackageData.cards.size() <= 0)
            return;

        setupCards(giftpackageData.cards);


        // 充值渠道只加载一次，不要多次加载
        if (hasLoadedChannels == true)
            return;

        // Set before the channel list is checked, so a first response with cards but no channels
        // means channels are never added on later loads.
        hasLoadedChannels = true;

        if (giftpackageData.channels == null || giftpackageData.channels.size() <= 0)
            return;
        // 对于每一种充值渠道
        int channelCount = giftpackageData.channels.size();
        for (int i = 0; i < channelCount; ++i) {
            MyGiftPackageInfoModel.PayChannelModel paychannelModel = giftpackageData.channels.get(i);

            if (paychannelModel == null)
                continue;

            // 模型转换为视图模型
            PaymentMoreShowModel payshowModel = new PaymentMoreShowModel();
            // Lowercased so "WX" and "wx" both match; any other type still gets an item carrying
            // only its content, with no title or icon.
            switch (paychannelModel.type.toLowerCase()) {
                case "wx":
                    payshowModel.title = ResourceUtils.getString(R.string.charge_view_wechat_pay);
                    payshowModel.drawable_icon = R.drawable.charge_view_wechat_icon;
                    break;
                case "alipay":
                    payshowModel.title = ResourceUtils.getString(R.string.charge_view_ali_pay);
                    payshowModel.drawable_icon = R.drawable.charge_view_alipay_icon;
                    break;
            }
            payshowModel.content = paychannelModel.content;
            buyDialog.addPayItem(payshowModel);
        }
    }

    @Override
    public void handleGetResult(MyGiftPackageGetModel getModel) {
        // Any of null model, nonzero dm_error, null data or status 0 counts as failure; on success
        // the list is reloaded and the award text is shown in the toast.
        if (getModel == null || getModel.dm_error != 0 || getModel.data == null || getModel.data.status == 0) {
            ToastUtils.show(ResourceUtils.getString(R.string.business_ft_mygiftpackage_getfail));
        } else {
            presenter.loadGiftPackageInfo();
            showDiamondToast(getModel.data.award);
        }
    }

    /**
     * 显示获取钻石成功
     *
     * @param content 钻石数量
     */
    private void showDiamondToast(String content) {
        toastLayout.setVisibility(VISIBLE);
        toastNumText.setText(content + " ");

        // The inline toast hides itself after 2000 ms.
        toastLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (toastLayout != null)
                    toastLayout.setVisibility(GONE);
            }
        }, 2000);
    }

    @Override
    public void onItemClick(Object obj, int position) {
        if (obj == null)
            return;

        // Assumes the adapter passes the card's GiftPackTypeModel as the clicked object.
        MyGiftPackageInfoModel.GiftPackTypeModel typeModel = (MyGiftPackageInfoModel.GiftPackTypeModel) obj;
        // Status 1 opens the buy dialog. Status 2 (to claim) fetches the card type's diamonds. Any
        // other status does nothing.
        if (typeModel.status == 1) {
            // A card without payment, or a click while the buy dialog is already open, is ignored,
            // so the stored payment id cannot change under an open dialog.
            if (typeModel.payment != null && buyDialog != null && !buyDialog.isShowing()) {
                selectedPaymentId = typeModel.payment.id;
                succMsg = typeModel.succ_msg;
                buyDialog.setTitleAndMoney(typeModel.title, typeModel.cost);
                buyDialog.show();
            }
        } else if (typeModel.status == 2) {
            presenter.loadGiftPackageDiamonds(typeModel.type);
        }
    }

    @Override
    public void onPayChannelSelected(String type) {
        // An empty channel type does nothing. Otherwise the loading dialog is shown at most once
        // and closed through dismissLoadingDialog.
        if (StringUtils.isEmpty((CharSequence) type)) {
            return;
        } else {
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            presenter.pay(selectedPaymentId, type);
        }
    }

    /**
     * Wraps each non-null card as an item of view type 1, so three cards with one null give two
     * rows. The first call creates and attaches the adapter; later calls clear it and refill it.
     */
    private void setupCards(List<MyGiftPackageInfoModel.GiftPackTypeModel> cardinfos) {
        List<RecyclerItemModel> cardHolderList = new ArrayList<>();

        int cardCount = cardinfos.size();
        for (int j = 0; j < cardCount; ++j) {
            MyGiftPackageInfoModel.GiftPackTypeModel giftPackTypeModel = cardinfos.get(j);

            if (giftPackTypeModel == null)
                continue;

            RecyclerItemModel inkeHolderModel = new RecyclerItemModel(1,
                    giftPackTypeModel);
            cardHolderList.add(inkeHolderModel);
        }

        if (adapter == null) {
            adapter = new MyGiftPackageAdapter(getContext());
            adapter.setOnGiftPackageClickListener(this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.removeAllItems();
        }

        adapter.addItems(cardHolderList);
    }

    public void onEventMainThread(GiftWallMessageEvent event) {
        // Set before the null check, so even an empty event leaves a result pending for the next
        // onResume.
        pendingDiamondShow = true;
        if (event == null || event.message == null) {
            return;
        }
        // Only an "ali" message shows the dialog at once. Other messages wait for onResume.
        if (event.message.equals("ali")) {
            showDiamondDialogIfReady();
        }
    }

    /**
     * 支付返回后刷新礼包并显示获得钻石数量dialog
     */
    private void showDiamondDialogIfReady() {
        if (!pendingDiamondShow) {
            // 还没有完成支付或还没从支付回来
            return;
        } else {
            // The info is reloaded on every pending result, even when the dialog is already
            // showing and is not shown again.
            presenter.loadGiftPackageInfo();
            if (diamondDialog != null && !diamondDialog.isShowing()) {
                showDiamondDialog();
            }
        }
    }

    private void showDiamondDialog() {
        // With no card bought in this view succMsg is null, and the dialog shows without
        // setContent.
        if (succMsg != null) {
            diamondDialog.setContent(succMsg.title, succMsg.value, succMsg.msg);
        }
        diamondDialog.show();
        // Cleared after showing, so a later onResume does not show the dialog again.
        pendingDiamondShow = false;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (pendingFirstCharge) {
            showPendingFirstCharge();
        }
    }

    public void showPendingFirstCharge() {
        // Cleared before showing so a second dismissal does not open it again.
        pendingFirstCharge = false;
        if (firstChargeDialog == null) {
            firstChargeDialog = new FirstChargeDialog(getContext());
        }
        firstChargeDialog.showGetDialog();
        firstChargeDialog.setOnBtnClickListener(this);
    }

    @Override
    public void onGetClicked() {
        // The first-charge dialog's get button asks the presenter for the first-charge gift.
        presenter.loadFirstChargeGift();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    public void onChargeResult(int requestCode, int resultCode, Intent data){
        // Only a null intent shows the retry toast; requestCode and resultCode are not read.
        if(data==null){
            ToastUtils.show(ResourceUtils.getString(R.string.charge_failure_retry));
        }
    }

}
