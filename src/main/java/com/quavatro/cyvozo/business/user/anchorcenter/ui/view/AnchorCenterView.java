/*
 * Builds the anchor center page: a title bar whose back action finishes the host activity, and
 * rows for real-name verification, protection and management. Each resume asks
 * AnchorCenterPresenter to load authentication info, which comes back through
 * setCertificationState to show or hide the real-name row and set its state text and colour.
 * Release stops the presenter and drops it. Clicks go through RoomVisitorAspect: onClick builds a
 * join point and a ViewClickClosure, and hands the closure to the aspect's aroundClick; running
 * the closure calls handleClick.
 */
package com.quavatro.cyvozo.business.user.anchorcenter.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.model.live.AuthNameModel;
import com.quavatro.cyvozo.business.room.ui.dialog.AdminListDialog;
import com.quavatro.cyvozo.business.user.account.entity.AuthInfoModel;
import com.quavatro.cyvozo.business.user.auth.AuthManager;
import com.quavatro.cyvozo.business.user.anchorcenter.ui.presenter.AnchorCenterPresenter;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class AnchorCenterView extends CyvoZoBaseView implements View.OnClickListener, IAnchorCenterView {
    /**
     * Built once in the static initializer and shared by every instance; each click wraps it in a
     * fresh join point.
     */
    private static JoinPoint.StaticPart onClickJoinPoint;
    AnchorCenterPresenter presenter;
    View realNameLayout, protectLayout, manageLayout;
    TextView authStateText, authTipText;
    AdminListDialog adminDialog;

    static {
        initJoinPoints();
    }

    /**
     * Describes the onClick execution join point for the click aspect.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("AnchorCenterView.java", AnchorCenterView.class);
        // The signature mirrors onClick's declaration: one android.view.View parameter named v,
        // returning void.
        onClickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                "com.quavatro.cyvozo.business.user.anchorcenter.ui.view.AnchorCenterView", "android.view.View", "v", "",
                "void"), 71);
    }

    public AnchorCenterView(final Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.activity_anchor_center);
        // Created here, with this view as its target, so that onResume can start it; it stays null
        // until init runs.
        presenter = new AnchorCenterPresenter(this);
        GlobalTitleBar titleBar = (GlobalTitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle(ResourceUtils.getString(R.string.user_anchor_center));
        titleBar.setStyle(0);
        // This assumes the host context is an CyvoZoBaseActivity; any other context fails the
        // cast.
        titleBar.setOnClick(() -> {
            ((CyvoZoBaseActivity) getContext()).finish();
        });

        realNameLayout = findViewById(R.id.rl_real_name);
        protectLayout = findViewById(R.id.rl_my_protect);
        manageLayout = findViewById(R.id.rl_my_manage);

        authStateText = (TextView) findViewById(R.id.tv_authverify_state);
        authTipText = (TextView) findViewById(R.id.tv_authverify_tip);

        realNameLayout.setOnClickListener(this);
        protectLayout.setOnClickListener(this);
        manageLayout.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // presenter is null after onRelease, so a resume at that point loads nothing.
        if (presenter != null) {
            // Runs on every resume, so the verification state is fetched again each time the page
            // comes back into view.
            presenter.start();
        }
    }

    /**
     * Static, and given the view explicitly, so that ViewClickClosure can call it with the
     * instance taken from its state array.
     */
    static final void handleClick(AnchorCenterView view, View v, JoinPoint joinPoint) {
        switch (v.getId()) {
            case R.id.rl_real_name:
                // Returning from the auth page resumes this view, which reloads and redraws the
                // verification state.
                AuthNameModel.openAuthPage(view.getContext(), "uc");
                break;
            case R.id.rl_my_manage:
                // Created on the first click and reused for every later click.
                if (view.adminDialog == null) {
                    view.adminDialog = new AdminListDialog(view.getContext());
                }
                view.adminDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Routes the click through the visitor aspect, which then runs handleClick.
     */
    @Override
    public void onClick(View v) {
        JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, v);
        RoomVisitorAspect aspect = RoomVisitorAspect.aspectOf();
        // The order this, v, joinPoint must match the indexes that ViewClickClosure.run reads.
        Object[] state = {this, v, joinPoint};
        aspect.aroundClick(new ViewClickClosure(state).linkClosureAndJoinPoint(69648));
    }

    /**
     * 设置是否实名认证了
     *
     * @param authInfoModel
     */
    @Override
    public void setCertificationState(AuthInfoModel authInfoModel) {
        // The row is shown only when data, auth_url and tips are all present, and an empty string
        // counts as missing. authInfoModel itself must be non-null; the presenter checks for that
        // before calling.
        if (authInfoModel.data == null || TextUtils.isEmpty(authInfoModel.data.auth_url) || TextUtils.isEmpty(authInfoModel.data.tips)) {
            realNameLayout.setVisibility(GONE);
            return;
        } else {
            realNameLayout.setVisibility(VISIBLE);
        }
        // When verified, the state is also recorded in AuthManager, in addition to the text and
        // colour change.
        if (authInfoModel.data.isAuth()) {
            AuthManager.getInstance().markAuthed();
            authStateText.setText(R.string.already_verify);
            authStateText.setTextColor(getResources().getColor(R.color.inke_color_127));
        } else {
            authStateText.setText(R.string.un_verify);
            authStateText.setTextColor(getResources().getColor(R.color.base_ft_color_35));
        }

    }


    @Override
    public void onRelease() {
        super.onRelease();
        // stop cancels pending loads and clears the presenter's reference to this view; nulling
        // the field then keeps a later resume from restarting it.
        if (presenter != null) {
            presenter.stop();
        }
        presenter = null;
    }
}
