/*
 * Shows a first-charge reward dialog in three states: get, failed and success. Each state inflates
 * its own layout and swaps it into the same 280×360 dp window. Pressing the get button makes the
 * box image bob, shows a loading label and notifies the OnGetClickListener. showFailedDialog and
 * showSuccessDialog stop that animation before swapping content. Every button click reaches
 * onClickBody through RoomVisitorAspect and a FirstChargeDialogClosure.
 */
package com.quavatro.cyvozo.business.commercial.pay.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class FirstChargeDialog extends CommonDialog {
    /**
     * Built once when the class loads; each click pairs it with the dialog and view into a fresh
     * join point.
     */
    private static JoinPoint.StaticPart onClickJoinPoint;
    private final String className = FirstChargeDialog.class.getName();
    private Context context = null;
    private AnimationSet animationSet = null;
    private TranslateAnimation translateAnimation = null;
    private TextView getButton = null;
    /**
     * getButton and boxImage are set only by showGetDialog, so showLoadingState needs that call
     * first.
     */
    private ImageView boxImage;
    /**
     * Must be set before the get button is pressed, because onClickBody calls it without a null
     * check.
     */
    protected OnGetClickListener listener;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("FirstChargeDialog.java", FirstChargeDialog.class);
        onClickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                "com.quavatro.cyvozo.business.commercial.pay.ui.dialog.FirstChargeDialog", "android.view.View", "v", "",
                "void"), 142);
    }

    public FirstChargeDialog(Context mContext) {
        super(mContext);
        this.context = mContext;
    }

    public void showGetDialog() {
        View view = LayoutInflater.from(this.context).inflate(R.layout.dialog_firstcharge_get, null);

        this.getButton = (TextView)view.findViewById(R.id.tv_first_charge_get_btn);
        this.boxImage = (ImageView)view.findViewById(R.id.iv_first_charge_box);
        // The dialog itself handles clicks, and they are routed through onClick to onClickBody.
        this.getButton.setOnClickListener(this);
        this.setDialogContent(view);
    }

    public void showFailedDialog() {
        // Ends the box animation from the loading state; this does nothing if no animation is
        // running.
        this.stopAnimation();
        View view = LayoutInflater.from(this.context).inflate(R.layout.dialog_firstcharge_failed, null);
        TextView tv_first_charge_get_failed_btn = (TextView)view.findViewById(R.id.tv_first_charge_get_failed_btn);
        tv_first_charge_get_failed_btn.setOnClickListener(this);
        this.setDialogContent(view);
    }

    public void showSuccessDialog(int gold, int silver, int day) {
        this.stopAnimation();
        View view = LayoutInflater.from(this.context).inflate(R.layout.dialog_firstcharge_success, null);
        TextView tv_get_successed = (TextView)view.findViewById(R.id.tv_first_charge_get_successed_btn);
        TextView first_charge_reword_diamond = (TextView)view.findViewById(R.id.first_charge_reword_diamond);
        TextView txt_enterroom_days = (TextView)view.findViewById(R.id.txt_enterroom_days);
        // gold fills the diamond text and day fills the enter-room text through format strings.
        first_charge_reword_diamond.setText(ResourceUtils.getString(R.string.charge_view_dialog_first_charge_diamond, Integer.valueOf(gold)));
        txt_enterroom_days.setText(ResourceUtils.getString(R.string.charge_view_dialog_first_charge_enterroom, Integer.valueOf(day)));
        tv_get_successed.setOnClickListener(this);
        this.setDialogContent(view);
    }

    private void startAnimation(View view) {
        // stopAnimation nulls the set, so a new one is made on restart, while the translation
        // below is created once and reused.
        if(this.animationSet == null) {
            this.animationSet = new AnimationSet(true);
        }

        if(this.translateAnimation == null) {
            // Moves from 0 to -60 pixels vertically. With 1500 ms, infinite repeat and REVERSE,
            // the box rises 60 px and falls back every 3 s.
            this.translateAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, -60.0F);
        }

        this.translateAnimation.setDuration(1500L);
        this.translateAnimation.setRepeatCount(Animation.INFINITE);
        this.translateAnimation.setRepeatMode(Animation.REVERSE);
        this.animationSet.addAnimation(this.translateAnimation);
        this.animationSet.startNow();
        view.setAnimation(this.animationSet);
    }

    private void showLoadingState() {
        this.startAnimation(this.boxImage);
        this.getButton.setText(ResourceUtils.getString(R.string.charge_view_dialog_get_loading));
        this.getButton.setBackgroundColor(Color.TRANSPARENT);
        this.getButton.setTextColor(Color.parseColor("#FFFE5D55"));
    }

    public void stopAnimation() {
        // Cancel the set and drop it, so the next startAnimation builds a new set around the
        // reused translation.
        if(this.animationSet != null) {
            this.animationSet.cancel();
            this.animationSet = null;
        }

    }

    private void setDialogContent(View view) {
        // A fixed 280×360 dp is converted to pixels for the current density.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(DensityUtils.dp2px(this.context, 280.0F), DensityUtils.dp2px(this.context, 360.0F));
        this.setContentView(view, params);
        this.showIfNeeded();
    }

    private void showIfNeeded() {
        // Later states reuse the open window and replace only its content instead of showing it
        // again.
        if(!this.isShowing()) {
            this.show();
        }

    }

    public void setOnBtnClickListener(FirstChargeDialog.OnGetClickListener listener) {
        this.listener = listener;
    }

    static final void onClickBody(FirstChargeDialog dialog, View view, JoinPoint point) {
        switch(view.getId()) {
            // The failed and success buttons close the dialog. The get button shows loading, then
            // calls the listener. Other ids do nothing.
            case R.id.tv_first_charge_get_failed_btn:
                dialog.dismiss();
                break;
            case R.id.tv_first_charge_get_btn:
                dialog.showLoadingState();
                dialog.listener.onGetClicked();
                break;
            case R.id.tv_first_charge_get_successed_btn:
                dialog.dismiss();
        }

    }

    // The click body runs through the visitor-check aspect.
    @Override
    public void onClick(View view) {
        JoinPoint point = Factory.makeJP(onClickJoinPoint, this, this, view);
        RoomVisitorAspect aspect = RoomVisitorAspect.aspectOf();
        // The order dialog, view, join point must match the casts in FirstChargeDialogClosure.run.
        Object[] state = {this, view, point};
        aspect.aroundOnClick(new FirstChargeDialogClosure(state).linkClosureAndJoinPoint(69648));
    }

    /**
     * Fired by the get button after the loading state is shown.
     */
    public interface OnGetClickListener {
        void onGetClicked();
    }
}
