/*
 * Shows the image grid of a category with a sort chooser and a banner ad. onCreateView builds the
 * grid and its adapter, reads the saved sort mode from the "sort" preferences and labels the
 * chooser with it. Tapping the label opens a single-choice dialog; the pick is saved and passed to
 * the adapter through changeSort. The grid, adapter and ad view sit in static fields so the static
 * refresh and loadAdCat can reach the latest instance, and they are only set once onCreateView has
 * run. onStart schedules the ad load, and onDetach asks the main activity to show its category
 * controls again.
 */
package wap.desireapps.com.whatsappprofilbilder.Fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.labo.kaji.fragmentanimations.MoveAnimation;

import java.text.ParseException;

import wap.desireapps.com.whatsappprofilbilder.Adapter.frag_category_detail_adap;
import wap.desireapps.com.whatsappprofilbilder.Helper.FavoriteStore;
import wap.desireapps.com.whatsappprofilbilder.Helper.ThreadPoolAndBase;
import wap.desireapps.com.whatsappprofilbilder.Helper.dialog_plus;
import wap.desireapps.com.whatsappprofilbilder.MainActivity;
import wap.desireapps.com.whatsappprofilbilder.R;

public class frag_category_detail extends Fragment {
    /**
     * Static so loadAdCat can load into it; it holds the ad view of the most recently created
     * instance.
     */
    public static AdView mAdView;
    public static frag_category_detail_adap adap;
    public static GridView grid;
    TextView sort_change;
    /**
     * Five sort labels in the language chosen at view creation; a label's index is the sort mode
     * given to the adapter and stored in preferences.
     */
    CharSequence[] items;
    /**
     * Replaced in onCreateView by the stored mode, so this starting value only matters before a
     * view exists.
     */
    int sortMode=3;


