package com.quavatro.cyvozo.mechanism.servicecenter.page;

import android.content.Context;

import com.quavatro.cyvozo.common.plugin.model.UserModel;

/**
 * Opens pages by link for modules that cannot see the router, and tells the app about user
 * changes. Registered with ServiceCenter.
 */
public interface PageManagerService {
    /**
     * Opens link (an inke:// route or a web address); from names the place it was opened from.
     */
    void openLink(Context context, String link, String from);

    void postUserEvent(UserModel user);

    default void openUrl(Context context, String url, String from) {
        openLink(context, url, from);
    }

    /**
     * Opens a user's home page.
     */
    default void openUserPage(UserModel user) {
        postUserEvent(user);
    }
}
