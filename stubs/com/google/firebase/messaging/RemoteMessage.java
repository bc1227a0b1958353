// A plain stand-in of the Firebase SDK for running here: a message as FCM would hand it to FirebaseMessagingService.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data;
    private final String collapseKey;

    /** data may be null (no data payload), and so may collapseKey. */
    public RemoteMessage(Map<String, String> data, String collapseKey) {
        this.data = data == null ? Collections.<String, String>emptyMap() : Collections.unmodifiableMap(new HashMap<>(data));
        this.collapseKey = collapseKey;
    }

    /** The data payload; empty, never null, when there is none. */
    public Map<String, String> getData() {
        return data;
    }

    public String getCollapseKey() {
        return collapseKey;
    }
}