    @Override
    public void onDetach() {
        super.onDetach();
        // The activity reference is static and may be unset, so the call is guarded.
        if(MainActivity.acti!=null){
            MainActivity.acti.showChangeCategories();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Runs every time a view is created, before the ad view is looked up.
        MobileAds.initialize(getContext(), "ca-app-pub-0000000000000000~0000000000");
        // German labels are chosen only when the language is exactly "DE"; any other value gets
        // English.
        if(ThreadPoolAndBase.getLanguage().equals("DE")){
            items = new CharSequence[]{"Nach Beliebtheit", "Nach Trends", "Neueste zuerst", "Älteste zuerst", "Zufällig"};
        }else {
            items = new CharSequence[]{"By Popularity", "By Trend", "By Newest", "By Oldest", "Sort Random"};
        }
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.frag_main_1_detail, container, false);
        grid = (GridView) layout.findViewById(R.id.frag_main_1_detail_grid);
        try {
            // If the constructor throws, the static adap keeps its previous value (null on first
            // use), and that value is what the grid gets.
            adap = new frag_category_detail_adap(MainActivity.context,R.layout.frag_main_1_detail_content);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        grid.setAdapter(adap);
        mAdView = layout.findViewById(R.id.adView);
        sort_change = (TextView) layout.findViewById(R.id.sort_change);
        // The stored mode defaults to 2, the "By Newest" entry, when nothing was saved yet; it
        // indexes items directly, so it must stay in 0..4.
        int temp = getContext().getSharedPreferences("sort", Context.MODE_PRIVATE).getInt("sortmode",2);
        sortMode=temp;
        sort_change.setText(items[temp]);
        sort_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(items);
            }
        });
        // Checked once here at view creation; loadAdCat checks the same flag again before loading.
        if(FavoriteStore.isAdDisabled()){
            mAdView.setVisibility(View.GONE);
        }

        return layout;
    }

    private void showDialog(CharSequence[] items2) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // sortMode marks the selected row, so the dialog opens on the active sort.
        builder.setSingleChoiceItems(items2, sortMode, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolean dePlus = getContext().getSharedPreferences("plus", Context.MODE_PRIVATE).getBoolean("plus", false);
                boolean dLanguage = ThreadPoolAndBase.getLanguage().equals("DE");
                // Popularity (0) and trend (1) are gated only for German users without the "plus"
                // flag. For example, with language "DE" and plus false, pick 1 shows the upgrade
                // screens and keeps the old sort, while pick 2 falls to the else branch and is
                // applied.
                if((which==0||which==1)&&!dePlus&&dLanguage){
                    if(getContext().getSharedPreferences("plus",Context.MODE_PRIVATE).getBoolean("plus",false)){
                        return;
                    }else {
                        final dialog_plus plus = new dialog_plus(getContext());
                        plus.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        plus.setContentView(R.layout.plus);
                        plus.getWindow().setBackgroundDrawableResource(
                                android.R.color.transparent
                        );
                        // The dialog's window attributes are copied before width and height are
                        // stretched to fill the screen, so its other attributes are kept.
                        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                        params.copyFrom(plus.getWindow().getAttributes());
                        params.width=WindowManager.LayoutParams.MATCH_PARENT;
                        params.height=WindowManager.LayoutParams.MATCH_PARENT;
                        plus.getWindow().setAttributes(params);
                        plus.setCancelable(true);
                        plus.start();
                        plus.show();
                        AlertDialog.Builder alertPlus = new AlertDialog.Builder(getContext());

                        alertPlus.setPositiveButton("OKAY", new DialogInterface.OnClickListener(){

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertPlus.setTitle("Nur mit PLUS möglich!");
                        alertPlus.setMessage("Um Bilder nach „Beliebt“ oder „Trend“ sortieren zu können, ist es notwendig auf PLUS umzustellen. Mit PLUS hast noch einige zusätzliche Vorteile!");

                        final AlertDialog dialog1 = alertPlus.create();
                        dialog1.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialogInterface) {
                                // The positive button exists only after the dialog is shown, so
                                // its colour is set in the show listener rather than right after
                                // create.
                                Button b = dialog1.getButton(AlertDialog.BUTTON_POSITIVE);
                                b.setTextColor(Color.BLUE);
                            }
                        });
                        dialog1.show();
                        // Closes the sort chooser; sortMode and the saved preference stay
                        // unchanged because the method returns before the else branch.
                        dialog.dismiss();
                        return;
                    }


                }else {
                    // For example, pick 3 sets sortMode to 3, shows "By Oldest" (or its German
                    // form), saves 3 under "sortmode", and makes the adapter re-sort.
                    sortMode = which;
                    sort_change.setText(items[which]);
                    getContext().getSharedPreferences("sort", Context.MODE_PRIVATE).edit().putInt("sortmode", which).apply();
                    changeSort(sortMode);
                    dialog.dismiss();
                }

            }
        });

        AlertDialog dialog1 = builder.create();
        dialog1.show();



    }


    public frag_category_detail() {

    }

    @Override
    public void onStart() {
        super.onStart();
        loadAdCat();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return MoveAnimation.create(MoveAnimation.DOWN, enter, 200);
    }
    public void changeSort(int mode){
        // Does nothing before onCreateView has set the static grid and adapter; invalidateViews
        // redraws the visible cells in the new order.
        if(grid!=null&&adap!=null){
            adap.changeSort(mode);
            grid.invalidateViews();
        }

    }
    /**
     * Builds a new adapter into the static field only when a grid and an adapter already exist,
     * then redraws the grid's visible views. A ParseException from the constructor is passed to
     * the caller.
     */
    public static void refresh() throws ParseException {
        if(grid!=null&&adap!=null){
            adap = new frag_category_detail_adap(MainActivity.context,R.layout.frag_main_1_detail_content);
            grid.invalidateViews();
        }

    }
    public static void loadAdCat(){
        // The no-argument Handler uses the calling thread's looper, here the main thread from
        // onStart. After 700 ms it checks the ad view and the ad-disabled flag again, so if the
        // view is gone or ads were turned off meanwhile, no request is made.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mAdView!=null&&!FavoriteStore.isAdDisabled()){
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                }
            }
        }, 700);
    }

}
