/*
 * Value class of three strings; @Keep stops shrinkers from removing or renaming it.
 */
package com.brivovel.ambitious.ui.httpretrofit.data

import androidx.annotation.Keep

@Keep
data class Data(val analysisId: String, val codeValue: String, val distributeType: String)
