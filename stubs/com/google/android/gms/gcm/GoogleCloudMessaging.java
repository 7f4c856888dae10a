package com.google.android.gms.gcm;

/**
 * Stand-in for the GCM client: the scope of a push token.
 */
public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
