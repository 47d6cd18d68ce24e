/*
 * Wraps the store billing library's processor for a single product, turning its callbacks into
 * PurchaseListener calls and recording a completed purchase in AppPreferences. initBilling must
 * run before purchase or handleActivityResult, and setPurchaseListener before any callback can
 * arrive, since neither field is checked for null. The hosting activity must pass its activity
 * results to handleActivityResult so the library can finish a purchase flow.
 */
package com.selletor.billing;

import android.app.Activity;
import android.content.Intent;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.Constants;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.selletor.utils.AppPreferences;
import com.selletor.utils.Logger;

/**
 * Premium through the store's in-app billing. Results reach the listener on the main looper, once
 * billing is initialised on every start, and after each purchase.
 */
public class PremiumManager implements BillingProcessor.IBillingHandler {
    private static final String PRODUCT_ID = "premium";
    private final Activity activity;
    private final AppPreferences appPreferences;
    private BillingProcessor billingProcessor;
    private PurchaseListener purchaseListener;

    public PremiumManager(Activity activity) {
        this.activity = activity;
        appPreferences = new AppPreferences(activity);
    }

    public void initBilling(String licenseKey) {
        billingProcessor = new BillingProcessor(activity, licenseKey, this);
    }

    public void setPurchaseListener(PurchaseListener purchaseListener) {
        this.purchaseListener = purchaseListener;
    }

    public void purchase() {
        // purchase returns false when the library cannot start the flow; that is reported as an
        // error with removeAd false.
        if (!billingProcessor.purchase(activity, PRODUCT_ID)) {
            purchaseListener.onPurchaseError(false, "Purchase could not be started.");
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        billingProcessor.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBillingInitialized() {
        // Reads the library's own record of the product; unlike onProductPurchased, this path
        // writes no preference.
        purchaseListener.onPurchaseResult(billingProcessor.isPurchased(PRODUCT_ID), PRODUCT_ID);
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        appPreferences.setPremium(true);
        appPreferences.setAdFree(true);
        purchaseListener.onPurchaseResult(true, productId);
    }

    @Override
    public void onPurchaseHistoryRestored() {
        Logger.log("PremiumManager", "Purchase history restored");
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Only ITEM_ALREADY_OWNED sets removeAd, so the listener can treat a purchase of an owned
        // product as premium.
        purchaseListener.onPurchaseError(errorCode == Constants.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Billing error " + errorCode);
    }
}
