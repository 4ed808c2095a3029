// Stand-in for the OpenVPN core's VPN profile type (Information.guardVpnProFile), which can't be
// had here: the server's profile object is read into it by Gson and nothing more.
package de.blinkt.openvpn

/**
 * Has no fields, unlike the OpenVPN core's VpnProfile, so Gson sets nothing in it.
 */
class VpnProfile
