// Stand-in for RevenueCat's Offering (4.x): the packages on offer.
package com.revenuecat.purchases;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lacks RevenueCat's identifier and description.
 */
public class Offering {

    private final List<Package> availablePackages;

    public Offering(List<Package> availablePackages) {
        this.availablePackages = Collections.unmodifiableList(new ArrayList<>(availablePackages));
    }

    public List<Package> getAvailablePackages() {
        return availablePackages;
    }
}
