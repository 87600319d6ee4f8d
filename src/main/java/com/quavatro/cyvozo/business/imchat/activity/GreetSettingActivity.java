/*
 * Puts a new GreetSettingFragment into R.id.container and sends clicks through RoomVisitorAspect's
 * aroundOnClick using AspectJ runtime join points. The static block builds the onClick join-point
 * static part once, before any instance exists. Each onClick packs the activity, the view and a
 * fresh join point into a GreetSettingClickClosure, whose run calls handleClick. Key presses are
 * passed to the fragment's handleBackKey.
 */
package com.quavatro.cyvozo.business.imchat.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.imchat.fragment.GreetSettingFragment;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class GreetSettingActivity extends CyvoZoBaseActivity implements View.OnClickListener {

    /**
     * Set once by the static initializer and read by every onClick call to build that click's join
     * point.
     */
    private static JoinPoint.StaticPart onClickStaticPart;

    GreetSettingFragment fragment;

    private static void initJoinPointStaticParts() {
        Factory factory = new Factory("GreetSettingActivity.java", GreetSettingActivity.class);
        onClickStaticPart = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.imchat.activity.GreetSettingActivity", "android.view.View", "v", "", "void"), 40);
    }

    static {
        initJoinPointStaticParts();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_greet_setting);
        showFragment();
    }

    private void showFragment() {
        fragment = new GreetSettingFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // replace swaps out whatever R.id.container holds, and addToBackStack(null) records this
        // transaction without a name.
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View v) {
        // The order here (activity, view, join point) is the order GreetSettingClickClosure.run
        // casts back, so both must change together.
        Object[] closureArgs = {this, v, Factory.makeJP(onClickStaticPart, this, this, v)};
        RoomVisitorAspect.getInstance().aroundOnClick(new GreetSettingClickClosure(closureArgs).linkClosureAndJoinPoint(69648));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // instanceof is false for null, so no call is made while no fragment is set.
        if (fragment instanceof GreetSettingFragment) {
            fragment.handleBackKey(keyCode, event);
        }
        // Returns false for every key, so this method never reports a key as consumed.
        return false;
    }

    // No click handling on this screen
    static final void handleClick(GreetSettingActivity activity, View view, JoinPoint point) {
    }
}
