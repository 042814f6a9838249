/*
 * Sets up the main screen's three swipeable tabs and two layers over them: the full-screen viewer
 * in fullscreen_container and further screens in additional_container, each added and removed by
 * fragment transactions. Back presses peel these layers in a fixed order: additional screen, then
 * viewer, then the special tab header, then the activity itself. Static fields carry the current
 * activity, context, request queue and menu, so fragments, dialogs and the billing task can call
 * the static helpers here. Those helpers need onCreate to have run. Permission and activity
 * results are routed by request code back to the code that asked for them, including the purchase
 * result that grants PLUS.
 */
package wap.desireapps.com.whatsappprofilbilder;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.vending.billing.IInAppBillingService;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.darsh.multipleimageselect.helpers.Constants;
import com.darsh.multipleimageselect.models.Image;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import wap.desireapps.com.whatsappprofilbilder.Adapter.frag_main_3_adapter;
import wap.desireapps.com.whatsappprofilbilder.Fragments.frag_category_detail;
import wap.desireapps.com.whatsappprofilbilder.Fragments.frag_disclaimer_placeholder;
import wap.desireapps.com.whatsappprofilbilder.Fragments.frag_fullscreen;
import wap.desireapps.com.whatsappprofilbilder.Fragments.frag_main_1_placeholder;
import wap.desireapps.com.whatsappprofilbilder.Fragments.frag_main_2_placeholder;
import wap.desireapps.com.whatsappprofilbilder.Fragments.frag_main_3;
import wap.desireapps.com.whatsappprofilbilder.Fragments.frag_newcomer;
import wap.desireapps.com.whatsappprofilbilder.Fragments.frag_top50;
import wap.desireapps.com.whatsappprofilbilder.Fragments.frag_upload;
import wap.desireapps.com.whatsappprofilbilder.Fragments.frag_upload_placeholder;
import wap.desireapps.com.whatsappprofilbilder.Helper.NetworkChangeReceiver;
import wap.desireapps.com.whatsappprofilbilder.Helper.ThreadPoolAndBase;
import wap.desireapps.com.whatsappprofilbilder.Helper.category_dialog;
import wap.desireapps.com.whatsappprofilbilder.Helper.dialog_gift;
import wap.desireapps.com.whatsappprofilbilder.Helper.dialog_load;
import wap.desireapps.com.whatsappprofilbilder.Helper.dialog_plus;
import wap.desireapps.com.whatsappprofilbilder.Helper.dialog_plus_member;
import wap.desireapps.com.whatsappprofilbilder.Helper.dialog_rate_simple;
import wap.desireapps.com.whatsappprofilbilder.Objects.CustomViewPager;
import wap.desireapps.com.whatsappprofilbilder.billing.StartInAppBilling;

