/*
 * JUnit runs startBackend once per test class and installApp before each test. Each test thus
 * starts with a new process, a fresh install, no billing purchases and no recorded ad requests,
 * while sharing one backend server.
 */
package wap.desireapps.com.whatsappprofilbilder;

import com.android.vending.billing.BillingStandIn;
import com.google.android.gms.ads.AdView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

/** The backend stand-in for a test class, and a freshly installed app for each test. */
public abstract class AppTestBase {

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
    public void installApp() {
        Host.newProcess();
        Host.install();
        BillingStandIn.clearPurchases();
        AdView.REQUESTS.clear();
    }
}
