/*
 * Runs the launch sequence: onCreate prepares Realm, a notification channel and a Volley queue,
 * shows frag_splash, then asks for storage access when the intent carries the offline extra or
 * goes straight to goFurher. The path continues through the internet permission check to
 * checkConnections, which starts ThreadPoolAndBase.init offline or online, shows
 * frag_noconnection, or asks what to do about incomplete offline data. The static fields acti, fr
 * and start are shared by the static methods, so onCreate must run before any of them. An
 * INDEX_READY message on handler then leads to frag_category_pre on the first launch or to
 * getAllImages, and allPicCallback opens MainActivity.
 */
package wap.desireapps.com.whatsappprofilbilder;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;

import wap.desireapps.com.whatsappprofilbilder.Fragments.frag_category_pre;
import wap.desireapps.com.whatsappprofilbilder.Fragments.frag_closeapp;
import wap.desireapps.com.whatsappprofilbilder.Fragments.frag_noconnection;
import wap.desireapps.com.whatsappprofilbilder.Fragments.frag_splash;
import wap.desireapps.com.whatsappprofilbilder.Helper.Connectivity;
import wap.desireapps.com.whatsappprofilbilder.Helper.ThreadPoolAndBase;
import wap.desireapps.com.whatsappprofilbilder.Objects.Category;

/**
 * The launch activity of the app.
 *
 * It asks for the storage and network permissions, checks the offline data and the connection
 * and leads the user to the MainActivity as soon as the index is ready.
 */
public class Splashscreen extends AppCompatActivity {



    /**
     * Receives the INDEX_READY message on the main looper. It is public and static, so code
     * outside this activity can post to it, and it stays null until the end of onCreate.
     */
    public static Handler handler;

    public static ArrayList<String> cat_temp_list = new ArrayList<>();
    public static ArrayList<Category> cat_temp_list_raw = new ArrayList<>();

    private boolean _readyToFinish;

    /**
     * Volley request queue made anew in each onCreate from this activity and shared through the
     * static field.
     */
    public static RequestQueue queue;
    /**
     * Fragment manager of the latest instance; the static methods swap the splash container's
     * fragments through it.
     */
    static FragmentManager fr;
    /**
     * Set in handleMessage when first_2 is still at its default of true, and cleared once
     * allPicCallback opens MainActivity; it picks the first-launch path in both places.
     */
    static boolean start = false;
    /**
     * The current activity instance, used by the static permission, connection and callback
     * methods for context, preferences and permission calls; null until onCreate has run.
     */
    public static Activity acti;



