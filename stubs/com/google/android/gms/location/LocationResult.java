// Stand-in for Play services' LocationResult (stubs/): reads the location that
// android.location.LocationManager puts in the intent of a PendingIntent update.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

public class LocationResult {
    private final Location location;

    private LocationResult(Location location) {
        this.location = location;
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED) != null;
    }

    public static LocationResult extractResult(Intent intent) {
        return hasResult(intent) ? new LocationResult((Location) intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED)) : null;
    }

    public Location getLastLocation() {
        return location;
    }
}
