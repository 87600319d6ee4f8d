/*
 * Bottom bar of the gift wall. It shows the diamond and starlight balances, a charge entry, an
 * exchange entry, a quantity picker and the send button, and it turns taps into calls on a
 * GiftWallBottomListener. The host calls setChosenGift (or setGift) and updateBalance. A send tap
 * then reads the quantity from the "x"-prefixed num text, stores it in the gift's bundle and
 * passes the gift to onSendGift. Choosing a dyna 2 gift can also show a level tip toast; its
 * rotation index per gift is kept in a Pickles cache and its last-shown time in a long preference.
 * A confirmed low-balance dialog records the checkbox choice and runs the same send path again.
 */
package com.cyvozo.gift.giftwall.bottom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.CallSuper;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.cyvozo.gift.R;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.giftwall.delegate.model.GiftUserLevelLetter;
import com.cyvozo.gift.giftwall.delegate.model.GiftUserLevelLetterList;
import com.cyvozo.gift.giftwall.config.GiftWallTypes;
import com.cyvozo.gift.giftwall.util.BizTypeUtil;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.cyvozo.gift.resource.GiftResourceManager;
import com.cyvozo.gift.util.GiftPaths;
import com.quavatro.cyvozo.base.ui.dialog.InkeCheckBoxTwoBtnDialog;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.base.utils.preference.EventCenter;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.config.Pickles;
import com.quavatro.cyvozo.mechanism.storage.LocalStorage;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackDzEnter;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackGiftSend;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackPayFirstRecharge;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 新礼物墙 底部包含送礼或充值
 */
public class BottomView extends LinearLayout implements View.OnClickListener {

    // 赠送按钮
    private View sendButton;

    // 充值按钮
    protected View chargeButton;

    // 兑换按钮
    protected View exchangeButton;

    /**
     * Only one of these two is visible at a time, chosen in setChosenGift from the gift's
     * gold_type.
     */
    private View starLayout, diamondLayout;

    /**
     * giftSendLayout carries the enabled or disabled background of the send button; chargeLayout
     * is shown or hidden as a whole by the host.
     */
    private LinearLayout giftSendLayout, chargeLayout;

    private TextView numText;
    protected TextView chargeText;
    private ImageView numArrow;

    protected ImageView firstChargeIcon; // 首冲标签ImageView

    protected TextView accountBalanceText; // 钻石余额

    protected TextView starlightText; // 星光余额

    // 快速选取赠送数量的按钮
    protected LinearLayout numLayout;

    /**
     * Gift wall type string. It is passed to GiftWallTypes.getSourceName for every tracking event,
     * and the value "gift_wall_chat" keeps the quantity picker hidden.
     */
    private String giftWallType;

    /**
     * Gift that a send tap acts on. It stays null until setChosenGift or setGift is called, and
     * sendGift does nothing while it is null.
     */
    private GiftModel chosenGift;

    /**
     * Time in milliseconds when a level tip toast was last shown. showLevelLetter uses it to
     * decide whether the tip rotation starts again from the first tip.
     */
    private EventCenter.Preference letterStampTime;
    /**
     * Remembers the id of the last gift sent, except id 1, under "default_select_gift_id".
     */
    private EventCenter.EventChannel defaultSelectGiftId;

    /**
     * Receives charge, exchange, quantity and send actions. Charge, exchange and quantity taps are
     * dropped while it is null.
     */
    private GiftWallBottomListener listener;

    public interface GiftWallBottomListener {

        void onSendGift(@Nullable GiftModel gift);

        void onExchangeClick();

        void onChargeClick();

        void onNumClick();

    }

    @SuppressLint("ResourceType")
    public BottomView(Context context, String giftWallType, @ColorRes int bgColor) {
        super(context);

        // Both preferences are created before initViews, so they exist before any subclass setup
        // runs.
        letterStampTime = EventCenter.longPreference("GIFTWALL_GIFT_LETTER_STAMP", 0L);
        defaultSelectGiftId = EventCenter.intPreference("default_select_gift_id", 0);

        this.giftWallType = giftWallType;
        if (bgColor <= 0) {
            bgColor = R.color.business_giftwall_color;
        }
        setBackgroundResource(bgColor);

        // initViews is called from this constructor, so an override runs before the subclass's own
        // field initializers have run.
        initViews();
    }

