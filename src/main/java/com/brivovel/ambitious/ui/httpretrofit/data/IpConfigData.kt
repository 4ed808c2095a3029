/*
 * Holds form, metadata and notes in a plain class, so equality is by reference and no copy exists.
 */
package com.brivovel.ambitious.ui.httpretrofit.data

class IpConfigData(
    val form: Int,
    val metadata: Metadata,
    val notes: String
)
