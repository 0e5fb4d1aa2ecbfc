/*
 * Stand-in for Google Maps (com.google.android.gms.maps). The real library needs Google Play
 * services on the device, and the versions that Maven Central serves no longer have
 * MapFragment.getMap(). Only the members that AddFieldActivity calls are here.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * A plain map area in one colour. A tap at (x, y) maps linearly to a point: x gives the longitude
 * from -180 to 180, y the latitude from 90 to -90. Markers show as dots.
 */
public class MapFragment extends Fragment {

    private final GoogleMap mMap = new GoogleMap();

    public GoogleMap getMap() {
        return mMap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapView view = new MapView(inflater.getContext());
        mMap.setView(view);
        return view;
    }

    private class MapView extends View {

        private final Paint mMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapView(Context context) {
            super(context);
            setBackgroundColor(Color.rgb(165, 214, 167));
            mMarkerPaint.setColor(Color.RED);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0 && getHeight() > 0) {
                double longitude = event.getX() / getWidth() * 360 - 180;
                double latitude = 90 - event.getY() / getHeight() * 180;
                mMap.click(new LatLng(latitude, longitude));
            }
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            for (Marker marker : mMap.mMarkers) {
                float x = (float) ((marker.getPosition().longitude + 180) / 360 * getWidth());
                float y = (float) ((90 - marker.getPosition().latitude) / 180 * getHeight());
                canvas.drawCircle(x, y, 12, mMarkerPaint);
            }
        }
    }
}
