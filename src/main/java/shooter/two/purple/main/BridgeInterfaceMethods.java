/*
 * Implements the bridge interface that lets shared modules reach the game's activity, content
 * view, background drawable, permission launcher, Firebase Analytics, shared preferences and ad
 * availability without knowing the activity class. Most getters read the static
 * BubbleShooterOriginal._activity, so they work only after that field has been set; getContext
 * goes through Cocos2dxActivity instead. Calls meant for native code are not made here but handed
 * to NativeMethodsExecutorManager's queue, and the ad and video reporting hooks have empty bodies.
 */
package shooter.two.purple.main;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.nortarix.global_module.BridgeInterfaceHeader;
import com.nortarix.global_module.utils.SharedPreferncesManager;
import com.nortarix.monetization.ads.AdsModule;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxRenderer;

import shooter.two.purple.R;
import shooter.two.purple.tools.NativeMethodsExecutorManager;

public class BridgeInterfaceMethods implements BridgeInterfaceHeader
{
    @Override
    public Drawable getBgDrawable()
    {
        // Looks the drawable up from the activity's resources on every call rather than caching
        // it.
        return BubbleShooterOriginal._activity.getResources().getDrawable(R.drawable.bg);
    }

    @Override
    public ActivityResultLauncher<String> getRequestPermissionLauncher()
    {
        return BubbleShooterOriginal._activity.getRequestPermissionLauncher();
    }

    @Override
    public void setCocosForceRender(boolean state)
    {
        // Writes a static field on Cocos2dxRenderer, so the setting is process-wide rather than
        // tied to one renderer instance.
        Cocos2dxRenderer.FORCE_ENABLE_RENDERER_ON_PAUSE = state;
    }

    /**
     * This and the following reporting and paid-event hooks have empty bodies, so events sent
     * through this bridge are dropped here.
     */
    @Override
    public void reportEventInterstitialShown(String TAG)
    {
    }

    @Override
    public void reportEventInterstitialTap(String TAG)
    {
    }

    @Override
    public void reportEventBannerShown(String TAG)
    {
    }

    @Override
    public void reportEventBannerTap(String TAG)
    {
    }

    @Override
    public void reportEventAdOpenTap()
    {
    }

    @Override
    public void reportVideoStarted(String TAG)
    {
    }

    @Override
    public void reportVideoEnded(String TAG)
    {
    }

    @Override
    public void reportVideoTap(String TAG)
    {
    }

    @Override
    public void trackEventAppsFlyerPaidEvent(final String sParamCurrencyName, final long lParamFuncValue, final String sParamAdNetwork, final int iParamAdType, final String adRequestTag, final String adRequestGeneralTag)
    {
    }

    @Override
    public void addToNativeMethodsQueue(String className, String methodName, Class<?>[] paramsType, Object[] params)
    {
        Log.i("CallBackExecutorManager", "addToNativeMethodsQueue !");
        // Queues the call by class name, method name and parameter types instead of invoking it on
        // the caller's thread.
        NativeMethodsExecutorManager.addToQueue(className, methodName, paramsType, params);
    }

    @Override
    public boolean hasVideoAd()
    {
        return AdsModule.hasVideoAd();
    }

    @Override
    public ViewGroup getActivityContentView()
    {
        return BubbleShooterOriginal._activity.mActivityContentView;
    }

    @Override
    public Activity getActivity()
    {
        return BubbleShooterOriginal._activity;
    }

    @Override
    public boolean isCocosLoaded()
    {
        return BubbleShooterOriginal.isCocos2dxLoaded;
    }

    @Override
    public Context getContext()
    {
        return Cocos2dxActivity.getContext();
    }

    @Override
    public FirebaseAnalytics getFireBaseAnalyticsInstance()
    {
        return FirebaseAnalytics.getInstance(BubbleShooterOriginal._activity);
    }

    @Override
    public SharedPreferences getSharedPreferncesInstance()
    {
        // Initialises the preferences manager with the Cocos context if nothing has done so yet,
        // so this getter can be called before any other initialisation.
        if (!SharedPreferncesManager.isInitialised())
        {
            SharedPreferncesManager.init(getContext());
        }

        return SharedPreferncesManager.getInstance();
    }
}
