// Stand-in for com.google.android.gms.ads.InterstitialAd (Google Mobile Ads SDK), which needs Play
// services and a network ad server. Shows no ad but keeps every request it got in REQUESTS, so a
// run can see that an interstitial was asked for. No ad ever loads, so the listener's onAdLoaded
// is not called.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class InterstitialAd {

    /** The interstitial requests of all InterstitialAds, oldest first. */
    public static final List<AdRequest> REQUESTS = new CopyOnWriteArrayList<>();

    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        if (this.adUnitId != null) {
            throw new IllegalStateException("The ad unit ID can only be set once on InterstitialAd.");
        }
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        if (adUnitId == null) {
            throw new IllegalStateException("The ad unit ID must be set on InterstitialAd before loadAd is called.");
        }
        REQUESTS.add(request);
        Log.i("InterstitialAd", "interstitial requested for " + adUnitId + " (" + REQUESTS.size() + " so far); none is served");
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Nothing was loaded, so there is nothing to show. */
    public void show() {
        Log.w("InterstitialAd", "The interstitial has not loaded.");
    }
}
