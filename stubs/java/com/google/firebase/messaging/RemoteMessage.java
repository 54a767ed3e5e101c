// Stand-in for Firebase Cloud Messaging's RemoteMessage (push service; no registry serves it).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * A push message read from the extras of a MESSAGING_EVENT intent: "from" is the sender,
 * "gcm.notification.body" the notification part, and every other string extra outside the
 * "google." and "gcm." keys is a data entry.
 */
public class RemoteMessage {

    private final Bundle extras;
    private Map<String, String> data;
    private Notification notification;

    public RemoteMessage(Bundle extras) {
        this.extras = extras != null ? extras : new Bundle();
    }

    public String getFrom() {
        return extras.getString("from");
    }

    public Map<String, String> getData() {
        if (data == null) {
            data = new HashMap<>();
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String && !key.equals("from")
                        && !key.startsWith("google.") && !key.startsWith("gcm.")) {
                    data.put(key, (String) value);
                }
            }
        }
        return data;
    }

    public Notification getNotification() {
        if (notification == null && extras.containsKey("gcm.notification.body")) {
            notification = new Notification(extras.getString("gcm.notification.body"));
        }
        return notification;
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
