/*
 * Robolectric shadow classes whose @Implementation static methods take the place of the
 * native-facing callbacks of four classes. Each replacement appends a formatted entry to one
 * shared list instead of running the real method. Tests then compare the list, in call order, with
 * the strings they expect.
 */
package shooter.two.purple;

import com.nortarix.monetization.ads.AdsModule;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import shooter.two.purple.main.BubbleShooterOriginal;
import shooter.two.purple.outsource.Facebook;
import shooter.two.purple.outsource.notifications.FireBaseUpdateMessagesHandler;

/**
 * Records the calls that reach the native game, as "method" or "method(arg)", in CALLS. A test
 * class takes them with @Config(shadows = {NativeCalls.Game.class, NativeCalls.Ads.class, ...})
 * and clears CALLS in its @Before.
 */
public final class NativeCalls {
    /**
     * All shadows and tests share this one list, and entries build up across tests until someone
     * clears it.
     */
    public static final List<String> CALLS = new ArrayList<>();

    private static void record(String method, Object... args) {
        // With no arguments the entry is the bare method name. Otherwise every bracket in
        // Arrays.toString's output becomes a parenthesis, so ("setUserInEea", true) gives
        // setUserInEea(true) and two arguments a and b give m(a, b). Brackets inside an argument's
        // own text are replaced too.
        CALLS.add(args.length == 0 ? method : method + Arrays.toString(args).replace('[', '(').replace(']', ')'));
    }

    /**
     * Extends ShadowActivity so the activity keeps Robolectric's usual activity shadow while its
     * five static callbacks are recorded.
     */
    @Implements(BubbleShooterOriginal.class)
    public static class Game extends ShadowActivity {
        @Implementation
        protected static void callBackInstalledAPK(String installedAPK) { record("callBackInstalledAPK", installedAPK); }

        @Implementation
        protected static void callBackReturnedDayEvent(int returnedDay) { record("callBackReturnedDayEvent", returnedDay); }

        @Implementation
        protected static void notifyNetWorkConnected() { record("notifyNetWorkConnected"); }

        @Implementation
        protected static void notifyNetWorkDisConnected() { record("notifyNetWorkDisConnected"); }

        @Implementation
        protected static void callBackShareCompleted() { record("callBackShareCompleted"); }
    }

    /**
     * Only the three listed AdsModule statics are replaced; the rest of AdsModule runs its real
     * code.
     */
    @Implements(AdsModule.class)
    public static class Ads {
        @Implementation
        protected static void setUserInEea(boolean isUserInEea) { record("setUserInEea", isUserInEea); }

        @Implementation
        protected static void callBackDismissInterstitialAd() { record("callBackDismissInterstitialAd"); }

        @Implementation
        protected static void callBackVideoEnded() { record("callBackVideoEnded"); }
    }

    @Implements(Facebook.class)
    public static class Fb {
        @Implementation
        protected static void callBackFBLoginSuccess() { record("callBackFBLoginSuccess"); }

        @Implementation
        protected static void callBackFBLoginFail() { record("callBackFBLoginFail"); }
    }

    @Implements(FireBaseUpdateMessagesHandler.class)
    public static class Update {
        @Implementation
        protected static void showUpdatePopUp() { record("showUpdatePopUp"); }
    }
}
