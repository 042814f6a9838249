/*
 * Builds a survey dialog with two actions. Activating tells the callback, posts the entered text
 * with Volley if there is any, marks the "plus" preference as bought and closes the dialog; the
 * mail action tells the callback and opens an email chooser. start() only wires these listeners,
 * so it must run after the dialog's content view with the survey IDs is set, or the lookups return
 * null.
 */
package wap.desireapps.com.whatsappprofilbilder.Helper;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Hashtable;
import java.util.Map;

import wap.desireapps.com.whatsappprofilbilder.MainActivity;
import wap.desireapps.com.whatsappprofilbilder.R;

public class DialogSurvey extends Dialog {
    public DialogSurvey(@NonNull Context context) {
        super(context);
    }

    public void start() {
        final EditText edit = (EditText) findViewById(R.id.survey_edit);
        TextView mail =(TextView) findViewById(R.id.survey_mail);
        TextView activate =(TextView)findViewById(R.id.survey_activate);

        activate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is optional, and both buttons tell it first.
                if (callback!=null) callback.onActivate();
                if (!edit.getText().toString().isEmpty()) {
                  sendUserInfos(edit.getText().toString());
                }
                // The bought flag is stored whether or not any text was sent, and commit() writes
                // it synchronously before the dialog is dismissed.
                MainActivity.acti.getSharedPreferences("plus", Context.MODE_PRIVATE).edit().putBoolean("bought", true).commit();
                dismiss();
            }
        });

        mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback!=null) callback.onActivate();
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto","contact@mail.example", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback zur Umfrage");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");

                // Nothing here dismisses the dialog, so it stays open when the user comes back
                // from the mail app.
                getContext().startActivity(Intent.createChooser(emailIntent, "Wähle deine E-Mail App..."));
            }
        });
        
    }

    private void sendUserInfos(final String s) {
        // A new request queue is built for each send; Volley delivers the response or the error on
        // the main thread, and both are only logged.
        RequestQueue queue = Volley.newRequestQueue(getContext());
        StringRequest sr = new StringRequest(Request.Method.POST, "http://server.example/apps/APP_PATH_KEY/wap/ImageUpload/image_upload.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("onRESPONSE", "SURVEY: " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The survey text goes out as source, with an empty image, category 1 and
                // sourceIsLink 0. Hashtable refuses null values, and that holds here because only
                // non-empty text reaches this method.
                Map<String, String> params = new Hashtable<String, String>();
                String encodedImage = "";
                params.put("image", encodedImage);
                params.put("source", s);
                params.put("categoryId", 1+"");
                params.put("sourceIsLink", 0+"");

                return params;
            }
        };
        queue.add(sr);
    }

    SurveyCallback callback;
    public void setCallback(SurveyCallback callback) {
        this.callback = callback;
    }
}
