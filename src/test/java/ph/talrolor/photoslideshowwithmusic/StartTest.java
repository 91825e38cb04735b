/*
 * Checks the app's start: the splash that makes the app folder and hands over to home, the home
 * screen's buttons, its ad or logo by network state, and the log written when a notification is
 * opened. setUp gives each test a fresh device. Started activities are read back with
 * Device.nextIntent rather than run.
 */
package ph.talrolor.photoslideshowwithmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;

import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/** The app's start, the home screen and push. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        Device.setUp();
    }

    @Test
    public void splashMakesTheAppFolderThenOpensHomeAfterThreeSeconds() {
        Robolectric.buildActivity(SplashScreen.class).setup();
        File folder = new File(Environment.getExternalStorageDirectory(), "Photo Slideshow With Music");
        // The splash makes the folder, with tempM inside, on external storage while it starts.
        assertTrue(new File(folder, "tempM").isDirectory());
        // 2900 ms is just short of the splash's 3 s, so there is no intent yet, and 100 ms more
        // reaches it.
        Device.idle(2900);
        assertNull(Device.nextIntent());
        Device.idle(100);
        assertEquals(HomeScreen.class.getName(), Device.nextIntent().getComponent().getClassName());
    }

    @Test
    public void homeButtonsSendTheirIntentsAndBackEndsTheProcess() {
        HomeScreen home = Device.start();
        home.findViewById(R.id.btnNew).performClick();
        assertEquals(SelectImageScreen.class.getName(), Device.nextIntent().getComponent().getClassName());
        home.findViewById(R.id.btnMycreation).performClick();
        assertEquals(MyVideoListActivity.class.getName(), Device.nextIntent().getComponent().getClassName());

        home.findViewById(R.id.btnShare).performClick();
        Intent chooser = Device.nextIntent();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text holds the store's details link for the app's package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=ph.talrolor.photoslideshowwithmusic"));

        home.findViewById(R.id.btnRateus).performClick();
        // By default Robolectric doesn't check that an intent resolves, so the market: links are
        // recorded as they are.
        assertEquals("market://details?id=ph.talrolor.photoslideshowwithmusic", Device.nextIntent().getDataString());
        home.findViewById(R.id.btnMore).performClick();
        assertEquals("market://developer?id=Sample Studio", Device.nextIntent().getDataString());

        // Back ends the process, which this test environment reports as Device.Exit.
        assertThrows(Device.Exit.class, home::onBackPressed);
    }

    @Test
    public void rateAndMoreOpenTheWebPageWhereNoStoreAnswers() {
        HomeScreen home = Device.start();
        // A browser, and no store app: the market scheme finds no activity.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(browser, web);

        home.findViewById(R.id.btnRateus).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=ph.talrolor.photoslideshowwithmusic&hl=en", Device.nextIntent().getDataString());
        home.findViewById(R.id.btnMore).performClick();
        assertEquals("https://play.google.com/store/apps/developer?id=Sample Studio&hl=en", Device.nextIntent().getDataString());
    }

    @Test
    public void theAdShowsWithANetworkAndTheLogoWithout() {
        HomeScreen home = Device.start();
        // The default test network is connected, so the ad shows and the logo is hidden.
        assertEquals(View.VISIBLE, home.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.logo).getVisibility());

        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a home screen started now shows the logo in place of the ad.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        home = Device.start();
        assertEquals(View.GONE, home.findViewById(R.id.adView).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.logo).getVisibility());
    }

    @Test
    public void anOpenedNotificationLogsItsCustomKeyAndButton() throws Exception {
        // A notification with customkey in its additional data and an action id logs both under
        // the tag Noti.
        OneSignal.handleNotificationOpened(new JSONObject("{\"additionalData\": {\"customkey\": \"sale\"}, \"actionId\": \"buy\"}"));
        assertTrue(logged("customkey set with value: sale"));
        assertTrue(logged("Button pressed with id: buy"));

        ShadowLog.clear();
        // Without customkey or an action id, neither message is logged.
        OneSignal.handleNotificationOpened(new JSONObject("{\"additionalData\": {\"other\": 1}}"));
        OneSignal.handleNotificationOpened(new JSONObject("{}"));
        assertFalse(logged("customkey"));
        assertFalse(logged("Button pressed"));
    }

    private static boolean logged(String text) {
        // True when any message logged under Noti contains this text.
        return ShadowLog.getLogsForTag("Noti").stream().anyMatch(log -> log.msg.contains(text));
    }
}
