/*
 * Caches interstitial ads per connection state and, on each show request, picks a cached entry to
 * show or reports that nothing was shown. preloadAd fills one map entry, chosen by getVpnState().
 * showInsert consults AdsManager.canShowAds and getVpnState(), then either hands the caller's
 * callback to an entry's bindAndShow or calls onFinish(false). Both methods read and write the
 * same connectionCache map, so an entry created by a preload is the one a later show checks.
 */
package unnamed

import android.app.Activity

/**
 * Holds at most two InsertAd entries, keyed by the connected and not-connected state
 * names.
 */
object InsertAdManager {
    private const val STATE_CONNECTED = "CONNECTED"
    private const val STATE_NO_CONNECTED = "NO_CONNECTED"

    /**
     * This map is public and reassignable, and getCache() returns this same map object, so readers
     * see every later change.
     */
    var connectionCache: MutableMap<String, InsertAd> = mutableMapOf()

    fun clearCache() {
        // The map is cleared only when one of the two state keys holds an entry; entries under any
        // other key survive when both of those are absent.
        if (connectionCache[STATE_CONNECTED] != null || connectionCache[STATE_NO_CONNECTED] != null) {
            connectionCache.clear()
        }
    }

    /**
     * Each present entry drops its callback, absent ones are skipped by the safe calls, and the
     * map itself is left unchanged.
     */
    fun clearInsetCallbacks() {
        connectionCache[STATE_CONNECTED]?.clearCallback()

        connectionCache[STATE_NO_CONNECTED]?.clearCallback()
    }

    fun getCache(): Map<String, InsertAd> = connectionCache

    /**
     * An interstitial is on screen: the flag makes the next native ad show wait before it asks for
     * a new native ad.
     */
    fun onInsertShown(activity: Activity, adsType: Int) {
        // Both parameters are unused; setting the global flag is the only effect.
        AppProcess.setAdShowing(true)
    }

    /**
     * When getVpnState() is 2, only the connected entry is filled, after checking eight
     * placements. Otherwise only the not-connected entry is filled, after checking three.
     */
    fun preloadAd(activity: Activity, placement: Int) {
        // State 1 lands in the not-connected branch here, although showInsert treats states 1 and
        // 2 alike.
        if (AppProcess.getVpnState() == 2) {
            if (AdsManager.canShowAds(
                    AdPlacement.BACK_REPORT_INSERT.getAdId(),
                    AdPlacement.BACK_HOME_INSERT.getAdId(),
                    AdPlacement.CONNECTED_INSERT.getAdId(),
                    AdPlacement.DISCONNECTED_INSERT.getAdId(),
                    AdPlacement.HOT_INSERT.getAdId(),
                    AdPlacement.SUDU_INSERT.getAdId(),
                    AdPlacement.WANGSU_INSERT.getAdId(),
                    AdPlacement.TOOL_BOX_BACK_INSERT.getAdId(),
                )
            ) {
                // A new InsertAd replaces the entry when none exists or its needsReload() is
                // false; an entry whose needsReload() is true is kept.
                if (connectionCache[STATE_CONNECTED] == null || connectionCache[STATE_CONNECTED]?.needsReload() == false) {
                    connectionCache.put(
                        key = STATE_CONNECTED,
                        value = InsertAd(
                            activity,
                            true,
                            placement
                        )
                    )
                }
            }
        } else if (AdsManager.canShowAds(
                AdPlacement.START_INSERT.getAdId(),
                AdPlacement.BACK_HOME_INSERT.getAdId(),
                AdPlacement.HOT_INSERT.getAdId(),
            )
        ) {
            // The same replacement rule applies to the not-connected key, with false passed as the
            // second argument.
            if (connectionCache[STATE_NO_CONNECTED] == null || connectionCache[STATE_NO_CONNECTED]?.needsReload() == false) {
                connectionCache.put(
                    key = STATE_NO_CONNECTED,
                    value = InsertAd(
                        activity,
                        false,
                        placement
                    )
                )
            }
        }
    }

