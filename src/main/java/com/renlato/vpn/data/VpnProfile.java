/*
 * Holds a profile name, a gateway host and an app-handling mode. clone returns a field-by-field
 * copy through Object.clone.
 */
package com.renlato.vpn.data;

import java.io.Serializable;

/**
 * What the tunnel engine needs to connect: the profile name and the gateway host.
 */
public class VpnProfile implements Serializable, Cloneable {
    private String name;
    private String gateway;
    private int selectedAppsHandling;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public void setSelectedAppsHandling(int selectedAppsHandling) {
        this.selectedAppsHandling = selectedAppsHandling;
    }

    @Override
    public VpnProfile clone() {
        try {
            // The strings are immutable and the int is copied by value, so the copy shares no
            // mutable state with the original.
            return (VpnProfile) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, because the class implements Cloneable, so it is rethrown as an
            // AssertionError.
            throw new AssertionError(e);
        }
    }
}
