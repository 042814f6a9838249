/*
 * Shows or clears one indefinite Snackbar on MainActivity's content view as connectivity
 * broadcasts arrive. onReceive asks Connectivity.isConnected and either dismisses the held
 * snackbar or calls showSnackbar. showSnackbar does nothing while the "offline" preference is set.
 * When the offline index files exist and the language is DE, it offers to restart the app into
 * offline mode through Splashscreen; otherwise it asks the user to check the connection. The
 * snackbar field is shared across broadcasts so a visible one is not stacked.
 */
package wap.desireapps.com.whatsappprofilbilder.Helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;

import wap.desireapps.com.whatsappprofilbilder.MainActivity;
import wap.desireapps.com.whatsappprofilbilder.R;
import wap.desireapps.com.whatsappprofilbilder.Splashscreen;

public class NetworkChangeReceiver extends BroadcastReceiver
{
    /**
     * Last snackbar built by this receiver instance, kept so later broadcasts can dismiss it or
     * avoid showing a second one.
     */
    Snackbar snackbar;

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        if (context != null)
        {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();

            // Any active network dismisses the snackbar here, before the isConnected check below
            // decides the rest.
            if (info != null)
            {
                if (snackbar != null)
                    snackbar.dismiss();
            }

            if(Connectivity.isConnected(context)) {
                if (snackbar != null)
                    snackbar.dismiss();
            } else {
                // A new snackbar is only shown when none exists or the existing one is hidden, so
                // repeated disconnect broadcasts don't stack.
                if (snackbar != null) {

                    if (!snackbar.isShown())
                        showSnackbar(context);
                } else {
                    showSnackbar(context);
                }
            }
        }
    }

    public void showSnackbar(final Context context){

        /*Wenn "offline" gesetzt ist, keine Snackbar anzeigen*/
        if (context.getSharedPreferences("offline", Context.MODE_PRIVATE).getBoolean("offline", false)){
            return;
        }

        /*Prüfen ob Bilder offline gespeichert sind*/
        File IndexLoc = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name) +  "/.Offline/" );
        File index = new File(IndexLoc, "IndexList.desire");
        File list = new File(IndexLoc, "ContentList.desire");

        /*Wenn die Bilder vorhanden sind, wird der OfflineMode angeboten*/
        if (index.exists() && list.exists() && ThreadPoolAndBase.getLanguage().equals("DE")) {
            snackbar = Snackbar.make(MainActivity.acti.findViewById(android.R.id.content), "Keine Internetverbindung! Soll der Offlinemodus gestartet werden?", Snackbar.LENGTH_LONG);
            snackbar.setAction("JA", new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    final Intent i = new Intent(MainActivity.acti, Splashscreen.class);
                    i.putExtra("offline" , true);
                    PendingIntent pi = PendingIntent.getActivity(MainActivity.acti, 123456, i, PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager am = (AlarmManager) MainActivity.acti.getSystemService(Context.ALARM_SERVICE);
                    // Schedules Splashscreen with offline=true about 100 ms ahead, then
                    // System.exit ends the process so the alarm relaunches the app in offline
                    // mode; FLAG_CANCEL_CURRENT replaces any pending intent with request code
                    // 123456.
                    am.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pi);
                    System.exit(0);
                }
            }).setActionTextColor(Color.RED)
            .setDuration(Snackbar.LENGTH_INDEFINITE).show();
        }else if (!context.getSharedPreferences("offline", Context.MODE_PRIVATE).getBoolean("offline", false)){
            if (ThreadPoolAndBase.getLanguage().equals("DE")) {
                snackbar = Snackbar.make(MainActivity.acti.findViewById(android.R.id.content), "Bitte überprüfe dein Internet", Snackbar.LENGTH_LONG);
            }else{
                snackbar = Snackbar.make(MainActivity.acti.findViewById(android.R.id.content), "Check your connection, please.", Snackbar.LENGTH_LONG);
            }
            snackbar.setAction("OK", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // OK dismisses only once connected again; otherwise showSnackbar builds a
                    // fresh snackbar and stores it in the field.
                    if (Connectivity.isConnected(context)){
                        snackbar.dismiss();
                    }else{
                        showSnackbar(context);
                    }
                }
            }).setActionTextColor(Color.RED)
                    .setDuration(Snackbar.LENGTH_INDEFINITE).show();
        }

    }

}
