/*
 * Callers pass getAdId() rather than the enum itself. AdsManager lookups, InsertAd's
 * pendingAdsType and the START/HOT checks all compare these plain ints.
 */
package unnamed

/**
 * Ad placements. The number is the placement's location in the server's ads list; ADS_COUNT is
 * the daily total over all placements.
 */
enum class AdPlacement(private val adId: Int) {
    ADS_COUNT(-1),
    HOME_BANNER_NATIVE(1),
    FAIL_BANNER_NATIVE(2),
    MAP_BANNER_NATIVE(3),
    REPORT_BANNER_NATIVE(4),
    SUDU_BANNER_NATIVE(5),
    WANGSU_BANNER_NATIVE(6),
    BROWSER_BANNER_NATIVE(7),
    START_INSERT(11),
    HOT_INSERT(12),
    CONNECTED_INSERT(13),
    DISCONNECTED_INSERT(14),
    BACK_REPORT_INSERT(15),
    BACK_HOME_INSERT(16),
    SUDU_INSERT(17),
    WANGSU_INSERT(18),
    TOOL_BOX_BACK_INSERT(19);

    /**
     * adId is private, so this getter is the only way to read a placement's number.
     */
    fun getAdId(): Int = adId
}
