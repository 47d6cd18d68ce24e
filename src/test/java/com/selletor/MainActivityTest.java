/*
 * Robolectric tests that drive MainActivity through permission prompts, location settings, fixes,
 * the drawer, dialogs and billing callbacks, checking what lands on screen and which intents are
 * started. Every test calls start, which grants the given permissions, builds and sets up a fresh
 * activity and drains the main looper; fix then feeds one GPS location through the shadow
 * LocationManager. The geocoder is RunApp.AddressGeocoder, whose static list setUp empties and a
 * test may fill before start. setUp makes AsyncTask work run inline, so idle only has the main
 * looper left to drain.
 */
package com.selletor;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anjlab.android.iab.v3.Constants;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.selletor.billing.PremiumManager;
import com.selletor.fragments.OsInfoFragment;
import com.selletor.utils.AppPreferences;

import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import selletor.mylocationinfo.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunApp.AddressGeocoder.class)
public class MainActivityTest {
    /**
     * The link the map and share buttons are expected to carry for the fix at 12.9716, 77.5946.
     */
    private static final String PLACE = "https://www.google.co.in/maps/place/12.9716,77.5946";
    private Application app;
    /**
     * Tests toggle GPS, simulate fixes and count registered update listeners through this shadow.
     */
    private ShadowLocationManager locationManager;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws PackageManager.NameNotFoundException {
        app = RuntimeEnvironment.getApplication();
        // A store app that opens market: links.
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Store");
        // Adding the activity and then a VIEW/DEFAULT filter for the market scheme makes market:
        // intents resolve, which the tests expecting store links to be started rely on.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, market);
        locationManager = shadowOf(app.getSystemService(LocationManager.class));
        // The list is static, so it is reset here or an address set by one test would carry into
        // the next.
        RunApp.AddressGeocoder.addresses = Collections.emptyList();
        // AsyncTask background work now runs at once on the calling thread; only its results
        // posted to the main looper wait for idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void start() {
        // The usual case: both location permissions granted.
        start(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
    }

    private void start(String... granted) {
        // Grants are made before the activity is built so its first permission check sees them;
        // passing none leaves both ungranted for the prompt tests. A later call builds a new
        // activity and replaces controller and activity, while earlier grants remain.
        shadowOf(app).grantPermissions(granted);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private void idle() {
        // Advances the paused main looper by one second, running posts delayed up to then as well
        // as those due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Robolectric draws no frame, so the drawer's slide is settled here as a frame would.
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).computeScroll();
        // Runs whatever settling the drawer posted, without moving the clock further.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void fix() {
        // One GPS fix at the coordinates the tests expect to read back as "12.9716,77.5946"; idle
        // then runs what its delivery posted.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(12.9716);
        location.setLongitude(77.5946);
        locationManager.simulateLocation(location);
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String title() {
        return activity.getSupportActionBar().getTitle().toString();
    }

    /**
     * The drawer's purchase item title is how the tests read premium state: "Buy Premium" while
     * unpaid, "Premium" once owned.
     */
    private String purchaseTitle() {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_purchase).getTitle().toString();
    }

    private void select(int itemId) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    private Intent nextStarted() {
        // Pops the oldest recorded activity start, or null when none is left, so successive calls
        // see the starts in order.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void startsUnpaidAndShowsTheFirstFix() {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "MG Road");
        address.setAddressLine(1, "Bengaluru");
        RunApp.AddressGeocoder.addresses = Collections.singletonList(address);
        start();
        assertEquals("My Location", title());
        assertEquals("Buy Premium", purchaseTitle());
        // One child in layoutAd means the banner was added for an unpaid start.
        assertEquals(1, ((FrameLayout) activity.findViewById(R.id.layoutAd)).getChildCount());
        // The loader shows until the first fix arrives.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewLoader).getVisibility());

        fix();
        assertEquals("12.9716,77.5946", text(R.id.tvLatLng));
        // The geocoder's two lines come back joined by a newline.
        assertEquals("MG Road\nBengaluru", text(R.id.tvAddress));
        assertEquals(View.GONE, activity.findViewById(R.id.viewLoader).getVisibility());
        // No listener is left after the fix, so the app stops updates once it has one.
        assertTrue(locationManager.getLocationUpdateListeners().isEmpty());
    }

    /** The user's answer to the permission prompt, handed back as the platform does. */
    private void answer(int requestCode, int[] results) {
        // The extras carry the names last requested and the given results, the shape the platform
        // hands back for a permission prompt; results need not match the names in length, and the
        // tests pass one or none for two names.
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", requestCode, Activity.RESULT_OK, answer);
    }

    /** Denies the pending prompt: the app toasts and asks again with the same request code. */
    private void deny(int requestCode, int[] results) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(requestCode, asked.requestCode);
        answer(requestCode, results);
        assertEquals("Please accept the permissions", ShadowToast.getTextOfLatestToast());
        // A new request object shows the app asked again instead of leaving the old request in
        // place.
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
        assertEquals(requestCode, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void deniedPermissionsToastAndAreAskedAgainUntilNeverAskAgain() {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // With rationale shown for both permissions, a denial counts as a plain refusal that the
        // app should ask about again.
        packages.setShouldShowRequestPermissionRationale(ACCESS_COARSE_LOCATION, true);
        packages.setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true);
        // Nothing granted, so the prompt is expected under request code 903.
        start(new String[0]);
        deny(903, new int[]{PackageManager.PERMISSION_DENIED});
        // Once coarse has no rationale, a further denial reads as never ask again, and assertSame
        // checks that no new request follows.
        packages.setShouldShowRequestPermissionRationale(ACCESS_COARSE_LOCATION, false);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        answer(903, new int[]{PackageManager.PERMISSION_DENIED});
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());

        // With coarse already granted, the prompt is expected under code 902; an empty results
        // array, as a prompt broken off gives, is also handled as a denial.
        start(ACCESS_COARSE_LOCATION);
        deny(902, new int[0]);
        // Granting fine before the answer lets the app's own check pass, so exactly one location
        // listener gets registered.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        answer(902, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, locationManager.getLocationUpdateListeners().size());
    }

