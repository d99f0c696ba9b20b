/*
 * Stand-in for Firebase Cloud Messaging (firebase-messaging): the real service needs
 * google-services configuration and Play services, which the Robolectric host lacks. Called
 * members only, plus a public constructor so the host can build a message to deliver.
 */
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = new HashMap<>(data);
    }

    public Map<String, String> getData() {
        return data;
    }
}
