/*
 * Picks the play list for a room fragment: PlayListViewImpl when RoomFlags.isNotHidden() is true,
 * otherwise the no-op view.
 */
package com.quavatro.cyvozo.business.room.ui.fragment.giftwall.playlist;

import com.quavatro.cyvozo.business.room.RoomFlags;
import com.quavatro.cyvozo.business.room.ui.fragment.RoomFragment;

public abstract class PlayListFactory {
    public static PlayListView create(RoomFragment fragment) {
        return RoomFlags.isNotHidden()?new PlayListViewImpl(fragment):new NoopPlayListView();
    }
}
