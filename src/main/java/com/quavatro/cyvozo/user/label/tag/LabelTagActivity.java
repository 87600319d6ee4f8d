/*
 * Opens a LabelTagView page for a given user: start packs the user and a source string into the
 * intent, and initPage moves them into a Bundle on ViewParam.extras for the view hosted in
 * R.id.container. The activity finishes at once when no user extra is present, and in landscape it
 * also asks for full screen. Clicks go through RoomVisitorAspect's around advice and
 * LabelTagActivityClickClosure to handleClick, using a static part built once in the static
 * initializer.
 */
package com.quavatro.cyvozo.user.label.tag;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.helper.ViewFactory;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;
import com.quavatro.cyvozo.mechanism.intent.ActivityStarter;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.io.Serializable;

public class LabelTagActivity extends OnePageSwipebackActivity implements View.OnClickListener {
    /**
     * Starts as an empty string, but initPage overwrites it with getStringExtra, which returns
     * null when the extra is missing.
     */
    private String from = "";

    public static void start(Context context, UserModel user, String from) {
        Intent intent = new Intent(context, LabelTagActivity.class);
        // The cast needs UserModel to be Serializable; otherwise a ClassCastException is thrown
        // here before the activity starts.
        intent.putExtra("current_user", (Serializable) user);
        intent.putExtra("from", from);
        ActivityStarter.startActivity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ResourceUtils.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Checked once in onCreate, so the flag reflects the orientation at creation time
                // only.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void initPage() {
        Intent intent = getIntent();
        // Without a user the page cannot be built, so the activity closes instead of showing an
        // empty container.
        if (intent == null || intent.getSerializableExtra("current_user") == null) {
            finish();
        } else {
            UserModel userModel = (UserModel) intent.getSerializableExtra("current_user");
            Class<?> clazz = LabelTagView.class;

            from = intent.getStringExtra("from");

            ViewParam vp = new ViewParam();
            Bundle bundle = new Bundle();
            // The user and source string are handed on under the same keys the intent uses,
            // "current_user" and "from".
            bundle.putSerializable("current_user", userModel);
            bundle.putString("from", from);
            vp.extras = bundle;

            showPageView(clazz, vp);
        }
    }

    protected void showPageView(Class<?> cl, ViewParam vp) {
        if (cl == null) {
            return;
        }
        // currentView is assigned even when createView returns null, in which case nothing is
        // added to the container.
        CyvoZoBaseView mainView = ViewFactory.createView(this, cl, vp);
        this.currentView = mainView;
        if (mainView != null) {
            ViewGroup root = (ViewGroup) this.findViewById(R.id.container);
            root.addView(mainView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mainView.initView();
            mainView.onViewShown();
        }
    }

    @Override
    public void onClick(View v) {
        // the click runs through the aspect's around advice, which calls handleClick via the closure
        JoinPoint jp = Factory.makeJP(clickPart, this, this, v);
        RoomVisitorAspect aspect = RoomVisitorAspect.aspectOf();
        Object[] args = {this, v, jp};
        aspect.aroundClick(new LabelTagActivityClickClosure(args).linkClosureAndJoinPoint(69648));
    }

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("LabelTagActivity.java", LabelTagActivity.class);
        clickPart = factory
                .makeSJP("method-execution",
                        factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.user.label.tag.LabelTagActivity", "android.view.View", "v", "", "void"), 94);
    }

    private static JoinPoint.StaticPart clickPart;

    /**
     * Only R.id.back is handled; any other id falls through and does nothing.
     */
    final static void handleClick(LabelTagActivity theHandler, View v, JoinPoint jp) {
        switch (v.getId()) {
            case R.id.back:
                theHandler.finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
