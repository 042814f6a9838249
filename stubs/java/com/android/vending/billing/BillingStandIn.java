// Stand-in for the Play Store's in-app billing service (bound with the intent action
// "com.android.vending.billing.InAppBillingService.BIND", package "com.android.vending"), which
// cannot be had here. It answers unpaid: nothing is owned, and a buy ends without a purchase
// (BillingStandInBuyActivity returns RESULT_CANCELED). Only a test's own call to markBought(sku)
// makes a product owned: getPurchases then lists it, and a buy of it returns the paid result.
// clearPurchases() undoes that (statics outlive a Robolectric test). Nothing else calls them.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class BillingStandIn extends Service {

    static final int RESPONSE_OK = 0;
    static final int RESPONSE_USER_CANCELED = 1;
    static final int RESPONSE_BILLING_UNAVAILABLE = 3;

    private static final Set<String> BOUGHT = new LinkedHashSet<>();

    /** For tests only: the user now owns sku. */
    public static void markBought(String sku) {
        synchronized (BOUGHT) {
            BOUGHT.add(sku);
        }
    }

    /** For tests only: the user owns nothing again. */
    public static void clearPurchases() {
        synchronized (BOUGHT) {
            BOUGHT.clear();
        }
    }

    static boolean isBought(String sku) {
        synchronized (BOUGHT) {
            return BOUGHT.contains(sku);
        }
    }

    static String purchaseData(String packageName, String sku, String developerPayload) {
        try {
            JSONObject purchase = new JSONObject();
            purchase.put("orderId", "stand-in." + sku);
            purchase.put("packageName", packageName);
            purchase.put("productId", sku);
            purchase.put("purchaseTime", System.currentTimeMillis());
            purchase.put("purchaseState", 0);
            purchase.put("developerPayload", developerPayload == null ? "" : developerPayload);
            purchase.put("purchaseToken", "stand-in-token." + sku);
            return purchase.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IInAppBillingService.Stub() {

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                Bundle answer = new Bundle();
                // Only "inapp" gets a buy intent here; the Play Store also sells "subs" from API
                // version 3 on.
                if (apiVersion < 3 || !"inapp".equals(type)) {
                    answer.putInt("RESPONSE_CODE", RESPONSE_BILLING_UNAVAILABLE);
                    return answer;
                }
                Intent buy = new Intent(BillingStandIn.this, BillingStandInBuyActivity.class)
                        .putExtra(BillingStandInBuyActivity.EXTRA_PACKAGE, packageName)
                        .putExtra(BillingStandInBuyActivity.EXTRA_SKU, sku)
                        .putExtra(BillingStandInBuyActivity.EXTRA_PAYLOAD, developerPayload);
                answer.putInt("RESPONSE_CODE", RESPONSE_OK);
                answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(BillingStandIn.this, sku.hashCode(), buy,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                return answer;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                Bundle answer = new Bundle();
                if (apiVersion < 3) {
                    answer.putInt("RESPONSE_CODE", RESPONSE_BILLING_UNAVAILABLE);
                    return answer;
                }
                ArrayList<String> items = new ArrayList<>();
                ArrayList<String> data = new ArrayList<>();
                ArrayList<String> signatures = new ArrayList<>();
                if ("inapp".equals(type)) {
                    synchronized (BOUGHT) {
                        for (String sku : BOUGHT) {
                            items.add(sku);
                            data.add(purchaseData(packageName, sku, null));
                            // Every item gets an empty signature, where the Play Store signs each
                            // purchase's data.
                            signatures.add("");
                        }
                    }
                }
                answer.putInt("RESPONSE_CODE", RESPONSE_OK);
                answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
                answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
                answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
                answer.putString("INAPP_CONTINUATION_TOKEN", null);
                return answer;
            }
        };
    }
}
