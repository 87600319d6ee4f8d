/*
 * A Parcelable holder for one recognized field: a type code and three strings. writeToParcel
 * writes int, name, value, extra, and the private Parcel constructor reads them back in that same
 * order, which both must keep.
 */
package dalravex.cardrec;

import android.os.Parcel;
import android.os.Parcelable;

public class RecoItem implements Parcelable {

    public int itemType;
    public String itemName;
    public String itemValue;
    public String itemExtra;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(itemType);
        dest.writeString(itemName);
        dest.writeString(itemValue);
        dest.writeString(itemExtra);
    }

    /**
     * A raw Creator whose two overrides forward to typed helpers that build single RecoItem
     * objects and RecoItem arrays.
     */
    public static final Creator<RecoItem> CREATOR = new Creator() {

        @Override
        public Object createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public Object[] newArray(int size) {
            return createArray(size);
        }

        public RecoItem readFromParcel(Parcel source) {
            return new RecoItem(source);
        }

        public RecoItem[] createArray(int size) {
            return new RecoItem[size];
        }

    };

    private RecoItem(Parcel src) {
        itemType = src.readInt();
        itemName = src.readString();
        itemValue = src.readString();
        itemExtra = src.readString();
    }

    public RecoItem() {
        super();
    }

}
