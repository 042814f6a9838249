// Stand-in for com.google.android.gms.ads.MobileAds (Google Mobile Ads SDK), which needs Play
// services and a network ad server. Initialising only logs.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
        Log.i("MobileAds", "initialize " + applicationCode);
    }
}
