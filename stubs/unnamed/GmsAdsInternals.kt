// Stand-in for play-services-ads internal types that the unreachable library fragments in package unnamed use; compile-only, not reached by the app.
package unnamed

import android.util.JsonReader
import com.google.android.gms.ads.formats.AdManagerAdViewOptions
import com.google.android.gms.ads.formats.PublisherAdViewOptions
import com.google.android.gms.ads.internal.client.zzff
import com.google.android.gms.ads.internal.client.zzl
import com.google.android.gms.ads.internal.client.zzq
import com.google.android.gms.ads.internal.client.zzw
import com.google.android.gms.internal.ads.zzbls
import com.google.android.gms.internal.ads.zzbsc
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

open class AdLoaderSuper

class AdLoaderSettings

class CustomTargeting

class AdConfigOptions

class AdEventSource

class AdEventDispatcher(source: AdEventSource?, extra: Any?)

class AdSettings {
    @JvmField val enabled: Boolean = false
}

open class ViewOptions

object ValueConverter {
    @JvmStatic fun convert(value: Any?): Any? = value
}

class NativeAdOptions {
    class Builder {
        fun build(): NativeAdOptions = NativeAdOptions()
    }
}

class AdRequestBuilder {
    companion object {
        @JvmStatic fun getAdSize(builder: AdRequestBuilder): zzq? = null
        @JvmStatic fun getAdUnitId(builder: AdRequestBuilder): String? = null
        @JvmStatic fun getAdLoaderSettings(builder: AdRequestBuilder): AdLoaderSettings? = null
        @JvmStatic fun getRequestOptions(builder: AdRequestBuilder): zzl = zzl()
        @JvmStatic fun isTestRequest(builder: AdRequestBuilder): Boolean = false
        @JvmStatic fun getVideoOptions(builder: AdRequestBuilder): zzff? = null
        @JvmStatic fun getNativeAdOptions(builder: AdRequestBuilder): zzbls? = null
        @JvmStatic fun getClickListeners(builder: AdRequestBuilder): ArrayList<Any?>? = null
        @JvmStatic fun getImpressionListeners(builder: AdRequestBuilder): ArrayList<Any?>? = null
        @JvmStatic fun getAdManagerOptions(builder: AdRequestBuilder): zzw? = null
        @JvmStatic fun getAdFlags(builder: AdRequestBuilder): Int = 0
        @JvmStatic fun getAdManagerViewOptions(builder: AdRequestBuilder): AdManagerAdViewOptions? = null
        @JvmStatic fun getPublisherViewOptions(builder: AdRequestBuilder): PublisherAdViewOptions? = null
        @JvmStatic fun getCustomTargeting(builder: AdRequestBuilder): CustomTargeting? = null
        @JvmStatic fun getAppEventOptions(builder: AdRequestBuilder): zzbsc? = null
        @JvmStatic fun getEventDispatcher(builder: AdRequestBuilder): AdEventSource? = null
        @JvmStatic fun isAutoRefresh(builder: AdRequestBuilder): Boolean = false
        @JvmStatic fun getSettings(builder: AdRequestBuilder): AdSettings? = null
        @JvmStatic fun isTestMode(builder: AdRequestBuilder): Boolean = false
    }
}

interface GmsgHandler {
    fun handle(adWebView: Any?, params: Map<*, *>)
}

interface UrlLoader {
    fun load(url: String, extra: Any?)
}

class ActionTask(config: Any?, data: Any?, url: String, type: Int)

interface TaskQueue {
    fun enqueue(task: ActionTask)
}

open class AdWebViewImpl {
    fun getSettings(): AdSettings = AdSettings()
}

class AdInfo {
    @JvmField val data: Any? = null
}

interface AdInfoSource {
    fun getAdInfo(): AdInfo
}

object Log2 {
    @JvmStatic fun warn(message: String) {}
}

class AdsConfigHolder {
    fun getConfig(): Any? = null

    companion object {
        @JvmStatic fun getInstance(): AdsConfigHolder = AdsConfigHolder()
    }
}

object JsonParser {
    @JvmStatic fun parse(reader: JsonReader): JSONObject = JSONObject()
}

interface ResultTransformer {
    fun apply(input: Any?): Any?
}

interface DeferredAction {
    fun execute()
}

object FlagValues {
    @JvmField val enabled = AtomicBoolean()
}
