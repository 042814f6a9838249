/*
 * Downloads everything needed for offline use and saves it on external storage under the app's
 * hidden ".Offline" folder. That means a category index, a full picture list, a top list and a
 * newcomer list, each fetched as JSON, stored as a Java-serialised file, and followed by a
 * download of every image it names. run() starts a chain driven by one downloadAllHelper: each
 * stage's Finished callback reports progress and starts the next stage, in the order index, index
 * images, picture list, list images, top list, top images, newcomer list, newcomer images.
 * Progress, success and failure go to the globalDownloader given to the constructor. The image
 * stages share the pendingImages counter and use each queue's request-finished listener to detect
 * when a batch is done.
 */
package wap.desireapps.com.whatsappprofilbilder.Threads;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.crash.FirebaseCrash;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wap.desireapps.com.whatsappprofilbilder.Helper.ThreadPoolAndBase;
import wap.desireapps.com.whatsappprofilbilder.MainActivity;
import wap.desireapps.com.whatsappprofilbilder.Objects.Category_simple;
import wap.desireapps.com.whatsappprofilbilder.Objects.PicObject;
import wap.desireapps.com.whatsappprofilbilder.R;

/**
 * run() must execute before any stage method, because it creates the queues they add requests to.
 * Calling the public downloadIndex on a fresh instance would hit a null queue.
 */
public class DownloadAllThread implements Runnable{

    /**
     * The caller's view of the run. progressUpdate gets a step out of a total of 20 plus a status
     * text, finished() follows the last image stage, and failed(...) carries the error text of the
     * stage that broke the chain.
     */
    public interface globalDownloader{
        /**
         * Progress update
         * @param actualStep actual step
         * @param allSteps all steps to make
         * @param description Current State Description
         */
        void progressUpdate(int actualStep, int allSteps, String description);

        /**
         * called when everything finished
         */
        void finished();

        /**
         * called when anything failed
         * @param description error description
         */
        void failed(String description);

    }

    /**
     * Internal stage protocol. Each data set has a list download pair, a save pair and an image
     * pair, and a Finished call hands its data on so the implementer can start the next step with
     * it.
     */
    interface downloadAllHelper{
        //Index
        void IndexFinished(HashMap<Integer, Category_simple> content);
        void IndexFailed(String Error);
        void IndexSaveFinished(HashMap<Integer, Category_simple> content);
        void IndexSaveFailed(String Error);
        void IndexImageDownloadFinished(HashMap<Integer, Category_simple> content);


        void PicListFinished(ArrayList<PicObject> content);
        void PicListFailed(String Error);
        void PicListSaveFinished(ArrayList<PicObject> content);
        void PicListSaveFailed(String Error);
        void PicListImagesFinished(ArrayList<PicObject> content);
        void PicListImagesFailed();

        //Top250
        void Top250ListFinished(ArrayList<PicObject> content);
        void Top250ListFailed(String Error);
        void Top250ListSaveFinished(ArrayList<PicObject> content);
        void Top250ListSaveFailed(String Error);
        void Top250ImageFinished();
        void Top250ImageFailed(String Error);

        //Newcomer
        void NewcomerListFinished(ArrayList<PicObject> content);
        void NewcomerListFailed(String Error);
        void NewcomerListSaveFinished(ArrayList<PicObject> content);
        void NewcomerListSaveFailed(String Error);
        void NewcomerImageFinished();
        void NewcomerImageFailed(String Error);
    }

    /**
     * The only state kept from the constructor; every progress, finish and failure report of the
     * run goes here.
     */
    globalDownloader GlobeDownloader;

    /**
     * Only the listener is kept. The context argument is not stored; queues and file paths use
     * MainActivity.context.
     */
    public DownloadAllThread(Context context, globalDownloader dialog){
        GlobeDownloader = dialog;
    }

    /**
     * Serves the index list, the index images and all three JSON list requests. Each of the other
     * three queues serves exactly one image stage, so that stage's finish listener counts only its
     * own images.
     */
    RequestQueue queue;
    RequestQueue queueTop250;
    RequestQueue queuePicList;
    RequestQueue queueNewcomer;

