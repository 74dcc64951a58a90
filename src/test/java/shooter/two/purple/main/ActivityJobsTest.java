/*
 * Robolectric tests of what BubbleShooterOriginal does once started. They cover the calls native
 * code receives at load, reactions to the network receiver and ads, native callbacks queued across
 * focus and resume, sharing, link opening, cross-promotion installs, counting of returned days,
 * clearing of notifications, the module bridge, device facts, time-window multipliers, country
 * lookup and the logging switch. Each test resets statics, clears the call list and takes the
 * app's mutable PackageInfo before start, so install and update times can be set per test, and it
 * idles the main looper to deliver broadcasts.
 */
package shooter.two.purple.main;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static shooter.two.purple.main.BubbleShooterOriginal.*;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.nortarix.global_module.Logger;
import com.nortarix.global_module.utils.SharedPreferncesManager;
import com.nortarix.monetization.ads.AdsModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import shooter.two.purple.NativeCalls;
import shooter.two.purple.Statics;
import shooter.two.purple.tools.NativeMethodsExecutorManager;
import shooter.two.purple.utilities.NetworkSwitchDetector;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NativeCalls.Game.class, NativeCalls.Ads.class})
public class ActivityJobsTest {
    private static final String GAME = BubbleShooterOriginal.class.getName();
    // Milliseconds in a day: 24 * 60 * 60 * 1000.
    private static final long DAY = 86400000L;
    private final Application app = RuntimeEnvironment.getApplication();
    // Points at the same list the NativeCalls shadows fill.
    private final List<String> calls = NativeCalls.CALLS;
    private ActivityController<BubbleShooterOriginal> controller;
    // The live PackageInfo that the package manager hands out, so changes to its time fields are
    // seen on later reads without reinstalling.
    private PackageInfo mPackage;

    @Before
    public void setUp() throws Exception {
        Statics.reset();
        calls.clear();
        mPackage = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
    }

    private BubbleShooterOriginal start(Intent intent) {
        controller = Robolectric.buildActivity(BubbleShooterOriginal.class, intent).setup();
        return controller.get();
    }

    private ConnectivityManager connectivity() {
        return app.getSystemService(ConnectivityManager.class);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Besides changing the active network, this sends CONNECTIVITY_ACTION and idles, so a
    // registered NetworkSwitchDetector reacts before the method returns.
    private void network(NetworkInfo info) {
        shadowOf(connectivity()).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    private boolean hasNetworkReceiver() {
        // True while a NetworkSwitchDetector is registered on the application.
        return shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver instanceof NetworkSwitchDetector);
    }

    @Test
    public void cocosLoadedTellsTheNetworkStateAndEeaThenEmptiesABigCache() throws Exception {
        File big = new File(app.getCacheDir(), "big");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            // 11 << 20 = 11,534,336 bytes, which is more than the cache limit of 10,485,760 bytes,
            // so the cache has to be emptied.
            file.setLength(11 << 20);
        }
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        SharedPreferncesManager.setBool("is_location_in_EAA", true);
        start(null);

        // With no network and a stored flag of true, native code receives exactly these two calls,
        // in this order.
        assertEquals(asList("notifyNetWorkDisConnected", "setUserInEea(true)"), calls);
        assertTrue(hasNetworkReceiver());
        // Start also leaves the cross-promotion install flag true in the default preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("cp installed event active", false));
        // The file is polled up to 100 times, 50 ms apart (about 5 s), before the test asserts
        // that it is gone.
        for (int i = 0; i < 100 && big.exists(); i++) {
            Thread.sleep(50);
        }
        assertFalse(big.exists());
    }

