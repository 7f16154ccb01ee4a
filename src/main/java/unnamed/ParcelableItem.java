/*
 * Holds one string that is written to a parcel as a single field and read back the same way.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/** An item of ParcelableLists: one string. */
public final class ParcelableItem implements Parcelable {
    /**
     * Kind 4 is not 3, so ParcelableCreator builds ParcelableItem objects and arrays.
     */
    public static final Parcelable.Creator<ParcelableItem> CREATOR = new ParcelableCreator(4);

    public final String value;

    public ParcelableItem(String value) {
        this.value = value;
    }

    /**
     * Reads the one string writeToParcel wrote; a null value round-trips as null.
     */
    public ParcelableItem(Parcel parcel) {
        this.value = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(value);
    }
}