/**
 * The main screen: three tabs (categories, discover, favorites) in a CustomViewPager, the
 * full-screen viewer and additional screens (legal, upload) over them, the options menu, and the
 * routing of permission and activity results. Its state lives in static fields, as the rest of
 * the app reads it from there; they always belong to the most recently created instance.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Set in onCreate to the newest instance. Every static method here goes through it, so none of
     * them may run before onCreate.
     */
    public static MainActivity acti;
    public static Context context;
    public static LayoutInflater inflater;
    /**
     * One Volley queue per created activity, replaced each time onCreate runs.
     */
    public static RequestQueue queue;
    public static Handler handler;
    /**
     * Captured in onCreateOptionsMenu; EntferneMenu does nothing while it is still null.
     */
    public static Menu menu;
    public static TextView tab_special_name;
    /**
     * Replaced by every showFullScreen call; the previous dialog object is simply dropped.
     */
    public static dialog_load fs_dialog;
    /**
     * Built anew on each tap on the gift entry and shown before the gift dialog opens. It is not
     * cancelable, so it stays until dismissed through this field.
     */
    public static dialog_load gift_load;
    /**
     * Read by dialog_gift: 3 opens the gift dialog on its second page.
     */
    public static int showGIFTInt = 0;
    /**
     * Set when the billing binding connects and cleared when it drops. buyPlus and
     * StartInAppBilling read it; the task answers false while it is null.
     */
    public static IInAppBillingService _mService;
    /**
     * Picasso gets its fixed-size executor once per process: its own executor resizes on network
     * changes, which kills its dispatcher thread on this JVM.
     */
    static boolean picassoSet = false;

    CustomViewPager pager;
    View tab_normal;
    View tab_special;
    TextView tab_special_back;
    /**
     * The three tab labels, indexed like the pager pages 0 to 2.
     */
    TextView[] tabs;
    /**
     * Opens category_dialog; hidden and shown from outside through hideChangeCategories and
     * showChangeCategories.
     */
    View change_categories;
    /**
     * -1 while the normal tab header shows; else the changeTabs mode the back control leads from.
     */
    int tabMode = -1;
    /**
     * True from showFullScreen until closeFullScreen. It decides the back order and whether
     * removeAdditionalScreen hides the action bar again.
     */
    boolean fullscreenOn = false;
    /**
     * Registered in onResume and unregistered in onPause, so it only hears connectivity broadcasts
     * while the activity is in the foreground.
     */
    NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver();

    /**
     * Keeps the static _mService in step with the binding: the stub's interface on connect, null
     * on disconnect.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            _mService = IInAppBillingService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            _mService = null;
        }
    };
    /**
     * True only if bindService accepted the request. onDestroy unbinds only then, since unbinding
     * a connection that was never registered throws.
     */
    boolean billingBound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The statics are set before any view or fragment is created, because code reached from
        // here reads them.
        acti = this;
        context = this;
        inflater = getLayoutInflater();
        // Bound to the main looper, so work posted from other threads runs on the UI thread.
        handler = new Handler(getMainLooper());
        queue = Volley.newRequestQueue(this);
        // The flag is static, so a recreated activity (for example after reload) keeps the first
        // executor; Picasso's setSingletonInstance may only be called once per process.
        if (!picassoSet) {
            picassoSet = true;
            Picasso.setSingletonInstance(new Picasso.Builder(getApplicationContext()).executor(Executors.newFixedThreadPool(3)).build());
        }
        // dialog_rate shows this loading dialog while a rating is sent.
        ThreadPoolAndBase.LadeDialogWirdGeladen(this);

        // setPackage makes the intent explicit, as bindService requires. The connection arrives
        // later on the main thread, so _mService stays null for a while after onCreate.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        billingBound = bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

        setContentView(R.layout.activity_main);

        tab_normal = findViewById(R.id.tab_normal);
        tab_special = findViewById(R.id.tab_special);
        tab_special_name = (TextView) findViewById(R.id.tab_special_name);
        tab_special_back = (TextView) findViewById(R.id.tab_special_back);
        tab_special_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveSpecialTab();
            }
        });
        change_categories = findViewById(R.id.change_categories);
        change_categories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new category_dialog().show(getFragmentManager(), "sdss");
            }
        });

        pager = (CustomViewPager) findViewById(R.id.main_pager);
        // With three pages, a limit of 2 keeps all of them alive whichever one shows, so switching
        // tabs never rebuilds a page.
        pager.setOffscreenPageLimit(2);
        // getItem runs only when a page has to be created. Any position past 1 gives frag_main_3,
        // and getCount keeps positions at 0 to 2.
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new frag_main_1_placeholder();
                    case 1:
                        return new frag_main_2_placeholder();
                    default:
                        return new frag_main_3();
                }
            }

            @Override
            public int getCount() {
                return 3;
            }
        });
        // Tab views in pager order. A click only moves the pager, and the page listener below
        // marks the tab, so taps and swipes mark tabs the same way.
        tabs = new TextView[]{(TextView) findViewById(R.id.tab_1), (TextView) findViewById(R.id.tab_2), (TextView) findViewById(R.id.tab_3)};
        for (int i = 0; i < tabs.length; i++) {
            final int position = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markTab(position);
            }
        });
        // Page 0 is selected at start without a page-change event, so the first tab is marked by
        // hand.
        markTab(0);
    }

    /**
     * Bolds the tab at position and dims the other two to 60% opacity; a position outside 0 to 2
     * leaves all three dimmed.
     */
    private void markTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
            tabs[i].setAlpha(i == position ? 1f : 0.6f);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkChangeReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (billingBound) {
            unbindService(mServiceConn);
        }
    }

    /**
     * Each call builds a new transparent loading dialog with no title. Because it is not
     * cancelable, back cannot close it, and whoever holds it must dismiss it.
     */
    private static dialog_load createLoadDialog(Context c) {
        dialog_load dialog = new dialog_load(c);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dia_load);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(false);
        dialog.init();
        return dialog;
    }

    /**
     * Shows the viewer over the tabs for the list the mode names: 0 category grid, 1 discover all,
     * 2 favorites, 3 unseen, 4 newcomer, 5 top, 6 picture of the day, 7 new pictures. The caller
     * sets the showing picture and position, except where the mode starts at the first entry.
     */
    public static void showFullScreen(int mode) {
        // The title travels to the viewer as a fragment argument. Modes 1, 3, 6 and 7 pass none,
        // and mode 0 passes one only when a current category is set.
        Bundle bundle = new Bundle();
        // Cleared for every mode and set again only by mode 1, so an earlier discover session
        // never carries over into another list.
        ThreadPoolAndBase.discover_on = false;
        switch (mode) {
            case 0:
                // contentList becomes the same list object as the category list, not a copy;
                // position and showing stay as the caller set them.
                ThreadPoolAndBase.contentList = ThreadPoolAndBase.currentCategoryList;
                if (ThreadPoolAndBase.currentCategory != null)
                    bundle.putString("Title", ThreadPoolAndBase.currentCategory.getName());
                break;
            case 1:
                // Mode 1 builds a fresh random list and starts both positions at 0. An empty list
                // leaves the showing picture unchanged.
                ThreadPoolAndBase.contentList = ThreadPoolAndBase.createRandomDiscoverAllWithCategories();
                ThreadPoolAndBase.contentListPosition = 0;
                ThreadPoolAndBase.discover_position = 0;
                ThreadPoolAndBase.discover_on = true;
                if (ThreadPoolAndBase.contentList.size() > 0)
                    ThreadPoolAndBase.setShowing(ThreadPoolAndBase.contentList.get(0));
                break;
            case 2:
                ThreadPoolAndBase.contentList = ThreadPoolAndBase.favoriteList;
                bundle.putString("Title", acti.getString(R.string.main_tab_favorites));
                break;
            case 3:
                // Modes 3 and 6 always start at the first entry of their list.
                ThreadPoolAndBase.contentList = ThreadPoolAndBase.unseenList;
                ThreadPoolAndBase.contentListPosition = 0;
                ThreadPoolAndBase.setShowing(ThreadPoolAndBase.contentList.get(0));
                break;
            case 4:
                ThreadPoolAndBase.contentList = ThreadPoolAndBase.getNewcomerList();
                bundle.putString("Title", acti.getString(R.string.newcomer));
                break;
            case 5:
                ThreadPoolAndBase.contentList = ThreadPoolAndBase.getTop50List();
                // PLUS members get a fixed Top 250 title instead of the top50 string; both read
                // the list from getTop50List.
                if (acti.getSharedPreferences("plus", 0).getBoolean("plus", false)) {
                    bundle.putString("Title", "Top 250 Bilder");
                } else {
                    bundle.putString("Title", acti.getString(R.string.top50));
                }
                break;
            case 6:
                ThreadPoolAndBase.contentList = ThreadPoolAndBase.pic_day;
                ThreadPoolAndBase.contentListPosition = 0;
                ThreadPoolAndBase.setShowing(ThreadPoolAndBase.contentList.get(0));
                break;
            case 7:
                // Mode 7 keeps the caller's position and showing picture. A mode outside 0 to 7
                // leaves contentList as it was and still opens the viewer.
                ThreadPoolAndBase.contentList = ThreadPoolAndBase.newImages;
                break;
        }

        // frag_fullscreen dismisses it once its view is built.
        fs_dialog = createLoadDialog(acti);
        fs_dialog.show();

        // replace drops any viewer already in the container. commitAllowingStateLoss lets this run
        // even after the activity saved its state, at the cost of the change being lost on
        // restore.
        frag_fullscreen fragment = new frag_fullscreen();
        fragment.setArguments(bundle);
        acti.getSupportFragmentManager().beginTransaction().replace(R.id.fullscreen_container, fragment).commitAllowingStateLoss();
        // The action bar is hidden while the viewer covers the tabs; closeFullScreen shows it
        // again.
        acti.fullscreenOn = true;
        acti.getSupportActionBar().hide();
    }

    /**
     * Removes whatever fragment sits in the viewer container and restores the action bar.
     * fullscreenOn is reset even when no fragment was found.
     */
    private void closeFullScreen() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fullscreen_container);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        fullscreenOn = false;
        getSupportActionBar().show();
    }

    /**
     * Swaps the tab header for title and a back control labelled backText, which leads back to the
     * category list (mode 0) or the discover home (mode 1). Swiping between tabs is off meanwhile.
     */
    public static void changeTabs(String title, String backText, int mode) {
        tab_special_name.setText(title);
        acti.tab_special_back.setText(backText);
        acti.tab_normal.setVisibility(View.GONE);
        acti.tab_special.setVisibility(View.VISIBLE);
        // With paging off, the user stays on the tab whose inner screen the header now titles.
        acti.pager.setPagingEnabled(false);
        acti.tabMode = mode;
    }

    /**
     * For mode 0 or 1 it pops the matching placeholder's back stack, when that is set. With any
     * other mode nothing is popped, but the normal header and swiping still come back.
     */
    private void leaveSpecialTab() {
        if (tabMode == 0 && frag_main_1_placeholder.fr != null) {
            frag_main_1_placeholder.fr.popBackStack();
        } else if (tabMode == 1 && frag_main_2_placeholder.fr != null) {
            frag_main_2_placeholder.fr.popBackStack();
        }
        tabMode = -1;
        tab_special.setVisibility(View.GONE);
        tab_normal.setVisibility(View.VISIBLE);
        pager.setPagingEnabled(true);
    }

    public void hideChangeCategories() {
        change_categories.setVisibility(View.GONE);
    }

    public void showChangeCategories() {
        change_categories.setVisibility(View.VISIBLE);
    }

    /**
     * A new adapter reloads the favorites and keeps its list and ThreadPoolAndBase.favoriteList
     * the same object.
     */
    public static void fav_refresh() {
        // Does nothing until frag_main_3 has created its list view.
        if (frag_main_3.frag_main_3_listview != null) {
            frag_main_3.adap_3 = new frag_main_3_adapter(context, R.layout.fragment_main_3_content);
            frag_main_3.frag_main_3_listview.setAdapter(frag_main_3.adap_3);
        }
    }

    /**
     * Builds the main screen anew, so it shows the user categories category_dialog just set.
     */
    public static void reload() {
        // Clears category_dialog.changed, then finishes this instance and starts a fresh one,
        // whose onCreate replaces every static field here.
        category_dialog.changed = false;
        Intent intent = new Intent(acti, MainActivity.class);
        acti.finish();
        acti.startActivity(intent);
    }

    /**
     * Hides the ad banners that are showing.
     */
    public static void EntferneWerbung() {
        // A banner field stays null until its fragment creates the banner, so only existing
        // banners are hidden. Banners created later are not touched by this call.
        if (frag_fullscreen.mAdView != null) frag_fullscreen.mAdView.setVisibility(View.GONE);
        if (frag_category_detail.mAdView != null) frag_category_detail.mAdView.setVisibility(View.GONE);
        if (frag_top50.mAdView != null) frag_top50.mAdView.setVisibility(View.GONE);
        if (frag_newcomer.mAdView != null) frag_newcomer.mAdView.setVisibility(View.GONE);
    }

    /**
     * The menu of a PLUS member: the PLUS entry leads to the membership, the gift entry goes.
     */
    public static void EntferneMenu() {
        // Before the menu exists nothing changes here. onCreateOptionsMenu calls this again for
        // members, so the menu ends up right either way.
        if (menu != null) {
            menu.findItem(R.id.plus_menu).setTitle(R.string.main_menu_plus_member);
            menu.findItem(R.id.gift).setVisible(false);
            menu.findItem(R.id.category).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    /**
     * Shows the simple rating dialog stretched over the whole window and cancelable with back.
     * Copying the window attributes before setting the size keeps the dialog's other attributes.
     */
    public static void LadeDialogBewerten() {
        dialog_rate_simple dialog = new dialog_rate_simple(acti);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dia_rate_simple);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(true);
        dialog.init();
        dialog.show();
    }

    /**
     * Starts a purchase as dialog_plus's buy buttons do: 0003 once the discount ran out, else 0002.
     */
    public static void buyPlus() {
        // dialog_plus is closed in every case, even when no purchase starts.
        dialog_plus.close();
        // Only the DE language starts a purchase; every other language gets the not-available
        // toast.
        if (ThreadPoolAndBase.getLanguage().equals("DE")) {
            // The finished flag of the plus preferences picks the product: true gives 0003, false
            // or absent gives 0002.
            String sku = acti.getSharedPreferences("plus", 0).getBoolean("finished", false) ? "0003" : "0002";
            try {
                // Billing API version 3, item type inapp. A null _mService, bundle or pending
                // intent each end in the catch with the account toast.
                Bundle buyIntentBundle = _mService.getBuyIntent(3, context.getPackageName(), sku, "inapp", "bGza+V7g/yqdXvkRqd+JTFN4uQZbPiQJo4pF9RZJ");
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // Request code 1001 brings the result back to onActivityResult; the three zeros
                // add no intent flags.
                acti.startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "Not available at the moment. Be sure your device is logged in with a Google account!", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(context, "Sorry! Not available in your Country!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows fragment over the tabs (and the viewer) with title in the action bar.
     */
    public void showAdditionalScreen(Fragment fragment, String title) {
        // invalidateOptionsMenu makes onPrepareOptionsMenu run again, so the detail entry follows
        // the new screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.additional_container, fragment).commitAllowingStateLoss();
        getSupportActionBar().show();
        getSupportActionBar().setTitle(title);
        invalidateOptionsMenu();
    }

    /**
     * Resets detailsOn whichever screen was removed. The action bar is hidden again only if the
     * viewer is still open beneath.
     */
    public static void removeAdditionalScreen() {
        Fragment fragment = acti.getSupportFragmentManager().findFragmentById(R.id.additional_container);
        if (fragment != null) {
            acti.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        frag_disclaimer_placeholder.detailsOn = false;
        acti.getSupportActionBar().setTitle(R.string.app_name);
        if (acti.fullscreenOn) {
            acti.getSupportActionBar().hide();
        }
        acti.invalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() {
        // Back closes only the topmost layer. Example: with the viewer open and the legal screen
        // over it on its detail page, the first back shows the disclaimer again, the second
        // removes the legal screen and the third closes the viewer. The fourth leaves the
        // activity, unless a special tab header shows.
        Fragment additional = getSupportFragmentManager().findFragmentById(R.id.additional_container);
        if (additional != null) {
            if (additional instanceof frag_disclaimer_placeholder && frag_disclaimer_placeholder.detailsOn) {
                frag_disclaimer_placeholder.showDisclaimer();
            } else {
                removeAdditionalScreen();
            }
        } else if (fullscreenOn) {
            closeFullScreen();
        } else if (tabMode != -1) {
            leaveSpecialTab();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu m) {
        // Once the gift flag is set, the gift entry is hidden and the category entry moves into
        // the bar in its place. PLUS members get the same through EntferneMenu, plus the member
        // title.
        getMenuInflater().inflate(R.menu.menu_main, m);
        menu = m;
        if (getSharedPreferences("gift", Context.MODE_PRIVATE).getBoolean("gift", false)) {
            menu.findItem(R.id.gift).setVisible(false);
            menu.findItem(R.id.category).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        if (getSharedPreferences("plus", Context.MODE_PRIVATE).getBoolean("plus", false)) {
            EntferneMenu();
        }
        return true;
    }

    /**
     * The legal screen gets one entry: its detail page (imprint, privacy, licences).
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu m) {
        Fragment additional = getSupportFragmentManager().findFragmentById(R.id.additional_container);
        // instanceof is false for null, so with no additional screen the entry is hidden.
        m.findItem(R.id.disclaimer_detail).setVisible(additional instanceof frag_disclaimer_placeholder);
        return super.onPrepareOptionsMenu(m);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.gift) {
            gift_load = createLoadDialog(this);
            gift_load.show();
            new dialog_gift().show(getSupportFragmentManager(), "gift");
            return true;
        } else if (id == R.id.category) {
            new category_dialog().show(getFragmentManager(), "sdss");
            return true;
        } else if (id == R.id.plus_menu) {
            // The plus preference is read at tap time: members see their membership dialog, and
            // everyone else sees the full-window offer.
            if (getSharedPreferences("plus", Context.MODE_PRIVATE).getBoolean("plus", false)) {
                dialog_plus_member member = new dialog_plus_member(this);
                member.requestWindowFeature(Window.FEATURE_NO_TITLE);
                member.setContentView(R.layout.plus_member);
                member.setCancelable(true);
                member.init();
                member.show();
            } else {
                dialog_plus plus = new dialog_plus(this);
                plus.requestWindowFeature(Window.FEATURE_NO_TITLE);
                plus.setContentView(R.layout.plus);
                plus.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.copyFrom(plus.getWindow().getAttributes());
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                plus.getWindow().setAttributes(params);
                plus.setCancelable(true);
                plus.start();
                plus.show();
            }
            return true;
        } else if (id == R.id.upload) {
            showAdditionalScreen(new frag_upload_placeholder(), getString(R.string.main_menu_upload));
            return true;
        } else if (id == R.id.disclaimer_detail) {
            // A tap while the details already show does nothing.
            if (!frag_disclaimer_placeholder.detailsOn) {
                frag_disclaimer_placeholder.showDetailDisclaimer();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each request code continues the action that asked for the permission, once granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result counts. A denial or an empty result (an interrupted request) does
        // nothing, so the user has to start the action again.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        switch (requestCode) {
            case 0:
                frag_fullscreen.saveImage();
                break;
            case 1:
                // Shares the picture that is showing when the grant arrives, by its id.
                ThreadPoolAndBase.share(acti, ThreadPoolAndBase.getShowing().getId());
                break;
            case 100:
                frag_upload.goFurther();
                break;
            case 231:
                dialog_plus_member.downloadData();
                break;
            case 232:
                dialog_plus_member.deleteData();
                break;
            case 1221:
                frag_main_3_adapter.download();
                break;
        }
    }

    /**
     * 2000: the picker's images go to the upload. 1001: a paid purchase of 0002 or 0003 gives
     * PLUS; any other result gives nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needs RESULT_OK, data and a non-empty image list; otherwise the upload keeps the images
        // it had.
        if (requestCode == 2000 && resultCode == RESULT_OK && data != null) {
            ArrayList<Image> images = data.getParcelableArrayListExtra(Constants.INTENT_EXTRA_IMAGES);
            if (images != null && images.size() > 0) {
                frag_upload.setImages(images);
            }
        } else if (requestCode == 1001 && resultCode == RESULT_OK && data != null
                && data.getIntExtra("RESPONSE_CODE", -1) == 0) {
            // A RESPONSE_CODE of 0 means success, and purchaseState 0 means purchased. Missing or
            // malformed purchase data lands in the catch, and nothing is granted.
            try {
                JSONObject purchase = new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA"));
                String sku = purchase.getString("productId");
                if (purchase.getInt("purchaseState") == 0 && (sku.equals("0002") || sku.equals("0003"))) {
                    StartInAppBilling.givePlus(this);
                }
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        }
    }
}
