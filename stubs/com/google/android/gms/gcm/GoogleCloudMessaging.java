// Stand-in for Google Cloud Messaging (Google Play services): registration makes this app's own
// registration id; message types are read from the intents GCM delivers.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static GoogleCloudMessaging instance;
    private String registrationId;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    // One id per app install, kept across calls as GCM keeps it.
    public synchronized String register(String... senderIds) throws IOException {
        // Unlike GCM, this needs no network, so it never fails with SERVICE_NOT_AVAILABLE.
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("MISSING_SENDER");
        }
        if (registrationId == null) {
            registrationId = "APA91" + UUID.randomUUID().toString().replace("-", "");
        }
        return registrationId;
    }

    // A RECEIVE intent without a message_type extra is a plain message ("gcm").
    public String getMessageType(Intent intent) {
        if (intent == null || !"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            return null;
        }
        String messageType = intent.getStringExtra("message_type");
        return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
    }
}
