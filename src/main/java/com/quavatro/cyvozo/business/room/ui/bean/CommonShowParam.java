/*
 * Carries post display settings (title, topic, location, category, mode, photo and video lists,
 * background music) and picture-viewer state between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the fields in the same order and with
 * matching types, because a Parcel is read by position. CREATOR is the entry point Android uses to
 * rebuild an instance. The constructor assigns a new ArrayList to each of the four lists before
 * filling it, so no list is null after unparceling, even if it was null when written.
 */
package com.quavatro.cyvozo.business.room.ui.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavatro.cyvozo.business.shortvideo.entity.ShortVideoMusicModel;
import com.quavatro.cyvozo.common.widget.gallery.GalleryMediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示相关参数
 */
public class CommonShowParam implements Parcelable {

    public String title;
    public String topic;
    public String location;
    public int category;
    public int mode;
    public List<GalleryMediaItem> photos;
    public List<GalleryMediaItem> videos;

    // 背景音乐
    public ShortVideoMusicModel backgroundMusic;

    // The picture viewer: how it was opened, the page shown first, the items it shows and the
    // selection it starts with and gives back.
    public String from;
    public int position;
    public int maxSelectNum;
    public int selectedCount;
    public List<GalleryMediaItem> items;
    public List<GalleryMediaItem> selectedItems;

    /**
     * Empty constructor for building an instance in code and then setting the public fields
     * directly.
     */
    public CommonShowParam() {
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.topic);
        dest.writeString(this.location);
        dest.writeInt(this.category);
        dest.writeInt(this.mode);
        // writeList tags each element with its type, and reading it back needs GalleryMediaItem's
        // class loader, which the Parcel constructor supplies for every list.
        dest.writeList(this.photos);
        dest.writeList(this.videos);
        // backgroundMusic goes through Java serialization, so ShortVideoMusicModel has to be
        // Serializable; a null value comes back as null.
        dest.writeSerializable(backgroundMusic);
        dest.writeString(this.from);
        dest.writeInt(this.position);
        dest.writeInt(this.maxSelectNum);
        dest.writeInt(this.selectedCount);
        dest.writeList(this.items);
        dest.writeList(this.selectedItems);
    }

    /**
     * Reads in exactly the order writeToParcel writes; adding or moving a field in only one of the
     * two methods shifts every later read.
     */
    protected CommonShowParam(Parcel in) {
        this.title = in.readString();
        this.topic = in.readString();
        this.location = in.readString();
        this.category = in.readInt();
        this.mode = in.readInt();
        // A fresh list is created first because readList adds into the list it is given rather
        // than returning one.
        photos = new ArrayList<GalleryMediaItem>();
        in.readList(photos, GalleryMediaItem.class.getClassLoader());
        videos = new ArrayList<GalleryMediaItem>();
        in.readList(videos, GalleryMediaItem.class.getClassLoader());
        this.backgroundMusic = (ShortVideoMusicModel) in.readSerializable();
        this.from = in.readString();
        this.position = in.readInt();
        this.maxSelectNum = in.readInt();
        this.selectedCount = in.readInt();
        items = new ArrayList<GalleryMediaItem>();
        in.readList(items, GalleryMediaItem.class.getClassLoader());
        selectedItems = new ArrayList<GalleryMediaItem>();
        in.readList(selectedItems, GalleryMediaItem.class.getClassLoader());
    }

    /**
     * Android finds this static field by name to recreate instances; newArray only sizes arrays
     * for typed-array reads.
     */
    public static final Creator<CommonShowParam> CREATOR = new Creator<CommonShowParam>() {
        @Override
        public CommonShowParam createFromParcel(Parcel source) {
            return new CommonShowParam(source);
        }

        @Override
        public CommonShowParam[] newArray(int size) {
            return new CommonShowParam[size];
        }
    };
}
