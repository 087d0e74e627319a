// Stand-in for RevenueCat's Package (4.x): one product of an offering.
package com.revenuecat.purchases;

import com.android.billingclient.api.SkuDetails;

public class Package {

    private final SkuDetails product;

    public Package(SkuDetails product) {
        this.product = product;
    }

    public SkuDetails getProduct() {
        return product;
    }
}