    @Test
    public void locationOffGoesThroughTheSettingsAndResumes() {
        // GPS off at start should send the user to the location source settings for a result, with
        // no updates requested yet.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        start();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        assertTrue(locationManager.getLocationUpdateListeners().isEmpty());

        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Returning RESULT_OK with GPS back on lets the app request updates; the geocoder list is
        // empty, so the address reads "No address found.".
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        fix();
        assertEquals("12.9716,77.5946", text(R.id.tvLatLng));
        assertEquals("No address found.", text(R.id.tvAddress));

        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // A fresh activity where the settings screen is cancelled instead must end on the tracking
        // error with the loader hidden.
        start();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("Couldn't Track Your Location.", text(R.id.tvLatLng));
        assertEquals(View.GONE, activity.findViewById(R.id.viewLoader).getVisibility());
    }

    @Test
    public void errorPathsReplaceTheLoaderWithTheirMessage() {
        start();
        // The callbacks are called straight on the activity; each message replaces the last in
        // tvLatLng, and both SETTINGS_CHANGE_UNAVAILABLE and RESOLUTION_REQUIRED give the same
        // text.
        activity.onResult(new LocationSettingsResult(new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE, null)));
        assertEquals("Location Settings Are Inadequate.", text(R.id.tvLatLng));
        assertEquals(View.GONE, activity.findViewById(R.id.viewLoader).getVisibility());
        // The code only has to reach the ConnectionResult stub, which stores it and nothing more.
        activity.onConnectionFailed(new ConnectionResult(7));
        assertEquals("Connection Failed.", text(R.id.tvLatLng));
        activity.onResult(new LocationSettingsResult(new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, null)));
        assertEquals("Location Settings Are Inadequate.", text(R.id.tvLatLng));
        activity.onConnectionSuspended(1);
        assertEquals("Connection Suspended.", text(R.id.tvLatLng));
        // A null location must be taken as a failed fix.
        activity.onLocationChanged((Location) null);
        assertEquals("Couldn't Track Your Location.", text(R.id.tvLatLng));
    }

    @Test
    public void mapAndShareSendTheLinkOnlyWithAFix() {
        start();
        // Before any fix, neither button may start anything.
        activity.findViewById(R.id.btnMap).performClick();
        activity.findViewById(R.id.btnShare).performClick();
        assertNull(nextStarted());

        fix();
        // Expected map intent: VIEW of the place link, pinned to the Maps package.
        Intent maps = new Intent(Intent.ACTION_VIEW, Uri.parse(PLACE)).setPackage("com.google.android.apps.maps");
        activity.findViewById(R.id.btnMap).performClick();
        // With nothing resolving that intent, the map button starts nothing even with a fix.
        assertNull(nextStarted());
        ResolveInfo mapsApp = new ResolveInfo();
        mapsApp.activityInfo = new ActivityInfo();
        mapsApp.activityInfo.packageName = maps.getPackage();
        // Once a resolver is registered the same click starts it; filterEquals compares action,
        // data, type, package, class and categories, not extras.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(maps, mapsApp);
        activity.findViewById(R.id.btnMap).performClick();
        assertTrue(maps.filterEquals(nextStarted()));
        activity.findViewById(R.id.btnShare).performClick();
        // Share goes through a chooser whose title and wrapped EXTRA_TEXT link are checked.
        Intent chooser = nextStarted();
        assertEquals("Share Location!", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(PLACE, chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void upgradeWhileUnpaidComesBackAsAPurchaseError() {
        start();
        // The premium result is fed in by hand while the billing side holds no purchase, so the
        // dialog offers an upgrade.
        activity.onPurchaseResult(true, "premium");
        assertEquals("Premium", purchaseTitle());
        select(R.id.nav_purchase);
        TextView upgrade = ShadowDialog.getLatestDialog().findViewById(R.id.btnPurchase);
        assertEquals("UPGRADE NOW", upgrade.getText().toString());
        // The click starts a purchase that fails here, and the error it brings turns the title
        // back to "Buy Premium".
        upgrade.performClick();
        idle();
        assertEquals("Buy Premium", purchaseTitle());
    }

    @Test
    public void storeOutcomesReachTheScreen() {
        start();
        // The private billingHelper field is read by reflection so the test can call the billing
        // callbacks as the library would.
        PremiumManager billing = ReflectionHelpers.getField(activity, "billingHelper");
        // ALREADY_OWNED reaches the listener with removeAd true, which must show Premium and empty
        // the ad container.
        billing.onBillingError(Constants.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, null);
        assertEquals("Premium", purchaseTitle());
        assertEquals(0, ((FrameLayout) activity.findViewById(R.id.layoutAd)).getChildCount());
        // Any other error code must revert the title to unpaid.
        billing.onBillingError(Constants.BILLING_ERROR_OTHER_ERROR, null);
        assertEquals("Buy Premium", purchaseTitle());

        // A completed purchase stores premium and ad-free before notifying; the dialog then offers
        // OKAY in place of UPGRADE NOW.
        billing.onProductPurchased("premium", null);
        assertEquals("Premium", purchaseTitle());
        select(R.id.nav_purchase);
        assertEquals("OKAY", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btnPurchase)).getText().toString());

        // With no active network, a fresh activity must still show Premium after the already-owned
        // error; the flags stored earlier in this test are still set.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        start();
        ReflectionHelpers.<PremiumManager>getField(activity, "billingHelper").onBillingError(Constants.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, null);
        assertEquals("Premium", purchaseTitle());
    }

    @Test
    public void floatingButtonShowsASnackbar() {
        start();
        activity.findViewById(R.id.fab).performClick();
        idle();
        // The snackbar's text view is found by the design library's snackbar_text id once idle has
        // let it show.
        assertEquals("Replace with your own action", text(android.support.design.R.id.snackbar_text));
    }

    @Test
    public void drawerItemsRetitleAndHomeShowsTheOsInfo() {
        start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opening without animation makes isDrawerOpen true at once, with no slide to settle.
        drawer.openDrawer(Gravity.START, false);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        select(R.id.nav_wth);
        assertEquals("WTH", title());
        Spanned wth = (Spanned) ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_wth).getTitle();
        // The selected item's title becomes a Spanned whose first character carries a
        // ForegroundColorSpan in colorPrimary.
        assertEquals(activity.getResources().getColor(R.color.colorPrimary), wth.getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor());
        // Selecting an item must also close the drawer.
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        select(R.id.nav_help);
        assertEquals("Help", title());

        select(R.id.nav_home);
        assertEquals("My Location", title());
        // Home restores the title and places an OsInfoFragment in llMain, whose text is rebuilt
        // here from Build the same way.
        OsInfoFragment osInfo = (OsInfoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.llMain);
        assertEquals("Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n" + Build.MANUFACTURER + " " + Build.MODEL,
                ((TextView) osInfo.getView()).getText().toString());
    }

    @Test
    public void drawerItemsOpenTheirPages() {
        start();
        select(R.id.nav_cc);
        // Each selection starts one intent, popped in order by nextStarted.
        assertEquals("https://samplestudio.example", nextStarted().getDataString());
        select(R.id.nav_more);
        assertEquals("market://search?q=pub:SampleStudio", nextStarted().getDataString());
        select(R.id.nav_share);
        assertEquals("http://play.google.com/store/apps/details?id=selletor.mylocationinfo", nextStarted().getStringExtra(Intent.EXTRA_TEXT));
        // Only the rate item sets the flag, read through a fresh AppPreferences on the same file.
        assertFalse(new AppPreferences(app).isRated());
        select(R.id.nav_rate);
        assertEquals("market://details?id=selletor.mylocationinfo", nextStarted().getDataString());
        assertTrue(new AppPreferences(app).isRated());
    }

    @Test
    public void backClosesTheDrawerThenAsksForARatingOnce() {
        start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START, false);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // With the drawer open, back must only close it and leave the activity running.
        activity.onBackPressed();
        idle();
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(activity.isFinishing());

        int[] buttons = {R.id.btnClearNo, R.id.btnClearYes, R.id.btnClearAlready};
        String[] store = {null, "market://details?id=selletor.mylocationinfo", null};
        boolean[] rated = {false, true, true};
        for (int i = 0; i < buttons.length; i++) {
            if (i > 0) {
                // The earlier activity is finishing, so each later case clears rated, letting the
                // dialog be offered again, and starts a new one.
                new AppPreferences(app).setRated(false);
                start();
            }
            activity.onBackPressed();
            ShadowDialog.getLatestDialog().findViewById(buttons[i]).performClick();
            // Every button, including No, must finish the activity.
            assertTrue(activity.isFinishing());
            assertEquals(rated[i], new AppPreferences(app).isRated());
            Intent started = nextStarted();
            assertEquals(store[i], started == null ? null : started.getDataString());
        }
    }

    @Test
    public void lifecycleDisconnectsAndResumesAPendingRequest() {
        start();
        // The private field is read by reflection; it holds the GoogleApiClient stub, whose
        // connected flag follows connect and disconnect.
        GoogleApiClient client = ReflectionHelpers.getField(activity, "googleApiClient");
        // Pausing and stopping must disconnect the client.
        controller.pause().stop();
        assertFalse(client.isConnected());
        // Updates are removed by hand so the single listener counted after restart shows the app
        // registered again on resume.
        app.getSystemService(LocationManager.class).removeUpdates(activity);
        controller.restart().resume();
        assertTrue(client.isConnected());
        assertEquals(1, locationManager.getLocationUpdateListeners().size());
    }
}
