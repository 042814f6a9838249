// Stand-in for the Play Store's purchase screen that the BUY_INTENT of the in-app billing service
// opens (see BillingStandIn). It finishes at once: unpaid (RESULT_CANCELED, "RESPONSE_CODE" 1)
// unless a test marked the product as bought with BillingStandIn.markBought, in which case it
// returns the paid result (RESULT_OK, "RESPONSE_CODE" 0, "INAPP_PURCHASE_DATA" with the
// "productId", "INAPP_DATA_SIGNATURE").
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BillingStandInBuyActivity extends Activity {

    static final String EXTRA_PACKAGE = "package";
    static final String EXTRA_SKU = "sku";
    static final String EXTRA_PAYLOAD = "developerPayload";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String sku = getIntent().getStringExtra(EXTRA_SKU);
        Intent result = new Intent();
        if (sku != null && BillingStandIn.isBought(sku)) {
            result.putExtra("RESPONSE_CODE", BillingStandIn.RESPONSE_OK);
            result.putExtra("INAPP_PURCHASE_DATA", BillingStandIn.purchaseData(
                    getIntent().getStringExtra(EXTRA_PACKAGE), sku, getIntent().getStringExtra(EXTRA_PAYLOAD)));
            result.putExtra("INAPP_DATA_SIGNATURE", "");
            setResult(RESULT_OK, result);
        } else {
            result.putExtra("RESPONSE_CODE", BillingStandIn.RESPONSE_USER_CANCELED);
            setResult(RESULT_CANCELED, result);
        }
        finish();
    }
}
