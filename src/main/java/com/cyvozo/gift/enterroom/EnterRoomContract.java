/*
 * Links a countable list of enter events to the callback the pop-up uses to refresh its view.
 */
package com.cyvozo.gift.enterroom;

import com.cyvozo.gift.delegate.event.EnterEvent;

import java.util.List;

public interface EnterRoomContract {

    interface DataSource {

        List getItems();

        void addItem(EnterEvent enterRoomEvent);

        int getCount();
    }

    interface Listener {

        void onDismiss();
    }
}
