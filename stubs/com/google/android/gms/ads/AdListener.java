// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what the app calls, no network.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
