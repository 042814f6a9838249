/*
 * Lists every category in ThreadPoolAndBase.categories as a row with its name and a checkbox, in
 * an order fixed once at construction by sort value. Each checkbox starts out showing whether
 * FavoriteStore already holds that category's ID, and toggling it adds or removes that ID in
 * FavoriteStore.
 */
package wap.desireapps.com.whatsappprofilbilder.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import wap.desireapps.com.whatsappprofilbilder.Helper.FavoriteStore;
import wap.desireapps.com.whatsappprofilbilder.Helper.ThreadPoolAndBase;
import wap.desireapps.com.whatsappprofilbilder.Objects.Category_simple;
import wap.desireapps.com.whatsappprofilbilder.R;

public class cats_pre_adapter extends ArrayAdapter<String> {

    /**
     * A copy of the shared categories taken in the constructor, so categories added to or removed
     * from the shared map later only show up in a newly built adapter.
     */
    ArrayList<Category_simple> cat;
    /**
     * Holds the state of whichever row's checkbox was toggled most recently.
     */
    boolean checked = false;

    public cats_pre_adapter(Context context, int resource) {
        super(context, resource);

        cat = new ArrayList<>(ThreadPoolAndBase.categories.values());
        Collections.sort(cat, new Comparator<Category_simple>() {
            @Override
            public int compare(Category_simple o1, Category_simple o2) {
                // Orders by ascending sortvalue.
                return o1.getSortvalue() - o2.getSortvalue();
            }
        });
    }

    /**
     * A new row is inflated on every call, so the checkbox has no listener yet when setChecked
     * runs, and showing the stored state writes nothing back to FavoriteStore.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        final View rowView = layoutInflater.inflate(R.layout.pre_list_content, null);
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



            }
        });

        AppCompatCheckBox checkBox = (AppCompatCheckBox) rowView.findViewById(R.id.checkBox);
        checkBox.setChecked(FavoriteStore.isCatinList(cat.get(position).getID()));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checked = isChecked;
                if(isChecked)
                    FavoriteStore.addCategoryToList(cat.get(position).getID());
                else
                    FavoriteStore.removeCategoryFromList(cat.get(position).getID());

            }
        });

        TextView tx = (TextView) rowView.findViewById(R.id.cats_pre_name);
        tx.setText("" + cat.get(position).getName());


        return rowView;
    }

    /**
     * The superclass was given no items, so the count comes from cat, and a null list shows as
     * empty.
     */
    @Override
    public int getCount() {
        if(cat != null)
            return cat.size();

        return 0;
    }
}
