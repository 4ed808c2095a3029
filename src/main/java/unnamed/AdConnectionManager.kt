/*
 * Keeps at most two NativeAdManager instances, keyed CONNECTED and NO_CONNECTED, and routes native
 * ad requests to them. loadNative picks an entry from the caller's isConnected flag and
 * AdsManager.canShowAds, then either attaches the callback to it or answers onAdLoaded(null) and
 * calls requestConnection so a later call can find a loader. requestConnection picks its slot from
 * AppProcess.getVpnState(), not from the caller's flag. clearConnections and hasActiveConnection
 * read and reset the same single map.
 */
package unnamed

import android.app.Activity

/**
 * A single object, it holds at most one NativeAdManager under CONNECTED and one under
 * NO_CONNECTED.
 */
object AdConnectionManager {
        const val CONNECTED = "CONNECTED"
        const val NO_CONNECTED = "NO_CONNECTED"

    /**
     * Only the CONNECTED and NO_CONNECTED keys are ever written, so the map never holds more than
     * two entries.
     */
    private var connections: MutableMap<String, NativeAdManager> = mutableMapOf()

    private var adsEnabled = false

    fun setAdsEnabled(enabled: Boolean) {
        adsEnabled = enabled
    }

    fun isAdsEnabled(): Boolean {
        return adsEnabled
    }

    fun loadNative(
        isConnected: Boolean,
        activity: Activity,
        placement: Int,
        callback: AdsNativeCallback
    ) {

        val canShowAds = AdsManager.canShowAds(placement)
        if (isConnected) {
            if (canShowAds) {
                // An entry that is still loading or valid is kept, so repeated calls share one
                // loader. A missing or stale entry is replaced with a new manager for this
                // activity and placement.
                if (connections[CONNECTED] == null ||
                    connections[CONNECTED]?.isLoadingOrValid() != true
                ) {

                    connections[CONNECTED] = NativeAdManager(
                        activity,
                        isConnected,
                        placement
                    )
                }

                connections[CONNECTED].also {
                    // If even a fresh entry is neither loading nor valid, callback is
                    // never called on this path.
                    if (it?.isLoadingOrValid() == true) {
                        it.attach(
                            activity,
                            placement,
                            callback
                        )
                    }
                }
            } else {
                // The callback gets null at once. requestConnection only prepares a loader for
                // later calls and never receives this callback.
                callback.onAdLoaded(null)
                requestConnection(
                    activity,
                    placement
                )
            }

        } else {
            if (canShowAds) {
                // No entry is created on this path. Ready entries win over entries that are only
                // loading, and CONNECTED is tried before NO_CONNECTED at each level, so a loading
                // CONNECTED entry loses to a ready NO_CONNECTED one.
                if (connections[CONNECTED]?.isReadyToShow()
                    == true
                ) {
                    connections[CONNECTED]?.attach(
                        activity,
                        placement,
                        callback
                    )
                } else if (connections[NO_CONNECTED]?.isReadyToShow()
                    == true
                ) {
                    connections[NO_CONNECTED]?.attach(
                        activity,
                        placement,
                        callback
                    )
                } else if (connections[CONNECTED]?.isLoadingOrValid() == true) {
                    connections[CONNECTED]?.attach(
                        activity,
                        placement,
                        callback
                    )
                } else if (connections[NO_CONNECTED]?.isLoadingOrValid() == true) {
                    connections[NO_CONNECTED]?.attach(
                        activity,
                        placement,
                        callback
                    )
                } else {
                    callback.onAdLoaded(null)
                    requestConnection(
                        activity,
                        placement
                    )
                }
            } else {
                callback.onAdLoaded(null)
                requestConnection(
                    activity,
                    placement
                )
            }

        }

    }

    fun clearConnections() {
        // The map only ever has these two keys, so this empties it. The managers are dropped from
        // the map without any method being called on them.
        if (connections[CONNECTED] != null || connections[NO_CONNECTED] != null) {
            connections.clear()
        }
    }

    fun hasActiveConnection(): Boolean {

        if (connections[CONNECTED]?.isLoadingOrValid() == true) {
            return true
        } else if (connections[NO_CONNECTED]?.isLoadingOrValid()
            == true
        ) {
            return true
        }
        return false
    }

    /**
     * Creates a new entry when ads may be shown and none exists,
     * or when the existing entry is no longer valid.
     */
    fun requestConnection(
        activity: Activity,
        placement: Int
    ) {

        // VPN state 2 prepares the CONNECTED entry, and any other state prepares the
        // NO_CONNECTED one.
        if (AppProcess.getVpnState() == 2) {
            // && binds tighter than ||. A new CONNECTED entry needs these seven placements to pass
            // canShowAds and no existing entry. An existing entry whose isLoadingOrValid is false
            // is replaced even when canShowAds returns false.
            if (AdsManager.canShowAds(
                    AdPlacement.HOME_BANNER_NATIVE.getAdId(),
                    AdPlacement.FAIL_BANNER_NATIVE.getAdId(),
                    AdPlacement.MAP_BANNER_NATIVE.getAdId(),
                    AdPlacement.REPORT_BANNER_NATIVE.getAdId(),
                    AdPlacement.SUDU_BANNER_NATIVE.getAdId(),
                    AdPlacement.WANGSU_BANNER_NATIVE.getAdId(),
                    AdPlacement.BROWSER_BANNER_NATIVE.getAdId()
                ) && connections[CONNECTED] == null
                || connections[CONNECTED]?.isLoadingOrValid() == false
            ) {
                connections[CONNECTED] =
                    NativeAdManager(activity, true, placement)
            }
        } else {
            // The same rule applies here, with only the home and fail placements checked, so a
            // stale NO_CONNECTED entry is replaced whatever canShowAds returns.
            if (AdsManager.canShowAds(
                    AdPlacement.HOME_BANNER_NATIVE.getAdId(),
                    AdPlacement.FAIL_BANNER_NATIVE.getAdId()
                ) && connections[NO_CONNECTED] == null
                || connections[NO_CONNECTED]?.isLoadingOrValid() == false
            ) {
                connections[NO_CONNECTED] =
                    NativeAdManager(activity, false, placement)
            }
        }
    }

}
