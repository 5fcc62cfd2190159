/*
 * Gets the user's location by registering the caller's listener with the enabled network and GPS
 * providers, and computes the distance between two locations. A second, internal listener is
 * registered on the same providers; its first fix cancels a timer that ticks once a second. If the
 * timer reaches its limit first, both listeners are unregistered and the caller's listener
 * receives onProviderDisabled("TIMEOUT"). The distance helper is static and shares no state with
 * the location request.
 */
package com.galvedex;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galvedex.exception.BZLocationException;

import java.util.List;

public class Localizator {
	
	public static final String KILOMETRES = "K";
	public static final String MILES = "M";
	
	Context context;
	LocationManager locationManager;
	protected static final int TIMEOUT_MESSAGE = 256;
	private int locationTimeCount = 0;
	private int locationTimeout = 30;
	private Handler locationTimeoutHandler;
	public boolean localizado = false;
	
	public Localizator(Context context)
	{
		this.context = context;
	}
	
	public void localizate(final LocationListener listener) throws BZLocationException{
		
		LogBZ.getInstance().i("Getting user's location");
		
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		
		List<String> providers = this.locationManager.getProviders(true);
		
		// With no enabled providers, or only the passive one, the caller is told "ALL", but the
		// method still goes on to start the timeout.
		if (providers.size()==0 || (providers.size()==1 && providers.get(0).equals(LocationManager.PASSIVE_PROVIDER)) )
		{
			listener.onProviderDisabled("ALL");
			LogBZ.getInstance().i("Location providers are disabled");
		}
		
		if( locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER ) )
        {
            this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener);
            // Registering fixListener on each enabled provider lets the first fix from either one
            // stop the timeout.
            this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, fixListener);
		}
		
		if( locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) )
		{
			this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener);
			this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, fixListener);
		}
		
		// The no-argument Handler binds to the calling thread's Looper, so localizate must be
		// called on a thread that has one.
		locationTimeoutHandler = new Handler()
		{
			@Override
			public void handleMessage(android.os.Message msg) 
			{
				switch(msg.what)
				{
					case TIMEOUT_MESSAGE:
						Localizator.this.locationManager.removeUpdates(listener);
						Localizator.this.locationManager.removeUpdates(fixListener);
						listener.onProviderDisabled("TIMEOUT");
						LogBZ.getInstance().e("Timeout getting location");
						break;
					default:
						break;
				}
				super.handleMessage(msg);
			}
		};
		
		locationTimeCount = 0;
		// With the count reset and a 1000 ms delay, locationTimer runs once a second; when the
		// count reaches locationTimeout (30), the timeout message is sent about 30 seconds after
		// the start.
		locationTimeoutHandler.postDelayed(locationTimer, 1000); 

	}
	

	private Runnable locationTimer = new Runnable() { 
		@Override 
		public void run() { 
			// Ticks once per second until the location timeout is reached

			locationTimeCount++;

			if(locationTimeCount < locationTimeout) { 
				locationTimeoutHandler.postDelayed(this, 1000); 
			} else { 

				locationTimeoutHandler.removeCallbacks(this); 
				Message msg = new Message(); 
				msg.what = TIMEOUT_MESSAGE; 
				locationTimeoutHandler.sendMessage(msg); 
			} 
		} 
	}; 
	
	// Stops the timeout once a location has arrived
	private LocationListener fixListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// Only fixListener is removed here; the caller's listener keeps receiving updates
			// until it unregisters itself.
			locationManager.removeUpdates(this);
			locationTimeoutHandler.removeCallbacks(locationTimer);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};
	
    /**												    			  :: 
     *::	This function converts decimal degrees to radians	 :: 
     *::														 :::: 
     */
	private static double deg2rad(double deg) {
		return (deg * Math.PI / 180.0);
	}

    /**												    			  :: 
     *::	This function converts radians to decimal degrees	 :::: 
     *::														::
     */
	private static double rad2deg(double rad) {
		return (rad * 180 / Math.PI);
	}

    /**												    			  :: 
     * ::	Calculate distance between 2 points				 	 :::: 
     * ::														 :::: 
     */
	public static double calculateDistance(Location loc1, Location loc2, String unit) {
		
		double distance;
		
		if (loc1 == null )
		{
			// -1 marks a missing first location; loc2 is not checked.
			distance = -1;
		}else{
			
			double lat1 = loc1.getLatitude();
			double lon1 = loc1.getLongitude();
			double lat2 = loc2.getLatitude();
			double lon2 = loc2.getLongitude();
			
			double theta = lon1 - lon2;
			double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2))
					+ Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
			// Rounding can push the cosine slightly above 1, and acos of that would return NaN.
			dist = Math.acos(Math.min(dist, 1));
			dist = rad2deg(dist);
			// Each degree of arc is 60 nautical miles, and 1.1515 turns these into statute miles,
			// so 1 degree gives about 69.09 miles or 111.19 km.
			dist = dist * 60 * 1.1515;
			// Any unit other than "K", including null, leaves the result in miles.
			if (KILOMETRES.equals(unit)) {
				dist = dist * 1.609344;
			}
			distance = dist;
		}
		
		return distance;
	}
}
