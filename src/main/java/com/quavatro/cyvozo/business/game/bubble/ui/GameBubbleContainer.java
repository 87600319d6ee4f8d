package com.quavatro.cyvozo.business.game.bubble.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cyvozo.gift.giftwall.event.GiftWallEvent;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.android.ClickFilter;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleRank;
import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleReward;
import com.quavatro.cyvozo.business.game.bubble.presenter.IGameBubblePresenter;
import com.quavatro.cyvozo.business.room.connection.RoomMessageDispatcher;
import com.quavatro.cyvozo.business.room.connection.RoomMessageObserver;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.ScreenUtils;
import com.quavatro.cyvozo.common.widget.keyboard.util.KeyboardHelper;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.config.Pickles;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.charge.ChargeService;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackBubbleStartPlay;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.render.SvgaCallbackAdapter;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import de.greenrobot.event.EventBus;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameBubbleContainer extends FrameLayout implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Evaluates to 4, the three digits of 500 plus one, so a four-character entry such as "0999"
     * still reaches the clamp, and anything longer is cleared.
     */
    public static final int maxComboDigits = String.valueOf(500).length() + 1;//最大魔法棒输入长度
    /**
     * Receives every game action and toast; it is null until setPresent runs, and most call sites
     * check for that.
     */
    IGameBubblePresenter presenter;
    TextView comboText;
    TextView comboStartButton;
    private View panelView;
    private SVGAImageView beatImage;
    private ViewFlipper bottomFlipper;
    private BubbleRewardView rewardView;
    private BubbleSettingView settingView;
    private BubbleRuleView ruleView;
    private BubbleMagicStickView stickView;
    private BubbleRankView rankView;
    private BubbleHitAnimView hitAnimView;
    private SVGAImageView comboCountAnim;
    private EditText comboCountInput;
    private TextView hammerCountText;
    private TextView diamondCountText;
    private SVGAParser svgaParser;

    /**
     * Set when a beat result arrives and cleared when a combo animation starts, so the animation's
     * finish callback only swaps back to the combo text once the result is in.
     */
    private boolean beatFinished = false;
    /**
     * Lets show() reuse the parsed idle drawable instead of parsing the asset again. It stays
     * false after a parse error, so the next show() retries.
     */
    private boolean svgaLoaded = false;

    /**
     * Keeps the combo input within range on every edit, including edits made by setText in the
     * plus, minus and validate paths.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            IKLog.debug("GameBubbleContainer.afterTextChanged", s);
            // normalizeInput calls setText, which would fire this watcher again and recurse;
            // detaching it for the rewrite stops that.
            comboCountInput.removeTextChangedListener(this);
            normalizeInput();
            comboCountInput.addTextChangedListener(this);
        }

        // Rewrites the field in place. Empty input stays empty, and input over maxComboDigits is
        // cleared with a toast. Anything else is parsed and clamped to 0..500. For example, minus
        // from "1" sets "-99", which becomes "0", and plus from "450" sets "550", which becomes
        // "500", each with the range toast.
        private void normalizeInput() {
            String input = comboCountInput.getText().toString();
            String output;
            if (TextUtils.isEmpty(input)) {
                output = "";
            } else {
                if (input.length() > maxComboDigits) {
                    output = "";
                    if (presenter != null) presenter.showToast("魔法棒数量需为1-500");
                } else {
                    int value = Integer.parseInt(input);
                    if (value < 0) {
                        if (presenter != null) presenter.showToast("魔法棒数量需为1-500");
                        value = 0;
                    } else if (value > 500) {
                        if (presenter != null) presenter.showToast("魔法棒数量需为1-500");
                        value = 500;
                    }
                    output = String.valueOf(value);
                }
            }
            comboCountInput.setText(output);
            // setText moves the cursor to the start, so a focused field gets it put back at the
            // end for continued typing.
            if (comboCountInput.isFocused()) comboCountInput.setSelection(output.length());
        }
    };
    /**
     * True while the visible window frame suggests the soft keyboard is open. The touch and click
     * handlers then spend one event just clearing this flag instead of acting on it.
     */
    private boolean keyboardShown = false;

    public GameBubbleContainer(@NonNull Context context) {
        super(context);
        initViews();
    }

    public GameBubbleContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GameBubbleContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. At density 2.75, 30dp gives
     * 82.5 + 0.5 = 83 px.
     */
    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        inflate(getContext(), R.layout.layout_game_bubble_panel, this);
        // Touches on the dimmed area outside the panel first settle the combo input. They then
        // close an open bottom panel, or hide the whole game when no panel is open. Only
        // ACTION_DOWN triggers a dismiss, and the event is always consumed.
        setOnTouchListener((v, event) -> {
            validateComboInput();
            if (keyboardShown) {
                keyboardShown = false;
            } else {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    dismissBottomPanel(true);
                }
            }
            return true;
        });
        getViewTreeObserver().addOnGlobalLayoutListener(this);
        panelView = findViewById(R.id.bubble_panel);
        // Touches on the panel itself only close an open bottom panel and never hide the game.
        // Returning true consumes the touch here, so the outer listener does not also receive it.
        panelView.setOnTouchListener((v, event) -> {
            validateComboInput();
            if (keyboardShown) {
                keyboardShown = false;
            } else {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    dismissBottomPanel(false);
                }
            }
            return true;
        });
        bottomFlipper = findViewById(R.id.bubble_bottom);
        rankView = findViewById(R.id.bubble_rank);
        beatImage = findViewById(R.id.bubble_image);
        beatImage.setOnClickListener(this);
        findViewById(R.id.bubble_rank_entry).setOnClickListener(this);
        findViewById(R.id.bubble_reward_entry).setOnClickListener(this);
        findViewById(R.id.bubble_setting_entry).setOnClickListener(this);
        findViewById(R.id.bubble_rank_back).setOnClickListener(this);
        findViewById(R.id.bubble_reward_back).setOnClickListener(this);
        findViewById(R.id.bubble_setting_back).setOnClickListener(this);
        findViewById(R.id.bubble_combo_count_minus).setOnClickListener(this);
        findViewById(R.id.bubble_combo_count_plus).setOnClickListener(this);
        comboStartButton = findViewById(R.id.bubble_combo_start);
        comboStartButton.setOnClickListener(this);
        comboCountInput = findViewById(R.id.bubble_combo_count);
        // Restores the last combo count saved on detach, falling back to "1" when the stored value
        // is empty or holds non-digits.
        String latest = Pickles.getDefaultPickle().getString("bubble_combo_text", "1");
        if (TextUtils.isEmpty(latest) || !TextUtils.isDigitsOnly(latest)) latest = "1";
        comboCountInput.setText(latest);
        // Attached after the initial setText so the restored value is not normalized or toasted
        // during setup.
        comboCountInput.addTextChangedListener(textWatcher);
        hammerCountText = findViewById(R.id.bubble_hammer_count);
        diamondCountText = findViewById(R.id.bubble_diamond_count);
        // Compound drawables keep their intrinsic size unless given bounds, so the icons are fixed
        // at 30dp and 20dp squares here.
        int defaultSize = dpToPx(getContext(), 30);
        setDrawableSize(hammerCountText, defaultSize, defaultSize);
        int diamondSize = dpToPx(getContext(), 20);
        setDrawableSize(diamondCountText, diamondSize, diamondSize);
        hammerCountText.setOnClickListener(this);
        diamondCountText.setOnClickListener(this);
        rewardView = findViewById(R.id.reward_view);
        rewardView.setClickListener(this);
        settingView = findViewById(R.id.more_view);
        settingView.setClickListener(this);
        ruleView = findViewById(R.id.rule_view);
        ruleView.setClickListener(this);
        stickView = findViewById(R.id.stick_view);
        stickView.setClickListener(this);
        hitAnimView = findViewById(R.id.bubble_hit);
        hitAnimView.setVisibility(GONE);
        comboCountAnim = findViewById(R.id.bubble_count);
        comboCountAnim.setVisibility(GONE);
        comboText = findViewById(R.id.bubble_combo);
        svgaParser = new SVGAParser(getContext());
        svgaLoaded = false;
    }

    /**
     * Starts the idle animation at once when it was already parsed, otherwise parses the asset
     * asynchronously and starts it on completion. A parse error is ignored, and the image stays
     * without an animation until the next show().
     */
    private void loadIdleSvga() {
        if (svgaLoaded) {
            playBubbleAnim();
        } else {
            try {
                svgaParser.parse("bubble/bubble_idle.svga", new SVGAParser.ParseCompletion() {

                    @Override
                    public void onComplete(SVGAVideoEntity videoItem) {
                        setSvgaByParser(videoItem);
                    }

                    @Override
                    public void onError() {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only marks the animation as loaded once a drawable has actually been set, so a null entity
     * leaves the parse to be retried.
     */
    private void setSvgaByParser(SVGAVideoEntity videoItem) {
        if (beatImage != null && videoItem != null) {
            SVGADrawable svgaDrawable = new SVGADrawable(videoItem);
            beatImage.setImageDrawable(svgaDrawable);
            playBubbleAnim();
            svgaLoaded = true;
        }
    }

    private void playBubbleAnim() {
        if (beatImage != null) {
            // A loop count of 0 makes the SVGA player repeat the idle animation until it is
            // stopped.
            beatImage.setLoops(0);
            beatImage.startAnimation();
        }
    }

    /**
     * setCompoundDrawables uses each drawable's current bounds, so the bounds are set first and
     * the same four drawables, in left, top, right, bottom order, are written back to apply them.
     */
    private void setDrawableSize(TextView view, int w, int h) {
        if (view != null) {
            Drawable[] drawables = view.getCompoundDrawables();
            for (Drawable drawable : drawables) {
                if (drawable != null) {
                    drawable.setBounds(0, 0, w, h);
                }
            }
            view.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        }
    }

    private int getScreenWidth() {
        return ScreenUtils.getScreenWidth(getContext());
    }

    private int getScreenHeight() {
        return ScreenUtils.getScreenHeight(getContext());
    }

    /**
     * With dismissParent set, a tap on an empty game with no open panel hides the game through the
     * presenter. Otherwise only an open bottom panel is closed.
     */
    private void dismissBottomPanel(boolean dismissParent) {
        if (bottomFlipper != null && bottomFlipper.isShown()) {
            bottomFlipper.setVisibility(GONE);
        } else {
            if (dismissParent && presenter != null) presenter.hideGame();
        }
    }

    /*---------------------------------------------------------------------------------------------*/
    public void show() {
        setVisibility(VISIBLE);
        loadIdleSvga();
    }

    /**
     * Stops the looping idle animation so it does not keep running while the overlay is hidden.
     */
    public void hide() {
        setVisibility(GONE);
        beatImage.stopAnimation();
    }

    /**
     * Passes the same presenter to every sub-view that talks to it, so all of them must be found
     * before this call, which the constructors guarantee.
     */
    public void setPresent(IGameBubblePresenter present) {
        presenter = present;
        if (rankView != null) rankView.setPresent(present);
        if (rewardView != null) rewardView.setPresenter(present);
        if (settingView != null) settingView.setPresenter(present);
        if (ruleView != null) ruleView.setPresenter(present);
        if (stickView != null) stickView.setPresenter(present);
        if (hitAnimView != null) hitAnimView.setPresenter(present);
    }

    /**
     * Counts of 10000 and above are shown in units of ten thousand with two decimals rounded down,
     * so 123456 gives 12.3456, shown as "12.34W". From 99999900 on, the display is capped at
     * "9999.99W", which is exactly 99999900 / 10000.
     */
    public void setHammer(int num) {
        if (hammerCountText != null) {
            if (num >= 99999900) {
                hammerCountText.setText("9999.99W");
            } else if (num >= 10000) {
                DecimalFormat decimalFormat = new DecimalFormat("#.00");
                decimalFormat.setRoundingMode(RoundingMode.DOWN);
                hammerCountText.setText(String.format(Locale.getDefault(), "%sW", decimalFormat.format(num / 10000f)));
            } else {
                hammerCountText.setText(String.valueOf(num));
            }
            // The stick panel reads its hammer count itself; this only tells it to refresh.
            if (stickView != null) stickView.setHammerNum();
        }
    }

    /**
     * Same formatting and cap as setHammer, applied to the diamond balance.
     */
    public void setDiamond(int num) {
        if (diamondCountText != null) {
            if (num >= 99999900) {
                diamondCountText.setText("9999.99W");
            } else if (num >= 10000) {
                DecimalFormat decimalFormat = new DecimalFormat("#.00");
                decimalFormat.setRoundingMode(RoundingMode.DOWN);
                diamondCountText.setText(String.format(Locale.getDefault(), "%sW", decimalFormat.format(num / 10000f)));
            } else {
                diamondCountText.setText(String.valueOf(num));
            }
            if (stickView != null) stickView.setUserDiamond();
        }
    }

    public void setReward(List<GameBubbleReward.Reward> data, boolean nextPage) {
        if (rewardView != null) rewardView.setData(data, nextPage);
    }

    public void setRank(int rankType, List<GameBubbleRank.Rank> data, boolean refresh) {
        if (rankView != null) rankView.setRank(rankType, data, refresh);
    }

    public void setSetting(boolean bubble, boolean remind, boolean show) {
        if (settingView != null) settingView.setStatus(bubble, remind, show);
    }

    /**
     * Hides the keyboard if the field has focus, then resets an empty or non-numeric entry to "1".
     * The touch, click and layout handlers call this first, so the count is settled before any
     * action reads it.
     */
    private void validateComboInput() {
        if (comboCountInput != null && comboCountInput.isFocused()) {
            comboCountInput.clearFocus();
            KeyboardHelper.hideKeyboard(comboCountInput, getContext());
        }
        String input = comboCountInput.getText().toString();
        if (TextUtils.isEmpty(input) || !TextUtils.isDigitsOnly(input)) comboCountInput.setText("1");
    }

    /*---------------------------------------------------------------------------------------------*/
    @Override
    public void onClick(View v) {
        // 收起输入键盘的事件，必须先处理～～
        validateComboInput();

        // While the keyboard is up, a click only closes it and clears the flag; the user has to
        // click again to act.
        if (keyboardShown) {
            keyboardShown = false;
        } else {
            // Most targets act only when no bottom panel is open, and otherwise just close the
            // open panel. The reward entry is the exception and always opens the reward panel.
            switch (v.getId()) {
                case R.id.bubble_setting_back:
                case R.id.bubble_rank_back:
                    dismissBottomPanel(false);
                    break;
                case R.id.bubble_magic_stick:
                    showStickPanel(true);
                    break;
                case R.id.bubble_rule:
                    showRulePanel();
                    break;
                // The rule, stick and reward sub-panels return to the setting panel rather than
                // closing the flipper.
                case R.id.bubble_rule_back:
                case R.id.bubble_stick_back:
                case R.id.bubble_reward_back:
                    showSettingPanel();
                    break;
                case R.id.bubble_image:
                    if (bottomFlipper != null && !bottomFlipper.isShown()) {
                        // ClickFilter suppresses the toast on rapid repeated taps.
                        if (!ClickFilter.isFastClick(v)) {
                            ToastUtil.show(getContext().getResources().getString(R.string.bubble_beat_only_start));
                        }
                    } else {
                        dismissBottomPanel(false);
                    }
                    break;
                case R.id.bubble_setting_entry:
                    if (bottomFlipper != null && !bottomFlipper.isShown()) {
                        showSettingPanel();
                    } else {
                        dismissBottomPanel(false);
                    }
                    break;
                case R.id.bubble_rank_entry:
                    if (bottomFlipper != null && !bottomFlipper.isShown()) {
                        showRankPanel();
                    } else {
                        dismissBottomPanel(false);
                    }
                    break;
                case R.id.bubble_reward_entry:
                    showRewardPanel();
                    break;
                case R.id.bubble_diamond_count:
                    if (bottomFlipper != null && !bottomFlipper.isShown()) {
                        openCharge();
                    } else {
                        dismissBottomPanel(false);
                    }
                    break;
                case R.id.bubble_hammer_count:
                    if (bottomFlipper != null && !bottomFlipper.isShown()) {
                        showStickPanel(true);
                    } else {
                        dismissBottomPanel(false);
                    }
                    break;
                case R.id.bubble_combo_count_minus:
                    if (bottomFlipper != null && !bottomFlipper.isShown()) {
                        decreaseCombo();
                    } else {
                        dismissBottomPanel(false);
                    }
                    break;
                case R.id.bubble_combo_count_plus:
                    if (bottomFlipper != null && !bottomFlipper.isShown()) {
                        increaseCombo();
                    } else {
                        dismissBottomPanel(false);
                    }
                    break;
                case R.id.bubble_combo_start:
                    if (bottomFlipper != null && !bottomFlipper.isShown()) {
                        if (!ClickFilter.isFastClick(v)) startCombo();
                    } else {
                        dismissBottomPanel(false);
                    }
                    break;
                default:
                    break;

            }
        }
    }

    //发送打泡泡开始游戏点击埋点
    private void sendStartPlayTrack() {
        // Sends nothing when there is no current live room.
        LiveModel liveModel = RoomManager.ins().getCurrentLive();
        if (liveModel != null) {
            TrackBubbleStartPlay trackBubbleStartPlayReq = new TrackBubbleStartPlay();
            trackBubbleStartPlayReq.live_id = liveModel.id;
            trackBubbleStartPlayReq.show_id = liveModel.show_id + "";
            Trackers.sendTrackData(trackBubbleStartPlayReq);
        }
    }

    /**
     * showStickPanel(false) is used when the requested combo cannot be afforded, and true when the
     * user opens the stick panel directly.
     */
    private void showStickPanel(boolean hasHammers) {
        showBottom(BPanel.STICK.ordinal());
        if (stickView != null) stickView.refresh(hasHammers);
    }

    /**
     * Steps by 100 without checking the limit; the text watcher then clamps the result to 0..500.
     */
    private void increaseCombo() {
        String text = comboCountInput.getText().toString();
        if (TextUtils.isEmpty(text)) text = "0";
        int current = Integer.parseInt(text);
        comboCountInput.setText(String.valueOf(current + 100));
    }

    private void decreaseCombo() {
        String text = comboCountInput.getText().toString();
        if (TextUtils.isEmpty(text)) text = "0";
        int current = Integer.parseInt(text);
        comboCountInput.setText(String.valueOf(current - 100));
    }

    /**
     * Acts only on an all-digit entry, which the watcher has already limited to 0..500.
     */
    private void startCombo() {
        if (comboCountInput != null) {
            String text = comboCountInput.getText().toString();
            if (!TextUtils.isEmpty(text) && TextUtils.isDigitsOnly(text)) {
                int count = Integer.parseInt(text);
                startComboWithCount(count);
            }
        }
    }

    /**
     * Plays when the user holds enough hammers. Otherwise, if diamonds are allowed and cover the
     * shortfall, it buys the difference and calls itself again with the same count. For example,
     * count 300 with 120 hammers gives a diff of 180; at price 10 this needs 1800 diamonds.
     * Without enough diamonds, the stick panel opens to buy more.
     */
    private void startComboWithCount(int count) {
        if (presenter != null) {
            if (count <= 0 || count > 500) {
                presenter.showToast("魔法棒数量需为1-500");
            } else {
                // Blocks a new combo while the previous hit animation is still running.
                if (hitAnimView != null && hitAnimView.isAnimStarting()) {
                    presenter.showToast("当前正在打泡泡，请稍后");
                } else {
                    IKLog.debug("Bubble.startComboWithCount():count = " + count);
                    int realHammers = presenter.getHammers();
                    if (count <= realHammers) {
                        showComboAnim();
                        presenter.beatHammer(count);
                        sendStartPlayTrack();
                    } else {
                        if (presenter.isDiamondAllowed()) {
                            int diffCount = count - realHammers;
                            IKLog.debug("Bubble.startComboWithCount():diff = " + diffCount);
                            if (presenter.getHammerPrice() * diffCount <= presenter.getDiamonds()) {
                                presenter.buyHammers(diffCount, data -> {
                                    // The purchase callback retries only while this view is still
                                    // visible, so a closed game does not start a beat.
                                    if (isShown()) {
                                        startComboWithCount(count);
                                    }
                                });
                            } else {
                                IKLog.debug("Bubble.startComboWithCount():failed");
                                showStickPanel(false);
                            }
                        } else {
                            IKLog.debug("Bubble.startComboWithCount():failed");
                            showStickPanel(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Each show method switches the flipper to its panel and then asks that panel's view to reload
     * or reset its contents.
     */
    private void showRankPanel() {
        showBottom(BPanel.RANK.ordinal());
        if (rankView != null) rankView.resetToTopRank();
    }

    private void showRulePanel() {
        showBottom(BPanel.RULE.ordinal());
        if (ruleView != null) ruleView.reloadRule();
    }

    private void showSettingPanel() {
        showBottom(BPanel.SETTING.ordinal());
        if (settingView != null) settingView.refreshStatus();
    }

    private void showRewardPanel() {
        showBottom(BPanel.REWARD.ordinal());
        if (rewardView != null) rewardView.getFirstPage();
    }

    /**
     * Treats the window as having a keyboard open when the visible frame ends more than 200 px
     * above the root view's bottom. When the keyboard goes away, the combo input is validated at
     * once.
     */
    @Override
    public void onGlobalLayout() {
        if (isShown()) {
            Rect rect = new Rect();
            getWindowVisibleDisplayFrame(rect);
            if (getRootView().getHeight() - rect.bottom <= 200) {
                validateComboInput();
                keyboardShown = false;
            } else {
                keyboardShown = true;
            }
        }
    }

    /*---------------------------------------------------------------------------------------------*/
    // 打泡泡
    public void showBeatResult(String billId, List<Integer> rewardList, int multiple, boolean showAnim) {
        // Set before the showAnim check so the combo animation's finish callback can restore the
        // combo text in every branch.
        beatFinished = true;
        if (!showAnim) {
            IKLog.debug("打泡泡动画-设置不展示动画");
            ToastUtil.show(getContext().getResources().getString(R.string.bubble_finish));
        } else {
            // An empty reward list plays no animation, and only a log line records it.
            if (CollectionUtils.isEmpty(rewardList)) {
                IKLog.debug("打泡泡动画-list is empty");
            } else {
                if (hitAnimView != null) {
                    hitAnimView.showBubbles(billId, rewardList, multiple);
                }
            }
        }
    }

    //点击钻石余额，打开充值
    private void openCharge() {
        // Opens the platform's charge page through the service registry with fixed source values.
        ServiceCenter.resolve(ChargeService.class).openChargePage(getContext(), "live", "click_charge");
    }

    /*---------------------------------------------------------------------------------------------*/
    enum BPanel {
        /**
         * showBottom receives each constant's ordinal as the flipper child index, so RANK is 0
         * through STICK at 4. Reordering these constants changes which child each panel shows.
         */
        RANK, // 榜单
        REWARD, // 记录
        SETTING, // 设置
        RULE, // 规则
        STICK, // 魔法棒
    }

    /**
     * Replaces the combo count animation with the static combo text once a round has both finished
     * animating and received its result.
     */
    private void showComboText() {
        if (comboCountAnim != null) {
            comboCountAnim.setVisibility(GONE);
            comboCountAnim.stopAnimation();
        }
        if (comboText != null) {
            comboText.setVisibility(VISIBLE);
        }
    }

    /**
     * Hides the combo text with INVISIBLE rather than GONE, so the layout keeps its space while
     * the count animation plays over it.
     */
    private void showComboAnim() {
        beatFinished = false;
        if (comboCountAnim != null) {
            comboCountAnim.setVisibility(VISIBLE);
            comboCountAnim.setCallback(new SvgaCallbackAdapter() {

                @Override
                public void onFinished() {
                    super.onFinished();
                    if (beatFinished) showComboText();
                }
            });
            comboCountAnim.startAnimation();
        }
        if (comboText != null) {
            comboText.setVisibility(INVISIBLE);
        }
    }

    /*---------------------------------------------------------------------------------------------*/
    private void showBottom(int index) {
        // Makes the flipper visible if needed and shows the given child index. Callers pass a
        // BPanel ordinal.
        IKLog.debug("Bubble.showBottom():child = " + index);
        if (bottomFlipper != null) {
            if (!bottomFlipper.isShown()) {
                bottomFlipper.setVisibility(VISIBLE);
            }
            bottomFlipper.setDisplayedChild(index);
        }
    }

    /*---------------------------------------------------------------------------------------------*/
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The isRegistered check keeps repeated attaches from registering twice with EventBus.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        RoomMessageDispatcher.getInstance().addListener(roomObserver);
        // Removing before adding keeps a single layout listener, since the constructor has already
        // added one.
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Tears down what onAttachedToWindow set up, saves the combo text for the next inflate,
        // and stops both SVGA animations.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        Pickles.getDefaultPickle().putString("bubble_combo_text", comboCountInput.getText().toString());
        RoomMessageDispatcher.getInstance().removeListener(roomObserver);
        if (hitAnimView != null) hitAnimView.clear();
        if (comboCountAnim != null) {
            comboCountAnim.stopAnimation();
            // The boolean overload with true also clears the current animation frame, not just
            // playback.
            comboCountAnim.stopAnimation(true);
        }
        if (beatImage != null) {
            beatImage.stopAnimation();
            beatImage.stopAnimation(true);
        }
        super.onDetachedFromWindow();
    }

    /*---------------------------------------------------------------------------------------------*/
    private RoomMessageObserver roomObserver = new RoomMessageObserver() {
        @Override
        public void onMessage(String channel, JSONObject json) {
            IKLog.debug(String.format("notifier.onMessage(%s, %s)", channel, json));
            if (json != null && "s.m".equals(channel)) {
                int dest = json.optInt("dest");
                String liveid = json.optString("liveid");
                if (dest == 2 && !RoomManager.ins().currentLive.id.equals(liveid)) {
                    return;
                }
                if (dest == 2 || dest == 5) {
                    JSONArray array = json.optJSONArray("ms");
                    if (array != null) {
                        int userId = json.optInt("userid");
                        for (int i = 0; i < array.length(); i += 1) {
                            JSONObject each = array.optJSONObject(i);
                            if (each == null) continue;
                            String type = each.optString("tp");
                            if ("beat".equals(type)) {
                                // userid is read once from the outer object, so every beat entry
                                // in the message is credited to the same user.
                                if (UserManager.getInstance().getUid() == userId) {
                                    String billId = each.optString("bill_id");
                                    JSONArray rewardList = each.optJSONArray("reward_gifts");
                                    if (rewardList != null && rewardList.length() > 0) {
                                        // No rule id is carried in the message, so -1 is passed to
                                        // the presenter.
                                        int ruleId = -1;
                                        List<Integer> list = new ArrayList<>();
                                        for (int j = 0; j < rewardList.length(); j += 1) {
                                            list.add(rewardList.optInt(j));
                                        }
                                        if (presenter != null) presenter.showRewardAnim(billId, list, ruleId);
                                    }
                                }
                            } else if ("pub_reward".equals(type)) {
                            }
                        }
                    }
                }
            }
        }
    };

    // 同步钻石余额
    public void onEventMainThread(GiftWallEvent event) {
        // EventBus calls this on the main thread; each gift wall event makes the presenter
        // re-fetch the diamond balance.
        if (presenter != null) presenter.fetchBalance();
    }
}
