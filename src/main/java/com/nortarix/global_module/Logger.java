package com.nortarix.global_module;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.util.Locale;

/**
 * Writes to logcat and shows toasts only after setJavaLogFlagEnable(true); the flag starts out
 * false.
 */
public class Logger {

    public static final String T_0 = "Jonah";

    public static final String T_1 = "_BANR_";
    public static final String T_2 = "_INTR_";
    public static final String T_3 = "_RWVD_";
    public static final String T_4 = "_GNRL_";
    public static final String T_5 = "_NONE_";
    public static final String T_6 = "_Z0NE_";
    public static final String T_7 = "_FRBS_";
    public static final String T_8 = "_GDPR_";
    public static final String T_9 = "_ADMB_";

    public static final String GENERAL_TAG = "GeneralAllMsg";
    public static final String ADMOB = "AdMobAds";
    public static final String MOPUB_FULL_MEDIATION = "MediatorMO";
    public static final String IRON_SOURCE_FULL_MEDIATION = "MediatorIRSO";
    public static final String IRON_SOURCE = "Rewarded_Videos";
    public static final String ADS_MODULE = "AdsModule";
    public static final String FACEBOOK_SDK = "StudioFBSDK";
    public static final String FIREBASE = "FireBaseRemoteConfig";
    public static final String FIREBASE_EVENT = "FireBaseEvenet";

    //Logger TAGS
    public static final String ILYONFCM = "STDOFCM";
    public static final String NATIVE_ADS_ADMOB_MEDIATION = "NativeAdsAdMob";
    public static final String PRE_INTERSTITIAL_CONFIG = "preInterstitialConfig";
    public static final String SAME_AD = "SameAd";
    public static final String NOTIFICATIONS = "Notifications";
    public static final String MEMORY_USAGE = "MemoryUsage";

    // Used to log all messages under one TAG
    public static final boolean LOG_ALL_UNDER_GENERAL_APP_TAG = true;

    //SYSTEM LOGGER CONFIGURATION
    public static final String NORTARIX_QA_LOGS = "StudioQaLogs>>>>";
    public static boolean sLoggingEnabled;
    private static Boolean sIsAllowedLogDevice = null;

    /**
     *
     * @param tag - used to prefix the message when writing it in log
     * @param message - String to print in log
     * @param args - used to format the String message (it replace each %s with an argument value )
     */
   public static void logmsg(String tag, String message, Object... args) {
       // The string is formatted before the enabled check, so a mismatched format or arguments
       // still throws even while logging is off. The default locale can localise %d digits.
       logmsg(tag, String.format(Locale.getDefault(), message, args));
    }

    public static void logmsg(String tag, String message) {
        // While enabled, every message is prefixed with NORTARIX_QA_LOGS.
        if (sLoggingEnabled) {
            if (sLoggingEnabled) {
                Log.i(tag, NORTARIX_QA_LOGS + message);
            } else {
                Log.i(tag, message);
            }
        }
    }

    public static void setJavaLogFlagEnable(boolean flag) {
        sLoggingEnabled = flag;
    }

    /**
     * Toast must be created on a thread with a Looper, normally the UI thread.
     */
    public static void showToast(Context context, String message) {
        if (sLoggingEnabled) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    public static boolean isLoggingEnabled() {
        return sLoggingEnabled;
    }
}
