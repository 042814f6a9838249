/*
 * Dialog for choosing picture categories from a list adapter and toggling the NSFW setting kept in
 * the "settings" preferences. Any toggle sets the static changed flag and relabels the go button
 * to confirm. Pressing go then rebuilds the user categories, reloads all images and reloads
 * MainActivity, or just dismisses when nothing changed. onStart stretches the dialog to full
 * width.
 */
package wap.desireapps.com.whatsappprofilbilder.Helper;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import wap.desireapps.com.whatsappprofilbilder.Adapter.dialog_category_adapter;
import wap.desireapps.com.whatsappprofilbilder.MainActivity;
import wap.desireapps.com.whatsappprofilbilder.R;

public class category_dialog extends DialogFragment {

    /**
     * Set by any toggle of a category or the NSFW switch. When true, confirming rebuilds the
     * categories and reloads instead of just closing.
     */
    public static boolean changed = false;
    /**
     * Static handle to the confirm button so the switch listener can relabel it.
     */
    public static TextView go;
    /**
     * Mirrors the NSFW switch; go reads it to decide whether to drop category 11.
     */
    boolean checked = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.dialog_category, container, false);

        ListView lv = (ListView) rootView.findViewById(R.id.cat_pre_list);

        lv.setAdapter(new dialog_category_adapter(MainActivity.context, R.layout.dialog_category_content));


        SwitchCompat switchCompat = (SwitchCompat) rootView.findViewById(R.id.toggleButton);
        final SharedPreferences prefs = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
        // NSFW counts as on when it was never saved.
        boolean checked_ = prefs.getBoolean("NSFW", true);
        // setChecked runs before the listener is attached, so loading the saved value neither
        // marks the dialog changed nor touches go, which is still unassigned here.
        switchCompat.setChecked(checked_);
        checked = checked_;

        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                checked = isChecked;
                changed = true;
                go.setText(MainActivity.context.getString(R.string.confirm));
                // The new value is saved at once on each toggle, not when go is pressed.
                prefs.edit().putBoolean("NSFW", isChecked).apply();
            }
        });

        go = (TextView) rootView.findViewById(R.id.cat_pre_go);
        go.setTypeface(DesignStore.getTypeFaces(MainActivity.context, "geosans"));
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With NSFW off, category 11 is removed from the favorite list on every go press,
                // whether or not anything changed.
                if(!checked) {
                    FavoriteStore.removeCategoryFromList(11);
                }

                if(changed) {
                    ThreadPoolAndBase.createUserCategories();
                    ThreadPoolAndBase.getAllImages(MainActivity.context);
                    MainActivity.reload();
                } else {
                    dismiss();
                }

            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog is null when the fragment is not shown as a dialog, so there is no window to
        // resize.
        if(dialog != null) {
            int width = WindowManager.LayoutParams.MATCH_PARENT;
            int height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

}
