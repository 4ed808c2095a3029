/*
 * Immutable data class of twelve ad fields; the generated equals and copy cover all twelve.
 */
package com.brivovel.ambitious.ui.httpretrofit.data

data class IntelAds(val AdsKeyStatus:Int,val adsCall:String,val adsMold:Int,val advertiseKey:String,val issueForm:String,val location:Int,
    val makeBetter:String, val mobileId:String,val open: Int,
    val platformType: Int,
    val pressAmount: Int,
    val totalCount: Int)
