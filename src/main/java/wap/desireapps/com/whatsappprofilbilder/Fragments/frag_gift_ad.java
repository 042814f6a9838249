/*
 * Promotes two companion apps inside the gift dialog and hides the entry for each app that is
 * already installed. onCreateView checks both packages, hides the matching wrappers and flags the
 * dialog when at least one app is missing. onResume repeats the check, so an app installed from
 * the store while the user was away disappears on return. Tapping an app name opens its store
 * page, and the close icon dismisses the dialog through its static reference.
 */
package wap.desireapps.com.whatsappprofilbilder.Fragments;

import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import wap.desireapps.com.whatsappprofilbilder.Helper.DesignStore;
import wap.desireapps.com.whatsappprofilbilder.Helper.ThreadPoolAndBase;
import wap.desireapps.com.whatsappprofilbilder.Helper.dialog_gift;
import wap.desireapps.com.whatsappprofilbilder.R;

public class frag_gift_ad extends Fragment {
    /**
     * Kept as fields so onResume can hide the wrappers after the view was built.
     */
    LinearLayout wss_wrap;
    LinearLayout whb_wrap;

    public frag_gift_ad() {
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("gift ad","On resume");
        boolean wss = appInstalledOrNot("com.desireapps.statussprueche");
        boolean whb = appInstalledOrNot("com.desireapps.whb");
        if(wss){
            // Guarded so that onResume only touches wrappers the fragment actually holds.
            if(wss_wrap!=null) wss_wrap.setVisibility(View.GONE);
        }
        if(whb){
            if(whb_wrap!=null) whb_wrap.setVisibility(View.GONE);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gift_ads,container,false);
        TextView header = (TextView) view.findViewById(R.id.gift_ad_header);
        TextView smallHeader = (TextView) view.findViewById(R.id.gift_ad_smallheader);
        TextView small = (TextView) view.findViewById(R.id.gift_ad_small);
        TextView whb = (TextView) view.findViewById(R.id.gift_ad_whbapp);
        TextView wss = (TextView) view.findViewById(R.id.gift_add_wssapp);
        TextView addWhb = (TextView) view.findViewById(R.id.gift_add_whb);
        TextView addWss = (TextView) view.findViewById(R.id.gift_add_wss);
        Typeface cookie =DesignStore.getTypeFaces(getContext(),"cookie");
        Typeface londrina =DesignStore.getTypeFaces(getContext(),"londrina");
        Typeface geo =DesignStore.getTypeFaces(getContext(),"geosans");
        wss_wrap = view.findViewById(R.id.wss_wrap);
        whb_wrap = view.findViewById(R.id.whb_wrap);
        boolean wss_bool = appInstalledOrNot("com.desireapps.statussprueche");
        boolean whb_bool = appInstalledOrNot("com.desireapps.whb");
        if(wss_bool) wss_wrap.setVisibility(View.GONE);
        if(whb_bool) whb_wrap.setVisibility(View.GONE);
        // True unless both apps are installed; for example, first installed and second missing
        // gives true. This code only ever sets the flag to true and never clears it.
        if(!(whb_bool&&wss_bool)){
            dialog_gift.not_all = true;
        }
        header.setTypeface(londrina);
        addWhb.setTypeface(cookie);
        addWss.setTypeface(cookie);
        whb.setTypeface(londrina);
        wss.setTypeface(londrina);
        smallHeader.setTypeface(londrina);
        small.setTypeface(londrina);
        whb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store link carries a referrer tag, so this entry point can be told apart
                // from other links to the same page.
                ThreadPoolAndBase.ShowInPlaystore(getContext(),"https://play.google.com/store/apps/details?id=com.desireapps.whb&referrer=utm_source%3Dwhbgift1");
            }
        });
        wss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThreadPoolAndBase.ShowInPlaystore(getContext(),"https://play.google.com/store/apps/details?id=com.desireapps.statussprueche&referrer=utm_source%3Dwhbgift1");
            }
        });
        ImageView hide = (ImageView) view.findViewById(R.id.gift_ad_close);
        hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the dialog's static reference, which this fragment does not set itself.
                dialog_gift.dia.dismiss();
            }
        });

        return view;
    }
    /**
     * Asks the package manager for the package; NameNotFoundException means it is not installed,
     * and any other outcome counts as installed.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = getActivity().getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }
}
