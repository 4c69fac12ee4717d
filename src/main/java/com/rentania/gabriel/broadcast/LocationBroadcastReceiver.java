/*
 * Receives two kinds of broadcast: fused location results registered by
 * MainActivity.requestLocation, and alarm intents carrying "latitude" and "longitude" extras set
 * by setAlarmLocation. Each position found is sent through PutGpsPosition with the stored user's
 * id, and one intent can trigger both sends.
 */
package com.rentania.gabriel.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.LocationResult;
import com.rentania.gabriel.network.PutGpsPosition;
import com.rentania.gabriel.realm.Users;

public class LocationBroadcastReceiver extends BroadcastReceiver {
    public LocationBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean hasResult = LocationResult.hasResult(intent);
        // extractResult gives null when the intent has no result, so it is only used under
        // hasResult.
        LocationResult locationResult = LocationResult.extractResult(intent);
        Users users = Users.findUser();
        String userId = users.getId();

        if (hasResult) {
            PutGpsPosition putGpsPosition = new PutGpsPosition(context);
            putGpsPosition.putGpsPosition(userId, locationResult.getLastLocation().getLatitude(),
                    locationResult.getLastLocation().getLongitude());
        }

        // A latitude of 0 counts as no extra, so an alarm position exactly on the equator is not
        // sent.
        if (intent.getDoubleExtra("latitude", 0) != 0) {
            PutGpsPosition putGpsPosition = new PutGpsPosition(context);
            putGpsPosition.putGpsPosition(userId, intent.getDoubleExtra("latitude", 0),
                    intent.getDoubleExtra("longitude", 0));
        }
    }
}
