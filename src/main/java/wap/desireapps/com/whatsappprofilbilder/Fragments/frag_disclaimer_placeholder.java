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
 * onCreateView and cleared when the view goes, and MainActivity.acti with an action bar.
 */
public class frag_disclaimer_placeholder extends Fragment {


    public static boolean detailsOn = false;
    public static FragmentManager fr ;
    public frag_disclaimer_placeholder() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_disclaimer_placeholder, container, false);
        // The pages live in this fragment's own manager, so they go with it and come back with it.
        fr=getChildFragmentManager();
        Log.e("ONCREATEVIEW FRAG", "DISCLAIMER"+fr);
        // commitAllowingStateLoss lets the transaction run even after state is saved, at the cost
        // of losing it on restore. A restored or kept page is not added again.
        if (fr.findFragmentById(R.id.disclaimer_container) == null) {
            fr.beginTransaction().add(R.id.disclaimer_container,new frag_disclaimer(),null).commitAllowingStateLoss();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (fr == getChildFragmentManager()) {
            fr = null;
        }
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
