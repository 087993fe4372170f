/*
 * Tests read its public fields and fire marker clicks directly; the real map has no such fields.
 */
package com.google.android.gms.maps;

import android.util.Log;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' GoogleMap (drawn by the phone's Play Services app, not on Maven
 * Central): keeps its markers, camera and click listener and logs each call, drawing nothing.
 */
public class GoogleMap {
	static final String TAG = "GoogleMap";

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public static class UiSettings {
		public void setMyLocationButtonEnabled(boolean enabled) {
			Log.i(TAG, "setMyLocationButtonEnabled " + enabled);
		}

		public void setZoomControlsEnabled(boolean enabled) {
			Log.i(TAG, "setZoomControlsEnabled " + enabled);
		}

		public void setAllGesturesEnabled(boolean enabled) {
			Log.i(TAG, "setAllGesturesEnabled " + enabled);
		}
	}

	public final List<Marker> markers = new ArrayList<Marker>();
	public CameraUpdate camera;
	public OnMarkerClickListener onMarkerClickListener;
	private final UiSettings uiSettings = new UiSettings();

	/**
	 * The real call throws SecurityException without location permission; this one only logs.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		Log.i(TAG, "setMyLocationEnabled " + enabled);
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setPadding(int left, int top, int right, int bottom) {
		Log.i(TAG, "setPadding " + left + " " + top + " " + right + " " + bottom);
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + markers.size(), options);
		markers.add(marker);
		Log.i(TAG, "addMarker " + marker.getId() + " at " + marker.position);
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update;
		Log.i(TAG, "moveCamera to " + update.latLng + " zoom " + update.zoom);
	}
}
