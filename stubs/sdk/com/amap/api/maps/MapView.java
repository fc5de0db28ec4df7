// Stand-in for the AMap map SDK (com.amap.api.maps; its map needs Android native libraries, a key and its tile servers): a view that draws the markers' icons where their points fall in the shown box (no tiles) and hands a tapped marker to the marker-click listener.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;

public class MapView extends View {
    private final AMap map = new AMap(this);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AMap getMap() {
        return map;
    }

    /** Nothing is kept across a restart. */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.markers.clear();
    }

    /** Where the point falls on this view: the shown box, less the padding, scaled alike both ways and centred. */
    public Point toScreenLocation(LatLng point) {
        LatLngBounds box = map.shownBounds();
        int pad = map.padding();
        double scale = 0;
        double centreLat = point.latitude, centreLng = point.longitude;
        if (box != null) {
            double latSpan = box.northeast.latitude - box.southwest.latitude;
            double lngSpan = box.northeast.longitude - box.southwest.longitude;
            scale = Math.min(lngSpan > 0 ? (getWidth() - 2 * pad) / lngSpan : Double.MAX_VALUE,
                    latSpan > 0 ? (getHeight() - 2 * pad) / latSpan : Double.MAX_VALUE);
            scale = scale == Double.MAX_VALUE ? 0 : scale;
            centreLat = (box.northeast.latitude + box.southwest.latitude) / 2;
            centreLng = (box.northeast.longitude + box.southwest.longitude) / 2;
        }
        return new Point((int) Math.round(getWidth() / 2.0 + (point.longitude - centreLng) * scale),
                (int) Math.round(getHeight() / 2.0 - (point.latitude - centreLat) * scale));
    }

    private Drawable icon(Marker marker) {
        Drawable icon = getResources().getDrawable(marker.getIcon() != null ? marker.getIcon().getResId()
                : android.R.drawable.ic_menu_mylocation);
        Point at = toScreenLocation(marker.getPosition());
        int w = icon.getIntrinsicWidth(), h = icon.getIntrinsicHeight();
        // the icon stands on its point
        icon.setBounds(at.x - w / 2, at.y - h, at.x - w / 2 + w, at.y);
        return icon;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(236, 232, 220));
        for (Marker marker : map.getMapScreenMarkers()) {
            icon(marker).draw(canvas);
        }
    }

    /** A tap goes to the marker whose icon holds it and whose point is nearest (the last added of equals). */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && map.markerClickListener != null) {
            Marker tapped = null;
            double best = Double.MAX_VALUE;
            for (Marker marker : map.getMapScreenMarkers()) {
                Rect box = icon(marker).getBounds();
                Point at = toScreenLocation(marker.getPosition());
                double d = Math.hypot(event.getX() - at.x, event.getY() - at.y);
                if (box.contains((int) event.getX(), (int) event.getY()) && d <= best) {
                    tapped = marker;
                    best = d;
                }
            }
            if (tapped != null) {
                map.markerClickListener.onMarkerClick(tapped);
            }
        }
        return true;
    }
}
