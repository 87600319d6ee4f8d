/*
 * Shows a centered, full-width dialog that displays a customer's ID. Cancel only dismisses it.
 * Confirm opens a chat room for that customer through DMGT.openChatRoom and then dismisses.
 * onClick does not run the button logic itself: it packs the dialog, the clicked view and an
 * AspectJ join point into an OkCashDialogClosure and hands that to
 * RoomVisitorAspect.aroundOnClick. The button logic sits in the static handleClick, which takes
 * the dialog instance as a parameter.
 */
package com.quavatro.cyvozo.business.commercial.gain.ui.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.business.commercial.gain.entity.CashMoneyNewModel;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.mechanism.route.DMGT;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class OkCashDialog extends CommonDialog {
    private TextView idView;
    private CashMoneyNewModel.DataBean data;

    public OkCashDialog(Context context, CashMoneyNewModel.DataBean data) {
        super(context);
        this.data = data;
        // data must be assigned before initViews runs, because initViews reads data.customer_id; a
        // null data would throw there.
        initViews();
    }

    @Override
    protected void initDialogAttrs(Context context) {
        setCanceledOnTouchOutside(true);

        // The dialog is full width with its height fitted to the content. setAttributes below
        // re-applies the edited attributes so they take effect.
        getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        // With CENTER gravity, a y offset of 0 keeps the dialog exactly at the vertical center.
        getWindow().getAttributes().y = 0;
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setAttributes(getWindow().getAttributes());

        // The owner activity is set only when the context really is an Activity; for any other
        // context it stays unset.
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }

    private void initViews() {
        setContentView(R.layout.dialog_ok_cash);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);

        idView = (TextView) findViewById(R.id.tv_id);
        idView.setText("ID：" + data.customer_id);
    }

    /**
     * 统一点击事件
     */
    private static JoinPoint.StaticPart clickJoinPoint;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        // The static join point describes the execution of onClick(View). It is built once per
        // class, so each click only has to create the per-call join point.
        Factory factory = new Factory("OkCashDialog.java", OkCashDialog.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1",
                "onClick", "com.quavatro.cyvozo.business.commercial.gain.ui.view.OkCashDialog", "android.view.View", "v", "", "void"), 67);
    }

    static final void handleClick(OkCashDialog dialog, View v, JoinPoint point) {

        // The parent's onClick handling runs first, before the button-specific switch.
        dialog.superOnClick(v);
        switch (v.getId()) {
            case R.id.tv_cancel:
                dialog.dismiss();
                break;
            case R.id.tv_confirm:
                // The chat room is opened for customer_info from the data given to the
                // constructor; the remaining arguments are fixed for every confirm.
                DMGT.openChatRoom(dialog.getContext(), dialog.data.customer_info, 1,
                        false, "", "", "", false);
                dialog.dismiss();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The join point records this dialog and the clicked view, so the aspect sees the same
        // call that handleClick later acts on.
        JoinPoint point = Factory.makeJP(clickJoinPoint, this, this, v);
        RoomVisitorAspect aspect = RoomVisitorAspect.getInstance();
        Object[] args = {this, v, point};
        aspect.aroundOnClick(new OkCashDialogClosure(args).linkClosureAndJoinPoint(69648));
    }

    // 供静态点击处理方法调用父类的 onClick
    private void superOnClick(View view) {
        super.onClick(view);
    }
}
