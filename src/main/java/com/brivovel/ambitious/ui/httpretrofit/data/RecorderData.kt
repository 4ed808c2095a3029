/*
 * A plain class, so two instances with equal fields are still unequal.
 */
package com.brivovel.ambitious.ui.httpretrofit.data

class RecorderData(
    val explain: String,
    val gen: GenData,
    val ment: Int
) {
}
