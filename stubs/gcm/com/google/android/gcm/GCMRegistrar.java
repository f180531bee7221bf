/*
 * Stand-in for Google Cloud Messaging's client registrar, which no registry serves. It has only the
 * members that the app calls, and register plays the device's messaging service: it issues the app a
 * registration id, keeps it, and hands it to the app as the REGISTRATION broadcast.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

public final class GCMRegistrar {

    static final String REGISTRATION_ACTION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String RECEIVE_ACTION = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_ERROR = "error";

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /**
     * Every device that runs the app here has the messaging service.
     */
    public static void checkDevice(Context context) {
    }

    /**
     * Cloud messaging needs the app to declare its package's C2D_MESSAGE permission.
     */
    public static void checkManifest(Context context) {
        String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
        try {
            context.getPackageManager().getPermissionInfo(permission, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + permission);
        }
    }

    /**
     * The id kept for the app, or "" before the first registration.
     */
    public static String getRegistrationId(Context context) {
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        String regId = getRegistrationId(context);
        if (regId.equals("")) {
            regId = "APA91" + UUID.randomUUID().toString().replace("-", "");
            getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
        }

        Intent intent = new Intent(REGISTRATION_ACTION);
        intent.setPackage(context.getPackageName());
        intent.addCategory(context.getPackageName());
        intent.putExtra(EXTRA_REGISTRATION_ID, regId);
        context.sendBroadcast(intent);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
