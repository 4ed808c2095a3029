/*
 * Holds one node record; only nodeIp and ping are var, so both may change after construction.
 */
package com.brivovel.ambitious.ui.httpretrofit.data

data class Intel(
    val childrenNode: List<Any>,
    val dailyRecordId: String,
    val evidenceId: Long,
    val isDignity: Int,
    var nodeIp: String,
    val nodeTitle: NodeTitle,
    val simplicityDesignation: String,
    var ping: Int
)
