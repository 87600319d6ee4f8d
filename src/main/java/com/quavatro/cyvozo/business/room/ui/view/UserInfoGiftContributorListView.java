/*
 * A gift-contributor list for the user-info screen: it hides the header and supplies a
 * UserInfoGiftContributorListAdapter built with the Activity found behind its context.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;

import com.quavatro.cyvozo.business.room.ui.adapter.GiftContributorAdapter;
import com.quavatro.cyvozo.business.room.ui.adapter.UserInfoGiftContributorListAdapter;

public class UserInfoGiftContributorListView extends GiftContributorListView {

    public UserInfoGiftContributorListView(Context context) {
        super(context);
    }

    public UserInfoGiftContributorListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GiftContributorAdapter getAdapter() {
        return new UserInfoGiftContributorListAdapter(findActivity(getContext()));
    }

    @Override
    protected boolean shouldShowHeader() {
        return false;
    }

    /**
     * Unwraps ContextWrapper base contexts recursively until it finds an Activity, so a theme
     * wrapper around an Activity resolves to that Activity. It returns null for a null context or
     * when the chain ends without one.
     */
    private static Activity findActivity(Context cont) {
        if (cont == null) return null;
        if (cont instanceof Activity) {
            return (Activity) cont;
        } else if (cont instanceof ContextWrapper) {
            return findActivity(((ContextWrapper) cont).getBaseContext());
        } else {
            return null;
        }
    }
}
