/*
 * A live-room red packet widget that counts down to the time the packet can be opened, then plays
 * a shaking animation the user can tap to claim it. showData receives a CashRedPacketModel, works
 * out the seconds left from period minus sec, and picks the hidden, visible or countdown state.
 * The countdown re-syncs with the local clock as it runs. Taps go through a captcha dialog or
 * straight to the presenter's openCashRedPacket. Presenter callbacks show the captcha, error,
 * success and expired results. After a successful open, a confirm dialog leads to a CashPayView
 * payment dialog. setPresenter and setLiveModel must be called before taps or reloads do anything.
 */
package com.quavatro.cyvozo.business.commercial.room.toc.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogOneButton;
import com.quavatro.cyvozo.base.utils.AppContextUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.commercial.room.cashverify.view.CashVerifyDialog;
import com.quavatro.cyvozo.business.commercial.room.toc.RedPacketContract;
import com.quavatro.cyvozo.business.commercial.room.toc.model.CashRedPacketModel;
import com.quavatro.cyvozo.business.commercial.room.toc.model.OpenCashRedPacketModel;
import com.quavatro.cyvozo.business.room.roompk.CountdownHelper;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewRelative;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import rx.Subscription;

/**
 * 红包组件
 */

public class CashRedPacketView extends CustomBaseViewRelative implements View.OnClickListener, CashVerifyDialog.OnCommitListener,RedPacketContract.CashRedPacketContract {

    private TextView timeText;
    private SimpleDraweeView redPacketImage;

    private SimpleDateFormat timeFormat;
    private SVGAImageView canGetMoneyView;
    private SVGAImageView getMoneyView;

    /**
     * The packet being shown; hideContent sets it back to null, and onClick does nothing while it
     * is null.
     */
    private CashRedPacketModel redPacketModel;

    /**
     * Supplies the creator id and room id for the open and reload requests.
     */
    private LiveModel liveModel;


    /**
     * 检测红包状态的task
     */
    private Subscription countDownSubscription;

    private String tag = CashRedPacketView.class.getName();
    /**
     * 页面状态
     */
    private final int stateHidden = 0;
    private final int stateVisible = 1;
    private final int stateCountDown = 2;
    private String getMoneyAnimFile = "getmoney.svga";
    private String shakingAnimFile = "shaking.svga";

    public CashRedPacketView(Context context) {
        super(context);
    }

    private RedPacketContract.RedPacketPresenter presenter;

    private CashVerifyDialog verifyDialog;

