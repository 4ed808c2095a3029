package com.brivovel.ambitious.ui.httpretrofit.data

/**
 * time starts as format1, and toString leaves out choose.
 */
class ConnectedData(
    var simplicityDesignation: String?,
    var name: String?,
    format1: String,
    var choose: Boolean
) {
    var time: String = format1

    override fun toString(): String {
        return "ConnectedData(simplicityDesignation=$simplicityDesignation, name=$name, time=$time)"
    }

}
