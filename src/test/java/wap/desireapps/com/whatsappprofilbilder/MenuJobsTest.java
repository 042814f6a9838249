/*
 * Robolectric tests for the jobs reached from the main screen's menu and from the viewer's
 * buttons: saving, sharing, rating, legal pages, uploads, the gift dialog, connectivity changes
 * and PLUS offline data. Each test launches MainActivity through Host, acts on views and dialogs,
 * and checks toasts, started intents, preferences, files on external storage and the backend's
 * counters and records. The static helpers are shared across tests: openPicture brings a category
 * picture into the viewer, save and closeOffer finish the two common dialog flows, pick answers
 * the image picker, and rotate recreates the activity through its controller.
 */
package wap.desireapps.com.whatsappprofilbilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.vending.billing.BillingStandIn;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.helpers.Constants;
import com.darsh.multipleimageselect.models.Image;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import wap.desireapps.com.whatsappprofilbilder.Fragments.frag_disclaimer;
import wap.desireapps.com.whatsappprofilbilder.Helper.ThreadPoolAndBase;
import wap.desireapps.com.whatsappprofilbilder.Helper.dialog_plus;
import wap.desireapps.com.whatsappprofilbilder.Helper.dialog_plus_member;
import wap.desireapps.com.whatsappprofilbilder.Helper.dialog_rate;
import wap.desireapps.com.whatsappprofilbilder.Helper.dialog_rate_simple;

