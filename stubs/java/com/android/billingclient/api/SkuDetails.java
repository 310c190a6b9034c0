// Stand-in for the billing library's SkuDetails (see BillingClient): the SKU it describes.
package com.android.billingclient.api;

public class SkuDetails {
    final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }
}
