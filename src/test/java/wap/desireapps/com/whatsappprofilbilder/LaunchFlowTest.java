/*
 * Tests the app's start from Splashscreen to MainActivity under different device and server
 * conditions, with Host playing the platform. The inherited backend's request log shows which
 * endpoints were called. Connectivity is switched through the ConnectivityManager shadow. Server
 * failures come from pointing a proxy port property at a port nothing listens on. Offline starts
 * read serialized files written into external storage beforehand. Each test counts the logged
 * requests before an action, so only the requests that action caused are checked, and
 * Host.newProcess separates two starts within one test.
 */
package wap.desireapps.com.whatsappprofilbilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.vending.billing.BillingStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import wap.desireapps.com.whatsappprofilbilder.Helper.FavoriteStore;
import wap.desireapps.com.whatsappprofilbilder.Helper.ThreadPoolAndBase;
import wap.desireapps.com.whatsappprofilbilder.Objects.Category_simple;
import wap.desireapps.com.whatsappprofilbilder.Objects.PicObject;

/** Launch, first-start picker, no connection, server failure, offline start. */
@RunWith(RobolectricTestRunner.class)
public class LaunchFlowTest extends AppTestBase {

    /**
     * The four categories in the order the picker lists them; categoryTab also uses this list to
     * keep only category names out of the tab's texts.
     */
    static final List<String> CATEGORY_NAMES = Arrays.asList("Funny", "Animals", "Quotes", "Sexy");

    @Test
    public void splashShowsItsLayout() {
        Splashscreen splash = Host.launch(new Intent(Host.app(), Splashscreen.class));
        RelativeLayout container = splash.findViewById(R.id.spash_container);
        assertNotNull(container.findViewById(R.id.progressBar6));
    }

