/*
 * Shows the top-50 list in a vertical RecyclerView, starts a load for each new view and on taps of
 * the reload text, and offers the PLUS dialog through a banner. The list is held in a static field
 * so the static refresh can fill it from ThreadPoolAndBase.getTop50List() without an instance.
 * refresh acts only once both the list and frag_main_2_placeholder.top50dia exist, and then it
 * also dismisses that dialog.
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
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.labo.kaji.fragmentanimations.MoveAnimation;

import wap.desireapps.com.whatsappprofilbilder.Adapter.frag_top50_adapter;
import wap.desireapps.com.whatsappprofilbilder.Helper.ThreadPoolAndBase;
import wap.desireapps.com.whatsappprofilbilder.Helper.dialog_plus;
import wap.desireapps.com.whatsappprofilbilder.R;

public class frag_top50 extends Fragment {

    /**
     * Null until onCreateView runs; refresh skips its work while it is null.
     */
    public static RecyclerView top50List;
    public static frag_top50_adapter top50_adap;
    public static FragmentManager fr;
    public static AdView mAdView;
    public static TextView reload_50;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_main_2_top50, container, false);
        top50List = (RecyclerView) view.findViewById(R.id.top50_list);
        // Read once to decide the banner's visibility; the banner click reads the flag again, so a
        // later change is seen there.
        final boolean plus = getContext().getSharedPreferences("plus", Context.MODE_PRIVATE).getBoolean("plus", false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        linearLayoutManager.setItemPrefetchEnabled(true);
        top50List.setLayoutManager(linearLayoutManager);
        top50List.setHasFixedSize(true);
        mAdView = view.findViewById(R.id.adView);
        reload_50 = view.findViewById(R.id.reload_50);
        view.findViewById(R.id.plus_banner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean plus = getContext().getSharedPreferences("plus", Context.MODE_PRIVATE).getBoolean("plus", false);
                if (plus)
                    Toast.makeText(getContext(), "PLUS schon aktiviert", Toast.LENGTH_SHORT).show();
                else {
                    dialog_plus dialog = new dialog_plus(getContext());
                    // requestWindowFeature has to come before setContentView, or the framework
                    // throws.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.plus);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    // The current attributes are copied so the other window settings survive; only
                    // width and height are set to fill the screen.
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

        // The banner stays only for a user without PLUS and with language "DE".
        if (plus || !ThreadPoolAndBase.getLanguage().equals("DE"))
            view.findViewById(R.id.plus_banner).setVisibility(View.GONE);

        reload_50.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.w("Top 50", "CLICK");
                ThreadPoolAndBase.loadTop50(getContext());
            }
        });

        // Every new view starts a load at once, the same call the reload text makes.
        ThreadPoolAndBase.loadTop50(getContext());

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static void refresh() {
        if (top50List != null) {
            // Without the dialog nothing changes, not even the adapter; with it, the list gets a
            // new adapter in mode 5 and dismiss is called without an isShowing check.
            if (frag_main_2_placeholder.top50dia != null) {
                frag_top50_adapter adapter = new frag_top50_adapter(ThreadPoolAndBase.getTop50List(), 5);
                top50List.setAdapter(adapter);
                frag_main_2_placeholder.top50dia.dismiss();
            }
        }
    }

    /**
     * Uses MoveAnimation.LEFT over 300 ms, the opposite side from frag_newcomer's RIGHT.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // fetch the desired animation direction by class constant value
        return MoveAnimation.create(MoveAnimation.LEFT, enter, 300);
    }

}
