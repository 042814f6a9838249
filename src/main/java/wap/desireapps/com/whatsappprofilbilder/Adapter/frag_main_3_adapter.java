/*
 * Shows the saved favourite pictures as a list, with each cover loaded either from the offline
 * folder on external storage or from the server's reduced-size images. The user can open a picture
 * full screen or download it and pass it to a "set as" chooser. The constructor loads the
 * favourites into ThreadPoolAndBase.favoriteList and the static list, and getView, getCount and
 * download() all read that shared state. A tap on the use button goes to getPermission, which
 * either starts downloadImage at once or asks for storage permission. The tapped row is kept in
 * downloadPosition so the static download() can start the same item later. downloadImage fetches
 * the full image with Volley, writes it as a JPEG into the app folder, opens the chooser, bumps
 * the download counters and triggers a media scan.
 */
package wap.desireapps.com.whatsappprofilbilder.Adapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import wap.desireapps.com.whatsappprofilbilder.Fragments.frag_main_3;
import wap.desireapps.com.whatsappprofilbilder.Helper.FavoriteStore;
import wap.desireapps.com.whatsappprofilbilder.Helper.ThreadPoolAndBase;
import wap.desireapps.com.whatsappprofilbilder.MainActivity;
import wap.desireapps.com.whatsappprofilbilder.Objects.Favorite;
import wap.desireapps.com.whatsappprofilbilder.Objects.PicObject;
import wap.desireapps.com.whatsappprofilbilder.R;

public class frag_main_3_adapter extends ArrayAdapter<Favorite> {
    /**
     * Static, so it is shared by every instance; it is overwritten on every use-button tap and
     * must still index into list when download() runs.
     */
    public static int downloadPosition;
    /**
     * Static and replaced by each constructor call; right after construction it is the same list
     * object as ThreadPoolAndBase.favoriteList.
     */
    static ArrayList<PicObject> list;

