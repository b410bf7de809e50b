// Stand-in for the Play billing library 1.x client (a billing service; the library is not served).
// It always answers unpaid: setup finishes, nothing is owned, no SKU details, subscriptions are
// unavailable. Only a test's own call to grantForTest gives it a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public @interface BillingResponse {
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
    }

    public @interface SkuType {
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    private static final List<Purchase> grantedForTests = new ArrayList<>();

    /** For tests only: the next queries report this SKU as owned. */
    public static void grantForTest(String sku) {
        grantedForTests.add(new Purchase(sku));
    }

    /** For tests only: forgets what grantForTest gave. */
    public static void resetForTest() {
        grantedForTests.clear();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        answer(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    /** Answers come later on the main thread, as the billing service's do. */
    private static void answer(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(grantedForTests));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        answer(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(BillingResponse.OK, new ArrayList<SkuDetails>());
            }
        });
    }

    public int isFeatureSupported(String feature) {
        return BillingResponse.FEATURE_NOT_SUPPORTED;
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The real client opens the Play purchase screen; this one calls the listener at once,
        // before returning, with BILLING_UNAVAILABLE.
        listener.onPurchasesUpdated(BillingResponse.BILLING_UNAVAILABLE, null);
        return BillingResponse.BILLING_UNAVAILABLE;
    }
}
