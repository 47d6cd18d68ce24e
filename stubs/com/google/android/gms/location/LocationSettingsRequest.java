// Stand-in for Google Play services' LocationSettingsRequest: the requests whose providers must
// be on.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public class LocationSettingsRequest {
    final List<LocationRequest> locationRequests = new ArrayList<>();

    public static final class Builder {
        private final LocationSettingsRequest request = new LocationSettingsRequest();

        public Builder addLocationRequest(LocationRequest locationRequest) {
            request.locationRequests.add(locationRequest);
            return this;
        }

        public LocationSettingsRequest build() {
            return request;
        }
    }
}
