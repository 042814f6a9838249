/*
 * Simulates the platform for Robolectric tests: it grants install-time permissions, binds the
 * in-app billing service to BillingStandIn, resets the app's static fields as a new process would,
 * answers permission prompts and starts the activities the app asks for. idleUntil is the clock
 * the other waiting helpers share. It alternates moving the paused main looper forward with real
 * sleeps, so background threads can deliver their results. follow, startToMain, idle and
 * viewerMenu all wait through it. texts, all and find walk a view tree depth-first, so they return
 * results in layout order.
 */
package wap.desireapps.com.whatsappprofilbilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.BillingStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import wap.desireapps.com.whatsappprofilbilder.Fragments.frag_splash;
import wap.desireapps.com.whatsappprofilbilder.Helper.ThreadPoolAndBase;

/**
 * Does the host's part for the start example and the tests: what Android does on install and
 * launch, and the main looper that Robolectric leaves to its caller.
 */
public class Host {

    public static Application app() {
        // Every shadow call in this class goes through this one application object, so started
        // activities and granted permissions are recorded in one place for the whole test.
        return RuntimeEnvironment.getApplication();
    }

    /** Install-time permissions, as Android grants them on install. */
    public static void install() {
        // The grants are recorded on the application shadow, so they hold for every activity
        // launched later in the same test.
        shadowOf(app()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // A bindService call with an intent equal to this one, same action and package, is
        // answered with the binder below.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // The service is created once and its binder is taken once, so every later bind gets the
        // same binder instance.
        IBinder binder = Robolectric.buildService(BillingStandIn.class).create().get().onBind(bind);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", BillingStandIn.class.getName()), binder);
    }

    /** The app's statics live as long as the JVM here; a new process starts without them. */
    public static void newProcess() {
        // Each field reset here is static in the app and would otherwise carry the previous
        // launch's state, such as a filled mainList, into the next launch.
        Splashscreen.start = false;
        frag_splash.progressBar = null;
        ThreadPoolAndBase.mainList = new ArrayList<>();
        // This list is cleared in place rather than replaced, so any code still holding the old
        // reference also sees it empty.
        ThreadPoolAndBase.categories.clear();
        ThreadPoolAndBase.user_categories = new ArrayList<>();
        ThreadPoolAndBase.newImages = null;
        ThreadPoolAndBase.top50List = null;
        ThreadPoolAndBase.newcomerList = null;
        ThreadPoolAndBase.pic_of_day = null;
        ThreadPoolAndBase.unseenList = null;
        ThreadPoolAndBase.showing = null;
        MainActivity.acti = null;
        MainActivity.context = null;
    }

    /** Runs the main looper, with real time for the background threads, until the condition holds. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        // The deadline is 30 seconds of wall-clock time, not looper time, because idleFor advances
        // only the paused clock while the network threads run in real time.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            // The check comes before each round, so a condition that never holds fails the test
            // with the given label instead of hanging it.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Each round moves the looper 50 ms forward, running due messages and posted delays.
            // It then sleeps 20 ms of real time, so looper time runs ahead of real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // idleUntil declares no checked exceptions, so the interrupt is rethrown
                // unchecked.
                throw new RuntimeException(e);
            }
        }
    }

    public static void idle(long millis) {
        // For idle(200) the loop runs roughly three rounds of about 70 ms of real time each, which
        // moves looper time forward by around 150 ms.
        long end = System.currentTimeMillis() + millis;
        idleUntil("time", () -> System.currentTimeMillis() >= end);
    }

    public static Splashscreen launch(Intent intent) {
        // setup takes the splash through create, start, resume and visible before returning;
        // nothing is idled, so work it posts waits for the caller.
        return Robolectric.buildActivity(Splashscreen.class, intent).setup().get();
    }

    /** Starts the activity that the app asked for last, as Android would. */
    public static <T extends Activity> T follow(Class<T> type) {
        idleUntil(type.getSimpleName() + " started", () -> {
            // peek leaves the intent queued, so the wait keeps polling. An intent for another
            // activity at the head of the queue keeps this wait failing until the timeout.
            Intent next = shadowOf(app()).peekNextStartedActivity();
            return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName());
        });
        // getNextStartedActivity consumes the intent that the peek matched, so a second follow
        // waits for a new start.
        return Robolectric.buildActivity(type, shadowOf(app()).getNextStartedActivity()).setup().get();
    }

