/*
 * Runs the game's main Android activity: it hosts the Cocos2d-x engine, builds the ad,
 * remote-config, analytics, purchase and cross-promotion modules in onCreate, and exposes static
 * helpers for the native side. Native callbacks are never called directly: they are queued by
 * class and method name through NativeMethodsExecutorManager, which is flushed when the activity
 * resumes or regains focus. onCreate sets the static _activity that nearly every static helper
 * reads, so those helpers depend on onCreate having run first. The repeating mStatusChecker calls
 * onCocosLoaded, whose one-time body reports network state, registers the connectivity receiver,
 * shows the old-WebView warning and starts cache cleanup. Ads are initialized by whichever comes
 * first, a 3-second GeneralHandler message or the remote-config fetch callback, and
 * mHasInitializedAds lets only one of them do it.
 */
package shooter.two.purple.main;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.webkit.WebViewCompat;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.nortarix.crosspromotion.CrossPromotion;
import com.nortarix.crosspromotion.CrossPromotionTracker;
import com.nortarix.crosspromotion.PromotionalAd;
import com.nortarix.global_module.Logger;
import com.nortarix.global_module.MemoryBoss;
import com.nortarix.global_module.remoteconfig.OnFireBaseRemoteConfigFetchCompleted;
import com.nortarix.global_module.remoteconfig.RemoteConfigManger;
import com.nortarix.global_module.utils.NortarixTimeUtils;
import com.nortarix.global_module.utils.SharedPreferncesManager;
import com.nortarix.monetization.ads.AdsModule;
import com.nortarix.monetization.ads.IncreaseInternet;
import com.nortarix.monetization.ads.InterstitialPreLayer;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxReflectionHelper;

import shooter.two.purple.R;
import shooter.two.purple.analytics.FireBaseAnalytics;
import shooter.two.purple.api.Platform;
import shooter.two.purple.outsource.Facebook;
import shooter.two.purple.outsource.InAppPurchases;
import shooter.two.purple.outsource.gamecenter.UpdateManager;
import shooter.two.purple.outsource.notifications.Notifications;
import shooter.two.purple.tools.DataCleaner;
import shooter.two.purple.tools.NativeMethodsExecutorManager;
import shooter.two.purple.tools.NativeSound;
import shooter.two.purple.utilities.NetworkSwitchDetector;
import shooter.two.purple.utilities.OnNetWorkStateChanged;

public class BubbleShooterOriginal extends Cocos2dxActivity implements CrossPromotionTracker, OnNetWorkStateChanged {
    /**
     * Passed to NativeMethodsExecutorManager.addToQueue as the class whose static native method is
     * later invoked by name, for example callBackShareCompleted.
     */
    private static final String CLASS_NAME = BubbleShooterOriginal.class.getName();
    public static final String GOOGLE_ANDROID_WEBVIEW_PACKAGE_NAME = "com.google.android.webview";
    /**
     * Inclusive upper bound on the WebView major version that triggers the update dialog: a major
     * version of 91 shows it, 92 does not.
     */
    public static final int WEB_VIEW_VERSION_THRESHOLD = 91;
    /**
     * Set to true in preferences right after the WebView warning dialog is shown, whatever button
     * the user then picks.
     */
    public static final String SHARED_PREF_KEY_SHOWN_ALERT_WEB_VIEW = "shown_alert_web_view";

    /**
     * Request code for the share intent; onActivityResult matches it to decide whether a share
     * finished with RESULT_OK.
     */
    private static final int SHARE_REQUEST_CODE = 75321;
    /**
     * Preferences key for the session counter, which onCreate increments once per launch of the
     * task's root activity.
     */
    public static final String SESSION_COUNT = "SESSION_COUNT";
    // for detect completion on share
    private final AtomicBoolean mShareCompleted = new AtomicBoolean(false);

    /**
     * Returned by getCoinsAmountMultiplier only for installs whose first-install time falls inside
     * the start/end window below; otherwise 1 is returned.
     */
    private static int coins_show_test_multiplier = 1;
    /**
     * A zero start or end disables the coins window, and getCoinsAmountMultiplier returns 1.
     */
    private static long coins_show_test_timestamp_start;
    private static long coins_show_test_timestamp_end;

    /**
     * Returned by getPriceMultiplier only for installs whose first-install time lies inside
     * begin_timestamp to end_timestamp inclusive.
     */
    private static double price_multiplier = 1.0;
    /**
     * A zero begin or end timestamp disables the price window, so getPriceMultiplier returns 1.
     */
    private static long begin_timestamp;
    private static long end_timestamp;

    private static final String privacyLink = "http://www.studio.example/privacy-policy/";
    private static final String termsLink = "https://www.studio.example/terms-and-conditions/";

    /**
     * The market URI is tried first when rating; the https form is the fallback and is also the
     * link placed in the share text.
     */
    private static final String M_RATE_LINK = "market://details?id=shooter.two.purple";
    private static final String M_RATE_LINK_HTTP = "https://play.google.com/store/apps/details?id=shooter.two.purple";

    /**
     * Static reference set in onCreate; the static helpers called from native code dereference it,
     * so calling them before onCreate throws NullPointerException.
     */
    public static  BubbleShooterOriginal _activity;
    public ViewGroup mActivityContentView;
    /**
     * Becomes true in onCocosLoaded, alongside mOnCocosLoadedFinished.
     */
    public static boolean isCocos2dxLoaded = false;

    public Facebook facebook;
    /**
     * Receives forwarded activity results, but only when the result carries a non-null Intent.
     */
    public static CallbackManager callbackManager;
    public FireBaseAnalytics _FireBaseAnalytics;

