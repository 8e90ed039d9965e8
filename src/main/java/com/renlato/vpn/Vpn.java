package com.renlato.vpn;

/**
 * Whether the VPN is connected, as last reported by the state listener.
 */
public class Vpn {
    private static boolean connected;

    public static void setConnected(boolean connected) {
        Vpn.connected = connected;
    }
}
