/*
 * Stand-in for Google Cloud Messaging's base intent service, which no registry serves: it turns the
 * REGISTRATION and RECEIVE intents that GCMBroadcastReceiver passes on into the app's callbacks.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + TextUtils.join(",", senderIds));
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        String action = intent.getAction();

        // No REGISTRATION reaches onUnregistered in this stub, unlike the GCM library, which calls
        // it when the intent carries an unregistered extra.
        if (GCMRegistrar.REGISTRATION_ACTION.equals(action)) {
            String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
            String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
            if (regId != null) {
                onRegistered(context, regId);
            } else if (error != null) {
                onError(context, error);
            }
        } else if (GCMRegistrar.RECEIVE_ACTION.equals(action)) {
            onMessage(context, intent);
        }
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);
}
