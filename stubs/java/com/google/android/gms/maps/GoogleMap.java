/*
 * Stand-in for the Google Maps Android API (play-services-maps): the real AAR needs the Google
 * Play services app, which the Robolectric host lacks. Called members only.
 */
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A map that draws nothing: it keeps its markers, polylines and camera position so they can be
 * read back.
 */
public final class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    final List<Marker> markers = new ArrayList<>();
    final List<PolylineOptions> polylines = new ArrayList<>();
    final UiSettings uiSettings = new UiSettings();
    CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    float maxZoom = 21;
    OnMarkerClickListener onMarkerClickListener;
    private final SupportMapFragment fragment;

    GoogleMap(SupportMapFragment fragment) {
        this.fragment = fragment;
    }

    /** What the map holds, a line each: markers, lines, camera (the phone's screen lists it). */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Marker marker : markers) {
            sb.append("map marker  ").append(marker).append('\n');
        }
        for (PolylineOptions line : polylines) {
            sb.append("map line  ").append(line).append('\n');
        }
        return sb.append("map camera  ").append(cameraPosition.target).append(" zoom ").append(cameraPosition.zoom).append('\n').toString();
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
    }

    public void moveCamera(CameraUpdate update) {
        float zoom = Float.isNaN(update.zoom) ? cameraPosition.zoom : update.zoom;
        cameraPosition = new CameraPosition(update.target, Math.min(zoom, maxZoom));
    }

    /** No animation in the stand-in: the camera jumps to the end position. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setMaxZoomPreference(float maxZoomPreference) {
        maxZoom = maxZoomPreference;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Delivers a bitmap of the map's view (its plain background) on the main looper. */
    public void snapshot(final SnapshotReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                View view = fragment.getView();
                int width = view != null && view.getWidth() > 0 ? view.getWidth() : 1;
                int height = view != null && view.getHeight() > 0 ? view.getHeight() : 1;
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                if (view != null) {
                    view.draw(new Canvas(bitmap));
                }
                callback.onSnapshotReady(bitmap);
            }
        });
    }
}
