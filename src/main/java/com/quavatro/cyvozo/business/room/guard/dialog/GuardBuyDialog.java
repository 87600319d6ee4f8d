/*
 * Bottom-anchored purchase dialog for a room creator's day, month and year guard plans. The caller
 * sets room and tracking info, then show() asks the presenter to load the page data. The presenter
 * answers through showBuyResult, which fills the tiles via applyBuyTypes and selects a default
 * type. Taps pass through RoomVisitorAspect before onClickInternal switches the type or starts a
 * purchase, and a confirmed purchase goes to presenter.submitBuy. buyType and the three
 * SparseArrays keyed 1/2/3 form the state shared by loading, selection and buying, while dismiss()
 * cancels the presenter's pending requests.
 */
package com.quavatro.cyvozo.business.room.guard.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogTwoButton;
import com.quavatro.cyvozo.base.utils.AppContextUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.room.guard.GuardBuyContract;
import com.quavatro.cyvozo.business.room.guard.entity.GuardBuyDataEntity;
import com.quavatro.cyvozo.business.room.guard.entity.GuardBuyTypeEntity;
import com.quavatro.cyvozo.business.room.guard.presenter.GuardBuyPresenter;
import com.quavatro.cyvozo.business.room.guard.track.GuardTrackLogger;
import com.quavatro.cyvozo.business.room.guard.view.GuardBuyIconsView;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.widget.dialog.TipDialogs;
import com.quavatro.cyvozo.mechanism.event.ReloadSignal;
import com.quavatro.cyvozo.mechanism.image.ImageLoader2;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.charge.ChargeService;

import java.util.ArrayList;
import java.util.Iterator;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import de.greenrobot.event.EventBus;

/**
 * 开守护信息界面
 */

public class GuardBuyDialog extends Dialog implements View.OnClickListener, GuardBuyContract.GuardBuyView {

    /** 容纳主播信息的header */
    private ViewGroup headerContainer;
    /** 主播头像 */
    private SimpleDraweeView portraitView;
    /** 守护icon */
    private SimpleDraweeView guardIconView;
    /** 日 容器 */
    private ViewGroup dayContainer;
    /** 日 文字 */
    private TextView dayValueText;
    /** 月 容器 */
    private ViewGroup monthContainer;
    /** 月 文字 */
    private TextView monthValueText;
    /** 月 源文字 */
    private TextView monthOriginText;
    /** 年 容器 */
    private ViewGroup yearContainer;
    /** 年 文字 */
    private TextView yearValueText;
    /** 年 源文字 */
    private TextView yearOriginText;
    /** 守护提示 */
    private TextView guardTipText;
    /** 错误提示 */
    private TextView errorTipText;
    /** 特权 */
    private GuardBuyIconsView iconsView;
    /** 我的金币 */
    private TextView myAccountText;
    /** 购买Button */
    private Button buyButton;
    /** 守护presenter */
    private GuardBuyContract.GuardBuyPresenter presenter;

    /** 当前类型 1日 2月 3年 */
    private int buyType;
    /** 各类型特权 */
    private SparseArray<ArrayList<GuardBuyTypeEntity.WindowBindEntity>> iconsByType;
    /** 各类型价格 */
    private SparseArray<Long> priceByType;
    /** 各类型icon */
    private SparseArray<String> iconUrlByType;
    /**
     * Set by applyBuyTypes when the day entry reports remaining time; onBuyClicked then shows a
     * repeat-purchase tip instead of buying type 1.
     */
    private boolean dayGuardOwned;
    /** 主播id */
    private int creatorId;
    /** 后台购买需要的房间表述 */
    private String roomId;

    /** 上报来源-live_type */
    private String liveType;
    /** 上报来源-enter */
    private String enterSource;

    /*** 点击事件切点织入 */
    private static JoinPoint.StaticPart clickJoinPoint;

    static {
        // Runs once when the class loads, so clickJoinPoint exists before any onClick builds a
        // join point from it.
        initJoinPoints();
    }

