/*
 * Builds parcelables from parcels, for single objects and typed arrays. Kind 3 gives
 * ParcelableLists and every other kind gives ParcelableItem; ParcelableItem's CREATOR uses kind 4.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/** Creates the app's parcelables from parcels; kind picks which one. */
public final class ParcelableCreator implements Parcelable.Creator {
    public final int kind;

    public ParcelableCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return kind == 3 ? new ParcelableLists(parcel) : new ParcelableItem(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return kind == 3 ? new ParcelableLists[size] : new ParcelableItem[size];
    }
}
