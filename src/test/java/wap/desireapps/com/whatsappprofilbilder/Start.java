/*
 * Runs the app end to end under Robolectric and prints what the main screen holds to standard
 * output instead of asserting. The backend is started first and stopped in finally, so a launch
 * that throws still stops it. Host.startToMain carries the launch from Splashscreen to
 * MainActivity, and the views are read only after Host.idle(2000).
 */
package wap.desireapps.com.whatsappprofilbilder;

import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example, not a test: does the host's part (backend stand-in, billing stand-in,
 * install-time permissions), launches Splashscreen with no extras, presses "Go" in the first-start
 * category picker as a user would, and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start();
        try {
            Host.install();
            System.out.println("Launching Splashscreen; on this first start the example presses \"Go\" in the category picker.");
            MainActivity main = Host.startToMain();
            Host.idle(2000);
            System.out.println("Action bar: " + main.getSupportActionBar().getTitle());
            System.out.println("Tab header: " + Host.texts(main.findViewById(R.id.tab_normal)));
            ViewGroup pager = main.findViewById(R.id.main_pager);
            // Prints one line for each child view the pager holds, in child order.
            for (int i = 0; i < pager.getChildCount(); i++) {
                System.out.println("Tab " + (i + 1) + ": " + Host.texts(pager.getChildAt(i)));
            }
            ListView favorites = main.findViewById(R.id.frag_main_3_listview);
            // Prints only the favorites adapter's item count, not the items.
            System.out.println("Favorites: " + favorites.getAdapter().getCount());
        } finally {
            backend.stop();
        }
    }
}
