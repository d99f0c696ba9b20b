/*
 * Stand-in for the Google Maps Android API (play-services-maps): the real AAR needs the Google
 * Play services app, which the Robolectric host lacks. Called members only.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
