/*
 * Gson fills the city statistics list from the "city_stat" JSON key, and equality and hashing
 * depend only on that list.
 */
package com.quavatro.cyvozo.business.commercial.giftrecord.areaselect

import com.google.gson.annotations.SerializedName

/**
 * Desc    地区统计列表
 */
class AreaListModel {

    /**
     * Left null when the JSON has no "city_stat" key.
     */
    @SerializedName("city_stat")
    private var list: ArrayList<AreaModel>? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AreaListModel) return false
        // Two instances whose lists are both null are equal; otherwise ArrayList.equals compares
        // the entries in order using AreaModel.equals.
        if (list != other.list) return false
        return true
    }

    override fun hashCode(): Int {
        // A null list hashes to 0.
        return list?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "AreaListModel(list=$list)"
    }
}
