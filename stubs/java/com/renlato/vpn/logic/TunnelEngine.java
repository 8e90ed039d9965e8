/*
 * Stand-in for the IPsec engine behind VpnStateService: no tunnel is built and no VPN server is
 * rebuilt. Connecting resolves the profile's gateway off the main thread and reports CONNECTED,
 * or UNREACHABLE when the name does not resolve; disconnecting reports DISABLED. Reports arrive
 * on the main looper; one that a later connect or disconnect has overtaken is dropped.
 */
package com.renlato.vpn.logic;

import android.os.Handler;
import android.os.Looper;

import com.renlato.vpn.data.VpnProfile;

import java.net.InetAddress;

class TunnelEngine {
    private final VpnStateService service;
    private final Handler handler = new Handler(Looper.getMainLooper());
    // Counts connect and disconnect calls (made on the main thread).
    private int generation;

    TunnelEngine(VpnStateService service) {
        this.service = service;
    }

    void connect(final VpnProfile profile) {
        final int current = ++generation;
        new Thread(() -> {
            boolean resolved;
            try {
                InetAddress.getByName(profile.getGateway());
                resolved = true;
            } catch (Exception e) {
                resolved = false;
            }
            final boolean ok = resolved;
            handler.post(() -> {
                if (current != generation) return;
                if (ok) {
                    service.setState(VpnStateService.State.CONNECTED);
                } else {
                    service.setError(VpnStateService.ErrorState.UNREACHABLE);
                }
            });
        }).start();
    }

    void disconnect() {
        final int current = ++generation;
        handler.post(() -> {
            if (current == generation) {
                service.setState(VpnStateService.State.DISABLED);
            }
        });
    }
}
