/*
 * Rebuilds a zzff from a header-delimited Parcel whose field ids 2, 3 and 4 carry its three
 * booleans, in constructor order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.internal.client.zzff;

public final class FlagsParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readObjectHeader(parcel);
        boolean flag = false;
        boolean isSplit = false;
        boolean b = false;
        // A boolean whose field is absent stays false, and field ids may appear in any order.
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                case 2:
                    flag = ParcelReader.readBoolean(parcel, header);
                    break;
                case 3:
                    isSplit = ParcelReader.readBoolean(parcel, header);
                    break;
                case 4:
                    b = ParcelReader.readBoolean(parcel, header);
                    break;
                default:
                    // Any other id, including 1, is skipped so unknown fields do not break
                    // parsing.
                    ParcelReader.skipField(parcel, header);
                    break;
            }
        }
        // Fails if reading did not end exactly at the end recorded by the header.
        ParcelReader.ensureAtEnd(parcel, end);
        return new zzff(flag, isSplit, b);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zzff[i];
    }
}