    /**
     * Three states: null means not yet known, until onCocosLoaded queries connectivity or a
     * network callback sets it; HasInternetConnection reports null as false.
     */
    private static Boolean mHasInternetConnection;
    /**
     * Set by resolveWhatsAppInstalled in onCreate; nothing in this class sets it back to false.
     */
    private static boolean mIsWhatsAppInstalled;

    public static String strSegmentation = "";
    private static String user_property = "";
    /**************  iab package********************/
    public static InAppPurchases inapp;

    /**
     * Package-added receiver created by CrossPromotionGameInstalledEvent; onDestroy unregisters it
     * only when it is non-null.
     */
    public BroadcastReceiver br;
    public static final boolean DEBUG_WEB_VIEW_ALERT_DOALIG = false;
    /**
     * Flipped once by onCocosLoaded; until then, network changes and completed shares are not
     * forwarded to native code.
     */
    public static final AtomicBoolean mOnCocosLoadedFinished = new AtomicBoolean(false);

    /**
     * Created and registered in onCocosLoaded, so it stays null, and onDestroy skips it, if that
     * never ran.
     */
    private NetworkSwitchDetector mNetWorkSatetReceiver;
    public AdsModule mAdsModule;
    private MemoryBoss mMemoryBoss;
    /**
     * Shared by GeneralHandler and the remote-config callback; compareAndSet makes whichever runs
     * first the only one to call initializeAds.
     */
    static final AtomicBoolean mHasInitializedAds = new AtomicBoolean(false);
    private NativeSound nativeSound;
    private InterstitialPreLayer mPreInterstitialLayer;
    private  GeneralHandler mGeneralHandler;
    private ActivityResultLauncher<String> mRequestPermissionLauncher;
    private boolean mResolvingError;

    public BubbleShooterOriginal() {
        super();
    }

    static{
        isCocos2dxLoaded = false;

    }

    /**
     * Runs DataCleaner's cache size check on a background thread; onCocosLoaded starts it once.
     */
    private  class dataCleanerInBackground extends AsyncTask<Void,Void,Void>{

        @Override
        protected Void doInBackground(Void... voids) {
            DataCleaner.getInstance().checkCacheSize();
            return null;
        }
    }

    /**
     * Keeps only a weak reference to the activity, so a delayed message still queued does not keep
     * a destroyed activity reachable.
     */
    public static class GeneralHandler extends Handler {
        private final WeakReference<BubbleShooterOriginal> mActivity;
        public static final int INITIALIZE_ADS = 0;

        public GeneralHandler(@NonNull Looper looper, BubbleShooterOriginal activity) {
            super(looper);
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            // Only INITIALIZE_ADS is acted on; any other message code is ignored.
            if (msg.what == INITIALIZE_ADS) {
                BubbleShooterOriginal activity = mActivity.get();
                // The referent is null once the activity has been collected, and then the message
                // does nothing.
                if (activity == null) {
                    return;
                }
                // Initialize ads as soon as possible,
                // if not already initialized from remote config
                if (mHasInitializedAds.compareAndSet(false, true)) {
                    activity.getAdsModule().initializeAds(getUserCountry());
                }
            }
        }
    }

    /**
     * Delay in milliseconds between runs of mStatusChecker.
     */
    private int mInterval = 100;
    private Handler cocosLoadHandler;

