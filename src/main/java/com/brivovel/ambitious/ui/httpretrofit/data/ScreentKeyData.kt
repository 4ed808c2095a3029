/*
 * Read-only holder compared by reference, since no equals is generated.
 */
package com.brivovel.ambitious.ui.httpretrofit.data

class ScreentKeyData(
    val gen: Gen,
    val notes: String,
    val turnBack: Int
) {
}
