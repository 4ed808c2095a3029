package com.brivovel.ambitious.ui.httpretrofit.data

/**
 * One browser shortcut: the page it opens.
 */
data class BrowserHistoryData(val url: String)
