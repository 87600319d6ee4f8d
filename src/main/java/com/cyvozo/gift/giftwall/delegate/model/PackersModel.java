/*
 * Bag item as shown in the gift wall: item ids and type, pictures, usage and selection flags,
 * display rates and a count. It may carry a GiftModel that is then marked as coming from the bag.
 * Equality and hashing use only the item_id and src_type pair. clone copies the fields but shares
 * the GiftModel.
 */
package com.cyvozo.gift.giftwall.delegate.model;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.io.Serializable;

public class PackersModel implements ProguardKeep, Serializable, Cloneable {
    private int item_id;
    private int src_type;
    private int item_type;
    private String item_type_name;
    private int buy_again;
    private String item_pic;
    private String item_small_pic;
    private int small_pic_res_id;
    private String item_name;
    private int using;
    private GiftModel giftModel;
    private boolean select;
    private double widthRate;
    private double heightRate;
    /**
     * Starts at 0 and is changed only through setCount.
     */
    private int count = 0;

    public PackersModel() {

    }

    /**
     * giftModel and count are not set here, so giftModel stays null and count stays 0 until their
     * setters run.
     */
    public PackersModel(int item_id, int src_type, int item_type, String item_type_name, int buy_again, String item_pic, String item_small_pic, int small_pic_res_id, String item_name, int using, boolean select, double widthRate, double heightRate) {
        this.item_id = item_id;
        this.src_type = src_type;
        this.item_type = item_type;
        this.item_type_name = item_type_name;
        this.buy_again = buy_again;
        this.item_pic = item_pic;
        this.item_small_pic = item_small_pic;
        this.small_pic_res_id = small_pic_res_id;
        this.item_name = item_name;
        this.using = using;
        this.select = select;
        this.widthRate = widthRate;
        this.heightRate = heightRate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PackersModel giftModel = (PackersModel) o;
        // An item is matched by item_id and src_type together, so the same item id from two
        // sources counts as two items.
        return (item_id == giftModel.item_id) && (src_type == giftModel.src_type);
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals uses. For example, item_id 2 with src_type 1
        // gives 31*2+1 = 63.
        return 31 * item_id + src_type;
    }

    /**
     * The copy shares the same GiftModel instance, so changing the copy's gift also changes the
     * original's gift.
     */
    @Override
    public PackersModel clone() {
        PackersModel giftModel = null;
        try {
            giftModel = (PackersModel) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return giftModel;
    }

    public int getSrc_type() {
        return src_type;
    }

    public void setSrc_type(int src_type) {
        this.src_type = src_type;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public double getWidthRate() {
        return widthRate;
    }

    public void setWidthRate(double widthRate) {
        this.widthRate = widthRate;
    }

    public double getHeightRate() {
        return heightRate;
    }

    public void setHeightRate(double heightRate) {
        this.heightRate = heightRate;
    }

    public int getItem_id() {
        return item_id;
    }

    public void setItem_id(int item_id) {
        this.item_id = item_id;
    }

    public int getItem_type() {
        return item_type;
    }

    public void setItem_type(int item_type) {
        this.item_type = item_type;
    }

    public String getItem_type_name() {
        return item_type_name;
    }

    public void setItem_type_name(String item_type_name) {
        this.item_type_name = item_type_name;
    }

    public int getBuy_again() {
        return buy_again;
    }

    public void setBuy_again(int buy_again) {
        this.buy_again = buy_again;
    }

    public String getItem_pic() {
        return item_pic;
    }

    public void setItem_pic(String item_pic) {
        this.item_pic = item_pic;
    }

    public String getItem_small_pic() {
        return item_small_pic;
    }

    public void setItem_small_pic(String item_small_pic) {
        this.item_small_pic = item_small_pic;
    }

    public int getSmall_pic_res_id() {
        return small_pic_res_id;
    }

    public void setSmall_pic_res_id(int small_pic_res_id) {
        this.small_pic_res_id = small_pic_res_id;
    }

    public String getItem_name() {
        return item_name;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public int getUsing() {
        return using;
    }

    public void setUsing(int using) {
        this.using = using;
    }

    public GiftModel getGiftModel() {
        return giftModel;
    }

    public void setGiftModel(GiftModel giftModel) {
        this.giftModel = giftModel;
        // The passed model itself is marked FROM_TYPE_PACKAGE, and the caller still holds that
        // same object, so the argument must not be null.
        this.giftModel.from_type = GiftModel.FROM_TYPE_PACKAGE;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