    // Resets the statics and starts with the given WebView package version, where null means no
    // package, and returns the latest alert dialog or null if none was shown.
    private AlertDialog webViewAlert(String versionName) throws Exception {
        Statics.reset();
        PackageInfo webView = new PackageInfo();
        webView.versionName = versionName;
        ShadowWebView.setCurrentWebViewPackage(versionName == null ? null : webView);
        start(null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void webView91AlertsAndSureOpensTheMarket() throws Exception {
        // Version 92 and a missing package show no alert. Version 91 shows one, and its positive
        // button opens the WebView package's store page.
        assertNull(webViewAlert("92.0.4515.105"));
        assertNull(webViewAlert(null));
        webViewAlert("91.0.4472.114").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.google.android.webview", shadowOf(controller.get()).getNextStartedActivity().getDataString());
    }

    @Test
    public void networkChangeTellsNativeAndLoadsRecreatedAdsFiveSecondsLater() throws Exception {
        var activity = start(null);
        var connected = connectivity().getActiveNetworkInfo();
        // The ads are destroyed first so that the reconnect has something to recreate.
        activity.getAdsModule().onDestroy(activity);
        calls.clear();

        network(null);
        network(connected);
        // Offline and then online produce one native notification each, in that order, and the ads
        // are recreated right away.
        assertEquals(asList("notifyNetWorkDisConnected", "notifyNetWorkConnected"), calls);
        assertTrue(activity.getAdsModule().hasCreatedAds());
        // The load waits 5 s: at 4900 ms there is still no video ad, and 100 ms later there is
        // one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertFalse(AdsModule.hasVideoAd());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(AdsModule.hasVideoAd());
    }

    @Test
    public void callbacksWaitInOrderWhileUnfocusedAndFlushOnResumeAndOnFocus() {
        var activity = start(null);
        var connected = connectivity().getActiveNetworkInfo();
        calls.clear();
        // While paused, two network changes and a call to a method that does not exist are queued.
        // Resume runs them in order, and the missing method is dropped without adding an entry.
        controller.pause();
        network(null);
        NativeMethodsExecutorManager.addToQueue(GAME, "noNativeLibrary", null, null);
        network(connected);
        assertEquals(asList(), calls);
        controller.resume();
        assertEquals(asList("notifyNetWorkDisConnected", "notifyNetWorkConnected"), calls);

        calls.clear();
        // Losing window focus also queues calls, and regaining it runs them in the order they were
        // added.
        controller.windowFocusChanged(false);
        for (String apk : new String[]{"a", "b"}) {
            NativeMethodsExecutorManager.addToQueue(GAME, "callBackInstalledAPK", new Class[]{String.class}, new Object[]{apk});
        }
        assertEquals(asList(), calls);
        controller.windowFocusChanged(true);
        assertEquals(asList("callBackInstalledAPK(a)", "callBackInstalledAPK(b)"), calls);
        // Regaining focus leaves the hide-navigation, immersive-sticky and fullscreen flags all
        // set on the decor view.
        int hidden = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN;
        assertEquals(hidden, activity.getWindow().getDecorView().getSystemUiVisibility() & hidden);
    }

    @Test
    public void lifeCycleReachesAdsResultsAndReceivers() {
        var activity = start(null);
        AdsModule.showInterstitial();
        shadowOf(Looper.getMainLooper()).runOneTask();
        // The first back press after the interstitial appears is consumed. After the looper idles,
        // a second press finishes the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        idle();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        List<Integer> results = new ArrayList<>();
        // The activity passes onActivityResult to callbackManager, so the registered callback
        // receives result code 7.
        callbackManager.registerCallback(64206, (code, data) -> results.add(code));
        activity.onActivityResult(64206, 7, new Intent());
        assertEquals(asList(7), results);

        controller.pause().stop().destroy();
        // Destroying the activity unloads the video ad and unregisters the network receiver.
        assertFalse(AdsModule.hasVideoAd());
        assertFalse(hasNetworkReceiver());
    }

    @Test
    public void whatsAppShareOkIsReportedOnAResumeAfterLoadOnly() {
        var activity = start(null);
        calls.clear();
        shareButtonClicked();
        IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        // The share intent is an ACTION_SEND aimed at the package named here, and its text ends
        // with the game's store link.
        assertEquals("com.whatsapp", share.intent.getPackage());
        assertEquals(Intent.ACTION_SEND, share.intent.getAction());
        assertTrue(share.intent.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=shooter.two.purple"));

        // A cancelled result reports nothing. An OK result that arrives while the load flag is
        // false is not reported on the next resume either.
        activity.onActivityResult(share.requestCode, RESULT_CANCELED, null);
        controller.pause().resume();
        mOnCocosLoadedFinished.set(false);
        activity.onActivityResult(share.requestCode, RESULT_OK, null);
        controller.pause().resume();
        mOnCocosLoadedFinished.set(true);
        assertEquals(asList(), calls);
        // With the flag true again, the following resumes report the stored OK exactly once.
        controller.pause().resume().pause().resume();
        assertEquals(asList("callBackShareCompleted"), calls);
    }

    @Test
    public void linksOpenTheirPagesAndRateUsFallsBackToHttps() {
        // Logging is turned on because the cross-promotion log lines are counted.
        SharedPreferncesManager.setBool("logging_enabled", true);
        var activity = start(null);
        termsAndConditionsClicked();
        // Terms opens an https page, privacy an http page and rate-us a market URI. Each click
        // writes one cross-promotion log line, three in all.
        assertEquals("https://www.studio.example/terms-and-conditions/", shadowOf(activity).getNextStartedActivity().getDataString());
        privacyAndPolicyClicked();
        assertEquals("http://www.studio.example/privacy-policy/", shadowOf(activity).getNextStartedActivity().getDataString());
        rateUsClicked();
        assertEquals("market://details?id=shooter.two.purple", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(3, ShadowLog.getLogsForTag("nortarix_cross_promotion").size());

        String web = "https://play.google.com/store/apps/details?id=shooter.two.purple";
        // Once an activity resolves the https store page and checkActivities(true) makes
        // unresolved intents throw, rate-us falls back to that page.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)),
                ShadowResolveInfo.newResolveInfo("Browser", "browser"));
        shadowOf(app).checkActivities(true);
        rateUsClicked();
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void installedPackageIsReportedAndAStoredOneReplayedOnce() {
        var activity = start(null);
        calls.clear();
        // Across one call before the install broadcast and two after it, other.game is reported
        // exactly twice.
        activity.CrossPromotionGameInstalledEvent();
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:other.game")));
        idle();
        activity.CrossPromotionGameInstalledEvent();
        activity.CrossPromotionGameInstalledEvent();
        assertEquals(asList("callBackInstalledAPK(other.game)", "callBackInstalledAPK(other.game)"), calls);
    }

    private List<String> returnedDays(Intent intent) {
        calls.clear();
        start(intent);
        // Keeps only the returned-day entries from this start's calls.
        return calls.stream().filter(c -> c.startsWith("callBackReturnedDay")).toList();
    }

    @Test
    public void returnedDaysCountWholeDaysSinceTheLastReturnOrInstall() {
        // With no extra and the clock moved 3 days ahead, the event reports 3.
        ShadowSystemClock.advanceBy(Duration.ofDays(3));
        assertEquals(asList("callBackReturnedDayEvent(3)"), returnedDays(null));
        long now = ShadowSystem.currentTimeMillis();
        // A last return of one day minus 1 ms ago is less than a whole day, so nothing is
        // reported.
        Intent intent = new Intent().putExtra("lastUserReturnEvent", now - DAY + 1);
        assertEquals(asList(), returnedDays(intent));
        // 2.5 days ago rounds down to 2 whole days.
        intent.putExtra("lastUserReturnEvent", now - 2 * DAY - DAY / 2);
        assertEquals(asList("callBackReturnedDayEvent(2)"), returnedDays(intent));
        // Starting again with the previous activity's intent reports nothing.
        assertEquals(asList(), returnedDays(controller.get().getIntent()));
    }

    @Test
    public void startClearsPostedNotifications() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // One notification is posted before start; afterwards none remain and the cleared flag is
        // stored.
        manager.notify(1, new Notification.Builder(app, "game").setSmallIcon(android.R.drawable.star_on).build());
        start(null);
        assertEquals(0, shadowOf(manager).size());
        assertTrue(SharedPreferncesManager.getBool(SharedPreferncesManager.KEY_CLEARED_NOTIFICATIONS, false));
    }

    @Test
    public void bridgeServesTheModules() {
        var activity = start(null);
        calls.clear();
        // Every getter of the bridge returns the activity's own objects or the shared singletons.
        var bridge = AdsModule.sBridge;
        assertSame(activity, bridge.getActivity());
        assertSame(activity, bridge.getContext());
        assertSame(activity.getWindow().getDecorView(), bridge.getActivityContentView());
        assertTrue(bridge.isCocosLoaded());
        assertTrue(bridge.hasVideoAd());
        assertNotNull(bridge.getBgDrawable());
        assertNotNull(bridge.getFireBaseAnalyticsInstance());
        assertSame(SharedPreferncesManager.getInstance(), bridge.getSharedPreferncesInstance());

        // With forced rendering on, the GL view keeps drawing while paused. With it off, pausing
        // sets willNotDraw.
        bridge.setCocosForceRender(true);
        controller.pause();
        assertFalse(activity.getGLSurfaceView().willNotDraw());
        // Calls queued through the bridge while paused run on resume.
        bridge.addToNativeMethodsQueue(GAME, "callBackShareCompleted", null, null);
        assertEquals(asList(), calls);
        controller.resume();
        assertEquals(asList("callBackShareCompleted"), calls);
        bridge.setCocosForceRender(false);
        controller.pause();
        assertTrue(activity.getGLSurfaceView().willNotDraw());

        // Denying the permission request stores the denied flag.
        bridge.getRequestPermissionLauncher().launch(Manifest.permission.POST_NOTIFICATIONS);
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(code, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(SharedPreferncesManager.getBool("shared_preference_key_has_denied_notification_permission", false));
    }

    // Writes a private static field of BubbleShooterOriginal by name. The boxed value has to fit
    // the field type, for example 1.5 for a double field, 3 for an int field, or a long for a
    // timestamp.
    private static void set(String name, Object value) throws Exception {
        Field field = BubbleShooterOriginal.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Test
    @Config(qualifiers = "w960dp-h720dp-xlarge-hdpi")
    public void deviceAndAppFacts() {
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("X1");
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        var activity = start(null);

        // Manufacturer and model are joined with a space. A model that already starts with the
        // manufacturer is returned unchanged.
        assertEquals("Acme X1", getDeviceName());
        ShadowBuild.setModel("Acme X2");
        assertEquals("Acme X2", getDeviceName());
        assertTrue(isTablet());
        // w960dp-h720dp at hdpi (1.5x) gives 1440 x 1080 pixels and a density factor of 1.5.
        assertEquals(1440, activity.getScreenWidth());
        assertEquals(1080, activity.getScreenHeight());
        assertEquals(1.5f, activity.getDensityFactor(), 0);
        assertEquals(app.getApplicationInfo().dataDir, getDataDirPath());
        assertEquals(mPackage.versionCode, getCurrentAppVersionCode());
        assertEquals(mPackage.versionName, getCurrentAppVersionName());
        // With the package's default times the user counts as new, and setting lastUpdateTime to 1
        // ends that.
        assertTrue(getIfNewUser());
        assertTrue(isWhatsappInstalled());
        assertTrue(HasInternetConnection());
        // Play services report as unavailable in this environment.
        assertFalse(activity.isGooglePlayServicesAvailable());
        mPackage.lastUpdateTime = 1;
        assertFalse(getIfNewUser());
    }

    @Test
    public void priceAndCoinWindowsIncludeTheirBoundsAndAZeroBoundGivesOne() throws Exception {
        long install = 1_600_000_000_000L;
        mPackage.firstInstallTime = install;
        start(null);
        set("price_multiplier", 1.5);
        set("coins_show_test_multiplier", 3);
        // Each row is {begin, end, 1 if inside}. The bounds are inclusive, so {install, install}
        // counts. A window wholly after or before the install misses, and a zero begin or end
        // gives 1 even when the window would include the install.
        long[][] windows = {{install, install, 1}, {install - 9, install + 9, 1}, {install + 1, install + 9, 0},
                {install - 9, install - 1, 0}, {0, install + 9, 0}, {install - 9, 0, 0}};
        for (long[] window : windows) {
            set("begin_timestamp", window[0]);
            set("end_timestamp", window[1]);
            set("coins_show_test_timestamp_start", window[0]);
            set("coins_show_test_timestamp_end", window[1]);
            // Inside the window the set values 1.5 and 3 apply; outside it both multipliers are 1.
            assertEquals(window[2] == 1 ? 1.5 : 1, getPriceMultiplier(), 0);
            assertEquals(window[2] == 1 ? 3 : 1, getCoinsAmountMultiplier());
        }
    }

    @Test
    public void fromUpdateWhenInstalledBeforeTheDayAndUpdatedSince() {
        Calendar install = Calendar.getInstance();
        install.set(2024, Calendar.MARCH, 10, 12, 0, 0);
        // The app is installed at noon and updated 1 ms later. The limit takes a day, a 1-based
        // month and a year: a limit one day after the install gives true, and the install day
        // itself gives false.
        mPackage.firstInstallTime = install.getTimeInMillis();
        mPackage.lastUpdateTime = mPackage.firstInstallTime + 1;
        start(null);
        assertTrue(getIfFromUpdateWithDateLimit(11, 3, 2024));
        assertFalse(getIfFromUpdateWithDateLimit(10, 3, 2024));
        // An update time equal to the install time counts as no update, so the result is false.
        mPackage.lastUpdateTime = mPackage.firstInstallTime;
        assertFalse(getIfFromUpdateWithDateLimit(11, 3, 2024));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void countryFromSimThenNetworkUnlessCdmaThenLocale() {
        var activity = start(null);
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
        // On GSM the SIM country comes first: fr gives FR, and an empty SIM falls back to the
        // network country, so it gives IT.
        phone.setSimCountryIso("fr");
        phone.setNetworkCountryIso("it");
        phone.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        assertEquals("FR", getUserCountry());
        phone.setSimCountryIso("");
        assertEquals("IT", getUserCountry());
        // CDMA skips the network country and uses the de-DE locale, as does GSM with an empty
        // network country. All results are upper-case.
        phone.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        assertEquals("DE", getUserCountry());
        phone.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        phone.setNetworkCountryIso("");
        assertEquals("DE", getUserCountry());
    }

    @Test
    public void loggingSwitchIsPersistedAppliedAndReadBackAtTheNextStart() {
        start(null);
        // The activity's setter persists and applies the value. Turning logging off through Logger
        // alone is undone when app.onCreate reads back the stored true, and the activity's setter
        // with false stores false.
        setJavaLogFlagEnable(true);
        assertTrue(Logger.isLoggingEnabled());
        Logger.setJavaLogFlagEnable(false);
        app.onCreate();
        assertTrue(Logger.isLoggingEnabled());
        setJavaLogFlagEnable(false);
        assertFalse(Logger.isLoggingEnabled());
        assertFalse(SharedPreferncesManager.getBool("logging_enabled", true));
    }
}
