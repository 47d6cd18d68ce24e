/*
 * Shows the device's current coordinates and an address looked up from them, on a drawer screen
 * that also handles ads, a premium purchase and a rate prompt on exit. Locating starts only when
 * the billing helper reports back through onPurchaseResult, which checks runtime permissions and
 * then calls startLocating. startLocating builds a LocationRequest and a settings request.
 * onResult then either requests updates or asks the user to fix settings, and onLocationChanged
 * shows the first fix while locationPending is set and then removes updates. googleApiClient is
 * shared by all of these steps: it is connected in onStart and onResume and disconnected in
 * onStop, and requestLocationUpdates does nothing unless it is connected.
 */
package com.selletor;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.firebase.FirebaseApp;
import com.selletor.billing.PremiumManager;
import com.selletor.billing.PurchaseListener;
import com.selletor.fragments.OsInfoFragment;
import com.selletor.utils.AppPreferences;
import com.selletor.utils.GeoUtils;
import com.selletor.utils.Logger;
import com.selletor.utils.NetworkUtils;
import com.selletor.utils.ToastHelper;

import selletor.mylocationinfo.R;

/**
 * Acts as its own listener for drawer items, client connection events, settings results, location
 * fixes and billing results, so every callback below reaches this instance.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ResultCallback<LocationSettingsResult>, LocationListener, PurchaseListener {
    final private String TAG = "ActivityLocation";
    private static final LatLngBounds indiaBounds = new LatLngBounds(
            new LatLng(21.0, 78.0), new LatLng(21.0, 78.0));
    private Context context;
    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    private LocationSettingsRequest locationSettingsRequest;
    private Location lastLocation;
    /**
     * Set to true only in the result callback of requestLocationUpdates, and cleared once a fix is
     * shown or updates are removed; onLocationChanged acts on a fix only while it is true.
     */
    private Boolean locationPending = false;
    /**
     * Gates both building the client in buildGoogleApiClient and reconnecting in onResume; it is
     * not reassigned in this class.
     */
    private boolean googleApiEnabled = true;
    private View loaderView;
    private View dataView;
    private TextView addressText;
    private TextView latLngText;
    private Button shareButton;
    private Button mapButton;
    private Toolbar toolbar;
    private AppPreferences appPreferences;
    private PremiumManager billingHelper;
    private String licenseKey;
    private String shareSubject;
    private MenuItem homeMenuItem;
    private MenuItem purchaseMenuItem;
    private MenuItem shareMenuItem;
    private MenuItem rateMenuItem;
    private MenuItem wthMenuItem;
    private MenuItem moreMenuItem;
    private MenuItem helpMenuItem;
    private MenuItem bfhMenuItem;
    private FrameLayout adContainer;
    private MenuItem secondaryMenuItem;
    private InterstitialAd interstitialAd;
    private AdRequest adRequest;
    private AdView adView;
    /**
     * Holds whichever of the premium and exit dialogs was shown last; their button handlers read
     * this field when clicked.
     */
    private Dialog dialog;
    private boolean rateDeclined;
    private MenuItem ccMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // context must be set before AppPreferences and buildGoogleApiClient run, because both use
        // it.
        context = this;
        appPreferences = new AppPreferences(context);
        FirebaseApp.initializeApp(context);
        // The client is only built here; the connection is made later in onStart and onResume.
        buildGoogleApiClient();
        dataView = findViewById(R.id.viewData);
        loaderView = findViewById(R.id.viewLoader);
        addressText = (TextView) findViewById(R.id.tvAddress);
        latLngText = (TextView) findViewById(R.id.tvLatLng);
        mapButton = (Button) findViewById(R.id.btnMap);
        mapButton.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.DONUT)
            @Override
            public void onClick(View v) {
                if (lastLocation == null) {
                    return;
                }
                // The place URL is built from the raw coordinates; a fix at 10.5, -20.25 gives
                // ".../maps/place/10.5,-20.25".
                String uri = "https://www.google.co.in/maps/place/" + lastLocation.getLatitude() + "," + lastLocation.getLongitude();
                Intent intent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(uri));
                // Restricting the intent to the maps app package makes resolveActivity return null
                // when that app is absent, so the tap then does nothing instead of opening another
                // handler.
                intent.setPackage("com.google.android.apps.maps");
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });
        shareButton = (Button) findViewById(R.id.btnShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lastLocation == null) {
                    return;
                }
                String uri = "https://www.google.co.in/maps/place/" + lastLocation.getLatitude() + "," + lastLocation.getLongitude();
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSubject);
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, uri);
                // The chooser lets the user pick the target app for the same place URL that the
                // map button opens.
                startActivity(Intent.createChooser(sharingIntent, "Share Location!"));
            }
        });
        shareButton.setVisibility(View.VISIBLE);
        licenseKey = getResources().getString(R.string.license_key);
        billingHelper = new PremiumManager(this);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        homeMenuItem = navigationView.getMenu().findItem(R.id.nav_home);
        bfhMenuItem = navigationView.getMenu().findItem(R.id.nav_bfh);
        wthMenuItem = navigationView.getMenu().findItem(R.id.nav_wth);
        ccMenuItem = navigationView.getMenu().findItem(R.id.nav_cc);
        moreMenuItem = navigationView.getMenu().findItem(R.id.nav_more);
        // Each drawer title is rebuilt as styled text from getTitle().toString(), which is a plain
        // String, so restyling an item starts from its bare text each time.
        moreMenuItem.setTitle(GeoUtils.createStyledText(context, moreMenuItem.getTitle().toString(), Color.BLACK));
        purchaseMenuItem = navigationView.getMenu().findItem(R.id.nav_purchase);
        purchaseMenuItem.setTitle(GeoUtils.createStyledText(context, purchaseMenuItem.getTitle().toString(), Color.BLACK));
        shareMenuItem = navigationView.getMenu().findItem(R.id.nav_share);
        shareMenuItem.setTitle(GeoUtils.createStyledText(context, shareMenuItem.getTitle().toString(), Color.BLACK));
        rateMenuItem = navigationView.getMenu().findItem(R.id.nav_rate);
        rateMenuItem.setTitle(GeoUtils.createStyledText(context, rateMenuItem.getTitle().toString(), Color.BLACK));
        helpMenuItem = navigationView.getMenu().findItem(R.id.nav_help);
        helpMenuItem.setTitle(GeoUtils.createStyledText(context, helpMenuItem.getTitle().toString(), Color.BLACK));
        secondaryMenuItem = navigationView.getMenu().findItem(R.id.menuSecondary);
        secondaryMenuItem.setTitle(GeoUtils.createStyledText(context, secondaryMenuItem.getTitle().toString(), Color.BLACK));
        // The bar takes Home's title. Every highlightable item is then reset to black and Home is
        // painted in the primary colour to mark it as current, the same reset-then-highlight order
        // used in onNavigationItemSelected.
        getSupportActionBar().setTitle(GeoUtils.createStyledText(context, homeMenuItem.getTitle().toString(), Color.WHITE));
        updateMenuTitles();
        homeMenuItem.setTitle(GeoUtils.createStyledText(context, homeMenuItem.getTitle().toString(), getResources().getColor(R.color.colorPrimary)));
        // Locating is not started in onCreate; it begins only when billing calls onPurchaseResult.
        billingHelper.initBilling(licenseKey);
        billingHelper.setPurchaseListener(this);

    }

    /**
     * Billing callback that sets the purchase item's label and icon, loads ads for non-premium
     * users who are online, and then starts the location flow. Below API 23 permissions are
     * granted at install time, so locating starts directly. From API 23, coarse is requested first
     * with code 903 and then fine with code 902. Example: if coarse is granted and fine is not yet
     * granted, request 902 is sent and onRequestPermissionsResult continues from there.
     */
    @Override
    public void onPurchaseResult(boolean isPremium, String productId) {
        if (isPremium) {
            purchaseMenuItem.setTitle(GeoUtils.createStyledText(context, "Premium", Color.BLACK));
            purchaseMenuItem.setIcon(getResources().getDrawable(R.drawable.ic_user_premium));
        } else {
            purchaseMenuItem.setTitle(GeoUtils.createStyledText(context, "Buy Premium", Color.BLACK));
            purchaseMenuItem.setIcon(getResources().getDrawable(R.drawable.ic_user_normal));
            // loadBannerAd repeats this online check and also skips when the preferences mark the
            // app ad-free.
            if (NetworkUtils.isOnline(context)) {
                loadBannerAd();
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 903);
            } else if (checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 902);
            } else {
                startLocating();
            }
        } else {
            startLocating();
        }
    }

    /**
     * Only updates the banner and the purchase item; unlike onPurchaseResult, it neither loads ads
     * nor starts locating. removeAd true clears any banner and shows the premium label; false
     * shows the buy label.
     */
    @Override
    public void onPurchaseError(boolean removeAd, String message) {
        if (removeAd) {
            removeBannerAd();
        }
        if (removeAd) {
            purchaseMenuItem.setTitle(GeoUtils.createStyledText(context, "Premium", Color.BLACK));
            purchaseMenuItem.setIcon(getResources().getDrawable(R.drawable.ic_user_premium));
        } else {
            purchaseMenuItem.setTitle(GeoUtils.createStyledText(context, "Buy Premium", Color.BLACK));
            purchaseMenuItem.setIcon(getResources().getDrawable(R.drawable.ic_user_normal));
        }
    }

    /**
     * Shows the loader, then builds the request and the settings request in that order, because
     * buildLocationSettingsRequest adds the locationRequest that createLocationRequest has just
     * made. The outcome arrives in onResult.
     */
    private void startLocating() {
        dataView.setVisibility(View.GONE);
        loaderView.setVisibility(View.VISIBLE);
        createLocationRequest();
        buildLocationSettingsRequest();
        checkLocationSettings();
    }

    /**
     * adContainer is assigned only in loadBannerAd; without a banner there is nothing to remove.
     */
    private void removeBannerAd() {
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        purchaseMenuItem.setIcon(getResources().getDrawable(R.drawable.ic_user_premium));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings action is consumed with no further work; other items get the default
        // handling.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every branch ends by closing the drawer, and returning true shows the tapped item as
     * selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_home) {
            // Home replaces whatever is in llMain with a new OsInfoFragment, then retitles the bar
            // and highlights this item.
            showFragment(new OsInfoFragment());
            getSupportActionBar().setTitle(GeoUtils.createStyledText(context, item.getTitle().toString(), Color.WHITE));
            updateMenuTitles();
            item.setTitle(GeoUtils.createStyledText(context, item.getTitle().toString(), getResources().getColor(R.color.colorPrimary)));
        } else if (id == R.id.nav_wth || id == R.id.nav_bfh) {
            getSupportActionBar().setTitle(GeoUtils.createStyledText(context, item.getTitle().toString(), Color.WHITE));
            updateMenuTitles();
            item.setTitle(GeoUtils.createStyledText(context, item.getTitle().toString(), getResources().getColor(R.color.colorPrimary)));
        } else if (id == R.id.nav_cc) {
            // cc clears the highlights, moves the check back to Home and opens the website,
            // without changing the bar title.
            updateMenuTitles();
            homeMenuItem.setChecked(true);
            openWebsite();
        } else if (id == R.id.nav_help) {
            // Help retitles the bar, but after the reset no item is highlighted.
            getSupportActionBar().setTitle(GeoUtils.createStyledText(context, item.getTitle().toString(), Color.WHITE));
            updateMenuTitles();
        } else if (id == R.id.nav_more) {
            openPublisherPage();
        } else if (id == R.id.nav_share) {
            shareApp();
        } else if (id == R.id.nav_rate) {
            openRateApp();
        } else if (id == R.id.nav_purchase) {
            // Purchase clears all highlights and opens the premium dialog.
            updateMenuTitles();
            showPremiumDialog();
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Request codes match those sent from onPurchaseResult: 903 for coarse, 902 for fine. A denial
     * or an empty result re-asks for the same permission at once, so this repeats until it is
     * granted or the user chooses not to be asked again.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 903:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLocating();
                } else {
                    ToastHelper.showToast(context, "Please accept the permissions");
                    if (grantResults.length == 0 || shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 903);
                    }
                }
                break;
            case 902:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A fine grant goes on to locating only if coarse is also held; otherwise
                    // request 903 follows, and its grant calls startLocating.
                    if (checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        startLocating();
                    } else {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 903);
                    }

                } else {
                    ToastHelper.showToast(context, "Please accept the permissions");
                    if (grantResults.length == 0 || shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 902);
                    }
                }
                break;
        }
    }

    /**
     * Registers this activity for connection callbacks and failures, with the location and Places
     * geo data APIs. When googleApiEnabled is false nothing is built and googleApiClient stays
     * null, which onStart and onStop check for.
     */
    protected synchronized void buildGoogleApiClient() {
        if (googleApiEnabled) {
            Logger.log(TAG, "Building GoogleApiClient");
            googleApiClient = new GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .addApi(Places.GEO_DATA_API)
                    .build();
        }
    }

    protected void createLocationRequest() {
        // Asks for high-accuracy updates every 6000 ms, accepted as often as every 3000 ms. The
        // same object is added to the settings request and passed to requestLocationUpdates.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(6000L);
        locationRequest.setFastestInterval(3000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    protected void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        locationSettingsRequest = builder.build();
    }

    protected void checkLocationSettings() {
        // The result is delivered to onResult below, since this activity is the ResultCallback.
        LocationServices.SettingsApi.checkLocationSettings(googleApiClient, locationSettingsRequest).setResultCallback(this);
    }

    @TargetApi(Build.VERSION_CODES.DONUT)
    @Override
    public void onResult(LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();
        // Status codes other than these three match no case and leave the loader as it is.
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                Logger.log(TAG, "All location settings are satisfied.");
                requestLocationUpdates();
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                Logger.log(TAG, "Location settings are not satisfied. Show the user a dialog toupgrade location settings ");
                try {
                    // Request code 1 is the one onActivityResult checks in order to continue after
                    // the user answers the settings dialog.
                    status.startResolutionForResult(this, 1);
                } catch (IntentSender.SendIntentException e) {
                    Logger.log(TAG, "PendingIntent unable to execute request.");
                    // When the dialog cannot be launched, the loader is replaced by an error line,
                    // the same as in the unavailable case.
                    dataView.setVisibility(View.VISIBLE);
                    loaderView.setVisibility(View.GONE);
                    latLngText.setText("Location Settings Are Inadequate.");
                    addressText.setText("");
                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                Logger.log(TAG, "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                dataView.setVisibility(View.VISIBLE);
                loaderView.setVisibility(View.GONE);
                latLngText.setText("Location Settings Are Inadequate.");
                addressText.setText("");
                break;
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the billing helper before the settings check below.
        billingHelper.handleActivityResult(requestCode, resultCode, data);
        // Returning from the location settings resolution dialog
        if (requestCode == 1) {
            // A dismissed settings dialog leaves location off, so the wait ends with the "couldn't
            // track" text.
            if (resultCode == RESULT_OK) {
                requestLocationUpdates();
            } else {
                updateUI();
            }
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            // The exit prompt appears on back while the app is not marked rated and the user has
            // not declined in this activity instance. rateDeclined is not persisted.
            if (!appPreferences.isRated() && !rateDeclined) {
                showExitDialog();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onStart() {
        // Connects before calling super; the client is null only if buildGoogleApiClient skipped
        // building it.
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
    }

    /**
     * Ends the wait by hiding the loader and showing whatever lastLocation holds, which may be
     * null, or an earlier fix when reached from a declined settings dialog. Example: a fix at
     * 10.5, -20.25 sets the coordinates text to "10.5,-20.25" and gets the address text from
     * GeoUtils.reverseGeocode, called with the same values as strings.
     */
    private void updateUI() {
        Logger.log(TAG, "UpdateUI" + lastLocation);
        loaderView.setVisibility(View.GONE);
        dataView.setVisibility(View.VISIBLE);
        if (lastLocation != null) {
            Logger.log(TAG, "Location Found: " + lastLocation);
            latLngText.setText(lastLocation.getLatitude() + "," + lastLocation.getLongitude());
            addressText.setText(GeoUtils.reverseGeocode("" + lastLocation.getLatitude(), "" + lastLocation.getLongitude(), context));
        } else {
            addressText.setText("");
            latLngText.setText("Couldn't Track Your Location.");
            Logger.log(TAG, "Location Not Found");
        }
    }

    private void showFragment(Fragment fragment) {
        // replace drops any fragment already in llMain, and commit schedules the change rather
        // than running it at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.llMain, fragment).commit();
    }

    /**
     * Adds a new banner AdView into layoutAd and loads it, then loads an interstitial, so both ad
     * types share the ad-free and online checks. adContainer is set here, which lets
     * removeBannerAd clear it later.
     */
    private void loadBannerAd() {
        if (!appPreferences.isAdFree()) {
            if (NetworkUtils.isOnline(context)) {
                adView = new AdView(this);
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
                adContainer = (FrameLayout) findViewById(R.id.layoutAd);
                adContainer.addView(adView);
                Bundle extras = new Bundle();
                extras.putString("color_bg", "00995e");
                extras.putString("color_bg_top", "00995e");
                extras.putString("color_border", "00995e");
                extras.putString("color_link", "ffffff");
                extras.putString("color_text", "ffffff");
                extras.putString("color_url", "ffffff");
                AdRequest request = new AdRequest.Builder().build();
                adView.loadAd(request);
                loadInterstitialAd();
            }
        }
    }

    private void updateMenuTitles() {
        // Repaints six items black (home, purchase, bfh, wth, cc and help) so that a caller can
        // then colour one as current; more, share, rate and the secondary header keep the black
        // set in onCreate.
        homeMenuItem.setTitle(GeoUtils.createStyledText(context, homeMenuItem.getTitle().toString(), Color.BLACK));
        purchaseMenuItem.setTitle(GeoUtils.createStyledText(context, purchaseMenuItem.getTitle().toString(), Color.BLACK));
        bfhMenuItem.setTitle(GeoUtils.createStyledText(context, bfhMenuItem.getTitle().toString(), Color.BLACK));
        wthMenuItem.setTitle(GeoUtils.createStyledText(context, wthMenuItem.getTitle().toString(), Color.BLACK));
        ccMenuItem.setTitle(GeoUtils.createStyledText(context, ccMenuItem.getTitle().toString(), Color.BLACK));
        helpMenuItem.setTitle(GeoUtils.createStyledText(context, helpMenuItem.getTitle().toString(), Color.BLACK));
    }

    @Override
    public void onPause() {
        // adView stays null until loadBannerAd runs, so premium or offline users skip the ad
        // lifecycle calls here, in onResume and in onDestroy.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        if (googleApiEnabled) {
            // googleApiClient is non-null here because googleApiEnabled is true only when onCreate
            // built it. When googleApiClient.isConnected() holds and an update is pending, the updates are
            // requested again and the later connect() call is skipped.
            if (googleApiClient.isConnected() && locationPending) {
                requestLocationUpdates();
                return;
            }
            googleApiClient.connect();
        }
    }

    private void openPublisherPage() {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse("market://search?q=pub:SampleStudio"));
        // Without an app that handles market links, resolveActivity returns null and nothing
        // opens.
        if (goToMarket.resolveActivity(getPackageManager()) != null) {
            startActivity(goToMarket);
        }
    }

    private void openWebsite() {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse("https://samplestudio.example"));
        // Unlike the store links, this intent is started without a resolveActivity check.
        startActivity(goToMarket);
    }

    private void openRateApp() {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse("market://details?id=" + getPackageName()));
        if (goToMarket.resolveActivity(getPackageManager()) != null) {
            startActivity(goToMarket);
        }
        // Marked as rated as soon as the store page is asked for, whether or not a rating is left.
        // This silences the exit prompt from then on.
        appPreferences.setRated(true);
    }

    private void shareApp() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + getPackageName());
        // Sent directly rather than through a chooser as the share button does, so the system
        // picks the target app or asks for one.
        startActivity(sharingIntent);
    }

    /**
     * Shows the upgrade message or the thank-you message depending on isPremium, stretched to full
     * width by copying the window attributes and overriding width and height. The single button
     * always dismisses the dialog and starts billingHelper.purchase only for non-premium users, so
     * for premium users it acts as an OK button.
     */
    private void showPremiumDialog() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_premium);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        TextView tvDialog = (TextView) dialog.findViewById(R.id.tvDialogMessage);
        Button btnPurchase = (Button) dialog.findViewById(R.id.btnPurchase);
        btnPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (!appPreferences.isPremium()) {
                    billingHelper.purchase();
                }
            }
        });
        if (!appPreferences.isPremium()) {
            tvDialog.setText("Upgrade to premium and enable following features and much more in the future.\n1. Remove all Ads permanently.\n2. All the upcoming new features in future.");
            btnPurchase.setText("UPGRADE NOW");
        } else {
            tvDialog.setText("You have already upgraded to premium. Enjoy the ad free app with exciting new upcoming features. Thank you for upgrading.");
            btnPurchase.setText("OKAY");
        }
        dialog.show();
    }

    /**
     * Each of the three buttons dismisses the dialog and calls onBackPressed again after changing
     * state, so that the second call finishes the activity instead of reopening this dialog. Yes:
     * openRateApp sets rated to true. No: rated stays false, but rateDeclined becomes true.
     * Already: rated is set to true. In each case the check in onBackPressed fails and
     * super.onBackPressed runs.
     */
    private void showExitDialog() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_c_picker);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        Button btnYes = (Button) dialog.findViewById(R.id.btnClearYes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openRateApp();
                onBackPressed();
            }
        });
        Button btnNo = (Button) dialog.findViewById(R.id.btnClearNo);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                appPreferences.setRated(false);
                rateDeclined = true;
                onBackPressed();
            }
        });
        Button btnAlready = (Button) dialog.findViewById(R.id.btnClearAlready);
        btnAlready.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                appPreferences.setRated(true);
                onBackPressed();
            }
        });
        dialog.show();
    }

    /**
     * Replaces interstitialAd and adRequest on each call and shows the interstitial as soon as it
     * finishes loading; in this class it is called only from loadBannerAd.
     */
    public void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                interstitialAd.show();
            }
        });
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Only logs. Connecting does not start locating by itself; that comes from startLocating,
        // or from onResume while locationPending is set.
        Logger.log(TAG, "Connected = " + bundle);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Logger.log(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
        // Ends the wait with an error line; the client is not retried here, though onResume calls
        // connect again.
        dataView.setVisibility(View.VISIBLE);
        loaderView.setVisibility(View.GONE);
        latLngText.setText("Connection Failed.");
        addressText.setText("");
    }

    @Override
    public void onConnectionSuspended(int i) {
        Logger.log(TAG, "Connection suspended: ConnectionResult.int = " + i);
        dataView.setVisibility(View.VISIBLE);
        loaderView.setVisibility(View.GONE);
        latLngText.setText("Connection Suspended.");
        addressText.setText("");
    }

    @Override
    public void onLocationChanged(Location location) {
        // Every fix is stored, but only one that arrives while locationPending is true is shown.
        // Updates are then removed and the flag cleared at once, so fixes that arrive before
        // removal completes do not refresh the screen. A fix delivered before the request callback
        // sets the flag is stored without being shown.
        lastLocation = location;
        if (locationPending) {
            updateUI();
            removeLocationUpdates();
            locationPending = false;
        }
    }

    protected void requestLocationUpdates() {
        // Does nothing unless the client is connected and at least one of the two location
        // permissions is granted; locationPending becomes true in the result callback whatever the
        // Status says.
        if (googleApiClient.isConnected()) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this)
                    .setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                            Logger.log("LocationUpdate", status + "");
                            locationPending = true;
                        }
                    });
        }
    }

    protected void removeLocationUpdates() {
        // Clears locationPending again once removal completes, so onResume does not re-request
        // updates after a fix has been shown.
        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                locationPending = false;
            }
        });
    }
}
