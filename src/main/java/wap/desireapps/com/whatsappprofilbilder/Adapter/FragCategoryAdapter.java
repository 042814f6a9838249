package wap.desireapps.com.whatsappprofilbilder.Adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import jp.wasabeef.picasso.transformations.BlurTransformation;

import wap.desireapps.com.whatsappprofilbilder.Fragments.frag_main_1_placeholder;
import wap.desireapps.com.whatsappprofilbilder.Helper.ThreadPoolAndBase;
import wap.desireapps.com.whatsappprofilbilder.MainActivity;
import wap.desireapps.com.whatsappprofilbilder.Objects.Category_simple;
import wap.desireapps.com.whatsappprofilbilder.R;

/**
 * Shows one blurred cover tile per category. Tapping or long-pressing a tile makes that category
 * current and opens its details.
 */
public class FragCategoryAdapter extends RecyclerView.Adapter<FragCategoryAdapter.ViewHolder> {

    private ArrayList<Category_simple> categoryList;

    public FragCategoryAdapter(ArrayList<Category_simple> categoryList){
        // A null list is replaced by an empty one, so getItemCount and binding never see null. A
        // non-null list is kept by reference, so later changes to it show up after a notify.
        if (categoryList == null)
            this.categoryList = new ArrayList<>();
        else
            this.categoryList = categoryList;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView cover;
        public View clicker;
        public ViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.fragment_main_1_content_textview);
            cover = (ImageView) v.findViewById(R.id.fragment_main_3_content_cover);

            // The font asset is loaded once per created holder, not on every bind.
            Typeface type = Typeface.createFromAsset(v.getContext().getAssets(), "GeosansLight.ttf");
            title.setTypeface(type);

            clicker = v.findViewById(R.id.clicker);


        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_main_1_content, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element

        final Category_simple category_simple = categoryList.get(position);

        // Only the first character is upper-cased. Names must be at least one character long,
        // because substring(0,1) throws on an empty string.
        holder.title.setText(category_simple.getName().substring(0,1).toUpperCase() + category_simple.getName().substring(1, category_simple.getName().length()));
        // fit() waits until the cover has been measured and centerCrop then fills it. The blur
        // radius is 44.
        Picasso.with(MainActivity.context).load(category_simple.getUrl()).fit().transform(new BlurTransformation(holder.cover.getContext(), 44)).centerCrop().into(holder.cover);

        holder.clicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // currentCategory must be set before openCategory, which reads the tab name from
                // ThreadPoolAndBase.currentCategory rather than from its argument.
                ThreadPoolAndBase.currentCategory = categoryList.get(position);
                MainActivity.changeTabs(categoryList.get(position).getName(), MainActivity.context.getString(R.string.back_categories), 0);
                openCategory(categoryList.get(position));
            }
        });

        // A long press does the same as a tap. Returning true consumes it, so no click follows.
        holder.clicker.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                ThreadPoolAndBase.currentCategory = categoryList.get(position);
                MainActivity.changeTabs(categoryList.get(position).getName(), MainActivity.context.getString(R.string.back_categories), 0);
                openCategory(categoryList.get(position));
                return true;
            }
        });


    }

    /**
     * Opens the detail view for the category. The caller must already have stored it as
     * currentCategory.
     */
    private void openCategory(Category_simple category_simple) {
        frag_main_1_placeholder.ShowDetails(category_simple);
        MainActivity.tab_special_name.setText("" + ThreadPoolAndBase.currentCategory.getName());

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return categoryList.size();
    }

}
