// Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads SDK), which needs Play
// services and a network ad server. A banner view that shows no ad but keeps every request it got
// in REQUESTS, so a run can see that a banner was asked for.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdView extends FrameLayout {

    /** The banner requests of all AdViews, oldest first. */
    public static final List<AdRequest> REQUESTS = new CopyOnWriteArrayList<>();

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The SDK throws if ad size or unit ID is unset; this stub checks neither.
     */
    public void loadAd(AdRequest request) {
        REQUESTS.add(request);
        Log.i("AdView", "banner ad requested (" + REQUESTS.size() + " so far); none is served");
    }
}