    /**
     * Every path that shows nothing calls onFinish(false) and then preloadAd(), except the early
     * return further down, which only calls onFinish(false).
     */
    fun showInsert(connected: Boolean, activity: Activity, placement: Int, callback: AdInsetCallback) {
        // When connected is true, only the connected entry is ever shown; when it is false, either
        // entry may be.
        if (connected) {
            if (!AdsManager.canShowAds(placement)) {
                callback.onFinish(false)
                // preloadAd checks its own placement list, so it may still fill an entry even
                // though this placement was refused.
                preloadAd(activity, placement)
            } else if (AppProcess.getVpnState() == 1 || AppProcess.getVpnState() == 2) {
                // Here states 1 and 2 both create the connected entry directly, while preloadAd
                // would fill it only at state 2.
                if (connectionCache[STATE_CONNECTED] == null || connectionCache[STATE_CONNECTED]?.needsReload() == false) {
                    connectionCache.put(
                        key = STATE_CONNECTED,
                        value = InsertAd(
                            activity,
                            true,
                            placement
                        )
                    )
                }
                // The entry is shown only when its needsReload() returns true. Otherwise the caller
                // is told onFinish(false) and this returns.
                if (
                    connectionCache[STATE_CONNECTED] == null || connectionCache[STATE_CONNECTED]?.needsReload() == false
                ) {
                    callback.onFinish(false)
                    return
                }
                // The safe call always goes through, because the check just above returned when
                // the entry was null.
                connectionCache[STATE_CONNECTED]?.bindAndShow(
                    activity,
                    placement,
                    callback
                )

            } else {
                // With a state other than 1 or 2, this preload falls into preloadAd's
                // not-connected branch.
                callback.onFinish(false)
                preloadAd(activity, placement)
            }
        } else if (!AdsManager.canShowAds(placement)) {
            callback.onFinish(false)
            preloadAd(activity, placement)
        } else if (AppProcess.getVpnState() == 1 || AppProcess.getVpnState() == 2) {
            // The branches form a priority order: a ready connected entry, then a ready
            // not-connected one, then either entry whose needsReload() is true. For example, if
            // the connected entry only needs reload and the not-connected one is ready, the
            // not-connected one is shown.
            when {
                connectionCache[STATE_CONNECTED] != null && connectionCache[STATE_CONNECTED]?.isAdReady() == true -> {
                    connectionCache[STATE_CONNECTED]?.bindAndShow(
                        activity,
                        placement,
                        callback
                    )
                }

                connectionCache[STATE_NO_CONNECTED] != null && connectionCache[STATE_NO_CONNECTED]?.isAdReady() == true -> {
                    connectionCache[STATE_NO_CONNECTED]?.bindAndShow(
                        activity,
                        placement,
                        callback
                    )

                }

                // These last two cases are reached only when neither entry reports isAdReady() as
                // true.
                connectionCache[STATE_CONNECTED] != null && connectionCache[STATE_CONNECTED]?.needsReload() == true -> {
                    connectionCache[STATE_CONNECTED]?.bindAndShow(
                        activity,
                        placement,
                        callback
                    )

                }

                connectionCache[STATE_NO_CONNECTED] != null && connectionCache[STATE_NO_CONNECTED]?.needsReload() == true -> {
                    connectionCache[STATE_NO_CONNECTED]?.bindAndShow(
                        activity,
                        placement,
                        callback
                    )
                }

                else -> {
                    // Neither entry qualified, so onFinish(false) is called and a preload is started
                    // for the next call.
                    callback.onFinish(false)
                    preloadAd(activity, placement)
                }
            }
        } else {
            // As at the connected branch's fallback, a state other than 1 or 2 makes this preload
            // fill the not-connected entry.
            callback.onFinish(false)
            preloadAd(activity, placement)
        }
    }

}
