/*
 * Mutable click and show counters starting at zero, plus a nullable currentTime.
 */
package com.brivovel.ambitious.ui.httpretrofit.data

class AdsShowClickData {
    var clickAds = 0
    var currentTime: String?=null
    var showAds = 0

}
