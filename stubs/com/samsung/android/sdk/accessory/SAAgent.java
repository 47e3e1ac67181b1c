package com.samsung.android.sdk.accessory;

import android.app.Service;

/**
 * Stand-in for the accessory SDK's agent service (the watch connection framework). With no
 * accessory framework on this device, connection requests are answered at once with a failure
 * result, so no peer ever connects.
 */
public abstract class SAAgent extends Service {
    public static final int CONNECTION_FAILURE_DEVICE_UNREACHABLE = 1029;

    protected SAAgent(String name, Class<? extends SASocket> socketClass) {
    }

    protected void onPeerAgentsUpdated(SAPeerAgent[] peerAgents, int result) {
    }

    protected void onError(SAPeerAgent peerAgent, String errorMessage, int errorCode) {
    }

    protected void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result) {
    }

    protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result) {
    }

    protected void onServiceConnectionRequested(SAPeerAgent peerAgent) {
    }

    protected void onAuthenticationResponse(SAPeerAgent peerAgent, SAAuthenticationToken token, int result) {
    }

    /** No framework to reach the peer: reports the failure to onServiceConnectionResponse. */
    protected void requestServiceConnection(SAPeerAgent peerAgent) {
        onServiceConnectionResponse(peerAgent, null, CONNECTION_FAILURE_DEVICE_UNREACHABLE);
    }

    protected void acceptServiceConnectionRequest(SAPeerAgent peerAgent) {
        onServiceConnectionResponse(peerAgent, null, CONNECTION_FAILURE_DEVICE_UNREACHABLE);
    }
}
