// Stand-in for Google Play services' LocationListener. It is the platform's listener, so that
// LocationServices can hand it to the LocationManager as it is.
package com.google.android.gms.location;

public interface LocationListener extends android.location.LocationListener {
}
