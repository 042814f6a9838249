/*
 * Downloads the picture list for the current language with Volley, turns each JSON entry into a
 * PicObject and hands the result to the splash screen through ThreadPoolAndBase's static fields
 * and Splashscreen.allPicCallback. run() only queues the request; parsing happens in the response
 * listener. That listener filters entries by date and by the NSFW setting read in the constructor,
 * and it compares IDs with those saved by the previous successful load to collect new pictures.
 * After publishing, it saves the current IDs for the next run. If the first request fails, one
 * second request with simpler parsing is sent; if that fails too, the splash activity is finished.
 */
package wap.desireapps.com.whatsappprofilbilder.Threads;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wap.desireapps.com.whatsappprofilbilder.Helper.ThreadPoolAndBase;
import wap.desireapps.com.whatsappprofilbilder.Objects.PicObject;
import wap.desireapps.com.whatsappprofilbilder.R;
import wap.desireapps.com.whatsappprofilbilder.Splashscreen;

public class LoadAllPicturesThread implements Runnable {

    /**
     * Used for SharedPreferences access in the constructor and in the response listener.
     */
    Context context;
    /**
     * True means entries flagged NSFW are kept; it is read once in the constructor, so a later
     * change to the setting needs a new instance.
     */
    boolean sexy;

    public LoadAllPicturesThread(Context context) {
        this.context = context;
        SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Defaults to true when the setting was never stored, so NSFW entries are kept on a fresh
        // install.
        sexy = prefs.getBoolean("NSFW", true);
    }

