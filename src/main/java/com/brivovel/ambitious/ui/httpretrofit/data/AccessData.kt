/*
 * Immutable holder of an annotate string, an Intel list and an Int ship.
 */
package com.brivovel.ambitious.ui.httpretrofit.data

class AccessData(val annotate: String, val intel: List<Intel>, val ship: Int)
