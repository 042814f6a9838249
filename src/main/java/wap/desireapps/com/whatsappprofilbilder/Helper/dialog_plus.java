/*
 * Shows an upsell dialog for the app's PLUS edition and grants PLUS once the user buys it,
 * installs a server-listed set of apps, or completes a web survey. start() fetches remote
 * settings, saves them to the "plus" SharedPreferences and picks a variant ("sp1", "sp2", "sp3" or
 * "sp3survey"); init() then inflates that variant's layout into a ViewStub. Timed variants run a
 * once-per-second tick on a single-thread executor that posts UI updates to the main looper. Every
 * free route ends in startFinal(), which persists the PLUS flags and calls the app-wide hooks that
 * remove ads and menus. The static instance lets alert callbacks close whichever dialog is
 * current.
 */
package wap.desireapps.com.whatsappprofilbilder.Helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.hanks.htextview.rainbow.RainbowTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wap.desireapps.com.whatsappprofilbilder.Adapter.plus_install_adapter;
import wap.desireapps.com.whatsappprofilbilder.Fragments.frag_main_2;
import wap.desireapps.com.whatsappprofilbilder.MainActivity;
import wap.desireapps.com.whatsappprofilbilder.Objects.PlusApp;
import wap.desireapps.com.whatsappprofilbilder.R;

/**
 * A Dialog whose content is swapped between the plus, plus_install and plus_final layouts; callers
 * must set R.layout.plus as content before calling start(), because start() looks up views in that
 * layout.
 */
public class dialog_plus extends Dialog {

    /**
     * The most recently constructed or restored dialog; close() dismisses it, so alert buttons can
     * close the sales page without holding a reference.
     */
    static dialog_plus instance;

    /**
     * Root of the variant layout inflated from the stub; the sp1 countdown hides it when it swaps
     * in the sp3 layout.
     */
    View inflated;
    /**
     * Runs only the countdown ticks, which post all UI work back to the main thread; init()
     * creates a new executor on every call.
     */
    ScheduledExecutorService mExecutorService;
    ViewStub stub;
    ListView listi;
    /**
     * Last countdown text produced by DateUtils.formatElapsedTime, e.g. "29:55".
     */
    String time;
    /**
     * Set only when the sp1 variant is initialised, and required before the sp1 countdown is
     * scheduled.
     */
    boolean active = false;
    /**
     * Defaults that start() overwrites with the server's Price0002 and Price0003 before it calls
     * init(), so the labels normally show the server values.
     */
    private String price0002 = "1.99";
    private String price0003 = "3.99";
    /**
     * Keeps the find listener from opening the activation dialog more than once, because the
     * confirmation search runs again after every page request.
     */
    boolean surveyDone = false;
    /**
     * The AlertDialog that hosts the survey WebView; it is dismissed once the confirmation text is
     * found.
     */
    AlertDialog dialog = null;


    /**
     * Registers this dialog as the static instance again after a restore, so close() still reaches
     * the dialog that is showing.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        instance = this;
    }

    /**
     * Only registers the instance and calls ThreadPoolAndBase.startAdRemoval(); no content is set
     * here, so setContentView and start() must follow.
     */
    public dialog_plus(Context context) {
        super(context);
        instance = this;

        ThreadPoolAndBase.startAdRemoval();


    }


