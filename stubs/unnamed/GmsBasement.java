// Stand-in for play-services-basement (SafeParcelReader, service binding) types that the unreachable library fragments in package unnamed use; compile-only, not reached by the app.
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;

import java.util.concurrent.Executor;

final class ParcelReader {
    static int readObjectHeader(Parcel parcel) { return 0; }
    static int readHeader(Parcel parcel) { return 0; }
    /**
     * Always 0 here, while SafeParcelReader takes the field id from the header's low 16 bits.
     */
    static int getFieldId(int header) { return 0; }
    static String readString(Parcel parcel, int header) { return null; }
    static boolean readBoolean(Parcel parcel, int header) { return false; }
    static IBinder readBinder(Parcel parcel, int header) { return null; }
    static void skipField(Parcel parcel, int header) {}
    /**
     * Never throws here, while SafeParcelReader throws a ParseException when the read position is
     * not at the end.
     */
    static void ensureAtEnd(Parcel parcel, int end) {}
}

interface ConnectionManager {}

class ConnectionTracker {
    boolean bind(Context context, String name, Intent intent, ServiceConnection connection, int flags, Executor executor) { return false; }
    void unbind(Context context, ServiceConnection connection) {}
}

final class ServiceHost {
    static ConnectionTracker getConnectionTracker(ServiceHost host) { return null; }
    static Context getContext(ServiceHost host) { return null; }
    static Handler getHandler(ServiceHost host) { return null; }
    static long getBindTimeout(ServiceHost host) { return 0L; }
    static Object getLock(ServiceHost host) { return host; }
}

final class BindParams {
    Intent getIntent(Context context) { return null; }
    int getFlags() { return 0; }
}

final class PlatformChecks {
    static boolean isSupported() { return false; }
}
