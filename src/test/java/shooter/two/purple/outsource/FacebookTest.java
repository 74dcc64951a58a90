/*
 * Drives the static Facebook facade against a live BubbleShooterOriginal, with NativeCalls shadows
 * recording each callback into the game in NativeCalls.CALLS. Login starts FacebookActivity for a
 * result; the test hands back a result through the activity's shadow and idles the main looper so
 * that callbacks posted there run before any assertion. Sharing, inviting and publish checks are
 * tested online and after a network disconnect, partly through CrossPromotion's private open
 * counter read by reflection.
 */
package shooter.two.purple.outsource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.facebook.FacebookActivity;
import com.nortarix.crosspromotion.CrossPromotion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import shooter.two.purple.NativeCalls;
import shooter.two.purple.Statics;
import shooter.two.purple.main.BubbleShooterOriginal;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NativeCalls.Game.class, NativeCalls.Fb.class})
public class FacebookTest {
    private BubbleShooterOriginal mActivity;

    @Before
    public void setUp() throws Exception {
        Statics.reset();
        NativeCalls.CALLS.clear();
        // The activity is built, resumed and given window focus before any Facebook call, so the
        // facade has a running activity to start intents from.
        mActivity = Robolectric.buildActivity(BubbleShooterOriginal.class).setup().windowFocusChanged(true).get();
        // Idling runs the work posted during setup, and clearing CALLS afterwards leaves only the
        // calls each test makes itself.
        shadowOf(Looper.getMainLooper()).idle();
        NativeCalls.CALLS.clear();
    }

    private Intent started() {
        // Returns null when nothing was started for a result; tests rely on this to show that a
        // login or permission request did nothing.
        ShadowActivity.IntentForResult next = shadowOf(mActivity).getNextStartedActivityForResult();
        return next == null ? null : next.intent;
    }

    private Intent login(String permissions) {
        Facebook.Login(permissions);
        return started();
    }

    private void answer(Intent intent, int resultCode, Intent data) {
        shadowOf(mActivity).receiveResult(intent, resultCode, data);
        // Results are delivered and then the main looper is idled, because callbacks into the game
        // are expected only after posted work runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent granted(String... permissions) {
        // Builds result data that lists the permissions granted, in the form the login flow reads
        // from EXTRA_PERMISSIONS.
        return new Intent().putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS, new ArrayList<>(Arrays.asList(permissions)));
    }

    private static int opened() throws Exception {
        // The counter is private, so it is read by reflection; tests compare against a value taken
        // first, which makes whatever earlier tests left in it irrelevant.
        Field count = CrossPromotion.class.getDeclaredField("sNativeOpenedCount");
        count.setAccessible(true);
        return count.getInt(null);
    }

    @Test
    public void loginAsksReadPermissionsAndReportsSuccessOnce() {
        // The string is split at comma-space only, so "user_friends,user_likes" stays one entry,
        // and publish_actions is dropped from a read-permission request: the result is email and
        // user_friends,user_likes.
        Intent intent = login("email, publish_actions, user_friends,user_likes");
        assertEquals(FacebookActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Arrays.asList("email", "user_friends,user_likes"), intent.getStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS));
        answer(intent, Activity.RESULT_OK, granted("email"));
        assertEquals(Collections.singletonList("callBackFBLoginSuccess"), NativeCalls.CALLS);
        // Once logged in, a second Login starts no activity.
        assertNull(login("email"));
    }

    @Test
    public void cancelOrErrorFailsOnlyAfterCocosLoaded() {
        // A plain cancel and a cancel that carries an error each produce one callBackFBLoginFail.
        answer(login("email"), Activity.RESULT_CANCELED, new Intent());
        answer(login("email"), Activity.RESULT_CANCELED, new Intent().putExtra(FacebookActivity.EXTRA_ERROR, "denied"));
        assertEquals(Arrays.asList("callBackFBLoginFail", "callBackFBLoginFail"), NativeCalls.CALLS);
        // With isCocos2dxLoaded false the failure sends no callback, so the count stays at 2.
        BubbleShooterOriginal.isCocos2dxLoaded = false;
        answer(login("email"), Activity.RESULT_CANCELED, new Intent());
        assertEquals(2, NativeCalls.CALLS.size());
        assertFalse(Facebook.IsLoggedIn());
    }

    @Test
    public void logoutTokenAndAppId() {
        // With no session the token is an empty string, and Logout still returns true.
        assertEquals("", Facebook.GetAccessToken());
        assertTrue(Facebook.Logout());
        answer(login("email"), Activity.RESULT_OK, granted("email"));
        assertTrue(Facebook.IsLoggedIn());
        assertFalse(Facebook.GetAccessToken().isEmpty());
        assertTrue(Facebook.Logout());
        assertFalse(Facebook.IsLoggedIn());
        assertEquals("", Facebook.GetAccessToken());
        assertEquals("fb-app-id-placeholder", Facebook.GetAppId());
    }

    @Test
    public void shareInviteAndPublishCheckOnlineOnly() throws Exception {
        Facebook.ShareOnFacebook("ad", "title", "", "", "", "");
        // The message puts the first argument, the title and the Play Store link on separate
        // lines; with the other four arguments empty, the first line is "ad" followed by two
        // spaces.
        assertEquals("ad  \ntitle\nhttps://play.google.com/store/apps/details?id=bubbleshooter.orig",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        int before = opened();
        Facebook.InviteFriends();
        assertEquals(before + 1, opened());

        // Before login the publish check starts nothing; after login it asks for publish_actions
        // alone.
        Facebook.CheckPublishPermissions();
        assertNull(started());
        answer(login("email"), Activity.RESULT_OK, granted("email"));
        Facebook.CheckPublishPermissions();
        assertEquals(Collections.singletonList("publish_actions"), started().getStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS));

        mActivity.onNetWorkDisconnected();
        // The online share dialog is cleared so that a null result below can only mean no dialog
        // came while offline.
        ShadowAlertDialog.reset();
        Facebook.ShareOnFacebook("ad", "title", "", "", "", "");
        Facebook.InviteFriends();
        Facebook.CheckPublishPermissions();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Offline, the three calls show no dialog and start no activity, yet the open counter
        // rises by two in total: one above its value after the online invite.
        assertEquals(before + 3, opened());
        assertNull(started());
    }

    @Test
    public void clearCacheLogsOutThenClearsUserData() {
        answer(login("email"), Activity.RESULT_OK, granted("email"));
        // clearCache is expected both to end the Facebook session and to clear the app's user data
        // through ActivityManager.
        BubbleShooterOriginal.clearCache();
        assertFalse(Facebook.IsLoggedIn());
        assertTrue(shadowOf((ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE)).isApplicationUserDataCleared());
    }
}
