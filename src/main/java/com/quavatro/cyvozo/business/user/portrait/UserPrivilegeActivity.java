/*
 * Shows UserPrivilegeView as this swipe-back activity's single page. It passes on the launching
 * intent's extras and a fixed type tag through a ViewParam.
 */
package com.quavatro.cyvozo.business.user.portrait;

import com.quavatro.cyvozo.business.user.portrait.view.UserPrivilegeView;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.OnePageSwipebackActivity;

public class UserPrivilegeActivity extends OnePageSwipebackActivity {

    @Override
    protected void initLayout() {
        ViewParam param = new ViewParam();
        param.extras = getIntent().getExtras();
        param.type = "verify_type";
        showView(UserPrivilegeView.class, param);
    }

}