    /**
     * Calls onCocosLoaded and then posts itself again every mInterval ms on cocosLoadHandler.
     */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                onCocosLoaded();
            } finally {
                // Always reschedule, even if the check throws
                cocosLoadHandler.postDelayed(mStatusChecker, mInterval);
            }
        }
    };

    /**
     * The first check runs right away on the calling thread; later checks are posted through
     * cocosLoadHandler.
     */
    void startRepeatingTask() {
        mStatusChecker.run();
    }

    /**
     * Drops any pending post of mStatusChecker from cocosLoadHandler.
     */
    void stopRepeatingTask() {
        cocosLoadHandler.removeCallbacks(mStatusChecker);
    }

    /**
     * Returns the cached connectivity state, treating the unknown null state as no connection.
     */
    public static boolean HasInternetConnection() {
        if (mHasInternetConnection != null) {
            return mHasInternetConnection;
        }
        return false;
    }

    /**
     * Replays a package name saved by an earlier run to native code and then clears it, and
     * registers a receiver that saves each newly added package and queues callBackInstalledAPK for
     * it.
     */
    public void CrossPromotionGameInstalledEvent() {
        br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Package-added broadcasts carry a "package:" data URI, and its scheme-specific
                // part is the installed package name.
                String installedAPK = intent.getData().getEncodedSchemeSpecificPart();
                NativeMethodsExecutorManager.addToQueue(CLASS_NAME, "callBackInstalledAPK", new Class[]{String.class}, new Object[]{installedAPK});
                SharedPreferences ad_prefs = _activity.getSharedPreferences("Purchases_Log", MODE_PRIVATE);
                SharedPreferences.Editor ad_prefs_editor = ad_prefs.edit();
                // Saving the name lets the next call of this method replay it to native code, even
                // if the queued callback was never delivered.
                ad_prefs_editor.putString("installed apk", installedAPK);
                ad_prefs_editor.commit();
            }
        };
        SharedPreferences ad_prefs = _activity.getSharedPreferences("Purchases_Log", MODE_PRIVATE);

        // An empty stored string means there is no pending install to report.
        if (!ad_prefs.getString("installed apk", "").equals("")) {
            try {
                String appInstalled = ad_prefs.getString("installed apk", "");
                if (!appInstalled.equals("")) {
                    NativeMethodsExecutorManager.addToQueue(CLASS_NAME, "callBackInstalledAPK", new Class[]{String.class}, new Object[]{appInstalled});
                    SharedPreferences.Editor ad_prefs_editor = ad_prefs.edit();
                    // Clearing the stored name makes each saved install be replayed only once.
                    ad_prefs_editor.putString("installed apk", "");
                    ad_prefs_editor.commit();
                }
            } catch (UnsatisfiedLinkError e) {
            }
        }
        // The package data scheme is needed for the filter to match ACTION_PACKAGE_ADDED, whose
        // intents carry package: URIs.
        IntentFilter intent_filter = new IntentFilter();
        intent_filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intent_filter.addDataScheme("package");

        this.registerReceiver(br, intent_filter);
    }

    /**
     * These static natives are implemented in the engine's native library and are called only by
     * name through NativeMethodsExecutorManager's queue.
     */
    public static native void callBackInstalledAPK(String installedAPK);

    public static native void callBackReturnedDayEvent(int returnedDay);


    public static native void notifyNetWorkConnected();

    public static native void notifyNetWorkDisConnected();

    public static native void callBackShareCompleted();

    /**
     * The order of steps matters: _activity must be set before Platform, getIfNewUser and the
     * modules that read it, and the bridge must exist before AdsModule and RemoteConfigManger are
     * built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the root activity of the task continues initialization
        if (!isTaskRoot()) {
            // A non-root instance stops here, leaving _activity, the modules and the handlers
            // unset by this instance.
            return;
        }
        // The no-argument Handler binds to the current thread's looper, which is the main thread
        // inside onCreate.
        cocosLoadHandler = new Handler();

        _activity = this;
        Platform.createApiInstance(_activity);

        // onCreate already runs on the UI thread, so runOnUiThread runs this block at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
               activateAccelerator();
               // The content view is taken as the root of the engine's GL surface view.
               mActivityContentView = (ViewGroup)getGLSurfaceView().getRootView();
            }
        });

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        _activity.facebook = new Facebook();
        inapp = new InAppPurchases(this);
        _FireBaseAnalytics = new FireBaseAnalytics();
        if (_FireBaseAnalytics.isEnabled())
        {
            _FireBaseAnalytics.initSdK(this);
        }
        callbackManager = CallbackManager.Factory.create();
        final BridgeInterfaceMethods bridge = new BridgeInterfaceMethods();

        // Called once up front so the shared preferences instance exists before the modules that
        // use the bridge are created.
        bridge.getSharedPreferncesInstance();

        mAdsModule = new AdsModule(bridge);
        RemoteConfigManger.getInstance(bridge);
        boolean isNewUser = getIfNewUser();
        // A new user here means the install was never updated, judged by getIfNewUser.
        RemoteConfigManger.initLocalABCategory(isNewUser);

        // The fetch callback cancels the delayed INITIALIZE_ADS message and initializes ads itself
        // if the handler has not done so yet.
        initRemoteConfig(bridge);

        // Fallback that initializes ads after 3 seconds when remote config has not answered by
        // then.
        getGeneralHandler().sendEmptyMessageDelayed(GeneralHandler.INITIALIZE_ADS, 3000);

        CrossPromotion.initCrossPromotion(this, bridge);
        // The flag is persisted by setJavaLogFlagEnable, so logging turned on in one session is
        // reapplied here in the next.
        boolean logging_enabled = SharedPreferncesManager.getBool("logging_enabled", Boolean.FALSE);

        if(logging_enabled) {
            CrossPromotion.getInstance().setJavaLoggingEnabled();
        }

        Notifications.InitNotificationData(this.getIntent());
        handleReturendDayEvent();
        nativeSound = new NativeSound(this);
        // The first onCocosLoaded call happens synchronously inside this call.
        startRepeatingTask();

        // The stored count defaults to 0, so the first launch saves 1; a stored 4 becomes session
        // 5.
        final int sessionNumber = 1 + SharedPreferncesManager.getInt(SESSION_COUNT, 0);

        SharedPreferncesManager.setInt(SESSION_COUNT, sessionNumber);

        QaTool.getInstance().logDeviceId();
        resolveWhatsAppInstalled();
        // The launcher is registered only on API 33 and newer, where getRequestPermissionLauncher
        // then returns it; on older versions it stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mRequestPermissionLauncher = registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(),
                    isGranted -> {
                        if (!isGranted) {
                            // Only a denial is recorded; a grant leaves the preference untouched.
                            SharedPreferncesManager.setBool("shared_preference_key_has_denied_notification_permission", true);
                        }
                    }
            );
        }
    }

    /**
     * Created lazily on the looper of the first caller, and every later message and post runs on
     * that thread.
     */
    private  GeneralHandler getGeneralHandler() {
        if (mGeneralHandler == null) {
            mGeneralHandler = new GeneralHandler(Looper.myLooper(), this);
        }
        return mGeneralHandler;
    }

    /**
     * Scans all installed applications for the messaging package and sets the flag when found.
     */
    private void resolveWhatsAppInstalled() {
        final List<ApplicationInfo> list = _activity.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo applicationInfo : list) {
            if("com.whatsapp".contentEquals(applicationInfo.packageName)) {
                mIsWhatsAppInstalled = true;
            }
        }
    }

    /**
     * Uses the keyguard's restricted input mode as the lock test.
     */
    private static boolean isDeviceLocked() {
        Context applicationContext = _activity.getApplicationContext();
        KeyguardManager keyguardManager = (KeyguardManager) applicationContext.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * A missing PowerManager is treated as awake; otherwise a non-interactive screen counts as
     * asleep.
     */
    private static boolean isDeviceAsleep() {
        Context applicationContext = _activity.getApplicationContext();
        PowerManager powerManager = (PowerManager)applicationContext.getSystemService(Context.POWER_SERVICE);

        if (powerManager == null) {
            return false;
        }

        return !powerManager.isInteractive();
    }

    /**
     * Any exception from the crash logger is swallowed, so logging can never fail the caller.
     */
    public static void crashlyticsLog(String message) {
        try
        {
          FirebaseCrashlytics.getInstance().log(message);
        }
        catch (Exception e)
        {

        }
    }

    /**
     * The share callback is queued only after cocos has loaded; before that, the completed flag
     * stays set until a later resume. Focus is marked before the flush so popAllCollectedCallbacks
     * can deliver the queued callbacks.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getAdsModule().onResume(_activity);
        if (mOnCocosLoadedFinished.get() && mShareCompleted.compareAndSet(true, false)){
            Logger.logmsg("share_button", "Activity resumed. Calling back to C++ notifying share completed");
            NativeMethodsExecutorManager.addToQueue(CLASS_NAME, "callBackShareCompleted", null, null);
        }
        NativeMethodsExecutorManager.setActivityOnFocus(true);
        NativeMethodsExecutorManager.popAllCollectedCallbacks();
    }

    /**
     * Clearing focus first lets native callbacks made while paused collect in the queue until the
     * next resume or focus gain.
     */
    @Override
    protected void onPause() {
        super.onPause();
        NativeMethodsExecutorManager.setActivityOnFocus(false);
        getAdsModule().onPause(_activity);
    }

    /**
     * Receivers and component callbacks registered earlier are released before the superclass
     * tears down; each check covers the case where it was never created.
     */
    @Override
    protected void onDestroy() {
        if (getAdsModule() != null) {
            getAdsModule().onDestroy(_activity);
        }

        if (br != null) {
            this.unregisterReceiver(br); //Unregister Broadcast receiver here.
        }
        if (null != mNetWorkSatetReceiver) {
            this.unregisterReceiver(mNetWorkSatetReceiver);
        }
        if (mMemoryBoss != null) {
            _activity.unregisterComponentCallbacks(mMemoryBoss);
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        getAdsModule().onStart(_activity);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getAdsModule().onStop(_activity);
        // Closes the billing connection held by InAppPurchases.
        InAppPurchases.onStop(); // Call Google Stop Connection Method
    }

    /**
     * AdsModule returns true when it consumed the back press, for example with an ad on screen,
     * and then the default back handling is skipped.
     */
    @Override
    public void onBackPressed() {
        if (!getAdsModule().onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Every result is forwarded to every module regardless of request code; each module is left to
     * filter by its own code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A completed share is reported to the native side on the next onResume
        if (SHARE_REQUEST_CODE == requestCode){
            Logger.logmsg("share_button", "Opening share intent with req code [%d] and result code [%s]", SHARE_REQUEST_CODE, RESULT_OK == resultCode ? "Ok" : "Canceled");
            if(RESULT_OK == resultCode) {
                mShareCompleted.set(true);
            }
        }

        // Forwarded to the remaining modules before the superclass runs, whatever the request
        // code.
        IncreaseInternet.onActivityResult(requestCode);
        UpdateManager.getInstance().onActivityResult(requestCode,  resultCode,  data);
        getAdsModule().onActivityResult(requestCode);
        if (Platform.getApiInstance() != null)
            Platform.getApiInstance().onActivityResult(requestCode, resultCode, data);
        // The login callback manager is only given results that carry data.
        if (data!= null && callbackManager!= null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void adDissmissed(PromotionalAd ad) {
    }

    /**
     * Builds a plain-text share restricted to the messaging package, with text like "Hi, check out
     * this awesome <app name> game <store link>", and opens it for a result under
     * SHARE_REQUEST_CODE.
     */
    public static void shareButtonClicked()
    {
        final Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        String stShareTxt = String.format(Locale.getDefault(), "Hi, check out this awesome %s game %s", _activity.getString(R.string.app_name), M_RATE_LINK_HTTP);
        shareIntent.putExtra(Intent.EXTRA_TEXT, stShareTxt);
        shareIntent.setType("text/plain");
        shareIntent.setPackage("com.whatsapp");
        Logger.logmsg("share_button", "Opening share intent with req code [%d]", SHARE_REQUEST_CODE);
        _activity.startActivityForResult(shareIntent, SHARE_REQUEST_CODE);
    }

    /**
     * Returns the app's data directory from its own PackageInfo, or an empty string when the
     * lookup fails.
     */
    public static String getDataDirPath() {
        PackageInfo info;
        try {
            info = _activity.getPackageManager().getPackageInfo(_activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
        final String dataPath = info.applicationInfo.dataDir;
        if (dataPath != null && dataPath != "") {
            return dataPath;
        }
        return "";
    }

    /**
     * Returns the installed version code, or 0 when the package lookup throws.
     */
    public static int getCurrentAppVersionCode() {
        PackageInfo pInfo;
        try {
            pInfo = _activity.getPackageManager().getPackageInfo(_activity.getPackageName(), 0);
            android.util.Log.i("AppInfo", "pInfo.versionCode : " + pInfo.versionCode);
            return pInfo.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns the installed version name, or an empty string when the lookup throws.
     */
    public static String getCurrentAppVersionName() {
        PackageInfo pInfo;
        try {
            pInfo = _activity.getPackageManager().getPackageInfo(_activity.getPackageName(), 0);
            android.util.Log.i("AppInfo", "pInfo.versionName : " + pInfo.versionName);
            return pInfo.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Equal first-install and last-update times mean the app has never been updated, which counts
     * as a new user; any failure reports false.
     */
    public static boolean getIfNewUser() {
        PackageInfo pInfo;
        try {
            pInfo = _activity.getPackageManager().getPackageInfo(_activity.getPackageName(), 0);
            android.util.Log.i("AppInfo", "pInfo.firstInstallTime : " + pInfo.firstInstallTime);
            android.util.Log.i("AppInfo", "pInfo.lastUpdateTime : " + pInfo.lastUpdateTime);
            if (pInfo.firstInstallTime == pInfo.lastUpdateTime) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Checks if the game was first installed before the provided reference day and has been updated since.
     * @param day Day of month in gregorian calendar (values start from 1)
     * @param month Month of year in gregorian calendar (values start from 1)
     * @param year Year in gregorian calendar
     * @return True if the game was updated and first installed prior to the date.
     */
    public static boolean getIfFromUpdateWithDateLimit(int day,int month,int year) {
        PackageInfo pInfo;
        try {
            pInfo = _activity.getPackageManager().getPackageInfo(_activity.getPackageName(), 0);
            android.util.Log.i("AppInfo", "pInfo.firstInstallTime : " + pInfo.firstInstallTime);
            android.util.Log.i("AppInfo", "pInfo.lastUpdateTime : " + pInfo.lastUpdateTime);
            // Calendar.MONTH is zero-based, so month 1 becomes January (0); the time fields are
            // zeroed so the limit is local midnight at the start of that day.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR,year);
            cal.set(Calendar.MONTH,month -1);
            cal.set(Calendar.DAY_OF_MONTH,day);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            Date dueDate = cal.getTime();
            final long firstInstallTime = pInfo.firstInstallTime;
            // Both must hold: the app was updated at least once, and it was first installed
            // strictly before that midnight.
            return (firstInstallTime != pInfo.lastUpdateTime) && (firstInstallTime < dueDate.getTime());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Counts the large and xlarge screen-size classes as tablets; normal and small screens are
     * not.
     */
    public static boolean isTablet() {
        boolean xlarge = ((_activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                                                    == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((_activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                                                    == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    /**
     * Returns price_multiplier only when first-install time lies in the inclusive window; for
     * example, with begin 1000 and end 2000, an install at 2000 qualifies and one at 2001 gets 1.
     */
    public static double getPriceMultiplier() {
        if(begin_timestamp == 0 || end_timestamp == 0) {
            return 1;
        }

        PackageInfo pInfo;
        try {
            pInfo = _activity.getPackageManager().getPackageInfo(_activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 1;
        }
        final long firstInstallTime = pInfo.firstInstallTime;
        if(firstInstallTime >= begin_timestamp && firstInstallTime <= end_timestamp) {
            return price_multiplier;
        } else {
            return 1;
        }
    }

    /**
     * Same inclusive-window rule as getPriceMultiplier, using the coins test bounds and returning
     * 1 outside the window or on lookup failure.
     */
    public static int getCoinsAmountMultiplier() {
        if(coins_show_test_timestamp_start == 0 || coins_show_test_timestamp_end == 0) {
            return 1;
        }

        PackageInfo pInfo;
        try {
            pInfo = _activity.getPackageManager().getPackageInfo(_activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
        final long firstInstallTime = pInfo.firstInstallTime;
        if(firstInstallTime >= coins_show_test_timestamp_start && firstInstallTime <= coins_show_test_timestamp_end) {
            return coins_show_test_multiplier;
        } else {
            return 1;
        }
    }

    /**
     * Static entry point that delegates to the instance; the browser intent is started on the UI
     * thread.
     */
    public static void termsAndConditionsClicked() {
        _activity._termsAndConditionsClicked();
    }

    /**
     * Opens the terms page in a viewer app; when no app can handle it, the exception is logged and
     * nothing opens.
     */
    private void _termsAndConditionsClicked() {
        _activity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                try {
                    Intent it = new Intent(Intent.ACTION_VIEW);
                    it.setData(Uri.parse(termsLink));
                    startActivityForResult(it, 100);

                    // Tell CrossPromotion an external page has opened.
                    CrossPromotion.nativeOpened();
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void privacyAndPolicyClicked() {
        _activity._privacyAndPolicyClicked();
    }

    /**
     * Same flow as the terms handler, but for the privacy page.
     */
    private void _privacyAndPolicyClicked() {
        _activity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                try {
                    Intent it = new Intent(Intent.ACTION_VIEW);
                    it.setData(Uri.parse(privacyLink));
                    startActivityForResult(it, 100);

                    // Tell CrossPromotion, the privacy&policy page has opened.
                    CrossPromotion.nativeOpened();
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void rateUsClicked(){
        _activity._rateUsClicked();
    }

    /**
     * Cross promotion is told an external page is opening before the intent starts; the outer
     * catch only covers errors thrown while posting the runnable, not inside it.
     */
    public void _rateUsClicked() {
        try {
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CrossPromotion.nativeOpened();
                    Intent myIntent = new Intent(Intent.ACTION_VIEW);

                    try {
                        // Try to open the market app for the game in Google Play
                        myIntent.setData(Uri.parse(M_RATE_LINK));
                        startActivityForResult(myIntent, 100);

                    } catch (android.content.ActivityNotFoundException E) {
                        // If the market app isn't installed, open the game in a browser html page from Google Play
                        myIntent.setData(Uri.parse(M_RATE_LINK_HTTP));
                        startActivityForResult(myIntent, 100);
                    }
                }
            });
        }catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Logs out of the login SDK, then asks the system to erase all of this app's user data.
     */
    public static void clearCache() {
        if ( LoginManager.getInstance() != null) {
             LoginManager.getInstance().logOut();
        }

        ActivityManager activityManager =
                (ActivityManager)_activity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.clearApplicationUserData();
    }

    /**
     * Returns the display density scale, for example 2.0 on an xhdpi screen.
     */
    public float getDensityFactor() {
        final DisplayMetrics metrics = _activity.getResources().getDisplayMetrics();
        return metrics.density;
    }

    /**
     * Country is resolved in order: SIM ISO code, then network ISO code on non-CDMA phones, then
     * the configured locale; results are upper-cased, so "us" becomes "US". An exception yields an
     * empty string.
     */
    public static String getUserCountry() {
        try {
            final TelephonyManager tm = (TelephonyManager) _activity.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            // Only a two-letter code is accepted; null or other lengths fall through to the next
            // source.
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                Logger.logmsg("StudioQaLogs>>>>GDPR", "country from sim: " + simCountry);
                return simCountry.toUpperCase(Locale.US);
            }
            else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA device
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    Logger.logmsg("StudioQaLogs>>>>GDPR", "country from network: " + networkCountry);
                    return networkCountry.toUpperCase(Locale.US);
                }
                return _activity.getResources().getConfiguration().locale.getCountry().toUpperCase();
            }
            else {
                return _activity.getResources().getConfiguration().locale.getCountry().toUpperCase();
            }
        }
        catch (Exception e) {}
        return "";
    }

    /**
     * Persists the flag so onCreate can re-enable cross-promotion logging next launch, and applies
     * it to Logger at once.
     */
    public static void setJavaLogFlagEnable(boolean value) {
        Log.i("studioqalogs", String.format(Locale.getDefault(), "Log Flag was set to %b", value));
        SharedPreferncesManager.setBool("logging_enabled", value, false);
        Logger.setJavaLogFlagEnable(value);
    }

    /**
     * The callback runs whether or not the fetch succeeded: it cancels the fallback message,
     * initializes ads if no one has yet, and then sets up MemoryBoss.
     */
    private void initRemoteConfig(BridgeInterfaceMethods bridge) {
        FirebaseCrashlytics.getInstance().log("initRemoteConfig start");
        RemoteConfigManger remoteConfigManger = RemoteConfigManger.getInstance(bridge);
        remoteConfigManger.fetchFireBaseRemoteConfig(_activity, new OnFireBaseRemoteConfigFetchCompleted() {
            @Override
            public void onFetchCompleted(boolean succeeded) {
                getGeneralHandler().removeMessages(GeneralHandler.INITIALIZE_ADS);
                if (mHasInitializedAds.compareAndSet(false, true)) {
                    getAdsModule().initializeAds(getUserCountry());
                }
                memoryBossInit();
            }
        });
    }

    /**
     * MemoryBoss is registered for component callbacks only when remote config turns it on;
     * onDestroy unregisters it if it was created.
     */
    private void memoryBossInit() {
        RemoteConfigManger remoteConfigManger = RemoteConfigManger.getInstance();
        if (remoteConfigManger.getIsMemoryBossActive()) {
            Logger.logmsg(Logger.MEMORY_USAGE, "MemoryBoss is activated");
            mMemoryBoss = new MemoryBoss();
            _activity.registerComponentCallbacks(mMemoryBoss);
        }
        else {
            Logger.logmsg(Logger.MEMORY_USAGE, "MemoryBoss is not activated");
        }
    }

    /**
     * Reads the decor view's laid-out width, which is 0 before the first layout pass.
     */
    public int getScreenWidth() {
        View view = _activity.getWindow().getDecorView();
        return view.getWidth();
    }

    /**
     * Same as getScreenWidth but for height; also 0 before layout.
     */
    public int getScreenHeight() {
        View view = _activity.getWindow().getDecorView();
        return view.getHeight();
    }

    /**
     * compareAndSet makes the body run only on the first call; later calls from the repeating
     * runnable do nothing.
     */
    private void onCocosLoaded(){
        if (mOnCocosLoadedFinished.compareAndSet(false, true)) {
            getAdsModule().setIsCocosLoaded(true);

            stopRepeatingTask();
            // Connectivity is queried only when no network callback has set the state yet, and the
            // result is queued to native code.
            if (mHasInternetConnection == null) {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
                if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
                    mHasInternetConnection = true;
                    NativeMethodsExecutorManager.addToQueue(CLASS_NAME, "notifyNetWorkConnected", null, null);
                } else {
                    mHasInternetConnection = false;
                    NativeMethodsExecutorManager.addToQueue(CLASS_NAME, "notifyNetWorkDisConnected", null, null);
                }
            }

            isCocos2dxLoaded = true;
            getAdsModule().setIsCocosLoaded(true);

            // The WebView check and its dialog need the UI thread; a failure to post is only
            // logged.
            try {
                 runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAlertDialogForOldWebView();
                    }
                });
            }
            catch (Exception e) {
                Logger.logmsg("web_view_alert", "Could not  show alert dialog");
            }

            // Registered only now, so the network callbacks that notify native code begin after
            // cocos has loaded.
            registerNetwotkStateBroadcastReceiver();
            // The EEA flag stored in the bridge's preferences, defaulting to false, is passed to
            // AdsModule's static setUserInEea through the native queue.
            boolean isLocationInEEA = AdsModule.sBridge.getSharedPreferncesInstance().getBoolean("is_location_in_EAA", false);
            NativeMethodsExecutorManager.addToQueue(AdsModule.class.getName(),
                    "setUserInEea",
                    new Class[]{boolean.class},
                    new Object[]{isLocationInEEA});

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(_activity);
            if (sharedPreferences != null) {
                SharedPreferences.Editor e = sharedPreferences.edit();
                if (e != null) {
                    // Marks in the default preferences that the cross-promotion installed event is
                    // active.
                    e.putBoolean("cp installed event active", true);
                    e.apply();
                }
            }

            new dataCleanerInBackground().execute();
        }
    }

    /**
     * Every API level except Android 9 (P) gets the hardware-accelerated window flag.
     */
    private void activateAccelerator() {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.P) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }

    /**
     * Listens for system connectivity broadcasts; NetworkSwitchDetector reports them through
     * onNetWorkConnected and onNetWorkDisconnected.
     */
    private void registerNetwotkStateBroadcastReceiver() {
        IntentFilter mIF = new IntentFilter();
        mIF.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mNetWorkSatetReceiver = new NetworkSwitchDetector(this);
        this.registerReceiver(mNetWorkSatetReceiver, mIF);
    }


    /**
     * The state is cached at once, but native code is notified and ads are created only after
     * cocos has loaded; all ads then load after 5 seconds on the GeneralHandler thread.
     */
    @Override
    public void onNetWorkConnected() {
        mHasInternetConnection = true;
        // Native side is notified only after cocos has loaded
        if (mOnCocosLoadedFinished.get()) {
            NativeMethodsExecutorManager.addToQueue(CLASS_NAME, "notifyNetWorkConnected", null, null);
            final AdsModule adsModule = getAdsModule();
            if (adsModule != null) {
                if (!adsModule.hasCreatedAds()){
                    adsModule.createAds();
                }
                // Load all ads after a short delay, on the UI thread
                getGeneralHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adsModule.loadAllAds();
                    }
                }, NortarixTimeUtils.secondsToMilliseconds(5));
            }
        }
        AdsModule.onNetWorkConnected();
    }

    /**
     * Caches the lost connection and notifies native code only once cocos has loaded; AdsModule is
     * told in every case.
     */
    @Override
    public void onNetWorkDisconnected() {
        mHasInternetConnection = false;
        // Native side is notified only after cocos has loaded
        if (mOnCocosLoadedFinished.get()) {
            NativeMethodsExecutorManager.addToQueue(CLASS_NAME, "notifyNetWorkDisConnected", null, null);
        }
        AdsModule.onNetWorkDisconnected();
    }

    /**
     * Returns the result of the scan made in onCreate.
     */
    public static boolean isWhatsappInstalled(){
        return mIsWhatsAppInstalled;
    }

    /**
     * The ad identifiers here and below come from string resources, so they are changed in
     * resources, not in code.
     */
    public static String getAppId(){
        return _activity.getResources().getString(R.string.admob_app_id);
    }

    public static String getBannerId(){
        return _activity.getResources().getString(R.string.admob_banner_ad_unit_id);
    }

    public static String getInterstitialId(){
        return _activity.getResources().getString(R.string.admob_interstitial_ad_unit_id);
    }

    public static String getRewardedVideoId(){
        return _activity.getResources().getString(R.string.admob_rewardedvideo_ad_unit_id);
    }

    /**
     * Avoids repeating the maker: with manufacturer "Maker", model "Maker X1" gives "Maker X1" and
     * model "X1" gives "Maker X1".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    /**
     * On Android 10 and newer, reads six View system-UI constants by reflection, ORs them into one
     * flag for immersive fullscreen, and applies it to the decor view; older versions do nothing.
     * Only NullPointerException is caught and logged.
     */
    public void hideNavigationBar() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        }
        else {
            try {
                int ui_flag_layout_hide_navigation = (int) Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION");
                int ui_flag_layout_fullscreen = (int) Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN");
                int ui_flag_hide_navigation = (int) Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_HIDE_NAVIGATION");
                int ui_flag_fullscreen = (int) Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_FULLSCREEN");
                int ui_flag_immersive_sticky = (int) Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_IMMERSIVE_STICKY");
                int ui_flag_layout_stable = (int) Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_STABLE");

                int flag = ui_flag_layout_hide_navigation
                        | ui_flag_layout_fullscreen
                        | ui_flag_hide_navigation
                        | ui_flag_fullscreen
                        | ui_flag_immersive_sticky
                        | ui_flag_layout_stable;

                Cocos2dxReflectionHelper.invokeInstanceMethod(getWindow().getDecorView(), "setSystemUiVisibility", new Class[]{int.class}, new Object[]{flag});

            } catch (NullPointerException e) {
                Log.e("studioQa", "hideVirtualButton", e);
            }
        }
    }

    /**
     * Focus is always forwarded to the executor, but the navigation bar is hidden and queued
     * callbacks flushed only when focused, unlocked and awake.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        NativeMethodsExecutorManager.setActivityOnFocus(hasFocus);
        if (hasFocus && !isDeviceLocked() && !isDeviceAsleep()) {
            hideNavigationBar();
            NativeMethodsExecutorManager.popAllCollectedCallbacks();
        }
    }

    public AdsModule getAdsModule(){
        return mAdsModule;
    }

    /**
     * The result starts as a non-SUCCESS value, so an exception from the check reports false; only
     * ConnectionResult.SUCCESS reports true.
     */
    public boolean isGooglePlayServicesAvailable() {
        final GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int result = 15;
        try {
            result = googleApiAvailability.isGooglePlayServicesAvailable(_activity);
        } catch (Exception e) {
        }
        if (result == ConnectionResult.SUCCESS) {
            return true;
        }
        return false;
    }

    /**
     * Measures whole days since the last return event in the launch intent, or since first install
     * when the extra is missing, and queues callBackReturnedDayEvent; for example, 50 hours gives
     * 2 days.
     */
    private void handleReturendDayEvent() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            long firstInstallTime = pInfo.firstInstallTime;
            long lastReturnUserEvent = firstInstallTime;

            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                lastReturnUserEvent = intent.getExtras().getLong("lastUserReturnEvent", pInfo.firstInstallTime);
            }
            long differnceInMilliSeconds = System.currentTimeMillis() - lastReturnUserEvent;
            // 86,400,000 ms, which fits in an int before widening to long.
            long MillisecondsinDay = 1000 * 60 * 60 * 24;

            if (differnceInMilliSeconds >= MillisecondsinDay) {
                int numberOfDays = (int)(differnceInMilliSeconds/MillisecondsinDay);

                if (numberOfDays > 0) {
                    NativeMethodsExecutorManager.addToQueue(CLASS_NAME, "callBackReturnedDayEvent", new Class[]{int.class}, new Object[]{numberOfDays});
                    // Writing the current time back into the intent makes a later read of the same
                    // intent measure from now.
                    getIntent().putExtra("lastUserReturnEvent", System.currentTimeMillis());
                }
            }
        }catch (PackageManager.NameNotFoundException err) {

        }
    }

    /**
     * Null below API 33, where onCreate registers no launcher.
     */
    public ActivityResultLauncher<String> getRequestPermissionLauncher() {
        return mRequestPermissionLauncher;
    }

    /**
     * Parses the major version from the current WebView package's version name, for example
     * "92.1.3" gives 92; it returns 0 when the package is missing, the name is empty or the first
     * field is not a number.
     */
    public int getWebViewVersion() {
        PackageInfo webViewPackage = WebViewCompat.getCurrentWebViewPackage(_activity);
        if (null != webViewPackage) {
            String versionName = webViewPackage.versionName;
            if(!TextUtils.isEmpty(versionName))
            {
                Logger.logmsg("web_view_alert", "Wev view full version name is [%s]", versionName);
                String[] versionFields = versionName.split("\\.");
                String majorVersion = versionFields[0];

                try {
                    return Integer.parseInt(majorVersion);
                }
                catch (NumberFormatException exception) {
                    Logger.logmsg("web_view_alert", "Could not parse string [%s]", versionName);
                    exception.printStackTrace();
                }
            }
            else {
                Logger.logmsg("web_view_alert", "Wev view full version name is empty");
            }
        }
        else {
            Logger.logmsg("web_view_alert", "PackageInfo for Wev view is empty");
        }

        return 0;
    }



    /**
     * A version of 0 means unknown and shows no dialog; otherwise the dialog appears at or below
     * WEB_VIEW_VERSION_THRESHOLD, or always when the debug flag is on.
     */
    private void showAlertDialogForOldWebView() {
        final int webViewVersion = getWebViewVersion();
        boolean shouldAlertUserBeforeCrash = false;
        if(0 != webViewVersion) {
            Logger.logmsg("web_view_alert", "WebView package version code is [%d]", webViewVersion);
            shouldAlertUserBeforeCrash = (webViewVersion <= WEB_VIEW_VERSION_THRESHOLD);
            if(DEBUG_WEB_VIEW_ALERT_DOALIG  || shouldAlertUserBeforeCrash){
                showWarningDialogForOldWebViewVersion();
            }
            else
            {
                Logger.logmsg("web_view_alert", "WebView package version code is > than [%d]. Therefore not showing the dialog", WEB_VIEW_VERSION_THRESHOLD);
            }
        }else {
            Logger.logmsg("web_view_alert", "WebView version number is 0");
        }
    }

    /**
     * Shows a non-cancelable dialog whose positive button opens the WebView store page, using the
     * market URI first and the https page as fallback; the shown flag is saved as soon as the
     * dialog is displayed.
     */
    private void showWarningDialogForOldWebViewVersion() {
        new AlertDialog.Builder(this)
                .setTitle("Update Android System WebView")
                .setMessage("The Android System WebView installed\non your device is out of date\nand may cause the app to be unstable.\nUpdate it now?")
                .setPositiveButton("SURE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button has an action; the negative button is
                        // registered with a null listener and just dismisses.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                try {
                                    //try to open the google play installed apps page
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + GOOGLE_ANDROID_WEBVIEW_PACKAGE_NAME)));
                                } catch (android.content.ActivityNotFoundException anfe) {
                                    // If its not possible, open the browser
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + GOOGLE_ANDROID_WEBVIEW_PACKAGE_NAME)));
                                }
                                break;
                        }
                    }
                })
                .setNegativeButton("NO", null)
                .setIcon(R.drawable.ic_launcher)
                .setCancelable(false)
                .show();

        //set the shown alert flag to true
        SharedPreferncesManager.setBool(SHARED_PREF_KEY_SHOWN_ALERT_WEB_VIEW, true);
    }
}
