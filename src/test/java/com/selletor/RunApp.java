/*
 * Runs the app once on the host under Robolectric without asserting anything: it grants location
 * permissions, optionally gives the geocoder one address, launches the package's launcher
 * activity, feeds it one GPS fix and prints the title, both location texts and the purchase item's
 * title. lat and lng default to 12.9716 and 77.5946; a failure shows only as an exception.
 */
package com.selletor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import selletor.mylocationinfo.R;

/**
 * The start: the host's part only. Run as `mvn -q test -Dtest=RunApp -Dlat=… -Dlng=… [-Daddress=…]`.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunApp.AddressGeocoder.class)
public class RunApp {

    @Test
    public void run() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // The user answers both location prompts with "allow".
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        String addressLine = System.getProperty("address");
        // Without -Daddress the static list keeps its empty default, so the address text shows the
        // no-address message.
        if (addressLine != null) {
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, addressLine);
            AddressGeocoder.addresses = Collections.singletonList(address);
        }
        // The billing library's start runs its background part at once; its result still comes
        // back through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The launcher is taken from the manifest's launch intent rather than named; if the
        // package has no launcher activity, launch is null and the next line throws.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // Built with the launch intent, so the activity starts as it would from the launcher.
        AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        // Drains what setup posted before the fix arrives.
        shadowOf(Looper.getMainLooper()).idle();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(Double.parseDouble(System.getProperty("lat", "12.9716")));
        fix.setLongitude(Double.parseDouble(System.getProperty("lng", "77.5946")));
        // Stamps the fix with the current time; MainActivityTest's fixes leave it at zero.
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        NavigationView navigation = activity.findViewById(R.id.nav_view);
        System.out.println("title:    " + activity.getSupportActionBar().getTitle());
        System.out.println("tvLatLng: " + ((TextView) activity.findViewById(R.id.tvLatLng)).getText());
        System.out.println("tvAddress: " + ((TextView) activity.findViewById(R.id.tvAddress)).getText());
        System.out.println("purchase: " + navigation.getMenu().findItem(R.id.nav_purchase).getTitle());
    }

    /** The platform Geocoder, answering with the addresses that the host was given. */
    @Implements(Geocoder.class)
    public static class AddressGeocoder {
        /**
         * Static so it can be set before the app creates its Geocoder; shadow instances are made
         * per Geocoder and all read this one list.
         */
        static List<Address> addresses = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Coordinates and maxResults are ignored, so a longer list comes back whole; GeoUtils
            // reads only its first entry.
            return addresses;
        }
    }
}
