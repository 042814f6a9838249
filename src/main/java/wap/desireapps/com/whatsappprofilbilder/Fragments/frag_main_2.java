/*
 * Builds a screen of cover tiles (picture of the day, top list, newcomers, unseen) and loads
 * newcomer data from a server. onCreate starts a background refresh. onCreateView inflates the
 * tiles, wires their taps to frag_main_2_placeholder and MainActivity, and starts building the
 * unseen list. checkForNewcomer sends a Volley request whose response fills
 * ThreadPoolAndBase.pic_of_day and ThreadPoolAndBase.newcomerList, switches the "new" label and
 * redraws the day image. The views sit in static fields so the static methods can reach them;
 * those methods act on the views of whichever instance last ran onCreateView.
 */
package wap.desireapps.com.whatsappprofilbilder.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.crash.FirebaseCrash;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wap.desireapps.com.whatsappprofilbilder.Helper.DesignStore;
import wap.desireapps.com.whatsappprofilbilder.Helper.FavoriteStore;
import wap.desireapps.com.whatsappprofilbilder.Helper.SeenStore;
import wap.desireapps.com.whatsappprofilbilder.Helper.ThreadPoolAndBase;
import wap.desireapps.com.whatsappprofilbilder.MainActivity;
import wap.desireapps.com.whatsappprofilbilder.Objects.PicObject;
import wap.desireapps.com.whatsappprofilbilder.R;

