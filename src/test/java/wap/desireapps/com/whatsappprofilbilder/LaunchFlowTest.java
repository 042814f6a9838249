package wap.desireapps.com.whatsappprofilbilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RelativeLayout;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import wap.desireapps.com.whatsappprofilbilder.Helper.ThreadPoolAndBase;

/** Jobs J1-J5: launch, first-start picker, no connection, server failure, offline start. */
@RunWith(RobolectricTestRunner.class)
public class LaunchFlowTest {

    static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        backend.stop();
    }

    @Before
    public void setUp() {
        Host.newProcess();
        Host.install();
    }

    @Test
    public void splashShowsItsLayout() {
        Splashscreen splash = Host.launch(new Intent(Host.app(), Splashscreen.class));
        RelativeLayout container = splash.findViewById(R.id.spash_container);
        assertNotNull(container.findViewById(R.id.progressBar6));
    }

    @Test
    public void launch() throws Exception {
        Splashscreen splash = Host.launch(new Intent(Host.app(), Splashscreen.class));
        Host.idleUntil("category picker", () -> splash.findViewById(R.id.cat_pre_list) != null);
        ListView list = splash.findViewById(R.id.cat_pre_list);
        assertEquals(4, list.getAdapter().getCount());
        splash.findViewById(R.id.cat_pre_go).performClick();
        MainActivity main = Host.follow(MainActivity.class);
        List<String> requests = backend.requests();
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.contains("getCategories.php?sort=1&countryCode=EN")));
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.contains("getImages.php?countryCode=EN")));
        assertEquals(4, ThreadPoolAndBase.user_categories.size());
        assertTrue(Host.texts(main.findViewById(R.id.frag_main_1_listview)).contains("Animals"));

        // A later start loads the pictures without the picker.
        Host.newProcess();
        Splashscreen again = Host.launch(new Intent(Host.app(), Splashscreen.class));
        Host.follow(MainActivity.class);
        assertTrue(again.isFinishing());
    }
}
