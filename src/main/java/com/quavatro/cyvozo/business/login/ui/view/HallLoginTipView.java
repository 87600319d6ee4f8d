/*
 * Clickable login tip that opens phone login and stays visible while the current user is a
 * visitor. It registers as a UserWatcher with UserManager only while attached to a window, and it
 * recomputes its visibility after each login and logout. Its layout shows either a static icon or
 * an SVGA star, chosen once in initViews from LoginDialog.getLoginGroup().
 */
package com.quavatro.cyvozo.business.login.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.login.ui.dialog.LoginDialog;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.login.LoginService;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.mechanism.user.UserWatcher;
import com.opensource.svgaplayer.SVGAImageView;

public class HallLoginTipView extends CustomBaseViewLinear implements View.OnClickListener, UserWatcher {

    private SVGAImageView starView;
    private View iconView;

    public HallLoginTipView(Context context) {
        super(context);
    }

    public HallLoginTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_login_tip;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with removeWatcher on detach, so the manager holds this view only
        // while it is attached.
        UserManager.getInstance().addWatcher(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        UserManager.getInstance().removeWatcher(this);
    }

    @Override
    protected void initViews() {
        setOnClickListener(this);

        // This only turns the view on for visitors; for other users, the visibility the view
        // already has is left unchanged.
        if (UserManager.getInstance().isVisitor()) {
            setVisibility(View.VISIBLE);
        }

        starView = (SVGAImageView) findViewById(R.id.svga_star);
        iconView = findViewById(R.id.iv_icon);

        // Groups 1 and 4 get the static icon, while groups 2 and 3 get the star; any other value
        // leaves both views as they were inflated.
        switch (LoginDialog.getLoginGroup()) {

            case 1:
            case 4:
                starView.setVisibility(GONE);
                iconView.setVisibility(VISIBLE);
                break;
            case 2:
            case 3:
                starView.setVisibility(VISIBLE);
                iconView.setVisibility(GONE);
                break;

        }

    }

    @Override
    public void onClick(View v) {
        ServiceCenter.get(LoginService.class).openLoginWithPhone(this.getContext(), "HALL_LOGIN");
    }

    @Override
    public void beforeLogin() {

    }

    @Override
    public void afterLogin() {
        // Unlike initViews, this can also hide the view: a visitor gets VISIBLE and anyone else
        // gets GONE.
        setVisibility(UserManager.getInstance().isVisitor() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void beforeLogout() {

    }

    @Override
    public void afterLogout() {
        setVisibility(UserManager.getInstance().isVisitor() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onUserModelUpdated(@Nullable UserModel oldUserModel, @Nullable UserModel newUserModel) {

    }
}
