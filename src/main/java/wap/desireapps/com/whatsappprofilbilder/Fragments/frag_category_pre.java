/*
 * Lets the user pick categories from a list and choose whether adult content is included before
 * images load. The switch state is read from the "settings" preferences and kept in nsfwEnabled.
 * Tapping Go shows a progress dialog, drops category 11 from the favourites list when the switch
 * is off, and starts loading all images. The dialog is kept in a field so onDestroy can close it.
 */
package wap.desireapps.com.whatsappprofilbilder.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import wap.desireapps.com.whatsappprofilbilder.Adapter.cats_pre_adapter;
import wap.desireapps.com.whatsappprofilbilder.Helper.DesignStore;
import wap.desireapps.com.whatsappprofilbilder.Helper.FavoriteStore;
import wap.desireapps.com.whatsappprofilbilder.Helper.ThreadPoolAndBase;
import wap.desireapps.com.whatsappprofilbilder.R;

public class frag_category_pre extends Fragment {

    ProgressDialog dialog;
    /**
     * Overwritten from preferences in onCreateView before Go can be tapped.
     */
    boolean nsfwEnabled = true;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_category_pre,container,false);
        ListView list = (ListView) view.findViewById(R.id.cat_pre_list);
        cats_pre_adapter adap = new cats_pre_adapter(getContext(),R.layout.pre_list_content);
        list.setAdapter(adap);
        SwitchCompat toggle = (SwitchCompat) view.findViewById(R.id.toggleButton);
        final SharedPreferences prefs = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Defaults to true, so the switch starts on when nothing was saved.
        boolean hasNSFW = prefs.getBoolean("NSFW",true);
        toggle.setChecked(hasNSFW);
        nsfwEnabled = hasNSFW;
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The preference and the value "Go" reads are both written here.
                prefs.edit().putBoolean("NSFW", isChecked).apply();
                nsfwEnabled = isChecked;

            }
        });
        TextView start = (TextView) view.findViewById(R.id.cat_pre_go);
        TextView txt_Hey = (TextView) view.findViewById(R.id.hey_txt);
        TextView txt_Catego = (TextView) view.findViewById(R.id.catego_txt);
        txt_Catego.setTypeface(Typeface.createFromAsset(getContext().getAssets(),"Roboto-Light.ttf"));
        txt_Hey.setTypeface(Typeface.createFromAsset(getContext().getAssets(),"Cookie-Regular.ttf"));
        start.setTypeface(DesignStore.getTypeFaces(getContext(),"geosans"));
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap creates and shows a new dialog; the field holds only the latest one,
                // which is the one onDestroy closes.
                dialog = new ProgressDialog(getContext());
                dialog.setTitle("Loading...");
                dialog.show();
                // The category is removed only when the switch is off; turning the switch back on
                // does not restore it here.
                if(!nsfwEnabled){
                    FavoriteStore.removeCategoryFromList(11);
                }
                ThreadPoolAndBase.getAllImages(getContext());
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing a dialog that is still showing keeps its window from outliving the fragment.
        if(dialog!=null&&dialog.isShowing()){
            dialog.dismiss();
        }

    }
}
