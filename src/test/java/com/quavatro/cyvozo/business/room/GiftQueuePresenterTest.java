package com.quavatro.cyvozo.business.room;

import com.quavatro.cyvozo.business.room.bottomvp.MessageQueueContract;
import com.quavatro.cyvozo.business.room.bottomvp.entity.GiftItemEntity;
import com.quavatro.cyvozo.business.room.bottomvp.presenter.GiftQueuePresenter;

import org.junit.Test;

import java.util.LinkedList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The creator's gift list keeps the newest gifts first, tells its view about each one, and stops
 * growing past its limit by dropping the oldest.
 */
public class GiftQueuePresenterTest {

    private int changes;

    private GiftQueuePresenter newPresenter() {
        GiftQueuePresenter presenter = new GiftQueuePresenter();
        presenter.addListener(new MessageQueueContract.QueueListener() {
            @Override
            public void onChanged() {
                changes++;
            }
        });
        return presenter;
    }

    @Test
    public void newestGiftStandsFirstAndViewHearsEach() {
        GiftQueuePresenter presenter = newPresenter();
        assertTrue(presenter.isEmpty());
        presenter.addGift(new GiftItemEntity("rose", 1, "ann", 1, null));
        presenter.addGift(new GiftItemEntity("car", 2, "bob", 1, null));

        LinkedList items = presenter.getItems();
        assertEquals(2, items.size());
        assertEquals("car", ((GiftItemEntity) items.getFirst()).getGiftName());
        assertEquals(2, changes);
    }

    @Test
    public void oldestGiftsAreDroppedPastTheLimit() {
        GiftQueuePresenter presenter = newPresenter();
        for (int i = 0; i < 250; i++) {
            presenter.addGift(new GiftItemEntity("gift" + i, 0, "u", i, null));
        }
        LinkedList items = presenter.getItems();
        assertEquals(201, items.size());
        assertEquals("gift249", ((GiftItemEntity) items.getFirst()).getGiftName());
        assertEquals("gift49", ((GiftItemEntity) items.getLast()).getGiftName());
    }
}
