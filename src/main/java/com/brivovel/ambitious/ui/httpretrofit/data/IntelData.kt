/*
 * Wraps a single translateId string, so generated equality compares only that value.
 */
package com.brivovel.ambitious.ui.httpretrofit.data

data class IntelData (
    val translateId:String
)