    /**
     * Saves only the IDs, as a Gson JSON array under pics_saved in the offline preferences; for
     * IDs 3 and 7 the stored text is [3,7]. apply() writes in the background, and any exception is
     * printed and dropped, which leaves the older stored list in place.
     */
    public static void saveOffline(ArrayList<PicObject> list, Context context) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        try {
            for (PicObject one : list) {
                ids.add(one.getId());
            }
            SharedPreferences prefs = context.getSharedPreferences("offline", Context.MODE_PRIVATE);
            Gson gson = new Gson();
            String json = gson.toJson(ids);
            prefs.edit().putString("pics_saved", json).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads back the IDs written by saveOffline; with nothing stored, prefs.getString gives null,
     * Gson returns null for it, and an empty list is returned instead, so callers never get null.
     */
    public ArrayList<Integer> LoadListFromSave(Context context) {

        Gson gson = new Gson();
        SharedPreferences prefs = context.getSharedPreferences("offline", Context.MODE_PRIVATE);
        Type type = new TypeToken<ArrayList<Integer>>() {
        }.getType();
        ArrayList<Integer> ids = gson.fromJson(prefs.getString("pics_saved", null), type);
        if (ids == null) {
            ids = new ArrayList<>();
        }
        return ids;

    }

    @Override
    public void run() {
        // Final so the retry request built in the error listener can reuse it; the country code
        // comes from ThreadPoolAndBase.getLanguage().
        final String url = "https://images.example/apps/F5x281OPEX/wap/getImages.php?countryCode=" + ThreadPoolAndBase.getLanguage();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {

                    // The images value is an object keyed by arbitrary strings, with each value
                    // one picture; it is turned to text and parsed again, and a missing images key
                    // throws JSONException into the outer catch.
                    JSONObject all = new JSONObject(response.get("images").toString());
                    ArrayList<Integer> savedIds = LoadListFromSave(context);
                    ArrayList<PicObject> newImages = new ArrayList<PicObject>();
                    // Taken once per response, so every timestamp is compared with this same
                    // instant; before() is strict, so a timestamp equal to it is kept.
                    Date today = Calendar.getInstance().getTime();
                    // Parses in the device's default time zone and locale.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    ArrayList<PicObject> picList = new ArrayList<PicObject>();
                    Iterator<String> iter = all.keys();
                    while (iter.hasNext()) {
                        // A fresh list per entry, since the PicObject keeps the list itself and
                        // does not copy it.
                        ArrayList<String> categoryList = new ArrayList<>();


                        JSONObject picJson = null;

                        try {
                            picJson = new JSONObject(all.get(iter.next()).toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // Categories holds a JSON array as a string, so it is parsed a second
                            // time; on failure the list stays empty or partly filled and the entry
                            // is still kept.
                            JSONArray categories = new JSONArray(picJson.getString("Categories"));
                            for (int i = 0; i < categories.length(); i++) {
                                categoryList.add(categories.get(i).toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            FirebaseCrash.report(e);

                        }
                        String filename = null;
                        try {
                            // Missing fields leave null here and in the PicObject; the entry is
                            // not dropped for them.
                            filename = picJson.get("Filename").toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            FirebaseCrash.report(e);

                        }
                        String path = null;
                        try {
                            path = picJson.get("Imagepath").toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            FirebaseCrash.report(e);

                        }
                        String src = null;
                        try {
                            src = picJson.get("Source").toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            FirebaseCrash.report(e);

                        }
                        int ImageId = 0;
                        try {
                            // ImageID must be an integer string; otherwise the ID stays 0.
                            ImageId = Integer.parseInt(picJson.get("ImageID").toString());
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                            FirebaseCrash.report(e);

                        }
                        String timestamp = null;
                        try {
                            timestamp = picJson.get("Timestamp").toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            FirebaseCrash.report(e);

                        }
                        boolean vip = false;
                        try {
                            // Only the exact string "1" counts as vip.
                            vip = picJson.get("vip").toString().equals("1");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            FirebaseCrash.report(e);

                        }
                        int newcomerscore = 0;
                        try {
                            // Unlike the fields above, score failures are only printed, not
                            // reported to crash reporting.
                            newcomerscore = Integer.parseInt(picJson.get("newcomerscore").toString());
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                        }
                        int topscore = 0;
                        try {
                            topscore = Integer.parseInt(picJson.get("topscore").toString());
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                        }
                        int nsfw = 0;
                        try {
                            // Only the integer 1 marks an entry as NSFW; a missing or non-numeric
                            // value leaves 0, so the entry is treated as not NSFW.
                            nsfw = Integer.parseInt(picJson.get("NSFW").toString());
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                            FirebaseCrash.report(e);

                        }
                        // Timestamps must match "yyyy-MM-dd HH:mm:ss". An entry whose
                        // timestamp is missing or fails to parse is dropped entirely.
                        if (timestamp == null) {
                            continue;
                        }
                        try {
                            Date convertedDate = formatter.parse(timestamp);
                            // images dated in the future are not shown yet
                            if (today.before(convertedDate)) {


                            } else {
                                // url receives the Imagepath value and text receives the Source
                                // value.
                                PicObject pic = new PicObject(ImageId, path, filename, categoryList, src, timestamp, vip, newcomerscore, topscore);
                                // ids not in the saved list are new since the last start
                                if (!savedIds.contains(ImageId) && savedIds.size() != 0 && (sexy || nsfw != 1)) {
                                    // Requires a non-empty saved list, so on the first launch
                                    // nothing counts as new, and NSFW entries count only when the
                                    // setting allows them. With saved IDs 3 and 7, an entry with
                                    // ID 9 and NSFW 0 is added here, while ID 7 is not. The copy
                                    // shares categoryList with pic.
                                    newImages.add(new PicObject(ImageId, path, filename, categoryList, src, timestamp, vip, newcomerscore, topscore));

                                }

                                // With the setting on, every entry dated now or earlier is kept,
                                // and continue skips the NSFW check below.
                                if (sexy) {
                                    picList.add(pic);
                                    continue;
                                }
                                // With the setting off, only entries whose NSFW value is exactly 1
                                // are dropped.
                                if (nsfw == 1) {
                                    } else {
                                    picList.add(pic);
                                }
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }


                    }
                    // Both static lists are replaced on every successful parse, even when they are
                    // empty.
                    ThreadPoolAndBase.mainList = picList;
                    ThreadPoolAndBase.newImages = newImages;
                    if (picList.size() > 0) {
                        // The first entry in picList becomes ThreadPoolAndBase.showing; which
                        // entry that is follows the JSON object's key iteration order.
                        ThreadPoolAndBase.showing = picList.get(0);
                        Splashscreen.allPicCallback();
                        // Saves the filtered list, so entries hidden by the NSFW setting are not
                        // recorded as seen and can count as new on a later run with the setting
                        // on.
                        saveOffline(picList, context);
                    } else {
                        // With no usable entries, the callback is not called and the saved IDs
                        // stay unchanged.
                        Toast.makeText(Splashscreen.acti, "Error 401. Restart the App, please.", Toast.LENGTH_SHORT).show();
                    }

                    // The flag and the size are joined without a separator, so true and 42 log as
                    // true42.
                    Log.e("ALL SONGS LIST", "SONGS SIZE_ " + sexy + picList.size());

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply without pictures has no usable entries either.
                    Toast.makeText(Splashscreen.acti, "Error 401. Restart the App, please.", Toast.LENGTH_SHORT).show();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The splash activity may already be gone, so the snackbar is only shown when it
                // is set.
                if (Splashscreen.acti != null) {
                    // Indefinite, so the message stays until something dismisses it or the
                    // activity goes away.
                    Snackbar.make(Splashscreen.acti.findViewById(R.id.spash_container), "Server problems. Please stand by..", Snackbar.LENGTH_INDEFINITE).show();
                }
                // retry once; on a second failure the splash screen is closed
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONObject all = null;
                        try {
                            // Unlike the first listener, this one does not filter by date, collect
                            // new images, set ThreadPoolAndBase.showing or save IDs.
                            all = new JSONObject(response.get("images").toString());

                        } catch (JSONException e) {
                            e.printStackTrace();
                            FirebaseCrash.logcat(Log.ERROR,"LOADPICTUREALLTHREAD","response error");
                            FirebaseCrash.report(e);
                            Toast.makeText(Splashscreen.acti, "Error 401. Restart the App, please.", Toast.LENGTH_SHORT).show();
                            // Returns before touching mainList, so the previous value stays.
                            return;
                        }
                        ArrayList<PicObject> picList = new ArrayList<PicObject>();
                        Iterator<String> iter = all.keys();
                        while (iter.hasNext()) {
                            ArrayList<String> categoryList = new ArrayList<>();
                            JSONObject picJson = null;


                            try {
                                picJson = new JSONObject(all.get(iter.next()).toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                JSONArray categories = new JSONArray(picJson.getString("Categories"));
                                for (int i = 0; i < categories.length(); i++) {
                                    categoryList.add(categories.get(i).toString());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                FirebaseCrash.report(e);

                            }
                            String filename = null;
                            try {
                                filename = picJson.get("Filename").toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                FirebaseCrash.report(e);

                            }
                            String path = null;
                            try {
                                path = picJson.get("Imagepath").toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                FirebaseCrash.report(e);

                            }
                            String src = null;
                            try {
                                src = picJson.get("Source").toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                FirebaseCrash.report(e);

                            }
                            int ImageId = 0;
                            try {
                                ImageId = Integer.parseInt(picJson.get("ImageID").toString());
                            } catch (JSONException | NumberFormatException e) {
                                e.printStackTrace();
                                FirebaseCrash.report(e);

                            }
                            String timestamp = null;
                            try {
                                timestamp = picJson.get("Timestamp").toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                FirebaseCrash.report(e);

                            }
                            boolean vip = false;
                            try {
                                vip = picJson.get("vip").toString().equals("1");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                FirebaseCrash.report(e);

                            }
                            int nsfw = 0;
                            try {
                                nsfw = Integer.parseInt(picJson.get("NSFW").toString());
                            } catch (JSONException | NumberFormatException e) {
                                e.printStackTrace();
                                FirebaseCrash.report(e);

                            }
                            int newcomerscore = 0;
                            try {
                                newcomerscore = Integer.parseInt(picJson.get("newcomerscore").toString());
                            } catch (JSONException | NumberFormatException e) {
                                e.printStackTrace();
                            }
                            int topscore = 0;
                            try {
                                topscore = Integer.parseInt(picJson.get("topscore").toString());
                            } catch (JSONException | NumberFormatException e) {
                                e.printStackTrace();
                            }
                            // Same NSFW rule as the first listener: keep all entries with the
                            // setting on, otherwise drop those whose NSFW value is 1.
                            if (sexy) {
                                picList.add(new PicObject(ImageId, path, filename, categoryList, src, timestamp, vip, newcomerscore, topscore));
                                continue;
                            }
                            if (nsfw == 1) {
                            } else {
                                picList.add(new PicObject(ImageId, path, filename, categoryList, src, timestamp, vip, newcomerscore, topscore));
                            }

                        }
                        // Only mainList is replaced here; newImages and showing keep whatever they
                        // held.
                        ThreadPoolAndBase.mainList = picList;

                        if (picList.size() > 0) {
                            Splashscreen.allPicCallback();
                        } else {
                            Toast.makeText(Splashscreen.acti, "Error 401. Restart the App, please.", Toast.LENGTH_SHORT).show();
                        }
                        Log.e("ALL SONGS LIST", "SONGS SIZE_ " + sexy + picList.size());

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("ERROR", "ERROR SPLAS");
                        // On the second failure the splash activity is closed without any picture
                        // list.
                        Splashscreen.acti.finish();
                    }
                });
                // 5000 ms first timeout and up to 3 retries, each timeout grown by twice itself:
                // 5000, 15000, 45000, then 135000 ms. The error listener fires only after all four
                // attempts fail.
                request.setRetryPolicy(new DefaultRetryPolicy(5000,
                        3,
                        2.0f));
                Splashscreen.queue.add(request);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000,
                3,
                2.0f));
        // run() returns right after queuing; all parsing happens later in the listeners on the
        // shared Splashscreen queue.
        Splashscreen.queue.add(request);
    }


}
