/*
 * Holds the app's shared picture state in static fields and drives the loading, browsing, saving
 * and sharing built on it. When the "offline" preference is set, the index, content, top and
 * newcomer lists are first restored from serialized files in an offline folder on external
 * storage; otherwise, or when restoring fails, loader tasks run on a fixed pool of eight threads.
 * Results reach the splash screen through its handler, or fragments through posts to the main
 * looper. Browsing moves contentListPosition through contentList, updates showing and prefetches
 * the next images. Download, favorite and share events each ping a server counter at most once per
 * picture id.
 */
package wap.desireapps.com.whatsappprofilbilder.Helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.picasso.transformations.BlurTransformation;

import wap.desireapps.com.whatsappprofilbilder.Fragments.frag_fullscreen;
import wap.desireapps.com.whatsappprofilbilder.Fragments.frag_main_1_placeholder;
import wap.desireapps.com.whatsappprofilbilder.Fragments.frag_main_2;
import wap.desireapps.com.whatsappprofilbilder.Fragments.frag_newcomer;
import wap.desireapps.com.whatsappprofilbilder.Fragments.frag_top50;
import wap.desireapps.com.whatsappprofilbilder.MainActivity;
import wap.desireapps.com.whatsappprofilbilder.Objects.Category_simple;
import wap.desireapps.com.whatsappprofilbilder.Objects.PicObject;
import wap.desireapps.com.whatsappprofilbilder.R;
import wap.desireapps.com.whatsappprofilbilder.Splashscreen;
import wap.desireapps.com.whatsappprofilbilder.Threads.LoadAllPicturesThread;
import wap.desireapps.com.whatsappprofilbilder.Threads.NewcomerLoadThread;
import wap.desireapps.com.whatsappprofilbilder.Threads.Top50LoadThread;
import wap.desireapps.com.whatsappprofilbilder.Threads.getIndexListThread;
import wap.desireapps.com.whatsappprofilbilder.billing.StartInAppBilling;

/**
 * All state is static, so every instance and every caller shares the same lists, positions and
 * pool.
 */
public class ThreadPoolAndBase{
    /**
     * Set by the constructor and by setsInstance; getInstance returns null until one of them has
     * run.
     */
    static ThreadPoolAndBase sInstance;
    /**
     * Keyed by category id and filled by the index loader or by restoreIndexList;
     * createUserCategories and getColor read it.
     */
    public static HashMap<Integer, Category_simple> categories = new HashMap<>();

    public static String Link = "http://content.example/apps/F5x281OPEX/wap/";

    public static Category_simple currentCategory;
    /**
     * Replaced, not cleared, by each createCategoryList call, so a caller still holding the old
     * list keeps its old contents.
     */
    public static ArrayList<PicObject> currentCategoryList = new ArrayList<>();

    public static ArrayList<PicObject> newImages;
    /**
     * Null until a load finishes; getNewcomerList turns null into an empty list for callers.
     */
    public static ArrayList<PicObject> newcomerList;

    public static ArrayList<PicObject> favoriteList = new ArrayList<>();
    public static PicObject pic_of_day;

    public static int AdCount = 3;
    public static boolean AdsEnabled = true;

    /**
     * Set by loadUnseen to a freshly shuffled list on each call.
     */
    public static ArrayList<PicObject> unseenList;
    /**
     * The one snackbar shown by getPrev or getNext, kept so that the next successful move can
     * dismiss it.
     */
    public static Snackbar snackbar;

    /**
     * Moves in step with contentListPosition, but only while discover_on is true.
     */
    public static int discover_position = 0;
    public static boolean discover_on = false;

