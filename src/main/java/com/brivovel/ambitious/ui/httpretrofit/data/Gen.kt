/*
 * Value class of dailyRecordId, distributeType, a Long nullityTime and tokenValue.
 */
package com.brivovel.ambitious.ui.httpretrofit.data

data class Gen(val dailyRecordId: String, val distributeType: String, val nullityTime: Long, val tokenValue: String)
