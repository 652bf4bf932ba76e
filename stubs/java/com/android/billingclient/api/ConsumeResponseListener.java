// Stand-in for Google Play Billing (not served by any registry): only the members the app calls; answers unpaid.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
