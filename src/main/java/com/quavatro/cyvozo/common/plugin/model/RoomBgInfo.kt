/*
 * Room background record parsed with Gson, where the JSON keys bg_pic and pre_pic map to bgPic and
 * prePic; it can travel by Parcel or Java serialization. The Parcel constructor reads id, name,
 * bgPic, type, status and prePic in the exact order writeToParcel writes them, so changing one
 * order without the other misaligns every later field.
 */
package com.quavatro.cyvozo.common.plugin.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class RoomBgInfo(val id: Int = 0,
                      val name: String?,
                      @SerializedName("bg_pic") val bgPic: String?,
                      val type: Int = 0,
                      val status: Int = 0,
                      @SerializedName("pre_pic") val prePic: String?) : Parcelable, Serializable {
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readString(),
        source.readString(),
        source.readInt(),
        source.readInt(),
        source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(name)
        writeString(bgPic)
        writeInt(type)
        writeInt(status)
        writeString(prePic)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RoomBgInfo> = object : Parcelable.Creator<RoomBgInfo> {
            override fun createFromParcel(source: Parcel): RoomBgInfo = RoomBgInfo(source)
            override fun newArray(size: Int): Array<RoomBgInfo?> = arrayOfNulls(size)
        }
    }
}
