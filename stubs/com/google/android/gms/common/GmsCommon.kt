// Stand-in for play-services-basement types that the unreachable library fragments in package unnamed use; compile-only, not reached by the app.
package com.google.android.gms.common

import android.os.IBinder

class zzo(a: String?, b: Boolean, c: Boolean, d: IBinder?, e: Boolean)
