// Stand-in for Google Mobile Ads' FullScreenContentCallback (the SDK is not served here): events of a shown ad.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