    @Override
    public void run() {
        // Step 0 of 20 is reported before any queue exists or any request is sent.
        GlobeDownloader.progressUpdate(0,20,"Downloade Index...");
        queue = Volley.newRequestQueue(MainActivity.context);
        queueTop250 = Volley.newRequestQueue(MainActivity.context);
        queueNewcomer = Volley.newRequestQueue(MainActivity.context);
        queuePicList = Volley.newRequestQueue(MainActivity.context);

        // This one anonymous helper holds the whole sequence. Each callback passes itself on as
        // "this", so every stage reports back to the same instance and the next step always starts
        // from the previous step's success callback.
        downloadIndex(new downloadAllHelper() {

            //Index==================================================

            @Override
            public void IndexFinished(HashMap<Integer, Category_simple> content) {
                Log.e("FINISHED","INDEX" + content.size());
                // The index is saved before its images are fetched, so IndexList.desire exists
                // even if an image later fails.
                GlobeDownloader.progressUpdate(1,20,"Speichere Index...");
                saveIndex(content, this);
            }

            @Override
            public void IndexFailed(String Error) {
                GlobeDownloader.failed(Error);
            }

            @Override
            public void IndexSaveFinished(HashMap<Integer, Category_simple> content) {
                Log.e("FINISHED","INDEX SAVE" + content.size());
                // Saving succeeded; index images are fetched next, and the next progress report
                // jumps straight to step 5.
                GlobeDownloader.progressUpdate(2,20,"Downloade | Speichere Indexbilder...");
                downloadIndexImages(content, this);
            }

            @Override
            public void IndexSaveFailed(String Error) {
                GlobeDownloader.failed(Error);
            }

            @Override
            public void IndexImageDownloadFinished(HashMap<Integer, Category_simple> content) {
                Log.e("FINISHED","INDEX DOWNLOAD");
                // The index map is not passed on. The picture list is fetched on its own, and both
                // this call and PicListFinished report step 5.
                GlobeDownloader.progressUpdate(5,20,"Downloade gesamte Bilderliste...");
                downloadPicList(this);
            }

            //PicList=================================================

            @Override
            public void PicListFinished(ArrayList<PicObject> content) {
                Log.e("FINISHED","PIC LIST FINISHED");
                GlobeDownloader.progressUpdate(5,20,"Speichere gesamte Bilderliste...");
                // The list arrives with at least one entry, because downloadPicList reports an
                // empty result as a failure instead.
                savePicList(content, this);
            }

            @Override
            public void PicListFailed(String Error) {
                Log.e("FAILED","PIC LIST " + Error);
                // A failure stops the chain, since no later stage is started from here.
                GlobeDownloader.failed(Error);
            }

            @Override
            public void PicListSaveFinished(ArrayList<PicObject> content) {
                Log.e("FINISHED","PIC LIST SAVE");
                GlobeDownloader.progressUpdate(10,20,"Downloade gesamte Bilder...");
                // Step 10 is reported when the picture images are queued on queuePicList; step 12
                // follows once every one of them has finished.
                downloadPicListImages(content,this);
            }

            @Override
            public void PicListSaveFailed(String Error) {
                Log.e("FAILED","PIC LIST SAVE " + Error);
                GlobeDownloader.failed(Error);
            }

            @Override
            public void PicListImagesFinished(ArrayList<PicObject> content) {
                GlobeDownloader.progressUpdate(12,20,"Downloade Top250 Liste...");
                // The top list request goes on the shared queue, not on queueTop250, which is kept
                // for the top images.
                downloadTop250List(this);
            }

            @Override
            public void PicListImagesFailed() {

            }

            //Top250List=============================================

            @Override
            public void Top250ListFinished(ArrayList<PicObject> content) {
                GlobeDownloader.progressUpdate(13,20,"Speichere Top250 Liste...");
                // An empty top list still reaches here, because downloadTop250List reports success
                // without a size check.
                saveTop250List(content,this);
            }

            @Override
            public void Top250ListFailed(String Error) {
                GlobeDownloader.failed(Error);
            }

            @Override
            public void Top250ListSaveFinished(ArrayList<PicObject> content) {
                GlobeDownloader.progressUpdate(14,20,"Downloade | Speichere Top250 Bilder...");
                // The top images go into the same GeneralContent folder as the picture list
                // images.
                downloadTop250Images(content, this);
            }

            @Override
            public void Top250ListSaveFailed(String Error) {
                GlobeDownloader.failed(Error);
            }

            @Override
            public void Top250ImageFinished() {
                GlobeDownloader.progressUpdate(16,20,"Downloade Newcomer Liste...");
                // The newcomer list is fetched only after the last top image request has finished.
                downloadNewcomerList(this);
            }

            @Override
            public void Top250ImageFailed(String Error) {

            }

            @Override
            public void NewcomerListFinished(ArrayList<PicObject> content) {
                GlobeDownloader.progressUpdate(17,20,"Speichere Newcomer Liste...");
                // The list is written to NewcomerList.desire before any newcomer image is fetched.
                saveNewcomerList(content, this);
            }

            @Override
            public void NewcomerListFailed(String Error) {
                GlobeDownloader.failed(Error);
            }

            @Override
            public void NewcomerListSaveFinished(ArrayList<PicObject> content) {
                GlobeDownloader.progressUpdate(18,20,"Downloade | Speichere Newcomer Bilder...");
                // This is the last image stage. Its completion is the only path to finished().
                downloadNewcomerImages(content, this);
            }

            @Override
            public void NewcomerListSaveFailed(String Error) {
                GlobeDownloader.failed(Error);
            }

            @Override
            public void NewcomerImageFinished() {
                // Step 20 of 20 is reported right before finished().
                GlobeDownloader.progressUpdate(20,20,"Aufr\u00e4umen...");
                GlobeDownloader.finished();
            }

            @Override
            public void NewcomerImageFailed(String Error) {

            }
        });
    }
    /**
     * Image counter shared by all four image stages. A stage resets it to 0, adds one per queued
     * request, and its finish listener subtracts one per finished request. For example, 3 images
     * give 3, then 2, 1 and 0, and at 0 the stage reports success. Stages never overlap, because
     * each one starts only from the previous stage's success callback.
     */
    int pendingImages = 0;