    @Test
    public void launch() throws Exception {
        // Requests before this index belong to earlier activity, so only the later part of the log
        // is searched.
        int before = backend.requests().size();
        Splashscreen splash = Host.launch(new Intent(Host.app(), Splashscreen.class));
        Host.idleUntil("category picker", () -> splash.findViewById(R.id.cat_pre_list) != null);
        ListView list = splash.findViewById(R.id.cat_pre_list);
        assertEquals(4, list.getAdapter().getCount());
        splash.findViewById(R.id.cat_pre_go).performClick();
        MainActivity main = Host.follow(MainActivity.class);
        List<String> requests = backend.requests().subList(before, backend.requests().size());
        // The country code follows the locale: without a qualifier it is EN, while noConnection
        // runs with "de" and expects DE.
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.contains("getCategories.php?sort=1&countryCode=EN")));
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.contains("getImages.php?countryCode=EN")));
        // All four stay chosen because Go was pressed with every box still checked.
        assertEquals(4, ThreadPoolAndBase.user_categories.size());
        assertTrue(Host.texts(main.findViewById(R.id.frag_main_1_listview)).contains("Animals"));

        // A later start loads the pictures without the picker.
        Host.newProcess();
        // newProcess resets only statics, so what the first start kept on the device remains and
        // this launch goes to MainActivity without the picker.
        int beforeAgain = backend.requests().size();
        Splashscreen again = Host.launch(new Intent(Host.app(), Splashscreen.class));
        Host.follow(MainActivity.class);
        assertTrue(again.isFinishing());
        assertNull(again.findViewById(R.id.cat_pre_list));
        assertTrue(backend.requests().subList(beforeAgain, backend.requests().size()).stream().anyMatch(r -> r.contains("getImages.php")));
    }

    /** A picture the server sends without its timestamp is left out; the others load. */
    @Test
    public void pictureWithoutTimestamp() throws Exception {
        File data = Files.createTempDirectory("data").toFile();
        // The picture folder is linked rather than copied, and only data.json is rewritten. The
        // replace removes every Timestamp entry with exactly that value, along with its trailing
        // comma and space, so the JSON stays well formed.
        Files.createSymbolicLink(new File(data, "images").toPath(), new File("stubs/backend/data/images").getAbsoluteFile().toPath());
        String json = new String(Files.readAllBytes(new File("stubs/backend/data/data.json").toPath()), StandardCharsets.UTF_8);
        Files.write(new File(data, "data.json").toPath(),
                json.replace("\"Timestamp\": \"2025-03-01 12:00:00\", ", "").getBytes(StandardCharsets.UTF_8));
        // While this second backend runs, the app talks to it; the finally block stops it and
        // calls backend.use() even when an assertion fails.
        Backend without = Backend.start(data);
        try {
            Host.startToMain();
            // The expected list leaves out the pictures whose timestamp was removed.
            assertEquals(Arrays.asList(102, 103, 104, 105, 106, 107, 108, 110), ids(ThreadPoolAndBase.mainList));
        } finally {
            without.stop();
            backend.use();
        }
    }

    @Test
    public void firstStartCategoryPicker() {
        Splashscreen splash = Host.launch(new Intent(Host.app(), Splashscreen.class));
        // getChildCount counts rows that have been laid out, not adapter entries, so the wait
        // lasts until all four rows exist.
        Host.idleUntil("picker rows", () -> splash.findViewById(R.id.cat_pre_list) != null
                && ((ListView) splash.findViewById(R.id.cat_pre_list)).getChildCount() == 4);
        ListView list = splash.findViewById(R.id.cat_pre_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.cats_pre_name)).getText().toString());
            CompoundButton box = row.findViewById(R.id.checkBox);
            // Every box starts checked; the click unchecks Animals only.
            assertTrue(box.isChecked());
            if (rows.get(i).equals("Animals")) {
                box.performClick();
            }
        }
        assertEquals(CATEGORY_NAMES, rows);
        CompoundButton nsfw = splash.findViewById(R.id.toggleButton);
        assertTrue(nsfw.isChecked());
        // Switching NSFW off as well drops the last category, which leaves Funny and Quotes in the
        // tab.
        nsfw.performClick();

        splash.findViewById(R.id.cat_pre_go).performClick();
        MainActivity main = Host.follow(MainActivity.class);
        assertEquals(Arrays.asList("Funny", "Quotes"), categoryTab(main));
        // The stored choice drops category 11 too, so it stays off when NSFW is switched on later.
        assertFalse(FavoriteStore.isCatinList(11));
        assertFalse(ThreadPoolAndBase.mainList.isEmpty());
        // Picture 108 must be left out by the choice made in the picker.
        assertTrue(ThreadPoolAndBase.mainList.stream().noneMatch(p -> p.getId() == 108));
    }

    @Test
    @Config(qualifiers = "de")
    public void noConnection() throws Exception {
        // The connection is off before launch, so the splash's first check fails.
        setConnected(false);
        int sent = backend.requests().size();
        Splashscreen splash = Host.launch(new Intent(Host.app(), Splashscreen.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        // Nothing is shown at 900 ms of looper time, but the screen is there by 1100 ms, so it
        // appears between the two.
        assertNull(splash.findViewById(R.id.try_again));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        TextView again = splash.findViewById(R.id.try_again);
        TextView text = splash.findViewById(R.id.nc_3);
        assertEquals(splash.getString(R.string.check_connection), text.getText().toString());

        // Help swaps in the help text and a mail button; a second tap swaps back.
        splash.findViewById(R.id.nc_1).performClick();
        assertEquals(splash.getString(R.string.help_text), text.getText().toString());
        assertEquals(splash.getString(R.string.mail), again.getText().toString());
        again.performClick();
        // The mail button starts a chooser that wraps a SENDTO intent, and the address is the
        // scheme-specific part of its mailto data.
        Intent chooser = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("support@mail.example", mail.getData().getSchemeSpecificPart());
        splash.findViewById(R.id.nc_1).performClick();
        assertEquals(splash.getString(R.string.try_again), again.getText().toString());

        // Offline use is a PLUS feature.
        splash.findViewById(R.id.offl).performClick();
        // The toast is compared in German because of the "de" qualifier.
        assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith("Du benötigt die PLUS Version"));

        // Try again while still offline: the check runs again and finds no connection.
        again.performClick();
        // The first wait sees the old screen go as the check restarts; without it, the second wait
        // would pass at once on the old screen.
        Host.idleUntil("splash again", () -> splash.findViewById(R.id.try_again) == null);
        Host.idleUntil("no connection again", () -> splash.findViewById(R.id.try_again) != null);
        // Only the connectivity check ran, so no endpoint was called.
        assertNoServerCallSince(sent);

        setConnected(true);
        splash.findViewById(R.id.try_again).performClick();
        Host.idleUntil("category picker", () -> splash.findViewById(R.id.cat_pre_list) != null);
        assertTrue(requestsSince(sent).stream().anyMatch(r -> r.contains("getCategories.php?sort=1&countryCode=DE")));
    }

    @Test
    public void serverFailure() throws Exception {
        // Both proxy ports are saved and restored in finally, because other tests in the same JVM
        // rely on them.
        String http = System.getProperty("http.proxyPort");
        String https = System.getProperty("https.proxyPort");
        try {
            // getCategories (http) fails twice: close-app screen under the snackbar.
            System.setProperty("http.proxyPort", closedPort());
            Splashscreen splash = Host.launch(new Intent(Host.app(), Splashscreen.class));
            Host.idleUntil("close app screen", () -> splash.findViewById(R.id.textView32) != null);
            assertTrue(Host.texts(splash.getWindow().getDecorView()).contains("Server problems. Please stand by.."));
            // For a user without PLUS the offline button stays GONE; offlineButtonsForPlus expects
            // it VISIBLE.
            assertEquals(View.GONE, splash.findViewById(R.id.textView33).getVisibility());

            // getImages (https) fails twice: the splash finishes.
            System.setProperty("http.proxyPort", http);
            System.setProperty("https.proxyPort", closedPort());
            // The first launch left its statics behind, so the second starts as a new process.
            Host.newProcess();
            Splashscreen again = Host.launch(new Intent(Host.app(), Splashscreen.class));
            Host.idleUntil("category picker", () -> again.findViewById(R.id.cat_pre_go) != null);
            again.findViewById(R.id.cat_pre_go).performClick();
            Host.idleUntil("splash finished", again::isFinishing);
            // No activity is requested: the splash ends without handing over to MainActivity.
            assertNull(shadowOf(Host.app()).peekNextStartedActivity());
        } finally {
            System.setProperty("http.proxyPort", http);
            System.setProperty("https.proxyPort", https);
        }
    }

    /**
     * No connection and server failure for a PLUS member: the close-app screen shows the offline
     * button; the offline button of the no-connection screen asks for storage, says when there is
     * no offline data and otherwise restarts the splash on the offline data.
     */
    @Test
    @Config(qualifiers = "de")
    public void offlineButtonsForPlus() throws Exception {
        // becomePlus runs a full start first, which is why newProcess follows before each launch
        // below.
        becomePlus();

        Host.newProcess();
        String port = System.getProperty("http.proxyPort");
        // Only the HTTP port is closed here, which makes getCategories fail.
        System.setProperty("http.proxyPort", closedPort());
        try {
            Splashscreen failed = Host.launch(new Intent(Host.app(), Splashscreen.class));
            Host.idleUntil("close app screen", () -> failed.findViewById(R.id.textView32) != null);
            assertEquals(View.VISIBLE, failed.findViewById(R.id.textView33).getVisibility());
        } finally {
            System.setProperty("http.proxyPort", port);
        }

        Host.newProcess();
        setConnected(false);
        Splashscreen splash = Host.launch(new Intent(Host.app(), Splashscreen.class));
        Host.idleUntil("no connection", () -> splash.findViewById(R.id.offl) != null);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.offl).getVisibility());
        splash.findViewById(R.id.offl).performClick();
        // The no-connection screen's offline button asks with request code 232, while a launch
        // with the offline extra uses 231.
        Host.grant(splash, 232);
        // No offline files exist yet, so the toast reports that.
        assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith("Keine Offlinedaten verfügbar!"));

        writeOfflineData(true);
        int sent = backend.requests().size();
        // Now that the files exist, the same button restarts the splash on them, with the offline
        // marker shown and no endpoint called.
        splash.findViewById(R.id.offl).performClick();
        mainRequested();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.offline).getVisibility());
        assertNoServerCallSince(sent);
        // Only the two pictures from the offline content list are loaded.
        assertEquals(Arrays.asList(101, 106), ids(ThreadPoolAndBase.mainList));
    }

    @Test
    public void offlineStart() throws Exception {
        // Storage refused: the launch goes on online.
        Splashscreen refused = Host.launch(new Intent(Host.app(), Splashscreen.class).putExtra("offline", true));
        // Refusing storage with 231 lets the launch go on online, so the picker appears as on a
        // first start.
        Host.deny(refused, 231);
        Host.idleUntil("category picker", () -> refused.findViewById(R.id.cat_pre_go) != null);
        refused.findViewById(R.id.cat_pre_go).performClick();
        Host.follow(MainActivity.class);
        Host.newProcess();
        writeOfflineData(true);
        int sent = backend.requests().size();

        Splashscreen splash = Host.launch(new Intent(Host.app(), Splashscreen.class).putExtra("offline", true));
        // With storage allowed and complete files, the start stays offline.
        Host.grant(splash, 231);
        mainRequested();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.offline).getVisibility());
        assertNoServerCallSince(sent);
        MainActivity main = Host.follow(MainActivity.class);
        assertEquals(Arrays.asList(101, 106), ids(ThreadPoolAndBase.mainList));
        assertEquals(Arrays.asList("Funny", "Quotes"), categoryTab(main));

        // Discover all: each picture shows its own source text.
        ((View) main.findViewById(R.id.frag_main_1_listview).getParent()).findViewById(R.id.clicker).performClick();
        // The pause gives the viewer time to open before its info text is read.
        Host.idle(300);
        TextView info = main.findViewById(R.id.fs_info);
        // A set makes the check independent of which picture opens first; fs_next moves to the
        // other one, and each shows the source text written for it in writeOfflineData.
        Set<String> shown = new HashSet<>(Arrays.asList(info.getText().toString()));
        main.findViewById(R.id.fs_next).performClick();
        shown.add(info.getText().toString());
        assertEquals(new HashSet<>(Arrays.asList("Lena", "Jonas")), shown);
    }

    /** Offline data without its picture folders: the user ends offline mode, later continues. */
    @Test
    public void offlineStartWithIncompleteData() throws Exception {
        // Without the picture folders the offline data counts as incomplete, and a dialog offers
        // to continue or to end offline mode.
        writeOfflineData(false);
        int online = backend.requests().size();
        Splashscreen splash = Host.launch(new Intent(Host.app(), Splashscreen.class).putExtra("offline", true));
        Host.grant(splash, 231);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Fortfahren", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Offline Modus beenden", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Ending offline mode sends the start online, so getCategories is requested and the picker
        // appears.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleUntil("category picker", () -> splash.findViewById(R.id.cat_pre_go) != null);
        assertTrue(requestsSince(online).stream().anyMatch(r -> r.contains("getCategories.php")));
        splash.findViewById(R.id.cat_pre_go).performClick();
        Host.follow(MainActivity.class);

        Host.newProcess();
        int sent = backend.requests().size();
        Host.launch(new Intent(Host.app(), Splashscreen.class).putExtra("offline", true));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Continuing keeps the start offline even with the folders missing: no endpoint is called
        // and the same two pictures load.
        mainRequested();
        assertNoServerCallSince(sent);
        Host.follow(MainActivity.class);
        assertEquals(Arrays.asList(101, 106), ids(ThreadPoolAndBase.mainList));
    }

    /** A PLUS member as the app makes one: an owned purchase restored when the PLUS offer opens. */
    private static void becomePlus() {
        // The purchase is marked as owned before the start, so opening the PLUS offer restores it
        // rather than buying.
        BillingStandIn.markBought("0002");
        MainActivity main = Host.startToMain();
        // The menu is clicked only after the billing service is bound, so the restore has a
        // service to query.
        Host.idleUntil("billing bound", () -> MainActivity._mService != null);
        shadowOf(main).clickMenuItem(R.id.plus_menu);
        // The PLUS flag lives in shared preferences, which survive Host.newProcess because it
        // clears only statics.
        Host.idleUntil("PLUS", () -> Host.app().getSharedPreferences("plus", Context.MODE_PRIVATE).getBoolean("plus", false));
    }

    private static void setConnected(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both states use the WIFI type; only the detailed state and the state differ.
        shadowOf(cm).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    /** A local port nothing listens on. */
    private static String closedPort() throws Exception {
        // Port 0 lets the system pick a free port. The socket closes when the try block ends, so
        // nothing listens there afterwards and connections are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            return String.valueOf(socket.getLocalPort());
        }
    }

    /** No request reached a server endpoint since the stand-in had recorded sent requests. */
    private static void assertNoServerCallSince(int sent) throws Exception {
        // Only requests containing ".php" count, so image downloads are ignored. Comparing with an
        // empty list prints the offending requests on failure.
        assertEquals(new ArrayList<String>(), requestsSince(sent).stream()
                .filter(r -> r.contains(".php")).collect(Collectors.toList()));
    }

    private static List<String> requestsSince(int sent) throws Exception {
        List<String> all = backend.requests();
        // The log from index sent to its end, so a count taken before an action selects the
        // requests that action caused.
        return all.subList(sent, all.size());
    }

    /** Waits until the splash asks for MainActivity, without starting it. */
    private static void mainRequested() {
        // The head of the queue is only peeked, so Host.follow can still start the activity
        // afterwards.
        Host.idleUntil("MainActivity requested", () -> shadowOf(Host.app()).peekNextStartedActivity() != null
                && MainActivity.class.getName().equals(shadowOf(Host.app()).peekNextStartedActivity().getComponent().getClassName()));
    }

    /** The offline files as the PLUS member's download writes them: categories 1 and 3, pictures 101 and 106. */
    private static void writeOfflineData(boolean withFolders) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), Host.app().getString(R.string.app_name) + "/.Offline/");
        // mkdirs returns false for a folder that already exists, so this can be called only once
        // per test.
        assertTrue(dir.mkdirs());
        // The keys are the category ids, the same as each Category_simple's first argument.
        HashMap<Integer, Category_simple> index = new HashMap<>();
        index.put(1, new Category_simple(1, "Funny", "http://content.example/apps/F5x281OPEX/wap/Images/index/cat_1.png", 1, "#FF9800"));
        index.put(3, new Category_simple(3, "Quotes", "http://content.example/apps/F5x281OPEX/wap/Images/index/cat_3.png", 3, "#2196F3"));
        ArrayList<PicObject> content = new ArrayList<>();
        String path = "http://app-server.example/apps/F5x281OPEX/wap/Images/";
        content.add(new PicObject(101, path, "pic101.png", new ArrayList<>(Arrays.asList("Funny")), "Lena", "2025-03-01 12:00:00", false, 10, 120));
        content.add(new PicObject(106, path, "pic106.png", new ArrayList<>(Arrays.asList("Quotes")), "Jonas", "2024-12-24 20:00:00", false, 2, 90));
        write(new File(dir, "IndexList.desire"), index);
        write(new File(dir, "ContentList.desire"), content);
        // Without the folders only the two index files exist, which is the incomplete case
        // offlineStartWithIncompleteData relies on.
        if (withFolders) {
            assertTrue(new File(dir, "IndexContent").mkdirs());
            assertTrue(new File(dir, "GeneralContent").mkdirs());
            for (String name : new String[]{"IndexContent/1.jpg", "IndexContent/3.jpg", "GeneralContent/pic101.png", "GeneralContent/pic106.png"}) {
                // Every image file is a copy of one source picture.
                Files.copy(new File("stubs/backend/data/images/pic101.png").toPath(), new File(dir, name).toPath());
            }
        }
    }

    private static void write(File file, Serializable object) throws Exception {
        // Both objects are written with Java serialization, so everything they contain must be
        // Serializable.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(object);
        }
    }

    private static List<Integer> ids(List<PicObject> pictures) {
        // The ids are sorted so comparisons do not depend on load order: [106, 101] becomes [101,
        // 106].
        return pictures.stream().map(PicObject::getId).sorted().collect(Collectors.toList());
    }

    /** The category names the categories tab shows, in its order. */
    private static List<String> categoryTab(MainActivity main) {
        // The tab's list may appear only after MainActivity has loaded, so the wait comes first.
        // The texts are then filtered to the known names, which drops any other labels in the
        // rows.
        Host.idleUntil("categories tab", () -> main.findViewById(R.id.frag_main_1_listview) != null);
        return Host.texts(main.findViewById(R.id.frag_main_1_listview)).stream()
                .filter(CATEGORY_NAMES::contains).collect(Collectors.toList());
    }
}
