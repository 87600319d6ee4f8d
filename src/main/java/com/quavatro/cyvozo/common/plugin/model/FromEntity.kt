/*
 * Parcelable holder of a name plus a string map of sources; umeng, tracker and server are
 * properties backed by map keys of the same names, and a missing key reads as an empty string.
 * writeToParcel writes the name, the entry count, then each key and value, and the Parcel
 * constructor reads them back in that order.
 */
package com.quavatro.cyvozo.common.plugin.model

import android.os.Parcel
import android.os.Parcelable

class FromEntity() : Parcelable {
    var name: String? = null

    var sources: MutableMap<String, String> = mutableMapOf()
        private set

    var umeng: String
        get() = sources["umeng"].orEmpty()
        set(v) {
            sources["umeng"] = v
        }

    var tracker: String
        get() = sources["tracker"].orEmpty()
        set(v) {
            sources["tracker"] = v
        }

    var server: String
        get() = sources["server"].orEmpty()
        set(v) {
            sources["server"] = v
        }

    /**
     * The loop runs as many times as the count written by writeToParcel; a null key or value read
     * back throws through !!.
     */
    constructor(parcel: Parcel) : this() {
        name = parcel.readString()
        (0 until parcel.readInt()).forEach { _ ->
            val key = parcel.readString()
            val value = parcel.readString()
            sources[key!!] = value!!
        }
    }

    /**
     * Only name counts here and in hashCode, so two entities that share a name but differ in
     * sources are equal.
     */
    override fun equals(other: Any?): Boolean {
        return other is FromEntity && name == other.name
    }

    override fun hashCode(): Int {
        return name?.hashCode() ?: 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeInt(sources.size)
        sources.forEach { (key, value) ->
            parcel.writeString(key)
            parcel.writeString(value)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FromEntity> {
        override fun createFromParcel(parcel: Parcel): FromEntity {
            return FromEntity(parcel)
        }

        override fun newArray(size: Int): Array<FromEntity?> {
            return arrayOfNulls(size)
        }
    }
}
