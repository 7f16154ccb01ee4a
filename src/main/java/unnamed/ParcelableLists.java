/*
 * Carries a list of strings and a list of ParcelableItem values through an Android Parcel. The
 * constructor reads them in the same order that writeToParcel writes them, strings first.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class ParcelableLists implements android.os.Parcelable {

    public final ArrayList items;

    public static final Parcelable.Creator<ParcelableLists> CREATOR = new ParcelableCreator(3);

    public final ArrayList strings;

    public ParcelableLists(Parcel parcel) {
        this.strings = parcel.createStringArrayList();
        this.items = parcel.createTypedArrayList(ParcelableItem.CREATOR);
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeStringList(this.strings);
        parcel.writeTypedList(this.items);
    }
}
