/*
 * Robolectric tests that drive the main screen the way a user would. Each test starts the app with
 * Host.startToMain, clicks views found by id, and checks shown texts, visibilities, stored
 * preferences and the requests the shared backend recorded. The field main always holds the
 * current MainActivity; restart and the category dialog replace it, and every private helper looks
 * views up through it, so the helpers keep working after a new launch. Viewer helpers read inside
 * the fullscreen container, and the wait helpers poll with Host.idleUntil because lists, grids and
 * dialogs appear only after the app's background work.
 */
package wap.desireapps.com.whatsappprofilbilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import wap.desireapps.com.whatsappprofilbilder.Fragments.frag_disclaimer_placeholder;
import wap.desireapps.com.whatsappprofilbilder.Fragments.frag_main_2_placeholder;
import wap.desireapps.com.whatsappprofilbilder.Helper.FavoriteStore;
import wap.desireapps.com.whatsappprofilbilder.Helper.dialog_plus;
import wap.desireapps.com.whatsappprofilbilder.Helper.dialog_rate_simple;

/** The main screen's tabs and lists, the viewer, favorites, category settings. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {

    /**
     * The activity under test. Every helper below reads it, so a test must set it before calling
     * one, and must reassign it whenever the app launches again.
     */
    MainActivity main;

    @Test
    public void categoriesTab() {
        main = Host.startToMain();
        RecyclerView list = main.findViewById(R.id.frag_main_1_listview);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Funny", "Animals", "Quotes"), Host.texts(list).subList(0, 3));
        // The popularity mode is stored before the category opens, so the label and grid order
        // read below come from sort mode 0 and not from the app's default.
        main.getSharedPreferences("sort", 0).edit().putInt("sortmode", 0).commit();
        row(list, 0).findViewById(R.id.clicker).performClick();
        Host.idle(300);
        // Opening a category replaces the normal tab strip with a special tab that shows the
        // parent section and the category name. The category-settings control is hidden while it
        // is open.
        assertEquals(Arrays.asList("Kategorien", "Funny"), Host.texts(main.findViewById(R.id.tab_special)));
        assertEquals(View.GONE, main.findViewById(R.id.change_categories).getVisibility());
        TextView sort = main.findViewById(R.id.sort_change);
        assertEquals("By Popularity", sort.getText().toString());
        // Under sort mode 0 the three Funny pictures come in this order. After the newest-first
        // entry is chosen, the same three come back in reverse.
        assertEquals(Arrays.asList("Lena", "https://www.example.org/lustig", "Mia"), gridOrder());

        sort.performClick();
        Host.idle(100);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // The sort chooser offers five modes. Position 2 is the one labelled By Newest, and
        // choosing it also writes 2 under the sortmode key.
        assertEquals(5, chooser.getListView().getAdapter().getCount());
        chooser.getListView().performItemClick(null, 2, 2);
        Host.idle(300);
        assertEquals("By Newest", sort.getText().toString());
        assertEquals(2, main.getSharedPreferences("sort", 0).getInt("sortmode", -1));
        assertEquals(Arrays.asList("Mia", "https://www.example.org/lustig", "Lena"), gridOrder());

        // The tab's back control returns to the category list.
        main.findViewById(R.id.tab_special_back).performClick();
        Host.idle(300);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_normal).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.change_categories).getVisibility());
    }

    @Test
    public void newPicturesStrip() {
        main = Host.startToMain();
        // On the very first start there is no earlier picture list to compare with, so the toolbar
        // that holds the new-pictures strip stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.toolbar).getVisibility());
        // The previous start's list, as the app saved it with NSFW off, lacked 107 and 110, and
        // the NSFW picture 108, which is not new.
        main.getSharedPreferences("settings", 0).edit().putBoolean("NSFW", false).commit();
        // Both values are written while the app is still running, so the restarted process
        // compares what it receives against this list and not against the one the first start
        // saved.
        main.getSharedPreferences("offline", 0).edit().putString("pics_saved", "[101,102,103,104,105,106,109]").commit();
        restart();
        assertEquals(View.VISIBLE, main.findViewById(R.id.bar).getVisibility());
        RecyclerView strip = main.findViewById(R.id.new_recycler);
        assertEquals(2, strip.getAdapter().getItemCount());
        // Row 1 is the later of the two new pictures. The viewer opens on it with no next arrow,
        // and the previous arrow steps back to the strip's other entry.
        row(strip, 1).performClick();
        Host.idle(300);
        assertEquals("Paul", shown());
        assertEquals(View.INVISIBLE, inViewer(R.id.fs_next).getVisibility());
        inViewer(R.id.fs_prev).performClick();
        assertEquals("https://www.example.org/sprueche", shown());
    }

    @Test
    public void discoverAll() {
        main = Host.startToMain();
        // The search starts at the list's parent and not at the list, so the clicker it finds
        // opens every picture under the description Profilbilder instead of opening one category.
        View tab1 = (View) main.findViewById(R.id.frag_main_1_listview).getParent();
        tab1.findViewById(R.id.clicker).performClick();
        Host.idle(300);
        assertEquals("Profilbilder", ((TextView) inViewer(R.id.fs_desc)).getText().toString());
        // The walk ends when the next arrow disappears. The set must then hold all nine sources,
        // each counted once.
        Set<String> seen = walkToEnd();
        assertEquals(new HashSet<>(Arrays.asList("Lena", "https://www.example.org/lustig", "Tom", "Mia", "Studio", "Jonas",
                "https://www.example.org/sprueche", "Anna", "Paul")), seen);

        main.onBackPressed();
        Host.idle(300);
        // Back closes the viewer, so the info view can no longer be found in the fullscreen
        // container.
        assertNull(inViewer(R.id.fs_info));
        main.findViewById(R.id.tab_2).performClick();
        // The Discover tab's own clicker opens the same nine pictures. This second walk counts
        // them only by size.
        main.findViewById(R.id.frag_main_2_placeholder_container).findViewById(R.id.clicker).performClick();
        Host.idle(300);
        assertEquals(9, walkToEnd().size());
    }

    @Test
    public void top() throws Exception {
        main = Host.startToMain();
        main.findViewById(R.id.tab_2).performClick();
        // Without the server the reload button shows; with the server back, it loads the list.
        try (Backend.Faulty down = Backend.Faulty.down()) {
            main.findViewById(R.id.cover_top50).performClick();
            // The dialog that top50dia names closes when the failed request finishes, and that is
            // the signal that the attempt has ended.
            Host.idleUntil("failed load", () -> !frag_main_2_placeholder.top50dia.isShowing());
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.reload_50).getVisibility());
        // Nor does a reply without pictures take it away.
        try (Backend.Faulty faulty = Backend.Faulty.answering(Map.of("getTop50.php", "{}"))) {
            main.findViewById(R.id.reload_50).performClick();
            // The test waits until the faulty backend has answered at least once, then idles, so
            // the empty reply is handled before the button's visibility is read.
            Host.idleUntil("faulty reply", () -> faulty.answered() > 0);
            Host.idle(300);
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.reload_50).getVisibility());
        main.findViewById(R.id.reload_50).performClick();
        RecyclerView list = waitForList(R.id.top50_list);
        assertTrue(backend.requests().stream().anyMatch(r -> r.endsWith("getTop50.php?countryCode=EN")));
        assertEquals(Arrays.asList("Entdecken", "Top 50 Bilder"), Host.texts(main.findViewById(R.id.tab_special)));
        // This test runs without the de qualifier, and in that locale the PLUS banner stays
        // hidden; germanWithoutPlus checks that it shows under de.
        assertEquals(View.GONE, main.findViewById(R.id.plus_banner).getVisibility());
        assertEquals(9, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals(Arrays.asList("1.", "Animals"), Host.texts(first));
        // Each row's category chip is a GradientDrawable, and its fill colour for the Animals row
        // must equal this fixed value.
        GradientDrawable chip = (GradientDrawable) first.findViewById(R.id.top50_cat).getBackground();
        assertEquals(0xFF4CAF50, chip.getColor().getDefaultColor());

        RecyclerView.Adapter<?> loaded = list.getAdapter();
        main.findViewById(R.id.reload_50).performClick();
        // A new adapter object, not a change in item count, marks that the reload has finished;
        // the loaded list has the same nine items.
        Host.idleUntil("reloaded list", () -> list.getAdapter() != loaded);
        // The count of two covers the load that filled the list and this reload.
        assertEquals(2, count("getTop50.php"));

        // Row 2 is Studio, which carries the VIP badge. The next picture is Lena, which does not.
        row(list, 2).performClick();
        Host.idle(300);
        assertEquals("Top 50 Bilder", ((TextView) inViewer(R.id.fs_desc)).getText().toString());
        assertEquals("Studio", shown());
        assertEquals(View.VISIBLE, inViewer(R.id.fs_vip).getVisibility());
        inViewer(R.id.fs_next).performClick();
        assertEquals("Lena", shown());
        assertEquals(View.GONE, inViewer(R.id.fs_vip).getVisibility());
        assertEquals("4", ((TextView) inViewer(R.id.count)).getText().toString());
    }

    @Test
    public void newcomerAndPictureOfTheDay() {
        main = Host.startToMain();
        TextView label = main.findViewById(R.id.text_new);
        // Both conditions must hold: the newcomer request has been made, and the label has settled
        // to invisible because a first start has nothing earlier to call new.
        Host.idleUntil("picture of the day", () -> count("newcomer.example/") > 0 && label.getVisibility() == View.INVISIBLE);

        main.findViewById(R.id.cover_newcomer).performClick();
        RecyclerView list = waitForList(R.id.newcomer_list);
        assertEquals(Arrays.asList("Entdecken", "Neuheiten"), Host.texts(main.findViewById(R.id.tab_special)));
        assertEquals(Arrays.asList("1.", "Quotes"), Host.texts(row(list, 0)));
        row(list, 0).performClick();
        Host.idle(300);
        assertEquals("Neuheiten", ((TextView) inViewer(R.id.fs_desc)).getText().toString());
        assertEquals("https://www.example.org/sprueche", shown());
        // It takes two Back presses to get back to the Discover covers: one closes the viewer, and
        // the other leaves the Neuheiten tab.
        main.onBackPressed();
        main.onBackPressed();
        Host.idle(300);

        // The newest picture is the picture of the day; its cover opens it alone.
        main.findViewById(R.id.cover_day).performClick();
        Host.idle(300);
        assertEquals("Paul", shown());
        assertEquals(View.INVISIBLE, inViewer(R.id.fs_next).getVisibility());
        assertEquals(View.INVISIBLE, inViewer(R.id.fs_prev).getVisibility());

        // A later start whose newcomer list lost a picture the previous one had shows "new".
        FavoriteStore.addNewComerTemp(999);
        restart();
        TextView again = main.findViewById(R.id.text_new);
        Host.idleUntil("new label", () -> again.getVisibility() == View.VISIBLE);
    }

    /** Newcomers when the server fails or sends numbers that don't parse. */
    @Test
    public void newcomerServerFaults() throws Exception {
        // This test enters through the splash screen and its category picker instead of
        // Host.startToMain. That lets the main activity be created while the backend is down.
        Splashscreen splash = Host.launch(new Intent(Host.app(), Splashscreen.class));
        Host.idleUntil("category picker", () -> splash.findViewById(R.id.cat_pre_go) != null);
        splash.findViewById(R.id.cat_pre_go).performClick();
        try (Backend.Faulty down = Backend.Faulty.down()) {
            main = Host.follow(MainActivity.class);
            Host.idle(500);
            main.findViewById(R.id.cover_day).performClick();
            // Besides the error toast, the failed request must not leave a dialog open; the latest
            // dialog shown is checked for that.
            Host.idleUntil("error toast", () -> "Server Error 1".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }

        // Numbers that don't parse count as 0: the picture of the day still opens.
        try (Backend.Faulty faulty = Backend.Faulty.answering(Map.of("getNewcomer.php", Backend.pictureWithBadScores("Nina")))) {
            main.findViewById(R.id.cover_day).performClick();
            // The viewer must exist before shown() can read fs_info, so its presence is checked
            // first in the same condition.
            Host.idleUntil("picture of the day", () -> inViewer(R.id.fs_info) != null && "Nina".equals(shown()));
        }
        main.onBackPressed();
        Host.idle(300);

        // The newcomer list that came without pictures shows after a reload.
        main.findViewById(R.id.tab_2).performClick();
        try (Backend.Faulty faulty = Backend.Faulty.answering(Map.of("getNewcomer.php", "{}"))) {
            main.findViewById(R.id.cover_newcomer).performClick();
            // An empty reply leaves the list view in place but invisible. The null check protects
            // the lookup until the tab has been built.
            Host.idleUntil("list hidden", () -> main.findViewById(R.id.newcomer_list) != null
                    && main.findViewById(R.id.newcomer_list).getVisibility() == View.INVISIBLE);
        }
        // The Faulty block has closed by now, so this reload is answered by the regular backend
        // and the list becomes visible.
        main.findViewById(R.id.reload).performClick();
        assertEquals(View.VISIBLE, waitForList(R.id.newcomer_list).getVisibility());
    }

    @Test
    public void unseen() {
        main = Host.startToMain();
        View cover = main.findViewById(R.id.cover_unseen);
        // The cover is checked only after idling, since it is shown only once the app's start-up
        // work has run.
        Host.idle(500);
        assertEquals(View.VISIBLE, cover.getVisibility());
        cover.performClick();
        Host.idle(300);
        String first = shown();
        // A picture opened for the first time carries the new badge, and the loop below relies on
        // that badge to tell pictures already seen from the rest.
        assertEquals(View.VISIBLE, inViewer(R.id.fs_new).getVisibility());
        main.onBackPressed();
        Host.idle(300);

        // Reopened, the same picture is no longer new.
        main.findViewById(R.id.tab_2).performClick();
        main.findViewById(R.id.frag_main_2_placeholder_container).findViewById(R.id.clicker).performClick();
        Host.idle(300);
        // Every picture before the one already seen must still be new. With nine pictures at most
        // eight steps forward are possible, so assertTrue(i < 8) fails the test if that picture
        // never comes up.
        for (int i = 0; i < 9 && !shown().equals(first); i++) {
            assertEquals(View.VISIBLE, inViewer(R.id.fs_new).getVisibility());
            inViewer(R.id.fs_next).performClick();
            assertTrue(i < 8);
        }
        assertEquals(View.INVISIBLE, inViewer(R.id.fs_new).getVisibility());
        // Walking to the end marks every remaining picture as seen, and that is what lets the next
        // start hide the unseen cover.
        walkToEnd();

        // Once every picture was shown, the next start hides the cover.
        restart();
        View none = main.findViewById(R.id.cover_unseen);
        Host.idleUntil("unseen cover hidden", () -> none.getVisibility() == View.INVISIBLE);
    }

    @Test
    public void viewer() throws Exception {
        main = Host.startToMain();
        // Category 0 is Funny. With no stored sort mode its first grid cell opens Mia.
        openCategory(0);
        gridCell(0).performClick();
        Host.idle(300);
        assertEquals("Funny", ((TextView) inViewer(R.id.fs_desc)).getText().toString());
        assertEquals("Mia", shown());
        // The whole request log is the failure message, so a failing run shows which image
        // addresses were fetched.
        assertTrue(backend.requests().toString(), count("Images/pic101.png") > 0);
        assertEquals(View.INVISIBLE, inViewer(R.id.fs_prev).getVisibility());
        // The taps land on the invisible left and right touch areas. On the first picture a left
        // tap only shows a hint snackbar and stays put.
        tap(inViewer(R.id.left_fs_click));
        assertTrue(snackbar().contains("Das ist das erste Bild. Wische nach links für weitere Bilder."));
        tap(inViewer(R.id.right_fs_click));
        assertEquals("https://www.example.org/lustig", shown());
        inViewer(R.id.fs_info).performClick();
        // When fs_info shows a link, clicking it starts a view intent for that address. For a
        // plain name such as Lena nothing is started, as the next check shows.
        assertEquals("https://www.example.org/lustig", shadowOf(main).getNextStartedActivity().getDataString());
        // Sliding left over the right area moves forward. swipe sends down at x 300, a move at 175
        // and up at 50.
        swipe(inViewer(R.id.right_fs_click), 300, 50);
        assertEquals("Lena", shown());
        inViewer(R.id.fs_info).performClick();
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertEquals(View.INVISIBLE, inViewer(R.id.fs_next).getVisibility());
        assertEquals(View.VISIBLE, inViewer(R.id.fs_prev).getVisibility());
        // On the last picture the next arrow is invisible, yet a click on it still reaches its
        // handler and shows the end-of-list snackbar.
        inViewer(R.id.fs_next).performClick();
        assertTrue(snackbar().contains("Ende der Liste erreicht."));
        swipe(inViewer(R.id.left_fs_click), 50, 300);
        assertEquals("https://www.example.org/lustig", shown());
        inViewer(R.id.fs_prev).performClick();
        assertEquals("Mia", shown());

        Host.viewerMenu(main, "App teilen");
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The share chooser wraps the SEND intent under EXTRA_INTENT, and only the wrapped intent
        // carries the app link in its text.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://apps.example/wap"));
        Host.viewerMenu(main, "Weitere Apps");
        assertEquals("https://publisher.example/apps", shadowOf(main).getNextStartedActivity().getDataString());
        Host.viewerMenu(main, "Bewerten");
        assertTrue(ShadowDialog.getLatestDialog() instanceof dialog_rate_simple);
        ShadowDialog.getLatestDialog().dismiss();
        Host.viewerMenu(main, "Rechtliches & Infos");
        Host.idle(300);
        // The legal entry puts the placeholder fragment into additional_container. Back removes it
        // before the settings button is tried.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.additional_container) instanceof frag_disclaimer_placeholder);
        main.onBackPressed();
        inViewer(R.id.settings_fs).performClick();
        Host.idle(300);
        // The settings button opens the category dialog as a framework fragment tagged sdss, which
        // is the tag settingsDialog reads.
        assertNotNull(main.getFragmentManager().findFragmentByTag("sdss"));
    }

    @Test
    public void favorites() throws Exception {
        main = Host.startToMain();
        openCategory(0);
        gridCell(0).performClick();
        Host.idle(300);
        View heart = inViewer(R.id.fs_fav);
        // Three taps switch the favorite on, off and on again. The server's favorites counter for
        // picture 104 must still end at exactly one.
        heart.performClick();
        heart.performClick();
        heart.performClick();
        Host.idleUntil("favorites counter", () -> count("updateFavoritesCounter.php?id=104") > 0);
        // The extra idle gives any further counter requests time to arrive before the count is
        // read.
        Host.idle(500);
        assertEquals(1, backend.counter("Favorites", 104));
        main.onBackPressed();
        main.findViewById(R.id.tab_special_back).performClick();
        main.findViewById(R.id.tab_3).performClick();
        ListView favs = main.findViewById(R.id.frag_main_3_listview);
        // The favorites ListView fills in the background, so the test polls until its single row
        // exists.
        Host.idleUntil("favorite listed", () -> favs.getChildCount() == 1);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.no_favorites).getVisibility());
        favs.getChildAt(0).performClick();
        Host.idle(300);
        assertEquals("Mia", shown());
        main.onBackPressed();
        Host.idle(300);

        favs.getChildAt(0).findViewById(R.id.use).performClick();
        // Grants the permission request the app made with code 1221. The picture is saved only
        // after that.
        Host.grant(main, 1221);
        Intent[] chooser = new Intent[1];
        // Activities started for a result are taken off the queue until a chooser turns up, and
        // any other one is skipped. The one-element array carries the intent out of the lambda.
        Host.idleUntil("set-as chooser", () -> {
            ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
            if (started != null && Intent.ACTION_CHOOSER.equals(started.intent.getAction())) {
                chooser[0] = started.intent;
            }
            return chooser[0] != null;
        });
        Intent attach = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The picture is written to the Profilbilder folder on external storage under its file
        // name, and the attach intent points at that same file.
        File saved = new File(Environment.getExternalStorageDirectory(), "Profilbilder/pic104.png");
        assertEquals(saved.getAbsolutePath(), attach.getData().getPath());
        assertTrue(saved.length() > 0);
        // Exactly one download is counted for this use.
        Host.idleUntil("download counter", () -> count("updateDownloadCounter.php?id=104") == 1);
    }

    @Test
    public void categorySettings() {
        main = Host.startToMain();
        openCategory(0);
        gridCell(0).performClick();
        Host.idle(300);
        inViewer(R.id.settings_fs).performClick();
        Dialog dialog = settingsDialog();
        // Row 2 of the dialog is Quotes. Unchecking it and confirming relaunches MainActivity
        // without that category, leaving Funny, Animals and Sexy.
        ListView cats = dialog.findViewById(R.id.cat_pre_list);
        TextView go = dialog.findViewById(R.id.cat_pre_go);
        assertEquals("Quotes", ((TextView) cats.getChildAt(2).findViewById(R.id.cats_pre_name)).getText().toString());
        ((CheckBox) cats.getChildAt(2).findViewById(R.id.checkBox)).setChecked(false);
        assertEquals("Bestätigen", go.getText().toString());
        go.performClick();
        // Confirming starts a new MainActivity, so main must be replaced before the next lookup.
        main = Host.follow(MainActivity.class);
        assertEquals(Arrays.asList("Funny", "Animals", "Sexy"), Host.texts(main.findViewById(R.id.frag_main_1_listview)));

        // The main screen's own control opens the dialog too; the NSFW switch alone is a change.
        main.findViewById(R.id.change_categories).performClick();
        dialog = settingsDialog();
        ((SwitchCompat) dialog.findViewById(R.id.toggleButton)).setChecked(false);
        // Switching NSFW off counts as a change on its own, and the relaunched list also drops
        // Sexy.
        dialog.findViewById(R.id.cat_pre_go).performClick();
        main = Host.follow(MainActivity.class);
        assertEquals(Arrays.asList("Funny", "Animals"), Host.texts(main.findViewById(R.id.frag_main_1_listview)));
    }

    /** DE without PLUS: popularity and trend sorting open the PLUS offer; Top shows the PLUS banner. */
    @Test
    @Config(qualifiers = "de")
    public void germanWithoutPlus() {
        // Checks that the de qualifier took effect, since every text asserted below is German.
        assertEquals("de", Locale.getDefault().getLanguage());
        main = Host.startToMain();
        openCategory(0);
        // Position 0 in the chooser is the popularity mode, which needs PLUS. The offer dialog
        // opens, the label keeps its newest-first text, and nothing is stored, so the read falls
        // back to -1.
        main.findViewById(R.id.sort_change).performClick();
        Host.idle(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Host.idle(300);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        assertTrue(shown.stream().anyMatch(d -> d instanceof dialog_plus));
        assertTrue(Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Nur mit PLUS möglich!"));
        assertEquals("Neueste zuerst", ((TextView) main.findViewById(R.id.sort_change)).getText().toString());
        assertEquals(-1, main.getSharedPreferences("sort", 0).getInt("sortmode", -1));

        main.findViewById(R.id.tab_special_back).performClick();
        main.findViewById(R.id.tab_2).performClick();
        main.findViewById(R.id.cover_top50).performClick();
        waitForList(R.id.top50_list);
        // Without PLUS under de, the Top list shows the PLUS banner.
        assertEquals(View.VISIBLE, main.findViewById(R.id.plus_banner).getVisibility());
    }

    // --- what a user sees and touches ---

    /** The app's process ends once its work is done, and the app is launched again. */
    private void restart() {
        // Idling first lets pending saves finish before the process is replaced. main then refers
        // to the newly started activity.
        Host.idle(500);
        Host.newProcess();
        main = Host.startToMain();
    }

    private View inViewer(int id) {
        // Returns null once the viewer has closed, which discoverAll uses to check Back.
        return main.findViewById(R.id.fullscreen_container).findViewById(id);
    }

    private String shown() {
        // The info text is either a name or a source link, so the tests compare against both
        // kinds.
        return ((TextView) inViewer(R.id.fs_info)).getText().toString();
    }

    private List<String> snackbar() {
        // The snackbar is found among all texts in the window after half a second of idling, so
        // any text on screen can satisfy the caller's contains check.
        Host.idle(500);
        return Host.texts(main.getWindow().getDecorView());
    }

    private Set<String> walkToEnd() {
        // A set, so a picture met twice counts once. The loop stops when the next arrow turns
        // invisible on the last picture.
        Set<String> seen = new HashSet<>();
        seen.add(shown());
        while (inViewer(R.id.fs_next).getVisibility() == View.VISIBLE) {
            inViewer(R.id.fs_next).performClick();
            seen.add(shown());
        }
        return seen;
    }

    private View row(RecyclerView list, int position) {
        // RecyclerView binds rows lazily, so this polls until the row at position has a view
        // holder before returning its view.
        Host.idleUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private RecyclerView waitForList(int id) {
        // Waits for three things in turn: the list exists, it has an adapter, and that adapter
        // holds at least one item. A list answered with no pictures never satisfies it.
        Host.idleUntil("list", () -> main.findViewById(id) != null
                && ((RecyclerView) main.findViewById(id)).getAdapter() != null
                && ((RecyclerView) main.findViewById(id)).getAdapter().getItemCount() > 0);
        return main.findViewById(id);
    }

    private void openCategory(int position) {
        // Opens by index, not by text, so openCategory(0) opens whichever category is listed
        // first.
        row(main.findViewById(R.id.frag_main_1_listview), position).findViewById(R.id.clicker).performClick();
        Host.idle(300);
    }

    private View gridCell(int position) {
        // A GridView's children are only its laid-out cells, so the child count must exceed
        // position before getChildAt can return that cell.
        Host.idleUntil("grid", () -> main.findViewById(R.id.frag_main_1_detail_grid) != null
                && ((GridView) main.findViewById(R.id.frag_main_1_detail_grid)).getChildCount() > position);
        return ((GridView) main.findViewById(R.id.frag_main_1_detail_grid)).getChildAt(position);
    }

    /** The sources of the grid's pictures in grid order, as the viewer shows them one after the other. */
    private List<String> gridOrder() {
        // Opens the first cell and follows the next arrow to the end. Back then closes the viewer
        // so the caller is on the category screen again; after sort mode 2, for example, the
        // result is Mia, the link, Lena.
        gridCell(0).performClick();
        Host.idle(300);
        List<String> order = new ArrayList<>();
        order.add(shown());
        while (inViewer(R.id.fs_next).getVisibility() == View.VISIBLE) {
            inViewer(R.id.fs_next).performClick();
            order.add(shown());
        }
        main.onBackPressed();
        Host.idle(300);
        return order;
    }

    private int count(String part) {
        // Counts the requests whose text contains part anywhere, so a bare script name matches
        // every query sent to it.
        return (int) backend.requests().stream().filter(r -> r.contains(part)).count();
    }

    private Dialog settingsDialog() {
        Host.idle(300);
        // The dialog comes from the framework fragment manager under tag sdss. Waiting for four
        // rows makes sure every category row is laid out, even unchecked ones, before rows are
        // used by index.
        Dialog dialog = ((DialogFragment) main.getFragmentManager().findFragmentByTag("sdss")).getDialog();
        Host.idleUntil("category rows", () -> ((ListView) dialog.findViewById(R.id.cat_pre_list)).getChildCount() == 4);
        return dialog;
    }

    private static void tap(View area) {
        // Equal start and end points send only a down and an up with no move, which the viewer's
        // touch areas treat as a tap.
        swipe(area, 100, 100);
    }

    private static void swipe(View area, float fromX, float toX) {
        // All three events share the down time t. The move halfway between the points comes 40 ms
        // after the down and the up comes 80 ms after, all at y 100; for 300 to 50 the x values
        // are 300, 175 and 50.
        long t = SystemClock.uptimeMillis();
        area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        if (fromX != toX) {
            area.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        }
        area.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, toX, 100, 0));
    }
}