    @CallSuper
    protected void initViews() {
        setOrientation(HORIZONTAL);
        setMinimumHeight(DensityUtils.dp2px(getContext(), 44.0F));
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(getContext(), R.layout.refactor_layout_giftwall_bottom, this);
        chargeButton = findViewById(R.id.btn_charge);
        chargeButton.setOnClickListener(this);
        chargeText = (TextView) findViewById(R.id.charge_text);
        firstChargeIcon = (ImageView) findViewById(R.id.first_charge_icon);

        // 余额及充值View
        accountBalanceText = (TextView) findViewById(R.id.txt_account_balance);
        starlightText = (TextView) findViewById(R.id.room_gift_account_starlight_tv);

        accountBalanceText.setTextColor(Color.parseColor("#FF6793"));// 钻石值默认颜色为粉色
        starlightText.setTextColor(Color.WHITE);// 星光值默认颜色为白色

        sendButton = findViewById(R.id.btn_gift_send);
        sendButton.setOnClickListener(this);
        exchangeButton = findViewById(R.id.btn_excharge);
        exchangeButton.setOnClickListener(this);

        diamondLayout = findViewById(R.id.ll_diamond);
        starLayout = findViewById(R.id.ll_star);
        chargeLayout = (LinearLayout) findViewById(R.id.ll_charge);
        giftSendLayout = (LinearLayout) findViewById(R.id.ll_gift_send);

        //连续发送点击选择
        numLayout = (LinearLayout) findViewById(R.id.ll_num);
        numLayout.setOnClickListener(this);
        numText = (TextView) findViewById(R.id.tv_num);
        numArrow = (ImageView) findViewById(R.id.iv_arrow);
        setNum("1");
        setNumIcon(false);
    }

    public void onDetach() {
        dismissDialog();
    }

    @Override
    public void onClick(View v) {
        // Charge and exchange taps record a tracking event only when a listener is set. The send
        // tap goes straight to sendGift.
        if (v.getId() == R.id.btn_charge) {
            if (listener != null) {
                trackFirstRecharge();
                listener.onChargeClick();
            }
        } else if (v.getId() == R.id.btn_excharge) {
            if (listener != null) {
                trackDiamondExchange();
                listener.onExchangeClick();
            }
        } else if (v.getId() == R.id.btn_gift_send) {
            IKLog.debug("send gift type---click event");
            sendGift();
        } else if (v.getId() == R.id.ll_num) {
            if (listener != null) {
                listener.onNumClick();
            }
        }
    }

    private void sendGift() {
        // Example: if numText shows "x10", "x" is removed, giving num = 10, and gift.bundle
        // becomes 10 before onSendGift receives the same gift object.
        if (chosenGift != null) {
            IKLog.debug("send gift type---=" + chosenGift.from_type);
            trackGiftSend(chosenGift);
            // Gift id 1 is never stored as the default selection; any other id replaces it.
            if (1 != chosenGift.id) {
                defaultSelectGiftId.set(chosenGift.id);
            }
            int num = 1;
            if (numText != null) {
                String numStr = numText.getText().toString().trim();
                if (numStr.contains("x")) {
                    numStr = numStr.replace("x", "");
                }
                // The text must be a whole number once "x" is removed, since Integer.valueOf
                // parses it directly.
                num = Integer.valueOf(numStr);
            }
            chosenGift.bundle = num;
            listener.onSendGift(chosenGift);
        }
    }

    private void trackDiamondExchange() {
        TrackDzEnter trackDzEnter = new TrackDzEnter();
        trackDzEnter.enter = GiftWallTypes.getSourceName(giftWallType);
        Trackers.getTracker().track(trackDzEnter);
    }

    private void trackFirstRecharge() {
        TrackPayFirstRecharge track = new TrackPayFirstRecharge();
        track.enter = GiftWallTypes.getSourceName(giftWallType);
        track.stage = "pub";
        Trackers.getTracker().track(track);
    }

