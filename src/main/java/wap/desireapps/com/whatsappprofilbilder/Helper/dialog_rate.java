/*
 * Shows the detailed rating dialog that follows a low rating. Raising the rating to 5 hands the
 * user back to the simple rating dialog. Confirming with 5 opens the store page. Confirming with
 * less needs a note of at least four characters, which bewertungEinsenden sends to the server with
 * Volley. init must run after the content view is set, and setDialogBewerten must be called before
 * the rating can reach 5.
 */
package wap.desireapps.com.whatsappprofilbilder.Helper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import wap.desireapps.com.whatsappprofilbilder.MainActivity;
import wap.desireapps.com.whatsappprofilbilder.R;

import static wap.desireapps.com.whatsappprofilbilder.Helper.ThreadPoolAndBase.ShowInPlaystore;
import static wap.desireapps.com.whatsappprofilbilder.Helper.ThreadPoolAndBase.getDialogWirdGeladen;
import static wap.desireapps.com.whatsappprofilbilder.MainActivity.acti;

public class dialog_rate extends Dialog {

    public dialog_rate(Context context) {
        super(context);
    }

    /**
     * The simple rating dialog to return to; it is set through setDialogBewerten and used only
     * when the rating changes to 5.
     */
    dialog_rate_simple _dialogBewerten;

    public void init() {
        ((SimpleRatingBar) findViewById(R.id.DialogBewertenVerbesserungenRatingBar)).setOnRatingBarChangeListener(new SimpleRatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(SimpleRatingBar ratingBar, final float rating, boolean fromUser) {
                // A 5 moves the user to the simple dialog with 5 stars already set and closes this
                // one, so the two dialogs are never open together.
                if (rating == 5) {
                    _dialogBewerten.setRating(5);
                    _dialogBewerten.show();
                    dismiss();
                    return;
                }
            }
        });
        dialog_rate.this.findViewById(R.id.DialogBewertenVerbesserungenAbbrechen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dialog_rate.this.findViewById(R.id.DialogBewertenVerbesserungenBestaetigen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float rating = ((SimpleRatingBar) dialog_rate.this.findViewById(R.id.DialogBewertenVerbesserungenRatingBar)).getRating();
                // A 5 at confirm time goes straight to the store page and sets "send_rating", so
                // no note is needed.
                if (rating == 5) {
                    ShowInPlaystore(getContext(), "market://details?id=wap.desireapps.com.whatsappprofilbilder");
                    acti.getSharedPreferences("fav_count", Context.MODE_PRIVATE).edit().putBoolean("send_rating",true).apply();
                    dismiss();

                    return;
                }
                String notes = ((EditText) dialog_rate.this.findViewById(R.id.DialogBewertenVerbesserungenText)).getText().toString();

                // A note needs at least 4 characters.
                if (notes.length()>3) {
                    // The note and rating go to the server, and "send_rating" is set as soon as
                    // the request is queued, before any reply comes back.
                    bewertungEinsenden(notes,rating);
                    acti.getSharedPreferences("fav_count", Context.MODE_PRIVATE).edit().putBoolean("send_rating",true).apply();

                } else
                    Toast.makeText(acti, "More details, please.",Toast.LENGTH_SHORT).show();
            }
        });
        // The keyboard is opened for the note field once the dialog is shown, when the field can
        // take input.
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(findViewById(R.id.DialogBewertenVerbesserungenText), 0);
            }
        });
    }

    /**
     * Sends the note and rating as a GET query, shows the shared loading dialog when there is one,
     * and closes this dialog only when the server does not answer "-1".
     */
    private void bewertungEinsenden(String notes, float rating) {

        String serverlink = "http://server.example/apps/APP_PATH_PLACEHOLDER/wap/insertRating.php?";

        // the free text goes into the query string and must be escaped
        String encodedNotes;
        try {
            // UTF-8 is a standard charset on every Java platform, so the raw-text fallback is not
            // expected to run.
            encodedNotes = URLEncoder.encode(notes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encodedNotes = notes;
        }

        // The float rating is appended as written, for example notes "too slow" with rating 3
        // gives "text=too+slow&rating=3.0".
        String url = serverlink + "text=" + encodedNotes + "&rating=" + rating;
        Log.e("TEST", "TEXT" + notes + " r " + rating + "  " + url);

        if (getDialogWirdGeladen() != null)
            getDialogWirdGeladen().show();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {

                        // A reply of "-1" counts as failure; the dialog stays open so the note can
                        // be sent again.
                        if (response.equals("-1")) {
                            Toast.makeText(getContext(), acti.getString(R.string.issue_send), Toast.LENGTH_SHORT).show();
                            if (getDialogWirdGeladen() != null)
                                getDialogWirdGeladen().dismiss();
                            return;
                        } else
                            Toast.makeText(getContext(), acti.getString(R.string.thanks_rate), Toast.LENGTH_SHORT).show();
                        if (getDialogWirdGeladen() != null)
                            getDialogWirdGeladen().dismiss();

                        // The dialog is closed only after a reply other than "-1".
                        dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (getDialogWirdGeladen() != null)
                    getDialogWirdGeladen().dismiss();
                // On a network error the loading dialog closes but this dialog stays open with the
                // note kept.
                Toast.makeText(getContext(), acti.getString(R.string.issue_send), Toast.LENGTH_SHORT).show();
            }
        });
        // Add the request to the app's RequestQueue.
        MainActivity.queue.add(stringRequest);

    }

    public void setRating(final float r) {
        ((SimpleRatingBar) findViewById(R.id.DialogBewertenVerbesserungenRatingBar)).setRating(r);
    }

    public void setDialogBewerten(dialog_rate_simple dialogBewerten) {
        this._dialogBewerten = dialogBewerten;
    }

}
