/*
 * Holds one city's code, name and user count, and compares by value over all three fields.
 */
package com.quavatro.cyvozo.business.commercial.giftrecord.areaselect

/**
 * Desc  地区统计
 */
class AreaModel(private var city_code: Int, private var city_name: String, private var users_num: Int) {
    fun getCityCode(): Int {
        return city_code
    }


    fun getCityName(): String {
        return city_name
    }


    fun getUsersNum(): Int {
        return users_num
    }

    /**
     * Equality requires all three fields to match, so this stays consistent with hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AreaModel) return false

        if (city_code != other.city_code) return false
        if (city_name != other.city_name) return false
        if (users_num != other.users_num) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the fields with multiplier 31, so for city_code 10, a name hashing to H and
        // users_num 5 the result is 31*(31*10 + H) + 5, wrapping on Int overflow.
        var result = city_code
        result = 31 * result + city_name.hashCode()
        result = 31 * result + users_num
        return result
    }

    override fun toString(): String {
        return "AreaModel(city_code=$city_code, city_name=$city_name, users_num=$users_num)"
    }
}
