/*
 * Seven values; only localAgent is mutable, and changing it changes the generated equals and
 * hashCode.
 */
package com.brivovel.ambitious.ui.httpretrofit.data

data class Record(
    val autoDisassembleMinute: Int,
    val distributeType: String,
    var localAgent: Int,
    val posterReviveTime: Int,
    val resolvingNum: String,
    val userDailyLargestAdsExpressData: Int,
    val userQuotidianExtremeSlapDigit: Int
)
