/*
 * Plain holder for an item's id, image id and name, set by field or by the three-argument
 * constructor.
 */
package com.quavatro.cyvozo.business.room.entity;

public class LiveFinishHostItem {

    public int item_id;
    public int item_img_id;
    public String item_name ;

    public LiveFinishHostItem() {
    }

    public LiveFinishHostItem(int itid, int imid, String name) {
        this.item_id=itid;
        this.item_img_id=imid;
        this.item_name=name ;
    }
}
