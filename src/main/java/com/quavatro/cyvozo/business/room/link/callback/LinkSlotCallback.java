/*
 * Notifies a listener of slot changes: a link added, a slot updated together with its room model,
 * a slot removed or cleared by index, and a full reset.
 */
package com.quavatro.cyvozo.business.room.link.callback;

import com.quavatro.cyvozo.business.room.link.entity.LiveLinkModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

public interface LinkSlotCallback {
     void onLinkAdded(LiveLinkModel liveLinkModel);
     void onSlotUpdated(LiveLinkModel linkModel, LiveModel liveModel);
     void onSlotRemoved(int index);
     void onSlotCleared(int index);
     void onReset();
}
