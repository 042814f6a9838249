/*
 * Loads the Top 50 picture list from the picture server into ThreadPoolAndBase.top50List. run
 * builds the GET URL from the language code and the "plus" setting, reads the NSFW setting into
 * sexy, logs the URL and queues a Volley request. The response listener turns each entry of the
 * images object into a PicObject and drops NSFW pictures unless sexy is set. It then publishes the
 * list and calls frag_top50.refresh, while failures only close the progress dialog of
 * frag_main_2_placeholder.
 */
package wap.desireapps.com.whatsappprofilbilder.Threads;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wap.desireapps.com.whatsappprofilbilder.Fragments.frag_main_2_placeholder;
import wap.desireapps.com.whatsappprofilbilder.Fragments.frag_top50;
import wap.desireapps.com.whatsappprofilbilder.Helper.ThreadPoolAndBase;
import wap.desireapps.com.whatsappprofilbilder.MainActivity;
import wap.desireapps.com.whatsappprofilbilder.Objects.PicObject;
import wap.desireapps.com.whatsappprofilbilder.Splashscreen;

public class Top50LoadThread implements Runnable {
    /**
     * Whether pictures flagged with NSFW 1 are kept. It is read from settings "NSFW" (default
     * true) only when MainActivity.acti is non-null, so without that activity it stays false and
     * such pictures are dropped.
     */
    boolean sexy;

    @Override
    public void run() {
        String url="http://picserver.example/apps/F5x281OPEX/wap/getTop50.php?countryCode="+ThreadPoolAndBase.getLanguage();
        if(MainActivity.acti!=null){
            SharedPreferences plus=MainActivity.acti.getSharedPreferences("plus",Context.MODE_PRIVATE);
            if(plus.getBoolean("plus",false)){
                // Plus subscribers ask for up to 251 entries; otherwise the server's default count
                // applies.
                url="http://picserver.example/apps/F5x281OPEX/wap/getTop50.php?countryCode="+ThreadPoolAndBase.getLanguage()+"&limit=251";
            }
            sexy=MainActivity.acti.getSharedPreferences("settings",Context.MODE_PRIVATE).getBoolean("NSFW",true);

        }
        Log.e("CATE Top 50","ss "+ url);
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A new list for each response, assigned to top50List in one step after all
                // parsing is done.
                ArrayList<PicObject> tempArray=new ArrayList<PicObject>();
                JSONObject images = null;
                try {
                    images=new JSONObject(response.get("images").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply without pictures ends like a failed request.
                    frag_main_2_placeholder.closeProgressDialog();
                    return;
                }


                Iterator<String> keys=images.keys();

                // Unlike the newcomer loader, every kept picture goes into the list, since there
                // is no picture-of-the-day choice here.
                while (keys.hasNext()){
                    ArrayList<String> categories=new ArrayList<String>();
                    JSONObject picJson = null;
                    try {
                        picJson=new JSONObject(images.get(keys.next()).toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        // Categories is a string containing a JSON array; on a parse failure the
                        // picture keeps an empty category list.
                        JSONArray cats=new JSONArray(picJson.getString("Categories"));

                        for (int i = 0; i < cats.length(); i++) {
                            categories.add(cats.get(i).toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    String filename = null;
                    try {
                        filename = picJson.get("Filename").toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String imagepath = null;
                    try {
                        imagepath = picJson.get("Imagepath").toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String source = null;
                    try {
                        source = picJson.get("Source").toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Unreadable fields fall back to null, 0 or false and the picture is still
                    // added, so an entry may carry ID 0.
                    int ID = 0;
                    try {
                        ID = Integer.parseInt(picJson.get("ImageID").toString());
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                    }

                    boolean vip = false;
                    try {
                        // A picture counts as VIP only for the exact string "1".
                        vip = "1".equals(picJson.get("vip").toString());
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        FirebaseCrash.report(e1);
                    }

                    int newcomer_score = 0;
                    try {
                        newcomer_score = Integer.parseInt(picJson.get("newcomerscore").toString());
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                    }

                    int top_score = 0;
                    try {
                        top_score = Integer.parseInt(picJson.get("topscore").toString());
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                    }

                    String Timestamp = null;
                    try {
                        Timestamp = picJson.get("Timestamp").toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    int nsfw = 0;
                    // A missing or non-numeric NSFW value stays 0, and the picture passes the
                    // filter.
                    try {
                        nsfw=Integer.parseInt(picJson.get("NSFW").toString());
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                        FirebaseCrash.report(e);
                    }



                    // Example: with sexy false and pictures with NSFW 0, 1, 0, two entries remain,
                    // in key order.
                    if (sexy) {
                        tempArray.add(new PicObject(ID, imagepath, filename, categories, source, Timestamp, vip,newcomer_score,top_score));
                    } else if (nsfw != 1) {
                        tempArray.add(new PicObject(ID, imagepath, filename, categories, source, Timestamp, vip,newcomer_score,top_score));
                    }
                }


                ThreadPoolAndBase.top50List=tempArray;

                frag_top50.refresh();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                frag_main_2_placeholder.closeProgressDialog();
                Log.e("TOP 50 error","ERROR"+error);

            }

    });
       Log.e("TOP 50 ", "Loading");
       // Three retries with Volley's backoff: attempts time out at 5000, 15000, 45000 and 135000
       // ms before the error listener runs.
       jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
            5000,
            3,
            2.f));
        // Falls back to the splash screen's queue until MainActivity has created its own.
        if(MainActivity.queue!=null)
            MainActivity.queue.add(jsonObjectRequest);
        else
            Splashscreen.queue.add(jsonObjectRequest);

    }
}
