/*
 * Downloads the category index during startup and stores it in ThreadPoolAndBase.categories. run
 * queues a GET for the sorted category array on Splashscreen.queue. The response is parsed into
 * Category_simple objects keyed by ID, new categories are registered in FavoriteStore, and a
 * non-empty map is reported through handleState("INDEX_DOWNLOAD_COMPLETED"). If the first request
 * fails, a server-problem Snackbar appears and one identical request with a longer retry policy is
 * queued. If that one fails too, the close-app screen is shown or the process exits.
 */
package wap.desireapps.com.whatsappprofilbilder.Threads;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wap.desireapps.com.whatsappprofilbilder.Helper.FavoriteStore;
import wap.desireapps.com.whatsappprofilbilder.Helper.ThreadPoolAndBase;
import wap.desireapps.com.whatsappprofilbilder.Objects.Category_simple;
import wap.desireapps.com.whatsappprofilbilder.R;
import wap.desireapps.com.whatsappprofilbilder.Splashscreen;

public class getIndexListThread implements Runnable{
/**
 * Shared instance whose handleState receives the completion signal that lets startup continue.
 */
ThreadPoolAndBase mThreadPool=ThreadPoolAndBase.getInstance();

    @Override
    public void run() {
        String url="http://picserver.example/apps/F5x281OPEX/wap/getCategories.php?sort=1&countryCode="+ThreadPoolAndBase.getLanguage();
         JsonArrayRequest jsonArrayRequest=new JsonArrayRequest(Request.Method.GET, url,  new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                HashMap<Integer, Category_simple> map = new HashMap<Integer, Category_simple>();
                // Splashscreen.acti must be set when a response arrives; the START preferences
                // hold the first-start flag.
                SharedPreferences sharedPreferences=Splashscreen.acti.getSharedPreferences("START",Context.MODE_PRIVATE);
                boolean first=sharedPreferences.getBoolean("first",true);
                if(first){
                    // The flag is cleared as soon as it is read, so only the first successful
                    // index load of an install treats every category as new; the local first stays
                    // true for this whole response.
                    sharedPreferences.edit().putBoolean("first",false).apply();
                }
                // Declared outside the loop: id and name are reset on a failed read, but thumb,
                // sort and color keep the previous entry's value when their field is missing.
                JSONObject categori = null;
                int id=0;
                String name = null;
                String thumb = "";
                int sort=0;
                String color="";
                for (int i = 0; i < response.length(); i++) {
                    try {
                        categori = response.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        // A missing ID falls back to 0, so several such entries share key 0 and
                        // the last one wins in the map.
                        id=Integer.parseInt (categori.get("ID").toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        id=0;
                    }
                    try {
                        name=categori.get("Name").toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        name=null;
                    }
                    try {
                        thumb=categori.get("Imagepath").toString();
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                    try {
                        sort=Integer.parseInt(categori.get("Sort").toString());
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                    try {
                        color=categori.get("Color").toString();
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                    // A duplicate ID overwrites the earlier Category_simple, so the last entry in
                    // the array is kept.
                    map.put(id, new Category_simple(id, name, thumb,sort,color));

                    //Only add category if is first start or hes new else keep it as it is
                    if(first){
                        // Example: on first start, IDs 3 and 7 both go into the list and the known
                        // set. On a later start where only 3 is known, just 7 is added, and 3's
                        // list membership is left unchanged.
                        FavoriteStore.addCategoryToList(id);
                        FavoriteStore.addCategoryToKnown(id);
                    }else if(!FavoriteStore.isCategoryKnow(id)){
                        FavoriteStore.addCategoryToList(id);
                        FavoriteStore.addCategoryToKnown(id);
                    }

                }
                //Put categories to threadpool class
                ThreadPoolAndBase.categories = map;
                // Only a non-empty map signals completion; an empty array skips handleState.
                if(map.size()>0) {

                    mThreadPool.handleState("INDEX_DOWNLOAD_COMPLETED");
                } else {
                    // Without categories there is nothing to show: the close-app screen says so.
                    Splashscreen.showCloseApp();
                }
            }
        }, new Response.ErrorListener() {

             @Override
             public void onErrorResponse(VolleyError error) {

                 // Without the splash activity no Snackbar is shown, but the second request is
                 // still queued below.
                 if(Splashscreen.acti!=null){
                     // A null application context returns here, before the second request is
                     // queued, so no further attempt is made.
                     if(Splashscreen.acti.getApplicationContext()==null)
                         return;
                     // The Snackbar stays up indefinitely, and nothing in this class dismisses it.
                     Snackbar snackbar = Snackbar.make(Splashscreen.acti.findViewById(R.id.spash_container), "Server problems. Please stand by..", Snackbar.LENGTH_INDEFINITE);
                     snackbar.show();
                 }
                 // The second and last attempt at the same URL. Its success path repeats the
                 // parsing above unchanged, so a change to one copy must also be made in the
                 // other.
                 JsonArrayRequest jsonArrayRequest=new JsonArrayRequest(Request.Method.GET, url,  new Response.Listener<JSONArray>() {
                     @Override
                     public void onResponse(JSONArray response) {
                         HashMap<Integer, Category_simple> map = new HashMap<Integer, Category_simple>();
                         SharedPreferences sharedPreferences=Splashscreen.acti.getSharedPreferences("START",Context.MODE_PRIVATE);
                         boolean first=sharedPreferences.getBoolean("first",true);
                         if(first){
                             sharedPreferences.edit().putBoolean("first",false).apply();
                         }
                         JSONObject categori = null;
                         int id=0;
                         String name = null;
                         String thumb = "";
                         int sort=0;
                         String color="";
                         for (int i = 0; i < response.length(); i++) {
                             try {
                                 categori = response.getJSONObject(i);
                             } catch (JSONException e) {
                                 e.printStackTrace();
                             }

                             try {
                                 id=Integer.parseInt (categori.get("ID").toString());
                             } catch (JSONException e) {
                                 e.printStackTrace();
                                 id=0;
                             }
                             try {
                                 name=categori.get("Name").toString();
                             } catch (JSONException e) {
                                 e.printStackTrace();
                                 name=null;
                             }
                             try {
                                 thumb=categori.get("Imagepath").toString();
                             } catch (JSONException e) {
                                 e.printStackTrace();

                             }
                             try {
                                 sort=Integer.parseInt(categori.get("Sort").toString());
                             } catch (JSONException e) {
                                 e.printStackTrace();

                             }
                             try {
                                 color=categori.get("Color").toString();
                             } catch (JSONException e) {
                                 e.printStackTrace();

                             }
                             map.put(id, new Category_simple(id, name, thumb,sort,color));

                             //Only add category if is first start or hes new else keep it as it is
                             if(first){
                                 FavoriteStore.addCategoryToList(id);
                                 FavoriteStore.addCategoryToKnown(id);
                             }else if(!FavoriteStore.isCategoryKnow(id)){
                                 FavoriteStore.addCategoryToList(id);
                                 FavoriteStore.addCategoryToKnown(id);
                             }

                         }
                         //Put categories to threadpool class
                         ThreadPoolAndBase.categories = map;
                         if(map.size()>0) {

                             mThreadPool.handleState("INDEX_DOWNLOAD_COMPLETED");
                         } else {
                             Splashscreen.showCloseApp();
                         }
                     }
                 }, new Response.ErrorListener() {

                     @Override
                     public void onErrorResponse(VolleyError error) {



                         error.printStackTrace();

                         // Final failure: the close-app screen appears when the splash activity
                         // exists; otherwise System.exit(0) ends the process.
                         if(Splashscreen.acti!=null){
                             Splashscreen.showCloseApp();
                         }else{
                             System.exit(0);
                         }

                     }
                 });
                 // Backoff for the second attempt: attempts time out at 8000, 24000, 72000 and
                 // 216000 ms across the first try and three retries.
                 jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                         8000,
                         3,
                         2.f));
                 Splashscreen.queue.add(jsonArrayRequest);

                 // Logs the first failure only after the second request is already queued.
                 Log.e("CATS INDEX LIST SECOND","ERROR"+error);
             }
         });
        // The first attempt is brief: 6000 ms, then one retry at 12000 ms with multiplier 1,
        // before the error listener falls back to the second request.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                6000,
                1,
                1.f));
        // Always uses the splash screen's queue, unlike the picture loaders, which prefer
        // MainActivity.queue.
        Splashscreen.queue.add(jsonArrayRequest);

    }
}
