/*
 * Shown when there is no connection, it lets the user retry through Splashscreen.refresh, switch
 * between the retry texts and a help view with a mail link, or go to offline mode. Offline mode is
 * offered only for language "DE". It needs the PLUS flag, granted storage read permission and both
 * offline files on external storage; then it sets the "offline" preference and calls
 * Splashscreen.refresh. The help switch rewrites three TextViews and the handler of the again
 * button, and helpOn records which of the two views is showing.
 */
package wap.desireapps.com.whatsappprofilbilder.Fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.labo.kaji.fragmentanimations.MoveAnimation;

import java.io.File;

import wap.desireapps.com.whatsappprofilbilder.Helper.ThreadPoolAndBase;
import wap.desireapps.com.whatsappprofilbilder.R;
import wap.desireapps.com.whatsappprofilbilder.Splashscreen;

public class frag_noconnection extends Fragment {
    /**
     * Set in onCreateView; setHelp and setBack rewrite them, so those two must only run after the
     * view exists.
     */
    TextView text, again, low_text;
    /**
     * Per instance, so a new view starts with the retry texts it shows.
     */
    boolean helpOn;
    public static FragmentManager fr;
    public static String category_;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.frag_noconnection, container, false);
        text = (TextView) view.findViewById(R.id.nc_3);
        low_text = (TextView) view.findViewById(R.id.nc_4);
        again = (TextView) view.findViewById(R.id.try_again);

        LinearLayout nc_1 = (LinearLayout) view.findViewById(R.id.nc_1);

        // Captured once as final for the offline click, so a change of the flag while this view
        // lives is not seen.
        final boolean plus = getContext().getSharedPreferences("plus", Context.MODE_PRIVATE).getBoolean("plus", false);
        // Outside "DE" the offline entry is gone, so its listener below never fires.
        if (!ThreadPoolAndBase.getLanguage().equals("DE"))
            view.findViewById(R.id.offl).setVisibility(View.GONE);

        view.findViewById(R.id.offl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!plus)
                    Toast.makeText(getContext(), "Du benötigt die PLUS Version, um die App auch offline zu verwenden!", Toast.LENGTH_SHORT).show();
                else
                    getPermissionFile();
            }
        });


        nc_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // helpOn starts false, so the first tap shows the help, the second restores the
                // retry view, and so on.
                if (helpOn) {
                    setBack();
                    helpOn = false;
                } else {
                    setHelp();
                    helpOn = true;
                }
            }
        });

        // Uses the same handler that setBack installs, so the button acts alike before and after
        // switching.
        again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Splashscreen.refresh();
            }
        });

        return view;
    }

    public void getPermissionFile() {
        // Without read permission it asks for read and write with request code 232 and stops; the
        // file check below only runs when permission is already held.
        if (ContextCompat.checkSelfPermission(Splashscreen.acti, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(Splashscreen.acti,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 232);
        } else {
            // Offline data must sit in a hidden ".Offline" folder, named after the app, on
            // external storage.
            File folder = new File(Environment.getExternalStorageDirectory(),
                    getString(R.string.app_name) + "/.Offline/");
            File f_index = new File(folder, "IndexList.desire");
            File f_content = new File(folder, "ContentList.desire");
            // Both files are required; if either is missing, the flag stays unset and a toast is
            // shown instead.
            if (f_index.exists() && f_content.exists()) {
                // apply writes to disk later but updates memory at once, so a read in the same
                // process during the refresh already sees true.
                getContext().getSharedPreferences("offline", Context.MODE_PRIVATE).edit().putBoolean("offline", true).apply();
                Splashscreen.refresh();
            } else {
                Toast.makeText(getContext(), "Keine Offlinedaten verfügbar! Gehe hierfür wenn du online bist in eine PLUS Mitgliedschaft und aktiviere den Offline Modus.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The again button becomes a mail chooser, and the two texts show the help and abort strings.
     */
    private void setHelp() {
        again.setText(getContext().getString(R.string.mail));
        again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto Uri limits the chooser to apps that handle mail.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@mail.example", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Problem mit 'Profilbilder für Whatsapp'");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "Hallo, mir ist Folgendes aufgefallen:");
                startActivity(Intent.createChooser(emailIntent, "Email-App..."));
            }
        });
        text.setText(Splashscreen.acti.getString(R.string.help_text));
        low_text.setText(Splashscreen.acti.getString(R.string.abort));
    }

    /**
     * Undoes setHelp: the button retries through Splashscreen.refresh again, and the texts go back
     * to the connection check and help strings.
     */
    private void setBack() {
        again.setText(Splashscreen.acti.getString(R.string.try_again));
        again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Splashscreen.refresh();
            }
        });
        text.setText(Splashscreen.acti.getString(R.string.check_connection));
        low_text.setText(Splashscreen.acti.getString(R.string.help));
    }

    /**
     * Uses MoveAnimation.RIGHT like frag_newcomer, but over 200 ms instead of 300.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // fetch the desired animation direction by class constant value
        return MoveAnimation.create(MoveAnimation.RIGHT, enter, 200);
    }


}
