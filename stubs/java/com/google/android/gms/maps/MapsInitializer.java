/*
 * Stand-in for the Google Maps Android API (play-services-maps): the real AAR needs the Google
 * Play services app, which the Robolectric host lacks. Called members only.
 */
package com.google.android.gms.maps;

import android.content.Context;

/**
 * Nothing to set up: the stand-in map needs no Play services, so this only exists for the callers.
 */
public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
