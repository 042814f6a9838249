/*
 * Lists promoted apps that are not yet installed on the device. The constructor filters the given
 * list by asking PackageManager for each app id and keeps only the missing ones in a static list.
 * Each row shows the app name, its icon, an optional two-colour gradient and a button area that
 * opens the Play Store entry.
 */
package wap.desireapps.com.whatsappprofilbilder.Adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import wap.desireapps.com.whatsappprofilbilder.Helper.DesignStore;
import wap.desireapps.com.whatsappprofilbilder.Helper.ThreadPoolAndBase;
import wap.desireapps.com.whatsappprofilbilder.Objects.PlusApp;
import wap.desireapps.com.whatsappprofilbilder.R;

public class plus_install_adapter extends ArrayAdapter<PlusApp> {
    /**
     * Static, so all instances share the list built by the most recent constructor call.
     */
    static ArrayList<PlusApp> list;

    @Override
    public int getCount() {
        // Counts the filtered static list, because super was given no items.
        return list.size();
    }

    public plus_install_adapter(Context context, int resource, ArrayList<PlusApp> list) {
        super(context, resource);
        // The caller's list is only read; the filtered result goes into a new list, so the
        // caller's list is left unchanged.
        plus_install_adapter.list = list;
        ArrayList<PlusApp> nlist = new ArrayList<>();
        //remove installed apps
        for (PlusApp p : plus_install_adapter.list) {
            if (!appInstalledOrNot(p.getAppID())) {
                nlist.add(p);
            }
        }
        plus_install_adapter.list = nlist;
        Log.e("SIZE", " s " + plus_install_adapter.list.size());

    }

    /**
     * Takes a package name; getPackageInfo throws NameNotFoundException when no package with that
     * name is installed, which gives false.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = getContext().getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View view = layoutInflater.inflate(R.layout.plus_install_content, parent, false);

        TextView head = (TextView) view.findViewById(R.id.app_header);
        // The header uses the German app name field.
        head.setText(list.get(position).getAppNameDE());

        ImageView v = (ImageView) view.findViewById(R.id.app_icon);
        // fit() scales the remote icon to the ImageView's measured size.
        Picasso.with(getContext()).load(list.get(position).getIconURL()).fit().into(v);
        //load type here
        Typeface t = DesignStore.getTypeFaces(getContext(), "londrina");
        TextView ta = view.findViewById(R.id.zurApp);
        ta.setTypeface(t);

        view.findViewById(R.id.app_wrap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only taps on app_wrap open the Play Store, using the app's stored URL.
                ThreadPoolAndBase.ShowInPlaystore(getContext(), list.get(position).getAppURL());
            }
        });

        // The gradient is applied only when both colours are non-empty; it runs from top-left to
        // bottom-right, and each value must be a string that Color.parseColor accepts, such as
        // "#RRGGBB".
        if (!(list.get(position).getColorStart()).equals("") && !(list.get(position).getColorEnd()).equals("")) {


            int colorStart = Color.parseColor((list.get(position).getColorStart()));
            int colorEnd = Color.parseColor((list.get(position).getColorEnd()));

            int[] colors = {colorStart, colorEnd};
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
            LinearLayout l = (LinearLayout) view.findViewById(R.id.app_wrap);
            l.setBackground(gd);
        }

        // The header font is loaded from the Cookie-Regular.ttf asset on every bind, while the
        // zurApp label uses DesignStore's "londrina" face.
        head.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "Cookie-Regular.ttf"));
        // Taps on the row outside app_wrap are caught and do nothing.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        return view;
    }
}