    /**
     * Rebuilds the sales page for the given variant from scratch. setContentView must run before
     * init() because a ViewStub can be inflated only once and a fresh layout brings a new stub. It
     * is also the fallback when loading the app list fails, and the back-button target while the
     * install list is shown.
     */
    public void reset(String type) {
        setContentView(R.layout.plus);
        // Cleared because the sales page, not the install list, is showing again, so back presses
        // no longer call reset().
        installOn = false;
        TextView remaining = (TextView) findViewById(R.id.plus_remaining);
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "Cookie-Regular.ttf");
        remaining.setTypeface(tf);
        findViewById(R.id.plus_exit).setOnClickListener(v -> {
            // For sp2 the exit button does not close at once: an alert offers the free install
            // route, and only its negative button closes everything through close().
            if (type.equals("sp2")) {
                createSystemDialog(getContext(), "100% kostenlos, weil du es bist!", "Hol dir die PLUS edition! heute 100% kostenlos, nutze jetzt die Gelegenheit :-)", "HER DAMIT", (dialog, which) -> {
                    // Switches to the install list; installOn makes onBackPressed return to the
                    // sales page instead of showing the exit alerts.
                    setContentView(R.layout.plus_install);
                    installOn = true;

                    // Fills the list asynchronously; onWindowFocusChanged repeats this whenever
                    // the dialog regains focus.
                    loadApps(type);

                    findViewById(R.id.plus_exit).setOnClickListener(v2 -> {

                        dismiss();

                    });
                    findViewById(R.id.plus_back).setOnClickListener(v2 -> {
                        reset(type);

                    });
                    // The help dialog fills the screen with a transparent window background, so
                    // only its own layout is visible.
                    findViewById(R.id.plus_help).setOnClickListener(v2 -> {
                        dialog_plus_help helpDialog = new dialog_plus_help(getContext());
                        helpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        helpDialog.setContentView(R.layout.plus_help);
                        if (helpDialog.getWindow() != null) {
                            helpDialog.getWindow().setBackgroundDrawableResource(
                                    android.R.color.transparent);
                        }
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        lp.copyFrom(helpDialog.getWindow().getAttributes());
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                        helpDialog.getWindow().setAttributes(lp);

                        helpDialog.setCancelable(true);

                        helpDialog.start();

                        helpDialog.show();


                    });

                    // Here dialog is the alert passed to the lambda, not the field of the same
                    // name.
                    dialog.dismiss();
                }, "SCHLIE\u00dfEN", (dialog, which) -> {
                    dialog.dismiss();
                    close();
                }, null, null);
            } else if (type.equals("sp1")) {

                // For sp1 the positive button closes the whole sales page, while the negative one
                // only dismisses the alert and leaves the offer visible.
                createSystemDialog(getContext(), "Lass dir das 50% Angebot nicht entgehen!", "Du hast nur noch wenige Minuten Zeit um PLUS zum halben Preis zu erwerben. Du wirst den Kauf nicht bereuen, versprochen!", "BIS GLEICH", (dialog, which) -> {
                    dialog.dismiss();
                    close();
                }, "ZUR\u00dcCK", (dialog, which) -> dialog.dismiss(), null, null);

            } else {
                // Any other variant closes the dialog without asking.
                dismiss();
            }

        });
        init(type);
    }


    /**
     * Downloads the app list and reports to the helper how many entries are not installed,
     * together with those entries. Volley delivers both callbacks on the main thread, so the
     * helper may touch views. On malformed JSON or a network error, the page is rebuilt for the
     * current type field and a "not available" toast is shown.
     */
    private void getPlusApps(plusHelper helper) {
        RequestQueue queue = Volley.newRequestQueue(getContext());
        StringRequest st = new StringRequest(Request.Method.GET, "http://api.plus-backend.example/apps/F5x281OPEX/wap/getPlusapps.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {


                ArrayList<PlusApp> apps = new ArrayList<>();
                ArrayList<PlusApp> missing = new ArrayList<>();

                try {
                    JSONArray json = new JSONArray(s);
                    int count = 0;
                    // Each element is parsed again from its string form; if any of the seven keys
                    // is missing, getString throws and the whole list is dropped through the catch
                    // below.
                    for (int i = 0; i < json.length(); i++) {

                        JSONObject json_object = new JSONObject(json.get(i).toString());

                        String nameDE, nameEN, ID, colorStart, colorEnd, icon, url;

                        nameDE = json_object.getString("AppNameDE").toString();
                        nameEN = json_object.getString("AppNameEN").toString();
                        ID = json_object.getString("AppID").toString();
                        colorStart = json_object.getString("ColorStart").toString();
                        colorEnd = json_object.getString("ColorEnd").toString();
                        icon = json_object.getString("IconUrl").toString();
                        url = json_object.getString("AppUrl").toString();


                        PlusApp a;

                        // The full list is built but never used here; only the missing list
                        // reaches the helper.
                        apps.add(a = new PlusApp(nameDE, nameEN, ID, colorStart, colorEnd, icon, url));

                        // AppID is checked as a package name. Example: three entries with two
                        // installed give count 1 and a missing list of one, which selects the
                        // single-app layout.
                        boolean inst = appInstalledOrNot(ID);
                        if (!inst) {
                            count++;
                            missing.add(new PlusApp(nameDE, nameEN, ID, colorStart, colorEnd, icon, url));

                        }


                    }
                    helper.numberOfMissingApps(count, missing);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // No type parameter exists in this method, so this reads the type field set by
                    // init().
                    reset(type);
                    Toast.makeText(getContext(), "Momentan nicht verf\u00fcgbar!", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                reset(type);
                Toast.makeText(getContext(), "Momentan nicht verf\u00fcgbar!", Toast.LENGTH_SHORT).show();

            }
        });
        queue.add(st);

    }

    /**
     * Shows the full-width survey activation dialog; its onActivate callback grants PLUS through
     * startFinal(1), which hides the timer label on the final page.
     */
    private void openSurveyDialog() {
        DialogSurvey dialogSurvey = new DialogSurvey(getContext());
        if (dialogSurvey.getWindow() != null) {
            dialogSurvey.setContentView(R.layout.dialog_survey);

        }
        // The window width is forced to MATCH_PARENT and the height wraps the content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogSurvey.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogSurvey.getWindow().setAttributes(lp);

        dialogSurvey.setCancelable(true);

        dialogSurvey.start();
        dialogSurvey.setCallback(new SurveyCallback() {
            @Override
            public void onActivate() {
                startFinal(1);
            }
        });
        dialogSurvey.show();
    }


    /**
     * Stores the variant, finds the stub in the current content view and creates a fresh executor.
     * sp2 inflates nothing until the app-list request answers; the other variants are inflated and
     * wired at once. Because the stub is looked up here, the layout holding R.id.layout_include
     * must already be the content view.
     */
    public void init(String type) {
        this.type = type;
        stub = findViewById(R.id.layout_include);
        mExecutorService = Executors.newSingleThreadScheduledExecutor();


        // The sp2 layout depends on how many listed apps are missing: none grants PLUS at once,
        // one shows a single-app card, and two or more show the buy or free choice.
        if (type.equals("sp2")) {
            getPlusApps(new plusHelper() {
                @Override
                public void numberOfMissingApps(int count, ArrayList<PlusApp> missing) {
                    // Every listed app is already installed, so the free condition is met and PLUS
                    // is granted without further steps.
                    if (count == 0) {

                        TextView remaining = findViewById(R.id.plus_remaining);
                        if (remaining != null) {
                            remaining.setVisibility(View.GONE);
                        }
                        startFinal(0);

                        return;
                    } else if (count == 1) {

                        // The single-app card links straight to that app's store entry instead of
                        // showing the list.
                        stub.setLayoutResource(R.layout.plus_sp2_single_include);
                        inflated = stub.inflate();
                        Animation in = AnimationUtils.makeInAnimation(getContext(), true);
                        in.setDuration(300);
                        inflated.startAnimation(in);

                        if (missing != null && missing.size() > 0) {
                            PlusApp one = missing.get(0);

                            TextView header = findViewById(R.id.app_header);
                            ImageView img = findViewById(R.id.app_icon);

                            Picasso.with(getContext()).load(one.getIconURL()).into(img);
                            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "LondrinaSolid-Regular.otf");
                            Typeface tf2 = Typeface.createFromAsset(getContext().getAssets(), "Roboto-Black.ttf");
                            header.setTypeface(tf2);

                            TextView zur = findViewById(R.id.zurApp);
                            TextView zur2 = findViewById(R.id.textView19);

                            zur2.setTypeface(tf2);
                            zur.setTypeface(tf);


                            // Opens the app's store page through ThreadPoolAndBase.ShowInPlaystore
                            // and closes this dialog; the list and count are refreshed only when
                            // the install list is on screen.
                            findViewById(R.id.app_wrap).setOnClickListener(v -> {
                                ThreadPoolAndBase.ShowInPlaystore(getContext(), one.getAppURL());
                                dismiss();

                            });


                            // The gradient is applied only when both colours are non-empty.
                            // Color.parseColor expects strings such as "#RRGGBB", drawn top-left
                            // to bottom-right.
                            if (!one.getColorStart().equals("") && !one.getColorEnd().equals("")) {


                                int iStart = Color.parseColor(one.getColorStart());
                                int iEnd = Color.parseColor(one.getColorEnd());
                                GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{iStart, iEnd});
                                LinearLayout cont = findViewById(R.id.app_wrap);
                                cont.setBackground(gd);

                            }


                        }


                        return;
                    }


                    // Two or more missing apps: the full sp2 page offering either the discounted
                    // purchase or the free install route.
                    stub.setLayoutResource(R.layout.plus_sp2_include);
                    inflated = stub.inflate();
                    Animation in = AnimationUtils.makeInAnimation(getContext(), true);
                    in.setDuration(300);
                    inflated.startAnimation(in);
                    TextView buy = findViewById(R.id.plus_buy);
                    RainbowTextView free = findViewById(R.id.plus_free);
                    // The pulse animation is loaded from R.anim.pulse and runs on the "free"
                    // label.
                    Animation anima = AnimationUtils.loadAnimation(getContext(), R.anim.pulse);
                    free.startAnimation(anima);
                    TextView l_pr_r, l_pr_l, r_left, r_right, r_right_sma;
                    l_pr_l = findViewById(R.id.txt_pr_l);
                    l_pr_r = findViewById(R.id.txt_pr_r);
                    r_right = findViewById(R.id.txt_r);
                    r_left = findViewById(R.id.txt_l);
                    r_right_sma = findViewById(R.id.txt_l_head);

                    // The prices come from the fields that start() filled from the server before
                    // calling init().
                    r_left.setText("Nur heute " + price0002);
                    r_right_sma.setText("Normal " + price0003);


                    Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "Roboto-Black.ttf");
                    Typeface tf2 = Typeface.createFromAsset(getContext().getAssets(), "Roboto-Light.ttf");
                    Typeface tf3 = Typeface.createFromAsset(getContext().getAssets(), "GeosansLight.ttf");
                    buy.setTypeface(tf3);
                    free.setTypeface(tf3);
                    l_pr_l.setTypeface(tf3);
                    l_pr_r.setTypeface(tf3);
                    r_left.setTypeface(tf);
                    r_right.setTypeface(tf);
                    r_right_sma.setTypeface(tf2);

                    // Buying starts the purchase flow for SKU "0002", the same product that sp1
                    // sells.
                    inflated.findViewById(R.id.pls_buy).setOnClickListener(v -> {
                        buySP2();


                    });

                    // The free route replaces the whole content view, so views from the sales
                    // layout, including the stub, no longer exist afterwards.
                    inflated.findViewById(R.id.pls_free).setOnClickListener(v -> {

                        setContentView(R.layout.plus_install);
                        installOn = true;

                        loadApps(type);


                        findViewById(R.id.plus_exit).setOnClickListener(v2 -> {

                            dismiss();

                        });
                        findViewById(R.id.plus_back).setOnClickListener(v2 -> {
                            reset(type);

                        });
                        findViewById(R.id.plus_help).setOnClickListener(v2 -> {
                            dialog_plus_help helpDialog = new dialog_plus_help(getContext());
                            helpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            helpDialog.setContentView(R.layout.plus_help);
                            if (helpDialog.getWindow() != null) {
                                helpDialog.getWindow().setBackgroundDrawableResource(
                                        android.R.color.transparent);
                            }
                            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                            lp.copyFrom(helpDialog.getWindow().getAttributes());
                            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                            helpDialog.getWindow().setAttributes(lp);

                            helpDialog.setCancelable(true);

                            helpDialog.start();

                            helpDialog.show();


                        });

                    });


                }
            });


        }


        // These variants need no network data, so their layouts are inflated synchronously, each
        // with a 300 ms slide-in.
        if (type.equals("sp1")) {
            active = true;

            // Replaces the executor created a few lines above, so the sp1 countdown runs on this
            // one.
            mExecutorService = Executors.newSingleThreadScheduledExecutor();
            stub.setLayoutResource(R.layout.plus_sp1_include);
            inflated = stub.inflate();
            Animation in = AnimationUtils.makeInAnimation(getContext(), true);
            in.setDuration(300);
            inflated.startAnimation(in);
        } else if (type.equals("sp3")) {
            stub.setLayoutResource(R.layout.plus_sp3_include);
            inflated = stub.inflate();
            Animation in = AnimationUtils.makeInAnimation(getContext(), true);
            in.setDuration(300);
            inflated.startAnimation(in);
        } else if (type.equals("sp3survey")) {
            stub.setLayoutResource(R.layout.plus_sp3_survey_include);
            inflated = stub.inflate();
            Animation in = AnimationUtils.makeInAnimation(getContext(), true);
            in.setDuration(300);
            inflated.startAnimation(in);
        }


        // The sp1 page sells SKU "0002" and shows a 30-minute countdown that starts from the
        // timestamp stored when start() first chose sp1.
        if (type.equals("sp1")) {

            // Mode 0 is Context.MODE_PRIVATE, the same "plus" file that start() and savePLUS()
            // write.
            SharedPreferences settings = getContext().getSharedPreferences("plus", 0);

            TextView sp1_buy;
            sp1_buy = inflated.findViewById(R.id.sp1_buy);

            sp1_buy.setOnClickListener(v -> buySP2());

            Typeface tf3 = Typeface.createFromAsset(getContext().getAssets(), "GeosansLight.ttf");

            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "Roboto-Black.ttf");
            TextView header2 = findViewById(R.id.textView34);
            header2.setText("Jetzt nur " + price0002);
            TextView zur2 = findViewById(R.id.textView19);

            zur2.setTypeface(tf);
            header2.setTypeface(tf);
            sp1_buy.setTypeface(tf3);


            TextView timer;
            timer = inflated.findViewById(R.id.sp1_timer);


            // -1 means no start time was ever stored, in which case no countdown is scheduled and
            // the timer text stays as laid out.
            long date = settings.getLong("time", -1);


            if (date != -1) {


                Handler mHandler = new Handler(Looper.getMainLooper());

                if (active) {


                    // 30-minute countdown for the discounted offer
                    mScheduleFuture = mExecutorService.scheduleAtFixedRate(new Runnable() {
                                                                               @Override
                                                                               public void run() {

                                                                                   // The tick runs on the executor thread once a second
                                                                                   // after a one-second delay, and posts its work to
                                                                                   // the main looper because views may only be changed
                                                                                   // on the main thread.
                                                                                   mHandler.post(new Runnable() {
                                                                                       @Override
                                                                                       public void run() {

                                                                                           // Remaining time is recomputed from the stored start
                                                                                           // time on each tick, so it stays correct across
                                                                                           // reopenings. Example: started 605 000 ms ago gives
                                                                                           // 1800 − 605 = 1195 seconds, shown as "19:55".
                                                                                           long seconds = 60 * 30;
                                                                                           long now = System.currentTimeMillis();
                                                                                           long difference = now - date;

                                                                                           seconds -= difference / 1000;


                                                                                           time = DateUtils.formatElapsedTime(seconds);

                                                                                           timer.setText("Gilt noch " + time + " Minuten, danach 4 \u20ac");


                                                                                           // When time runs out, the page switches to the
                                                                                           // full-price sp3 offer inside the second stub of the
                                                                                           // sp1 layout.
                                                                                           if (seconds <= 0) {
                                                                                               // switch to next view


                                                                                               ViewStub stub;
                                                                                               // Once inflated, a ViewStub is removed from the
                                                                                               // hierarchy, so findViewById returns null and this
                                                                                               // swap can happen only once.
                                                                                               stub = findViewById(R.id.layout_include_sp3);

                                                                                               if (stub != null) {
                                                                                                   stub.setLayoutResource(R.layout.plus_sp3_include);
                                                                                                   View inflatedSp3 = stub.inflate();

                                                                                                   Animation in = AnimationUtils.makeInAnimation(getContext(), true);
                                                                                                   in.setDuration(300);

                                                                                                   Typeface tf4 = Typeface.createFromAsset(getContext().getAssets(), "Roboto-Black.ttf");
                                                                                                   Typeface tf3 = Typeface.createFromAsset(getContext().getAssets(), "GeosansLight.ttf");
                                                                                                   TextView header2 = findViewById(R.id.textView34);
                                                                                                   header2.setTypeface(tf4);
                                                                                                   TextView zur2 = findViewById(R.id.textView19);
                                                                                                   header2.setTypeface(tf4);
                                                                                                   TextView sp3_buy = findViewById(R.id.sp3_buy);
                                                                                                   sp3_buy.setTypeface(tf3);
                                                                                                   // After the swap, the buy button sells SKU "0003"
                                                                                                   // instead of "0002".
                                                                                                   sp3_buy.setOnClickListener(v -> buySP3());
                                                                                                   TextView sp3_umfrage = findViewById(R.id.sp3_survey_buy);
                                                                                                   sp3_umfrage.setTypeface(tf3);
                                                                                                   if (inflated != null)
                                                                                                       inflated.setVisibility(View.GONE);


                                                                                                   inflatedSp3.startAnimation(in);
                                                                                                   // Persisting "finished" makes start() choose sp3
                                                                                                   // directly next time, unless a survey URL is
                                                                                                   // configured.
                                                                                                   getContext().getSharedPreferences("plus", 0).edit().putBoolean("finished", true).apply();

                                                                                                   // Stops further ticks once the sp3 page is showing.
                                                                                                   mScheduleFuture.cancel(true);
                                                                                               }
                                                                                           }
                                                                                       }
                                                                                   });
                                                                               }
                                                                           }
                            , 1000, 1000, TimeUnit.MILLISECONDS);
                }


            }


        } else if (type.equals("sp3")) {

            // sp3 is the full-price page, selling SKU "0003" at price0003.
            inflated.findViewById(R.id.sp3_buy).setOnClickListener(v -> buySP3());


            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "Roboto-Black.ttf");
            Typeface tf3 = Typeface.createFromAsset(getContext().getAssets(), "GeosansLight.ttf");

            TextView header = findViewById(R.id.sp3_header);
            TextView txt2 = findViewById(R.id.sp3_txt);
            txt2.setText("F\u00fcr nur " + price0003);
            TextView txt = findViewById(R.id.sp3_buy);


            header.setTypeface(tf);
            txt2.setTypeface(tf);
            txt.setTypeface(tf3);
        } else if (type.equals("sp3survey")) {
            // The survey variant offers PLUS for free in return for completing the configured web
            // survey, with its own 30-minute countdown.
            SharedPreferences settings = getContext().getSharedPreferences("plus", 0);

            // The button opens the survey in a WebView dialog rather than a purchase.
            inflated.findViewById(R.id.sp3_survey_buy).setOnClickListener(v -> survey());

            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "Roboto-Black.ttf");
            Typeface tf3 = Typeface.createFromAsset(getContext().getAssets(), "GeosansLight.ttf");
            Typeface tf4 = Typeface.createFromAsset(getContext().getAssets(), "RobotoRegular.ttf");

            TextView header = findViewById(R.id.sp3_header);
            TextView timer = findViewById(R.id.sp3_survey_timer);
            TextView buy = findViewById(R.id.sp3_survey_buy);
            TextView txt3 = findViewById(R.id.sp3_txt_3);

            // Waits for the first layout pass so the pulse animation runs on a measured view; the
            // listener removes itself, so the animation is started only once.
            txt3.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            txt3.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            YoYo.with(Techniques.Pulse)
                                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                                    .repeat(YoYo.INFINITE)
                                    .playOn(txt3);
                        }
                    });


            header.setTypeface(tf);
            timer.setTypeface(tf4);
            buy.setTypeface(tf3);

            TextView display;
            display = findViewById(R.id.sp3_survey_timer);


            // The survey countdown start is stored on first display, so reopening the dialog
            // continues the countdown instead of restarting it.
            long date = settings.getLong("time_survey", -1);

            if (date == -1) {
                settings.edit().putLong("time_survey", System.currentTimeMillis()).apply();
                date = System.currentTimeMillis();
            }

            Handler mHandler = new Handler(Looper.getMainLooper());

            long finalDate = date;
            mScheduleFuture = mExecutorService.scheduleAtFixedRate(new Runnable() {
                                                                       @Override
                                                                       public void run() {

                                                                           mHandler.post(new Runnable() {
                                                                               @Override
                                                                               public void run() {

                                                                                   long seconds = 60 * 30;
                                                                                   long now = System.currentTimeMillis();
                                                                                   long difference = now - finalDate;

                                                                                   // The division is done in float, and the compound
                                                                                   // assignment casts back to long by truncation.
                                                                                   // Example: 1 500 ms elapsed gives 1800 − 1.5 =
                                                                                   // 1798.5, stored as 1798.
                                                                                   seconds -= difference / 1000f;


                                                                                   time = DateUtils.formatElapsedTime(seconds);

                                                                                   String s = "Gilt noch <b>" + time + "</b> Minuten";

                                                                                   display.setText(Html.fromHtml(s));


                                                                                   // At zero the label switches to a fixed "00:00" text
                                                                                   // that pulses forever; the survey button stays
                                                                                   // active, and the ticks stop.
                                                                                   if (seconds <= 0) {

                                                                                       display.setText(Html.fromHtml("Gilt noch <b>00:00 </b> - letzte Chance!"));

                                                                                       YoYo.with(Techniques.Pulse)
                                                                                               .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                                                                                               .repeat(YoYo.INFINITE)
                                                                                               .playOn(display);


                                                                                       mScheduleFuture.cancel(true);
                                                                                   }
                                                                               }
                                                                           });
                                                                       }
                                                                   }
                    , 1000, 1000, TimeUnit.MILLISECONDS);


        }

        // One second after init, any layout with R.id.scrl scrolls down to its bottom edge over
        // 1000 ms and then back to the top over 700 ms.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {


                ScrollView s;
                s = findViewById(R.id.scrl);

                if (s != null) {
                    // getBottom() is the scroll view's bottom edge in its parent's coordinates,
                    // used here as the target scrollY.
                    PropertyValuesHolder pvhZ = PropertyValuesHolder.ofInt("scrollY", s.getBottom());
                    ObjectAnimator scrollAnimator = ObjectAnimator.ofPropertyValuesHolder(s, pvhZ);
                    scrollAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);

                            // Started from onAnimationEnd, so the return scroll begins only after
                            // the downward scroll has finished.
                            PropertyValuesHolder pvhZ2 = PropertyValuesHolder.ofInt("scrollY", 0);


                            ObjectAnimator scrollAnimator2 = ObjectAnimator.ofPropertyValuesHolder(s, pvhZ2);

                            scrollAnimator2.setDuration(700);
                            scrollAnimator2.start();
                        }
                    });
                    scrollAnimator.setDuration(1000);
                    scrollAnimator.start();
                }

            }
        }, 1000);
    }


    /**
     * Opens the survey URL saved by start() under "umfrage" in a WebView inside an AlertDialog.
     * After each resource request the page is searched for the confirmation sentence, and exactly
     * one match opens the activation dialog. An empty URL only shows the "not available" toast.
     */
    private void survey() {


        try {

            SharedPreferences settings = getContext().getSharedPreferences("plus", 0);
            String url = settings.getString("umfrage", "");

            if (url.isEmpty()) {
                Toast.makeText(getContext(), "Momentan nicht verf\u00fcgbar!", Toast.LENGTH_SHORT).show();
                return;
            }


            WebView web = new WebView(getContext());
            web.getSettings().setJavaScriptEnabled(true);

            AlertDialog.Builder bu = new AlertDialog.Builder(getContext());


            web.loadUrl(url);


            // The find callback can fire several times while matches are still being counted; only
            // the final call, with isDoneCounting true, is acted on.
            web.setFindListener(new WebView.FindListener() {
                @Override
                public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {

                    // Exactly one match counts as a submitted survey; zero means the confirmation
                    // page has not appeared yet.
                    if (isDoneCounting && numberOfMatches == 1) {
                        if (!surveyDone) {
                            surveyDone = true;
                            openSurveyDialog();

                            // Closes the WebView dialog once the activation dialog has been
                            // opened.
                            if (dialog != null)
                                dialog.dismiss();
                        }
                    }
                }
            });
            web.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {


                    return super.shouldOverrideUrlLoading(view, request);
                }

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

                    // look for the survey's confirmation text after every request
                    view.post(new Runnable() {
                        @Override
                        public void run() {

                            view.findAllAsync("Ihre Antwort wurde gesendet.");


                        }
                    });


                    // Returning the default response lets the WebView load every request normally;
                    // the override is used only to trigger the search.
                    return super.shouldInterceptRequest(view, request);
                }
            });

            // The WebView is the dialog's whole content; the dialog has no buttons and is closed
            // only by the user or by the confirmation match.
            bu.setView(web);

            dialog = bu.create();
            dialog.show();
        } catch (Exception e) {


        }
    }

    /**
     * Reports whether a package with this name is installed. PackageManager throws
     * NameNotFoundException for unknown packages, which maps to false.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = getContext().getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }


    /**
     * While the install list is showing, the list is reloaded whenever the dialog regains focus,
     * for example after returning from the store. A newly installed app can bring the count to
     * zero and grant PLUS.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (findViewById(R.id.app_list) != null) {

                if (type != null)
                    loadApps(type);
            }
        }
    }

    /**
     * Downloads the app list and counts the entries that are not installed, then updates the
     * remaining-apps text. At zero missing apps PLUS is granted; otherwise the list view gets
     * every app, installed ones included. Any failure rebuilds the sales page and shows a toast.
     */
    private void loadApps(String type) {
        Log.e("LOAD aPPS", "LOAD");
        listi = findViewById(R.id.app_list);


        // Only the install layout contains R.id.app_list, so nothing is requested while another
        // layout is shown.
        if (listi == null)
            return;

        RequestQueue queue = Volley.newRequestQueue(getContext());
        StringRequest st = new StringRequest(Request.Method.GET, "http://mirror.plus-backend.example/apps/F5x281OPEX/wap/getPlusapps.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {


                ArrayList<PlusApp> apps = new ArrayList<>();

                try {
                    JSONArray json = new JSONArray(s);
                    int count = 0;
                    for (int i = 0; i < json.length(); i++) {

                        JSONObject json_object = new JSONObject(json.get(i).toString());

                        String nameDE, nameEN, ID, colorStart, colorEnd, icon, url;

                        nameDE = json_object.getString("AppNameDE").toString();
                        nameEN = json_object.getString("AppNameEN").toString();
                        ID = json_object.getString("AppID").toString();
                        colorStart = json_object.getString("ColorStart").toString();
                        colorEnd = json_object.getString("ColorEnd").toString();
                        icon = json_object.getString("IconUrl").toString();
                        url = json_object.getString("AppUrl").toString();


                        PlusApp a;

                        apps.add(a = new PlusApp(nameDE, nameEN, ID, colorStart, colorEnd, icon, url));

                        boolean inst = appInstalledOrNot(ID);
                        if (!inst) {
                            count++;

                        }


                    }
                    TextView text = findViewById(R.id.plus_remaining);
                    text.setVisibility(View.VISIBLE);
                    // Example: two missing apps give the plural sentence with "2 Apps"; a count of
                    // one is replaced below by the singular wording.
                    text.setText("Installiere diese " + count + " Apps noch und PLUS geh\u00f6rt dir!");
                    if (count == 1)
                        text.setText("Installiere diese " + count + " App noch und PLUS geh\u00f6rt dir!");
                    // All listed apps are installed, so the remaining text is hidden and the final
                    // page replaces the list.
                    if (count <= 0) {

                        TextView remaining = findViewById(R.id.plus_remaining);
                        if (remaining != null) {
                            remaining.setVisibility(View.GONE);
                        }
                        startFinal(0);
                        return;
                    }

                    listi = findViewById(R.id.app_list);

                    if (listi != null) {

                        // The adapter receives the full list, so installed apps are listed too;
                        // how they are shown is up to plus_install_adapter.
                        plus_install_adapter ac = new plus_install_adapter(getContext(), R.layout.plus_install_content, apps);
                        listi.setAdapter(ac);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    reset(type);
                    Toast.makeText(getContext(), "Momentan nicht verf\u00fcgbar!", Toast.LENGTH_SHORT).show();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                reset(type);
                Toast.makeText(getContext(), "Momentan nicht verf\u00fcgbar!", Toast.LENGTH_SHORT).show();

            }
        });
        queue.add(st);
    }

    /**
     * Shows the success page and unlocks PLUS everywhere: it saves the flags, then calls the
     * MainActivity, FavoriteStore and frag_main_2 hooks. The parameter hides the type field; 0
     * comes from the install route and 1 from the survey route, where the timer label textView41
     * is hidden.
     */
    private void startFinal(int type) {
        setContentView(R.layout.plus_final);
        // The flags are saved before the hooks run, so anything those hooks read from the "plus"
        // preferences already sees PLUS enabled.
        savePLUS();
        MainActivity.EntferneWerbung();
        MainActivity.EntferneMenu();
        FavoriteStore.disableAds();
        frag_main_2.makePlus();

        TextView active = findViewById(R.id.plus_activated);
        TextView OA = findViewById(R.id.plus_oa);
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "GeosansLight.ttf");
        Typeface tf2 = Typeface.createFromAsset(getContext().getAssets(), "LondrinaSolid-Regular.otf");

        TextView ok = findViewById(R.id.plus_final_ok);
        ok.setTypeface(tf);
        active.setTypeface(tf2);
        OA.setTypeface(tf2);


        if (type == 1) {
            TextView timerPlus = findViewById(R.id.textView41);
            timerPlus.setVisibility(View.INVISIBLE);

        }
        findViewById(R.id.plus_final_ok).setOnClickListener(v2 -> {

            dismiss();

        });
        findViewById(R.id.plus_exit).setOnClickListener(v2 -> {

            dismiss();

        });
    }


    /**
     * Builds and shows an AlertDialog in which every button with a null text is left out. Button
     * colours are set in the show listener because getButton only returns buttons after the dialog
     * is shown. Every caller in this class passes both a positive and a negative text.
     */
    public void createSystemDialog(Context context, String title, String message, String posText, DialogInterface.OnClickListener pos, String negText, DialogInterface.OnClickListener neg, String neutralText, DialogInterface.OnClickListener neutral) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        if (posText != null)
            alertDialogBuilder.setPositiveButton(posText, pos);

        if (negText != null)
            alertDialogBuilder.setNegativeButton(negText, neg);

        if (neutralText != null)
            alertDialogBuilder.setNeutralButton(neutralText, neutral);

        alertDialogBuilder.setTitle(title);

        alertDialogBuilder
                .setMessage(message);

        final AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLUE);
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
            }
        });

        alertDialog.show();


    }

    /**
     * Writes three flags into the "plus" preferences through separate editors; apply() stores each
     * one asynchronously.
     */
    private void savePLUS(){
        SharedPreferences settings = getContext().getSharedPreferences("plus", 0);
        settings.edit().putBoolean("plus", true).apply();
        settings.edit().putBoolean("plus_dia_post", true).apply();
        settings.edit().putBoolean("plus_dia_new", false).apply();



    }

    /**
     * Starts the purchase of SKU "0002" only when ThreadPoolAndBase.getLanguage() returns "DE". It
     * requests a buy intent with API version 3 and type "inapp", dismisses this dialog, and
     * launches the pending intent from MainActivity.acti with request code 1001, so the result
     * goes to that activity. Any exception ends in a toast instead.
     */
    private void buySP2() {

            if (ThreadPoolAndBase.getLanguage().equals("DE")) {
                try {
                    Bundle buyIntentBundle = MainActivity._mService.getBuyIntent(3, MainActivity.context.getPackageName(), "0002", "inapp", "bGza+V7g/yqdXvkRqd+JTFN4uQZbPiQJo4pF9RZJ");
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    this.dismiss();
                    MainActivity.acti.startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(),   Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), "Not available at the moment. Be sure your device is logged in with a Google account!", Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(getContext(), "Sorry! Not available in your Country!", Toast.LENGTH_LONG).show();
            }


    }
    /**
     * Same purchase flow for SKU "0003"; only RemoteException and SendIntentException are caught
     * here, and they are only logged.
     */
    private void buySP3() {

        if (ThreadPoolAndBase.getLanguage().equals("DE")) {
            try {
                Bundle buyIntentBundle = MainActivity._mService.getBuyIntent(3, MainActivity.context.getPackageName(), "0003", "inapp", "bGza+V7g/yqdXvkRqd+JTFN4uQZbPiQJo4pF9RZJ");
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                this.dismiss();
                MainActivity.acti.startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(),  Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }

        } else {
            Toast.makeText(getContext(), "Sorry! Not available in your Country!", Toast.LENGTH_LONG).show();
        }

    }


    /**
     * On the install list, back returns to the sales page through reset(). Otherwise each variant
     * shows the same exit alert as its exit button, and unknown variants fall back to the default
     * back handling. A missing type defaults to "sp1".
     */
    @Override
    public void onBackPressed() {


        if (type == null)
            type = "sp1";
        try {
            if (installOn) {
                reset(type);

            } else {
                if (type.equals("sp2")) {
                    createSystemDialog(getContext(), "100% kostenlos, weil du es bist!", "Hol dir die PLUS edition! heute 100% kostenlos, nutze jetzt die Gelegenheit :-)", "HER DAMIT", (dialog, which) -> {

                        // This positive path shows the install list and wires its exit button to
                        // show the variant's exit alert again, rather than dismissing at once.
                        setContentView(R.layout.plus_install);

                        loadApps(type);
                        findViewById(R.id.plus_exit).setOnClickListener(v2 -> {

                            if (type.equals("sp2")) {
                                createSystemDialog(getContext(), "100% kostenlos, weil du es bist!", "Hol dir die PLUS edition! heute 100% kostenlos, nutze jetzt die Gelegenheit :-)", "HER DAMIT", (dialog2, which2) -> {
                                    setContentView(R.layout.plus_install);
                                    installOn = true;

                                    loadApps(type);

                                    findViewById(R.id.plus_exit).setOnClickListener(v3 -> {

                                        dismiss();

                                    });
                                    findViewById(R.id.plus_back).setOnClickListener(v3 -> {
                                        reset(type);

                                    });
                                    findViewById(R.id.plus_help).setOnClickListener(v3 -> {
                                        dialog_plus_help helpDialog = new dialog_plus_help(getContext());
                                        helpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        helpDialog.setContentView(R.layout.plus_help);
                                        if (helpDialog.getWindow() != null) {
                                            helpDialog.getWindow().setBackgroundDrawableResource(
                                                    android.R.color.transparent);
                                        }
                                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                                        lp.copyFrom(helpDialog.getWindow().getAttributes());
                                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                                        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                                        helpDialog.getWindow().setAttributes(lp);

                                        helpDialog.setCancelable(true);

                                        helpDialog.start();

                                        helpDialog.show();


                                    });

                                    dialog2.dismiss();
                                }, "SCHLIE\u00dfEN", (dialog2, which2) -> {
                                    dialog2.dismiss();
                                    close();
                                }, null, null);
                            } else if (type.equals("sp1")) {

                                createSystemDialog(getContext(), "Lass dir das 50% Angebot nicht entgehen!", "Du hast nur noch wenige Minuten Zeit um PLUS zum halben Preis zu erwerben. Du wirst den Kauf nicht bereuen, versprochen!", "BIS GLEICH", (dialog2, which2) -> {
                                    dialog2.dismiss();
                                    close();
                                }, "ZUR\u00dcCK", (dialog2, which2) -> dialog2.dismiss(), null, null);

                            } else if (type.equals("sp3survey")) {

                                // For the survey variant, OKAY keeps the offer open, and only the
                                // negative button closes everything.
                                createSystemDialog(getContext(), "Lass dir das Angebot nicht entgehen!", "Du hast noch wenige Minuten Zeit um PLUS kostenlos zu erhalten, nehm nur kurz an der Umfrage teil und PLUS geh\u00f6rt dir :)", "OKAY", (dialog2, which2) -> {
                                    dialog2.dismiss();
                                }, "SCHLIE\u00dfEN", (dialog2, which2) -> {
                                    dialog2.dismiss();
                                    close();
                                }, null, null);

                            } else {
                                dismiss();
                            }

                        });
                        findViewById(R.id.plus_back).setOnClickListener(v2 -> {
                            reset(type);

                        });
                        findViewById(R.id.plus_help).setOnClickListener(v2 -> {
                            dialog_plus_help dialog2 = new dialog_plus_help(getContext());
                            dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog2.setContentView(R.layout.plus_help);
                            if (dialog2.getWindow() != null) {
                                dialog2.getWindow().setBackgroundDrawableResource(
                                        android.R.color.transparent);
                            }
                            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                            lp.copyFrom(dialog2.getWindow().getAttributes());
                            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                            dialog2.getWindow().setAttributes(lp);

                            dialog2.setCancelable(true);

                            dialog2.start();

                            dialog2.show();


                        });

                        dialog.dismiss();
                    }, "SCHLIE\u00dfEN", (dialog, which) -> {
                        dialog.dismiss();
                        close();
                    }, null, null);
                } else if (type.equals("sp1")) {

                    createSystemDialog(getContext(), "Lass dir das 50% Angebot nicht entgehen!", "Du hast nur noch wenige Minuten Zeit um PLUS zum halben Preis zu erwerben. Du wirst den Kauf nicht bereuen, versprochen!", "BIS GLEICH", (dialog, which) -> {
                        dialog.dismiss();
                        close();
                    }, "ZUR\u00dcCK", (dialog, which) -> dialog.dismiss(), null, null);

                } else if (type.equals("sp3survey")) {

                    createSystemDialog(getContext(), "Lass dir das Angebot nicht entgehen!", "Du hast noch wenige Minuten Zeit um PLUS kostenlos zu erhalten, nehm nur kurz an der Umfrage teil und PLUS geh\u00f6rt dir :)", "OKAY", (dialog, which) -> {
                        dialog.dismiss();
                    }, "SCHLIE\u00dfEN", (dialog, which) -> {
                        dialog.dismiss();
                        close();
                    }, null, null);

                } else {

                    // Default Dialog back handling, which cancels the dialog if it is cancelable.
                    super.onBackPressed();
                }

            }
        } catch (NullPointerException e) {
            // Null views, for example from a layout without the expected IDs, are only logged, so
            // a failed back press leaves the dialog as it is.
            e.printStackTrace();
        }

    }

    /**
     * Handle to the running countdown, shared by the sp1 and sp3survey timers; each tick cancels
     * it when the time reaches zero.
     */
    private ScheduledFuture<?> mScheduleFuture;


    /**
     * Dismisses the current instance only if it is showing, so calling it after the dialog has
     * closed does nothing.
     */
    public static void close() {
        if (instance != null && instance.isShowing())
            instance.dismiss();

    }

    /**
     * Callback through which getPlusApps hands back the number of missing apps and the list of
     * them.
     */
    interface plusHelper {
        void numberOfMissingApps(int app, ArrayList<PlusApp> apps);
    }

    /**
     * True while the install list opened from a positive or free button is shown; reset() clears
     * it.
     */
    private boolean installOn = false;

    /**
     * Variant currently shown; init() sets it, and the exit and back handlers branch on it.
     */
    private String  type = "sp1";

    /**
     * Wires the exit button of the plus layout, then fetches the remote settings and picks the
     * variant. A configured survey URL or forceType 3 wins, then a finished sp1 countdown gives
     * sp3, then the stored type, and finally a new choice from SalesPageChance. A null response or
     * a network error falls back to sp1.
     */
    public void start() {
        SharedPreferences settings = getContext().getSharedPreferences("plus", 0);

        TextView remaining = findViewById(R.id.plus_remaining);
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "Cookie-Regular.ttf");
        remaining.setTypeface(tf);


        findViewById(R.id.plus_exit).setOnClickListener(v -> {
            if (type.equals("sp2")) {
                createSystemDialog(getContext(), "100% kostenlos, weil du es bist!", "Hol dir die PLUS edition! heute 100% kostenlos, nutze jetzt die Gelegenheit :-)", "HER DAMIT", (dialog, which) -> {
                    setContentView(R.layout.plus_install);
                    installOn=true;
                    loadApps(type);
                    findViewById(R.id.plus_exit).setOnClickListener(v2 -> {

                        dismiss();

                    });
                    findViewById(R.id.plus_back).setOnClickListener(v2 -> {
                        reset(type);

                    });
                    findViewById(R.id.plus_help).setOnClickListener(v2 -> {
                        dialog_plus_help dialog2 = new dialog_plus_help(getContext());
                        dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog2.setContentView(R.layout.plus_help);
                        if (dialog2.getWindow() != null) {
                            dialog2.getWindow().setBackgroundDrawableResource(
                                    android.R.color.transparent);
                        }
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        lp.copyFrom(dialog2.getWindow().getAttributes());
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                        dialog2.getWindow().setAttributes(lp);

                        dialog2.setCancelable(true);

                        dialog2.start();

                        dialog2.show();


                    });

                    dialog.dismiss();
                }, "SCHLIE\u00dfEN", (dialog, which) -> {
                    dialog.dismiss();
                    close();
                }, null, null);
            } else if (type.equals("sp1")) {

                createSystemDialog(getContext(), "Lass dir das 50% Angebot nicht entgehen!", "Du hast nur noch wenige Minuten Zeit um PLUS zum halben Preis zu erwerben. Du wirst den Kauf nicht bereuen, versprochen!", "BIS GLEICH", (dialog, which) -> {
                    dialog.dismiss();
                    close();
                }, "ZUR\u00dcCK", (dialog, which) -> dialog.dismiss(), null, null);

            } else if (type.equals("sp3survey")) {

                createSystemDialog(getContext(), "Lass dir das Angebot nicht entgehen!", "Du hast noch wenige Minuten Zeit um PLUS kostenlos zu erhalten, nehm nur kurz an der Umfrage teil und PLUS geh\u00f6rt dir :)", "OKAY", (dialog, which) -> {
                    dialog.dismiss();
                }, "SCHLIE\u00dfEN", (dialog, which) -> {
                    dialog.dismiss();
                    close();
                }, null, null);

            } else {
                dismiss();
            }

        });


        RequestQueue queue = Volley.newRequestQueue(getContext());
        StringRequest st = new StringRequest(Request.Method.GET, "https://api.plus-backend.example/apps/F5x281OPEX/wap/getValues.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                Log.e("RESPONSE", "RESP" + s);

                if (s != null) {
                    try {
                        JSONObject json = new JSONObject(s);
                        // All numeric values arrive as strings and are parsed with
                        // Integer.valueOf, which throws NumberFormatException on non-numeric text.
                        int chance = Integer.valueOf(json.get("SalesPageChance").toString());
                        String ask = json.getString("AskRateDlFavShare").toString();
                        // Three trigger values separated by semicolons. Example: "3;5;2" stores
                        // triggerDL "3", triggerFav "5" and triggerShare "2".
                        String[] list = ask.split(";");
                        int dllimit = Integer.valueOf(json.get("DownloadLimit").toString());
                        int askSP = Integer.valueOf(json.get("SalesPageTrigger").toString());
                        // Assigned to the fields before any init() call below, so the price labels
                        // show the server values.
                        price0002 = json.get("Price0002").toString();
                        price0003 = json.get("Price0003").toString();
                        String umfrage = json.get("umfrage").toString();
                        String sort = json.getString("SortPlusBenefits").toString();

                        settings.edit().putInt("chance", chance).apply();
                        settings.edit().putInt("downloadLimit", dllimit).apply();
                        settings.edit().putString("price0002", price0002).apply();
                        settings.edit().putString("price0003", price0003).apply();


                        settings.edit().putString("triggerDL", list[0]).apply();
                        settings.edit().putString("triggerFav", list[1]).apply();
                        settings.edit().putString("triggerShare", list[2]).apply();
                        settings.edit().putInt("triggerSP", askSP).apply();
                        settings.edit().putString("umfrage", umfrage).apply();
                        settings.edit().putString("sort", sort).apply();

                        // forceType is public and must be set before start() runs; 3 forces the
                        // survey variant even when no survey URL was sent.
                        if (forceType == 3 || !umfrage.isEmpty()) {

                                init("sp3survey");



                        } else if (settings.getBoolean("finished", false)) {

                            init("sp3");

                        } else {

                            // A stored type keeps the chosen variant across openings; -1 means no
                            // choice has been made yet.
                            int tp = settings.getInt("type", -1);
                            if (tp == 1) {
                                init("sp1");

                            } else if (tp == 0) {
                                init("sp2");

                            } else {


                                // A chance of 1 picks sp1 and stores the current time, which
                                // starts that variant's 30-minute countdown. Any other value picks
                                // sp2 and stores 0.
                                if (chance == 1) {
                                    settings.edit().putInt("type", 1).apply();
                                    settings.edit().putLong("time", System.currentTimeMillis()).apply();
                                    init("sp1");
                                } else {
                                    settings.edit().putInt("type", 0).apply();
                                    init("sp2");

                                }

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }catch (NullPointerException e2){
                        // Null values met while reading the response are only logged, and no
                        // variant is initialised.
                        e2.printStackTrace();
                    }

                } else {
                    // Only the type is stored here and no time, so the sp1 countdown runs only if
                    // an earlier choice already stored a start time.
                    settings.edit().putInt("type", 1).apply();

                    init("sp1");

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed request takes the same fallback as a null response.
                settings.edit().putInt("type", 1).apply();
                init("sp1");
            }
        });
        queue.add(st);


    }

    /**
     * -1 by default; start() acts only on the value 3.
     */
    public int forceType = -1;

}
