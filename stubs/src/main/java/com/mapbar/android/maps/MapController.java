package com.mapbar.android.maps;

/**
 * Stand-in for the Mapbar map SDK (a renderer, not served): sets the centre and zoom its MapView
 * keeps.
 */
public class MapController {

	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setZoom(int zoomLevel) {
		mMapView.mZoom = zoomLevel;
	}

	public void setCenter(GeoPoint point) {
		mMapView.mCenter = point;
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}
}
