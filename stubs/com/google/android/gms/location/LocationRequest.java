// Stand-in for Google Play services' LocationRequest: what LocationServices asks of the platform.
package com.google.android.gms.location;

import android.location.LocationManager;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    long interval;
    long fastestInterval;
    private int priority;

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setFastestInterval(long fastestInterval) {
        this.fastestInterval = fastestInterval;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Any other priority, even no power, uses the network provider rather than a lower-power mode.
     */
    String getProvider() {
        return priority == PRIORITY_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
    }
}
