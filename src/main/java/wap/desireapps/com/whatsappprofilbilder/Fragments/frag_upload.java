/*
 * Lets the user pick one image, checks a daily limit and the file size, then encodes the image and
 * posts it with its category and source details. The flow runs through static methods that keep
 * their state in static fields. getPermissionFile asks for storage access or calls goFurther,
 * which opens AlbumSelectActivity with request code 2000. setImages checks a selection, and
 * encodeImagetoString decodes, compresses and Base64-encodes the file in the background before
 * triggerImageUpload sends it through MainActivity.queue. The POST fields come from
 * frag_upload_placeholder when Volley builds the body, so those values must be set before the
 * upload starts.
 */
package wap.desireapps.com.whatsappprofilbilder.Fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

import wap.desireapps.com.whatsappprofilbilder.MainActivity;
import wap.desireapps.com.whatsappprofilbilder.R;

public class frag_upload extends Fragment {

    /**
     * Static so goFurther can rebind its click without an instance; onCreateView must have set it
     * first.
     */
    public static ImageView add;
    /**
     * Written on the background thread in encodeImagetoString and read afterwards in
     * onPostExecute.
     */
    static Bitmap bitmap;
    /**
     * Holds the last encoded image; the upload sends whatever it holds when getParams runs.
     */
    static String encodedString = "";
    /**
     * Set by setImages only when the limit and size checks pass.
     */
    static Image image;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_upload, container, false);
        add = (ImageView) view.findViewById(R.id.upload_add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPermissionFile();
            }
        });
        return view;
    }

    /**
     * Returns today's count without incrementing it. The whole date ("yyyy-MM-dd") is stored, so
     * the count resets on any other day. The default "0" never matches a date, so the first call
     * resets to 0. apply() updates the in-memory values at once, so the read below sees the reset.
     */
    private static int getUploadCount(){
        SharedPreferences shared = MainActivity.acti.getSharedPreferences("Uploads", Context.MODE_PRIVATE);
        String day = (String) DateFormat.format("yyyy-MM-dd", new Date());
        String old_day = shared.getString("day", "0");
        if (!old_day.equals(day)){
            shared.edit().putInt("daily_upload", 0).apply();
        }
        shared.edit().putString("day", day).apply();
        return shared.getInt("daily_upload", 0);
    }


    public static void getPermissionFile() {
        Log.e("PERMI", "PERMI 1");
        // Only read permission is checked; on this path both read and write are requested with
        // code 100, and the picker does not open.
        if (ContextCompat.checkSelfPermission(MainActivity.acti, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Log.e("PERMI", "PERMI 12");
            ActivityCompat.requestPermissions(MainActivity.acti,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    100);
        } else {
            Log.e("PERMI", "PERMI 13");
            goFurther();
        }
    }

    public static void goFurther() {
        Log.e("PERMI", "PERMI 22");
        Intent intent = new Intent(MainActivity.context, AlbumSelectActivity.class);
        // A limit of 1 asks the picker for a single image, and setImages uses only the first entry
        // anyway.
        intent.putExtra("limit", 1);
        // Android delivers the picker's result to MainActivity's onActivityResult under request
        // code 2000.
        MainActivity.acti.startActivityForResult(intent, 2000);
        // After the first pass, later taps open the picker directly without checking permission
        // again.
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.context, AlbumSelectActivity.class);
                intent.putExtra("limit", 1);
                MainActivity.acti.startActivityForResult(intent, 2000);
            }
        });
    }


    public static void setImages(ArrayList<Image> images) {

        // The count is only read here: at 29 uploads today the image passes, and at 30 it is
        // refused.
        if (getUploadCount() < 30) {
            // images must hold at least one entry, or get(0) throws.
            File f = new File(images.get(0).path);
            long f_size = f.length();
            // The limit is in bytes: 6,999,999 passes and 7,000,000 is refused; a file that does
            // not exist reports length 0 and passes this check.
            if (f_size < 7000000) {
                frag_upload_placeholder.ShowDetails(images);
                image = images.get(0);
            } else {
                Toast.makeText(MainActivity.acti, "Bild zu groß! Wähle eine Anderes", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(MainActivity.context, "Limit erreicht, bitte versuche es morgen nochmal", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Results pass through the static fields bitmap and encodedString. The upload starts from
     * onPostExecute, so it always runs after the encoding has finished, and only when the file
     * could be decoded.
     */
    public static void encodeImagetoString(final Image image) {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(Void... params) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decoders may round 3 down to 2, so a 3000x2000 photo can come out as 1500x1000,
                // which cuts memory and upload size.
                options.inSampleSize = 3;
                bitmap = BitmapFactory.decodeFile(image.path,
                        options);
                // A file the decoder cannot read gives no bitmap and nothing to upload.
                if (bitmap == null) {
                    return null;
                }

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 50 has no effect here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 50, stream);

                byte[] byte_arr = stream.toByteArray();

                // Base64.DEFAULT wraps the output with line breaks, and the server receives those
                // too.
                encodedString = Base64.encodeToString(byte_arr, Base64.DEFAULT);

                // An empty string marks success; null tells onPostExecute that decoding failed.
                return "";
            }

            @Override
            protected void onPostExecute(String msg) {
                if (msg == null) {
                    Toast.makeText(MainActivity.context, "Bild kann nicht gelesen werden! Wähle eine Anderes", Toast.LENGTH_LONG).show();
                    return;
                }
                Log.e("ASYNC UPLOAD ENCODE", " " + bitmap.getWidth());
                // Runs on the main thread after encoding, so encodedString is complete when the
                // request is made.
                triggerImageUpload();
            }
        }.execute(null, null, null);
    }

    private static void triggerImageUpload() {
        // Volley calls both listeners on the main thread, so they can show toasts; the server's
        // reply text is shown to the user as it is.
        StringRequest request = new StringRequest(Request.Method.POST, "http://uploads.example/apps/APP_PATH_PLACEHOLDER/wap/ImageUpload/image_upload.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.w("ERROR UPLOADING", " ERROR" + response);
                Toast.makeText(MainActivity.context, response, Toast.LENGTH_LONG).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(MainActivity.context, "TEST : " + String.valueOf(error.getMessage()), Toast.LENGTH_LONG).show();
                Log.w("ERROR UPLOADING", " ERROR" + String.valueOf(error.getMessage()));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("image", encodedString);
                params.put("source", frag_upload_placeholder.quelle);
                params.put("categoryId", String.valueOf(frag_upload_placeholder.cat));
                params.put("sourceIsLink", String.valueOf(frag_upload_placeholder.sourceIsALink));
                Log.w("UPLOADING INFOS", " source" + frag_upload_placeholder.quelle + " cat: " + String.valueOf(frag_upload_placeholder.cat) + " siAL: " + String.valueOf(frag_upload_placeholder.sourceIsALink));
                return params;
            }
        };
        // The request runs on MainActivity.queue; nothing here retries it or cancels it.
        MainActivity.queue.add(request);
    }
}
