package wap.desireapps.com.whatsappprofilbilder.Fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import wap.desireapps.com.whatsappprofilbilder.MainActivity;
import wap.desireapps.com.whatsappprofilbilder.R;

/**
 * Host for the disclaimer and detail fragments. The static methods need fr, which is set in
 * onCreateView, and MainActivity.acti with an action bar.
 */
public class frag_disclaimer_placeholder extends Fragment {


    public static boolean detailsOn = false;
    public static FragmentManager fr ;
    public frag_disclaimer_placeholder() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_disclaimer_placeholder, container, false);
        fr=getFragmentManager();
        Log.e("ONCREATEVIEW FRAG", "DISCLAIMER"+fr);
        // commitAllowingStateLoss lets the transaction run even after state is saved, at the cost
        // of losing it on restore.
        fr.beginTransaction().add(R.id.disclaimer_container,new frag_disclaimer(),null).commitAllowingStateLoss();
        return view;
    }
    public static void showDetailDisclaimer(){
        MainActivity.acti.getSupportActionBar().setTitle("Haftungsausschluss & Rechtliches");
        // add stacks the detail on top of the disclaimer; showDisclaimer uses replace, which
        // removes both.
        fr.beginTransaction().add(R.id.disclaimer_container,new frag_disclaimer_detail(),null).commitAllowingStateLoss();
        detailsOn=true;

    }
    public static void showDisclaimer(){
        MainActivity.acti.getSupportActionBar().setTitle("Rechtliches & Infos zur App");
        fr.beginTransaction().replace(R.id.disclaimer_container,new frag_disclaimer(),null).commitAllowingStateLoss();
        detailsOn=false;

    }
}
