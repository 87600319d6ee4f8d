/*
 * A scrollable container that inflates the bottom profile layout into itself, used as the home
 * view's only pager page.
 */
package com.quavatro.cyvozo.business.user.account.ui.view.home;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.view.View;

import com.quavatro.cyvozo.R;

public class UserProfileView extends NestedScrollView {

    public UserProfileView(Context context) {
        super(context);
        inflate(getContext(), R.layout.layout_bottom_profile, this);
    }
}
