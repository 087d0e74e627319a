// Stand-in for Google Play Billing's Purchase: the billing stand-in never completes a purchase, so
// none is ever made and the app reads nothing from it.
package com.android.billingclient.api;

public class Purchase {
}
