/*
 * Stand-in for Google Maps (com.google.android.gms.maps). The real library needs Google Play
 * services on the device, and the versions that Maven Central serves no longer have
 * MapFragment.getMap(). Only the members that AddFieldActivity calls are here.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    final List<Marker> mMarkers = new ArrayList<Marker>();
    private OnMapClickListener mOnMapClickListener;
    private LatLng mCameraTarget;
    private View mView;

    void setView(View view) {
        mView = view;
    }

    void click(LatLng point) {
        if (mOnMapClickListener != null) {
            mOnMapClickListener.onMapClick(point);
        }
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition());
        mMarkers.add(marker);
        redraw();
        return marker;
    }

    public void clear() {
        mMarkers.clear();
        redraw();
    }

    public void animateCamera(CameraUpdate update) {
        mCameraTarget = update.mTarget;
    }

    private void redraw() {
        if (mView != null) {
            mView.invalidate();
        }
    }
}
