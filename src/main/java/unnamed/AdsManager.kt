/*
 * Keeps per-day show and click counts for ad placements as JSON in SecureStorage, and decides
 * whether an ad may be shown. Every count record is read through loadClickData, which resets it to
 * zero when its stored date is not today. canShowAds checks the overall ADS_COUNT record first and
 * then each requested placement against its IntelAds limits. recordEvent adds to both the overall
 * record and the placement's record. Placement settings are reread from AppProcess.adsList before
 * each lookup.
 */
package unnamed

import android.annotation.SuppressLint
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.brivovel.ambitious.ui.httpretrofit.data.AdsShowClickData
import com.brivovel.ambitious.ui.httpretrofit.data.IntelAds
import java.text.SimpleDateFormat
import java.util.Date

object AdsManager {
    private var adsList: List<IntelAds?> = mutableListOf()

    init {
        adsList = AppProcess.adsList
    }

    // 加载点击数据
    @SuppressLint("SimpleDateFormat")
    fun loadClickData(where: Int): AdsShowClickData {
        var json: String?
        var data: AdsShowClickData?
        val currentTime = SimpleDateFormat("yyyy-MM-dd").format(Date())
        SecureStorage.also {
            json = it.getAdsJson(where)
            data = Gson().fromJson(json, object : TypeToken<AdsShowClickData>() {}.type)
            // A stored record counts only if its date starts with today's yyyy-MM-dd string. A
            // missing record, or one from an earlier day, is replaced by zeroed counts and saved
            // at once, so 3 clicks stored yesterday read as 0 today.
            if (data == null || data!!.currentTime?.startsWith(currentTime) != true) {
                data = AdsShowClickData().apply {//重新初始化
                    this.showAds = 0
                    this.clickAds = 0
                    this.currentTime = currentTime
                }
                json = Gson().toJson(data)
                it.saveAdsJson(where,json)
            }
        }
        return data!!
    }

    // 检查是否可以显示广告
    fun canShowAds(vararg placements: Int): Boolean {

        // Daily totals are checked first. When currentRecord() or its field is null, the caps default to 5
        // clicks and 10 shows.
        val countData = loadClickData(AdPlacement.ADS_COUNT.getAdId())
        // Reaching the cap already blocks: with the default of 5, the fifth recorded click of the
        // day stops further shows.
        if (countData.clickAds >= AppProcess.currentRecord()?.userQuotidianExtremeSlapDigit?:5)
            return false// 检查日子最大点击数据
        if (countData.showAds >= AppProcess.currentRecord()?.userDailyLargestAdsExpressData?:10)
            return false// 检查日子最大点表显量

        for (index in placements.indices) {
            val showClickData = loadClickData(placements[index])// 当前日期的显示数据//展示或点击超过最大次数
            val intelAds = findAdsByLocation(placements[index])//单个广告位设置是否开启展示
            // Returns true as soon as one placement is open (open == 1) and under both its show
            // limit totalCount and its click limit pressAmount; e.g. 4 shows against a totalCount
            // of 5 passes. With no placements, or none that qualify, the result is false.
            if (intelAds != null && intelAds.open==1
                && showClickData.showAds < intelAds.totalCount
                && showClickData.clickAds < intelAds.pressAmount)
                    return true//返回有一个合格
        }
        return false
    }

    // 记录事件，包括点击和展示
    fun recordEvent(click: Boolean, placement: Int) {//广告位加 都要增加总记录
        // 增加点击或展示次数
        incrementCount(click, AdPlacement.ADS_COUNT.getAdId())
        // Each event is counted twice: once in the overall record that canShowAds caps per day,
        // and once in the placement's own record.
        incrementCount(click, placement)
        // 记录日志
        logStatistics()
    }

    // 增加点击或展示次数
    fun incrementCount(click: Boolean, placement: Int) {
        // The record is loaded fresh, so a day change resets it before the increment, and the
        // whole updated record is written back.
        val showClickData = loadClickData(placement)//获取当前广告数据
        if (click) {
            showClickData.clickAds++// 点击次数加1
        } else {
            showClickData.showAds++ // 展示次数加1
        }
        SecureStorage.also {
            it.saveAdsJson(placement, Gson().toJson(showClickData))
        }
    }

    fun getAdvertiseKey(location: Int): String? {
        adsList = AppProcess.adsList
        for (index in adsList.indices)
            // The first entry that matches the location and is open wins. With no match an empty
            // string is returned, not null.
            if (adsList[index]?.location == location && adsList[index]?.open == 1)
                return adsList[index]?.advertiseKey
        return ""
    }

    fun findAdsByLocation(location: Int): IntelAds? {
        adsList = AppProcess.adsList
        for (index in adsList.indices)
            // Returns the first entry at that location whether it is open or not, or null when
            // none matches.
            if (adsList[index]?.location == location)
                return adsList[index]
        return null
    }

    fun logStatistics() {
        adsList = AppProcess.adsList
        //总数统计
        val showClickData = loadClickData(AdPlacement.ADS_COUNT.getAdId())
        AdLogger.apply {
            this.log("日期${showClickData.currentTime}-----------------------------------------------------------------------")
            this.log("总点击数：${AppProcess.currentRecord()?.userQuotidianExtremeSlapDigit}////${showClickData.clickAds}")
            this.log("总展示数：${AppProcess.currentRecord()?.userDailyLargestAdsExpressData}////${showClickData.showAds}")
        }

        //各个广告位数据
        for (index in adsList.indices) {
            // A null entry still produces a log line, with its values printed as null.
            val intelAds = if (adsList[index]!=null) findAdsByLocation(adsList[index]!!.location) else null //当前位置广告详情
            val placementData = if (adsList[index]!=null) loadClickData(adsList[index]!!.location) else null //某一个的点击展现
            AdLogger.apply {
                this.log("名称：${intelAds?.adsCall}////点击数：${placementData?.clickAds}/${intelAds?.pressAmount}////展示数：${placementData?.showAds}/${intelAds?.totalCount}")

            }
        }
    }


}
