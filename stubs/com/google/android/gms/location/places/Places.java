// Stand-in for Google Play services' Places: only the API token that the app adds to its client.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public final class Places {
    public static final Api GEO_DATA_API = new Api();
}
