/*
 * Backs a dialog's list of all categories, sorted ascending by sort value, where each row's
 * checkbox reflects whether the category is in FavoriteStore and changes that membership when
 * toggled. Any toggle also sets category_dialog.changed and relabels category_dialog.go with the
 * confirm string.
 */
package wap.desireapps.com.whatsappprofilbilder.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import wap.desireapps.com.whatsappprofilbilder.Helper.FavoriteStore;
import wap.desireapps.com.whatsappprofilbilder.Helper.ThreadPoolAndBase;
import wap.desireapps.com.whatsappprofilbilder.Helper.category_dialog;
import wap.desireapps.com.whatsappprofilbilder.MainActivity;
import wap.desireapps.com.whatsappprofilbilder.Objects.Category_simple;
import wap.desireapps.com.whatsappprofilbilder.R;

public class dialog_category_adapter extends ArrayAdapter<String> {

    ArrayList<Category_simple> cat;

    public dialog_category_adapter(Context context, int resource) {
        super(context, resource);

        cat = new ArrayList<>(ThreadPoolAndBase.categories.values());
        Collections.sort(cat, new Comparator<Category_simple>() {
            @Override
            public int compare(Category_simple o1, Category_simple o2) {
                // Ascending by sort value: categories with values 3, 1 and 2 come out as 1, 2, 3.
                return o1.getSortvalue() - o2.getSortvalue();
            }
        });
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        // Each call inflates a new row that gets the parent's layout params without being added to
        // it. Because setChecked below runs before the listener is attached, showing the stored
        // state does not mark the dialog as changed.
        final View rowView = layoutInflater.inflate(R.layout.dialog_category_content, parent, false);

        CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.checkBox);
        checkBox.setChecked(FavoriteStore.isCatinList(cat.get(position).getID()));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This is set on every toggle, including one that returns a box to its original
                // state, so it records only that a box was touched.
                category_dialog.changed = true;
                category_dialog.go.setText(MainActivity.context.getString(R.string.confirm));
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
     * The count comes from cat and not from the superclass's empty item store.
     */
    @Override
    public int getCount() {
        if(cat != null)
            return cat.size();

        return 0;
    }
}
