/*
 * Builds the second step of the upload flow: it previews the first picked image, asks the user to
 * choose a radio option and a category, then on a later button press asks for a name or link and
 * hands it on. The step reads frag_upload_placeholder.images, which ShowDetails fills before
 * swapping this fragment in, and writes its choices into frag_upload_placeholder.sourceIsALink and
 * cat. The button works in two stages tracked by the second flag, and only the second stage leaves
 * the fragment, by calling ShowDisclaimer.
 */
package wap.desireapps.com.whatsappprofilbilder.Fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import wap.desireapps.com.whatsappprofilbilder.Helper.ThreadPoolAndBase;
import wap.desireapps.com.whatsappprofilbilder.MainActivity;
import wap.desireapps.com.whatsappprofilbilder.Objects.Category_simple;
import wap.desireapps.com.whatsappprofilbilder.R;

public class frag_upload_details extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.frag_upload_details, container, false);

        final ImageView    cover   = (ImageView) v.findViewById(R.id.frag_upload_details_cover);

        Picasso.with(MainActivity.context).load("file://" + frag_upload_placeholder.images.get(0).path).fit().into(cover);

        final RadioGroup rg = (RadioGroup) v.findViewById(R.id.frag_upload_details_rg);
        final EditText edit = (EditText) v.findViewById(R.id.frag_upload_details_edit);
        final TextView thanks = (TextView) v.findViewById(R.id.frag_upload_details_thanks);
        final TextView next   = (TextView) v.findViewById(R.id.frag_upload_details_button);
        final LinearLayout hider = (LinearLayout) v.findViewById(R.id.upload_hider);

        edit.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edit.setHintTextColor(Color.WHITE);

        // The category map's values are copied into a list so they can be put in order for the
        // spinner.
        final ArrayList<Category_simple> cat = new ArrayList<>(ThreadPoolAndBase.categories.values());

        Collections.sort(cat, new Comparator<Category_simple>() {
            @Override
            public int compare(Category_simple o1, Category_simple o2) {
                // Sorts by sort value, smallest first: with values 3 and 7 the result is -4, so
                // the category with 3 comes first.
                return o1.getSortvalue()-o2.getSortvalue();

            }
        });
        final ArrayList<String> categoryNames = new ArrayList<>();
        // The prompt takes spinner position 0, so every category sits one place later than in cat:
        // position 2 shows cat.get(1).
        categoryNames.add("Wähle eine Kategorie");

        for (Category_simple category :
                cat) {
            categoryNames.add(category.getName());
        }



        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Stores the checked button's position within the group, 0 for the first child and
                // 1 for the second, not its view ID.
                frag_upload_placeholder.sourceIsALink = group.indexOfChild(v.findViewById(group.getCheckedRadioButtonId()));
                selected = true;
            }
        });

        Spinner spinner = (Spinner) v.findViewById(R.id.frag_upload_details_spinner);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, categoryNames);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 holds this very prompt string, so selecting it leaves selected_cat
                // and the stored category untouched, including the selection the spinner reports
                // on its own once the adapter is attached.
                if (categoryNames.get(position)!= "Wähle eine Kategorie") {
                    selected_cat = true;
                    // the spinner list starts with the prompt entry, so it is one ahead of cat
                    frag_upload_placeholder.cat = cat.get(position - 1).getID();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both choices must be made before either stage goes on; the first successful
                // press only rearranges the screen.
                if (!selected || !selected_cat)
                    Toast.makeText(getContext(), "Wähle bitte eine Option aus!", Toast.LENGTH_SHORT).show();
                else if (!second) {
                    // Swaps the choice controls for the text field and relabels the header and the
                    // button, then sets second so the next press takes the final branch.
                    rg.setVisibility(View.GONE);
                    edit.setVisibility(View.VISIBLE);
                    hider.setVisibility(View.GONE);
                    thanks.setText(getContext().getString(R.string.upload_details_header_2));
                    next.setText(getContext().getString(R.string.sendImage));
                    edit.requestFocus();
                    second =true;
                }
                else {
                    if (!selected || !selected_cat) {
                        Toast.makeText(getContext(), "Wähle bitte eine Option aus!", Toast.LENGTH_SHORT).show();
                    } else {
                        // The text needs at least five characters: "abcd" is refused, "abcde" is
                        // passed on.
                        if (edit.getText().length() > 4)
                        {
                            // ShowDisclaimer keeps the text as the source and replaces this
                            // fragment; the keyboard is then hidden through the field's window
                            // token.
                            frag_upload_placeholder.ShowDisclaimer(edit.getText().toString());
                            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
                        }
                        else Toast.makeText(getContext(), "Bitte gebe deinen Name/Link ein!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        return v;
    }
    /**
     * These are instance fields, so a recreated fragment starts again at the first stage with
     * nothing chosen.
     */
    boolean second = false;
    boolean selected = false;
    boolean selected_cat = false;
}
