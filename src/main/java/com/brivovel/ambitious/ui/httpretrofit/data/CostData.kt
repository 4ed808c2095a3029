/*
 * Immutable holder of a backState code, a Data value and explanatoryNote text.
 */
package com.brivovel.ambitious.ui.httpretrofit.data

class CostData(val backState: Int, val `data`: Data, val explanatoryNote: String)
