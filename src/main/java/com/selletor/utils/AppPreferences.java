/*
 * Wraps one private SharedPreferences file, app_preferences, with a getter and setter per boolean
 * key, and every flag reads as false until first set. Setters use apply, so a new value is seen at
 * once by later reads through any instance on the same file, while the disk write happens in the
 * background.
 */
package com.selletor.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored flags. Premium and ad-free are written only by PremiumManager after a
 * completed purchase.
 */
public class AppPreferences {
    private final SharedPreferences preferences;

    public AppPreferences(Context context) {
        preferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    public boolean isRated() {
        return preferences.getBoolean("rated", false);
    }

    public void setRated(boolean rated) {
        preferences.edit().putBoolean("rated", rated).apply();
    }

    public boolean isPremium() {
        return preferences.getBoolean("premium", false);
    }

    public void setPremium(boolean premium) {
        preferences.edit().putBoolean("premium", premium).apply();
    }

    public boolean isAdFree() {
        return preferences.getBoolean("ad_free", false);
    }

    public void setAdFree(boolean adFree) {
        preferences.edit().putBoolean("ad_free", adFree).apply();
    }
}
