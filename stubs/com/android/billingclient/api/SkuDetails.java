// Stand-in for Play billing 1.x SKU details (the library is not served); the stand-in client
// never returns any, as no store can be reached.
package com.android.billingclient.api;

public class SkuDetails {
    private final String price;

    SkuDetails(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