    private static void initJoinPoints() {
        // Builds the static join-point description of the public void onClick(View) method, which
        // onClick passes to Factory.makeJP on every tap.
        Factory factory = new Factory("GuardBuyDialog.java", GuardBuyDialog.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.guard.dialog.GuardBuyDialog", "android.view.View", "", "", "void"), 340);
    }

    public GuardBuyDialog(Context context) {
        // Views and presenter are created later in onCreate; setRoomInfo and setTrackInfo should
        // be called before show(), which reads creatorId, liveType and enterSource.
        super(context, R.style.guard_dialog);
    }

    /*** 点击事件，用于拦截连续点击事件 */
    static final void onClickInternal(GuardBuyDialog dialog, View v, JoinPoint joinPoint) {
        // Taps that ClickUtils reports as too fast on the same view are dropped before any action
        // runs.
        if (ClickUtils.isFastClick(v)) {
            return;
        }

        switch (v.getId()) {
            case R.id.container_guard_list: {
                // Opens the guard list for the same creator and room with "guard_busi" as the
                // source, then dismisses this dialog, which also cancels its pending requests.
                GuardUserListDialog userListDialog = new GuardUserListDialog(dialog.getContext());
                userListDialog.bindRoom(dialog.creatorId, dialog.roomId);
                userListDialog.setLiveSource(dialog.liveType, "guard_busi");
                userListDialog.show();
                dialog.dismiss();
                break;
            }
            case R.id.sd_portrait:
                DMGT.openOtherUserHome(dialog.getContext(), dialog.creatorId);
                break;
            // The three tiles select types 1, 2 and 3, the same keys used by priceByType,
            // iconsByType and iconUrlByType.
            case R.id.container_type_day_guard:
                dialog.selectBuyType(1);
                break;
            case R.id.container_type_month_guard:
                dialog.selectBuyType(2);
                break;
            case R.id.container_type_year_guard:
                dialog.selectBuyType(3);
                break;
            case R.id.guard_buy_btn:
                // Ownership, price and balance checks happen inside onBuyClicked, not here.
                dialog.onBuyClicked();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The window is configured first, then the layout is inflated and views are bound, and
        // only then is the presenter created, so presenter stays null until the first show.
        configureWindow();
        bindViews();
        createPresenter();
    }

    /** 配置window设置 */
    private void configureWindow() {

        WindowManager.LayoutParams winParams = getWindow().getAttributes();
        // Full width, content height and bottom gravity make the dialog sit as a sheet along the
        // bottom of the screen.
        winParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        winParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        winParams.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(winParams);
    }

    private void bindViews() {

        // The content view must be set before any findViewById below, or every lookup returns
        // null.
        setContentView(R.layout.dialog_buy_guard);

        headerContainer = (ViewGroup) findViewById(R.id.container_buy_guard_header);
        findViewById(R.id.container_guard_list).setOnClickListener(this);
        portraitView = (SimpleDraweeView) findViewById(R.id.sd_portrait);
        portraitView.setOnClickListener(this);
        guardIconView = (SimpleDraweeView) findViewById(R.id.sd_guard_icon);

        dayContainer = (ViewGroup) findViewById(R.id.container_type_day_guard);
        dayContainer.setOnClickListener(this);
        dayValueText = (TextView) dayContainer.findViewById(R.id.type_day_guard_value);

        monthContainer = (ViewGroup) findViewById(R.id.container_type_month_guard);
        monthContainer.setOnClickListener(this);
        monthValueText = (TextView) monthContainer.findViewById(R.id.type_month_guard_value);
        monthOriginText = (TextView) monthContainer.findViewById(R.id.type_month_guard_origin_value);
        // The origin price text is struck through so it reads as the pre-discount amount beside
        // the discounted one.
        monthOriginText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        yearContainer = (ViewGroup) findViewById(R.id.container_type_year_guard);
        yearContainer.setOnClickListener(this);
        yearValueText = (TextView) yearContainer.findViewById(R.id.type_year_guard_value);
        yearOriginText = (TextView) yearContainer.findViewById(R.id.type_year_guard_origin_value);
        yearOriginText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        errorTipText = (TextView) findViewById(R.id.tv_error_tip);
        guardTipText = (TextView) findViewById(R.id.guard_tip);
        iconsView = (GuardBuyIconsView) findViewById(R.id.guard_icons_view);
        myAccountText = (TextView) findViewById(R.id.guard_buy_my_account);
        buyButton = (Button) findViewById(R.id.guard_buy_btn);
        buyButton.setOnClickListener(this);
    }

    private void createPresenter() {
        // The presenter keeps this dialog only through a SoftReference and drops callbacks once it
        // is cleared.
        presenter = new GuardBuyPresenter(this);
    }

    /** 绑定直播间信息 */
    public void setRoomInfo(int creatorId, String roomId) {
        // roomId is passed unchanged to the purchase request and to the guard list dialog.
        this.creatorId = creatorId;
        this.roomId = roomId;
    }

    public void setTrackInfo(String liveType, String enterSource) {
        // Both values are reported by show() and liveType is passed on to the guard list dialog.
        this.liveType = liveType;
        this.enterSource = enterSource;
    }

    @Override
    public void showBuyResult(GuardBuyDataEntity dataEntity) {

        // A null payload, which the presenter sends for a successful response with no entity,
        // leaves the current contents as they are.
        if (dataEntity == null) {
            return;
        }

        // 主播信息
        ImageLoader2.displayBannerDp(dataEntity.portrait, portraitView, R.drawable.default_head, 51, 51);

        // Without a discount object the rate stays 1, so prices are unchanged; with rate 0.8 a
        // guard_gold of 3000 becomes 2400.
        float discount = 1;
        if (dataEntity.discount != null) {
            discount = dataEntity.discount.rate;
        }
        int defaultBuyType = applyBuyTypes(discount, dataEntity.guard_time);
        // The tip is only made visible here and never hidden, so it stays visible after a later
        // load that has no tip.
        if (!dataEntity.is_guard && !TextUtils.isEmpty(dataEntity.desc)) {
            guardTipText.setVisibility(View.VISIBLE);
            guardTipText.setText(dataEntity.desc);
        }


        // selectBuyType must run after applyBuyTypes, because it reads the icon and URL maps that
        // applyBuyTypes has just rebuilt.
        iconsView.setWindowInfos(dataEntity.rights_pic);
        selectBuyType(defaultBuyType);

        // The balance is stored only as this text; onBuyClicked parses it back into a number to
        // compare with the price.
        myAccountText.setText(String.valueOf(dataEntity.my_gold));

        // guard_type 1 shows the plain buy label, 3 shows the formatted discount, and any other
        // value hides the button for good on this dialog instance.
        switch (dataEntity.guard_type) {
            case 1:
                buyButton.setText(AppContextUtils.getString(R.string.guard_buy));
                break;
            case 3: //有优惠
                buyButton.setText(CommonUtils.formatDiscount(discount) + "");
                break;
            default: //其他状态不显示购买按钮
                buyButton.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 应用用户能够购买的类型
     *
     * @return 默认选择类型
     */
    private int applyBuyTypes(float discount, ArrayList<GuardBuyTypeEntity> guardBuyTypeEntities) {

        // Month (2) is the default unless an entry is flagged selected; when several are flagged,
        // the last one in list order wins.
        int defaultBuyType = 2;

        // 防错，去除空数据
        if (!CollectionUtils.isEmpty(guardBuyTypeEntities)) {
            // Removes null entries from the caller's list itself, so dataEntity.guard_time is
            // changed in place.
            Iterator<GuardBuyTypeEntity> iterator = guardBuyTypeEntities.iterator();
            while (iterator.hasNext()) {
                GuardBuyTypeEntity entity = iterator.next();

                if (entity == null) {
                    iterator.remove();
                }
            }
        }

        // When the list is null or empty the maps and tile visibility keep whatever the previous
        // load left.
        if (!CollectionUtils.isEmpty(guardBuyTypeEntities)) {
            // The maps are rebuilt on every load, so a type missing from the new list has no price
            // and can't be bought.
            iconsByType = new SparseArray<>(guardBuyTypeEntities.size());
            priceByType = new SparseArray<>(guardBuyTypeEntities.size());
            iconUrlByType = new SparseArray<>(guardBuyTypeEntities.size());

            // 逐项扫描
            dayContainer.setVisibility(View.GONE);
            monthContainer.setVisibility(View.GONE);
            yearContainer.setVisibility(View.GONE);
            for (GuardBuyTypeEntity entity : guardBuyTypeEntities) {

                // 根据折扣计算折后价格
                long originPrice = entity.guard_gold;
                // The cast truncates toward zero: 999 gold at rate 0.85 gives 849.15, stored as
                // 849.
                long value = (long) (originPrice * discount);
                // Server ids 50, 100 and 300 map to types 1, 2 and 3; showConfirmBuyDialog maps
                // them back. Any other id is ignored.
                switch (entity.guard_id) {
                    case 50:
                        dayContainer.setVisibility(View.VISIBLE);
                        if (entity.selected) {
                            defaultBuyType = 1;
                        }
                        // When time remains, the tile shows the days left instead of a price.
                        if (setResidueText(dayValueText, entity.residue_time)) {
                            dayGuardOwned = true;
                        } else {
                            dayGuardOwned = false;
                            // The day tile shows the undiscounted price, while the price stored
                            // below for type 1 is the discounted value.
                            dayValueText.setText(originPrice + "");
                        }

                        // The maps are filled even for owned types, so selecting such a tile still
                        // shows its icons and price.
                        iconsByType.put(1, entity.icon_show);
                        priceByType.put(1, value);
                        iconUrlByType.put(1, entity.guard_pic);
                        break;
                    case 100:
                        monthContainer.setVisibility(View.VISIBLE);
                        if (entity.selected) {
                            defaultBuyType = 2;
                        }
                        if (setResidueText(monthValueText, entity.residue_time)) {
                            monthOriginText.setVisibility(View.INVISIBLE);
                        } else {
                            // This is an exact float comparison: only a rate of exactly 1 shows a
                            // single price; any other rate shows the discounted price with the
                            // struck-through original beside it.
                            if (discount == 1) {
                                monthValueText.setText(originPrice + "");
                                monthOriginText.setText(null);
                            } else {
                                monthValueText.setText(value + "");
                                monthOriginText.setText(originPrice + "");
                            }
                        }

                        iconsByType.put(2, entity.icon_show);
                        priceByType.put(2, value);
                        iconUrlByType.put(2, entity.guard_pic);
                        break;
                    case 300:
                        yearContainer.setVisibility(View.VISIBLE);
                        if (entity.selected) {
                            defaultBuyType = 3;
                        }
                        if (setResidueText(yearValueText, entity.residue_time)) {
                            monthOriginText.setVisibility(View.INVISIBLE);
                            yearOriginText.setVisibility(View.INVISIBLE);
                        } else {
                            if (discount == 1) {
                                yearValueText.setText(originPrice + "");
                                yearOriginText.setText(null);
                            } else {
                                yearValueText.setText(value + "");
                                yearOriginText.setText(originPrice + "");
                            }
                        }

                        iconsByType.put(3, entity.icon_show);
                        priceByType.put(3, value);
                        iconUrlByType.put(3, entity.guard_pic);
                        break;
                    default:
                        break;
                }
            }

        }

        return defaultBuyType;
    }

    /**
     * Returns true only when residueSecond is positive, and only then changes the text, leaving
     * the caller to write the price otherwise.
     */
    private boolean setResidueText(TextView textView, long residueSecond) {

        boolean owned = false;

        if (residueSecond > 0) {
            // 秒转天 向上取整
            int days = (int) Math.ceil(residueSecond * 1f / 60 / 60 / 24);
            textView.setText(AppContextUtils.getFormattedString(R.string.guard_remain_day, days));

            owned = true;
        }

        return owned;
    }


    @Override
    public void showError(String errorMsg) {

        // A null or empty message from the presenter falls back to the generic page-load failure
        // text.
        if (TextUtils.isEmpty(errorMsg)) {
            errorMsg = AppContextUtils.getString(R.string.req_guard_buy_page_fail);
        }

        // On error the tip and privilege icons are hidden and the error text takes their place;
        // the price tiles are left as they were.
        guardTipText.setVisibility(View.GONE);
        iconsView.setVisibility(View.GONE);
        errorTipText.setVisibility(View.VISIBLE);
        errorTipText.setText(errorMsg);
    }

    @Override
    public void showLoading() {
        // The presenter calls this after a purchase succeeds; it shows the success toast and then
        // reloads the page so remaining time and balance are refreshed.
        ToastUtils.show(AppContextUtils.getString(R.string.guard_buy_success));

        // 购买成功之后重新获取信息，刷新界面
        if (presenter != null) {
            // Resetting to 0 makes the next selectBuyType call reapply the selection instead of
            // returning early on the same type.
            buyType = 0;
            presenter.loadGuardDetail(creatorId);
        }

    }

    @Override
    public void showToast(String message) {
        ToastUtils.show(message);
    }

    @Override
    public void show() {

        // On the first show, super.show() runs onCreate, so the presenter exists by the null check
        // below.
        super.show();

        if (presenter != null) {
            // Every show clears the selection and reloads the data; until the response arrives,
            // buy taps are ignored because buyType is 0.
            buyType = 0;
            presenter.loadGuardDetail(creatorId);
        }

        // The open event is reported on every show with the values from setTrackInfo, which are
        // null if it was never called.
        GuardTrackLogger.logGuardBusi(liveType, enterSource);
    }

    @Override
    public void dismiss() {

        super.dismiss();

        if (presenter != null) {
            // start() here unsubscribes any in-flight load and purchase, so no callback reaches
            // the dialog after it closes.
            presenter.start();
        }
    }


    @Override
    public void onClick(View v) {
        // 点击交由访客切面处理，再执行onClickInternal
        JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
        // Each tap is wrapped with this dialog, the view and a fresh join point, and handed to
        // RoomVisitorAspect.aroundOnClick, which decides whether onClickInternal runs.
        RoomVisitorAspect aspect = RoomVisitorAspect.getInstance();
        Object[] closureArgs = {this, v, joinPoint};
        aspect.aroundOnClick(new GuardBuyDialogClickClosure(closureArgs).linkClosureAndJoinPoint(69648));
    }

    /** 点击购买 */
    private void onBuyClicked() {

        // 上报埋点守护业务-守护信息点击购买埋点
        if (TextUtils.equals(buyButton.getText().toString(), AppContextUtils.getString(R.string.guard_buy))) {
            GuardTrackLogger.logGuardBusiBuy("");
        } else {
            GuardTrackLogger.logGuardBusiBuy("");
        }

        // Nothing is selected yet, either before the first load or right after a reset, so the tap
        // does nothing.
        if (buyType == 0) {
            return;
        }

        // 重复购买给出提示
        if (dayGuardOwned && buyType == 1) {
            // A day guard with remaining time can't be bought again; the user only sees a tip.
            showDayGuardAgainDialog();
            return;
        }

        // The selected type may be missing from the last response, in which case there is no price
        // to charge.
        if (priceByType == null || priceByType.get(buyType) == null) {
            return;
        }

        // The balance comes from the text written by showBuyResult, so it reflects the last load,
        // not a live value.
        long myGold = Long.valueOf(myAccountText.getText().toString());
        long needGold = priceByType.get(buyType);
        // An exact balance is enough: 2400 gold against a price of 2400 goes on to the
        // confirmation dialog.
        if (myGold < needGold) {
            showNotEnoughGoldDialog();
        } else {
            showConfirmBuyDialog(needGold);
        }
    }

    private void showDayGuardAgainDialog() {

        // The single button only closes the tip; nothing is bought.
        TipDialogs.showSingleButtonTip(getContext(),
                AppContextUtils.getString(R.string.guard_buy_day_guard_again),
                AppContextUtils.getString(R.string.confirm),
                dialog -> dialog.dismiss());

    }

    private void showNotEnoughGoldDialog() {

        // The shortfall as the title, the need to charge as the text; "charge" opens the charge page.
        TipDialogs.showTwoButtonDialog(getContext(),
                AppContextUtils.getString(R.string.guard_gold_not_enough),
                AppContextUtils.getString(R.string.guard_need_to_charge),
                new InkeDialogTwoButton.ButtonListener() {
                    @Override
                    public void onLeftBtnClicked(InkeDialogTwoButton dialog) {
                        // The left button only closes the prompt and leaves the purchase dialog
                        // open.
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightBtnClicked(InkeDialogTwoButton dialog) {
                        // 推出守护界面
                        GuardBuyDialog.this.dismiss();
                        dialog.dismiss();

                        // 打开充值页，charge: 直播间(live)  detail: 没钱 (no_money)
                        ServiceCenter.get(ChargeService.class).openRecharge(GuardBuyDialog.this.getContext(),
                                "live", "no_money");
                    }
                });
    }

    private void showConfirmBuyDialog(long needGold) {

        // Converts the selected type back to the server guard_id and the label used in the
        // confirmation text; an unknown type keeps id 0 and a generic label.
        int guardType = 0;
        String typeStr;
        switch (buyType) {
            case 1:
                guardType = 50;
                typeStr = AppContextUtils.getString(R.string.guard_day_tip);
                break;
            case 2:
                guardType = 100;
                typeStr = AppContextUtils.getString(R.string.guard_month_tip);
                break;
            case 3:
                guardType = 300;
                typeStr = AppContextUtils.getString(R.string.guard_year_tip);
                break;
            default:
                typeStr = AppContextUtils.getString(R.string.guard);
                break;
        }

        // A final copy is needed because the anonymous listener can't capture guardType, which is
        // reassigned in the switch.
        final int guardTypeCopy = guardType;
        TipDialogs.showTipNoTitleWithDefaultButtons(getContext(),
                AppContextUtils.getFormattedString(R.string.guard_buy_tip, needGold, typeStr),
                new InkeDialogTwoButton.ButtonListener() {
                    @Override
                    public void onLeftBtnClicked(InkeDialogTwoButton dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightBtnClicked(InkeDialogTwoButton dialog) {
                        dialog.dismiss();
                        // The actual purchase sends the server guard_id, the creator and the room;
                        // the result comes back through showLoading or showToast.
                        presenter.submitBuy(guardTypeCopy, creatorId, roomId);
                    }
                });
    }

    private void selectBuyType(int type) {

        // Re-selecting the current type does nothing, which is why show() and showLoading reset
        // buyType to 0 before reloading.
        if (buyType == type) {
            return;
        }

        buyType = type;

        switch (type) {
            case 1:
                dayContainer.setSelected(true);
                monthContainer.setSelected(false);
                yearContainer.setSelected(false);

                headerContainer.setBackgroundResource(R.drawable.bg_buy_guard_header_default);
                break;
            case 2:
                dayContainer.setSelected(false);
                monthContainer.setSelected(true);
                yearContainer.setSelected(false);

                headerContainer.setBackgroundResource(R.drawable.bg_buy_guard_header_default);
                break;
            case 3:
                dayContainer.setSelected(false);
                monthContainer.setSelected(false);
                yearContainer.setSelected(true);

                // Only the year type switches the header to its own background; day and month
                // share the default one.
                headerContainer.setBackgroundResource(R.drawable.bg_buy_guard_header_year);
                break;

            default:
                break;
        }

        // The maps stay null until a load returns a non-empty type list, so before that only the
        // selection state changes.
        if (iconsByType != null) {
            iconsView.showIcons(type, iconsByType.get(type));
        }

        if (iconUrlByType != null) {
            String guardIconUrl = iconUrlByType.get(type);
            // Passing 0 shows no placeholder while the icon loads; a type without an entry gives a
            // null URL.
            ImageLoader2.displayBannerDp(guardIconUrl, guardIconView, 0, 18, 18);
        }

    }

    //-----------------------------------------------------------------------------------------
    // 使用EventBus
    //-----------------------------------------------------------------------------------------

    public void onEventMainThread(ReloadSignal signal) {
        // 收到重载信号，关闭购买守护对话框
        dismiss();
    }

    //-----------------------------------------------------------------------------------------
    @Override
    public void onAttachedToWindow() {

        // EventBus rejects registering the same subscriber twice, so the dialog registers only if
        // it isn't already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {

        if (EventBus.getDefault().isRegistered(this)) {
            // Unregistering on detach stops ReloadSignal delivery and releases the bus's reference
            // to the dialog.
            EventBus.getDefault().unregister(this);
        }

        super.onDetachedFromWindow();
    }

}
