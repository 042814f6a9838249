/*
 * Shows the first rating prompt. A 5-star rating shows a thank-you header and a confirm area that
 * opens the store page and sets "send_rating". A lower rating closes this dialog and builds a
 * full-screen dialog_rate with the same rating, linked back so that choosing 5 there returns here.
 * Plus members also get an opt-out checkbox that is saved as "noRate". followUpShown keeps
 * repeated low ratings from opening more than one follow-up dialog.
 */
package wap.desireapps.com.whatsappprofilbilder.Helper;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import wap.desireapps.com.whatsappprofilbilder.MainActivity;
import wap.desireapps.com.whatsappprofilbilder.R;

import static wap.desireapps.com.whatsappprofilbilder.Helper.ThreadPoolAndBase.ShowInPlaystore;
import static wap.desireapps.com.whatsappprofilbilder.MainActivity.acti;

public class dialog_rate_simple extends Dialog {

    public dialog_rate_simple(Context context) {
        super(context);
    }

    dialog_rate _dialogDialogBewertenVerbesserungen;
    /**
     * Set once a follow-up dialog has been shown and cleared again by a 5-star rating, so only one
     * follow-up dialog is opened per low-rating round.
     */
    boolean followUpShown = false;

    public void init() {
        // Mode 0 is Context.MODE_PRIVATE; the "plus" flag decides whether the opt-out controls
        // appear.
        SharedPreferences plus = getContext().getSharedPreferences("plus", 0);
        boolean plusbo = plus.getBoolean("plus", false);
        final CheckBox cb = findViewById(R.id.checkBox2);

        findViewById(R.id.textView38).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing through this view saves the checkbox as "noRate", true when ticked, in
                // the same "plus" preferences.
                getContext().getSharedPreferences("plus", 0).edit().putBoolean("noRate", cb.isChecked()).apply();
                dismiss();
            }
        });

        // The opt-out controls are shown only to plus members; otherwise they keep their layout
        // visibility.
        if (plusbo){
            cb.setVisibility(View.VISIBLE);
            findViewById(R.id.textView38).setVisibility(View.VISIBLE);
        }

        ((SimpleRatingBar) findViewById(R.id.DialogBewertenRatingBar)).setOnRatingBarChangeListener(new SimpleRatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(SimpleRatingBar ratingBar, final float rating, boolean fromUser) {
                if (rating == 5) {
                    ((TextView) findViewById(R.id.DialogBewertenHeader)).setText(MainActivity.acti.getString(R.string.thanks));
                    findViewById(R.id.DialogBewertenContainer).setVisibility(View.VISIBLE);
                    // Clearing the flag lets a later rating below 5 open the follow-up dialog
                    // again.
                    followUpShown = false;
                    return;
                }
                // This dialog closes first, and the follow-up is built before the guard below, so
                // a new one is made even when it will not be shown.
                dismiss();
                _dialogDialogBewertenVerbesserungen = new dialog_rate(getContext());
                _dialogDialogBewertenVerbesserungen.requestWindowFeature(Window.FEATURE_NO_TITLE);
                _dialogDialogBewertenVerbesserungen.setContentView(R.layout.dia_rate);
                _dialogDialogBewertenVerbesserungen.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(_dialogDialogBewertenVerbesserungen.getWindow().getAttributes());
                // Width and height are copied into new params and set to MATCH_PARENT, so the
                // follow-up fills the screen on a transparent background.
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                _dialogDialogBewertenVerbesserungen.getWindow().setAttributes(lp);
                _dialogDialogBewertenVerbesserungen.setCancelable(true);
                _dialogDialogBewertenVerbesserungen.init();
                // The back link lets dialog_rate reopen this dialog with 5 stars.
                _dialogDialogBewertenVerbesserungen.setDialogBewerten(dialog_rate_simple.this);
                Log.e("SHOW", "S" + fromUser + _dialogDialogBewertenVerbesserungen.isShowing());
                if (followUpShown) return;
                followUpShown = true;
                _dialogDialogBewertenVerbesserungen.show();
                // The rating is copied after show, so the follow-up opens with the same low value,
                // for example 3 stars.
                _dialogDialogBewertenVerbesserungen.setRating(ratingBar.getRating());
            }
        });
        findViewById(R.id.DialogBewertenBestaetigen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ShowInPlaystore(getContext(), "market://details?id=wap.desireapps.com.whatsappprofilbilder");
                acti.getSharedPreferences("fav_count", Context.MODE_PRIVATE).edit().putBoolean("send_rating", true).apply();
                dismiss();
            }
        });
    }

    /**
     * Used by dialog_rate when its rating reaches 5; the header is set to the thank-you text along
     * with the stars.
     */
    public void setRating(final float r) {
        ((TextView) findViewById(R.id.DialogBewertenHeader)).setText(acti.getString(R.string.thanks));
        ((SimpleRatingBar) findViewById(R.id.DialogBewertenRatingBar)).setRating(r);

    }

    /**
     * Builds the follow-up dialog the same way as the rating handler does, but does not link it
     * back to this dialog or show it.
     */
    public void LadeDialogBewertenVerbesserungen() {
        _dialogDialogBewertenVerbesserungen = new dialog_rate(getContext());
        _dialogDialogBewertenVerbesserungen.requestWindowFeature(Window.FEATURE_NO_TITLE);
        _dialogDialogBewertenVerbesserungen.setContentView(R.layout.dia_rate);
        _dialogDialogBewertenVerbesserungen.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(_dialogDialogBewertenVerbesserungen.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        _dialogDialogBewertenVerbesserungen.getWindow().setAttributes(lp);
        _dialogDialogBewertenVerbesserungen.setCancelable(true);
        _dialogDialogBewertenVerbesserungen.init();

    }

}
