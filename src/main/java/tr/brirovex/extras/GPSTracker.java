/*
 * Reads a position once, in the constructor, and never updates it. GPS is tried first, and the
 * network provider only when GPS gave no location.
 */
package tr.brirovex.extras;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/** The device's last known position from the GPS or network provider, when one is enabled. */
public class GPSTracker {

	private Location location;

	public GPSTracker(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
				if (location == null && lm.isProviderEnabled(provider)) {
					location = lm.getLastKnownLocation(provider);
				}
			}
		} catch (SecurityException e) {
			// Without location permission the lookup throws SecurityException, and the tracker
			// then reports no location.
			location = null;
		}
	}

	public boolean canGetLocation() {
		return location != null;
	}

	public double getLatitude() {
		// This returns 0 when there is no location, and 0,0 is a real coordinate, so check
		// canGetLocation first.
		return location != null ? location.getLatitude() : 0;
	}

	public double getLongitude() {
		return location != null ? location.getLongitude() : 0;
	}
}
