/*
 * Value class of dailyRecordId, distributeType and a string retCode.
 */
package com.brivovel.ambitious.ui.httpretrofit.data

data class GenData(val dailyRecordId: String, val distributeType: String, val retCode: String)
