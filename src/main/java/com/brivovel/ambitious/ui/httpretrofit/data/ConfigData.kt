/*
 * Immutable holder of a condition code, an Information object and message text.
 */
package com.brivovel.ambitious.ui.httpretrofit.data

class ConfigData(val condition: Int, val information: Information, val message: String)
