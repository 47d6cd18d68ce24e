// Stand-in for Google Play services' LocationServices. The fused provider needs the Play
// services app; here the platform's LocationManager does the work.
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class LocationServices {
    public static final Api API = new Api();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
    public static final SettingsClient SettingsApi = new SettingsClient();
    private static final Status SUCCESS = new Status(LocationSettingsStatusCodes.SUCCESS, null);

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static final class FusedLocationProviderApi {

        public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            // The platform request carries no priority; the priority only picks the provider,
            // where Play services fuses sources by it.
            android.location.LocationRequest platformRequest = new android.location.LocationRequest.Builder(request.interval)
                    .setMinUpdateIntervalMillis(request.fastestInterval).build();
            // Callbacks always run on the main thread, where Play services uses the calling
            // thread's looper.
            locationManager(client).requestLocationUpdates(request.getProvider(), platformRequest, client.getContext().getMainExecutor(), listener);
            return new PendingResult<>(SUCCESS);
        }

        public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            locationManager(client).removeUpdates(listener);
            return new PendingResult<>(SUCCESS);
        }
    }

    public static final class SettingsClient {

        /** Success when every requested provider is on; else the system location settings mend it. */
        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
            LocationManager locationManager = locationManager(client);
            for (LocationRequest locationRequest : request.locationRequests) {
                if (!locationManager.isProviderEnabled(locationRequest.getProvider())) {
                    // Sends the user to the system settings screen, where Play services shows its
                    // own in-app dialog.
                    Intent settings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    return new PendingResult<>(new LocationSettingsResult(new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, settings)));
                }
            }
            return new PendingResult<>(new LocationSettingsResult(SUCCESS));
        }
    }
}