    /**
     * Returns showing, falling back to the first picture of mainList when nothing is showing. If
     * mainList is null or empty, the data is treated as lost: the user is told to restart, a
     * relaunch of Splashscreen is scheduled and the process is ended with System.exit(0), so the
     * splash screen loads everything again.
     */
    public static PicObject getShowing() {
        {
            if (showing == null) {
                if (mainList != null) {
                    if (mainList.size() > 0) {
                        return mainList.get(0);
                    } else {
                        Toast.makeText(MainActivity.acti, "Restart, please!", Toast.LENGTH_LONG).show();
                        Intent mStartActivity = new Intent(MainActivity.acti, Splashscreen.class);
                        // Every restart path in this class uses the same request code with
                        // FLAG_CANCEL_CURRENT, so a newer restart intent replaces one that is
                        // still pending.
                        int mPendingIntentId = 123456;
                        PendingIntent mPendingIntent = PendingIntent.getActivity(MainActivity.acti, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager mgr = (AlarmManager) MainActivity.acti.getSystemService(Context.ALARM_SERVICE);
                        // The alarm is held by the system AlarmManager, so it still fires 100 ms
                        // later even though the process exits on the next line.
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                        System.exit(0);
                    }
                }else {
                    Toast.makeText(MainActivity.acti, "Restart, please!", Toast.LENGTH_LONG).show();
                    Intent mStartActivity = new Intent(MainActivity.acti, Splashscreen.class);
                    int mPendingIntentId = 123456;
                    PendingIntent mPendingIntent = PendingIntent.getActivity(MainActivity.acti, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager mgr = (AlarmManager) MainActivity.acti.getSystemService(Context.ALARM_SERVICE);
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                    System.exit(0);
                }
            }
            return showing;
        }
    }

    public static void setShowing(PicObject showing) {
        ThreadPoolAndBase.showing = showing;
    }

    public static ArrayList<PicObject> pic_day = new ArrayList<>();
    public static int mainListPosition = 0;

    /**
     * The picture currently displayed; written by getPrev, getNext and setShowing, and read
     * through getShowing.
     */
    public static PicObject showing = null;

    /**
     * Reset to 0 whenever createCategoryList builds a new category list.
     */
    public static int currentCategoryPosition = 0;

    /**
     * The categories the user picked, rebuilt by createUserCategories; the discover and unseen
     * lists keep only pictures from these categories.
     */
    public static ArrayList<Category_simple> user_categories = new ArrayList<>();
    /**
     * Null until loaded; getTop50List turns null into an empty list.
     */
    public static ArrayList<PicObject> top50List;
    /**
     * The list currently being browsed; contentListPosition is the index of the showing picture in
     * it.
     */
    public static ArrayList<PicObject> contentList = new ArrayList<PicObject>();
    public static int contentListPosition = 0;

    /**
     * Built by LadeDialogWirdGeladen and returned by getDialogWirdGeladen; null until the first
     * build.
     */
    static dialog_load _dialogWirdGeladen;

    /**
     * Core size equals maximum size, so the pool keeps exactly eight threads; the unbounded
     * LinkedBlockingQueue makes extra tasks wait instead of being rejected. The one-second
     * keep-alive only applies to threads above the core size, and this pool never has any.
     */
    private static final int CORE_POOL_SIZE = 8;
    private static final int MAXIMUM_POOL_SIZE = 8;
    private static final int KEEP_ALIVE_TIME = 1;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    private static BlockingQueue<Runnable> mWorkQueue;

    /**
     * Created by the constructor, or lazily by loadTop50, loadNewcomer and getAllImages when still
     * null; deleteCache does nothing while it is null.
     */
    private static ThreadPoolExecutor mThreadPool;

/**
 * Rebuilds user_categories from categories. It keeps each category that FavoriteStore reports as
 * chosen and leaves out id 11 when the NSFW setting is off. The result is sorted ascending by sort
 * value, for example values 5, 2, 9 end up ordered 2, 5, 9. The new list replaces the field rather
 * than being changed in place.
 */
public static void createUserCategories(){
    {
        ArrayList<Category_simple> filtered_categories = new ArrayList<>();
        // MainActivity's context is preferred and Splashscreen is the fallback, so this works both
        // during startup and later.
        Context context = null;
        if (MainActivity.context != null) {
            context = MainActivity.context;
        } else if (Splashscreen.acti != null) {
            context = Splashscreen.acti;
        }
        boolean NSFW_enabled = true;
        // With neither context available the default of true stays, so no category is left out.
        if (context != null)
        NSFW_enabled = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("NSFW", true);

        for (Category_simple cat: categories.values()) {
            if (FavoriteStore.isCatinList(cat.getID())) {
                if (!NSFW_enabled){
                    if (cat.getID()!=11){
                        filtered_categories.add(cat);
                    }
                } else {
                    filtered_categories.add(cat);
                }
            }
        }
    Collections.sort(filtered_categories, new Comparator<Category_simple>() {
        @Override
        public int compare(Category_simple c1, Category_simple c2) {
            // Subtraction gives ascending order: sort values 3 and 7 give -4, so the category with
            // 3 comes first.
            return c1.getSortvalue() - c2.getSortvalue();
        }
    });

        user_categories = filtered_categories;
    }
}



    public static void setsInstance(ThreadPoolAndBase sInstance) {
        ThreadPoolAndBase.sInstance = sInstance;
    }

    /**
     * Registers itself as the shared instance and always builds a new queue and pool, replacing
     * any pool created earlier through the static loaders.
     */
    public ThreadPoolAndBase() {
        sInstance = this;
        mWorkQueue = new LinkedBlockingQueue<Runnable>();
        mThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
                KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, mWorkQueue);
    }

    /**
     * An empty, unsaved list is returned when nothing is loaded, so callers can iterate without a
     * null check.
     */
    public static ArrayList<PicObject> getTop50List() {
        if (top50List == null) {
            return new ArrayList<PicObject>();
        }
        return top50List;
    }

    /**
     * With the offline preference set, a plain thread tries restoreIndexList. If that returns null
     * it falls back to running getIndexListThread on the pool; otherwise it installs the restored
     * map and reports completion through handleState. Without the preference the download task is
     * queued at once. mThreadPool is used directly, so it must already exist, which the
     * constructor ensures.
     */
    public void init(final Context context){
        if (context.getSharedPreferences("offline", Context.MODE_PRIVATE).getBoolean("offline", false)) {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // Reading from disk happens on the new thread, not on the caller's thread.
                    HashMap<Integer, Category_simple> list = restoreIndexList();
                    if (list == null) {
                        mThreadPool.execute(new getIndexListThread());

                    } else {
                        categories = list;
                        handleState("INDEX_DOWNLOAD_COMPLETED");
                    }
                }
            }).start();
        } else {
            ThreadPoolAndBase.mThreadPool.execute(new getIndexListThread());
        }
    }

    /**
     * Wraps the stream so that every class descriptor is checked before loading. Array names carry
     * one "[" per dimension, which is stripped. Object element types have the form "Lname;" and
     * are unwrapped, so "[Ljava.lang.String;" is checked as java.lang.String. A single letter left
     * over from an array name is a primitive element, for example "[I" leaves "I", and is accepted
     * without a check.
     */
    private static ObjectInputStream openOfflineStream(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String name = desc.getName();
                String element = name;
                while (element.startsWith("[")) {
                    element = element.substring(1);
                }
                if (element.startsWith("L") && element.endsWith(";")) {
                    element = element.substring(1, element.length() - 1);
                } else if (element.length() == 1 && !element.equals(name)) {
                    return super.resolveClass(desc);
                }
                // Any other class must pass isOfflineDataClass; otherwise the read stops with
                // InvalidClassException.
                if (!isOfflineDataClass(element)) {
                    // The restore methods catch this as an IOException and return null, so their
                    // callers fall back to downloading.
                    throw new InvalidClassException(name, "Unexpected class in offline data");
                }
                return super.resolveClass(desc);
            }
        };
    }

    /**
     * Accepts any class in PicObject's package or below it, plus a fixed set of JDK types. Number
     * is listed because serialization also resolves the superclass descriptor of Integer, Long,
     * Double and Float. A new field type added to the stored objects must be allowed here;
     * otherwise every restore fails and the data is downloaded again.
     */
    private static boolean isOfflineDataClass(String name) {
        return name.startsWith(PicObject.class.getPackage().getName() + ".")
                || name.equals("java.util.ArrayList")
                || name.equals("java.util.HashMap")
                || name.equals("java.util.Date")
                || name.equals("java.lang.String")
                || name.equals("java.lang.Number")
                || name.equals("java.lang.Integer")
                || name.equals("java.lang.Long")
                || name.equals("java.lang.Double")
                || name.equals("java.lang.Float")
                || name.equals("java.lang.Boolean");
    }

    /**
     * Reads IndexList.desire from the app-name folder's .Offline directory under external storage.
     * A missing file, a read error, a rejected class or an unknown class is only logged and yields
     * null. The app name comes from Splashscreen.acti, so that field must be set.
     */
    public HashMap<Integer, Category_simple> restoreIndexList() {
        File direct = new File(Environment.getExternalStorageDirectory(), Splashscreen.acti.getString(R.string.app_name)+"/.Offline/");

        File file = new File(direct, "IndexList.desire");

        // The try-with-resources closes the file stream even when readObject throws; the explicit
        // close on the success path closes it through the wrapper first.
        try (FileInputStream fis = new FileInputStream(file)) {
            ObjectInputStream is = openOfflineStream(fis);
            HashMap<Integer, Category_simple> index = (HashMap<Integer, Category_simple>) is.readObject();
            is.close();
            return index;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Same scheme as restoreIndexList for ContentList.desire, giving the full picture list; it
     * also takes the app name from Splashscreen.acti.
     */
    public static ArrayList<PicObject> restoreContentList() {
        File direct = new File(Environment.getExternalStorageDirectory(), Splashscreen.acti.getString(R.string.app_name)+"/.Offline/");

        File file = new File(direct, "ContentList.desire");

        try (FileInputStream fis = new FileInputStream(file)) {
            ObjectInputStream is = openOfflineStream(fis);
            ArrayList<PicObject> list = (ArrayList<PicObject>) is.readObject();
            is.close();
            return list;        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Same scheme for Top250List.desire, but the app name comes from the passed context; loadTop50
     * is the caller here.
     */
    public static ArrayList<PicObject> restoreTop250List(Context context) {
        File direct = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name)+"/.Offline/");

        File file = new File(direct, "Top250List.desire");

        try (FileInputStream fis = new FileInputStream(file)) {
            ObjectInputStream is = openOfflineStream(fis);
            ArrayList<PicObject> list = (ArrayList<PicObject>) is.readObject();
            is.close();
            return list;        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same scheme for NewcomerList.desire; loadNewcomer is the caller here.
     */
    public static ArrayList<PicObject> restoreNewcomerList(Context context) {
        File direct = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name)+"/.Offline/");

        File file = new File(direct, "NewcomerList.desire");

        try (FileInputStream fis = new FileInputStream(file)) {
            ObjectInputStream is = openOfflineStream(fis);
            ArrayList<PicObject> list = (ArrayList<PicObject>) is.readObject();
            is.close();
            return list;        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Every message is logged. Only INDEX_DOWNLOAD_COMPLETED is sent on, as "INDEX_READY", to
     * Splashscreen.handler; other messages, or a null handler, do nothing more.
     */
    public void handleState(String message){
        Log.i(message, "FINISHED"+ MainActivity.handler+message);
        if (Splashscreen.handler != null) {
            // A new Message is needed for each send, because a Message can be queued only once.
            Message msgObj = new Message();
            switch (message) {
                case "INDEX_DOWNLOAD_COMPLETED":
                    msgObj.obj = "INDEX_READY";
                    Splashscreen.handler.sendMessage(msgObj);
                    break;

            }
        }
    }

    public static ThreadPoolAndBase getInstance(){
        return sInstance;
    }

    /**
     * The full picture list, set by the offline path of getAllImages. getShowing and getMainList
     * treat an empty list as lost data and restart the app.
     */
    public static ArrayList<PicObject> mainList = new ArrayList<>();






    /**
     * Collects the mainList pictures that have a category name equal to the name of
     * frag_main_1_placeholder.category_; the list stays empty when that is null. It sorts the
     * result newest first, stores it in currentCategoryList and returns it.
     */
    public static ArrayList<PicObject> createCategoryList(){
        // A single formatter is created for each call and shared by every comparison below.
        final SimpleDateFormat dateFormatDateAndTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        currentCategoryPosition = 0;
        ArrayList<PicObject> categoryList = new ArrayList<>();
        for (PicObject pic : mainList) {
            for (String cat : pic.getCategory()) {
                if (frag_main_1_placeholder.category_ != null) {
                    if (cat.equals(frag_main_1_placeholder.category_.getName())) {
                        categoryList.add(pic);
                    }
                }
            }

        }
        // Sorts ascending by parsed date; the reverse after it gives newest first.
        Collections.sort(categoryList, new Comparator<PicObject>() {


            Date startDateTime1;
            Date startDateTime2;

            @Override
            public int compare(PicObject o1, PicObject o2) {
                // A date that does not parse counts as the oldest.
                try {
                    startDateTime1 = dateFormatDateAndTime.parse(o1.getDate());

                } catch (ParseException e) {
                    e.printStackTrace();
                    startDateTime1 = new Date(0);
                }
                try {
                    startDateTime2 = dateFormatDateAndTime.parse(o2.getDate());

                } catch (ParseException e) {
                    e.printStackTrace();
                    startDateTime2 = new Date(0);
                }

                return startDateTime1.compareTo(startDateTime2);
            }
        });
        // After the reversal, pictures whose date could not be parsed, which count as the oldest,
        // end up at the end.
        Collections.reverse(categoryList);
        currentCategoryList = categoryList;
        return categoryList;
    }


    /**
     * Counts mainList pictures in the named category and subtracts the favorites in that category
     * from FavoriteStore. For example, 40 in the category with 5 of them favorites gives 35.
     */
    public static int countUnseenCategory(String currentCategory) {
        int count = 0;
        for (PicObject pic : mainList) {
            for (String cat : pic.getCategory()) {
                if (cat.equals(currentCategory)) {
                    count += 1;
                }
            }
        }
        int favsCount = FavoriteStore.getFavoritesByCategory(currentCategory);
        Log.e("CountUnseen", "in Cat: "+count+ "in Favs: "+favsCount+ "MAINLIST: "+mainList.size());
        return count - favsCount;
    }

    /**
     * Builds the image URL from getUrl plus getPicName; for plus users (when acti is given)
     * "nobrand/" goes between them, so "base/" and "p1.jpg" give "base/nobrand/p1.jpg". Volley
     * fetches it at full size, since a maximum width and height of 0 mean no limit. The bitmap is
     * saved to the app folder on external storage, and then the save is counted and the file is
     * handed to the media scanner.
     */
    public static void downloadPic(final PicObject obj, final MainActivity acti){
        String url = obj.getUrl().concat(obj.getPicName());
        if (acti != null) {
            if (acti.getSharedPreferences("plus", Context.MODE_PRIVATE).getBoolean("plus", false)) {
                 url = obj.getUrl().concat("nobrand/").concat(obj.getPicName());
            }
        }
        ImageRequest request = new ImageRequest(url, new com.android.volley.Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                // A null bitmap triggers the restart path, with the offline extra set on the
                // splash intent.
                if (response == null){
                    Toast.makeText(acti,"Error, restarting!", Toast.LENGTH_SHORT).show();
                    Intent mStartActivity = new Intent(acti, Splashscreen.class);
                    mStartActivity.putExtra("offline", true);
                    int mPendingIntentId = 123456;
                    PendingIntent mPendingIntent = PendingIntent.getActivity(acti, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager mgr = (AlarmManager) acti.getSystemService(Context.ALARM_SERVICE);
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                    System.exit(0);
                    return;
                }

                File direct = new File(Environment.getExternalStorageDirectory(), MainActivity.context.getString(R.string.app_name));
                // mkdirs also returns false when the folder already exists, so a logged false does
                // not by itself mean failure.
                boolean log = direct.mkdirs();
                Log.e("MKdiRS", "MK: "+log);

                File file = new File(direct, obj.getPicName());
                // An earlier file with the same picture name is replaced.
                if (file.exists()) {
                    file.delete();
                }
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // Saved as JPEG at quality 90 whatever the source format was.
                    response.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.flush();
                    out.close();
                    frag_fullscreen.showSaveDialog(new File(file.getAbsolutePath()));
                } catch (IOException e1) {
                    // Nothing was saved: no count, no scan, and the user is told.
                    e1.printStackTrace();
                    frag_fullscreen.fs_progress.setVisibility(View.INVISIBLE);
                    frag_fullscreen.save.setEnabled(true);
                    Toast.makeText(MainActivity.context, MainActivity.acti.getString(R.string.not_downloaded), Toast.LENGTH_SHORT).show();
                    return;
                } catch (NullPointerException e1){
                    e1.printStackTrace();
                }
                frag_fullscreen.fs_progress.setVisibility(View.INVISIBLE);
                frag_fullscreen.save.setEnabled(true);
                // Counting happens only after a write that did not throw an IOException.
                incrementCounter(obj.getId());
                // The scan makes the new file visible to gallery apps; the callback only logs.
                MediaScannerConnection.scanFile(MainActivity.context, new String[]{file.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                Log.i("ExternalStorage", "-> uri=" + uri);
                            }
                        });
            }
        }, 0, 0, null, null, new com.android.volley.Response.ErrorListener() {
            // A network failure restores the save button and progress indicator and tells the
            // user; nothing is counted.
            public void onErrorResponse(VolleyError error) {
                frag_fullscreen.fs_progress.setVisibility(View.INVISIBLE);
                frag_fullscreen.save.setEnabled(true);
                Toast.makeText(MainActivity.context, MainActivity.acti.getString(R.string.not_downloaded), Toast.LENGTH_SHORT).show();

            }
        });
        // All network calls in this class go through the shared MainActivity.queue.
        MainActivity.queue.add(request);
    }


    /**
     * First it counts every download in the "ADS" preferences. From the third download on, an
     * interstitial is shown on odd totals: 3, 5 and 7 show one, while 1, 2, 4 and 6 do not. Then
     * it pings the server download counter once per picture id.
     */
    public static void incrementCounter(final int id) {
        SharedPreferences prefs_ad = MainActivity.acti.getSharedPreferences("ADS",Context.MODE_PRIVATE);
        int d = prefs_ad.getInt("downs", 0);
        // commit writes the new value before returning; the re-read below then yields d + 1.
        prefs_ad.edit().putInt("downs", d+1).commit();
        int downs = prefs_ad.getInt("downs", 0);
        if (downs >= 3 ) {
            if (downs%2 ==1){
                frag_fullscreen.showInterstitial();
            }
        }

        SharedPreferences prefs =  MainActivity.acti.getSharedPreferences("updateLimitDownload",Context.MODE_PRIVATE);
        // The id's string form is the key, so each picture is reported at most once for each
        // install's preferences.
        boolean alreadyCounted = prefs.getBoolean(String.valueOf(id), false);
        if (!alreadyCounted) {
            // The id is marked before the request is sent and the error listener does nothing, so
            // a failed ping is not tried again for that id.
            prefs.edit().putBoolean(String.valueOf(id), true).apply();
            String counterUrl = "http://counter.example/apps/F5x281OPEX/wap/updateDownloadCounter.php?id=";
            String changedLink = counterUrl.concat(String.valueOf(id));
            StringRequest sr = new StringRequest(Request.Method.GET, changedLink, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            MainActivity.queue.add(sr);
        }
    }


    /**
     * Same once-per-id ping as the download counter, tracked in the "updateLimitFav" preferences.
     */
    public static void incrementFavCounter(final int id){
        SharedPreferences prefs =  MainActivity.acti.getSharedPreferences("updateLimitFav",Context.MODE_PRIVATE);
        boolean alreadyCounted = prefs.getBoolean(String.valueOf(id), false);
        if (!alreadyCounted) {
            prefs.edit().putBoolean(String.valueOf(id), true).apply();
            String counterUrl = "http://counter.example/apps/F5x281OPEX/wap/updateFavoritesCounter.php?id=";
            String changedLink = counterUrl.concat(String.valueOf(id));
            StringRequest sr = new StringRequest(Request.Method.GET, changedLink, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            MainActivity.queue.add(sr);
        }
    }

    /**
     * Same once-per-id ping, tracked in the "updateLimitShare" preferences.
     */
    public static void incrementShareCounter(final int id){
        SharedPreferences prefs =  MainActivity.acti.getSharedPreferences("updateLimitShare",Context.MODE_PRIVATE);
        boolean alreadyCounted = prefs.getBoolean(String.valueOf(id), false);
        if (!alreadyCounted) {
            prefs.edit().putBoolean(String.valueOf(id), true).apply();
            String counterUrl = "http://counter.example/apps/F5x281OPEX/wap/updateSharesCounter.php?id=";
            String changedLink = counterUrl.concat(String.valueOf(id));
            StringRequest sr = new StringRequest(Request.Method.GET, changedLink, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            MainActivity.queue.add(sr);
        }
    }


    /**
     * With the offline preference set, a plain thread tries restoreTop250List. On success it
     * installs the list and posts frag_top50.refresh to the main looper, because views may only be
     * touched there. Otherwise, or without the preference, Top50LoadThread runs on the pool, which
     * is created first if still null.
     */
    public static void loadTop50(final Context context){
        if (context.getSharedPreferences("offline", Context.MODE_PRIVATE).getBoolean("offline", false)) {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    ArrayList<PicObject> list = restoreTop250List(context);
                    if (list == null) {
                        if (mThreadPool == null) {
                            mWorkQueue = new LinkedBlockingQueue<Runnable>();
                            mThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
                                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, mWorkQueue);
                            mThreadPool.execute(new Top50LoadThread());
                        } else {
                            mThreadPool.execute(new Top50LoadThread());
                        }

                    } else {
                        top50List = list;
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                frag_top50.refresh();
                            }
                        });
                    }
                }
            }).start();


        } else {
            if (mThreadPool == null) {
                mWorkQueue = new LinkedBlockingQueue<Runnable>();
                mThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
                        KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, mWorkQueue);
                mThreadPool.execute(new Top50LoadThread());
            } else {
                mThreadPool.execute(new Top50LoadThread());
            }
        }
    }

    /**
     * Same flow as loadTop50 for the newcomer list, refreshing frag_newcomer when restored data is
     * used.
     */
    public static void loadNewcomer(final Context context){
        if (context.getSharedPreferences("offline", Context.MODE_PRIVATE).getBoolean("offline", false)) {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    ArrayList<PicObject> list = restoreNewcomerList(context);
                    if (list == null) {
                        if (mThreadPool == null) {
                            mWorkQueue = new LinkedBlockingQueue<Runnable>();
                            mThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
                                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, mWorkQueue);
                            mThreadPool.execute(new NewcomerLoadThread());
                        } else {
                            mThreadPool.execute(new NewcomerLoadThread());
                        }

                    } else {
                        newcomerList = list;
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                frag_newcomer.refresh();
                            }
                        });
                    }
                }
            }).start();

        } else {
            if (mThreadPool == null) {
                mWorkQueue = new LinkedBlockingQueue<Runnable>();
                mThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
                        KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, mWorkQueue);
                mThreadPool.execute(new NewcomerLoadThread());
            } else {
                mThreadPool.execute(new NewcomerLoadThread());
            }
        }
    }

    /**
     * Builds a shuffled list of unseen pictures in the user's categories. If the list has
     * pictures, it shows the unseen view and opens full-screen mode 3; otherwise it shows a toast.
     * The build goes through getMainList, which restarts the app when mainList is empty.
     */
    public static void loadUnseen(){
        unseenList = createRandomUnseenWithCategories();
        if (unseenList.size() > 0){
            frag_main_2.unseen.setVisibility(View.VISIBLE);
            MainActivity.showFullScreen(3);
        } else {
            Toast.makeText(MainActivity.context, MainActivity.acti.getString(R.string.no_unseen), Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Steps back one picture when the previous index is valid. It sets showing, decreases
     * contentListPosition and, in discover mode, discover_position. For example, with size 5 and
     * position 3 it shows index 2. At position 0 a snackbar with an OK action appears instead, but
     * only when the list holds more than one picture.
     */
    public void getPrev() {
        Log.e("GET PREV", "sd"+ contentList.size()+ " | " + contentListPosition);
        if (contentList.size() > contentListPosition && contentListPosition -1 >= 0) {
            if (snackbar != null) {
                snackbar.dismiss();
            }

            showing = contentList.get(contentListPosition - 1);

            contentListPosition--;
            if (discover_on){
                discover_position-=1;
            }

        } else {
            if (contentList == null){
                return;
            }
            if (contentList.size() > 1) {
                snackbar = Snackbar
                        .make(MainActivity.acti.findViewById(R.id.main_content), MainActivity.acti.getString(R.string.wrong_direction), Snackbar.LENGTH_LONG);
                snackbar.setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        snackbar.dismiss();
                    }
                });
                snackbar.setActionTextColor(Color.RED);
                snackbar.show();
            }
        }
    }

    /**
     * Steps forward one picture when the next index exists. With size 10 and position 2, it
     * prefetches indexes 3 to 5, shows index 3 and sets the position to 3. At position 9 an
     * end-of-list snackbar appears, again only for lists of more than one picture. This snackbar
     * is anchored on android.R.id.content, while getPrev uses main_content.
     */
    public void getNext() {
        Log.e("GET Next", "sd"+ contentList.size()+ " | " + contentListPosition);
        if (contentList.size() > contentListPosition + 1 && contentListPosition + 1 > 0) {
            if (snackbar != null) {
                snackbar.dismiss();
            }
            // Called before the position increases, so the prefetch covers the picture about to be
            // shown and the two after it.
            fetchNext();

            showing = contentList.get(contentListPosition + 1);

            contentListPosition++;

            if (discover_on) {

                discover_position += 1;
            }

        } else {
            if (contentList == null){
                return;
            }
            if (contentList.size() > 1) {
                snackbar = Snackbar
                        .make(MainActivity.acti.findViewById(android.R.id.content), MainActivity.acti.getString(R.string.end_list), Snackbar.LENGTH_LONG);
                snackbar.setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        snackbar.dismiss();
                    }
                });
                snackbar.setActionTextColor(Color.RED);
                snackbar.show();
            }
        }
    }
    /**
     * Warms Picasso's cache for up to three pictures after contentListPosition, each both plain
     * and blurred; the blurred request has its own cache key, so both versions are stored. Every
     * index is bounds-checked, so with size 10 and position 8 only index 9 is fetched.
     */
    public static void fetchNext(){
        String x = "";
        // True only for API level 20, the one version between KITKAT (19) and LOLLIPOP (21). There
        // the "/max480/" segment is used and the plus "nobrand/" path is skipped.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP && android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
            x = "/max480/";
        }
        String url = "";

        boolean b = MainActivity.acti.getSharedPreferences("plus", Context.MODE_PRIVATE).getBoolean("plus",false);

        if (contentListPosition + 1 < contentList.size()) {
            if (b && x.equals("")) {
                url = contentList.get(contentListPosition + 1).getUrl().concat("nobrand/").concat(contentList.get(contentListPosition + 1).getPicName());
            } else {
                url = contentList.get(contentListPosition + 1).getUrl().concat(x).concat(contentList.get(contentListPosition + 1).getPicName());
            }

            Picasso.with(MainActivity.context).load(url).fetch();
            Picasso.with(MainActivity.context).load(url).transform(new BlurTransformation(MainActivity.context)).fetch();

        }

        if (contentListPosition + 2 < contentList.size()) {
            if (b && x.equals("")) {
                url = contentList.get(contentListPosition + 2).getUrl().concat("nobrand/").concat(contentList.get(contentListPosition + 2).getPicName());
            } else {
                url = contentList.get(contentListPosition + 2).getUrl().concat(x).concat(contentList.get(contentListPosition + 2).getPicName());
            }

            Picasso.with(MainActivity.context).load(url).fetch();
            Picasso.with(MainActivity.context).load(url).transform(new BlurTransformation(MainActivity.context)).fetch();

        }

        if (contentListPosition + 3 < contentList.size()) {
            if (b && x.equals("")) {
                url = contentList.get(contentListPosition + 3).getUrl().concat("nobrand/").concat(contentList.get(contentListPosition + 3).getPicName());
            } else {
                url = contentList.get(contentListPosition + 3).getUrl().concat(x).concat(contentList.get(contentListPosition + 3).getPicName());
            }

            Picasso.with(MainActivity.context).load(url).fetch();
            Picasso.with(MainActivity.context).load(url).transform(new BlurTransformation(MainActivity.context)).fetch();
        }
    }

    /**
     * Replaces favoriteList with whatever FavoriteStore returns; earlier references keep the old
     * list.
     */
    public static void refreshFavList(){
        favoriteList = FavoriteStore.getFavorites();
    }

    /**
     * With the offline preference set, a plain thread tries restoreContentList. On success it sets
     * mainList and posts Splashscreen.allPicCallback to the main looper. Otherwise, or without the
     * preference, LoadAllPicturesThread runs on the pool, which is created first if still null.
     */
    public static void getAllImages(final Context context) {
        if (context.getSharedPreferences("offline", Context.MODE_PRIVATE).getBoolean("offline", false)) {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    ArrayList<PicObject> list = restoreContentList();
                    if (list == null) {
                        if (mThreadPool == null) {
                            mWorkQueue = new LinkedBlockingQueue<Runnable>();
                            mThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
                                    KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, mWorkQueue);
                            mThreadPool.execute(new LoadAllPicturesThread(context));
                        } else {
                            mThreadPool.execute(new LoadAllPicturesThread(context));
                        }

                    } else {
                        Log.e("WRONG WAy", "WY");
                        Handler handler = new Handler(context.getMainLooper());
                        // mainList is assigned before the callback is posted, so the callback
                        // always sees the restored list.
                        mainList = list;


                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Splashscreen.allPicCallback();
                            }
                        });
                    }
                }
            }).start();

        } else {
            if (mThreadPool == null) {
                mWorkQueue = new LinkedBlockingQueue<Runnable>();
                mThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
                        KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, mWorkQueue);
                mThreadPool.execute(new LoadAllPicturesThread(context));
            } else {
                mThreadPool.execute(new LoadAllPicturesThread(context));
            }
        }

    }


    /**
     * Returns an empty list, not null, while nothing has loaded.
     */
    public static ArrayList<PicObject> getNewcomerList() {
        if (newcomerList == null) {
            return new ArrayList<PicObject>();
        }
        return newcomerList;
    }


    /**
     * Counts the share first, even when it later stops on a null context or an error. It takes the
     * bitmap shown in frag_fullscreen.cover, inserts it into MediaStore to get a content URI and
     * opens a chooser for ACTION_SEND with the image and a text. The drawable is expected to be a
     * BitmapDrawable.
     */
    public static void share(Context context, int id) {
        incrementShareCounter(id);
        if (context == null) {return;}
        try {
            Drawable mDrawable=frag_fullscreen.cover.getDrawable();
            if (mDrawable == null){
                Toast.makeText(context, "Error 403. Restart, please!", Toast.LENGTH_SHORT).show();
                return;
            }
            Bitmap mBitmap = ((BitmapDrawable)mDrawable).getBitmap();
            String path = android.provider.MediaStore.Images.Media.insertImage(context.getContentResolver(), mBitmap, MainActivity.context.getString(R.string.app_name), null);
            // insertImage returns null when the insert fails, and then there is no URI to share.
            if (path == null){
                Toast.makeText(context, "Error 405. Restart, please!", Toast.LENGTH_SHORT).show();
                return;
            }
            Uri imageUri =  Uri.parse(path);
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            // NEW_TASK is set so the send intent can start from a non-activity context.
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share.putExtra(Intent.EXTRA_STREAM, imageUri);
            share.setType("image/*");
            String string = MainActivity.context.getString(R.string.share_add);
            // Half of the time a random coin flip replaces the share_add text with a fixed promo
            // line in German or English, chosen by getLanguage.
            if (getLanguage().equals("DE")){
                if (new Random().nextBoolean()) { string = "Dieses und knapp 1000 noch coolere Bilder findest du in der App »Profilbilder mit SWAG«! (Zur App: https://apps.example//wap/picshare)"; }
            } else {
                if (new Random().nextBoolean()) { string = "You can find this and many other images in the App 'SWAG Profile Photos'!! (App: https://apps.example//wap/picshare)"; }
            }

            share.putExtra(android.content.Intent.EXTRA_TEXT, string == null ? "" : string);
            MainActivity.acti.startActivity(Intent.createChooser(share, "Share"));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the loading dialog with no title, the dia_load layout, a transparent background and
     * wrap-content size. It cannot be dismissed by back or outside taps. Each call replaces the
     * stored dialog.
     */
    public static void LadeDialogWirdGeladen(Context context) {

        _dialogWirdGeladen = new dialog_load(context);
        _dialogWirdGeladen.requestWindowFeature(Window.FEATURE_NO_TITLE);
        _dialogWirdGeladen.setContentView(R.layout.dia_load);
        _dialogWirdGeladen.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copying the current attributes first means only width and height change.
        lp.copyFrom(_dialogWirdGeladen.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        _dialogWirdGeladen.getWindow().setAttributes(lp);

        _dialogWirdGeladen.setCancelable(false);
        _dialogWirdGeladen.init();
    }

    /**
     * Opens the link with ACTION_VIEW; when no app can handle it, a toast is shown instead of a
     * crash.
     */
    public static void ShowInPlaystore(Context context, String link) {
        Uri uri = Uri.parse(link);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, MainActivity.acti.getString(R.string.not_downloaded), Toast.LENGTH_LONG).show();
        }
    }
    public static dialog_load getDialogWirdGeladen() {
        return _dialogWirdGeladen;
    }

    /**
     * Deletes the app cache directory in the background on the pool, and does nothing while the
     * pool or the context is null. Any exception in the deletion is swallowed.
     */
    public static void deleteCache(final Context context) {
        if (mThreadPool != null && context != null) {
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        File dir = context.getCacheDir();
                        deleteDir(dir);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Deletes depth first, because File.delete only removes empty directories. It stops at the
     * first child that cannot be deleted, leaving the rest, and returns false. Null or a path that
     * does not exist also gives false. The given directory itself is removed as well.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }


    //Whole main list, filtered by the user's categories and shuffled
    public static ArrayList<PicObject> createRandomDiscoverAllWithCategories() {
        // getMainList restarts the app when mainList is empty. The copies of mainList and
        // user_categories work on a snapshot, so later changes to those lists do not affect this
        // loop.
        ArrayList<PicObject> all = new ArrayList<>(getMainList(MainActivity.acti));
        ArrayList<PicObject> inUserCategories = new ArrayList<PicObject>();
        ArrayList<String> fav_cats_names=new ArrayList<>();
        ArrayList<Category_simple> fav_cats = new ArrayList<>(user_categories);

        for (Category_simple cat : fav_cats) {
            fav_cats_names.add(cat.getName());
        }

        // A picture is kept when any of its category names matches one of the user's category
        // names.
        for (PicObject pic : all) {
            boolean contains = false;
            for (String cat: pic.getCategory()){
                if (fav_cats_names.contains(cat)){
                    contains = true;
                }
            }
            if (contains){
                inUserCategories.add(pic);
            }
        }
        // Shuffles the filtered list, so each call gives a new order.
        Collections.shuffle(inUserCategories);
        return  inUserCategories;
    }

    /**
     * Returns the live mainList, not a copy, when it has pictures. Otherwise it schedules a
     * relaunch of Splashscreen and exits the process; with a null context it exits without
     * scheduling the relaunch.
     */
    public static ArrayList<PicObject> getMainList(Context context){
        if (mainList != null && mainList.size() != 0){
            return mainList;
        } else {
            if (context == null) {
                System.exit(0);
            }
            Intent mStartActivity = new Intent(context, Splashscreen.class);
            int mPendingIntentId = 123456;
            PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
            System.exit(0);
        }
        return new ArrayList<>();
    }


    /**
     * Same filter and shuffle as createRandomDiscoverAllWithCategories, but it starts from the
     * pictures SeenStore reports as unseen within mainList.
     */
    public static ArrayList<PicObject> createRandomUnseenWithCategories() {
        ArrayList<PicObject> unseen = new ArrayList<>(SeenStore.getUnseenList(getMainList(MainActivity.acti)));
        ArrayList<PicObject> inUserCategories = new ArrayList<PicObject>();
        ArrayList<String> fav_cats_names=new ArrayList<>();
        ArrayList<Category_simple> fav_cats = new ArrayList<>(user_categories);

        for (Category_simple cat : fav_cats) {
            fav_cats_names.add(cat.getName());
        }

        for (PicObject pic : unseen) {
           boolean contains = false;
            for (String cat: pic.getCategory()){
                if (fav_cats_names.contains(cat)){
                    contains = true;
                }
            }
            if (contains){
                inUserCategories.add(pic);
            }
        }
        Collections.shuffle(inUserCategories);
        return  inUserCategories;
    }

    public static void startAdRemoval(){
        // Runs the billing task on AsyncTask's shared thread pool, so it does not wait behind
        // other tasks on the default serial executor.
        new StartInAppBilling().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[0]);
    }

    /**
     * Returns the color of the first category whose name matches, ignoring case, or "#000000" when
     * none does. If several names match, HashMap iteration order decides which one is returned.
     */
    public static String getColor(String name){
        Log.e("COLOR TPB", "name"+name);
        for (Category_simple cat : categories.values()) {
            if (cat.getName().equalsIgnoreCase(name)) {
                Log.e("COLOR TPB", "COL"+cat.getColor());
                return cat.getColor();
            }
        }
        return "#000000";
    }





    /**
     * Returns "DE" when the device's default language is German and "EN" for every other language;
     * share uses it to pick its promo text.
     */
    public static String getLanguage(){
        if ( Locale.getDefault().getLanguage().equals( new Locale("de").getLanguage() )) {
            return "DE";
        } else {
            return "EN";
        }
    }
}
