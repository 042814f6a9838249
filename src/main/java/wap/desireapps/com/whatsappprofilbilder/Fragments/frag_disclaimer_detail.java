/*
 * Shows links to the imprint, privacy and licence pages, each opened in an external viewer. On
 * view creation it marks the placeholder as showing details. The back link asks the placeholder to
 * swap back to the main disclaimer, which resets that flag.
 */
package wap.desireapps.com.whatsappprofilbilder.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import wap.desireapps.com.whatsappprofilbilder.R;

public class frag_disclaimer_detail extends Fragment {
    static FragmentManager fr;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_disclaimer_detail, container, false);
        Log.e("OCW", "Frag disclaimer detail");
        TextView zurueck = (TextView) view.findViewById(R.id.zurueck3);
        // Set here as well as in showDetailDisclaimer, so the flag is true however this page was
        // added.
        frag_disclaimer_placeholder.detailsOn = true;
        zurueck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces this page in the placeholder's container; this needs the placeholder's
                // static manager to be set, which holds only while the placeholder's view exists.
                frag_disclaimer_placeholder.showDisclaimer();
            }
        });
        TextView imprint = (TextView) view.findViewById(R.id.HaftungsausschlussImpressum);
        TextView dataSecurity = (TextView) view.findViewById(R.id.HaftungsausschlussDatenschutz);
        TextView license = (TextView) view.findViewById(R.id.HaftungsausschlussLizensen);
        imprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CallURL("http://profile-pictures.example/imp/");
            }
        });
        dataSecurity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CallURL("http://profile-pictures.example/ds/");
            }
        });
        license.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CallURL("http://profile-pictures.example/lic/");
            }
        });
        return view;
    }
    private void CallURL(String Url){

        // ACTION_VIEW lets the system choose an app for the URL; if no app can handle it,
        // startActivity throws ActivityNotFoundException, and nothing here catches it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Url));
        startActivity(intent);
    }

}
