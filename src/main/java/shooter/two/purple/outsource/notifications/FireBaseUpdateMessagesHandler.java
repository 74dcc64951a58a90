/*
 * Decides whether to show an update popup from a version code delivered by push data. handleUpdate
 * stores the payload's update value. Later, checkForDataReceivedFromFcm reads that value back, or
 * takes it from the launching intent's extras when nothing is stored. It then compares the value
 * with the installed version code minus its first digit. A newer pushed value clears
 * sIsLatestVerion and calls the native showUpdatePopUp; otherwise the stored value is removed and
 * the flag set to true.
 */
package shooter.two.purple.outsource.notifications;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Map;

import shooter.two.purple.main.BubbleShooterOriginal;
import com.nortarix.global_module.utils.SharedPreferncesManager;
import com.nortarix.global_module.Logger;

public class FireBaseUpdateMessagesHandler {

    /**
     * Preference key that carries the pushed version code from handleUpdate to the later check.
     */
    private static final String SHOW_UPDATE_POP_BELOW_VERSION_CODE = "show_update_pop_below_version_code";
    private static final String KEY_UPDATE = "update";

    /**
     * Starts true and stays so until showUpdatePop runs.
     */
    private static boolean sIsLatestVerion = true;

    static void handleUpdate(Context context, Map<String, String> data) {
        //Check if the update value is present in notification payload, if it's present save it for later
        if (data.containsKey(KEY_UPDATE)) {
            String latestVersionCode = data.get(KEY_UPDATE);
            Logger.logmsg(Logger.ILYONFCM, "Map received on notification payload has key %s. Latest version value is %s", KEY_UPDATE, latestVersionCode);
            // Opened here with the application context, so the save below has a handle even if
            // nothing called init earlier.
            SharedPreferncesManager.init(context.getApplicationContext());
            // Saved with apply and stored exactly as received; whether it parses as a number is
            // only checked later, in currentVersionIsLowerThenLatest.
            SharedPreferncesManager.saveString(SHOW_UPDATE_POP_BELOW_VERSION_CODE, latestVersionCode, false);
        }else {
            Logger.logmsg(Logger.ILYONFCM, "Map received on notification payload does not contain key %s", KEY_UPDATE);
        }
    }

    public static void checkForDataReceivedFromFcm() {
        // Expects SharedPreferncesManager.init to have run already, since getString reads the
        // static handle directly.
        String latestVersionCode = SharedPreferncesManager.getString(SHOW_UPDATE_POP_BELOW_VERSION_CODE);
        //if we have the value check if the current version is lower than it
        if (!TextUtils.isEmpty(latestVersionCode)) {
            Logger.logmsg(Logger.ILYONFCM, "Sharedprefs has value %s of latest version", latestVersionCode);
            if (currentVersionIsLowerThenLatest(latestVersionCode)) {
                showUpdatePop();
            } else {
                handleIsLatestVersion(latestVersionCode);
            }
            //if the value was not saved check if the notification payload was a launcher . In this case the update value would be hidden in the intent extras
        } else {
            Logger.logmsg(Logger.ILYONFCM, "Sharedprefs has no value of latest version");
            // When the app was opened from the notification, the value arrives as an extra on the
            // launching intent instead of through handleUpdate.
            Intent intent = BubbleShooterOriginal._activity.getIntent();
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    if (bundle.containsKey(KEY_UPDATE)) {
                        Logger.logmsg(Logger.ILYONFCM, "Extras received on launcher intent has key %s", KEY_UPDATE);
                        latestVersionCode = bundle.getString(KEY_UPDATE);
                        Logger.logmsg(Logger.ILYONFCM, "Extras received on launcher intent value for key %s is %s", KEY_UPDATE, latestVersionCode);
                        if (!TextUtils.isEmpty(latestVersionCode)) {
                            // Stored before the comparison, so if it turns out to be current,
                            // handleIsLatestVersion removes it again at once.
                            SharedPreferncesManager.saveString(SHOW_UPDATE_POP_BELOW_VERSION_CODE, latestVersionCode, false);
                            if (currentVersionIsLowerThenLatest(latestVersionCode)) {
                                showUpdatePop();
                            } else {
                                handleIsLatestVersion(latestVersionCode);
                            }
                        } else {
                            Logger.logmsg(Logger.ILYONFCM, "Extras received on launcher has no value for key");
                        }
                    }
                } else {
                    Logger.logmsg(Logger.ILYONFCM, "Extras received on launcher intent is NULL");
                }
            } else {
                Logger.logmsg(Logger.ILYONFCM, "Intent received on launcher intent is NULL");
            }
        }
    }

    //If we are already using the latest app, clean the shared prefs.
    private static void handleIsLatestVersion(String latestVersionCode) {
        // Removing the key means later checks fall through to the intent extras.
        SharedPreferncesManager.removeKey(SHOW_UPDATE_POP_BELOW_VERSION_CODE);
        setsIsLatestVerion(true);
        Logger.logmsg(Logger.ILYONFCM, "Version %s is the latest", latestVersionCode);
    }

    /**
     * compares the current version of the app with the value obtained fron push notification!!!
     * NOT FIREBASE REMOTE CONFIG
     */

    private static boolean currentVersionIsLowerThenLatest(String latestVersionCode) {
        int longVersionNumber = getLongVersionNumber();
        Logger.logmsg(Logger.ILYONFCM, "Long version number is %d", longVersionNumber);
        int shortVersionNumberFronLongVersionNumber = getShortVersionNumberFronLongVersionNumber(longVersionNumber);
        Logger.logmsg(Logger.ILYONFCM, "Short version number is %d", shortVersionNumberFronLongVersionNumber);
        try {
            // Example: versionCode 1045 gives short number 45; a pushed "46" returns true and
            // shows the popup, while "45" or "44" returns false.
            return !(shortVersionNumberFronLongVersionNumber >= Integer.valueOf(latestVersionCode));
        } catch (NumberFormatException e) {
            Logger.logmsg(Logger.ILYONFCM, "Cannot parse latest version code");
            return false;
        }
    }

    private static int getShortVersionNumberFronLongVersionNumber(int longVersionNumber) {
        // Drops the first character of the decimal version code: 21045 becomes 1045.
        return Integer.valueOf(String.valueOf(longVersionNumber).substring(1));
    }

    private static int getLongVersionNumber() {
        PackageInfo pInfo = null;
        try {
            Activity activity = BubbleShooterOriginal._activity;
            pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            // On a failed lookup the method returns -1, which the substring step turns into 1.
            return pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return -1;
        }
    }

    //Marks the version as outdated and calls the native method that shows the popup.
    private static void showUpdatePop() {
        Logger.logmsg(Logger.ILYONFCM, "show update popup!!!!");
        // The flag is set before the native call, so isLatestVerion already reads false while the
        // popup is shown.
        setsIsLatestVerion(false);
        showUpdatePopUp();
    }

    public static boolean isLatestVerion() {
        return sIsLatestVerion;
    }

    private static void setsIsLatestVerion(boolean sIsLatestVerion) {
        FireBaseUpdateMessagesHandler.sIsLatestVerion = sIsLatestVerion;
    }

    //Call from java to lunch an update popup.
    public static native void showUpdatePopUp();
}
