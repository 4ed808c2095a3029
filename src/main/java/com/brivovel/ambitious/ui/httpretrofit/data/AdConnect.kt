/*
 * Mutable pair of name and connect; toString prints both values.
 */
package com.brivovel.ambitious.ui.httpretrofit.data

class AdConnect(var name: String, clientBase: String) {
    var connect: String = clientBase

    override fun toString(): String {
        return "AdConnect(name=$name, connect=$connect)"
    }
}
