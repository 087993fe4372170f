/*
 * Exposes resourceId, which the real opaque descriptor hides.
 */
package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' BitmapDescriptor (not on Maven Central): the drawable a marker shows.
 */
public final class BitmapDescriptor {
	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