    /**
     * The current display state: 0 hidden, 1 visible, 2 countdown, 3 money animation.
     * onAttachedToWindow applies it again.
     */
    private int state = stateHidden;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_cash_red_packet;
    }

    @Override
    protected void initViews2() {
        setVisibility(GONE);

        timeText = (TextView) this.findViewById(R.id.toc_red_packet_time);
        redPacketImage = (SimpleDraweeView) this.findViewById(R.id.toc_red_packet_image);
        redPacketImage.setOnClickListener(this);

        // Only minutes and seconds are shown, so a remaining time of 90 seconds becomes "01:30".
        timeFormat = new SimpleDateFormat("mm:ss");
        timeFormat.setTimeZone(TimeZone.getTimeZone("ETC/GMT-8"));

        canGetMoneyView = (SVGAImageView) this.findViewById(R.id.svga_can_get_money);
        canGetMoneyView.setOnClickListener(this);
        getMoneyView = (SVGAImageView) this.findViewById(R.id.svga_get_money);

    }

    @RoomVisitorAspect.RoomVisitorFilter
    @Override
    public void onClick(View v) {

        // Ignores taps that arrive before showData has run or after hideContent has run.
        if (redPacketModel == null) {
            return;
        }

        if (ClickUtils.isFastClick(500, v)) {
            return;
        }

        // Only the shaking animation opens a packet; a tap on redPacketImage falls through to
        // default and does nothing.
        switch (v.getId()) {
            case R.id.svga_can_get_money:
                // When is_captcha_open is 1, a captcha dialog opens instead of a request, and
                // onCommit sends the request later. Otherwise the request goes out at once with an
                // empty captcha.
                if (redPacketModel.is_captcha_open == 1) {
                    showCaptchaError();
                } else {
                    if (presenter != null && liveModel != null && liveModel.creator != null) {
                        presenter.openCashRedPacket(UserManager.getInstance().getUid(), liveModel.creator.id, liveModel.id, System.currentTimeMillis(), redPacketModel.redpacket_code, "");
                    }
                }
                break;
            default:
                break;
        }
    }

    private String formatTime(long time) {
        return timeFormat.format(Math.abs(time) * 1000);
    }

    /**
     * Any running countdown is cancelled first, so only one subscription ever updates
     * redPacketModel.sec.
     */
    private void startCountDown(int irsecond) {

        cancelCountDown();
        countDownSubscription = CountdownHelper.startCountdown(irsecond, new CountdownHelper.CountdownCallback() {
            @Override
            public void onCountDown(Integer integer) {
                if (redPacketModel != null) {
                    // The seconds left come from the model on each tick rather than from the
                    // callback value, because sec is moved forward at the end of each tick and can
                    // be reset by the re-sync.
                    int remainSec = redPacketModel.period - redPacketModel.sec;

                    // On ticks where the seconds left end in 3 or 7, the count is reset from the
                    // local end time so that ticks which arrive late do not add up. With
                    // localStartTime 1000 and a clock of 957, remainSec becomes 43 and sec becomes
                    // period minus 43. A negative result is ignored.
                    if (remainSec % 10 == 3 || remainSec % 10 == 7) {
                        //重新获取时间
                        int targetRemainSec = redPacketModel.localStartTime - (int) (System.currentTimeMillis() / 1000);
                        if (targetRemainSec >= 0) {
                            remainSec = targetRemainSec;
                            redPacketModel.sec = redPacketModel.period - targetRemainSec;
                        }
                    }

                    boolean isCanOpen = remainSec <= redPacketModel.period_send;

                    // The exact match switches to the countdown state once, on the tick where the
                    // packet becomes openable.
                    if (remainSec == redPacketModel.period_send) {
                        setViewState(stateCountDown, null);
                    } else if (remainSec == 0) {
                        //消失了之后一直显示消失状态
                        redPacketModel.sec = -1;
                        cancelCountDown();
                        showRedPacketExpired();
                        setViewState(stateHidden, null);
                    }

                    // The timer text counts down to the open moment, not to expiry. With remainSec
                    // 40 and period_send 10, it shows 00:30.
                    if (!isCanOpen) {
                        timeText.setText(formatTime(remainSec - redPacketModel.period_send));
                    }

                    redPacketModel.sec++;
                }

            }
        });
    }

    private void cancelCountDown() {
        // The subscription is cleared even if it has already ended, so the next startCountDown
        // starts from a clean state.
        if (countDownSubscription != null && !countDownSubscription.isUnsubscribed()) {
            countDownSubscription.unsubscribe();
        }
        countDownSubscription = null;
    }

    @Override
    public void showData(BaseModel liveSelectedModel) {
        this.redPacketModel = (CashRedPacketModel) liveSelectedModel;

        setVisibility(VISIBLE);

        // With period 60, sec 20 and period_send 10, remainSec is 40. That is the visible state
        // with a 30-second timer, and the countdown starts with 40.
        int remainSec = redPacketModel.period - redPacketModel.sec;

        //倒计时结束时的本地时间（秒）
        redPacketModel.localStartTime = (int) (System.currentTimeMillis() / 1000) + remainSec;

        // A packet that has already expired is hidden, and the presenter is asked to load it again
        // right away.
        if (remainSec <= 0) {
            showRedPacketExpired();
            cancelCountDown();
            setViewState(stateHidden, null);
        } else if (remainSec <= redPacketModel.period_send) {
            setViewState(stateCountDown, null);
            startCountDown(remainSec);
        } else {
            setViewState(stateVisible, redPacketModel);
            ImageLoader.loadImage(redPacketImage, redPacketModel.show_img, ImageRequest.CacheChoice.DEFAULT);
            startCountDown(remainSec);
        }
    }

    public void onStart() {

    }

    public void onStop() {

    }

    public void onRelease() {

    }

    @Override
    public void hideContent() {
        this.setVisibility(View.GONE);
        setViewState(stateHidden, null);
        this.cancelCountDown();
        if (verifyDialog != null) {
            if (verifyDialog.isShowing()) {
                verifyDialog.dismiss();
            }
            verifyDialog = null;
        }

        stopAnimations();

        redPacketModel = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimations();
    }

    @Override
    public void setPresenter(RedPacketContract.RedPacketPresenter presenter) {
        this.presenter = presenter;
    }

    public void setLiveModel(LiveModel liveModel) {
        // A null model, or one with no creator, is ignored and the previous model is kept, because
        // the open and reload requests need creator.id.
        if (liveModel != null && liveModel.creator != null) {
            this.liveModel = liveModel;
        }
    }

    @Override
    public void showLoadError() {
    }


    /**
     * Any running animation is stopped before switching, so only the animation for the new state
     * plays. In state 1 the target is not used. In state 3 the money animation plays only when
     * target is an OpenCashRedPacketModel.
     */
    public void setViewState(int state, BaseModel target) {
        stopAnimations();
        this.state = state;
        switch (state) {
            case stateHidden:
                setVisibility(GONE);
                break;
            case stateVisible:

                canGetMoneyView.setVisibility(GONE);
                getMoneyView.setVisibility(GONE);

                setVisibility(VISIBLE);
                redPacketImage.setVisibility(VISIBLE);
                timeText.setText("");
                timeText.setVisibility(VISIBLE);
                break;
            case stateCountDown:

                setVisibility(VISIBLE);

                canGetMoneyView.setVisibility(VISIBLE);
                // The click listener is attached again each time this state is entered.
                canGetMoneyView.setOnClickListener(this);
                getMoneyView.setVisibility(GONE);
                redPacketImage.setVisibility(GONE);
                timeText.setText("");
                timeText.setVisibility(GONE);

                playShakingAnimation();
                break;

            case 3:
                canGetMoneyView.setVisibility(GONE);
                getMoneyView.setVisibility(VISIBLE);

                setVisibility(VISIBLE);
                redPacketImage.setVisibility(GONE);
                timeText.setVisibility(GONE);

                if (target != null && target instanceof OpenCashRedPacketModel) {
                    playMoneyAnimation(((OpenCashRedPacketModel) target).money);
                }
                break;
        }

    }

    private void stopAnimations() {
        if (canGetMoneyView != null) {
            canGetMoneyView.stopAnimation(true);
        }
        if (getMoneyView != null) {
            getMoneyView.stopAnimation(true);
        }
    }

    private void playMoneyAnimation(final double money) {
        // The money animation plays once; when it finishes, onFinished asks the presenter to load
        // the packet again and stops the views.
        getMoneyView.setLoops(1);
        getMoneyView.setCallback(new SVGACallback() {
            @Override
            public void onPause() {
                Logger.info(tag, "onPause");
            }

            @Override
            public void onFinished() {
                Logger.info(tag, "onFinished");
                showRedPacketExpired();
                stopAnimations();
            }

            @Override
            public void onRepeat() {
                Logger.info(tag, "onRepeat");
            }

            @Override
            public void onStep(int i, double v) {
                Logger.info(tag, "onStep->frame:" + i + ";percentage:" + v);
            }
        });

        SVGAParser parser = new SVGAParser(getContext());
        try {
            parser.parse(getMoneyAnimFile, new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity svgaVideoItem) {
                    // The amount text is attached to the animation as dynamic content, so the
                    // parsed file is drawn with the claimed money.
                    SVGADrawable drawable = new SVGADrawable(svgaVideoItem, createMoneyEntity(money));
                    getMoneyView.setImageDrawable(drawable);
                    getMoneyView.startAnimation();
                }

                @Override
                public void onError() {
                }
            });
        } catch (Exception e) {
            System.out.print(true);
        }

    }

    private void playShakingAnimation() {
        SVGAParser parser = new SVGAParser(getContext());
        try {
            parser.parse(shakingAnimFile, new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity svgaVideoItem) {
                    SVGADrawable drawable = new SVGADrawable(svgaVideoItem);
                    canGetMoneyView.setImageDrawable(drawable);
                    canGetMoneyView.startAnimation();
                }

                @Override
                public void onError() {
                }
            });
        } catch (Exception e) {
            System.out.print(true);
        }
    }

    /**
     * A value of 0 or less is shown as "+0元". A value of 1.5 gives "+1.5元", drawn in the animation
     * slot keyed "get".
     */
    private SVGADynamicEntity createMoneyEntity(double money) {
        String moneyText = "0";
        if (money > 0) {
            moneyText = Double.toString(money);
        }
        moneyText = "+" + moneyText + "元";
        SVGADynamicEntity dynamicEntity = new SVGADynamicEntity();
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(25);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setShadowLayer(1, 1, 1, Color.parseColor("#FF8700"));
        textPaint.setARGB(128, 255, 231, 15);
        dynamicEntity.setDynamicText(moneyText, textPaint, "get");
        return dynamicEntity;
    }

    @Override
    public void showOpenSuccess() {
        // Pressing the dialog's only button opens the payment dialog first and then dismisses this
        // one.
        InkeDialogOneButton inkeDialogOneButton = new InkeDialogOneButton(getContext());
        inkeDialogOneButton.setTitle(AppContextUtils.getString(R.string.cash_redpacket_update_title));
        inkeDialogOneButton.setContent(AppContextUtils.getString(R.string.cash_redpacket_update_content));
        inkeDialogOneButton.setBtnText(AppContextUtils.getString(R.string.cash_redpacket_button_text));
        inkeDialogOneButton.setRightBtnTextColor(getContext().getResources().getColor(R.color.cash_redpacket_update_button_text_color));
        inkeDialogOneButton.setOnConfirmListener(new InkeDialogOneButton.OnConfirmListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                showCashPayDialog();
                dialog.dismiss();
            }
        });
        inkeDialogOneButton.show();
    }

    private void showCashPayDialog() {
        // The host dialog is shown and passed to the CashPayView before startPay runs, so that a
        // payment error can close it.
        CommonDialog dialog = new CommonDialog(getContext());
        CashPayView cashPayView = new CashPayView(getContext());
        dialog.setContentView(cashPayView);
        dialog.show();
        cashPayView.setParentDialog(dialog);
        cashPayView.startPay();
    }

    @Override
    public void onCommit(String captcha) {
        // Sends the same open request as a tap on the shaking animation, but with the captcha the
        // user typed in the verify dialog.
        presenter.openCashRedPacket(UserManager.getInstance().getUid(), liveModel.creator.id, liveModel.id, System.currentTimeMillis(), redPacketModel.redpacket_code, captcha);
    }

    @Override
    public void showCaptchaError() {
        // The verify dialog is created on first use. Later calls reload the captcha and show it
        // again only if it is hidden, so an open dialog is left as it is.
        if (verifyDialog == null) {
            verifyDialog = new CashVerifyDialog(getContext());
            verifyDialog.setOnCommitListener(this);
            verifyDialog.show();
        } else {
            if (!verifyDialog.isShowing()) {
                verifyDialog.reloadCaptcha();
                verifyDialog.show();
            }
        }
    }

    @Override
    public void showOpenLimitError() {
        // The error only shows inside a verify dialog that is open; if it is not open, nothing
        // happens.
        if (verifyDialog != null && verifyDialog.isShowing()) {
            verifyDialog.showError();
        }
    }

    @Override
    public void hideLoading() {
        if (verifyDialog != null && verifyDialog.isShowing()) {
            verifyDialog.dismiss();
        }
    }

    @Override
    public void showRedPacketExpired() {
        // Reloads the red packet for the current user, creator and room; nothing is sent until
        // both the presenter and a live model with a creator have been set.
        if (presenter != null && liveModel != null && liveModel.creator != null) {
            presenter.loadCashRedPacket(UserManager.getInstance().getUid(), liveModel.creator.id, liveModel.id);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Applies the stored state again after the view is attached, which restarts the animation
        // that onDetachedFromWindow stopped.
        setViewState(state, redPacketModel);
    }
}
