/*
 * Hosts the upload steps in one child container and moves between them through static methods:
 * onCreateView shows frag_upload, then ShowDetails, ShowDisclaimer and ShowFinal each swap in the
 * next step. The static fields carry the picked images, the source text, the radio index and the
 * category ID from step to step.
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

import com.darsh.multipleimageselect.models.Image;

import java.util.ArrayList;

import wap.desireapps.com.whatsappprofilbilder.R;

public class frag_upload_placeholder extends Fragment {
    public static FragmentManager fr;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_upload_placeholder, container,false);
        // Every Show method uses this static manager, so none of them may be called before this
        // fragment's view is created.
        fr =   getChildFragmentManager();
        fr.beginTransaction().replace(R.id.frag_upload_placeholder_container, new frag_upload()).commitAllowingStateLoss();
        return v;
    }
    public static int sourceIsALink;
    public static int cat;
    public static void ShowDetails(ArrayList<Image> image)
    {
        images = image;
        // Each later step is added to the back stack, so Back returns to the step before, while
        // the first frag_upload is not added. commitAllowingStateLoss lets the swap go through
        // even after the state has been saved.
        fr.beginTransaction().replace(R.id.frag_upload_placeholder_container, new frag_upload_details()).addToBackStack("SdG").commitAllowingStateLoss();
    }
    public static void ShowFinal()
    {
        fr.beginTransaction().replace(R.id.frag_upload_placeholder_container, new frag_upload_final()).addToBackStack("SdddddddG").commitAllowingStateLoss();
    }
    static ArrayList<Image> images;
    static String quelle = "";
    public static void ShowDisclaimer(String quelle)
    {
        frag_upload_placeholder.quelle = quelle;
        fr.beginTransaction().replace(R.id.frag_upload_placeholder_container, new frag_upload_disclaimer()).addToBackStack("SsddG").commitAllowingStateLoss();
    }
}
