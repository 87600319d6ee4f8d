/*
 * Robolectric tests of SafeJsonUtils: truncated, empty and null text each give null, an object
 * survives toJson and fromJson, and fromJsonList builds the items of an array in order.
 */
package com.quavatro.cyvozo.json;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Parsing never throws: broken or empty text gives null, and good text fills the fields by name,
 * lists included.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SafeJsonUtilsTest {

    /**
     * The fields have no accessors, so the parser must fill them by name.
     */
    static class Item {
        int id;
        String name;
    }

    @Test
    public void brokenOrEmptyTextGivesNull() {
        assertNull(SafeJsonUtils.fromJson("{\"id\": ", Item.class));
        assertNull(SafeJsonUtils.fromJson("", Item.class));
        assertNull(SafeJsonUtils.fromJson(null, Item.class));
    }

    @Test
    public void goodTextRoundTrips() {
        Item item = new Item();
        item.id = 3;
        item.name = "three";
        Item back = SafeJsonUtils.fromJson(SafeJsonUtils.toJson(item), Item.class);
        assertEquals(3, back.id);
        assertEquals("three", back.name);

        // The objects have no "name", so only id is filled. The second element gives id 2.
        List<Item> list = SafeJsonUtils.fromJsonList("[{\"id\":1},{\"id\":2}]", Item.class);
        assertEquals(2, list.size());
        assertEquals(2, list.get(1).id);
    }
}
