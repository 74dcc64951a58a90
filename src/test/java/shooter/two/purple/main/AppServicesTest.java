/*
 * Checks the app-wide services started at launch, mostly by reading what they logged through
 * Robolectric's ShadowLog. Application.onCreate is re-run by hand to test the logging preference,
 * the AppsFlyer start and a process-wide uncaught-exception handler that relaunches the home
 * activity and then hands the error on. Building the activity is shown to start Firebase
 * Analytics, and QaTool is checked against the device's ANDROID_ID. The default exception handler
 * is saved before each test and restored after it, because tests here replace it for the whole
 * process.
 */
package shooter.two.purple.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.nortarix.global_module.Logger;
import com.nortarix.global_module.utils.SharedPreferncesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import shooter.two.purple.Statics;

@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Holds the handler found before the test, so tearDown can put it back and later tests do not
     * inherit the one installed here.
     */
    private Thread.UncaughtExceptionHandler mDefault;

    @Before
    public void setUp() throws Exception {
        Statics.reset();
        mDefault = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(mDefault);
    }

    /**
     * Joins every message logged under the tag, each followed by a newline, so callers can use
     * contains or an exact match; the messages "init" and "start" give "init\nstart\n".
     */
    private static String log(String tag) {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    @Test
    public void applicationReadsTheLoggingFlagAndStartsAppsFlyer() {
        // The flag is written before onCreate runs, because the test expects it to be read at
        // application start.
        SharedPreferncesManager.setBool("logging_enabled", true);
        // Clearing the log first leaves only this onCreate's lines, which the exact comparison of
        // the AppsFlyerLib output needs.
        ShadowLog.clear();
        mApp.onCreate();

        assertTrue(Logger.sLoggingEnabled);
        assertTrue(log("nortarix_appsflyer").contains("AppsFlyer SDK started"));
        assertEquals("init\nstart\n", log("AppsFlyerLib"));
    }

    @Test
    public void uncaughtExceptionStartsTheHomeActivityThenGoesToThePreviousHandler() throws Exception {
        List<Throwable> seen = new ArrayList<>();
        // Installed before onCreate, so this recorder is the previous handler that the app's
        // handler is expected to call.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen.add(e));
        mApp.onCreate();
        RuntimeException boom = new RuntimeException("boom");
        // The exception is thrown on a separate thread and that thread is joined, so the default
        // handler has finished before the assertions run.
        Thread thread = new Thread(() -> { throw boom; });
        thread.start();
        thread.join();

        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(BubbleShooterOriginal.class.getName(), started.getComponent().getClassName());
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity
        // context such as the Application.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The same throwable must reach the previous handler exactly once.
        assertEquals(List.of(boom), seen);
    }

    @Test
    public void activityStartsFirebaseAnalyticsAndCrashlyticsLogKeepsTheLine() {
        // The logging flag is set directly, not through the preference read in onCreate.
        Logger.sLoggingEnabled = true;
        Robolectric.buildActivity(BubbleShooterOriginal.class).setup();
        BubbleShooterOriginal.crashlyticsLog("level 7 lost");

        assertTrue(log("nortarix_firebase").contains("Firebase Analytics started"));
        assertTrue(log("FirebaseCrashlytics").contains("level 7 lost"));
    }

    @Test
    public void qaToolLogsTheDeviceIdAndKnowsQaDevices() {
        // The id is written before the activity is built, because the test expects it in the log
        // line written at launch.
        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, "0b13a95b3154e408");
        Robolectric.buildActivity(BubbleShooterOriginal.class).setup();

        assertTrue(log("nortarix_android_id").contains("Device id is [0b13a95b3154e408]"));
        assertTrue(QaTool.isQaDevice());
        // Changing the id after launch flips isQaDevice, so the id is read again on each call, not
        // kept from launch.
        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, "1234abcd");
        assertFalse(QaTool.isQaDevice());

        QaTool.showToastNotQa();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Device not authorized for cheats", shadowOf(dialog).getTitle().toString());
    }
}
