/*
 * Shows an exit screen with a quit button and, for users with the "plus" flag, a button that
 * switches the app to offline mode. The offline button first needs storage permission. Once
 * permission is granted, it looks for an index file and a content file in a hidden folder named
 * after the app. If both exist it sets the "offline" preference and refreshes the splash screen;
 * otherwise it shows a toast.
 */
package wap.desireapps.com.whatsappprofilbilder.Fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.labo.kaji.fragmentanimations.MoveAnimation;

import java.io.File;

import wap.desireapps.com.whatsappprofilbilder.R;
import wap.desireapps.com.whatsappprofilbilder.Splashscreen;

public class frag_closeapp extends Fragment {

    public static String category_;
    public static FragmentManager fr;
    public frag_closeapp(){
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_closeapp,container,false);
        view.findViewById(R.id.textView32).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the whole process, not just this screen.
                System.exit(0);
            }
        });
        // The button is made visible only when plus is true; otherwise it keeps its layout
        // visibility, while its click listener is set either way.
        if(getContext().getSharedPreferences("plus",Context.MODE_PRIVATE).getBoolean("plus",false)){
            view.findViewById(R.id.textView33).setVisibility(View.VISIBLE);
        }
        view.findViewById(R.id.textView33).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPermissionFile();
            }
        });
        return view;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return MoveAnimation.create(MoveAnimation.LEFT, enter, 200);
    }

    public void getPermissionFile() {
        // The permission is checked and requested against the splash screen's static activity, not
        // this fragment's host.
        int permissionCheck = ContextCompat.checkSelfPermission(Splashscreen.acti,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        // When permission is missing the method only asks for it and returns; the offline check
        // runs on a later tap once permission is granted.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // request code 232 for the offline data permission
            ActivityCompat.requestPermissions(Splashscreen.acti,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 232);
        }else {
            File offlineDir = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name) + "/.Offline/");

            File indexListFile = new File(offlineDir,"IndexList.desire");
            File contentListFile = new File(offlineDir,"ContentList.desire");
            // Both files must be present; one of them alone counts as no offline data.
            if(indexListFile.exists()&&contentListFile.exists()){
                getContext().getSharedPreferences("offline",Context.MODE_PRIVATE).edit().putBoolean("offline",true).apply();
                Splashscreen.refresh();
            }else {
                Toast.makeText(getContext(), "Keine Offlinedaten verfügbar! Gehe hierfür wenn du online bist in eine PLUS Mitgliedschaft und aktiviere den Offline Modus.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
