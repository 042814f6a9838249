/*
 * Runs as an AsyncTask: doInBackground queries the owned in-app items off the main thread and
 * turns every failure into false. onPostExecute then calls givePlus on the main thread when the
 * answer is true. MainActivity also calls givePlus directly after a purchase, so it needs only a
 * context and works on static UI state.
 */
package wap.desireapps.com.whatsappprofilbilder.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.ArrayList;

import wap.desireapps.com.whatsappprofilbilder.Fragments.frag_main_2;
import wap.desireapps.com.whatsappprofilbilder.Helper.FavoriteStore;
import wap.desireapps.com.whatsappprofilbilder.MainActivity;

/**
 * Restores PLUS: asks the billing service (MainActivity._mService) which in-app products the user
 * owns, and gives PLUS when 0002 or 0003 is among them. Owning nothing changes nothing.
 */
public class StartInAppBilling extends AsyncTask<Integer, Void, Boolean> {

    @Override
    protected Boolean doInBackground(Integer... integers) {
        // With no bound service or no created activity there is nothing to ask, and the task ends
        // as not owned.
        if (MainActivity._mService == null || MainActivity.context == null) {
            return false;
        }
        try {
            Bundle ownedItems = MainActivity._mService.getPurchases(3, MainActivity.context.getPackageName(), "inapp", null);
            // A null bundle or any response code other than 0 counts as not owned.
            if (ownedItems == null || ownedItems.getInt("RESPONSE_CODE", -1) != 0) {
                return false;
            }
            ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            return ownedSkus != null && (ownedSkus.contains("0002") || ownedSkus.contains("0003"));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean owned) {
        if (owned && MainActivity.acti != null) {
            givePlus(MainActivity.acti);
        }
    }

    /**
     * The effects dialog_plus.startFinal gives PLUS with: the "plus" preferences, no ads, the
     * updated menu and the Top 250 label.
     */
    public static void givePlus(Context context) {
        // Three separate edits, each applied asynchronously; the values are visible in memory at
        // once, and the UI updates below do not wait for the disk writes.
        SharedPreferences settings = context.getSharedPreferences("plus", 0);
        settings.edit().putBoolean("plus", true).apply();
        settings.edit().putBoolean("plus_dia_post", true).apply();
        settings.edit().putBoolean("plus_dia_new", false).apply();
        MainActivity.EntferneWerbung();
        MainActivity.EntferneMenu();
        FavoriteStore.disableAds();
        frag_main_2.makePlus();
    }
}