    /**
     * Main Override of Android 'onCreate' Method
     *
     * It initiates variables, hides the action bar and presents the first fragment
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        // Realm.init has to precede any Realm access, so it runs first, before the splash chain is
        // started.
        Realm.init(getApplicationContext());
        // The channel that FireBaseMessagingService posts its notifications on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel("WAP", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        queue = Volley.newRequestQueue(this);


        setContentView(R.layout.activity_splash_screen);


        // When a soft key bar exists, SoftKeyContainer gets exactly its height and full width;
        // with a height of 0 the layout's own size stays.
        if (getSoftButtonsBarHeight() > 0) {

            LinearLayout spaceBar = (LinearLayout) findViewById(R.id.SoftKeyContainer);

            ViewGroup.LayoutParams params = spaceBar.getLayoutParams();
            params.height = getSoftButtonsBarHeight();
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            spaceBar.setLayoutParams(params);
        }
        // Every launch starts in online mode. The flag becomes true only from the intent extra, a
        // storage grant (231) or offline files found after request 232; a denial of 231 clears it.
        getSharedPreferences("offline", Activity.MODE_PRIVATE).edit().putBoolean("offline", false).apply();

        // acti and fr must be set before goFurher or getPermissionFile below, because the static
        // chain they start reads both.
        acti = this;
        fr = getSupportFragmentManager();
        // commitAllowingStateLoss does not throw if the activity state has already been saved; the
        // transaction may then be lost on restore.
        fr.beginTransaction().replace(R.id.spash_container, new frag_splash()).commitAllowingStateLoss();
        if (!getSharedPreferences("plus", Activity.MODE_PRIVATE).getBoolean("plus", false)) {
            getSharedPreferences("offline", Activity.MODE_PRIVATE).edit().putBoolean("offline", false).apply();
        }
        // A true offline extra sends the launch through storage request 231 first; a missing
        // intent, no extras, or a false or absent value (getBoolean defaults to false) go straight
        // to goFurher.
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getExtras() != null) {
                if (intent.getExtras().getBoolean("offline")) {
                    getSharedPreferences("offline", Activity.MODE_PRIVATE).edit().putBoolean("offline", true).apply();
                    getPermissionFile();
                } else goFurher();

            } else {
                goFurher();
            }
        } else {
            goFurher();
        }
        // Created on the main looper so handleMessage and the Handler made inside it run on the UI
        // thread; it is assigned after the chain above has been started.
        handler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message inputMessage) {
                super.handleMessage(inputMessage);
                // obj must not be null, since toString is called on it; only the string
                // INDEX_READY is acted on, and any other value falls through the switch.
                String message = inputMessage.obj.toString();
                switch (message) {
                    case "INDEX_READY":
                        Log.e("IDE", "SD" + Splashscreen.start);
                        SharedPreferences pref = acti.getSharedPreferences("START", Activity.MODE_PRIVATE);
                        // first_2 defaults to true, so the first launch ever, or one after app
                        // data was cleared, takes the start path and writes false for later
                        // launches.
                        if (pref.getBoolean("first_2", true)) {
                            start = true;
                            pref.edit().putBoolean("first_2", false).apply();
                            Log.e("IDE", "SD2" + Splashscreen.start);
                        }
                        // On the first launch frag_category_pre replaces the splash after 800 ms;
                        // later launches go on to ThreadPoolAndBase.getAllImages instead.
                        if (start) {
                            Log.e("IDE", "SD3" + Splashscreen.start);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    Splashscreen.this.getSupportFragmentManager().beginTransaction().replace(R.id.spash_container, new frag_category_pre()).commitAllowingStateLoss();

                                }
                            }, 800);
                        } else {
                            Log.e("IDE", "SD5" + Splashscreen.start);

                            ThreadPoolAndBase.getAllImages(getApplicationContext());


                        }
                }
            }
        };

    }
    /**
     * Request code 231 is answered in onRequestPermissionsResult: a grant continues offline, a
     * denial online.
     */
    public void getPermissionFile() {
        // Only READ_EXTERNAL_STORAGE is checked, though both storage permissions are requested; if
        // it is already held, the flag stays as onCreate set it and the launch continues at once.
        if (ContextCompat.checkSelfPermission(acti,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(acti,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    231);

        } else {
            goFurher();
        }
    }
    /**
     * Starts the internet check before deleteCache. When permissions are already held,
     * checkConnections and its init call return before the cache deletion runs; when a request
     * dialog is pending, deleteCache runs first.
     */
    private void goFurher(){
        getPermissionsInternet();
        ThreadPoolAndBase.deleteCache(getApplicationContext());
    }


    /**
     * Presents the MainActivity after creating the user categories.
     *
     * If this is not the first start, the progress bar is shrunk away before the switch.
     */
    public static void allPicCallback() {
        // createUserCategories runs before the switch on both paths.
        final Intent intent = new Intent(acti, MainActivity.class);
        ThreadPoolAndBase.createUserCategories();
        Handler handler = new Handler();

        Log.e("progressBar", "bar" + frag_splash.progressBar);
        // On the first-launch path MainActivity opens at once. Otherwise, after 700 ms the
        // progress bar scales from 1 to 0 around its centre in 100 ms, and the switch happens in
        // onAnimationEnd.
        if (start) {
            acti.finish();
            acti.startActivity(intent);
            // Resetting start makes a later INDEX_READY in the same process take the non-first
            // path, since first_2 is already false.
            start = false;
        } else {

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Animation anim = new ScaleAnimation(
                            1f, 0f, // Start and end values for the X axis scaling
                            1f, 0f, // Start and end values for the Y axis scaling
                            Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
                            Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling
                    anim.setFillAfter(true); // Needed to keep the result of the animation
                    anim.setDuration(100);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            acti.finish();
                            acti.startActivity(intent);

                            start = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    if (frag_splash.progressBar != null) {
                        frag_splash.progressBar.startAnimation(anim);
                    }
                }
            }, 700);

        }


    }

    /**
     * Asks for INTERNET and ACCESS_NETWORK_STATE under request code 1, whose grant in
     * onRequestPermissionsResult resumes at checkConnections; when INTERNET is already held it
     * goes on directly.
     */
    public static void getPermissionsInternet() {
        if (ContextCompat.checkSelfPermission(acti,
                Manifest.permission.INTERNET)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(acti,
                    Manifest.permission.INTERNET)) {
            } else {
                ActivityCompat.requestPermissions(acti,
                        new String[]{Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE},
                        1);
            }
        } else {
            checkConnections();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only grantResults[0] is looked at, which is the first permission of each request:
        // READ_EXTERNAL_STORAGE for 231 and INTERNET for 1. An empty array, as on a cancelled
        // request, counts as a denial.
        switch (requestCode) {
            case 231: {
                // Grant and denial both continue with goFurher; only the offline flag they leave
                // for checkConnections differs.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getSharedPreferences("offline", Activity.MODE_PRIVATE).edit().putBoolean("offline", true).apply();
                    goFurher();
                } else {
                    // Without storage there is no offline data: the launch goes on online.
                    getSharedPreferences("offline", Activity.MODE_PRIVATE).edit().putBoolean("offline", false).apply();
                    goFurher();
                }
                break;
            }
            case 232: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // Offline data count as present only when both IndexList.desire and
                        // ContentList.desire exist in the app-named .Offline folder on external
                        // storage; refresh then restarts the splash in offline mode.
                        if (new File(new File(android.os.Environment.getExternalStorageDirectory(), getString(R.string.app_name) + "/.Offline/"), "IndexList.desire").exists() && new File(new File(android.os.Environment.getExternalStorageDirectory(), getString(R.string.app_name) + "/.Offline/"), "ContentList.desire").exists()){
                            getSharedPreferences("offline", Activity.MODE_PRIVATE).edit().putBoolean("offline", true).apply();
                            refresh();
                        }else{
                            // Without both files the flag is left unchanged and the launch does
                            // not restart; the toast reports that no offline data are available.
                            Toast.makeText(this, "Keine Offlinedaten verfügbar! Gehe hierfür wenn du online bist in eine PLUS Mitgliedschaft und aktiviere den Offline Modus.", Toast.LENGTH_SHORT).show();

                        }
                }
                break;
            }
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkConnections();
                }
                break;
            }
            case 10: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                break;
            }
        }
    }

    /**
     * With the offline flag set, the IndexContent and GeneralContent folders must both exist to
     * start offline straight away; if either is missing, a dialog lets the user drop offline mode
     * or continue with incomplete data. Without the flag, init starts only when Connectivity
     * reports a connection; otherwise frag_noconnection appears after 1000 ms.
     */
    private static void checkConnections(){
        if (acti.getSharedPreferences("offline", Activity.MODE_PRIVATE).getBoolean("offline", false)) {
            File indexDirectory = new File(Environment.getExternalStorageDirectory(), acti.getString(R.string.app_name) + "/.Offline/IndexContent/");
            File generalDirectory = new File(Environment.getExternalStorageDirectory(), acti.getString(R.string.app_name) + "/.Offline/GeneralContent/");
            if (indexDirectory.isDirectory() && generalDirectory.isDirectory()) {
                frag_splash.offlineMode();
                new ThreadPoolAndBase().init(acti);
            } else {
                AlertDialog.Builder dialog = new AlertDialog.Builder(acti);
                dialog.setPositiveButton("Offline Modus beenden", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Leaving offline mode clears the flag first, then takes the same online
                        // route as the branch below.
                        acti.getSharedPreferences("offline", Activity.MODE_PRIVATE).edit().putBoolean("offline", false).apply();
                        if (Connectivity.isConnected(acti)) {
                            new ThreadPoolAndBase().init(acti);
                        } else {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    fr.beginTransaction().replace(R.id.spash_container, new frag_noconnection()).commitAllowingStateLoss();

                                }
                            }, 1000);

                        }
                    }
                });
                dialog.setNegativeButton("Fortfahren", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Continuing keeps the flag and starts offline exactly as when both
                        // folders exist.
                        frag_splash.offlineMode();
                        new ThreadPoolAndBase().init(acti);
                    }
                });
                dialog.setTitle("Achtung!");
                dialog.setMessage("Unvollständige Offline Daten wurden gefunden! Es kann zu Darstellungsfehlern und fehlenden Bildern kommen. Wollen sie den Offline Modus beenden oder fortfahren?\n\n(Um das Problem zu beheben, müssen die Daten im Onlinemodus unter 'Meine PLUS Mitgliedschaft' neugeladen werden)");
                final AlertDialog alert = dialog.create();
                alert.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        // The buttons exist only once the dialog is shown, which is why the
                        // colours are set in OnShowListener.
                        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLUE);
                        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE);
                    }
                });
                alert.show();
            }
        } else {
            if (Connectivity.isConnected(acti)) {
                new ThreadPoolAndBase().init(acti);
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        fr.beginTransaction().replace(R.id.spash_container, new frag_noconnection()).commitAllowingStateLoss();

                    }
                }, 1000);

            }
        }
    }

    /**
     * Shows a fresh frag_splash and restarts at the internet permission check. Unlike onCreate, it
     * neither asks for storage nor calls deleteCache, and it keeps the current offline flag.
     */
    public static void refresh(){
        fr.beginTransaction().replace(R.id.spash_container, new frag_splash()).commitAllowingStateLoss();
        getPermissionsInternet();
    }

    /**
     * The soft key bar height is the real display height minus the usable height. The result is 0
     * below API 17 or when there is no difference.
     */
    private int getSoftButtonsBarHeight() {
        // getRealMetrics is only available with API 17 and +
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Example: a real height of 1920 and a usable height of 1794 give 126. The same
            // DisplayMetrics object is refilled by getRealMetrics, so usableHeight must be read
            // before that call.
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int usableHeight = metrics.heightPixels;
            getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int realHeight = metrics.heightPixels;
            if (realHeight > usableHeight)
                return realHeight - usableHeight;
            else
                return 0;
        }
        return 0;
    }

    /**
     * Replaces the splash with frag_closeapp. If fr is still null, or the transaction throws
     * IllegalStateException, the process is ended with System.exit(0) instead.
     */
    public static void showCloseApp(){
        if(fr!= null){
            try{
                fr.beginTransaction().replace(R.id.spash_container, new frag_closeapp()).commitAllowingStateLoss();
            }catch(IllegalStateException e){
                e.printStackTrace();
                System.exit(0);
            }

        } else {
            System.exit(0);
        }
    }
}