    private void trackGiftSend(GiftModel chosenGift) {
        TrackGiftSend track = new TrackGiftSend();
        // The gift id is sent as a string and the resource version is turned into a string by
        // concatenation.
        track.gift_id = (chosenGift == null ? null : Integer.toString(chosenGift.id));
        track.gift_version= GiftResourceManager.getInstance().getVersion() + "";
        track.enter = GiftWallTypes.getSourceName(giftWallType);
        Trackers.getTracker().track(track);
    }

    /**
     * @param accountGold 钻石余额
     * @param accountStarLight 星光余额
     * @param black_diamond 黑钻兑换余额，black_diamond = -1 时不改变兑换按钮的可见性
     */
    public void updateBalance(String accountGold, String accountStarLight, double black_diamond) {
        if (accountBalanceText != null) {
            accountBalanceText.setText(formatSilver(Double.parseDouble(accountGold)));
        }
        if (starlightText != null) {
            starlightText.setText(formatSilver(Double.parseDouble(accountStarLight)));
        }
        if (black_diamond != -1) {
            exchangeButton.setVisibility(black_diamond >= 10 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shortens a balance for display using 万 (10^4) and 亿 (10^8), always truncating. Example:
     * 99999 gives "99999"; 123456 gives 12.3456, shown as "12.3万"; 2345678 gives "234万"; 123456789
     * gives 1.23456789, shown as "1.2亿"; 12345678901 gives "123亿". Any value of 99900000000 or
     * more gives "999+亿". Values below 100000, including negative ones, are cast to int.
     */
    protected String formatSilver(double value) {
        String result;
        if (value < 100000) {
            result = String.valueOf((int) value);
        } else if (value >= 100000 && value < 1000000) {
            value = value / 10000;
            DecimalFormat df = new DecimalFormat("###.0");
            // RoundingMode.DOWN cuts off the extra digits instead of rounding, so 12.39 shows as
            // "12.3" and not "12.4".
            df.setRoundingMode(RoundingMode.DOWN);
            result = df.format(value) + "万";
        } else if (value >= 1000000 && value < 100000000) {
            value = value / 10000;
            result = (int) value + "万";
        } else if (value >= 100000000 && value < 10000000000d) {
            value = value / 100000000;
            DecimalFormat df = new DecimalFormat("###.0");
            df.setRoundingMode(RoundingMode.DOWN);
            result = df.format(value) + "亿";
        } else if (value < 99900000000d) {
            value = value / 100000000;
            result = (int) value + "亿";
        } else {
            result = "999+亿";
        }
        return result;
    }

    /**
     * Single dialog instance reused as a guard. showDialog will not open a new one while this one
     * is showing.
     */
    private InkeCheckBoxTwoBtnDialog balanceDialog;

    public void showBalanceNotEnoughDialog() {
        showDialog(getContext(), true, new InkeCheckBoxTwoBtnDialog.OnBtnClickListener() {
            @Override
            public void onCancel(InkeCheckBoxTwoBtnDialog alert) {
                alert.dismiss();
            }

            @Override
            public void onConfirm(InkeCheckBoxTwoBtnDialog dialog, boolean isChecked) {
                // Stores the checkbox state as 1 or 0 under GIFT_CONSUME_ALERT_SWITCH before the
                // gift is sent.
                LocalStorage.getInstance().putInt("GIFT_CONSUME_ALERT_SWITCH", isChecked ? 1 : 0);
                IKLog.debug("send gift type---showBalanceNotEnoughDialog");
                sendGift();
                dialog.dismiss();
            }
        });
    }

    private void showDialog(Context context, boolean isChecked, InkeCheckBoxTwoBtnDialog.OnBtnClickListener btnClickListener) {
        // Returns early when the context is missing or a dialog is already visible, so repeated
        // calls never stack dialogs.
        if (context == null || (balanceDialog != null && balanceDialog.isShowing())) {
            return;
        }
        balanceDialog = new InkeCheckBoxTwoBtnDialog(context);
        balanceDialog.setTitleText(context.getString(R.string.room_giftwall_dialog_starlight_title));
        balanceDialog.setContentText(context.getString(R.string.room_giftwall_dialog_starlight_content));
        balanceDialog.setCheckBoxText(context.getString(R.string.room_giftwall_dialog_starlight_cb_txt));
        balanceDialog.setChecked(isChecked);
        balanceDialog.setOnBtnClickListener(btnClickListener);
        // Any exception from show is printed and swallowed; balanceDialog is then still assigned
        // but not showing.
        try {
            balanceDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissDialog() {
        if (balanceDialog != null && balanceDialog.isShowing()) {
            balanceDialog.dismiss();
        }
    }

    /**
     * 更改选中礼物
     *
     * @param gift     礼物
     * @param valid    是否可赠送
     * @param levelLetterList 礼物提示列表
     */
    public void setChosenGift(GiftModel gift, boolean valid, GiftUserLevelLetterList levelLetterList) {
        // Stores the tip list before the validity check, because isGiftIsUsefulGift looks up tips
        // in levelLetterList.
        this.chosenGift = gift;
        this.levelLetterList = levelLetterList;
        setSendButtonVisibility(VISIBLE);
        if (gift == null) {
            setSendBtnEnable(false);
        } else {
            IKLog.debug("更新选中礼物 onChooseGift from_type---=" + gift.from_type);
            // The call is made for its side effect as well: for dyna 2 gifts it may show a level
            // tip toast.
            boolean isGiftIsUsefulGift =
                isGiftIsUsefulGift(gift, false);
            // For dyna 2 gifts only a level above 1 makes the gift sendable, and a missing
            // level_info counts as level 1. The same rule is applied inside isGiftIsUsefulGift.
            if (gift.dyna == 2) {
                boolean curIsUsefulGift = gift.level_info == null ? 1 > 1 : gift.level_info.giftLevel > 1;
                isGiftIsUsefulGift = curIsUsefulGift;
            }
            // The gift can be sent only if the caller marked it valid and it passes the level
            // check.
            valid = valid && isGiftIsUsefulGift;

            setSendBtnEnable(valid);

            if (gift.gold_type == 2) {
                starLayout.setVisibility(VISIBLE);
                diamondLayout.setVisibility(GONE);
            } else {
                starLayout.setVisibility(GONE);
                diamondLayout.setVisibility(VISIBLE);
            }
        }

    }

    /**
     * 设置赠送按钮是否可以点击
     */
    public void setSendBtnEnable(boolean valid) {

        // When disabled, the quantity picker is hidden along with the send button. The chat gift
        // wall never shows the quantity picker.
        giftSendLayout.setBackgroundResource(
                valid? R.drawable.shape_room_gift_send_btn_n : R.drawable.shape_room_gift_send_btn_p);
        sendButton.setEnabled(valid);

	    if ("gift_wall_chat".equals(giftWallType)) {
		    numLayout.setVisibility(GONE);
	    } else {
		    numLayout.setVisibility(valid ? VISIBLE : GONE);
	    }
    }

    /**
     * Replaces the gift used by sendGift without touching button state, visibility or the level
     * tips.
     */
    public void setGift(GiftModel gift) {
        this.chosenGift = gift;
    }

    /**
     * 设置赠送按钮可见性
     *
     * @param visibility visibility
     */
    public void setSendButtonVisibility(int visibility) {
        sendButton.setVisibility(visibility);
    }

    public void setNum(String num) {
        if ( numText != null ) {
            numText.setText("x" + num);
        }
    }

    public void setNumIcon(boolean isUp) {
        if ( numArrow != null ) {
            numArrow.setImageResource(isUp ? R.drawable.gift_wall_bottom_num_icon_up : R.drawable.gift_wall_bottom_num_icon_down);
        }
    }

    /**
     * Gifts with a dyna value other than 2 always pass. For dyna 2 the level must be above 1.
     * Unless clickSendGift is true, a tip for the current level is also shown when the gift has a
     * non-empty tip list.
     */
    private boolean isGiftIsUsefulGift(GiftModel data, boolean clickSendGift) {
        boolean isUseful = true;
        if (data.dyna == 2) {
            int curlevel = data.level_info == null ? 1 : data.level_info.giftLevel;
            isUseful = curlevel > 1; // 用等级判断是否已经获得该礼物
            if (clickSendGift) return isUseful;
            GiftUserLevelLetter giftUserLevelLetter = findLevelLetter(giftWallType, data.id);
            if (giftUserLevelLetter == null || giftUserLevelLetter.levelLetters == null || giftUserLevelLetter.levelLetters.size() <= 0) {
                return isUseful;
            }
            showLevelLetter(curlevel, giftUserLevelLetter);
        }
        return isUseful;
    }

    /**
     * Linear search returning the first entry whose giftId matches, or null when no list is set.
     */
    private synchronized GiftUserLevelLetter findLevelLetter(String type, int giftId) {
        if (levelLetterList == null || levelLetterList.giftUserLevelLetters == null) return null;
        for (GiftUserLevelLetter letter : levelLetterList.giftUserLevelLetters) {
            if (letter.giftId == giftId) {
                return letter;
            }
        }
        return null;
    }

    /**
     * Picks the tip list for the given level and returns without doing anything if none matches.
     * The cached count per gift (keyed only by gift id, so it carries over between levels) is the
     * index of the next tip. Example with 3 tips: counts 0, 1 and 2 show tips 0, 1 and 2 and store
     * 1, 2 and 3. At count 3, level 1 shows the last tip again. A higher level resets to tip 0 and
     * shows it if the last toast is expired; otherwise it stores 3 and shows nothing.
     */
    private void showLevelLetter(int level, GiftUserLevelLetter giftUserLevelLetter) {
        int giftId = giftUserLevelLetter.giftId;
        ArrayList<String> letters = null;
        ArrayList<GiftUserLevelLetter.LevelLetters> receives = giftUserLevelLetter.levelLetters;
        for (GiftUserLevelLetter.LevelLetters r : receives) {
            if (r.level == level) {
                letters = r.letters;
                break;
            }
        }
        if (letters == null) {
            return;
        }

        int shouldShowReceive = 0;
        TypeToken<?> type = new TypeToken<Map<Integer, Integer>>() {
        };
        Map<Integer, Integer> sendGiftReceives =
                (Map<Integer, Integer>) Pickles.getDefaultPickle().get(GiftPaths.giftLevelLettersTimesCache, type.getType());
        // An empty or missing cache starts a new map, so this gift's count is taken as 0.
        if (sendGiftReceives == null || sendGiftReceives.size() <= 0) {
            sendGiftReceives = new HashMap<Integer, Integer>();
        } else {
            Integer s = sendGiftReceives.get(giftId);
            shouldShowReceive = s == null ? shouldShowReceive : s.intValue();
        }

        boolean shouldShowQuestion = true;
        if (shouldShowReceive >= letters.size()) {
            if (level == 1) { // 等级为1时总是弹出提示
                shouldShowQuestion = true;
            } else {
                // 根据上次弹出提示的时间判断是否从头开始
                long LetterTime = letterStampTime.get();
                boolean isExpired = BizTypeUtil.isExpired(LetterTime);
                shouldShowReceive = isExpired ? 0 : shouldShowReceive;
                shouldShowQuestion = shouldShowReceive == 0;
            }
        }

        // Clamps the index to the last tip, so once the rotation is used up the last tip is the
        // one chosen.
        if (shouldShowReceive >= letters.size()) {
            shouldShowReceive = letters.size() - 1;
        }

        String receive = letters.get(shouldShowReceive);
        shouldShowReceive += 1;

        // The count is saved even when no toast follows, so a silent pass still keeps the rotation
        // at its end.
        sendGiftReceives.put(giftId, shouldShowReceive);
        Pickles.getDefaultPickle().put(GiftPaths.giftLevelLettersTimesCache, sendGiftReceives).commit();

        if (TextUtils.isEmpty(receive) || !shouldShowQuestion) return;

        // The timestamp is updated only when a toast is actually shown, so the expiry check always
        // measures from the last visible tip.
        letterStampTime.set(System.currentTimeMillis());
        ToastUtil.show(receive);
    }

    public void setGiftWallBottomListener(GiftWallBottomListener listener) {
        this.listener = listener;
    }

    private GiftUserLevelLetterList levelLetterList;

    public void hideChargeLayout() {
        chargeLayout.setVisibility(GONE);
    }

    public void showChargeLayout() {
        chargeLayout.setVisibility(VISIBLE);
    }
}
