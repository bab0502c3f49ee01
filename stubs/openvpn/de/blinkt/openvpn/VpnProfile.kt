// Stand-in for the OpenVPN library's profile, which no registry serves: what a client config names.
package de.blinkt.openvpn

class VpnProfile(var mName: String, val server: String, val port: String, val proto: String)
