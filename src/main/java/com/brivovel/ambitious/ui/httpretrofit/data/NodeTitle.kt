/*
 * Wraps one non-null en string; instances are equal exactly when en matches.
 */
package com.brivovel.ambitious.ui.httpretrofit.data

data class NodeTitle(
    val en: String
)
