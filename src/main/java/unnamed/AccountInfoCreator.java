/*
 * Rebuilds a zzo from a Parcel laid out as a header-delimited object, where field ids 1 to 5 fill
 * a string, two booleans, a binder and a third boolean in the constructor's order.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.zzo;

public final class AccountInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readObjectHeader(parcel);
        String string = null;
        IBinder binder = null;
        boolean flag = false;
        boolean isSplit = false;
        boolean b = false;
        // Fields may arrive in any order, and one that never appears keeps its default of null or
        // false.
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                case 1:
                    string = ParcelReader.readString(parcel, header);
                    break;
                case 2:
                    flag = ParcelReader.readBoolean(parcel, header);
                    break;
                case 3:
                    isSplit = ParcelReader.readBoolean(parcel, header);
                    break;
                case 4:
                    binder = ParcelReader.readBinder(parcel, header);
                    break;
                case 5:
                    b = ParcelReader.readBoolean(parcel, header);
                    break;
                default:
                    // Unknown field ids are stepped over rather than rejected, so extra fields do
                    // not stop parsing.
                    ParcelReader.skipField(parcel, header);
                    break;
            }
        }
        // Checks that reading stopped exactly at the end recorded by the object header.
        ParcelReader.ensureAtEnd(parcel, end);
        return new zzo(string, flag, isSplit, binder, b);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zzo[i];
    }
}
