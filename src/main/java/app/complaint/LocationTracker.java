package app.complaint;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

/**
 * Extends Service but is built directly with a Context and used as a plain helper. onBind returns
 * null, so it cannot be bound.
 */
public class LocationTracker extends Service implements LocationListener {

	private final Context context;

	// flag for GPS status
	boolean isGpsEnabled = false;

	// flag for network status
	boolean isNetworkEnabled = false;

	// true when at least one provider is enabled
	boolean locationEnabled = false;

	Location location; // Location
	double latitude; // Latitude
	double longitude; // Longitude

	// The minimum distance to change Updates in meters
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters

	// The minimum time between updates in milliseconds
	private static final long MIN_TIME_BW_UPDATES = 1000 * 60; // 1 minute

	// Declaring a Location Manager
	protected LocationManager locationManager;

	/**
	 * Location is read once, at construction. Later reads reuse that result unless getLocation()
	 * is called again.
	 */
	public LocationTracker(Context context) {
		this.context = context;
		getLocation();
	}

	public boolean canGetLocation(){
		return this.locationEnabled;
	}
	
	/**
	 * Function to get latitude.
	 * 
	 * @return : Latitude of the last known location.
	 */
	public double getLatitude() {

		if (location != null) {
			latitude = location.getLatitude();
		}
		// Returns 0.0 when no fix was ever obtained. Callers should check canGetLocation() and
		// treat 0.0 with care.
		return latitude;
	}

	/**
	 * Function to get location.
	 * 
	 * @return : Location object.
	 */
	public Location getLocation() {
		try {
			locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);

			// getting GPS status---------
			isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

			// getting network status--------
			isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			// With both providers off, locationEnabled stays false and location stays null.
			if (!isGpsEnabled && !isNetworkEnabled) {
				// no network provider is enabled--------------
			} else {
				// This is set before permissions are checked, so it can be true even when no
				// location can be read.
				this.locationEnabled = true;

				// first get location from Network Provider
				if (isNetworkEnabled) {
					// Either fine or coarse permission is enough to register. Without both, the
					// method returns early and GPS is never tried.
					if (ContextCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
							|| ContextCompat.checkSelfPermission(context, ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
						// Updates are throttled to at most one per 60,000 ms and 10 m of movement.
						// onLocationChanged is empty, so the value comes only from
						// getLastKnownLocation below.
						locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES,
								this);
					} else {
						return location;
					}
					
					if (locationManager != null) {
						location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						if (location != null) {
							latitude = location.getLatitude();
							longitude = location.getLongitude();
						}
					}
				}
				// If GPS enabled, get latitude/longitude using GPS Services
				if (isGpsEnabled && location == null) {
					if (ContextCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
							|| ContextCompat.checkSelfPermission(context, ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
						locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
					} else {
						return location;
					}
					
            if(locationManager != null){
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if(location != null){
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                }
            }
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return location;
	}

	/**
	 * Function to stop the location updates this tracker registered.
	 */
	public void stopUsingGPS() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
	}

	/**
	 * Function to get longitude.
	 * 
	 * @return : Longitude of the last known location.
	 */
	public double getLongitude() {
		// Get Lat Long from Location object.
		if (location != null) {
			// The stored longitude keeps its last value, or 0.0, when location is null.
			longitude = location.getLongitude();
		}
		return longitude;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
