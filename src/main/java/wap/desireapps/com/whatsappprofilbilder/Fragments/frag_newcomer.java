/*
 * Shows the newcomer list in a vertical RecyclerView, lets the user start a reload, and offers the
 * PLUS dialog through a banner. The list, ad view and reload text are kept in static fields, so
 * the static refresh and timeOut can reach them without a fragment instance. onCreateView must run
 * first: it sets newComerList and starts a load through ThreadPoolAndBase. refresh then fills the
 * list from ThreadPoolAndBase.getNewcomerList(). The "plus" flag in the "plus" shared preferences
 * decides whether the banner shows and what a tap on it does.
 */
package wap.desireapps.com.whatsappprofilbilder.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.labo.kaji.fragmentanimations.MoveAnimation;

import wap.desireapps.com.whatsappprofilbilder.Adapter.frag_top50_adapter;
import wap.desireapps.com.whatsappprofilbilder.Helper.ThreadPoolAndBase;
import wap.desireapps.com.whatsappprofilbilder.Helper.dialog_plus;
import wap.desireapps.com.whatsappprofilbilder.R;

public class frag_newcomer extends Fragment {
    /**
     * Static, so every instance shares it; each refresh replaces it with a new adapter.
     */
    static frag_top50_adapter adapter;
    /**
     * Null until the first onCreateView; refresh does nothing while it is null, and timeOut
     * expects it to be set.
     */
    public static RecyclerView newComerList;
    public static AdView mAdView;
    public static TextView reload;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_main_2_newcomer, container, false);
        newComerList = view.findViewById(R.id.newcomer_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        linearLayoutManager.setItemPrefetchEnabled(true);
        newComerList.setLayoutManager(linearLayoutManager);
        // Lets the RecyclerView skip a full relayout of itself when the adapter's contents change.
        newComerList.setHasFixedSize(true);
        Log.e("FRAG NEWCOMER", "sd");
        mAdView = view.findViewById(R.id.adView);
        view.findViewById(R.id.plus_banner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read again at click time, so a change of the flag after this view was made is
                // seen.
                boolean plus = getContext().getSharedPreferences("plus", Context.MODE_PRIVATE).getBoolean("plus", false);
                if (plus)
                    Toast.makeText(getContext(), "PLUS schon aktiviert!", Toast.LENGTH_SHORT).show();
                else {
                    dialog_plus dialog = new dialog_plus(getContext());
                    // requestWindowFeature has to come before setContentView, or the framework
                    // throws.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.plus);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    // Copying the current attributes first keeps the dialog's other window
                    // settings; only width and height are widened to fill the screen.
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom(dialog.getWindow().getAttributes());
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                    dialog.getWindow().setAttributes(lp);
                    dialog.setCancelable(true);
                    dialog.start();
                    dialog.show();
                }
            }
        });
        boolean plus = getContext().getSharedPreferences("plus", Context.MODE_PRIVATE).getBoolean("plus", false);
        reload = view.findViewById(R.id.reload);
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThreadPoolAndBase.loadNewcomer(getContext());
            }
        });
        // Each new view starts a load at once; tapping reload repeats the same call.
        ThreadPoolAndBase.loadNewcomer(getContext());

        // Only a user without PLUS and with language "DE" keeps the banner; for example, PLUS off
        // with "EN" still hides it.
        if (plus || !ThreadPoolAndBase.getLanguage().equals("DE"))
            view.findViewById(R.id.plus_banner).setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Does nothing until onCreateView has set newComerList. Otherwise it swaps in a new adapter
     * (mode 4) built from the current newcomer list, shows the list again after a timeOut and
     * dismisses the progress dialog only if it is showing.
     */
    public static void refresh() {
        Log.e("REFRESH ", "NEWCOMER" + newComerList);
        if (newComerList != null) {
            // Mode 4 is passed to the same adapter class that frag_top50 builds with mode 5.
            adapter = new frag_top50_adapter(ThreadPoolAndBase.getNewcomerList(), 4);
            Log.e("REFRESH 2 ", "NEWCOMER" + ThreadPoolAndBase.getNewcomerList().size());
            newComerList.setAdapter(adapter);
            newComerList.setVisibility(View.VISIBLE);
            frag_main_2.checkForNewcomer(2);
            // The dialog may not exist yet, and dismiss is only called while it is showing.
            if (frag_main_2_placeholder.newcomerdia != null) {
                if (frag_main_2_placeholder.newcomerdia.isShowing())
                    frag_main_2_placeholder.newcomerdia.dismiss();
            }
        }
    }

    /**
     * Every transition uses MoveAnimation.RIGHT over 300 ms, whatever transit and nextAnim say.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // fetch the desired animation direction by class constant value
        return MoveAnimation.create(MoveAnimation.RIGHT, enter, 300);
    }

    /**
     * Closes the progress dialog through frag_main_2_placeholder and hides the list while keeping
     * its space; newComerList must already be set by onCreateView.
     */
    public static void timeOut() {
        frag_main_2_placeholder.closeProgressNewcomerDialog();
        newComerList.setVisibility(View.INVISIBLE);
    }
}
