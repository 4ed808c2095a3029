// Stand-in for play-services-ads client types that the unreachable library fragments in package unnamed use; compile-only, not reached by the app.
package com.google.android.gms.ads.internal.client

class zzff(a: Boolean, b: Boolean, c: Boolean)

class zzq

class zzw

class zzl(vararg values: Any?) {
    @JvmField val GLAV5V: Any? = null
    @JvmField val gL: Any? = null
    @JvmField val VgLV: Any? = null
    @JvmField val LAg5V5L: Any? = null
    @JvmField val VGAGgLA5A: Any? = null
    @JvmField val GL5VL: Any? = null
    @JvmField val L55L5: Any? = null
    @JvmField val gL5: Any? = null
    @JvmField val GLGLAg: Any? = null
    @JvmField val VAVgG: Any? = null
    @JvmField val VGG: Any? = null
    @JvmField val gVGAgg5g5: Any? = null
    @JvmField val ALVVA: Any? = null
    @JvmField val L5L5gg5: Any? = null
    @JvmField val GGV55g5: Any? = null
    @JvmField val GVLgLA: Any? = null
    @JvmField val gAVLgggG: Any? = null
    @JvmField val GLG5: Any? = null
    @JvmField val AgAAAVLL5: Any? = null
    @JvmField val gV: Any? = null
    @JvmField val Vg5A5AL: Any? = null
    @JvmField val ALALgGgA5: Any? = null
    @JvmField val VVGg5gV: Any? = null
    @JvmField val isTestRequest: Boolean = false
}
