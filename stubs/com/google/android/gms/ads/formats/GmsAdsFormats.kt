// Stand-in for play-services-ads formats types that the unreachable library fragments in package unnamed use; compile-only, not reached by the app.
package com.google.android.gms.ads.formats

import unnamed.ViewOptions

class AdManagerAdViewOptions {
    fun getViewOptions(): ViewOptions? = null
}

class PublisherAdViewOptions {
    fun getViewOptions(): ViewOptions? = null
}
