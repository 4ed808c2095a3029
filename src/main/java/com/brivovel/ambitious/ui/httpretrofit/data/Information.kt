/*
 * Bundles an OpenVPN VpnProfile with six strings; only the profile is var and can be swapped
 * later.
 */
package com.brivovel.ambitious.ui.httpretrofit.data

import de.blinkt.openvpn.VpnProfile

data class Information(
    var guardVpnProFile: VpnProfile,
    val clientBase: String,
    val elementMold: String,
    val machineId: String,
    val makeBetter: String,
    val pactType: String,
    val useTo: String
)
