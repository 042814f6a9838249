/*
 * A RecyclerView adapter for a ranked picture list. Each row shows a blurred background, a rounded
 * cover, its rank number and a category label coloured by category. A tap stores the picture and
 * its position in ThreadPoolAndBase and opens the full-screen view with the type passed to the
 * constructor. When online, binding a row also prefetches the images of the next two rows with the
 * same transformations, so scrolling finds them cached. getItemCount also switches frag_top50's
 * list and reload views depending on whether there is anything to show.
 */
package wap.desireapps.com.whatsappprofilbilder.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

import jp.wasabeef.picasso.transformations.BlurTransformation;

import wap.desireapps.com.whatsappprofilbilder.Fragments.frag_top50;
import wap.desireapps.com.whatsappprofilbilder.Helper.DesignStore;
import wap.desireapps.com.whatsappprofilbilder.Helper.ThreadPoolAndBase;
import wap.desireapps.com.whatsappprofilbilder.MainActivity;
import wap.desireapps.com.whatsappprofilbilder.Objects.PicObject;
import wap.desireapps.com.whatsappprofilbilder.Objects.SquareImageView;
import wap.desireapps.com.whatsappprofilbilder.R;

public class frag_top50_adapter extends RecyclerView.Adapter<frag_top50_adapter.ViewHolder> {
    private ArrayList<PicObject> picList;
    /**
     * The default of 4 is always overwritten by the only constructor; the value is passed to
     * MainActivity.showFullScreen on tap.
     */
    int type = 4;

    public frag_top50_adapter(ArrayList<PicObject> picList, int type) {
        // A null list is replaced by an empty one, so binding and counting never have to handle
        // null.
        if (picList == null) {
            this.picList = new ArrayList<PicObject>();
        } else {
            this.picList = picList;
        }
        this.type = type;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.frag_main_2_top50_content, parent, false);
        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // With an empty list nothing is bound; getItemCount returns 0 in that case anyway.
        if (picList.size() > 0) {
            // Image URL is getUrl() + "/max300/" + picture name; the blur radius is 22, and the
            // same URL is loaded again unblurred for the cover.
            Picasso.with(holder.itemView.getContext())
                    .load(
                            picList.get(position).getUrl()
                                    .concat("/max300/")
                                    .concat((picList.get(position).getPicName())))
                    .transform(new BlurTransformation(holder.itemView.getContext(), 22))
                    .into(holder.blur);

            Picasso.with(holder.itemView.getContext())
                    .load(
                            picList.get(position).getUrl()
                                    .concat("/max300/")
                                    .concat((picList.get(position).getPicName())))
                    .transform(holder.transformation)
                    .into(holder.cover);
            // Rank is one-based: position 0 shows "1.", position 49 shows "50.".
            holder.count.setText((position + 1) + ".");
            holder.count.setTypeface(DesignStore.getTypeFaces(holder.itemView.getContext(), "cookie"));
            // Only the first category is shown and used for the colour, so each picture needs at
            // least one category.
            holder.top50cat.setText("" + picList.get(position).getCategory().get(0));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //SHow Detail view
                    ThreadPoolAndBase.setShowing(picList.get(position));
                    ThreadPoolAndBase.contentListPosition = position;
                    Log.e("SET", "s" + picList.get(position).getId());
                    MainActivity.showFullScreen(type);

                }
            });

            GradientDrawable gD = new GradientDrawable();
            gD.setCornerRadius(20);
            // Rounded label background: 20 px corners, filled with the category's colour string
            // from ThreadPoolAndBase.getColor, which must be in a form Color.parseColor accepts.
            gD.setColor(Color.parseColor(ThreadPoolAndBase.getColor(picList.get(position).getCategory().get(0))));

            holder.top50cat.setBackground(gD);


            //Preloading the next 2 images

            boolean istOff = MainActivity.acti.getSharedPreferences("offline", Context.MODE_PRIVATE).getBoolean("offline", false);
            if (!istOff) {
                // Bounds check before prefetching: with 50 items, position 48 prefetches only
                // index 49 and position 49 prefetches nothing.
                if (picList.size() > (position + 1)) {
                    // fetch() loads into Picasso's cache without a target; the URL and
                    // transformations match the bind above, so a later bind for that row can hit
                    // the cache.
                    Picasso.with(holder.itemView.getContext())
                            .load(
                                    picList.get(position + 1).getUrl()
                                            .concat("/max300/")
                                            .concat((picList.get(position + 1).getPicName())))
                            .transform(new BlurTransformation(holder.itemView.getContext(), 22))
                            .fetch();

                    Picasso.with(holder.itemView.getContext())
                            .load(
                                    picList.get(position + 1).getUrl()
                                            .concat("/max300/")
                                            .concat((picList.get(position + 1).getPicName())))
                            .transform(holder.transformation)
                            .fetch();

                }
                if (picList.size() > (position + 2)) {
                    Picasso.with(holder.itemView.getContext())
                            .load(
                                    picList.get(position + 2).getUrl()
                                            .concat("/max300/")
                                            .concat((picList.get(position + 2).getPicName())))
                            .transform(new BlurTransformation(holder.itemView.getContext(), 22))
                            .fetch();

                    Picasso.with(holder.itemView.getContext())
                            .load(
                                    picList.get(position + 2).getUrl()
                                            .concat("/max300/")
                                            .concat((picList.get(position + 2).getPicName())))
                            .transform(holder.transformation)
                            .fetch();

                }
            }
        }

    }

    @Override
    public int getItemCount() {
        // Side effect on every count query, skipped while frag_top50.top50List is null: an empty
        // list hides the RecyclerView and shows reload_50, a non-empty one does the reverse.
        if (frag_top50.top50List != null) {
            if (picList.size() == 0) {
                frag_top50.top50List.setVisibility(RecyclerView.INVISIBLE);
                frag_top50.reload_50.setVisibility(View.VISIBLE);
            } else {
                frag_top50.top50List.setVisibility(RecyclerView.VISIBLE);
                frag_top50.reload_50.setVisibility(View.INVISIBLE);

            }
        }
        return picList.size();
    }

    /**
     * Holds one row's views; each holder builds its own transformation with 30 dp rounded corners,
     * not oval, which is used for both binding and prefetching.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        SquareImageView cover;
        public ImageView blur;
        TextView count;
        TextView top50cat;
        Transformation transformation;

        public ViewHolder(View itemView) {
            super(itemView);
            cover = (SquareImageView) itemView.findViewById(R.id.top50_cover);
            blur = (ImageView) itemView.findViewById(R.id.top50_blur);
            count = (TextView) itemView.findViewById(R.id.top50_count);
            top50cat = (TextView) itemView.findViewById(R.id.top50_cat);
            transformation = new RoundedTransformationBuilder()
                    .cornerRadiusDp(30)
                    .oval(false)
                    .build();

        }
    }
}
