/*
 * Static entry points the native game calls for Facebook login, logout, the access token, the app
 * ID, sharing and publish-permission checks, each routed through the single Facebook instance held
 * by BubbleShooterOriginal._activity. Work that can open SDK screens is posted to the activity's
 * UI thread. Login outcomes reach native code by queuing callBackFBLoginSuccess or
 * callBackFBLoginFail by name on NativeMethodsExecutorManager rather than calling them directly.
 * Callbacks are registered on BubbleShooterOriginal.callbackManager before each request, so the
 * activity must forward its activity results to that manager for them to fire.
 */
package shooter.two.purple.outsource;

import android.content.ActivityNotFoundException;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.nortarix.crosspromotion.CrossPromotion;
import com.nortarix.global_module.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import shooter.two.purple.R;
import shooter.two.purple.main.BubbleShooterOriginal;
import shooter.two.purple.tools.NativeMethodsExecutorManager;

public class Facebook {



    private FacebookSdk facebook;
    private  List<String> publishPermissions = new ArrayList<>();;
    /**
     * Instance-level lock, so it only serialises the success callbacks registered by this one
     * Facebook object.
     */
    private final Object mLock = new Object();
    private GameRequestDialog requestDialog;

    /**
     * Implemented in native code; the login callbacks below queue them by name instead of calling
     * them.
     */
    public static native void callBackFBLoginSuccess();

    public static native void callBackFBLoginFail();

    public static void CheckPublishPermissions() {
        // Posted to the UI thread because the permission request may start the Facebook login
        // screen.
        BubbleShooterOriginal._activity.runOnUiThread(new Runnable() {
            public void run() {
                BubbleShooterOriginal._activity.facebook._CheckPublishPermissions();
            }
        });

    }

    public static String GetAccessToken() {

        // Returns an empty string instead of null when the SDK is not initialised or no token
        // exists, so native callers always receive a string.
        if (IsLoggedIn()) {

            String fb_token_str = AccessToken.getCurrentAccessToken().getToken();

            Logger.logmsg("IlyonQaLogs>>>>", "qa_server_coins fb access token retrieved");

            return fb_token_str;

        } else {
            Logger.logmsg("IlyonQaLogs>>>>", "qa_server_coins fb not logged in, so there no any token");
            return "";
        }

    }

    public static String GetAppId() {
        return BubbleShooterOriginal._activity.getResources().getString(R.string.fb_app_id);
    }

    public static void InviteFriends() {
        // Needs both a connection and an initialised SDK; if either is missing nothing happens and
        // the caller gets no signal, and when both hold, the only action taken here is
        // CrossPromotion.nativeOpened().
        if (BubbleShooterOriginal.HasInternetConnection() && BubbleShooterOriginal._activity.facebook.checkIfSdkInitilaized() == true) {




            CrossPromotion.nativeOpened();


        }
    }

    public static boolean IsLoggedIn() {
        // Initialisation is checked first so the current token is only consulted once the SDK is
        // set up.
        return (FacebookSdk.isInitialized() && (AccessToken.getCurrentAccessToken() != null));
    }

    public static void Login(final String permissions) {
        // The SDK check runs on the calling thread and the login on the UI thread; the catch
        // covers only exceptions thrown while posting, not those raised later inside the posted
        // Runnable.
        try {
            if (BubbleShooterOriginal._activity.facebook.checkIfSdkInitilaized() == true) {
                BubbleShooterOriginal._activity.runOnUiThread(new Runnable() {
                    public void run() {
                        CrossPromotion.nativeOpened();
                        BubbleShooterOriginal._activity.facebook._Login(permissions);
                    }
                });
            }
        } catch (ActivityNotFoundException e) {

        }

    }

    public static boolean Logout() {
        try {

            // Returns true when already logged out, so repeated calls are harmless.
            if(!IsLoggedIn()) {
                return true;
            }

            if (AccessToken.getCurrentAccessToken() != null && LoginManager.getInstance()!=null) { // check the current token is not null and login manager is not null as well (to prevent crushes)

                // already connected to facebook
                LoginManager.getInstance().logOut();
            }
        } catch (Exception e) {
            // Any failure during logout becomes false instead of propagating to native code.
            return false;
        }
        return true;
    }




