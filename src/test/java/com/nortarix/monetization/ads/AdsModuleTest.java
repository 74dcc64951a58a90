/*
 * Robolectric tests of the ad module as BubbleShooterOriginal drives it: the EEA flag and how it
 * reaches native code, ad creation and destruction across lifecycle events and reconnects,
 * interstitial and rewarded-video display with back presses, bounded load retries, and banner
 * placement and height. Each test resets statics and clears CALLS first. start() keeps the
 * controller so a test can later pause, destroy or rotate the activity. The network and SIM
 * country are set through shadows, and the main looper is advanced by hand.
 */
package com.nortarix.monetization.ads;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static shooter.two.purple.NativeCalls.CALLS;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.nortarix.global_module.Logger;
import com.nortarix.global_module.utils.SharedPreferncesManager;
import com.nortarix.monetization.ads.mediators.max.MaxBanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

import shooter.two.purple.NativeCalls;
import shooter.two.purple.Statics;
import shooter.two.purple.main.BubbleShooterOriginal;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NativeCalls.Game.class, NativeCalls.Ads.class})
public class AdsModuleTest {
    // The controller of the most recently started activity, kept so that tests can drive its
    // lifecycle after start.
    private ActivityController<BubbleShooterOriginal> mController;

    @Before
    public void setUp() throws Exception {
        Statics.reset();
        CALLS.clear();
    }

    private BubbleShooterOriginal start() {
        mController = Robolectric.buildActivity(BubbleShooterOriginal.class).setup();
        return mController.get();
    }

    // true installs a connected Wi-Fi network as the active one and false installs none. Unlike
    // ActivityJobsTest.network, no broadcast is sent here.
    private static void network(boolean up) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private static void simCountry(String iso) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimCountryIso(iso);
    }

    @Test
    public void countryGivesEeaFlagAdsLoadAndNextStartSendsTheFlag() throws Exception {
        simCountry("de");
        start();
        assertTrue(SharedPreferncesManager.getInstance().getBoolean("is_location_in_EAA", false));
        // A "de" SIM stores the flag as true, yet native code receives setUserInEea(false) on this
        // first start.
        assertTrue(CALLS.contains("setUserInEea(false)"));
        assertTrue(AdsModule.hasVideoAd());

        // Destroying the activity unloads the video ad.
        mController.pause().stop().destroy();
        assertFalse(AdsModule.hasVideoAd());
        // The preferences survive the reset: on the next start with a "us" SIM, native code
        // receives the previously stored true, while the stored flag itself becomes false.
        Statics.reset();
        CALLS.clear();
        simCountry("us");
        start();
        assertTrue(CALLS.contains("setUserInEea(true)"));
        assertFalse(SharedPreferncesManager.getInstance().getBoolean("is_location_in_EAA", true));
    }

    @Test
    public void adsCreatedOnAReconnectCanBeDestroyedBeforeTheirLoad() {
        BubbleShooterOriginal activity = start();
        mController.pause().stop().destroy();
        // Ads are created after destroy and destroyed again before any load runs, and that leaves
        // no created ads.
        activity.getAdsModule().createAds();
        activity.getAdsModule().onDestroy(activity);
        assertFalse(activity.getAdsModule().hasCreatedAds());
    }

    @Test
    public void turningThePhoneKeepsTheActivityAndItsAds() {
        BubbleShooterOriginal activity = start();
        RuntimeEnvironment.setQualifiers("+land");
        // configurationChange() keeps the same activity instance instead of recreating it, the new
        // landscape orientation is in effect, and the video ad stays loaded.
        mController.configurationChange();
        assertSame(activity, mController.get());
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, activity.getResources().getConfiguration().orientation);
        assertTrue(AdsModule.hasVideoAd());
    }

    @Test
    public void interstitialShowsWhileBackIsConsumedElseNativeToldDismissed() {
        BubbleShooterOriginal activity = start();
        CALLS.clear();
        AdsModule.showInterstitial();
        // showInterstitial posts its work to the main looper, and running one task displays the
        // ad. A back press is then consumed and no callback reaches native code.
        ShadowLooper.runMainLooperOneTask();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(CALLS.isEmpty());

        // Going offline and idling reports exactly one dismissal. A second show then reports a
        // dismissal at once, which makes two calls, and after that a back press finishes the
        // activity.
        network(false);
        shadowOf(getMainLooper()).idle();
        assertEquals("[callBackDismissInterstitialAd]", CALLS.toString());
        AdsModule.showInterstitial();
        assertEquals(2, CALLS.size());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rewardedVideoIsNotSkippedRefusedOneIsSkippedAndEnded() {
        BubbleShooterOriginal activity = start();
        CALLS.clear();
        AdsModule.showRewardedVideo();
        // Showing the video uses up the loaded ad, and the back press is consumed while the video
        // is up.
        ShadowLooper.runMainLooperOneTask();
        assertFalse(AdsModule.hasVideoAd());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        network(false);
        shadowOf(getMainLooper()).idle();
        // A video that closes after going offline is not marked skipped and reports one
        // callBackVideoEnded. A request with no ad is marked skipped and also reports ended
        // immediately.
        assertFalse(AdsModule.isVideoSkipped());
        assertEquals("[callBackVideoEnded]", CALLS.toString());
        AdsModule.showRewardedVideo();
        assertTrue(AdsModule.isVideoSkipped());
        assertEquals("[callBackVideoEnded, callBackVideoEnded]", CALLS.toString());
    }

    @Test
    public void failedLoadRetriesBoundedWhileConnectedOnly() {
        // Logging is turned on because loads() counts log lines that end in "Loading <ad>".
        Logger.sLoggingEnabled = true;
        network(false);
        BubbleShooterOriginal activity = start();
        // While offline, a minute of looper time still gives only one load of each ad.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(1, loads("rv"));
        assertEquals(1, loads("interstitial ad"));

        // Once connected, a new loadAllAds call plus a minute of retries brings each total to five
        // (the offline load and four more), so the retries stop at a bound.
        AdsModule.onNetWorkConnected();
        activity.getAdsModule().loadAllAds();
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(5, loads("rv"));
        assertEquals(5, loads("interstitial ad"));
    }

    private static long loads(String ad) {
        return ShadowLog.getLogs().stream().filter(l -> l.msg.endsWith("Loading " + ad)).count();
    }

    @Test
    @Config(qualifiers = "w725dp-h600dp")
    public void bannerShownAtTheBottomThenRemoved() {
        // At 725 dp the adaptive banner is 50 dp high, though getHeight()'s width rule says 90.
        BubbleShooterOriginal activity = start();
        AdsModule.showBanner();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View decor = activity.getWindow().getDecorView();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams();
        // The popup's y equals the decor height minus 50. At the default mdpi density that is 50
        // px, which puts the banner flush with the bottom.
        assertEquals(decor.getHeight() - 50, params.y);

        AdsModule.removeBanner();
        // Removing the banner dismisses the same popup.
        assertFalse(popup.isShowing());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void bannerHeightFollowsTheScreenWidth() {
        BubbleShooterOriginal activity = start();
        MaxBanner banner = new MaxBanner(activity, activity.getAdsModule());
        View decor = activity.getWindow().getDecorView();
        // At xhdpi (2x) a 1440 px decor is 720 dp wide and gives 100 px (50 dp). 1600 px is 800 dp
        // and gives 180 px (90 dp). Together with the 725 dp note above, getHeight's width
        // boundary lies above 720 dp.
        decor.layout(0, 0, 1440, 800);
        assertEquals(100, banner.getHeight());
        decor.layout(0, 0, 1600, 800);
        assertEquals(180, banner.getHeight());
    }
}
