/*
 * Checks that creating BubbleShooterOriginal as the task root publishes it in the static _activity
 * field, builds its ads module and raises a persisted session counter by one for each such
 * creation. Statics.reset runs before every test, and the counter is read back through
 * SharedPreferncesManager.
 */
package shooter.two.purple.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nortarix.global_module.utils.SharedPreferncesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shooter.two.purple.Statics;

@RunWith(RobolectricTestRunner.class)
public class ActivityStartTest {
    @Before
    public void setUp() throws Exception {
        Statics.reset();
    }

    @Test
    public void firstRootCreationComesUpWithItsAdsModuleAndCountsOneSession() {
        // setup() drives the activity through create, start and resume, so the root-creation work
        // has already run when the assertions read its results.
        BubbleShooterOriginal activity = Robolectric.buildActivity(BubbleShooterOriginal.class).setup().get();

        assertTrue(activity.isTaskRoot());
        assertSame(activity, BubbleShooterOriginal._activity);
        assertNotNull(activity.getAdsModule());
        // The default of 0 means a counter never written would fail this check rather than pass by
        // accident.
        assertEquals(1, SharedPreferncesManager.getInt(BubbleShooterOriginal.SESSION_COUNT, 0));
    }

    @Test
    public void eachRootCreationAddsOneSession() {
        // The first instance is taken through pause, stop and destroy before the second is built,
        // so there are two separate root creations; the count reaching 2 shows it persists across
        // activity instances.
        Robolectric.buildActivity(BubbleShooterOriginal.class).setup().pause().stop().destroy();
        Robolectric.buildActivity(BubbleShooterOriginal.class).setup();

        assertEquals(2, SharedPreferncesManager.getInt(BubbleShooterOriginal.SESSION_COUNT, 0));
    }
}