    public static void ShareOnFacebook(final String adName, final String title, final String mediaSource, final String screenshotName, final String lastStageNumStr, final String campaignStr) {

            if (BubbleShooterOriginal.HasInternetConnection()) {

                // Without a connection, or if the share dialog cannot show link content, the call
                // returns silently.
                if(ShareDialog.canShow(ShareLinkContent.class))
                {

                    CrossPromotion.nativeOpened();

                    // The quote joins adName and title with two spaces and a newline, e.g. "Ad"
                    // and "Title" give "Ad  \nTitle".
                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=bubbleshooter.orig"))
                            .setQuote(adName + "  \n" + title )
                            .build();

                    ShareDialog dialog = new ShareDialog(BubbleShooterOriginal._activity);
                    dialog.show(content);
                }
            }
    }




    /******************************* Private methods **********************************/
    private void _CheckPublishPermissions() {

        // Requests publish_actions only when the SDK is initialised, a user is logged in, there is
        // a connection and the current token lacks that permission; containsAll over a one-element
        // list acts as a membership test.
        if (    BubbleShooterOriginal._activity.facebook.checkIfSdkInitilaized() == true &&
                AccessToken.getCurrentAccessToken()!=null &&
                BubbleShooterOriginal.HasInternetConnection() &&
                !AccessToken.getCurrentAccessToken().getPermissions().containsAll(Arrays.asList("publish_actions")
                ))
        {

            CrossPromotion.nativeOpened();

            // The registered callback ignores every outcome, so native code receives no result
            // from this request.
            LoginManager.getInstance().registerCallback(BubbleShooterOriginal.callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onError(FacebookException exception) {
                        }
                    });

            //Once the FacebookCallback is registered, request the publish permission
            LoginManager.getInstance().logInWithPublishPermissions(BubbleShooterOriginal._activity,
                    Arrays.asList("publish_actions"));

        }
    }


    private void _Login(String permissionsStr) {
        //this is a string that hold all our permissions
        //publish permissions are kept aside, the rest are requested as read permissions
        List<String> permissionList = Arrays.asList(permissionsStr.split(", "));
        // Splits on exactly comma plus space: "email, public_profile, publish_actions" gives read
        // permissions [email, public_profile] and adds publish_actions to publishPermissions,
        // while "email,publish_actions" stays one entry and, containing "publish", goes to
        // publishPermissions.
        List<String> readPermissionList = new ArrayList<>();
        for (String permission : permissionList) {
            if (permission.contains("publish")) {
                publishPermissions.add(permission);
            } else {
                readPermissionList.add(permission);
            }
        }


        // When a token already exists, nothing is requested and no callback is queued, so native
        // code hears back only when a new login starts.
        if (AccessToken.getCurrentAccessToken() == null) {
            //if this access token is null, it simply means this user isn't logged in to the app so we're gonna initiate the login process
            LoginManager.getInstance().registerCallback(BubbleShooterOriginal.callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            // Success is queued directly under mLock on the callback's thread and
                            // is reported whether or not Cocos has loaded.
                            synchronized (mLock) {

                                NativeMethodsExecutorManager.addToQueue(Facebook.class.getName(), "callBackFBLoginSuccess", null, null);
                            }
                        }

                        @Override
                        public void onCancel() {
                            // Cancellation is reported only after Cocos has loaded and is
                            // otherwise dropped; unlike the success path, the failure is queued
                            // from the UI thread without taking mLock.
                            if (BubbleShooterOriginal.isCocos2dxLoaded) {
                                BubbleShooterOriginal._activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        NativeMethodsExecutorManager.addToQueue(Facebook.class.getName(), "callBackFBLoginFail", null, null);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            // Errors follow the same rule as cancellation: dropped before Cocos
                            // has loaded, otherwise queued as callBackFBLoginFail from the UI
                            // thread.
                            if (BubbleShooterOriginal.isCocos2dxLoaded) {
                                BubbleShooterOriginal._activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        NativeMethodsExecutorManager.addToQueue(Facebook.class.getName(), "callBackFBLoginFail", null, null);
                                    }
                                });
                            }
                        }
                    });
            //after registering the callback, initiate the login with the read permissions
            LoginManager.getInstance().logInWithReadPermissions(BubbleShooterOriginal._activity, readPermissionList);
        }
    }

    /**
     * Instance wrapper around FacebookSdk.isInitialized that the static methods reach through
     * BubbleShooterOriginal._activity.facebook.
     */
    public boolean checkIfSdkInitilaized () {
        return FacebookSdk.isInitialized();
    }

    }
