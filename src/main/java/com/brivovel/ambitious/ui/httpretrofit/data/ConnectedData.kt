package com.brivovel.ambitious.ui.httpretrofit.data

/**
 * time starts as initialTime, and toString leaves out choose.
 */
class ConnectedData(
    var simplicityDesignation: String?,
    var name: String?,
    initialTime: String,
    var choose: Boolean
) {
    var time: String = initialTime

    override fun toString(): String {
        return "ConnectedData(simplicityDesignation=$simplicityDesignation, name=$name, time=$time)"
    }

}
