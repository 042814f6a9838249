/*
 * Builds the main category screen. A vertical RecyclerView lists ThreadPoolAndBase.user_categories
 * through FragCategoryAdapter. When ThreadPoolAndBase.newImages has entries, a horizontal strip
 * shows them through NewImageAdapter. Both lists are read from those static fields at view
 * creation, so they must already be filled by then. A "discover all" label is styled, and a
 * clicker view opens the full-screen view through MainActivity.
 */
package wap.desireapps.com.whatsappprofilbilder.Fragments;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import wap.desireapps.com.whatsappprofilbilder.Adapter.FragCategoryAdapter;
import wap.desireapps.com.whatsappprofilbilder.Adapter.NewImageAdapter;
import wap.desireapps.com.whatsappprofilbilder.Helper.DesignStore;
import wap.desireapps.com.whatsappprofilbilder.Helper.ThreadPoolAndBase;
import wap.desireapps.com.whatsappprofilbilder.MainActivity;
import wap.desireapps.com.whatsappprofilbilder.R;

public class frag_main_1 extends Fragment {
    /**
     * Reassigned on every onCreateView, so it refers to the list of the latest view this class
     * inflated.
     */
    public static RecyclerView frag_main_1_listview;
    static FragmentManager fr;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Child fragment manager of this instance, held in a static field and replaced each time
        // an instance is created.
        fr=getChildFragmentManager();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.frag_main_1,container,false);
        frag_main_1_listview=view.findViewById(R.id.frag_main_1_listview);
        LinearLayoutManager llm=new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,false);
        llm.setItemPrefetchEnabled(true);
        frag_main_1_listview.setLayoutManager(llm);
        // setHasFixedSize tells the RecyclerView that adapter changes do not alter its own size,
        // which lets it skip a full relayout when items change.
        frag_main_1_listview.setHasFixedSize(true);
        frag_main_1_listview.setAdapter(new FragCategoryAdapter(ThreadPoolAndBase.user_categories));

        // The null check comes first so size() is never called on a missing list. An empty list is
        // treated the same as no list.
        if(ThreadPoolAndBase.newImages!=null && ThreadPoolAndBase.newImages.size()!=0){
            // On API 21 and below the whole toolbar is hidden even when new images exist. The
            // horizontal strip is only set up on newer versions.
            if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.LOLLIPOP){
                view.findViewById(R.id.toolbar).setVisibility(View.GONE);
            }
            else {
                // The bar is made visible only on this path, when there are new images and the
                // version is above API 21.
                view.findViewById(R.id.bar).setVisibility(View.VISIBLE);
                LinearLayoutManager ll=new LinearLayoutManager(getContext(),RecyclerView.HORIZONTAL,false);
                RecyclerView new_recycler=view.findViewById(R.id.new_recycler);
                new_recycler.setLayoutManager(ll);
                new_recycler.setAdapter(new NewImageAdapter(ThreadPoolAndBase.newImages));
            }
        }
        else{
            // With no new images, the toolbar section is removed and an error-level log line is
            // written.
            view.findViewById(R.id.toolbar).setVisibility(View.GONE);
            Log.e("SD","SSS");
        }

        TextView discover_all=view.findViewById(R.id.discover_all);
        discover_all.setTypeface(DesignStore.getTypeFaces(getContext(),"geosans"));

        // Uniform auto-size scales the label text to fit its bounds. The compat call lets it also
        // work below API 26.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(discover_all,TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        view.findViewById(R.id.clicker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Argument 1 is passed on to MainActivity.showFullScreen, which decides what it
                // selects.
                MainActivity.showFullScreen(1);
            }
        });
        return view;
    }
}
