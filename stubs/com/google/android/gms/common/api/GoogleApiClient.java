// Plain stand-in of Google Play services' GoogleApiClient for running here: connect() connects at once (the account itself comes from the Plus stand-in).
package com.google.android.gms.common.api;

public class GoogleApiClient {
    private boolean connected;

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }
}