    public frag_main_3_adapter(Context context, int resource) {
        // super gets no items, so ArrayAdapter's own storage stays empty; getCount is overridden
        // to report the favourites size instead.
        super(context, resource);
        ThreadPoolAndBase.favoriteList = FavoriteStore.getFavorites();
        list = ThreadPoolAndBase.favoriteList;


    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // Each call inflates a fresh row without reusing convertView, so the listeners below are
        // always bound to this call's position.
        View view = layoutInflater.inflate(R.layout.fragment_main_3_content, parent, false);
        TextView useButton = view.findViewById(R.id.use);

        useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If permission is missing, nothing downloads here. downloadPosition is stored
                // right after, so download() can pick the item up later.
                getPermission(position);
                downloadPosition = position;
            }
        });

        ImageView v = (ImageView) view.findViewById(R.id.fragment_main_3_content_cover);

        // Read on every row; when the "offline" preference was never written, the default false
        // selects the server branch.
        boolean isOffline = MainActivity.acti.getSharedPreferences("offline", Context.MODE_PRIVATE).getBoolean("offline", false);


        if (isOffline) {
            // The offline copy is looked up under external storage in the app-name folder at
            // .Offline/GeneralContent, and mkdirs creates the folders when missing; the file name
            // is the picture name.
            File storageDir = new File(Environment.getExternalStorageDirectory(), MainActivity.context.getString(R.string.app_name) + "/.Offline/GeneralContent/");
            storageDir.mkdirs();

            File f = new File(storageDir, list.get(position).getPicName());

            Picasso.with(getContext())
                    .load(f)
                    .fit()
                    .centerCrop()
                    .into(v);

        } else {
            // Online covers use the max300 image path with the picture name appended, so list rows
            // never pull the full-size file.
            Picasso.with(MainActivity.context)
                    .load("http://app-server.example/apps/F5x281OPEX/wap/Images/max300/".concat((list.get(position)).getPicName()))
                    .fit()
                    .centerCrop()
                    .into(v);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picture and its position are stored before showFullScreen(2) is called, so
                // the full-screen view can read them from ThreadPoolAndBase.
                ThreadPoolAndBase.setShowing(list.get(position));
                ThreadPoolAndBase.contentListPosition = position;
                MainActivity.showFullScreen(2);

            }
        });

        return view;
    }

    /**
     * Only WRITE_EXTERNAL_STORAGE is checked, but READ and WRITE are requested together with
     * request code 1221; when the permission is already granted, the download starts immediately.
     */
    private void getPermission(int position) {
        int permissionCheck = ContextCompat.checkSelfPermission(MainActivity.context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivity.acti,
                    new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    },
                    1221
            );
        } else {
            //Start Download
            downloadImage(list.get(position));
        }
    }

    /**
     * The URL is getUrl() plus the picture name with no max300 segment, so the full image is
     * fetched; a maximum width and height of 0 tells Volley not to downscale the bitmap.
     */
    private static void downloadImage(final PicObject obj) {

        ImageRequest imageRequest = new ImageRequest(
                obj.getUrl().concat(obj.getPicName()),
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        if (bitmap != null) {
                            // Saved copies go straight into the app-name folder, not into the
                            // .Offline subfolder that getView reads from.
                            File storageDir = new File(Environment.getExternalStorageDirectory(), MainActivity.context.getString(R.string.app_name));
                            Log.e("MKdiRS", "MK: " + storageDir.mkdirs() + " " + obj.getUrl() + bitmap);

                            File file = new File(storageDir, obj.getPicName());

                            // Guards against picture names that leave the folder: with base
                            // /sdcard/App and name "../x.jpg", the canonical path /sdcard/x.jpg
                            // does not start with "/sdcard/App/", so nothing is written.
                            if (!isInsideDir(storageDir, file)) {
                                return;
                            }

                            // An existing file with the same name is removed so the new bitmap
                            // replaces it.
                            if (file.exists()) {
                                file.delete();
                            }

                            FileOutputStream fos = null;
                            try {
                                fos = new FileOutputStream(file);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                // If the stream cannot be opened, the method returns before the
                                // counter, the chooser and the scan.
                                return;
                            }

                            //weitere komprimierung hier ändern
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);


                            try {
                                fos.flush();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            try {
                                // The chooser is started only when close succeeds; a flush failure
                                // above is logged and the method carries on.
                                fos.close();

                                //Handle set intent for result
                                //get Image Uri
                                Uri uriv = Uri.fromFile(new File(file.getAbsolutePath()));
                                // ACTION_ATTACH_DATA with the file Uri offers the saved image to
                                // apps that can use it, for example as a profile picture; the
                                // result comes back to MainActivity.acti with request code 200.
                                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                intent.setDataAndType(uriv, "image/jpg");
                                intent.putExtra("mimeType", "image/jpg");
                                MainActivity.acti.startActivityForResult(Intent.createChooser(intent, MainActivity.context.getString(R.string.set_as)), 200);

                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // The counter and the media scan still run when close threw, as long
                            // as the bitmap was written.
                            incrementCounter(obj.getId());
                            MediaScannerConnection.scanFile(MainActivity.context, new String[]{file.toString()}, null,
                                    new MediaScannerConnection.OnScanCompletedListener() {
                                        @Override
                                        public void onScanCompleted(String path, Uri uri) {
                                            Log.i("ExternalStorage", "Scanned " + path + ":");
                                            Log.i("ExternalStorage", "-> uri=" + uri);
                                        }
                                    });
                        }
                    }
                }, 0, 0, null, null,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On a network or decode error only a toast is shown; no file is created.
                        Toast.makeText(MainActivity.context, MainActivity.acti.getString(R.string.not_downloaded), Toast.LENGTH_SHORT).show();
                    }
                });
        MainActivity.queue.add(imageRequest);
    }

    /**
     * Every count query also shows frag_main_3.no_favs when the list is empty and hides it
     * otherwise, so no_favs must exist before the adapter is attached.
     */
    @Override
    public int getCount() {
        boolean hasFavorites = ThreadPoolAndBase.favoriteList.size() > 0;
        if (!hasFavorites) {
            frag_main_3.no_favs.setVisibility(View.VISIBLE);
        } else {
            frag_main_3.no_favs.setVisibility(View.INVISIBLE);
        }
        // Counts ThreadPoolAndBase.favoriteList, which can be replaced elsewhere independently of
        // the static list that getView indexes.
        return ThreadPoolAndBase.favoriteList.size();
    }

    private void openFavorite(Favorite favorite) {

    }

    /**
     * Bumps the local "downs" count in the "ADS" preferences with apply(), then reports the
     * download to the server; the log line only prints whether the new count is at least 3 and
     * odd.
     */
    private static void incrementCounter(int id) {
        int zahl;
        SharedPreferences sph = MainActivity.acti.getSharedPreferences("ADS", Context.MODE_PRIVATE);
        zahl = sph.getInt("downs", 0);
        sph.edit().putInt("downs", (zahl + 1)).apply();
        Log.e("SHOW ADD", "COIMT: " + sph.getInt("downs", 0) + " " + sph.getInt("downs", 0) % 2 + " " + (sph.getInt("downs", 0) >= 3 && (sph.getInt("downs", 0) % 2 == 1)));

        //count up counter for backend
        String url = "http://app-server.example/apps/F5x281OPEX/wap/updateDownloadCounter.php?id="
                + id;
        // A GET request carrying the picture id; both listeners are empty, so the response and any
        // failure are ignored.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // Add the request to the app's RequestQueue.
        MainActivity.queue.add(stringRequest);
    }

    /**
     * Resumes a download for the row last tapped; it needs a constructor call and a use-button tap
     * beforehand, otherwise list or downloadPosition do not match.
     */
    public static void download() {
        PicObject f = list.get(downloadPosition);
        downloadImage(f);
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            // The separator is appended so that a sibling such as /sdcard/App2/x is not accepted
            // as inside /sdcard/App; an IOException returns false, which abandons the save.
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

}
