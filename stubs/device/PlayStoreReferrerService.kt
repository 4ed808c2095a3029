// Stand-in for the Play Store's install-referrer service, a part of the device that Robolectric
// lacks: it answers the install referrer library's call with the referrer it was given, the time it
// was made as the click time and the time it was first asked as the install time. The start command
// and the tests register it for the service's bind intent, as the device's Play Store would.
package device

import android.os.Bundle
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService

class PlayStoreReferrerService(private val referrer: String) : IGetInstallReferrerService.Stub() {
    private val clickSeconds = System.currentTimeMillis() / 1000
    private var installSeconds = 0L

    override fun c(request: Bundle?): Bundle {
        if (installSeconds == 0L) installSeconds = System.currentTimeMillis() / 1000
        // Only the referrer and two times are set; the Play Store's answer also carries the
        // instant-app flag.
        return Bundle().apply {
            putString("install_referrer", referrer)
            putLong("referrer_click_timestamp_seconds", clickSeconds)
            putLong("install_begin_timestamp_seconds", installSeconds)
        }
    }
}
