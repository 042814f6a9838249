/*
 * Builds the closing page of the gift dialog. It applies two DesignStore fonts to the header, the
 * small text and the button. The close icon only dismisses the shared dialog. The button turns off
 * ads and records the gift as a "gift" flag and a "gift_day" timestamp in the private "gift"
 * preferences file, then updates the main menu to match.
 */
package wap.desireapps.com.whatsappprofilbilder.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import wap.desireapps.com.whatsappprofilbilder.Helper.DesignStore;
import wap.desireapps.com.whatsappprofilbilder.Helper.FavoriteStore;
import wap.desireapps.com.whatsappprofilbilder.Helper.dialog_gift;
import wap.desireapps.com.whatsappprofilbilder.MainActivity;
import wap.desireapps.com.whatsappprofilbilder.R;

public class frag_gift_final extends Fragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.gift_final,container,false);

        TextView header=view.findViewById(R.id.gift_final_header);
        TextView small=view.findViewById(R.id.gift_final_small);
        TextView dislcaimer=view.findViewById(R.id.gift_final_dislcaimer);
        TextView button=view.findViewById(R.id.gift_final_button);

        // The header and the small text share the first face, and the button gets the second.
        Typeface t=DesignStore.getTypeFaces(getContext(),"londrina");
        Typeface t_second=DesignStore.getTypeFaces(getContext(),"geosans");
        header.setTypeface(t);
        small.setTypeface(t);
        button.setTypeface(t_second);
        view.findViewById(R.id.gift_final_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only dismisses the dialog held statically in dialog_gift and writes no
                // preference, so nothing about the gift is recorded.
                dialog_gift.dia.dismiss();


            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ads are switched off both in FavoriteStore and in MainActivity before anything
                // is saved, so the running app changes straight away.
                dialog_gift.dia.dismiss();
                FavoriteStore.disableAds();
                MainActivity.EntferneWerbung();
                // SharedPreferences persist on disk, so the "gift" flag outlives this session.
                SharedPreferences sp=getActivity().getSharedPreferences("gift",Context.MODE_PRIVATE);
                sp.edit().putBoolean("gift",true).apply();
                // Relies on MainActivity.menu already being inflated. The gift entry is hidden,
                // and the category entry is set to always show in the action bar.
                MainActivity.menu.findItem(R.id.gift).setVisible(false);
                MainActivity.menu.findItem(R.id.category).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                // The claim time is stored as a string of System.currentTimeMillis(), which is
                // milliseconds since the epoch. It goes through a second edit that is applied
                // separately from the flag.
                sp.edit().putString("gift_day",String.valueOf(System.currentTimeMillis())).apply();
            }
        });
        return view;
    }
}
