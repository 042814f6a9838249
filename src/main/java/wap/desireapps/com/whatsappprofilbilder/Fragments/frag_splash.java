/*
 * Inflates the splash layout and, from shared preferences, shows the offline label when the
 * "offline" flag is set and the PLUS marker when the "plus" flag is set. The label is kept static
 * so offlineMode can show it later without an instance.
 */
package wap.desireapps.com.whatsappprofilbilder.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import wap.desireapps.com.whatsappprofilbilder.R;

public class frag_splash extends Fragment {

    public static ProgressBar progressBar;
    /**
     * Null until the first onCreateView, so offlineMode does nothing before a view exists.
     */
    static TextView offline;


    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.splashscreen, container, false);
        boolean plus = getContext().getSharedPreferences("plus", Context.MODE_PRIVATE).getBoolean("plus", false);
        SharedPreferences offline_mode = getContext().getSharedPreferences("offline", Context.MODE_PRIVATE);
        offline = (TextView) view.findViewById(R.id.offline);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar6);
        boolean is_offline = offline_mode.getBoolean("offline", false);
        if (is_offline) offline.setVisibility(View.VISIBLE);

        if (plus) view.findViewById(R.id.pls_Splash).setVisibility(View.VISIBLE);
        return view;
    }

    public static void offlineMode() {
        if (offline != null)
            offline.setVisibility(View.VISIBLE);

    }
}
