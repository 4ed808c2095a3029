/*
 * Copies a request builder's settings into one set of final fields when it is constructed, so
 * later code can read them without going back to the builder. A few fields are filled by fallback
 * or default rules instead of a plain copy. Only the constructor reads the builder, and
 * getViewOptions then picks one of the two view option sets held here.
 */
package unnamed;

import com.google.android.gms.ads.formats.AdManagerAdViewOptions;
import com.google.android.gms.ads.formats.PublisherAdViewOptions;
import com.google.android.gms.ads.internal.client.zzff;
import com.google.android.gms.ads.internal.client.zzl;
import com.google.android.gms.ads.internal.client.zzq;
import com.google.android.gms.ads.internal.client.zzw;
import com.google.android.gms.internal.ads.zzbls;
import com.google.android.gms.internal.ads.zzbsc;

import java.util.ArrayList;

public final class AdRequestConfig {
    public final zzq adSize;
    public final String adUnitId;
    public final AdLoaderSettings adLoaderSettings;
    public final zzl adRequest;
    public final zzff videoOptions;
    /**
     * Holds whatever list the builder returned, which may be null, and nativeAdOptions below
     * depends on whether it is null.
     */
    public final ArrayList clickListeners;
    public final ArrayList impressionListeners;
    public final zzbls nativeAdOptions;
    public final zzw adManagerOptions;
    public final int adFlags;
    public final AdManagerAdViewOptions adManagerViewOptions;
    public final PublisherAdViewOptions publisherViewOptions;
    public final CustomTargeting customTargeting;
    public final zzbsc appEventOptions;
    public final AdEventDispatcher eventDispatcher;
    public final boolean isAutoRefresh;
    public final AdSettings settings;
    public final boolean isTestMode;

    public AdRequestConfig(AdRequestBuilder requestBuilder, AdConfigOptions configOptions) {
        this.adSize = AdRequestBuilder.getAdSize(requestBuilder);
        this.adUnitId = AdRequestBuilder.getAdUnitId(requestBuilder);
        this.adLoaderSettings = AdRequestBuilder.getAdLoaderSettings(requestBuilder);
        zzl zzlVar;
        // Each request option is copied across in the order the zzl constructor takes them. The
        // test-request flag becomes true when either the options or the builder itself mark the
        // request as a test, and one option goes through ValueConverter.convert instead of being
        // copied as is.
        zzlVar = new zzl(AdRequestBuilder.getRequestOptions(requestBuilder).GLAV5V, AdRequestBuilder.getRequestOptions(requestBuilder).gL, AdRequestBuilder.getRequestOptions(requestBuilder).VgLV, AdRequestBuilder.getRequestOptions(requestBuilder).LAg5V5L, AdRequestBuilder.getRequestOptions(requestBuilder).VGAGgLA5A, AdRequestBuilder.getRequestOptions(requestBuilder).GL5VL, AdRequestBuilder.getRequestOptions(requestBuilder).L55L5, AdRequestBuilder.getRequestOptions(requestBuilder).isTestRequest || AdRequestBuilder.isTestRequest(requestBuilder), AdRequestBuilder.getRequestOptions(requestBuilder).gL5, AdRequestBuilder.getRequestOptions(requestBuilder).GLGLAg, AdRequestBuilder.getRequestOptions(requestBuilder).VAVgG, AdRequestBuilder.getRequestOptions(requestBuilder).VGG, AdRequestBuilder.getRequestOptions(requestBuilder).gVGAgg5g5, AdRequestBuilder.getRequestOptions(requestBuilder).ALVVA, AdRequestBuilder.getRequestOptions(requestBuilder).L5L5gg5, AdRequestBuilder.getRequestOptions(requestBuilder).GGV55g5, AdRequestBuilder.getRequestOptions(requestBuilder).GVLgLA, AdRequestBuilder.getRequestOptions(requestBuilder).gAVLgggG, AdRequestBuilder.getRequestOptions(requestBuilder).GLG5, AdRequestBuilder.getRequestOptions(requestBuilder).AgAAAVLL5, AdRequestBuilder.getRequestOptions(requestBuilder).gV, AdRequestBuilder.getRequestOptions(requestBuilder).Vg5A5AL, ValueConverter.convert(AdRequestBuilder.getRequestOptions(requestBuilder).ALALgGgA5), AdRequestBuilder.getRequestOptions(requestBuilder).VVGg5gV);
        this.adRequest = zzlVar;
        // Video options come from the builder first; if it has none they are taken from the native
        // ad options, and null is left only when both are absent.
        this.videoOptions = AdRequestBuilder.getVideoOptions(requestBuilder) != null ? AdRequestBuilder.getVideoOptions(requestBuilder) : AdRequestBuilder.getNativeAdOptions(requestBuilder) != null ? AdRequestBuilder.getNativeAdOptions(requestBuilder).videoOptions : null;
        this.clickListeners = AdRequestBuilder.getClickListeners(requestBuilder);
        this.impressionListeners = AdRequestBuilder.getImpressionListeners(requestBuilder);
        // When click listeners are null no native options are kept at all; otherwise the builder's
        // native options are used, or a new zzbls wrapping a default NativeAdOptions when the
        // builder has none.
        this.nativeAdOptions = AdRequestBuilder.getClickListeners(requestBuilder) == null ? null : AdRequestBuilder.getNativeAdOptions(requestBuilder) == null ? new zzbls(new NativeAdOptions.Builder().build()) : AdRequestBuilder.getNativeAdOptions(requestBuilder);
        this.adManagerOptions = AdRequestBuilder.getAdManagerOptions(requestBuilder);
        this.adFlags = AdRequestBuilder.getAdFlags(requestBuilder);
        this.adManagerViewOptions = AdRequestBuilder.getAdManagerViewOptions(requestBuilder);
        this.publisherViewOptions = AdRequestBuilder.getPublisherViewOptions(requestBuilder);
        this.customTargeting = AdRequestBuilder.getCustomTargeting(requestBuilder);
        this.appEventOptions = AdRequestBuilder.getAppEventOptions(requestBuilder);
        AdEventSource adEventSource = AdRequestBuilder.getEventDispatcher(requestBuilder);
        // The builder's event source is wrapped in a fresh AdEventDispatcher with a null second
        // argument, so each config gets its own dispatcher.
        this.eventDispatcher = new AdEventDispatcher(adEventSource, null);
        this.isAutoRefresh = AdRequestBuilder.isAutoRefresh(requestBuilder);
        this.settings = AdRequestBuilder.getSettings(requestBuilder);
        this.isTestMode = AdRequestBuilder.isTestMode(requestBuilder);
    }

    public final ViewOptions getViewOptions() {
        // Returns null only when neither view option set is present.
        if (this.publisherViewOptions == null && this.adManagerViewOptions == null) {
            return null;
        }
        // Publisher view options win when both are set, so with both non-null the ad manager
        // options are never consulted.
        return this.publisherViewOptions != null ? this.publisherViewOptions.getViewOptions() : this.adManagerViewOptions.getViewOptions();
    }
}
