/*
 * The fields are public here, while the real class is opaque.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Google Maps' CameraUpdate (not on Maven Central): a target and a zoom level.
 */
public final class CameraUpdate {
	public final LatLng latLng;
	public final float zoom;

	CameraUpdate(LatLng latLng, float zoom) {
		this.latLng = latLng;
		this.zoom = zoom;
	}
}