    /**
     * Writes the whole list with Java serialisation to ContentList.desire in <external
     * storage>/<app name>/.Offline/, replacing any earlier file. If PicObject or its fields are
     * not serialisable, writeObject throws NotSerializableException, which is an IOException and
     * ends in PicListSaveFailed.
     */
    private void savePicList(ArrayList<PicObject> content, downloadAllHelper downloader){
        File dir;
        dir = new File(Environment.getExternalStorageDirectory(), MainActivity.context.getString(R.string.app_name) + "/.Offline/");
        // The result of mkdirs is ignored. If the folder is missing, FileOutputStream throws
        // FileNotFoundException and the failure callback runs.
        dir.mkdirs();
        File listFile = new File(dir, "ContentList.desire");

        try (FileOutputStream fos = new FileOutputStream(listFile)) {
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(content);
            oos.close();
            // The next stage starts only after close(), so the file is complete before any image
            // request is queued.
            downloader.PicListSaveFinished(content);
            Log.e("SAVED","INDEX");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            downloader.PicListSaveFailed(e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            downloader.PicListSaveFailed(e.toString());
        }
    }

    /**
     * Same scheme as savePicList, writing the top list to Top250List.desire and reporting through
     * the Top250 save callbacks.
     */
    private void saveTop250List(ArrayList<PicObject> content, downloadAllHelper downloader){
        File dir;
        dir = new File(Environment.getExternalStorageDirectory(), MainActivity.context.getString(R.string.app_name) + "/.Offline/");
        dir.mkdirs();
        File listFile = new File(dir, "Top250List.desire");

        try (FileOutputStream fos = new FileOutputStream(listFile)) {
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(content);
            oos.close();
            downloader.Top250ListSaveFinished(content);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            downloader.Top250ListSaveFailed(e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            downloader.Top250ListSaveFailed(e.toString());
        }
    }

    /**
     * Same scheme as savePicList, writing the newcomer list to NewcomerList.desire and reporting
     * through the Newcomer save callbacks.
     */
    private void saveNewcomerList(ArrayList<PicObject> content, downloadAllHelper downloader){
        File dir;
        dir = new File(Environment.getExternalStorageDirectory(), MainActivity.context.getString(R.string.app_name) + "/.Offline/");
        dir.mkdirs();
        File listFile = new File(dir, "NewcomerList.desire");

        try (FileOutputStream fos = new FileOutputStream(listFile)) {
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(content);
            oos.close();
            downloader.NewcomerListSaveFinished(content);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            downloader.NewcomerListSaveFailed(e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            downloader.NewcomerListSaveFailed(e.toString());
        }
    }

    /**
     * Requests the full picture list for the language code from ThreadPoolAndBase. It expects an
     * object whose "images" member maps keys to picture records, and turns each record into a
     * PicObject.
     */
    private void downloadPicList(final downloadAllHelper downloader){
        String url = "http://api.example/apps/F5x281OPEX/wap/getImages.php?countryCode=" + ThreadPoolAndBase.getLanguage();

        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Converting to text and parsing again gives a JSONObject whether
                            // "images" is a nested object or a JSON string. A missing "images" key
                            // throws and ends in PicListFailed.
                            JSONObject images = new JSONObject(response.get("images").toString());
                            ArrayList<PicObject> content = new ArrayList<>();

                            Iterator<String> keys =  images.keys();

                            while(keys.hasNext()) {
                                // Defaults are reset for every record. A missing or bad field
                                // leaves 0, false or null in the PicObject; the record is kept
                                // rather than dropped.
                                ArrayList<String> catList = new ArrayList<>();
                                int Id = 0;
                                String picPath = null;
                                String Picname = null;
                                String source = null;
                                String timeStamp = null;

                                JSONObject obj = null;
                                boolean vip = false;
                                int newcomerScore = 0;
                                int topScore = 0;
                                // loop array
                                String key = keys.next();
                                try {
                                    obj = new JSONObject(images.get(key).toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();

                                }


                                try {
                                    // getString returns the JSON text when "Categories" is an
                                    // array and the value itself when it is a string, so
                                    // re-parsing handles both. Each element is stored as text; for
                                    // example, [3,7] becomes "3" and "7".
                                    JSONArray Categories = new JSONArray(obj.getString("Categories"));
                                    for(int j = 0; j < Categories.length(); j++){
                                        catList.add(Categories.get(j).toString());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A bad category list is reported to crash reporting, and the
                                    // record keeps an empty category list.
                                    FirebaseCrash.report(e);
                                }

                                try {
                                    Picname =  obj.get("Filename").toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    FirebaseCrash.report(e);
                                }

                                try {
                                    picPath =  obj.get("Imagepath").toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    FirebaseCrash.report(e);
                                }

                                try {
                                    source =  obj.get("Source").toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    FirebaseCrash.report(e);
                                }

                                try {
                                    // toString before parseInt accepts the ID as a number or a
                                    // string: 42 and "42" both give 42. A value like "abc" throws
                                    // NumberFormatException and leaves 0.
                                    Id =  Integer.parseInt(obj.get("ImageID").toString());
                                } catch (JSONException | NumberFormatException e) {
                                    e.printStackTrace();
                                    FirebaseCrash.report(e);
                                }

                                try {
                                    timeStamp =  obj.get("Timestamp").toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    FirebaseCrash.report(e);
                                }

                                try {
                                    // Only the exact text "1" marks a VIP picture. A numeric 1
                                    // also prints as "1", while "true" or "01" give false.
                                    vip =  obj.get("vip").toString().equals("1");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    FirebaseCrash.report(e);
                                }

                                try {
                                    // A missing or non-integer score leaves 0 and is only logged,
                                    // not sent to crash reporting.
                                    newcomerScore =  Integer.parseInt(obj.get("newcomerscore").toString());
                                } catch (JSONException | NumberFormatException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    topScore =  Integer.parseInt(obj.get("topscore").toString());
                                } catch (JSONException | NumberFormatException e) {
                                    e.printStackTrace();
                                }

                                // NSFW is parsed but not stored
                                try {
                                    // A missing or non-integer NSFW value is still sent to crash
                                    // reporting.
                                    Integer.parseInt(obj.get("NSFW").toString());
                                } catch (JSONException | NumberFormatException e) {
                                    e.printStackTrace();
                                    FirebaseCrash.report(e);
                                }



                                // add a new PicObject to the list
                                content.add(new PicObject(Id,picPath,Picname,catList,source, timeStamp, vip, newcomerScore, topScore));
                            }
                            // An empty "images" object is reported as failure "Null error", so
                            // downloadPicListImages always gets at least one picture to count
                            // down.
                            if(content.size() > 0){
                                downloader.PicListFinished(content);
                            }else{
                                downloader.PicListFailed("Null error");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            downloader.PicListFailed(e.toString());
                        }
                    }


                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network errors, HTTP errors and an unparseable response body all arrive
                        // here from Volley.
                        downloader.PicListFailed(error.toString());
                    }
                });
        // This request uses Volley's default retry policy, unlike the top and newcomer lists.
        queue.add(getRequest);
    }

    /**
     * Fetches the top list for the current language with the query value limit=251 and parses each
     * record like downloadPicList. The list is passed on even when it is empty.
     */
    private void downloadTop250List(final downloadAllHelper downloader){
        String url = "http://api.example/apps/F5x281OPEX/wap/getTop50.php?countryCode=" + ThreadPoolAndBase.getLanguage() + "&limit=251";

        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        ArrayList<PicObject> content = new ArrayList<>();
                        JSONObject images;

                        try {
                            // Without an "images" member the stage reports failure and returns at
                            // once, so no list is passed on.
                            images = new JSONObject(response.get("images").toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            downloader.Top250ListFailed(e.toString());
                            return;
                        }

                        Iterator<String> keys =  images.keys();

                        while(keys.hasNext()) {
                            ArrayList<String> catList = new ArrayList<>();
                            int Id = 0;
                            String picPath = null;
                            String Picname = null;
                            String source = null;
                            String timeStamp = null;

                            JSONObject obj = null;
                            boolean vip = false;
                            int newcomerScore = 0;
                            int topScore = 0;
                            // loop array
                            String key = keys.next();
                            try {
                                obj = new JSONObject(images.get(key).toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                                downloader.Top250ListFailed(e.toString());
                            }


                            try {
                                JSONArray Categories = new JSONArray(obj.getString("Categories"));
                                for(int j = 0; j < Categories.length(); j++){
                                    catList.add(Categories.get(j).toString());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                downloader.Top250ListFailed(e.toString());
                            }

                            try {
                                Picname =  obj.get("Filename").toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            try {
                                picPath =  obj.get("Imagepath").toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            try {
                                source =  obj.get("Source").toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            try {
                                Id =  Integer.parseInt(obj.get("ImageID").toString());
                            } catch (JSONException | NumberFormatException e) {
                                e.printStackTrace();
                            }

                            try {
                                vip =  obj.get("vip").toString().equals("1");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                FirebaseCrash.report(e);
                            }

                            try {
                                newcomerScore =  Integer.parseInt(obj.get("newcomerscore").toString());
                            } catch (JSONException | NumberFormatException e) {
                                e.printStackTrace();
                            }

                            try {
                                topScore =  Integer.parseInt(obj.get("topscore").toString());
                            } catch (JSONException | NumberFormatException e) {
                                e.printStackTrace();
                            }

                            try {
                                timeStamp =  obj.get("Timestamp").toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                downloader.Top250ListFailed(e.toString());
                            }

                            // add a new PicObject to the list
                            content.add(new PicObject(Id,picPath,Picname,catList,source, timeStamp, vip, newcomerScore, topScore));

                        }

                        // Every parsed record is passed on. Zero records is allowed, because
                        // downloadTop250Images finishes at once on an empty list.
                        downloader.Top250ListFinished(content);
                    }

                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        downloader.Top250ListFailed(error.toString());
                    }
                });
        // First timeout 5000 ms, up to 3 retries, backoff multiplier 2. Volley adds timeout times
        // multiplier at each retry, so the attempts wait 5000, 15000, 45000 and then 135000 ms.
        getRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 2));
        // This request runs on the shared queue, where the index image listener is still
        // registered. Its done flag keeps this request from being counted there.
        queue.add(getRequest);
    }

    /**
     * Newcomer counterpart of downloadTop250List: same query values, parsing and retry policy,
     * reporting through the Newcomer list callbacks.
     */
    private void downloadNewcomerList(final downloadAllHelper downloader){
        String url = "http://api.example/apps/F5x281OPEX/wap/getNewcomer.php?countryCode=" + ThreadPoolAndBase.getLanguage() + "&limit=251";

        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        ArrayList<PicObject> content = new ArrayList<>();
                        JSONObject images;

                        try {
                            // Without an "images" member the stage fails and returns; no list is
                            // passed on.
                            images = new JSONObject(response.get("images").toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            downloader.NewcomerListFailed(e.toString());
                            return;
                        }

                        Iterator<String> keys =  images.keys();

                        while(keys.hasNext()) {
                            ArrayList<String> catList = new ArrayList<>();
                            int Id = 0;
                            String picPath = null;
                            String Picname = null;
                            String source = null;
                            String timeStamp = null;

                            JSONObject obj = null;
                            boolean vip = false;
                            int newcomerScore = 0;
                            int topScore = 0;
                            // loop array
                            String key = keys.next();
                            try {
                                obj = new JSONObject(images.get(key).toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                                downloader.NewcomerListFailed(e.toString());
                            }


                            try {
                                JSONArray Categories = new JSONArray(obj.getString("Categories"));
                                for(int j = 0; j < Categories.length(); j++){
                                    catList.add(Categories.get(j).toString());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                downloader.NewcomerListFailed(e.toString());
                            }

                            try {
                                Picname =  obj.get("Filename").toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            try {
                                picPath =  obj.get("Imagepath").toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            try {
                                source =  obj.get("Source").toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            try {
                                Id =  Integer.parseInt(obj.get("ImageID").toString());
                            } catch (JSONException | NumberFormatException e) {
                                e.printStackTrace();
                            }

                            try {
                                vip =  obj.get("vip").toString().equals("1");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                FirebaseCrash.report(e);
                            }

                            try {
                                newcomerScore =  Integer.parseInt(obj.get("newcomerscore").toString());
                            } catch (JSONException | NumberFormatException e) {
                                e.printStackTrace();
                            }

                            try {
                                topScore =  Integer.parseInt(obj.get("topscore").toString());
                            } catch (JSONException | NumberFormatException e) {
                                e.printStackTrace();
                            }

                            try {
                                timeStamp =  obj.get("Timestamp").toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                downloader.NewcomerListFailed(e.toString());
                            }

                            // add a new PicObject to the list
                            content.add(new PicObject(Id,picPath,Picname,catList,source, timeStamp, vip, newcomerScore, topScore));

                        }

                        // The newcomer list is handed on even if empty, because
                        // downloadNewcomerImages handles zero pictures.
                        downloader.NewcomerListFinished(content);
                    }

                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        downloader.NewcomerListFailed(error.toString());
                    }
                });
        // Same backoff as the top list: 5000, 15000, 45000 and 135000 ms across the first try and
        // three retries.
        getRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 2));
        queue.add(getRequest);
    }

    private void downloadTop250Images(ArrayList<PicObject> content, final downloadAllHelper downloader){
        // The counter starts at 0 because the previous image stage left it there or because this
        // is the first use.
        pendingImages = 0;
        for(final PicObject obj: content) {
            // The URL is built by plain concatenation: an image path "p" and file name "a.jpg"
            // give "p/max480/a.jpg".
            ImageRequest imgReq = new ImageRequest(obj.getUrl().concat("/max480/").concat(obj.getPicName()), new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap bitmap) {
                    File dir;
                    dir = new File(Environment.getExternalStorageDirectory(), MainActivity.context.getString(R.string.app_name) + "/.Offline/GeneralContent/");
                    dir.mkdirs();
                    File pic = new File(dir, obj.getPicName());
                    // A file name that would resolve outside the folder, such as "../x.jpg", is
                    // not written. Its request still counts as finished for the stage.
                    if (!isInsideDir(dir, pic)) {
                        return;
                    }
                    // An existing file with the same name, perhaps from the picture list stage, is
                    // deleted and rewritten.
                    if (pic.exists()) {
                        pic.delete();
                    }
                    FileOutputStream fOut = null;
                    try {
                        fOut = new FileOutputStream(pic);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return;
                    }
                    // The bitmap is re-encoded rather than written as downloaded bytes, so every
                    // saved file is JPEG whatever format the server sent.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
                    try {
                        fOut.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        fOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }, 0, 0, null, null,
                    new Response.ErrorListener() {
                        // Image errors are not reported. The queue's finish listener still counts
                        // the request, so one failed image doesn't stall the stage.
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
            // The counter rises once per queued request. It is counted down only by the listener
            // attached after the loop.
            pendingImages++;
            queueTop250.add(imgReq);
        }
        // An empty list has no request to finish, so the stage ends here.
        if (pendingImages == 0) {
            // An empty list queues no request, so the listener would never fire; the stage ends
            // here instead.
            downloader.Top250ImageFinished();
            return;
        }
        Log.e("Queue Size","SIZE00: " + pendingImages);
        // The queue calls this listener for every request it finishes, whether it succeeded or
        // failed. With N queued images the counter reaches 0 on the Nth call, and the next stage
        // starts exactly once.
        queueTop250.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                Log.e("Queue Size","SIZE: " + pendingImages);
                pendingImages--;
                if(pendingImages == 0) {
                    downloader.Top250ImageFinished();
                    Log.e("Queue Size","SIZE 222 : " + pendingImages);
                }
            }
        });
    }

