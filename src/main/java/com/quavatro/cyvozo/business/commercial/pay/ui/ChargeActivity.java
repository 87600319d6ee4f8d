/*
 * Hosts the charge screen. initPage forwards the enter_type and charge_type intent extras to
 * ChargeView through a ViewParam, then wires that view to a DiamondPayPresenter and a new
 * PayApiImpl. Activity results are forwarded to the view once it exists, and destroying the
 * activity always routes to the launcher or main screen through DMGT.
 */
package com.quavatro.cyvozo.business.commercial.pay.ui;

import android.content.Intent;
import android.os.Bundle;

import com.quavatro.cyvozo.business.commercial.pay.model.PayApiImpl;
import com.quavatro.cyvozo.business.commercial.pay.presenter.DiamondPayPresenter;
import com.quavatro.cyvozo.business.commercial.pay.ui.view.ChargeView;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;
import com.quavatro.cyvozo.mechanism.route.DMGT;

public class ChargeActivity
        extends OnePageSwipebackActivity {
    private PayApiImpl chargeModel = null;
    private DiamondPayPresenter presenter = null;
    private ChargeView chargeView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initPage() {
        String enterType = getIntent().getStringExtra("enter_type");
        String chargeType = getIntent().getStringExtra("charge_type");

        ViewParam vp = new ViewParam();
        vp.data = enterType;
        vp.type = chargeType;
        showView(ChargeView.class, vp);
        chargeModel = new PayApiImpl();
        chargeView = (ChargeView) getCurrentView();
        // The instanceof test is false when getCurrentView returns null, and then no presenter is
        // created or attached.
        if (chargeView instanceof ChargeView) {
            presenter = new DiamondPayPresenter(this, chargeView, chargeModel);
            chargeView.setPresenter(presenter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DMGT.gotoLauncherOrMain(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // chargeView is null until initPage has run, so results arriving earlier are dropped.
        if (chargeView != null) {
            chargeView.handleActivityResult(requestCode, resultCode, data);
        }
    }

}
