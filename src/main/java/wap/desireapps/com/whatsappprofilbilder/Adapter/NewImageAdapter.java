package wap.desireapps.com.whatsappprofilbilder.Adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import wap.desireapps.com.whatsappprofilbilder.Helper.ThreadPoolAndBase;
import wap.desireapps.com.whatsappprofilbilder.MainActivity;
import wap.desireapps.com.whatsappprofilbilder.Objects.PicObject;
import wap.desireapps.com.whatsappprofilbilder.R;

/**
 * Shows new pictures as rounded thumbnails. Tapping one opens it full screen.
 */
public class NewImageAdapter extends RecyclerView.Adapter<NewImageAdapter.ViewHolder> {

    private ArrayList<PicObject> picList;

    public NewImageAdapter(ArrayList<PicObject> picList){

        // The list is kept by reference and not null-checked, so it must be non-null because
        // getItemCount calls size() on it.
        this.picList = picList;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView imageView;
        public TextView text_new;
        public ViewHolder(View v) {
            super(v);
            text_new = v.findViewById(R.id.text_new);
            imageView = v.findViewById(R.id.imageNew);
            Typeface type = Typeface.createFromAsset(v.getContext().getAssets(),"GeosansLight.ttf");
            text_new.setTypeface(type);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.new_image_adapter_content, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element

        final PicObject pic = picList.get(position);

        // Thumbnail URL is url + "/max300/" + picName.
        Picasso.with(holder.imageView.getContext()).load(pic.getUrl().concat("/max300/").concat(pic.getPicName())).into(holder.imageView);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The shown picture and its list position are stored before showFullScreen(7)
                // runs.
                ThreadPoolAndBase.setShowing(pic);

                ThreadPoolAndBase.contentListPosition = position;
                MainActivity.showFullScreen(7);
            }
        });

        // Prefetches the next four thumbnails into Picasso's cache with fetch(), which needs no
        // target view. Each size check keeps the index inside the list, so at position 8 of a
        // 10-item list only index 9 is fetched.
        if(picList.size() > position+1){
            Picasso.with(holder.imageView.getContext()).load(picList.get(position+1).getUrl().concat("/max300/").concat(picList.get(position+1).getPicName())).fetch();
        }
        if(picList.size() > position+2){
            Picasso.with(holder.imageView.getContext()).load(picList.get(position+2).getUrl().concat("/max300/").concat(picList.get(position+2).getPicName())).fetch();
        }
        if(picList.size() > position+3){
            Picasso.with(holder.imageView.getContext()).load(picList.get(position+3).getUrl().concat("/max300/").concat(picList.get(position+3).getPicName())).fetch();
        }
        if(picList.size() > position+4){
            Picasso.with(holder.imageView.getContext()).load(picList.get(position+4).getUrl().concat("/max300/").concat(picList.get(position+4).getPicName())).fetch();
        }


    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return picList.size();
    }

}
