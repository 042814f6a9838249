// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads SDK), which needs Play
// services. The stand-in serves no ads, so onAdLoaded is never called.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
