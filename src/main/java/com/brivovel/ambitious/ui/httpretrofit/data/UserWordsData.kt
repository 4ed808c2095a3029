/*
 * Read-only fields; without the data modifier, equals and toString keep their defaults.
 */
package com.brivovel.ambitious.ui.httpretrofit.data

class UserWordsData(
    val annotate: String,
    val intel: IntelData,
    val turnBack: Int
) {
}