    /**
     * Launches the app and brings it to MainActivity; on a first start it presses "Go" in the
     * category picker with the picker's own choice.
     */
    public static MainActivity startToMain() {
        Splashscreen splash = launch(new Intent(app(), Splashscreen.class));
        // Either outcome ends the wait: a first start shows the picker's Go button, while a later
        // start asks for MainActivity directly.
        idleUntil("picker or main", () -> splash.findViewById(R.id.cat_pre_go) != null || shadowOf(app()).peekNextStartedActivity() != null);
        if (splash.findViewById(R.id.cat_pre_go) != null) {
            splash.findViewById(R.id.cat_pre_go).performClick();
        }
        return follow(MainActivity.class);
    }

    /** The visible texts under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A view that is not VISIBLE, whether GONE or INVISIBLE, hides its whole subtree, so its
        // children are not visited.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Empty texts are skipped, so a row with "Animals" and an empty label yields just
        // ["Animals"]. Buttons are TextViews, so their labels are included too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The user allows the permissions the activity asked for with requestCode, as the system prompt answers. */
    public static void grant(Activity activity, int requestCode) {
        answer(activity, requestCode, PackageManager.PERMISSION_GRANTED);
    }

    /** The user refuses the permissions the activity asked for with requestCode. */
    public static void deny(Activity activity, int requestCode) {
        answer(activity, requestCode, PackageManager.PERMISSION_DENIED);
    }

    private static void answer(Activity activity, int requestCode, int result) {
        // Only the latest request is checked, so the prompt being answered must belong to
        // requestCode.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(requestCode, request.requestCode);
        // The permission request is also queued as a started activity. Consuming it here, and
        // again from the activity below, keeps it away from follow and peek-based waits.
        Intent prompt = shadowOf(app()).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", prompt.getAction());
        shadowOf(activity).getNextStartedActivityForResult();
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Permissions are recorded as granted only on a grant, so after a refusal later
            // permission checks still fail.
            shadowOf(app()).grantPermissions(request.requestedPermissions);
        }
        // One result per requested name, all the same: for two permissions a refusal sends
        // [DENIED, DENIED].
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        // The names and results go under the extra keys the platform's permission prompt uses for
        // its reply.
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    /** Another app is installed on the device. */
    public static void installPackage(String packageName) {
        PackageInfo info = new PackageInfo();
        // Only the package name is filled in.
        info.packageName = packageName;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** Opens the viewer's popup menu and taps the entry titled title. */
    public static void viewerMenu(Activity activity, String title) {
        activity.findViewById(R.id.menu_fs).performClick();
        // The pause lets the popup window attach before the window manager is searched.
        idle(200);
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        // The popup is its own window, not part of the activity's views, so it is taken as the
        // last view the window manager holds.
        ListView list = find(windows.getViews().get(windows.getViews().size() - 1), ListView.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(title)) {
                // Passing the row, its position and its id drives the list's item listener as a
                // tap would.
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                idle(200);
                return;
            }
        }
        // The failure lists the entries that were visible.
        throw new AssertionError(title + " not in " + texts(list));
    }

    /** Every view of type under view. */
    public static <T extends View> List<T> all(View view, Class<T> type) {
        List<T> out = new ArrayList<>();
        // The view itself comes first when it matches, then its children depth-first.
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return out;
    }

    public static <T extends View> T find(View view, Class<T> type) {
        List<T> found = all(view, type);
        // The first match in layout order, or null when there is none.
        return found.isEmpty() ? null : found.get(0);
    }
}
