// Stand-in for RevenueCat's Offerings (4.x): the current offering, null when there is none.
package com.revenuecat.purchases;

public class Offerings {

    private final Offering current;

    public Offerings(Offering current) {
        this.current = current;
    }

    public Offering getCurrent() {
        return current;
    }
}
