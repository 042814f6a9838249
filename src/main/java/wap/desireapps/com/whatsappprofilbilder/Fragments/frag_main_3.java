/*
 * Shows the favorites list: it inflates the layout, styles the empty-state label, and attaches a
 * frag_main_3_adapter that uses the per-row layout fragment_main_3_content. The adapter, list view
 * and label are kept in static fields so other classes can reach them; each onCreateView replaces
 * all three with new instances.
 */
package wap.desireapps.com.whatsappprofilbilder.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import wap.desireapps.com.whatsappprofilbilder.Adapter.frag_main_3_adapter;
import wap.desireapps.com.whatsappprofilbilder.Helper.DesignStore;
import wap.desireapps.com.whatsappprofilbilder.R;

public class frag_main_3 extends Fragment {
    public static frag_main_3_adapter adap_3;
    public static ListView frag_main_3_listview;
    public static TextView no_favs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_main_3, container, false);
        no_favs = (TextView) view.findViewById(R.id.no_favorites);
        no_favs.setTypeface(DesignStore.getTypeFaces(getContext(), "cookie"));
        frag_main_3_listview = (ListView) view.findViewById(R.id.frag_main_3_listview);
        adap_3 = new frag_main_3_adapter(getContext(), R.layout.fragment_main_3_content);
        frag_main_3_listview.setAdapter(adap_3);
        return view;
    }


}
