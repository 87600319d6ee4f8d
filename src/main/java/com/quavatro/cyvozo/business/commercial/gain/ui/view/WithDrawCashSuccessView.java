package com.quavatro.cyvozo.business.commercial.gain.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.commercial.gain.entity.ConversionMoneyModel;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Screen shown after a cash withdrawal succeeds. Both the back button and the OK button only leave
 * it through onBackPressed.
 */
public class WithDrawCashSuccessView extends CyvoZoBaseView implements View.OnClickListener {
    private static JoinPoint.StaticPart onClickStaticPart;
    private ImageButton backButton;
    private Button okButton;
    private TextView accountView;
    private TextView moneyView;
    private TextView titleView;

    public WithDrawCashSuccessView(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.account_withdraw_cash_success);
        this.backButton = (ImageButton) this.findViewById(R.id.back);
        this.backButton.setOnClickListener(this);
        titleView = (TextView) this.findViewById(R.id.title);
        titleView.setText(ResourceUtils.getString(R.string.charge_withdraw_cash_success));
        accountView = (TextView) this.findViewById(R.id.txt_widthdraw_account);
        moneyView = (TextView) this.findViewById(R.id.txt_widthdraw_money);

        // The view param must be set before init runs. Its type fills the account line, and
        // its data must be a ConversionMoneyModel or the cast below throws.
        accountView.setText(ResourceUtils.getString(R.string.charge_withdraw_cash_to_account, getViewParam().type));
        ConversionMoneyModel moneyModel = ((ConversionMoneyModel) getViewParam().data);
        moneyView.setText(ResourceUtils.getString(R.string.charge_withdraw_cash_money, String.valueOf(moneyModel.money)));
        okButton = (Button) this.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
    }

    static {
        // The static join point is built when the class loads, before any click, because onClick
        // reads onClickStaticPart.
        WithDrawCashSuccessView.initStaticParts();
    }

    private static void initStaticParts() {
        Factory factory = new Factory("WithDrawCashSuccessView.java", WithDrawCashSuccessView.class);
        WithDrawCashSuccessView.onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.commercial.gain.ui.view.WithDrawCashSuccessView", "android.view.View", "v", "", "void"), 74);
    }

    /**
     * This is reached only through WithDrawCashSuccessViewClosure. It assumes the view's context
     * is an CyvoZoBaseActivity, or the cast throws.
     */
    static final void handleClick(WithDrawCashSuccessView view, View v, JoinPoint point) {
        int id = v.getId();
        switch (id) {
            case R.id.back: {
                ((CyvoZoBaseActivity) view.getContext()).onBackPressed();
                break;
            }
            case R.id.btn_ok: {
                ((CyvoZoBaseActivity) view.getContext()).onBackPressed();
                break;
            }
        }
    }

    public void onClick(View v) {
        // The click is routed through the visitor aspect, which runs handleClick via the closure.
        JoinPoint point = Factory.makeJP(WithDrawCashSuccessView.onClickStaticPart, this, this, v);
        RoomVisitorAspect aspect = RoomVisitorAspect.aspectOf();
        // The order this, v, point must match the indexes the closure casts in run.
        Object[] os = new Object[]{this, v, point};
        aspect.aroundOnClick(new WithDrawCashSuccessViewClosure(os).linkClosureAndJoinPoint(69648));
    }

    @Override
    public void onViewShow() {
        super.onViewShow();
    }
}
