/*
 * Immutable holder of a backState code, footNote text and an IntelAds list.
 */
package com.brivovel.ambitious.ui.httpretrofit.data

class AdsListViewData(val backState: Int, val footNote: String, val intel: List<IntelAds>)
