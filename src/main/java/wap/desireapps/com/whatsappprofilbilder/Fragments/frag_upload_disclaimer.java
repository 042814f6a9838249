/*
 * Shows the disclaimer step. Confirming counts the upload, passes frag_upload.image to
 * frag_upload.encodeImagetoString and moves on to the final step, while aborting closes the whole
 * screen through MainActivity.removeAdditionalScreen.
 */
package wap.desireapps.com.whatsappprofilbilder.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import wap.desireapps.com.whatsappprofilbilder.MainActivity;
import wap.desireapps.com.whatsappprofilbilder.R;

public class frag_upload_disclaimer extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_upload_disclaimer, container, false);
        TextView    next   = (TextView) v.findViewById(R.id.frag_upload_disclaimer_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // upload() runs before ShowFinal, so the count and the image hand-off happen
                // before this fragment is replaced.
                upload();
                frag_upload_placeholder.ShowFinal();
            }
        });
        TextView abort = (TextView) v.findViewById(R.id.frag_upload_details_button_abort);
        abort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.removeAdditionalScreen();
            }
        });
        return v;
    }


    private void upload() {
        SharedPreferences shared = getActivity().getSharedPreferences("Uploads", Context.MODE_PRIVATE);
        // A missing key reads as 0, so the first upload stores 1; apply() writes the new count in
        // the background.
        int daily = shared.getInt("daily_upload", 0);
        shared.edit().putInt("daily_upload", daily+1).apply();
        frag_upload.encodeImagetoString(frag_upload.image);
    }
}
