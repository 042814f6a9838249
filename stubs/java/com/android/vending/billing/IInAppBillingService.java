// Stand-in for com.android.vending.billing.IInAppBillingService, the Play Store's in-app billing
// (version 3) service interface, which apps compile from Google's AIDL file. Only the calls the
// app makes; Stub works for a binder in the same process only (no IPC marshalling).
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    /**
     * Bundle with "RESPONSE_CODE" (0 = OK) and, when OK, "BUY_INTENT": a PendingIntent whose
     * activity result carries "RESPONSE_CODE", "INAPP_PURCHASE_DATA" (purchase JSON with
     * "productId") and "INAPP_DATA_SIGNATURE".
     */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    /**
     * Bundle with "RESPONSE_CODE" (0 = OK), "INAPP_PURCHASE_ITEM_LIST" (the owned skus),
     * "INAPP_PURCHASE_DATA_LIST" (their purchase JSON), "INAPP_DATA_SIGNATURE_LIST" and
     * "INAPP_CONTINUATION_TOKEN".
     */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {

        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service behind a binder of this process; null for any other binder. */
        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInAppBillingService) {
                return (IInAppBillingService) local;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
