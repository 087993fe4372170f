/*
 * Position and icon are public fields here, unlike in the real marker.
 */
package com.google.android.gms.maps.model;

import android.util.Log;

/**
 * Stand-in for Google Maps' Marker (not on Maven Central): keeps its id, icon and position.
 */
public final class Marker {
	private final String id;
	public final BitmapDescriptor icon;
	public LatLng position;

	public Marker(String id, MarkerOptions options) {
		this.id = id;
		icon = options.icon;
		position = options.position;
	}

	public String getId() {
		return id;
	}

	public void setPosition(LatLng latLng) {
		position = latLng;
		Log.i("GoogleMap", "marker " + id + " moved to " + latLng);
	}
}
