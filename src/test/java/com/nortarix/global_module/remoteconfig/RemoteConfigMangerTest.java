/*
 * Robolectric tests of how the remote-config fetch at activity start affects ad setup, the stored
 * EEA flag, the A/B category and memory-trim logging. Each test resets static state, launches
 * BubbleShooterOriginal with setup(), and then advances the main looper so that posted and delayed
 * work runs. The NativeCalls shadows stop native-bound callbacks from reaching native code.
 * SlowFetch turns the fetch into a task that completes only when a test sets its result.
 */
package com.nortarix.global_module.remoteconfig;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.nortarix.global_module.Logger;
import com.nortarix.global_module.utils.SharedPreferncesManager;
import com.nortarix.monetization.ads.AdsModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;

import shooter.two.purple.NativeCalls;
import shooter.two.purple.Statics;
import shooter.two.purple.main.BubbleShooterOriginal;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NativeCalls.Game.class, NativeCalls.Ads.class})
public class RemoteConfigMangerTest {

    // Replaces fetchAndActivate with a task that stays pending, so a test decides when the fetch
    // completes and with what result.
    @Implements(FirebaseRemoteConfig.class)
    public static class SlowFetch {
        /**
         * Holds the task from the latest fetchAndActivate call; each call replaces it with a new
         * pending one.
         */
        static TaskCompletionSource<Boolean> sFetch;

        @Implementation
        protected Task<Boolean> fetchAndActivate() {
            sFetch = new TaskCompletionSource<>();
            return sFetch.getTask();
        }
    }

    @Before
    public void setUp() throws Exception {
        Statics.reset();
    }

    private static BubbleShooterOriginal start() {
        return Robolectric.buildActivity(BubbleShooterOriginal.class).setup().get();
    }

    private static void simCountry(String iso) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimCountryIso(iso);
    }

    // Reads the persisted EEA flag and returns false when the flag was never written.
    private static boolean inEea() {
        return SharedPreferncesManager.getInstance().getBoolean("is_location_in_EAA", false);
    }

    @Test
    public void fetchAtStartInitialisesAdsOnceAndNewUserGetsACategory() {
        // A new user ends up in category A or B, and after the normal fetch the video ad is
        // already loaded.
        start();
        assertTrue(Arrays.asList("A", "B").contains(SharedPreferncesManager.getString("local_ab_category")));
        assertTrue(AdsModule.hasVideoAd());

        simCountry("de");
        // The SIM country is changed to "de" only after start; even after 3 s of looper time the
        // stored flag stays false.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(inEea());
    }

    @Test
    @Config(shadows = SlowFetch.class)
    public void slowFetchLeavesAdsToNetworkAndFallbackThenInitialisesNothing() throws Exception {
        BubbleShooterOriginal activity = start();
        // While the fetch is pending no ads are created at start; a bare connectivity broadcast
        // creates them, but no video ad is loaded yet.
        assertFalse(activity.getAdsModule().hasCreatedAds());
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.getAdsModule().hasCreatedAds());
        assertFalse(AdsModule.hasVideoAd());

        // With the fetch still pending, 5 s of looper time is enough to load a video ad and to
        // store a true EEA flag from the "de" SIM. A fetch that then succeeds with a "us" SIM
        // leaves the flag true.
        simCountry("de");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(AdsModule.hasVideoAd());
        assertTrue(inEea());
        simCountry("us");
        SlowFetch.sFetch.setResult(true);
        shadowOf(getMainLooper()).idle();
        assertTrue(inEea());
    }

    @Test
    public void memoryBossLogsTrimsOnlyWhenRemoteConfigSaysSo() throws Exception {
        // Logging is turned on because trims() counts log lines.
        Logger.sLoggingEnabled = true;
        // TRIM_MEMORY_RUNNING_LOW has the value 10, the level trims() looks for. Under the default
        // config no trim is logged.
        start().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertEquals(0, trims());

        // A full reset and a second start let the fetch pick up the server value true, after which
        // exactly one trim line appears.
        Statics.reset();
        Logger.sLoggingEnabled = true;
        FirebaseRemoteConfig.setServerValue("is_memory_boss_active", true);
        start().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertEquals(1, trims());
    }

    @Test
    public void offlineFetchReportsFalseAndKeepsTheDefaults() {
        Logger.sLoggingEnabled = true;
        // With no active network the fetch logs success [false] exactly once, so the server value
        // true is not applied and the getter keeps its default false.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        FirebaseRemoteConfig.setServerValue("is_memory_boss_active", true);
        start();

        assertEquals(1, ShadowLog.getLogsForTag(Logger.FIREBASE).stream().filter(l -> l.msg.contains("success [false]")).count());
        assertFalse(RemoteConfigManger.getInstance().getIsMemoryBossActive());
    }

    // Counts memory-usage log lines with level [10], the value of TRIM_MEMORY_RUNNING_LOW.
    private static long trims() {
        return ShadowLog.getLogsForTag(Logger.MEMORY_USAGE).stream().filter(l -> l.msg.contains("level [10]")).count();
    }
}