public class frag_main_2 extends Fragment {
    /**
     * Assigned in onCreateView and read by the static methods below; until a view exists they stay
     * null, which is why most users check them first.
     */
    static ImageView day_right;
    public static LinearLayout unseen;
    static TextView top50Label;
    public static  LinearLayout day;
    public static TextView newLabel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("Frag main 2", "On Create");
        // Mode 2 only refreshes data: no dialog is shown, and the day image is redrawn if its view
        // already exists by the time the response arrives.
        checkForNewcomer(2);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_main_2, container, false);
        LinearLayout top50 = (LinearLayout) view.findViewById(R.id.cover_top50);
        LinearLayout newcomer = (LinearLayout) view.findViewById(R.id.cover_newcomer);
        unseen = (LinearLayout) view.findViewById(R.id.cover_unseen);
        day = (LinearLayout) view.findViewById(R.id.cover_day);
        day_right = (ImageView) view.findViewById(R.id.day_right);
        TextView day_text = (TextView) view.findViewById(R.id.frag_2_day);
        // Draws the day image straight away when an earlier request already set pic_of_day;
        // otherwise the image is filled in later by checkForNewcomer's progress update.
        if(ThreadPoolAndBase.pic_of_day != null){
            Transformation transformation = new RoundedTransformationBuilder()
                    .cornerRadiusDp(300)
                    .oval(false)
                    .build();
            // The URL is the picture's base plus "/max300/" plus its file name.
            Picasso
                    .with(MainActivity.acti)
                    .load(ThreadPoolAndBase.pic_of_day.getUrl().concat("/max300/").concat(ThreadPoolAndBase.pic_of_day.getPicName()))
                    .transform(transformation)
                    .fit()
                    .into(day_right);
        }
        // In offline mode the day tile is removed from the layout and gets no click listener, so
        // it can never start a request.
        if(getContext().getSharedPreferences("offline", Context.MODE_PRIVATE).getBoolean("offline",false)){
            day.setVisibility(View.GONE);
        }else{
            day.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The check is on newcomerList, not pic_of_day: once a response has been
                    // parsed, the stored picture of the day is opened without a new request.
                    // pic_day is rebuilt as a one-item list holding just that picture before
                    // full-screen mode 6 opens.
                    if(ThreadPoolAndBase.newcomerList !=null){
                        Log.e("PIC DAY AVAILABLE","NOT LOADING AGAIN");
                        ThreadPoolAndBase.showing = ThreadPoolAndBase.pic_of_day;
                        ThreadPoolAndBase.pic_day = new ArrayList<>();
                        ThreadPoolAndBase.pic_day.add(ThreadPoolAndBase.pic_of_day);
                        MainActivity.showFullScreen(6);
                    }else{
                        // No parsed data yet, so a request is sent in mode 1, which shows a
                        // loading dialog and opens the picture once the response or error arrives.
                        checkForNewcomer(1);
                    }
                }
            });

        }
        TextView discover_gal = (TextView) view.findViewById(R.id.discover_all);
        discover_gal.setTypeface(DesignStore.getTypeFaces(getContext(),"geosans"));
        view.findViewById(R.id.clicker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the first entry of mainList in full-screen mode 1; this assumes mainList
                // already holds at least one item.
                ThreadPoolAndBase.showing = ThreadPoolAndBase.mainList.get(0);
                MainActivity.showFullScreen(1);
            }
        });
        top50Label = (TextView) view.findViewById(R.id.frag_2_50);
        TextView newcomer_text = (TextView) view.findViewById(R.id.frag_2_new);
        TextView unseen_text= (TextView) view.findViewById(R.id.frag_2_unseen);
        // Users with the "plus" preference see the label as a top 250 list; makePlus applies the
        // same text later if the preference changes after this view was built.
        if(getContext().getSharedPreferences("plus",0).getBoolean("plus",false)){
            top50Label.setText("TOP\n-250-");
        }
        newLabel = (TextView) view.findViewById(R.id.text_new);
        Typeface face = DesignStore.getTypeFaces(getContext(),"londrina");
        top50Label.setTypeface(face);
        newcomer_text.setTypeface(face);
        day_text.setTypeface(face);
        Log.e("OnCreateView","CREATE FRAG MAIN 2");
        unseen_text.setTypeface(face);
        top50.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                frag_main_2_placeholder.ShowTop50();
                // The tab title follows the same "plus" preference as the label: a fixed "Top 250"
                // title for plus users, the top50 string otherwise.
                if(MainActivity.acti.getSharedPreferences("plus",0).getBoolean("plus",false)){
                    MainActivity.changeTabs("Top 250 Bilder",getContext().getResources().getString(R.string.back_discover),1);
                }else {
                    MainActivity.changeTabs(getContext().getResources().getString(R.string.top50), getContext().getResources().getString(R.string.back_discover),1);

                }
            }
        });
        newcomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                frag_main_2_placeholder.ShowNewcomer();
                MainActivity.changeTabs(getContext().getResources().getString(R.string.newcomer), getContext().getResources().getString(R.string.back_discover),1);
            }
        });
        unseen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the other two tiles, this one changes no tab title and opens no dialog
                // here.
                frag_main_2_placeholder.ShowUnseen();
            }
        });
        // The unseen list is built off the main thread; onPostExecute then calls
        // SeenStore.unseenExist on the main thread, so that check runs only after the build has
        // finished.
        AsyncTask task = new AsyncTask() {
            @Override
            protected void onPostExecute(Object o) {

                SeenStore.unseenExist();
                super.onPostExecute(o);
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                ThreadPoolAndBase.createRandomUnseenWithCategories();
                return null;
            }
        };
        task.execute();
        return view;
    }

    /**
     * Static so that code outside this fragment can switch the label to "TOP\n-250-" once the plus
     * preference is set; it does nothing until a view has been created.
     */
    public static void makePlus() {
        if(top50Label != null && MainActivity.acti !=null &&  MainActivity.acti.getSharedPreferences("plus",0).getBoolean("plus",false) ){
            top50Label.setText("TOP\n-250-");

        }
    }

    /**
     * INVISIBLE keeps the tile's space in the layout, so the other tiles don't shift when it is
     * hidden.
     */
    public static void hideUnseen() {
        if(unseen != null) {
            unseen.setVisibility(View.INVISIBLE);
        }
    }

    public static void showUnseen() {
        if(unseen != null) {
            unseen.setVisibility(View.VISIBLE);
        }
    }

    /**
     * mode 1 is the user tapping the day cover: it shows a dialog, then opens the picture full
     * screen or shows an error toast, also when the request fails. Other modes only refresh data
     * and views.
     */
    public static void checkForNewcomer(int mode) {
        // The NullPointerException catch covers work done while the task is created and started,
        // including onPreExecute, because execute calls it on the calling thread; the refresh is
        // then skipped and only logged.
        try {
            AsyncTask task = new AsyncTask<Integer, Integer, Integer>() {
                // Created only in mode 1, and dismissed only inside the mode 1 branch of
                // onProgressUpdate.
                ProgressDialog dayDialog;

                // publishProgress is called from the Volley callbacks after doInBackground has
                // returned; AsyncTask posts the update to the main thread, so the dialog, toast
                // and image work all run there.
                @Override
                protected void onProgressUpdate(Integer... values) {
                    super.onProgressUpdate(values);
                    Log.e("FRAG MAIN 2","asd"+ mode+ " " +ThreadPoolAndBase.newcomerList);
                    // Reached after a successful response and after a network error alike. If an
                    // earlier request already set pic_of_day, that picture opens even when this
                    // request failed; only when it is still null does the "Server Error 1" toast
                    // appear.
                    if (mode == 1) {
                        if(ThreadPoolAndBase.pic_of_day != null) {
                            Log.e("PIC DAY AVAILABLE","LOADED");
                            ThreadPoolAndBase.showing = ThreadPoolAndBase.pic_of_day;
                            ThreadPoolAndBase.pic_day = new ArrayList<>();
                            ThreadPoolAndBase.pic_day.add(ThreadPoolAndBase.pic_of_day);
                            MainActivity.showFullScreen(6);
                        }else {
                            Toast.makeText(MainActivity.acti, "Server Error 1", Toast.LENGTH_SHORT).show();
                        }
                        dayDialog.dismiss();
                    }
                    Transformation transformation = new RoundedTransformationBuilder()
                            .cornerRadiusDp(300)
                            .oval(false)
                            .build();
                    // Runs in every mode: a refresh started from onCreate also redraws the day
                    // image once both the view and the picture exist.
                    if(day_right != null && ThreadPoolAndBase.pic_of_day != null){
                        Picasso
                        .with(MainActivity.acti)
                        .load(ThreadPoolAndBase.pic_of_day.getUrl().concat("/max300/").concat(ThreadPoolAndBase.pic_of_day.getPicName()))
                        .transform(transformation)
                        .fit()
                        .into(day_right);
                    }

                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // onPreExecute runs on the thread that calls execute, before doInBackground,
                    // so the dialog is already showing while the request is in flight.
                    if(mode == 1){
                        dayDialog = new ProgressDialog(MainActivity.acti);
                        dayDialog.setTitle("Loading...");
                        dayDialog.show();
                    }
                }

                @Override
                protected Integer doInBackground(Integer... integers) {
                    String url = "http://newcomer.example/apps/F5x281OPEX/wap/getNewcomer.php?countryCode=" + ThreadPoolAndBase.getLanguage();
                    // Plus users ask the server for up to 251 entries. If 251 come back, the first
                    // becomes pic_of_day and the other 250 go into newcomerList.
                    if (MainActivity.acti != null && MainActivity.acti.getSharedPreferences("plus", 0).getBoolean("plus", false)) {
                        url = "http://newcomer.example/apps/F5x281OPEX/wap/getNewcomer.php?countryCode=" + ThreadPoolAndBase.getLanguage()+"&limit=251";
                    }
                    // Filled by the response listener and published to ThreadPoolAndBase only
                    // after every entry has been parsed, so the shared list is never seen half
                    // built.
                    final ArrayList<PicObject> newcomerList = new ArrayList<PicObject>();
                    JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    JSONObject images_obj;
                                    final ArrayList<Integer> ids = new ArrayList<>();
                                    try {
                                        // The "images" value is turned into text and parsed again
                                        // as an object keyed by entry; if that fails, the catch
                                        // below returns before anything is published.
                                        images_obj = new JSONObject(response.get("images").toString());
                                        Iterator keys = images_obj.keys();
                                        // Together with the empty-list check below, this makes
                                        // only the first key the iterator returns become
                                        // pic_of_day.
                                        boolean first = true;
                                        while (keys.hasNext()) {
                                            ArrayList<String> categories = new ArrayList<>();
                                            String id = null;
                                            String name = null;
                                            String source = null;
                                            int score = 0;
                                            int topScore = 0;
                                            String timeStamp = null;
                                            boolean vip = false;
                                            JSONObject image;
                                            String currentKey = (String) keys.next();
                                            // Each field is read in its own try block. A missing
                                            // field, or a number that does not parse, leaves its
                                            // default (null, 0 or false) instead of dropping the
                                            // entry.
                                            try {
                                                image = new JSONObject(images_obj.get(currentKey).toString());

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                image = null;
                                            }
                                            try {
                                                // "Categories" holds a JSON array written as a
                                                // string, so it is read with getString and parsed
                                                // again; each element is added as text.
                                                JSONArray catArray = new JSONArray(image.getString("Categories"));
                                                for (int z = 0; z < catArray.length(); z++) {
                                                    categories.add(catArray.get(z).toString());
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                // Both the string "1" and the number 1 give "1" from
                                                // toString, so both mark the entry as vip; "0",
                                                // "true" or a missing field leave it false.
                                                vip = "1".equals(image.get("vip").toString());
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                FirebaseCrash.report(e);

                                            }
                                            try {
                                                name = image.get("Filename").toString();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                id = image.get("Imagepath").toString();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                source = image.get("Source").toString();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            try {
                                                // A value such as "12" becomes 12; "12.5" or a
                                                // missing field throws, and the score stays 0. The
                                                // same holds for topscore and ImageID.
                                                score = Integer.parseInt(image.get("newcomerscore").toString());
                                            } catch (JSONException | NumberFormatException e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                topScore = Integer.parseInt(image.get("topscore").toString());
                                            } catch (JSONException | NumberFormatException e) {
                                                e.printStackTrace();
                                            }
                                            // An entry without a readable ImageID keeps id 0 and
                                            // is still stored and recorded under 0.
                                            int pic_id = 0;
                                            try {
                                                pic_id = Integer.parseInt(image.get("ImageID").toString());
                                            } catch (JSONException | NumberFormatException e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                timeStamp = image.get("Timestamp").toString();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            // The first entry becomes the picture of the day
                                            if (newcomerList.size() == 0 && first) {
                                                // For a response with keys a, b, c: a becomes
                                                // pic_of_day, and b and c go into newcomerList,
                                                // which ends up holding 2 entries.
                                                ThreadPoolAndBase.pic_of_day = new PicObject(pic_id, id, name, categories, source, timeStamp, vip, score, topScore);
                                                first = false;
                                            } else {
                                                newcomerList.add(new PicObject(pic_id, id, name, categories, source, timeStamp, vip, score, topScore));
                                            }
                                            // Every entry is recorded, the picture of the day
                                            // included, so ids holds one more id than
                                            // newcomerList.
                                            FavoriteStore.addNewComerTemp(pic_id);
                                            ids.add(pic_id);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // Returning here skips publishing the list, the label
                                        // update and publishProgress, so the shared state from any
                                        // earlier request is left as it was.
                                        return;
                                    }
                                    Log.e("FRAG MAIN 2", " sad"+ newcomerList.size());
                                    ThreadPoolAndBase.newcomerList = newcomerList;
                                    // FavoriteStore compares the full id list, not newcomerList,
                                    // to decide whether the newcomer tile shows its "new" label.
                                    if (FavoriteStore.isNewComerListNew(ids)) {
                                        ShowNewLabel();
                                    }else {
                                        HideNewLabel();
                                    }

                                    // The value 2 has no use of its own; it only triggers
                                    // onProgressUpdate on the main thread.
                                    publishProgress(2);
                                }


                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The error path also publishes progress, so in mode 1 the dialog is
                            // still dismissed and the user sees a picture or the error toast.
                            publishProgress(2);
                        }
                    }
                    );
                    // If there is no request queue, the request is never sent and no progress
                    // update follows.
                    if(MainActivity.queue != null){
                        MainActivity.queue.add(request);
                    }

                    // The result is never read; the real work finishes in the Volley callbacks.
                    return null;
                }
            };
            // The empty array only satisfies execute's parameter list; doInBackground ignores its
            // arguments.
            task.execute(new Integer[0]);
        }catch( NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * newLabel is assigned in onCreateView. The label methods are reached only from a parsed response.
     */
    private static void HideNewLabel() {
        Log.e("HIDE LABEL NEWCOMER","LABEL");
        newLabel.setVisibility(View.INVISIBLE);
    }

    private static void ShowNewLabel() {
        Log.e("SHOW LABEL NEWCOMER","LABEL");
        newLabel.setVisibility(View.VISIBLE);
    }
}
