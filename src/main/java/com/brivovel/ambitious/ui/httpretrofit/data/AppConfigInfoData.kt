/*
 * Immutable holder of a backState code, footNote text and one Record.
 */
package com.brivovel.ambitious.ui.httpretrofit.data

class AppConfigInfoData(val backState: Int, val footNote: String, val record: Record)
