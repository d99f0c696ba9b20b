/*
 * Stand-in for the Google Maps Android API (play-services-maps): the real AAR needs the Google
 * Play services app, which the Robolectric host lacks. Called members only.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * A camera move: the new target, and the new zoom or NaN to keep the current one.
 */
public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