    /**
     * Same scheme as downloadTop250Images on queuePicList, saving into the same GeneralContent
     * folder. The list always holds at least one picture, because downloadPicList treats an empty
     * result as failure.
     */
    private void downloadPicListImages(final ArrayList<PicObject> content, final downloadAllHelper downloader){
        pendingImages = 0;
        for(final PicObject obj: content) {
            ImageRequest imgReq = new ImageRequest(obj.getUrl().concat("/max480/").concat(obj.getPicName()), new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap bitmap) {
                    File dir;
                    dir = new File(Environment.getExternalStorageDirectory(), MainActivity.context.getString(R.string.app_name) + "/.Offline/GeneralContent/");
                    dir.mkdirs();
                    File pic = new File(dir, obj.getPicName());
                    if (!isInsideDir(dir, pic)) {
                        return;
                    }
                    if (pic.exists()) {
                        pic.delete();
                    }
                    FileOutputStream fOut = null;
                    try {
                        fOut = new FileOutputStream(pic);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
                    try {
                        fOut.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        fOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }, 0, 0, null, null,
                    new Response.ErrorListener() {
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
            pendingImages++;
            queuePicList.add(imgReq);
        }
        Log.e("Queue Size","SIZE00: " + pendingImages);
        queuePicList.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                Log.e("Queue Size","SIZE: " + pendingImages);
                pendingImages--;
                if(pendingImages == 0) {
                    // The same list is handed on once the counter reaches 0.
                    downloader.PicListImagesFinished(content);
                    Log.e("Queue Size","SIZE 222 : " + pendingImages);
                }
            }
        });
    }

