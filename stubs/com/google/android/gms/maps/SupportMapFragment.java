/*
 * getMap never returns null here; the real one may return null before the map is ready.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for Google Maps' SupportMapFragment (the maps renderer is fed by the phone's Play
 * Services app and is not on Maven Central): a plain view and one GoogleMap that keeps what it is
 * given.
 */
public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(getActivity());
		view.setBackgroundColor(0xFFC8E6C9);
		return view;
	}

	public GoogleMap getMap() {
		return map;
	}
}
