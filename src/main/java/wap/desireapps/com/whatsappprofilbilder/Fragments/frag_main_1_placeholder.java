/*
 * Hosts the main tab. Its container first holds frag_main_1, and the static ShowDetails swaps in
 * frag_category_detail for a chosen category. onCreateView must run before ShowDetails, because
 * the swap goes through the child fragment manager stored in the static fr.
 */
package wap.desireapps.com.whatsappprofilbilder.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import wap.desireapps.com.whatsappprofilbilder.MainActivity;
import wap.desireapps.com.whatsappprofilbilder.Objects.Category_simple;
import wap.desireapps.com.whatsappprofilbilder.R;

public class frag_main_1_placeholder extends Fragment {
    public static Category_simple category_;
    public static FragmentManager fr;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.frag_main_1_placeholder,container,false);
        // Stored before the transaction so the static ShowDetails can later reach this instance's
        // child manager.
        fr=getChildFragmentManager();
        fr.beginTransaction().replace(R.id.frag_main_1_placeholder_container,new frag_main_1()).commitAllowingStateLoss();
        return view;
    }

    public static void ShowDetails(Category_simple category){
        if(MainActivity.acti!=null){
            // The activity call is skipped when MainActivity.acti is null, but the swap below
            // still runs.
            MainActivity.acti.hideChangeCategories();
        }
        // Set before the detail fragment is committed, so the category is already in place when
        // that fragment is created.
        frag_main_1_placeholder.category_=category;
        // Added to the back stack under "SD", so Back pops the detail and restores frag_main_1.
        // commitAllowingStateLoss lets this run even after state is saved, but the change may then
        // be lost on restore.
        fr.beginTransaction().replace(R.id.frag_main_1_placeholder_container,new frag_category_detail()).addToBackStack("SD").commitAllowingStateLoss();
    }

}