    /**
     * Same scheme as downloadTop250Images on queueNewcomer. Reaching 0 here ends the whole run
     * through NewcomerImageFinished.
     */
    private void downloadNewcomerImages(ArrayList<PicObject> content, final downloadAllHelper downloader){
        pendingImages = 0;
        for(final PicObject obj: content) {
            ImageRequest imgReq = new ImageRequest(obj.getUrl().concat("/max480/").concat(obj.getPicName()), new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap bitmap) {
                    File dir;
                    dir = new File(Environment.getExternalStorageDirectory(), MainActivity.context.getString(R.string.app_name) + "/.Offline/GeneralContent/");
                    dir.mkdirs();
                    File pic = new File(dir, obj.getPicName());
                    if (!isInsideDir(dir, pic)) {
                        return;
                    }
                    if (pic.exists()) {
                        pic.delete();
                    }
                    FileOutputStream fOut = null;
                    try {
                        fOut = new FileOutputStream(pic);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
                    try {
                        fOut.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        fOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }, 0, 0, null, null,
                    new Response.ErrorListener() {
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
            pendingImages++;
            queueNewcomer.add(imgReq);
        }
        // An empty newcomer list finishes the run at once, because no request would ever trigger
        // the listener.
        if (pendingImages == 0) {
            downloader.NewcomerImageFinished();
            return;
        }
        Log.e("Queue Size","SIZE00: " + pendingImages);
        queueNewcomer.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                pendingImages--;
                if(pendingImages == 0) {
                    downloader.NewcomerImageFinished();
                }
            }
        });
    }

