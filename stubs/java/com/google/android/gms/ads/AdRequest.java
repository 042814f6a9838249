// Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads SDK), which needs Play
// services. A request for one ad; the stand-in ad views keep the requests they are given.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
