/*
 * Shows a dialog with a close button and a phone-bind button whose clicks go through
 * RoomVisitorAspect's around advice. onClick packs the dialog, the view and a join point into a
 * PhoneBindClickClosure and hands it to aroundOnClick, and when the closure runs it calls
 * handleClick. The static join-point description is built in the static initializer, so it exists
 * before any instance is clicked. The bind button opens login with "ACCOUNT_SAFE" and then
 * dismisses, while the close button only dismisses.
 */
package com.quavatro.cyvozo.business.shortvideo.phonebind;

import android.content.Context;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.dm.DmService;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ShortVideoPhoneBindDialog extends CommonDialog implements View.OnClickListener {
    private View closeButton;
    private View phoneBindButton;

    public ShortVideoPhoneBindDialog(Context context) {
        super(context);
        // The layout has to be set before initViews, because findViewById searches the content
        // view; without it the buttons would be null and setOnClickListener would throw.
        setContentView(R.layout.dialog_short_video_phone_bind);
        initViews();
    }

    protected void initViews() {
        closeButton = findViewById(R.id.btn_close);
        phoneBindButton = findViewById(R.id.btn_phone_bind);
        closeButton.setOnClickListener(this);
        phoneBindButton.setOnClickListener(this);
    }

    @Override public void onClick(View v) {
        // The array order of dialog, view and join point must match the indexes
        // PhoneBindClickClosure.run reads; the join point records this dialog as both this and
        // target, with v as the argument.
        RoomVisitorAspect.getInstance().aroundOnClick(new PhoneBindClickClosure (
            new Object[] { this, v, Factory.makeJP(clickJoinPoint, this, this, v) }).linkClosureAndJoinPoint(69648));
    }

    /**
     * Static description of the onClick method-execution join point, assigned once by
     * initJoinPoints and shared by every dialog.
     */
    private static JoinPoint.StaticPart clickJoinPoint;

    /**
     * Static so that the closure can call it with the dialog passed as outer; a view id other than
     * the two buttons does nothing.
     */
    static final void handleClick(ShortVideoPhoneBindDialog outer, View v, JoinPoint thisJoinPoint) {
        int id = v.getId();
        if (id == R.id.btn_phone_bind) {
            ServiceCenter.get(DmService.class).openLogin(outer.getContext(), "ACCOUNT_SAFE");
            outer.dismiss();
        } else if (id == R.id.btn_close) {
            outer.dismiss();
        }
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("ShortVideoPhoneBindDialog.java", ShortVideoPhoneBindDialog.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.shortvideo.phonebind.ShortVideoPhoneBindDialog", "android.view.View", "v", "", "void"), 34);
    }

    static {
        initJoinPoints();
    }
}
