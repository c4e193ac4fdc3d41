/*
 * Delivers the first location fix to the camera content view's callback. It then removes itself
 * from location updates and tells the view a location was found. Status and provider changes are
 * ignored.
 */
package com.lanlarel.sfera;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

// 현재 위치 lat/lng 값을 받는 리스너(CameraContentView)
final class LocationUpdateListener implements LocationListener {
	private CameraContentView contentView;

	LocationUpdateListener(CameraContentView view)
	{
		contentView = view;
	}

	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras)
	{
	}

	@Override
	public final void onProviderEnabled(String provider)
	{
	}

	@Override
	public final void onProviderDisabled(String provider)
	{
	}

	@Override
	public final void onLocationChanged(Location location)
	{
		// 현재 위치(lat, lng)를 받으면 CameraContentView의 callback#onLocation()을 불러준다
		if (contentView.locationManager != null)
		{
			contentView.callback.onLocation(location.getLatitude(), location.getLongitude());
			contentView.locationManager.removeUpdates(this);
			contentView.onLocationFound();
		}
	}
}
