/*
 * Hosts frag_main_2 in a child container and swaps in the top list, newcomer or general screens
 * through static methods that others call. onCreateView must run first, because it stores the
 * child FragmentManager in the static fr that every swap uses. Loading dialogs are opened here
 * before a swap and closed by the separate close methods, which do nothing unless a dialog is
 * showing.
 */
package wap.desireapps.com.whatsappprofilbilder.Fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import wap.desireapps.com.whatsappprofilbilder.Helper.ThreadPoolAndBase;
import wap.desireapps.com.whatsappprofilbilder.MainActivity;
import wap.desireapps.com.whatsappprofilbilder.R;

public class frag_main_2_placeholder extends Fragment {
    public static FragmentManager fr;
    public static ProgressDialog top50dia;
    public static ProgressDialog newcomerdia;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_main_2_placeholder, container, false);
        fr = getChildFragmentManager();
        // This first swap adds no back-stack entry, so it is the base the later entries return to.
        fr.beginTransaction().replace(R.id.frag_main_2_placeholder_container, new frag_main_2()).commitAllowingStateLoss();

        return view;
    }
    public static void ShowGeneral(){
        // Each swap is added to the back stack under its own name, so Back restores the screen
        // that was there before. commitAllowingStateLoss lets the swap go through even after state
        // has been saved, at the risk of the change being lost when the activity is restored.
        fr.beginTransaction().replace(R.id.frag_main_2_placeholder_container, new frag_main_2()).addToBackStack("SG").commitAllowingStateLoss();
    }
    public static void closeProgressDialog(){
        if(top50dia != null && top50dia.isShowing()){
            top50dia.dismiss();
        }
    }
    public static void ShowTop50(){
        // Each call opens a new dialog and replaces the field, so closeProgressDialog can only
        // dismiss the most recent one.
        top50dia = new ProgressDialog(MainActivity.acti);
        top50dia.setTitle("Loading...");
        top50dia.show();
        fr.beginTransaction().replace(R.id.frag_main_2_placeholder_container, new frag_top50()).addToBackStack("TOp50").commitAllowingStateLoss();
    }
    public static void ShowNewcomer() {
        newcomerdia = new ProgressDialog(MainActivity.acti);
        newcomerdia.setTitle("Loading...");
        newcomerdia.show();
        fr.beginTransaction().replace(R.id.frag_main_2_placeholder_container, new frag_newcomer()).addToBackStack("NWC").commitAllowingStateLoss();

    }
    public static void ShowUnseen() {
        // No fragment swap and no dialog here; the unseen view is handled entirely by
        // ThreadPoolAndBase.loadUnseen.
        ThreadPoolAndBase.loadUnseen();

    }
    public static void closeProgressNewcomerDialog() {
        if(newcomerdia != null && newcomerdia.isShowing()){
            newcomerdia.dismiss();
        }
    }
}