    /**
     * Fetches each category's image from its URL as given, with no max480 segment, and saves it as
     * a quality-90 JPEG named <ID>.jpg in .Offline/IndexContent/. ID 12 gives 12.jpg. The name is
     * built from the integer ID alone, so it has no folder part to check.
     */
    private void downloadIndexImages(final HashMap<Integer, Category_simple> categ, final downloadAllHelper downloader){
        pendingImages = 0;
        // Categories are keyed by ID, so each ID appears once and each file is written once.
        for(final Category_simple cat: categ.values()) {
            ImageRequest imgReq = new ImageRequest(cat.getUrl(), new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap bitmap) {
                    File dir;
                    dir = new File(Environment.getExternalStorageDirectory(), MainActivity.context.getString(R.string.app_name) + "/.Offline/IndexContent/");
                    dir.mkdirs();
                    File pic = new File(dir, cat.getID() + ".jpg");
                    if (pic.exists()) {
                        pic.delete();
                    }
                    FileOutputStream fOut = null;
                    try {
                        fOut = new FileOutputStream(pic);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
                    try {
                        fOut.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        fOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }, 0, 0, null, null,
                    new Response.ErrorListener() {
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
            pendingImages++;
            // These requests share the queue with the index list and the later JSON lists, which
            // is why the listener below needs its done flag.
            queue.add(imgReq);
        }
        if (pendingImages == 0) {
            downloader.IndexImageDownloadFinished(categ);
            return;
        }
        queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            // The list requests of later stages share this queue; once done, they don't count here.
            boolean done;

            @Override
            public void onRequestFinished(Request<Object> request) {
                // A request finishing after the stage is over is ignored, so it neither lowers the
                // counter again nor repeats the callback.
                if (done) {
                    return;
                }
                pendingImages--;
                if(pendingImages == 0) {
                    // The flag is set before the callback, because the callback starts the picture
                    // list request on this same queue.
                    done = true;
                    downloader.IndexImageDownloadFinished(categ);
                }
            }
        });
    }

    /**
     * Writes the category map with Java serialisation to IndexList.desire in .Offline/.
     * Category_simple must be serialisable; otherwise the IOException ends in IndexSaveFailed.
     */
    private void saveIndex(HashMap<Integer, Category_simple> content, downloadAllHelper downloader){
        File dir;
        dir = new File(Environment.getExternalStorageDirectory(), MainActivity.context.getString(R.string.app_name) + "/.Offline/");
        dir.mkdirs();
        File listFile = new File(dir, "IndexList.desire");

        try (FileOutputStream fos = new FileOutputStream(listFile)) {
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(content);
            oos.close();
            downloader.IndexSaveFinished(content);
            Log.e("SAVED","INDEX");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            downloader.IndexSaveFailed(e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            downloader.IndexSaveFailed(e.toString());
        }
    }

    /**
     * Requests the sorted category list for the current language as a JSON array of objects with
     * ID, Name, Imagepath, Sort and Color, and builds the index map from it. Only Volley errors
     * reach IndexFailed, because parse problems are just logged.
     */
    public void downloadIndex(final downloadAllHelper downloader){
        String url = "http://api.example/apps/F5x281OPEX/wap/getCategories.php?sort=1&countryCode=" + ThreadPoolAndBase.getLanguage();
        JsonArrayRequest getRequest = new JsonArrayRequest(Request.Method.GET, url,
                new com.android.volley.Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // The map is keyed by ID, so a duplicate ID replaces the earlier category.
                        // An empty array gives an empty map that still counts as success, and
                        // downloadIndexImages then finishes at once.
                        HashMap<Integer, Category_simple> index = new HashMap<>();

                        JSONObject obj = null;
                        String Imagepath = "";
                        int sort = 0;
                        String color  = "";


                        // loop jsonarray
                        for (int i = 0; i < response.length(); i++) {

                            // loop array
                            try {
                                // getJSONObject throws when an element is not an object; the
                                // exception is only logged.
                                obj = response.getJSONObject(i);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            int id = 0;
                            String name = null;

                            try {
                                // toString before parseInt accepts the ID as a number or as a
                                // numeric string; a missing ID leaves 0.
                                id =  Integer.parseInt(obj.get("ID").toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            try {
                                name =  obj.get("Name").toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            try {
                                Imagepath =  obj.get("Imagepath").toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            try {
                                // Sort is parsed the same way as the ID, accepting a number or a
                                // numeric string.
                                sort =  Integer.parseInt(obj.get("Sort").toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            try {
                                color =  obj.get("Color").toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // add the category to the index
                            index.put(id,new Category_simple(id,name,Imagepath,sort,color));
                        }
                        // All array elements have been read before this call, so the save stage
                        // receives the complete map.
                        downloader.IndexFinished(index);
                    }

                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        downloader.IndexFailed(error.toString());
                    }
                });
        // This is the first request on the shared queue; run() created the queue just before
        // calling this method.
        queue.add(getRequest);
    }

    /**
     * Compares canonical paths, in which ".", ".." and symbolic links are resolved. The separator
     * added to the base means a sibling such as "GeneralContent2" or the folder itself does not
     * match. For example, the name "../x.jpg" under .Offline/GeneralContent resolves to
     * .Offline/x.jpg and gives false.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            e.printStackTrace();
            // When a canonical path can't be resolved, the answer is false, so the caller skips
            // writing the file.
            return false;
        }
    }

    /**
     * Saves a single picture, taking the queue from the caller and calling no stage callback. The
     * file name is appended directly to the image path, with no max480 segment. The image goes to
     * the app folder root on external storage rather than to .Offline, as a quality-90 JPEG.
     */
    public void downloadPic(final PicObject obj, RequestQueue queue){
        ImageRequest imgReq = new ImageRequest(obj.getUrl().concat(obj.getPicName()), new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                File dir;
                dir = new File(Environment.getExternalStorageDirectory(), MainActivity.context.getString(R.string.app_name));
                dir.mkdirs();
                File pic = new File(dir, obj.getPicName());
                // The same path check as the stage downloads: a name resolving outside the app
                // folder is not written.
                if (!isInsideDir(dir, pic)) {
                    return;
                }
                if(pic.exists()){
                    pic.delete();
                }
                FileOutputStream fOut = null;
                try {
                    fOut = new FileOutputStream(pic);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                }
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
                try {
                    fOut.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, 0, 0, null, null,
                new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        queue.add(imgReq);
    }
}
