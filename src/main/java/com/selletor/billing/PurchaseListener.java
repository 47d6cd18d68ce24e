/*
 * Callbacks through which PremiumManager reports ownership and billing failures.
 */
package com.selletor.billing;

public interface PurchaseListener {

    void onPurchaseResult(boolean isPremium, String productId);

    void onPurchaseError(boolean removeAd, String message);
}
