/*
 * Checks how an "update" version value, arriving either in an FCM message or as an extra on the
 * launch intent, is stored under a preference and compared with the installed version code. A
 * value above it stays stored and raises showUpdatePopUp on every check. A value not above it, or
 * one that does not parse as a number, is removed without a popup. Calls into the game are
 * recorded in NativeCalls.CALLS, which is cleared after launch so that only the checks are
 * counted.
 */
package shooter.two.purple.outsource.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.nortarix.global_module.utils.SharedPreferncesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import shooter.two.purple.NativeCalls;
import shooter.two.purple.Statics;
import shooter.two.purple.main.BubbleShooterOriginal;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NativeCalls.Game.class, NativeCalls.Update.class})
public class FcmUpdateTest {
    // The preference that holds the pending update version as a string; it is null when none is
    // pending.
    private static final String KEY = "show_update_pop_below_version_code";

    @Before
    public void setUp() throws Exception {
        Statics.reset();
        NativeCalls.CALLS.clear();
    }

    private static void receive(String key, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FireBaseMessagesService.class).putExtra(key, value);
        // Creates the messaging service and starts it once with the intent, with flags 0 and start
        // id 1, so it handles the message the same way a delivered one would be handled.
        Robolectric.buildService(FireBaseMessagesService.class, intent).create().startCommand(0, 1);
    }

    // A null intent builds the activity with its default launch intent; clearing CALLS afterwards
    // drops any calls made during launch.
    private static void startGame(Intent intent) {
        Robolectric.buildActivity(BubbleShooterOriginal.class, intent).setup();
        NativeCalls.CALLS.clear();
    }

    @Test
    public void updateAboveTheInstalledVersionRaisesThePopupEachCheckAndIsKept() {
        // The message arrives before the game starts, so the stored value waits until the checks
        // run after launch.
        receive("update", "2");
        startGame(null);
        FireBaseUpdateMessagesHandler.checkForDataReceivedFromFcm();
        FireBaseUpdateMessagesHandler.checkForDataReceivedFromFcm();

        // Each check raises the popup again; the stored value is not used up by the first one.
        assertEquals(List.of("showUpdatePopUp", "showUpdatePopUp"), NativeCalls.CALLS);
        assertFalse(FireBaseUpdateMessagesHandler.isLatestVerion());
        assertEquals("2", SharedPreferncesManager.getString(KEY));
    }

    @Test
    public void updateNotAboveTheInstalledVersionOrUnparsableIsClearedWithoutPopup() {
        startGame(null);
        // With the installed version code, "1" does not count as above it and "x" does not parse;
        // each is removed on the check that follows it.
        for (String value : new String[] {"1", "x"}) {
            receive("update", value);
            FireBaseUpdateMessagesHandler.checkForDataReceivedFromFcm();

            assertNull(SharedPreferncesManager.getString(KEY));
            assertTrue(FireBaseUpdateMessagesHandler.isLatestVerion());
        }
        // Neither value raised the popup.
        assertEquals(List.of(), NativeCalls.CALLS);
    }

    @Test
    public void launcherIntentExtraIsStoredAndRaisesThePopup() {
        // The update value comes as a launch-intent extra rather than through the service, and is
        // stored when the activity is created.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BubbleShooterOriginal.class).putExtra("update", "5");
        startGame(intent);
        FireBaseUpdateMessagesHandler.checkForDataReceivedFromFcm();

        assertEquals(List.of("showUpdatePopUp"), NativeCalls.CALLS);
        assertEquals("5", SharedPreferncesManager.getString(KEY));
    }

    @Test
    public void messageWithoutUpdateStoresNothing() {
        // A message without an "update" extra leaves the preference unset.
        receive("title", "2");

        assertNull(SharedPreferncesManager.getString(KEY));
    }
}