/** The main screen's menu, the viewer's save, share, rate and legal. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest extends AppTestBase {

    /**
     * The two storage permissions, revoked together in saveAndShare so that the share button has
     * to ask for them again.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Only direct children are searched, so in a RecyclerView only the rows currently laid out can
     * match. The AssertionError lists every text under the parent to show what was there.
     */
    static View childWithText(ViewGroup parent, String text) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (Host.texts(parent.getChildAt(i)).contains(text)) {
                return parent.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + Host.texts(parent));
    }

    /** Opens a category from the list and the picture at a grid position in the viewer. */
    static void openPicture(MainActivity main, String category, int position) {
        // The category is matched by its shown name, which depends on the locale: Tiere under de,
        // Animals otherwise.
        Host.idleUntil("categories", () -> Host.texts(main.findViewById(R.id.frag_main_1_listview)).contains(category));
        RecyclerView list = main.findViewById(R.id.frag_main_1_listview);
        childWithText(list, category).findViewById(R.id.clicker).performClick();
        Host.idleUntil("grid", () -> main.findViewById(R.id.frag_main_1_detail_grid) != null
                && ((GridView) main.findViewById(R.id.frag_main_1_detail_grid)).getChildCount() > position);
        ((GridView) main.findViewById(R.id.frag_main_1_detail_grid)).getChildAt(position).performClick();
        // save_fs exists only once the viewer has been built, which marks the picture as open.
        Host.idleUntil("viewer", () -> main.findViewById(R.id.save_fs) != null);
    }

    @Test
    @Config(qualifiers = "de")
    public void saveAndShare() throws Exception {
        assertEquals("de", Locale.getDefault().getLanguage());
        // InterstitialAd.REQUESTS is a static list, so its size is read before launch, and the
        // later checks compare against this starting value.
        int interstitials = InterstitialAd.REQUESTS.size();
        MainActivity main = Host.startToMain();
        openPicture(main, "Tiere", 0); // 110, 104, 105 (VIP), 103
        File saved = new File(Environment.getExternalStorageDirectory(), "Profilbilder/pic110.png");

        main.findViewById(R.id.save_fs).performClick();
        // Grants the permission request the save made with code 0. Only then is the file written
        // and the saved dialog shown.
        Host.grant(main, 0);
        Host.idleUntil("saved dialog", () -> latestDialog() != null && latestDialog().isShowing()
                && latestDialog().findViewById(R.id.dia_saved_big) != null);
        assertTrue(saved.length() > 0);
        // Saving also switches the picture's favorite heart on.
        assertEquals(R.drawable.fav_on, shadowOf(((ImageView) main.findViewById(R.id.fs_fav)).getDrawable()).getCreatedFromResId());
        Dialog dialog = latestDialog();
        dialog.findViewById(R.id.dia_saved_small).performClick();
        // The small button starts a chooser whose wrapped intent is ATTACH_DATA for the saved
        // file.
        Intent setAs = shadowOf(Host.app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals(saved.getAbsolutePath(), setAs.getData().getPath());
        dialog.findViewById(R.id.dia_save_wrap).performClick(); // don't show again
        dialog.findViewById(R.id.dia_close).performClick();
        // With the saved dialog switched off, the second save of 110 ends in the success toast
        // that save waits for. The server still counts 110 once.
        save(main);
        Host.idleUntil("counted", () -> backend.counter("Download", 110) == 1);

        // The storage permissions are revoked, so the share below has to ask again, with request
        // code 1.
        shadowOf(Host.app()).denyPermissions(STORAGE);
        Host.idleUntil("picture shown", () -> ((ImageView) main.findViewById(R.id.fs_cover)).getDrawable() instanceof BitmapDrawable);
        main.findViewById(R.id.fs_share).performClick();
        Host.grant(main, 1);
        Intent share = shadowOf(Host.app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://apps.example"));
        // A second share of the same picture: after both, the server's share counter for 110
        // stands at one.
        main.findViewById(R.id.fs_share).performClick();
        Host.idleUntil("share counted", () -> backend.counter("Shares", 110) == 1);

        // Downloads so far are 110 twice, and this save of 104 is the third, which is when the
        // first interstitial is requested.
        main.findViewById(R.id.fs_next).performClick();
        save(main); // third download
        assertEquals(interstitials + 1, InterstitialAd.REQUESTS.size());

        // 105 is the VIP picture. Save refuses it with a toast and shows the PLUS offer, which
        // closeOffer dismisses, and no download is counted.
        main.findViewById(R.id.fs_next).performClick();
        main.findViewById(R.id.save_fs).performClick();
        assertEquals("Für VIP Bilder musst du auf PLUS upgraden!", ShadowToast.getTextOfLatestToast());
        closeOffer();
        main.findViewById(R.id.fs_next).performClick();
        // Saving 103 twice brings the downloads to four and five, and the fifth requests the
        // second interstitial.
        save(main);
        save(main); // fifth save today, fifth download
        assertEquals(interstitials + 2, InterstitialAd.REQUESTS.size());
        // The sixth save is refused: the PLUS offer opens with the daily-limit text.
        main.findViewById(R.id.save_fs).performClick();
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof dialog_plus && d.isShowing()));
        assertTrue(Host.texts(latestDialog().getWindow().getDecorView()).contains("Heutiges Limit erreicht!"));
        Host.idle(500);
        // Repeated saves of one picture reach the server counter only once. 110 and 103 were each
        // saved twice but show 1, and the refused VIP picture shows 0.
        assertEquals(1, backend.counter("Download", 110));
        assertEquals(1, backend.counter("Download", 104));
        assertEquals(0, backend.counter("Download", 105));
        assertEquals(1, backend.counter("Download", 103));
        assertEquals(1, backend.counter("Shares", 110));
    }

    /** Taps save and waits for the toast that replaced the saved dialog. */
    static void save(MainActivity main) {
        // The toast count taken before the click tells a new toast apart from one already on
        // screen.
        int toasts = ShadowToast.shownToastCount();
        main.findViewById(R.id.save_fs).performClick();
        Host.idleUntil("saved", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals(main.getString(R.string.succeed_downloaded), ShadowToast.getTextOfLatestToast());
    }

    /** The PLUS offer shows; the user leaves it with Back and confirms. */
    static void closeOffer() {
        // Back on the offer does not close it directly. It brings up a confirmation, and that
        // dialog's positive button closes the offer.
        Dialog offer = latestDialog();
        assertTrue(offer instanceof dialog_plus);
        offer.onBackPressed();
        Host.idle(200);
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(200);
        assertFalse(offer.isShowing());
    }

    /** A finger lifts off the given star of the bar. */
    static void tapStar(SimpleRatingBar bar, int star) {
        // x is the centre of the chosen star among five equal slots. For a bar 500 pixels wide and
        // star 5: 500 × 4.5 / 5 = 450.
        float x = bar.getWidth() * (star - 0.5f) / 5;
        // Only a down and an up at the same point are sent, with no move, so the rating comes from
        // where the finger lifts.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 5, 0));
        Host.idle(100);
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void rate() throws Exception {
        MainActivity main = Host.startToMain();
        openPicture(main, "Animals", 0);
        Host.viewerMenu(main, "Bewerten");
        Dialog simple = latestDialog();
        assertTrue(simple instanceof dialog_rate_simple);
        // Five stars keep the simple dialog and show its confirm container. Its button opens the
        // store page and closes the dialog.
        tapStar(simple.findViewById(R.id.DialogBewertenRatingBar), 5);
        assertEquals(View.VISIBLE, simple.findViewById(R.id.DialogBewertenContainer).getVisibility());
        simple.findViewById(R.id.DialogBewertenBestaetigen).performClick();
        assertEquals("market://details?id=wap.desireapps.com.whatsappprofilbilder", shadowOf(Host.app()).getNextStartedActivity().getDataString());
        assertFalse(simple.isShowing());

        Host.viewerMenu(main, "Bewerten");
        // Three stars replace the simple dialog with dialog_rate, which asks for a written note.
        tapStar(latestDialog().findViewById(R.id.DialogBewertenRatingBar), 3);
        Dialog rate = latestDialog();
        assertTrue(rate instanceof dialog_rate);
        EditText note = rate.findViewById(R.id.DialogBewertenVerbesserungenText);
        View send = rate.findViewById(R.id.DialogBewertenVerbesserungenBestaetigen);
        note.setText("abc");
        // A three-letter note is rejected on the spot with a toast asking for more detail.
        send.performClick();
        assertEquals("More details, please.", ShadowToast.getTextOfLatestToast());
        note.setText("    ");
        // A note of spaces passes that check but ends in the issue_send toast, and the dialog
        // stays open.
        send.performClick();
        Host.idleUntil("error toast", () -> main.getString(R.string.issue_send).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(rate.isShowing());
        note.setText("Mehr Tiere bitte");
        send.performClick();
        Host.idleUntil("thanks toast", () -> main.getString(R.string.thanks_rate).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(rate.isShowing());
        List<String> records = backend.records();
        // The record stores the star count as a decimal, 3.0, next to the note text.
        assertTrue(records.toString(), records.stream().anyMatch(r -> r.contains("\"text\": \"Mehr Tiere bitte\", \"rating\": \"3.0\", \"answer\": \"1\"")));
    }

    @Test
    public void legal() throws Exception {
        MainActivity main = Host.startToMain();
        openPicture(main, "Animals", 0);
        Host.viewerMenu(main, "Rechtliches & Infos");
        Host.idleUntil("legal page", () -> main.findViewById(R.id.webview) != null);
        assertTrue(main.getSupportActionBar().isShowing());
        assertEquals("Rechtliches & Infos zur App", main.getSupportActionBar().getTitle());
        // The page the WebView last loaded is read through its Robolectric shadow.
        assertEquals("https://apps-studio.example/rechtliches/wap-en/", shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl());
        main.findViewById(R.id.KontaktiereUns).performClick();
        // The contact button starts a chooser that wraps a SENDTO intent, and the mail address is
        // the scheme-specific part of its data.
        Intent mail = shadowOf(Host.app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("hallo@apps-studio.example", mail.getData().getSchemeSpecificPart());

        Host.idle(100);
        // MainActivity.menu is a static reference to the options menu. Its detail item is visible
        // while the legal screen is open and hidden after it closes.
        MenuItem detail = MainActivity.menu.findItem(R.id.disclaimer_detail);
        assertTrue(detail.isVisible());
        shadowOf(main).clickMenuItem(R.id.disclaimer_detail);
        Host.idleUntil("detail page", () -> main.findViewById(R.id.HaftungsausschlussImpressum) != null);
        assertEquals("Haftungsausschluss & Rechtliches", main.getSupportActionBar().getTitle());
        main.findViewById(R.id.HaftungsausschlussLizensen).performClick();
        assertEquals("http://profile-pictures.example/lic/", shadowOf(Host.app()).getNextStartedActivity().getDataString());

        // Back leaves the detail page but keeps the legal page and restores its title.
        main.onBackPressed();
        Host.idle(300);
        assertNull(main.findViewById(R.id.HaftungsausschlussImpressum));
        assertNotNull(main.findViewById(R.id.webview));
        assertEquals("Rechtliches & Infos zur App", main.getSupportActionBar().getTitle());

        // A rotation rebuilds the legal screen with one page; closed, its pages go with it.
        MainActivity rotated = rotate(main);
        // Host.all collects the WebViews under additional_container. Exactly one means the
        // recreation did not stack a second page.
        assertEquals(1, Host.all(rotated.findViewById(R.id.additional_container), WebView.class).size());
        rotated.findViewById(R.id.zurueck1).performClick();
        Host.idle(300);
        assertNull(rotated.findViewById(R.id.webview));
        assertFalse(MainActivity.menu.findItem(R.id.disclaimer_detail).isVisible());
        // After closing, no frag_disclaimer is left in the support fragment manager.
        assertTrue(rotated.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof frag_disclaimer));
    }

    static MainActivity rotate(MainActivity main) {
        // Robolectric's shadow keeps the ActivityController in a field named controller. recreate
        // runs a configuration change and returns the new instance, which callers must use from
        // then on.
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(main), "controller");
        MainActivity rotated = (MainActivity) controller.recreate().get();
        Host.idle(300);
        return rotated;
    }

    @Test
    public void upload() throws Exception {
        MainActivity main = Host.startToMain();
        // 28 uploads earlier today
        main.getSharedPreferences("Uploads", 0).edit().putString("day", (String) DateFormat.format("yyyy-MM-dd", new Date())).putInt("daily_upload", 28).commit();
        // The stored day is today's date in yyyy-MM-dd form, so the count of 28 is read as today's
        // uploads.
        shadowOf(main).clickMenuItem(R.id.upload);
        Host.idleUntil("upload screen", () -> main.findViewById(R.id.upload_add) != null);
        assertEquals(main.getString(R.string.main_menu_upload), main.getSupportActionBar().getTitle());
        main.findViewById(R.id.upload_add).performClick();
        // Grants the permission request the upload screen made with code 100, after which the
        // picker is started.
        Host.grant(main, 100);
        File pictures = new File(Environment.getExternalStorageDirectory(), "DCIM");
        pictures.mkdirs();
        File big = new File(pictures, "big.png");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // setLength creates a 7,000,000-byte file without writing any content, and the size
            // check rejects it before any upload.
            f.setLength(7000000);
        }
        pick(main, big);
        assertEquals("Bild zu groß! Wähle eine Anderes", ShadowToast.getTextOfLatestToast());

        File mine = new File(pictures, "mine.png");
        // A real picture from the backend's data folder, so the decoder can read it.
        Files.copy(new File("stubs/backend/data/images/pic101.png").toPath(), mine.toPath());
        main.findViewById(R.id.upload_add).performClick();
        pick(main, mine);
        Host.idleUntil("details", () -> main.findViewById(R.id.frag_upload_details_rg) != null);
        TextView next = main.findViewById(R.id.frag_upload_details_button);
        next.performClick();
        assertEquals("Wähle bitte eine Option aus!", ShadowToast.getTextOfLatestToast());
        ((RadioGroup) main.findViewById(R.id.frag_upload_details_rg)).getChildAt(1).performClick();
        // Child 1 of the radio group is the option that leads to the name-or-link field and later
        // sends sourceIsLink as 1.
        Spinner spinner = main.findViewById(R.id.frag_upload_details_spinner);
        spinner.setSelection(2);
        Host.idle(200);
        // The spinner's text is kept so its category id can be looked up in
        // ThreadPoolAndBase.categories once the upload is sent.
        String category = (String) spinner.getSelectedItem();
        next.performClick();
        EditText edit = main.findViewById(R.id.frag_upload_details_edit);
        assertEquals(View.VISIBLE, edit.getVisibility());
        // abcd is rejected as a name or link. The full address set below is accepted.
        edit.setText("abcd");
        next.performClick();
        assertEquals("Bitte gebe deinen Name/Link ein!", ShadowToast.getTextOfLatestToast());
        edit.setText("https://example.org/me");
        next.performClick();
        Host.idleUntil("disclaimer", () -> main.findViewById(R.id.frag_upload_disclaimer_next) != null);
        main.findViewById(R.id.frag_upload_disclaimer_next).performClick();
        Host.idleUntil("server answer", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Danke! Upload Nr."));
        // The first record containing the upload key is the one this upload sent.
        String upload = backend.records().stream().filter(r -> r.contains("\"upload\"")).findFirst().get();
        int categoryId = ThreadPoolAndBase.categories.values().stream().filter(c -> c.getName().equals(category)).findFirst().get().getID();
        assertTrue(upload, upload.contains("\"source\": \"https://example.org/me\", \"categoryId\": \"" + categoryId + "\", \"sourceIsLink\": \"1\""));
        main.findViewById(R.id.frag_upload_final_next).performClick();
        Host.idle(300);
        // The final next button removes the upload fragments and restores the app name as the
        // title.
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.additional_container));
        assertEquals(main.getString(R.string.app_name), main.getSupportActionBar().getTitle());

        // A file that is no picture: the app says so and sends nothing. (A device's decoder gives
        // no bitmap for it; Robolectric's does so only when told.)
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File broken = new File(pictures, "broken.png");
        Files.write(broken.toPath(), "no picture".getBytes());
        // Records are counted beforehand, so the test can show that the unreadable file sent
        // nothing.
        int records = backend.records().size();
        shadowOf(main).clickMenuItem(R.id.upload);
        Host.idleUntil("upload screen", () -> main.findViewById(R.id.upload_add) != null);
        main.findViewById(R.id.upload_add).performClick();
        pick(main, broken);
        Host.idleUntil("details", () -> main.findViewById(R.id.frag_upload_details_rg) != null);
        ((RadioGroup) main.findViewById(R.id.frag_upload_details_rg)).getChildAt(1).performClick();
        ((Spinner) main.findViewById(R.id.frag_upload_details_spinner)).setSelection(2);
        Host.idle(200);
        main.findViewById(R.id.frag_upload_details_button).performClick();
        ((EditText) main.findViewById(R.id.frag_upload_details_edit)).setText("https://example.org/me");
        main.findViewById(R.id.frag_upload_details_button).performClick();
        Host.idleUntil("disclaimer", () -> main.findViewById(R.id.frag_upload_disclaimer_next) != null);
        main.findViewById(R.id.frag_upload_disclaimer_next).performClick();
        Host.idleUntil("error", () -> "Bild kann nicht gelesen werden! Wähle eine Anderes".equals(ShadowToast.getTextOfLatestToast()));
        Host.idle(300);
        assertEquals(records, backend.records().size());
        main.findViewById(R.id.frag_upload_final_next).performClick();

        shadowOf(main).clickMenuItem(R.id.upload); // the 31st upload today
        Host.idleUntil("upload screen", () -> main.findViewById(R.id.upload_add) != null);
        main.findViewById(R.id.upload_add).performClick();
        pick(main, mine);
        // The limit check happens as soon as the picture is picked: 28 stored, plus the sent
        // upload and the unreadable attempt, make this the 31st.
        assertEquals("Limit erreicht, bitte versuche es morgen nochmal", ShadowToast.getTextOfLatestToast());
    }

    /** The picker, started for one image, hands back file. */
    static void pick(MainActivity main, File file) {
        // The application's started-activity queue is read once and discarded, so later reads of
        // it start after this picker launch.
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(Host.app()).getNextStartedActivity();
        // The upload screen asks the picker for request code 2000 and a limit of one image.
        assertEquals(2000, picker.requestCode);
        assertEquals(AlbumSelectActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(1, picker.intent.getIntExtra(Constants.INTENT_EXTRA_LIMIT, 0));
        ArrayList<Image> images = new ArrayList<>();
        images.add(new Image(1, file.getName(), file.getPath()));
        // The result mirrors what the picker returns: RESULT_OK with a one-element Image list
        // under INTENT_EXTRA_IMAGES.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(Constants.INTENT_EXTRA_IMAGES, images));
        Host.idle(200);
    }

    @Test
    public void gift() throws Exception {
        // Installing this package before launch decides what page 1 shows: the wss wrap is hidden
        // and the whb wrap is visible.
        Host.installPackage("com.desireapps.statussprueche");
        MainActivity main = Host.startToMain();
        shadowOf(main).clickMenuItem(R.id.gift);
        Host.idleUntil("gift", () -> main.getSupportFragmentManager().findFragmentByTag("gift") != null);
        Dialog gift = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("gift")).getDialog();
        Host.idleUntil("start page", () -> gift.findViewById(R.id.gift_start_button) != null);
        gift.findViewById(R.id.gift_start_button).performClick();
        Host.idle(500);
        ViewPager pages = gift.findViewById(R.id.gift_vp);
        assertEquals(1, pages.getCurrentItem());
        assertEquals(View.GONE, gift.findViewById(R.id.wss_wrap).getVisibility());
        assertEquals(View.VISIBLE, gift.findViewById(R.id.whb_wrap).getVisibility());
        gift.findViewById(R.id.gift_ad_whbapp).performClick();
        assertTrue(shadowOf(Host.app()).getNextStartedActivity().getDataString().contains("id=com.desireapps.whb"));
        // installed in the store, then back to the app
        Host.installPackage("com.desireapps.whb");
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(main), "controller");
        // Pausing and resuming the activity is what lets the dialog notice the newly installed
        // package and move on to page 2.
        controller.pause().resume();
        Host.idle(500);
        assertEquals(2, pages.getCurrentItem());
        gift.findViewById(R.id.gift_final_button).performClick();
        Host.idle(200);
        assertFalse(gift.isShowing());
        assertTrue(main.getSharedPreferences("gift", 0).getBoolean("gift", false));
        assertFalse(MainActivity.menu.findItem(R.id.gift).isVisible());
        // Once the gift is claimed, its menu item is hidden and the category item must show as an
        // action button.
        assertTrue(((MenuItemImpl) MainActivity.menu.findItem(R.id.category)).requiresActionButton());

        // Viewing a picture after the gift must add no banner ad request; the starting count is
        // taken before the picture opens.
        int ads = AdView.REQUESTS.size();
        openPicture(main, "Animals", 0);
        Host.idleUntil("picture shown", () -> ((ImageView) main.findViewById(R.id.fs_cover_big)).getDrawable() instanceof BitmapDrawable);
        Host.idle(300);
        assertEquals(ads, AdView.REQUESTS.size());
    }

    @Test
    @Config(qualifiers = "de")
    public void connectionLost() throws Exception {
        MainActivity main = Host.startToMain();
        // The shadow lets the test set the active network. Each change is announced with a
        // CONNECTIVITY_ACTION broadcast, which the app reacts to.
        ConnectivityManager manager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager connectivity = shadowOf(manager);
        // The original network info is kept so the online state can be restored afterwards.
        NetworkInfo online = manager.getActiveNetworkInfo();
        View screen = main.findViewById(android.R.id.content);
        connectivity.setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.idleUntil("snackbar", () -> Host.texts(screen).contains("Bitte überprüfe dein Internet"));
        connectivity.setActiveNetworkInfo(online);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.idleUntil("snackbar gone", () -> !Host.texts(screen).contains("Bitte überprüfe dein Internet"));

        File offline = new File(Environment.getExternalStorageDirectory(), "Profilbilder/.Offline");
        offline.mkdirs();
        // Empty index and content files in the offline folder are enough for the app to offer
        // offline mode when the connection drops.
        new File(offline, "IndexList.desire").createNewFile();
        new File(offline, "ContentList.desire").createNewFile();
        connectivity.setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.idleUntil("offline offer", () -> Host.texts(screen).contains("Keine Internetverbindung! Soll der Offlinemodus gestartet werden?"));
        assertTrue(Host.texts(screen).contains("JA"));

        // Picasso still loads pictures after these network changes.
        openPicture(main, "Tiere", 0);
        Host.idleUntil("picture shown", () -> ((ImageView) main.findViewById(R.id.fs_cover_big)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void plusMemberOfflineData() throws Exception {
        // Marks the purchase as already made before launch, so the PLUS offer can restore it.
        BillingStandIn.markBought("0002");
        MainActivity main = Host.startToMain();
        shadowOf(main).clickMenuItem(R.id.plus_menu); // the PLUS offer restores the purchase
        // The menu title switching to the member text shows that the restore finished, but the
        // offer still has to be closed.
        Host.idleUntil("PLUS", () -> main.getString(R.string.main_menu_plus_member).equals(MainActivity.menu.findItem(R.id.plus_menu).getTitle().toString()));
        closeOffer();

        shadowOf(main).clickMenuItem(R.id.plus_menu);
        Dialog member = latestDialog();
        // With PLUS, the same menu item opens the member dialog instead of the offer.
        assertTrue(member instanceof dialog_plus_member);
        Switch data = member.findViewById(R.id.offline);
        assertFalse(data.isChecked());
        // A picture whose file can't be written is left out.
        File offline = new File(Environment.getExternalStorageDirectory(), "Profilbilder/.Offline");
        // mkdirs creates pic103.png as a folder with a child inside, so nothing can be written at
        // that path.
        assertTrue(new File(offline, "GeneralContent/pic103.png/in-the-way").mkdirs());
        member.findViewById(R.id.off).performClick();
        // Grants the permission request made with code 231, then confirms the download question.
        Host.grant(main, 231);
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idleUntil("offline data", data::isChecked);
        // The last ProgressDialog shown belongs to the download. It ends dismissed and still holds
        // its final message.
        Dialog progress = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).reduce((a, b) -> b).get();
        assertFalse(progress.isShowing());
        assertEquals("Aufr\u00e4umen...", ((TextView) progress.findViewById(android.R.id.message)).getText().toString());
        // Each list file and the sample pictures must exist with content. pic103 is not checked,
        // since it could not be written.
        for (String name : new String[]{"IndexList.desire", "ContentList.desire", "Top250List.desire", "NewcomerList.desire", "IndexContent/1.jpg", "GeneralContent/pic105.png"}) {
            assertTrue(name, new File(offline, name).length() > 0);
        }
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        member.findViewById(R.id.member_ok).performClick();
        assertFalse(member.isShowing());

        shadowOf(main).clickMenuItem(R.id.plus_menu);
        Dialog again = latestDialog();
        assertTrue(((Switch) again.findViewById(R.id.offline)).isChecked());
        // With data on the device, the same control deletes it after confirmation and unchecks the
        // switch.
        again.findViewById(R.id.off).performClick();
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(200);
        assertFalse(new File(offline, "IndexList.desire").exists());
        assertFalse(new File(offline, "GeneralContent/pic105.png").exists());
        assertFalse(((Switch) again.findViewById(R.id.offline)).isChecked());

        // The Top 250 list comes without pictures: the download ends, the progress goes. The
        // picture list's scores that don't parse count as 0 and don't stop it before.
        try (Backend.Faulty faulty = Backend.Faulty.answering(Map.of("getImages.php", Backend.pictureWithBadScores("Nina"), "getTop50.php", "{}"))) {
            again.findViewById(R.id.off).performClick();
            ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Host.idleUntil("download started", () -> latestDialog() instanceof ProgressDialog);
            Dialog failing = latestDialog();
            Host.idleUntil("download ended", () -> !failing.isShowing());
            // Both faulty endpoints must have answered once, which shows the picture list was
            // handled before the empty Top list ended the download.
            assertEquals(2, faulty.answered());
        }
        // ContentList is still written from the picture list despite the unparseable scores, and
        // the switch stays off after the failed run.
        assertTrue(new File(offline, "ContentList.desire").length() > 0);
        assertFalse(((Switch) again.findViewById(R.id.offline)).isChecked());
    }
}
