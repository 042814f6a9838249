/*
 * Three-page gift dialog whose pager holds start, ad and final fragments with swiping off, so
 * pages change only through next. onResume checks whether two packages are installed. Once
 * "gift_done" is set and either package is missing, it moves one page on; when both are installed
 * and not_all is set, it jumps to the final page. The static vp and dia point at the most recently
 * created view and instance, so other classes can drive the pager.
 */
package wap.desireapps.com.whatsappprofilbilder.Helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import wap.desireapps.com.whatsappprofilbilder.Fragments.frag_gift_ad;
import wap.desireapps.com.whatsappprofilbilder.Fragments.frag_gift_final;
import wap.desireapps.com.whatsappprofilbilder.Fragments.frag_gift_start;
import wap.desireapps.com.whatsappprofilbilder.MainActivity;
import wap.desireapps.com.whatsappprofilbilder.Objects.CustomViewPager;
import wap.desireapps.com.whatsappprofilbilder.R;

public class dialog_gift extends DialogFragment {

    public static CustomViewPager vp;
    public static boolean not_all = false;
    public static dialog_gift dia;

    /**
     * Created once per dialog and returned by getItem, so the pager reuses these instances.
     */
    frag_gift_start start = new frag_gift_start();
    frag_gift_ad ad = new frag_gift_ad();
    frag_gift_final fina = new frag_gift_final();

    @Override
    public void onResume(){
        super.onResume();

        boolean swm = appInstalledOrNot("com.desireapps.statussprueche");
        boolean dd = appInstalledOrNot("com.desireapps.whb");

        // This runs on every resume, so each return with the gift done advances one more page;
        // ViewPager clamps the index at the last page.
        if(getActivity().getSharedPreferences("gift", Context.MODE_PRIVATE).getBoolean("gift_done", false) == true && (dd==false || swm==false)){
            next(1);
        }

        // The two conditions exclude each other: the first needs a missing package, this one needs
        // both installed.
        if(swm && dd && not_all){
            next(2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        dia = this;

        View root = inflater.inflate(R.layout.gift_dialog, container, false);


        vp = (CustomViewPager)root.findViewById(R.id.gift_vp);
        vp.setPagingEnabled(false);
        vp.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position){
                    case 0: return start;
                    case 1: return ad;
                    case 2: return fina;
                }
                return null;
            }

            @Override
            public int getCount() {
                return 3;
            }
        });

        if(MainActivity.gift_load != null) {
            MainActivity.gift_load.dismiss();
        }

        // When MainActivity.showGIFTInt is 3, the dialog opens on the ad page instead of the
        // first.
        if(MainActivity.showGIFTInt == 3){
            vp.setCurrentItem(1, true);
        }


        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 1 moves forward one page with animation, 2 jumps straight to the last page, and other values
     * do nothing; vp must already be set by onCreateView.
     */
    public static void next(int which){
        switch (which){
            case 1:
                vp.setCurrentItem(vp.getCurrentItem() + 1, true);
                break;
            case 2:
                vp.setCurrentItem(2);
                break;
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that isn't installed, so only a
     * successful lookup yields true; the fragment must be attached for getActivity.
     */
    private boolean appInstalledOrNot(String uri) {

        PackageManager pm = getActivity().getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed ;
    }
}
