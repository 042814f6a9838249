/*
 * Shows the current category's pictures as square thumbnails and opens a picture full screen on a
 * tap or a long press. The list comes from ThreadPoolAndBase.createCategoryList() and changeSort
 * reorders it in place: once in the constructor using the saved sort mode, and again whenever
 * changeSort is called, after which the rows are refreshed. When the "offline" preference is set,
 * each row loads a local file from external storage. Otherwise it loads the "/max300/" thumbnail
 * from the picture's URL and prefetches the next two thumbnails. Opening a picture writes it and
 * its position into ThreadPoolAndBase before MainActivity.showFullScreen(0) is called.
 */
package wap.desireapps.com.whatsappprofilbilder.Adapter;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import wap.desireapps.com.whatsappprofilbilder.Helper.ThreadPoolAndBase;
import wap.desireapps.com.whatsappprofilbilder.MainActivity;
import wap.desireapps.com.whatsappprofilbilder.Objects.PicObject;
import wap.desireapps.com.whatsappprofilbilder.Objects.SquareImageView;
import wap.desireapps.com.whatsappprofilbilder.R;

public class frag_category_detail_adap extends ArrayAdapter<PicObject> {


    ArrayList<PicObject> pictures = new ArrayList<>();

    public frag_category_detail_adap(Context context, int resource) throws ParseException {
        super(context, resource);

        pictures = ThreadPoolAndBase.createCategoryList();
        // Mode 2 is the default and is skipped here, so with no saved mode the order stays as
        // createCategoryList returned it. Any other saved value is applied once before the first
        // layout.
        int sortmode = getContext().getSharedPreferences("sort", Context.MODE_PRIVATE).getInt("sortmode", 2);
        if(sortmode != 2){
            changeSort(sortmode);
        }

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final View rowView;
        // Rows are recycled, so both listeners are set again on every call with the new position,
        // replacing the ones tied to the row's previous picture.
        if(convertView ==  null)
            rowView = LayoutInflater.from(getContext()).inflate(R.layout.frag_main_1_detail_content, null);
        else
            rowView = convertView;


        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both index fields get the position in the current sort order, so a later re-sort
                // changes which picture that index points to.
                ThreadPoolAndBase.setShowing(pictures.get(position));
                ThreadPoolAndBase.currentCategoryPosition = position;
                ThreadPoolAndBase.contentListPosition = position;
                MainActivity.showFullScreen(0);
            }
        });
        rowView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {


                ThreadPoolAndBase.setShowing(pictures.get(position));
                ThreadPoolAndBase.currentCategoryPosition = position;
                ThreadPoolAndBase.contentListPosition = position;
                MainActivity.showFullScreen(0);
                return true;
            }
        });



        SquareImageView cover = rowView.findViewById(R.id.detail_cover);

        // The offline flag is read each time a row is bound, so changing it affects only rows
        // bound after the change.
        if(MainActivity.acti.getSharedPreferences("offline", Context.MODE_PRIVATE).getBoolean("offline", false)){

            // Local files are looked up by picName alone inside "<app
            // name>/.Offline/GeneralContent/" on external storage. mkdirs creates the folder if it
            // is missing and does nothing if it already exists.
            File folder = new File(Environment.getExternalStorageDirectory(), MainActivity.context.getString(R.string.app_name)+"/.Offline/GeneralContent/");
            folder.mkdirs();

            File imageFile = new File(folder, pictures.get(position).getPicName());

            Picasso.with(getContext()).load(imageFile).into(cover);
        }else {


            // If this thumbnail fails to load, the cat_error image is shown instead.
            Picasso.with(getContext()).load(pictures.get(position).getUrl().concat("/max300/").concat(pictures.get(position).getPicName())).error(R.mipmap.cat_error).into(cover);

            // Fills Picasso's cache with the next two thumbnails, and the size checks stop at the
            // end of the list: at position 5 of 7 pictures, only index 6 is fetched.
            if(pictures.size() > position+1){
                Picasso.with(MainActivity.context).load(pictures.get(position+1).getUrl().concat("/max300/").concat(pictures.get(position+1).getPicName())).fetch();
            }

            if(pictures.size() > position+2){
                Picasso.with(MainActivity.context).load(pictures.get(position+2).getUrl().concat("/max300/").concat(pictures.get(position+2).getPicName())).fetch();
            }
        }


        return rowView;
    }

    @Override
    public int getCount() {
        return pictures.size();
    }

    /**
     * Reorders pictures in place. Mode 0 puts the highest topscore first, 1 the highest
     * newcomerscore first, 2 the newest date first, 3 the oldest date first, and 4 is random. Any
     * other value leaves the order unchanged but still notifies.
     */
    public void changeSort(final int sort) {

        // A null list skips sorting and notifying altogether.
        if(pictures != null) {

            //    0 Rating
            //    1 Neu
            //    2 Default
            //    3 Zeit
            //    4 Zufall

            switch (sort) {
                case 4:
                    Collections.shuffle(pictures);

                    break;
                case 3:


                    // Sorts ascending by parsed date, so mode 3 puts the oldest picture first, and
                    // unparseable dates, counted as epoch zero, go to the front.
                    Collections.sort(pictures, new Comparator<PicObject>() {

                        // Both fields are reassigned at the start of each compare, so nothing
                        // carries over between calls.
                        Date startDateTime1;
                        Date startDateTime2;

                        @Override
                        public int compare(PicObject lhs, PicObject rhs) {
                            // Dates are expected as "yyyy-MM-dd HH:mm:ss". A date that fails to
                            // parse counts as the oldest.
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            try {
                                startDateTime1 = df.parse(lhs.getDate());
                            } catch (ParseException e) {
                                e.printStackTrace();
                                startDateTime1 = new Date(0);
                            }

                            try {
                                startDateTime2 = df.parse(rhs.getDate());
                            } catch (ParseException e) {
                                e.printStackTrace();
                                startDateTime2 = new Date(0);
                            }

                            return startDateTime1.compareTo(startDateTime2);
                        }
                    });


                    break;
                case 2:
                    Collections.sort(pictures, new Comparator<PicObject>() {

                        Date startDateTime1;
                        Date startDateTime2;

                        @Override
                        public int compare(PicObject lhs, PicObject rhs) {
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            try {
                                startDateTime1 = df.parse(lhs.getDate());
                            } catch (ParseException e) {
                                e.printStackTrace();
                                startDateTime1 = new Date(0);
                            }

                            try {
                                startDateTime2 = df.parse(rhs.getDate());
                            } catch (ParseException e) {
                                e.printStackTrace();
                                startDateTime2 = new Date(0);
                            }

                            return  startDateTime1.compareTo(startDateTime2);
                        }
                    });
                    // Sorting ascending and then reversing puts the newest picture first, and an
                    // unparseable date, counted as epoch zero, ends up last.
                    Collections.reverse(pictures);


                    break;

                case 1:

                    Collections.sort(pictures, new Comparator<PicObject>() {
                        @Override
                        public int compare(PicObject o1, PicObject o2) {
                            return o1.getNewcomerscore() - o2.getNewcomerscore();
                        }
                    });
                    // Newcomer scores are sorted ascending and then reversed: 2, 7 and 4 end up as
                    // 7, 4, 2.
                    Collections.reverse(pictures);


                    break;
                case 0:

                    Collections.sort(pictures, new Comparator<PicObject>() {
                        @Override
                        public int compare(PicObject o1, PicObject o2) {
                            return o1.getTopscore() - o2.getTopscore();
                        }
                    });
                    // Top scores follow the same pattern: 5, 9 and 1 become 9, 5, 1.
                    Collections.reverse(pictures);


                    break;
            }

            // Makes the attached list rebind its rows, which then read pictures at their new
            // positions.
            notifyDataSetChanged();

        }


    }

    }
