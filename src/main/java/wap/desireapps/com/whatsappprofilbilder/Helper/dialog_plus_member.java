/*
 * Shows the offline-data panel of the member dialog and lets the user download or delete the app's
 * offline content under "<app_name>/.Offline/" on external storage. init wires the views and sets
 * the static switch offline from whether both index files exist. A tap on the "off" view goes
 * through getPermissionFile, which either asks for storage permission or runs deleteData or
 * downloadData directly. Those static methods confirm through createSystemDialog, run
 * DownloadAllThread on a new thread or delete files, and then set offline again. init must have
 * run before a download finishes or a delete is confirmed, because both write to offline.
 */
package wap.desireapps.com.whatsappprofilbilder.Helper;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import wap.desireapps.com.whatsappprofilbilder.MainActivity;
import wap.desireapps.com.whatsappprofilbilder.R;
import wap.desireapps.com.whatsappprofilbilder.Threads.DownloadAllThread;

import static wap.desireapps.com.whatsappprofilbilder.MainActivity.acti;

public class dialog_plus_member extends Dialog {
    /**
     * Static so the static downloadData and deleteData can update the same switch that init found;
     * it stays null until init runs.
     */
    static Switch offline;

    public dialog_plus_member(Context context) {
        super(context);
    }

    /**
     * The delete flag picks the path: true goes to deleteData, false to downloadData, or to a
     * permission request carrying the matching code when access is not granted yet.
     */
    public void getPermissionFile(boolean delete) {
        Log.e("PERMI", "PERMI 1");
        // Only the read permission is checked, but read and write are both requested together.
        if (ContextCompat.checkSelfPermission(acti, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 232 marks the delete path and 231 the download path, so the permission
            // result can tell the two apart.
            if (delete)
                ActivityCompat.requestPermissions(acti, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 232);
            else
                ActivityCompat.requestPermissions(acti, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 231);
        } else {
            // With permission already held, the chosen action runs at once and no request is made.
            if (delete)
                deleteData();
            else
                downloadData();
        }
    }

    /**
     * If either index file is missing, a full download is offered. If both exist, the user can
     * reuse them or download again.
     */
    public static void downloadData() {
        // Both index files live in the same hidden ".Offline" folder under the app name; their
        // presence is what counts as offline data being present.
        final File file = new File(new File(Environment.getExternalStorageDirectory(),
                acti.getString(R.string.app_name) + "/.Offline/"), "IndexList" + ".desire");

        final File file2 = new File(new File(Environment.getExternalStorageDirectory(),
                acti.getString(R.string.app_name) + "/.Offline/"), "ContentList" + ".desire");

        // The day the data was written, for the dialog's text.
        final SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");


        // Both files are needed for the stored data to count as complete; if either one is
        // missing, only a fresh download is offered.
        if ((!file.exists()) || (!file2.exists())) {
            createSystemDialog(acti, "Daten herunterladen", "Es werden sämtliche Inhalte der App heruntergeladen. Dafür wird ca. 50-80MB Speicherplatz belegt.", "Weiter",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                            // A one-element array holds the dialog so the anonymous callbacks
                            // below can reach it through a final local.
                            final ProgressDialog[] mProgressDialog = {new ProgressDialog(acti)};
                            mProgressDialog[0].setMessage("Loading....");
                            mProgressDialog[0].setTitle("Downloading");
                            mProgressDialog[0].setProgress(0);
                            mProgressDialog[0].setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            mProgressDialog[0].setIndeterminate(false);
                            mProgressDialog[0].show();

                            // DownloadAllThread reports back through failed, finished and
                            // progressUpdate; each one dismisses or updates the same progress
                            // dialog.
                            DownloadAllThread dr = new DownloadAllThread(acti, new DownloadAllThread.globalDownloader() {
                                @Override
                                public void failed(String message) {
                                    Log.e("FAILED DO", "SD" + message);
                                    mProgressDialog[0].dismiss();
                                }

                                @Override
                                public void finished() {
                                    Log.e("FINISHED DO", "SD");
                                    // A finished download marks the switch as holding data, so the
                                    // next tap on "off" takes the delete path.
                                    offline.setChecked(true);
                                    mProgressDialog[0].dismiss();
                                    createSystemDialog(acti, "Erfolgreich!", "Solltest du nun mal keine oder schlechte Internetverbindung haben, wird dir beim App-Start angeboten die App offline zu verwenden.", "OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }, null, null, null, null);
                                }

                                @Override
                                public void progressUpdate(int i, int max, String c) {
                                    mProgressDialog[0].setProgress(i);
                                    // Max is set on every update, so the bar follows whatever
                                    // total the downloader reports, for example 40 of 200 items.
                                    mProgressDialog[0].setMax(max);
                                    mProgressDialog[0].setMessage(c);
                                }
                            });
                            // The download runs on its own thread, so this click handler returns
                            // right away while the progress dialog stays open.
                            new Thread(dr).start();

                        }
                    }, "Abbrechen", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    },
                    null, null);
        }
        else {

            // Only the first file's date is shown.
            Date dd = new Date(file.lastModified());

            // Both files exist here; the user can keep them, which only shows a toast, or download
            // again with the same progress flow.
            createSystemDialog(acti, "Offline Daten gefunden!", "Der Offline Modus wurde bereits am " + format.format(dd) + " verwendet. Sollen die alten Daten benutzt werden oder neue heruntergeladen werden?", "Daten verwenden",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(acti, "Daten werden nicht erneut heruntergeladen!", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    },
                    "Neu herunterladen",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            final ProgressDialog[] mProgressDialog = {new ProgressDialog(acti)};
                            mProgressDialog[0].setMessage("Loading....");
                            mProgressDialog[0].setTitle("Downloading");
                            mProgressDialog[0].setProgress(0);
                            mProgressDialog[0].setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            mProgressDialog[0].setIndeterminate(false);
                            mProgressDialog[0].show();

                            DownloadAllThread dr = new DownloadAllThread(acti, new DownloadAllThread.globalDownloader() {
                                @Override
                                public void failed(String message) {
                                    Log.e("FAILED DO", "SD" + message);
                                    // On this re-download path a failure is also shown to the user
                                    // as a toast, not only logged.
                                    Toast.makeText(acti, "Error: " + message, Toast.LENGTH_SHORT).show();
                                    mProgressDialog[0].dismiss();
                                }

                                @Override
                                public void finished() {
                                    Log.e("FINISHED DO", "SD");
                                    mProgressDialog[0].dismiss();
                                    createSystemDialog(acti, "Fertig!", "Der Offline Modus kann bei fehlender Internetverbindung verwendet werden.", "OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }, null, null, null, null);
                                }

                                // Here only progress and max are updated, so the message stays at
                                // "Loading....".
                                @Override
                                public void progressUpdate(int currently, int max, String c) {
                                    mProgressDialog[0].setProgress(currently);
                                    mProgressDialog[0].setMax(max);
                                }
                            });
                            new Thread(dr).start();
                        }
                    }, null, null);
        }
    }

    /**
     * Needs the content view to be set already, since every view is looked up by id; it also
     * stores the switch in the static field.
     */
    public void init() {
        Typeface cookie = Typeface.createFromAsset(getContext().getAssets(), "Cookie-Regular.ttf");
        TextView tv2 = findViewById(R.id.plus_remaining);
        tv2.setTypeface(cookie);

        Typeface geosans = Typeface.createFromAsset(MainActivity.context.getAssets(), "GeosansLight.ttf");
        ((TextView) findViewById(R.id.member_ok)).setTypeface(geosans);
        findViewById(R.id.member_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        offline = findViewById(R.id.offline);
        offline.setTypeface(geosans);

        final File file = new File(new File(Environment.getExternalStorageDirectory(),
                acti.getString(R.string.app_name) + "/.Offline/"), "IndexList" + ".desire");

        final File file2 = new File(new File(Environment.getExternalStorageDirectory(),
                acti.getString(R.string.app_name) + "/.Offline/"), "ContentList" + ".desire");

        // If the "offline" flag in the "offline" preferences is true, the switch is hidden and the
        // "off" view gets no click handler.
        SharedPreferences offlinePrefs = acti.getSharedPreferences("offline", Context.MODE_PRIVATE);

        if (offlinePrefs.getBoolean("offline", false)) {
            offline.setVisibility(View.GONE);
            return;
        }

        // The switch shows whether both index files exist, for example checked when IndexList and
        // ContentList are both on storage.
        if ((!file.exists()) || (!file2.exists())) {
            offline.setChecked(false);
        } else {
            offline.setChecked(true);
        }

        // The switch is disabled so only the "off" view changes the state, through the permission
        // step and the dialogs.
        offline.setEnabled(false);

        findViewById(R.id.off).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unchecked switch means there is no data yet, so the tap starts the download
                // path; a checked one starts the delete path.
                if (!offline.isChecked()) {
                    getPermissionFile(false);
                    return;
                }

                getPermissionFile(true);
            }
        });


        offline.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });
    }

    /**
     * Asks for confirmation, then deletes the files in ".Offline", ".Offline/IndexContent" and
     * ".Offline/GeneralContent" in that order.
     */
    public static void deleteData() {
        createSystemDialog(acti, "Offline Modus", "Sollen die Offline Daten gelöscht werden?", "Ja", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(acti, "Starte Löschvorgang!", Toast.LENGTH_SHORT).show();

                final File directory = new File(Environment.getExternalStorageDirectory(),
                        acti.getString(R.string.app_name) + "/.Offline/");
                // The first pass also tries to delete the two subfolders, but a folder that still
                // has files is not removed; the later passes empty them, and the folders
                // themselves remain.
                if (directory.isDirectory()) {
                    String[] listFiles = directory.list();
                    for (int i = 0; i < listFiles.length; i++) {
                        new File(directory, listFiles[i]).delete();
                    }
                }

                final File directory2 = new File(Environment.getExternalStorageDirectory(),
                        acti.getString(R.string.app_name) + "/.Offline/IndexContent/");
                // Each folder is listed only if it exists as a directory, so a missing folder is
                // skipped.
                if (directory2.isDirectory()) {
                    String[] listFiles2 = directory2.list();
                    for (int i = 0; i < listFiles2.length; i++) {
                        new File(directory2, listFiles2[i]).delete();
                    }
                }

                final File directory3 = new File(Environment.getExternalStorageDirectory(),
                        acti.getString(R.string.app_name) + "/.Offline/GeneralContent/");
                if (directory3.isDirectory()) {
                    String[] listFiles3 = directory3.list();
                    for (int i = 0; i < listFiles3.length; i++) {
                        new File(directory3, listFiles3[i]).delete();
                    }
                }
                Toast.makeText(acti, "Fertig! Daten gelöscht!", Toast.LENGTH_SHORT).show();
                // Unchecking the switch sends the next tap on "off" back to the download path.
                offline.setChecked(false);
                dialog.dismiss();
            }
        }, "Nein", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, null, null);
    }


    /**
     * Builds and shows an alert dialog; each button is added only when its text is not null, so
     * callers pass null pairs to leave buttons out.
     */
    public static void createSystemDialog(Context context, String title, String text, @Nullable final String processButtonText, @Nullable final DialogInterface.OnClickListener onClickListenerProcess,
                                          @Nullable final String negativeButtonText, @Nullable final DialogInterface.OnClickListener onClickListenerNegative,
                                          @Nullable final String neutralButtonText, @Nullable final DialogInterface.OnClickListener onClickListenerNeutral) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        if (processButtonText != null)
            dialog.setPositiveButton(processButtonText, onClickListenerProcess);
        if (negativeButtonText != null)
            dialog.setNegativeButton(negativeButtonText, onClickListenerNegative);
        if (neutralButtonText != null)
            dialog.setNeutralButton(neutralButtonText, onClickListenerNeutral);

        dialog.setTitle(title);
        dialog.setMessage(text);

        final AlertDialog alert = dialog.create();

        // The button colours are set in onShow because the dialog's buttons can only be fetched
        // once it has been created and shown.
        alert.setOnShowListener( new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLUE);
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
            }
        });
        alert.show();
    }
}
