/*
 * Stand-in for the Google Maps Android API (play-services-maps): the real AAR needs the Google
 * Play services app, which the Robolectric host lacks. Called members only.
 */
package com.google.android.gms.maps.model;

/**
 * A marker on the stand-in map; it keeps the options it was added with and the caller's tag.
 */
public final class Marker {

    final MarkerOptions options;
    Object tag;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** Its title and place, as the phone's screen lists map content. */
    @Override
    public String toString() {
        return "\"" + (options.title == null ? "" : options.title) + "\" at " + options.position;
    }
}
