// Stand-in for play-services-ads internal types that the unreachable library fragments in package unnamed use; compile-only, not reached by the app.
package com.google.android.gms.internal.ads

import com.google.android.gms.ads.internal.client.zzff

class zzbls(options: Any?) {
    @JvmField val videoOptions: zzff? = null
}

class zzbsc
