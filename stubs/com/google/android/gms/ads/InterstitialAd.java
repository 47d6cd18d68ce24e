// Stand-in for the Google Mobile Ads interstitial, an ad service that is not rebuilt: nothing is
// fetched or shown, but a load reports onAdLoaded on the main looper to the listener set by then.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Every load reports success here, even without a unit id; the real InterstitialAd can call
     * onAdFailedToLoad instead.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public void show() {
    }
}
