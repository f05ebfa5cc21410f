// Stand-in for Google Play services: a map fragment whose view is an empty FrameLayout.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();
	private OnMapReadyCallback callback;

	public static SupportMapFragment newInstance() {
		return new SupportMapFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(getActivity());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (callback != null) {
			OnMapReadyCallback c = callback;
			callback = null;
			c.onMapReady(map);
		}
	}

	// Until the view exists the callback is kept and called from onViewCreated.
	public void getMapAsync(OnMapReadyCallback callback) {
		if (getView() != null) {
			callback.onMapReady(map);
		} else {
			this.callback = callback;
		}
	}
}
