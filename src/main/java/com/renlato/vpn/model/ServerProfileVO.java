package com.renlato.vpn.model;

import com.renlato.vpn.data.VpnProfile;

/**
 * A server's profile as the VPN API gives it: id, name and gateway.
 */
public class ServerProfileVO extends VpnProfile {
    private final int id;

    public ServerProfileVO(int id, String name, String gateway) {
        this.id = id;
        setName(name);
        setGateway(gateway);
    }

    public int getId() {
        return id;
    }
}
