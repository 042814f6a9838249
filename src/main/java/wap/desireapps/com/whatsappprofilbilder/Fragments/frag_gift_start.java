/*
 * Builds the opening page of the gift dialog and styles its texts with two DesignStore fonts. When
 * the view is created, it checks whether two other packages are installed. The button then calls
 * dialog_gift.next with 2 when both are present and 1 otherwise. The close icon just dismisses the
 * dialog.
 */
package wap.desireapps.com.whatsappprofilbilder.Fragments;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import wap.desireapps.com.whatsappprofilbilder.Helper.DesignStore;
import wap.desireapps.com.whatsappprofilbilder.Helper.dialog_gift;
import wap.desireapps.com.whatsappprofilbilder.R;

public class frag_gift_start extends Fragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.gift_start,container,false);

        TextView header=view.findViewById(R.id.gift_start_header);
        TextView small=view.findViewById(R.id.gift_start_small);
        TextView button=view.findViewById(R.id.gift_start_button);
        Typeface t=DesignStore.getTypeFaces(getContext(),"londrina");
        Typeface t_second=DesignStore.getTypeFaces(getContext(),"geosans");
        header.setTypeface(t);
        small.setTypeface(t);
        button.setTypeface(t_second);
        ImageView close=view.findViewById(R.id.gift_start_close);

        // Checked once per view creation and captured by the click listener. A package installed
        // while the page is open does not change the branch until the view is rebuilt.
        boolean wss_installed=appInstalledOrNot("com.desireapps.statussprueche");
        boolean whb_installed=appInstalledOrNot("com.desireapps.whb");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_gift.dia.dismiss();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both packages must be installed to pass 2. If either one is missing, for example
                // only the second is present, the else branch passes 1.
                if(wss_installed && whb_installed){
                    dialog_gift.next(2);
                }
               else{
                    dialog_gift.next(1);
                }
            }
        });
        return  view;
    }
    /**
     * Reports whether a package with the given name is installed. getPackageInfo returns normally
     * for an installed package and throws NameNotFoundException otherwise, which maps to false.
     * The fragment must be attached, because getActivity() supplies the PackageManager.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm=getActivity().getPackageManager();
        boolean app_installed=false;
        try {
            // GET_ACTIVITIES only asks for extra detail in the returned info. The info itself is
            // never read; only whether the call succeeded matters.
            PackageInfo packageInfo = pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed=true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }
}
