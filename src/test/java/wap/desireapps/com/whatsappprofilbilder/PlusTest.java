/*
 * Drives the PLUS flow under Robolectric: each test reaches MainActivity through Host, opens the
 * offer dialog from the menu or the viewer's save gate, then checks which page is drawn, what the
 * "plus" preferences hold and which backend requests were made. The static helpers are shared by
 * all four tests. openOffer and waitForPage return a dialog whose page has settled, answerPurchase
 * replays the billing round trip into MainActivity, and plus reads the flag that every PLUS effect
 * is checked against.
 */
package wap.desireapps.com.whatsappprofilbilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vending.billing.BillingStandIn;
import com.android.vending.billing.BillingStandInBuyActivity;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import wap.desireapps.com.whatsappprofilbilder.Helper.ThreadPoolAndBase;
import wap.desireapps.com.whatsappprofilbilder.Helper.dialog_plus;
import wap.desireapps.com.whatsappprofilbilder.Helper.dialog_plus_member;

/** The PLUS offer, and the PLUS purchase, restore and effects. */
@RunWith(RobolectricTestRunner.class)
public class PlusTest extends AppTestBase {

    /** Opens the offer from the menu's PLUS entry and waits until it shows a page. */
    static Dialog openOffer(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.plus_menu);
        return waitForPage(ShadowDialog.getLatestDialog());
    }

    /**
     * A page counts as settled once the layout_include view is gone or plus_activated is present.
     * The second case covers an offer that opens straight into the activated view. The same dialog
     * is returned so callers can chain on it.
     */
    static Dialog waitForPage(Dialog offer) {
        Host.idleUntil("offer page", () -> offer.findViewById(R.id.layout_include) == null || offer.findViewById(R.id.plus_activated) != null);
        return offer;
    }

    /**
     * The cast is unchecked, so the id must name a TextView inside that dialog; an id that is not
     * there ends in a NullPointerException.
     */
    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The purchase screen the app started (request 1001) answers; its result goes back to MainActivity. */
    static void answerPurchase(MainActivity main) {
        // The code check ensures the last IntentSender started was the purchase and not some other
        // sender.
        ShadowActivity.IntentSenderRequest request = shadowOf(main).getLastIntentSenderRequest();
        assertEquals(1001, request.requestCode);
        request.send();
        BillingStandInBuyActivity buy = Host.follow(BillingStandInBuyActivity.class);
        // The buy activity's result code and intent go to MainActivity under the original request
        // code, so the app's own result handling runs as it would after a real purchase screen;
        // the idle then gives its follow-up work time.
        shadowOf(main).callOnActivityResult(request.requestCode, shadowOf(buy).getResultCode(), shadowOf(buy).getResultIntent());
        Host.idle(200);
    }

    /**
     * Every recorded request is matched by its ending only, so a path matches whatever the host. A
     * request carrying a query matches only when the query is part of the end, as at the Top 250
     * check.
     */
    static boolean requested(String end) {
        return backend.requests().stream().anyMatch(r -> r.endsWith(end));
    }

    /**
     * Mode 0 is MODE_PRIVATE; a missing key reads as false, so a fresh install counts as no PLUS.
     */
    static boolean plus(MainActivity main) {
        return main.getSharedPreferences("plus", 0).getBoolean("plus", false);
    }

    @Test
    @Config(qualifiers = "de")
    public void plusOffer() throws Exception {
        // The "de" qualifier sets the German locale, which the price text, the dialog wording and
        // the country code all follow.
        assertEquals("DE", ThreadPoolAndBase.getLanguage());
        MainActivity main = Host.startToMain();
        Dialog offer = openOffer(main);

        // getValues is asked and stored; SalesPageChance 1 draws sp1 with its 30-minute timer.
        assertTrue(requested("/getValues.php"));
        SharedPreferences values = main.getSharedPreferences("plus", 0);
        assertEquals(6, values.getInt("downloadLimit", 0));
        assertEquals("3", values.getString("triggerDL", null));
        assertEquals("1;2;3;4;5", values.getString("sort", null));
        assertEquals(1, values.getInt("type", -1));
        assertEquals("Jetzt nur 1,99 €", text(offer, R.id.textView34));
        // The timer starts at 30 minutes, so any text beginning "Gilt noch 29:" shows it started
        // and has ticked at least once.
        Host.idleUntil("countdown", () -> text(offer, R.id.sp1_timer).startsWith("Gilt noch 29:"));

        // Exit asks first: ZURÜCK keeps the offer; Back asks the same, BIS GLEICH closes it.
        offer.findViewById(R.id.plus_exit).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(text(confirm, android.R.id.message).startsWith("Du hast nur noch wenige Minuten Zeit"));
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idle(50);
        assertFalse(confirm.isShowing());
        assertTrue(offer.isShowing());
        // Back on the dialog goes through the same confirmation instead of closing the offer at
        // once.
        offer.onBackPressed();
        AlertDialog back = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(text(back, android.R.id.message).startsWith("Du hast nur noch wenige Minuten Zeit"));
        back.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(50);
        assertFalse(offer.isShowing());

        // The buy button closes the offer and starts the Play purchase (request 1001).
        Dialog again = openOffer(main);
        again.findViewById(R.id.sp1_buy).performClick();
        assertFalse(again.isShowing());
        // Only the start of the purchase is checked here; the answer to it is tested in
        // plusPurchase.
        assertEquals(1001, shadowOf(main).getLastIntentSenderRequest().requestCode);
    }

    @Test
    public void plusOfferPages() throws Exception {
        MainActivity main = Host.startToMain();
        SharedPreferences values = main.getSharedPreferences("plus", 0);

        // A failed getValues gives sp1.
        String port = System.getProperty("https.proxyPort");
        // Pointing the HTTPS proxy at port 1 makes the getValues call fail. openOffer waits for a
        // page, so the failure has already happened when the port is put back.
        System.setProperty("https.proxyPort", "1");
        Dialog failed = openOffer(main);
        System.setProperty("https.proxyPort", port);
        assertNotNull(failed.findViewById(R.id.sp1_buy));
        failed.dismiss();

        // sp1 after its 30 minutes switches to sp3 and stays there.
        values.edit().putLong("time", System.currentTimeMillis() - 31 * 60 * 1000).apply();
        Dialog late = openOffer(main);
        Host.idleUntil("sp3", () -> late.findViewById(R.id.sp3_buy) != null);
        // The stored finished flag is what keeps later openings on sp3, as the reopening below
        // shows.
        assertTrue(values.getBoolean("finished", false));
        // Outside Germany the buy buttons only say so.
        late.findViewById(R.id.sp3_buy).performClick();
        // This test has no "de" qualifier, so the buy button only shows a toast and starts no
        // purchase.
        assertEquals("Sorry! Not available in your Country!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getLastIntentSenderRequest());
        late.dismiss();
        Dialog sp3 = openOffer(main);
        assertEquals("Für nur 3,99 €", text(sp3, R.id.sp3_txt));
        assertNull(sp3.findViewById(R.id.sp1_buy));
        sp3.dismiss();

        // sp2: the partner apps that are not installed, with an install list, help and back.
        values.edit().putBoolean("finished", false).putInt("type", 0).apply();
        Dialog sp2 = openOffer(main);
        assertNotNull(sp2.findViewById(R.id.pls_buy));
        sp2.findViewById(R.id.pls_free).performClick();
        Host.idleUntil("install list", () -> sp2.findViewById(R.id.app_list) != null
                && ((ListView) sp2.findViewById(R.id.app_list)).getAdapter() != null);
        // Two partner apps are missing at this point, and the remaining-count text follows that
        // number.
        assertEquals(2, ((ListView) sp2.findViewById(R.id.app_list)).getAdapter().getCount());
        assertEquals("Installiere diese 2 Apps noch und PLUS gehört dir!", text(sp2, R.id.plus_remaining));
        sp2.findViewById(R.id.plus_help).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertNotNull(help.findViewById(R.id.plus_help_buy));
        help.findViewById(R.id.plus_help_okay).performClick();
        assertFalse(help.isShowing());
        sp2.findViewById(R.id.plus_back).performClick();
        waitForPage(sp2);
        assertNotNull(sp2.findViewById(R.id.pls_free));
        sp2.dismiss();

        // One app left: the single-app page. None left: PLUS, as the app's own rule has it.
        Host.installPackage("com.example.partner.quotes");
        Dialog single = openOffer(main);
        assertNull(single.findViewById(R.id.pls_buy));
        single.findViewById(R.id.app_wrap).performClick();
        // Tapping the app opens its store page and closes the offer.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.partner.wallpapers",
                shadowOf(Host.app()).getNextStartedActivity().getDataString());
        assertFalse(single.isShowing());
        Host.installPackage("com.example.partner.wallpapers");
        Dialog done = openOffer(main);
        // Once the last missing app is installed, opening the offer grants PLUS with no purchase
        // at all.
        assertNotNull(done.findViewById(R.id.plus_activated));
        assertTrue(plus(main));
    }

    @Test
    @Config(qualifiers = "de")
    public void plusPurchase() throws Exception {
        MainActivity main = Host.startToMain();
        // Granting storage access up front keeps the save from stopping at a permission prompt.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.clicker).performClick();
        // A non-empty AdView.REQUESTS shows a banner was requested, the baseline for the ad-free
        // check later.
        Host.idleUntil("viewer with banner", () -> main.findViewById(R.id.save_fs) != null && !AdView.REQUESTS.isEmpty());
        // Steps at most ten pictures forward to reach id 105, the one behind the VIP gate. The
        // bound stops endless clicking, and the assert after the loop fails if 105 was never
        // shown.
        for (int i = 0; i < 10 && ThreadPoolAndBase.getShowing().getId() != 105; i++) {
            main.findViewById(R.id.fs_next).performClick();
        }
        assertEquals(105, ThreadPoolAndBase.getShowing().getId());

        // The VIP gate opens the offer; unpaid, the purchase gives no PLUS.
        main.findViewById(R.id.save_fs).performClick();
        Dialog offer = waitForPage(ShadowDialog.getLatestDialog());
        offer.findViewById(R.id.sp1_buy).performClick();
        answerPurchase(main);
        assertFalse(plus(main));

        // Bought: the purchase result gives PLUS.
        BillingStandIn.markBought("0002");
        main.findViewById(R.id.save_fs).performClick();
        waitForPage(ShadowDialog.getLatestDialog()).findViewById(R.id.sp1_buy).performClick();
        answerPurchase(main);
        assertTrue(plus(main));

        // Neither the VIP gate nor the used-up daily limit stops a save now; it loads nobrand/.
        main.getSharedPreferences("fav_count", 0).edit().putInt(new SimpleDateFormat("yyyyMMdd").format(new Date()), 10).apply();
        main.findViewById(R.id.save_fs).performClick();
        Host.idleUntil("nobrand download", () -> requested("/nobrand/pic105.png"));
        Dialog latest = ShadowDialog.getLatestDialog();
        // The offer dialog may still be the latest dialog object, but it must not be showing.
        assertFalse(latest instanceof dialog_plus && latest.isShowing());

        // The viewer, opened anew, shows nobrand/ pictures and requests no banner.
        main.onBackPressed();
        // Clearing the recorded requests lets the isEmpty check below prove that the new viewer
        // asked for no banner.
        AdView.REQUESTS.clear();
        main.findViewById(R.id.clicker).performClick();
        Host.idle(200);
        Host.idleUntil("picture shown", () -> main.findViewById(R.id.fs_cover_big) != null
                && ((ImageView) main.findViewById(R.id.fs_cover_big)).getDrawable() instanceof BitmapDrawable);
        Host.idle(300);
        // The nobrand/ path must match the picture currently shown, not only picture 105.
        assertTrue(requested("/nobrand/" + ThreadPoolAndBase.getShowing().getPicName()));
        assertTrue(AdView.REQUESTS.isEmpty());
        main.onBackPressed();

        // The discover tab offers the Top 250 and asks for 251.
        assertEquals("TOP\n-250-", ((TextView) main.findViewById(R.id.frag_2_50)).getText().toString());
        main.findViewById(R.id.cover_top50).performClick();
        // The query asks for 251 entries while the label reads 250; both are checked as the app
        // builds them.
        Host.idleUntil("top 250", () -> requested("getTop50.php?countryCode=DE&limit=251"));
        assertEquals("Top 250 Bilder", ((TextView) main.findViewById(R.id.tab_special_name)).getText().toString());
        Host.idleUntil("top 250 list", () -> ((RecyclerView) main.findViewById(R.id.top50_list)).getAdapter() != null);

        // The next launch shows the PLUS badge.
        Host.newProcess();
        Splashscreen splash = Host.launch(new Intent(Host.app(), Splashscreen.class));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.pls_Splash).getVisibility());
    }

    @Test
    public void plusRestore() {
        MainActivity main = Host.startToMain();
        // Opening the offer asks Play what is owned: nothing, so nothing changes.
        openOffer(main).dismiss();
        Host.idle(300);
        assertFalse(plus(main));

        // Product "0003" is marked owned, and no purchase flow runs after it.
        BillingStandIn.markBought("0003");
        openOffer(main);
        // PLUS is expected to appear only because opening the offer restores what Play reports as
        // owned.
        Host.idleUntil("restored", () -> plus(main));
        // The menu's PLUS entry now leads to the membership, not to the offer.
        shadowOf(main).clickMenuItem(R.id.plus_menu);
        assertTrue(ShadowDialog.getLatestDialog() instanceof dialog_plus_member);
    }
}
