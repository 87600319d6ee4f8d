/*
 * Notifies a listener when a link user's model changes and when the link is closed.
 */
package com.quavatro.cyvozo.business.room.link.callback;

import com.quavatro.cyvozo.business.room.link.entity.LinkUserModel;

public interface LinkUserCallback {
     void onUserUpdated(LinkUserModel linkUserModel);
     void onLinkClosed();
}
