/*
 * Receives Firebase Cloud Messaging pushes. Notification payloads are only logged, while a data
 * payload gives a text in the app's language that is posted as a system notification opening
 * Splashscreen. handleDataMessage builds that notification and is reached only from
 * onMessageReceived.
 */
package wap.desireapps.com.whatsappprofilbilder.Helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import wap.desireapps.com.whatsappprofilbilder.R;
import wap.desireapps.com.whatsappprofilbilder.Splashscreen;

public class FireBaseMessagingService extends FirebaseMessagingService {

    String TAG = "FIREBASE NOTI";

    @Override
    public void onMessageReceived(@Nullable RemoteMessage remoteMessage) {
        Log.e(TAG, "From: " + remoteMessage.getFrom());

        Log.e(TAG, "Notification Bodysdsd: s");
        if (remoteMessage == null)
            return;

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.e(TAG, "Notification Body: " + remoteMessage.getNotification().getBody());

        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Data Payload: " + remoteMessage.getData().toString());


            Map<String, String> data = remoteMessage.getData();
            String text  = data.get("text");
            String textEn = data.get("texten");
            String count = data.get("count");
            // The count value is only logged, and only when present and not empty; it must then be
            // numeric, since Integer.parseInt throws otherwise.
            if (!(count==null||count.equals(""))) {
                Log.e("push json", "no" + Integer.parseInt(count)+"  "+ this.getSharedPreferences("sort", MODE_PRIVATE).getInt("notimode", 8));
            }
            // "DE" selects the text key and any other language selects texten, with no fallback,
            // so a message without the key for the current language shows nothing.
            if (ThreadPoolAndBase.getLanguage().equals("DE")) {
                if (text!=null)
                    handleDataMessage(text);
            }else  if (textEn!=null)
                handleDataMessage(textEn);
        }
    }

    private void handleDataMessage(String text) {
        if (text == null)
            return;

        Log.e(TAG, "push json: " + text);
        Intent                     intent             = new Intent(this, Splashscreen.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every push reuse one PendingIntent, and
        // its extras are replaced each time.
        intent.putExtra("noti", "sotd");
        PendingIntent              pendingIntent      =PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Posts on channel "WAP", which must already exist on Android 8 and later for the
        // notification to appear; the big-text style shows the whole message when the notification
        // is expanded.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "WAP").setAutoCancel(true).
                setSmallIcon(R.drawable.ic_noti).setStyle(new NotificationCompat.BigTextStyle().
                        bigText(text)).setContentIntent(pendingIntent).
                        setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(),
                                R.mipmap.ic_launcher)).setContentTitle(getString(R.string.app_name)).setContentText(text);
            Notification               n                  =builder.build();
            NotificationManager        notificationManager =  (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager != null) {
                // The fixed notification ID means each new push replaces the previous notification
                // instead of adding another one.
                notificationManager.notify(31, n);
            }
        }
}
