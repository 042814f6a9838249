/*
 * Shows the closing screen of the upload flow, whose button goes through
 * MainActivity.removeAdditionalScreen, the same call the disclaimer's abort button makes. It holds
 * no state and reads none of the values the earlier steps stored.
 */
package wap.desireapps.com.whatsappprofilbilder.Fragments;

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

public class frag_upload_final extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_upload_final, container, false);
        TextView next   = (TextView) v.findViewById(R.id.frag_upload_final_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.removeAdditionalScreen();
            }
        });
        return v;
    }
}
