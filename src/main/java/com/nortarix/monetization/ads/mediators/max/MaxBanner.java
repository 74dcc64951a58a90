/*
 * Shows a MAX adaptive banner at the bottom of the screen inside a floating PopupWindow, not
 * inside the activity's own layout. create() builds the MaxAdView with full width and an adaptive
 * pixel height, and must run before load(), remove() or destroy(), because mBanner is only
 * assigned there. The first show() builds the popup and its container and starts load(). Each
 * show() then moves the banner into that container and places the popup at the screen bottom,
 * while remove() hides the banner and dismisses the popup. View work is posted to the UI thread,
 * and the listener only logs SDK events.
 */
package com.nortarix.monetization.ads.mediators.max;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.nortarix.global_module.EAdType;
import com.nortarix.global_module.Logger;
import com.nortarix.monetization.ads.AdsModule;
import com.nortarix.monetization.ads.infrastructure.enums.EMediators;
import com.nortarix.monetization.ads.infrastructure.rootclasses.BannerAd;

public class MaxBanner extends BannerAd {
    private PopupWindow mPopUpWindow;
    private MaxAdView mBanner;

    public MaxBanner( Activity activity, AdsModule adsModule) {
        super(activity, adsModule);
    }

    @Override
    public void create() {
        mBanner = new MaxAdView( getAdUnitId(), getActivity() );

        // The SDK gives the adaptive height in dp for this activity, which is turned into pixels;
        // for example, 50 dp at density 3.0 gives 150 px, and show() later uses that pixel height
        // to place the popup.
        int heightDp = MaxAdFormat.BANNER.getAdaptiveSize( getActivity() ).getHeight();
        int heightPx = AppLovinSdkUtils.dpToPx( getActivity(), heightDp );

        mBanner.setLayoutParams( new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, heightPx ) );
        // Asks the SDK to size the creative adaptively, matching the adaptive height reserved in
        // the layout params above.
        mBanner.setExtraParameter( "adaptive_banner", "true" );

    }

    @Override
    public void createPopUpWindow() {
    }

    @Override
    public void destroy() {
        mBanner.destroy();
    }

    @Override
    public EAdType getAdType() {
        return EAdType.BANNER;
    }

    @Override
    public int getHeight() {
        // Picks the tall size only when the decor width is over 720 dp in pixels; for example, at
        // density 3.0 the threshold is 2160 px, so a 1080 px wide screen gets dp(50) = 150.
        return getScreenWidth() <= dp( 720 ) ? dp(50) :  dp(90);
    }

    @Override
    public EMediators getMediator() {
        return EMediators.MAX;
    }

    @Override
    public PopupWindow getPopUpWindow() {
        return null;
    }

    @Override
    public boolean hasPopUpWindow() {
        // True once the first show() has built the popup; this class never sets the field back to
        // null, so later show() calls reuse the same popup.
        return mPopUpWindow != null;
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public void load() {
        // Skips the request when the base class already reports a loaded ad; otherwise the
        // listener is attached before each request.
        if (isLoaded()) {
            return;
        }

        mBanner.setListener( getListener() );
        mBanner.loadAd();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void refresh(ViewGroup adContainer) {
    }

    @Override
    public void remove( Activity activity) {
        // Posted to the UI thread because visibility changes and popup dismissal must run there;
        // the banner is only hidden and disabled, not destroyed, so a later show() can display it
        // again.
        getActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
                mBanner.setVisibility( View.INVISIBLE );
                mBanner.setEnabled( false );
                if ( mPopUpWindow != null && mPopUpWindow.isShowing() ) {
                    mPopUpWindow.dismiss();
                }
            }
        });
    }

    @Override
    public void show(ViewGroup adContainer) {
    }

    @Override
    public void show() {
        Logger.logmsg( "nortarix_max_banner", "%s Calling to show banner", getMediatorName() );

        getActivity().runOnUiThread( new Runnable() {
            public void run() {

                // Returns quietly when create() has not run yet.
                if ( mBanner == null ) {
                    return;
                }

                // Keeps the full width and adaptive height that create() set.
                ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams( mBanner.getLayoutParams() );
                layoutParams.setMargins( 0, 0, 0, 0 );

                // The popup and its container are built only once; the 320 by 50 size is set
                // first, then the layout mode requests full width and content height.
                if ( mPopUpWindow == null ) {
                    mPopUpWindow = new PopupWindow(getActivity());
                    PopupWindow window = mPopUpWindow;
                    window.setWidth( 320 );
                    window.setHeight( 50 );
                    window.setWindowLayoutMode( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
                    // A transparent background, with clipping turned off, lets the popup sit right
                    // at the bottom edge without the window manager pushing it back inside the
                    // screen bounds.
                    window.setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
                    window.setClippingEnabled( false );
                    LinearLayout container = new LinearLayout( getActivity() );
                    Rect padding = new Rect();
                    window.getBackground().getPadding(padding);
                    // Negative padding cancels whatever padding the background drawable reports,
                    // so the banner starts at the popup's edge.
                    container.setPadding( -padding.left, -padding.top, -padding.right, -padding.bottom );
                    container.setOrientation( LinearLayout.VERTICAL );
                    window.setContentView( container );

                    try {
                        // The first load is started here, once the popup exists; an exception is
                        // only logged, and the popup is still used below.
                        load();
                    } catch ( Exception e ) {
                        Logger.logmsg( "nortarix_max_banner", "%s Exception raised while trying to load", getMediatorName() );
                    }
                }
                mBanner.setEnabled( true );
                mBanner.setVisibility( View.VISIBLE );
                // After the block above the popup always exists, so this branch runs on every
                // show; the popup is dismissed before its content is swapped.
                if ( hasPopUpWindow() ) {
                    ViewGroup contentView = (ViewGroup)mPopUpWindow.getContentView();
                    if ( hasPopUpWindow() ) {
                        mPopUpWindow.dismiss();
                    }
                    contentView.removeAllViews();
                    // The banner may still sit in a container from an earlier show, and a view can
                    // have only one parent, so that parent is emptied first; without this, addView
                    // would throw.
                    ViewParent parent = mBanner.getParent();
                    if ( parent != null ) {
                        ((ViewGroup)parent).removeAllViews();
                    }
                    contentView.addView( mBanner, layoutParams );

                    try {
                        if (hasPopUpWindow()) {
                            // Gravity.NO_GRAVITY makes x and y absolute. y is the decor height
                            // minus the banner's adaptive height, so the banner's bottom meets the
                            // screen bottom. For example, 1920 - 150 gives 1770.
                            mPopUpWindow.showAtLocation( getAdsModule().getActivityContentView(), Gravity.NO_GRAVITY, 0, getActivity().getWindow().getDecorView().getHeight() - layoutParams.height);
                            mPopUpWindow.update();
                        }
                        isLoaded();
                    } catch ( WindowManager.BadTokenException e ) {
                    }
                }
            }
        });
    }

    private MaxAdViewAdListener getListener() {

        // Every callback only logs; load and display state is not tracked from here.
        return new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded( final MaxAd ad ) {
                Logger.logmsg( "nortarix_max_banner", "Banner ad loaded. Network is [%s]", ad.getNetworkName() );
            }

            @Override
            public void onAdDisplayed( final MaxAd ad ) {
                Logger.logmsg( "nortarix_max_banner", "Banner ad displayed. Network is [%s]", ad.getNetworkName() );
            }

            @Override
            public void onAdHidden( final MaxAd ad ) {
                Logger.logmsg( "nortarix_max_banner", "Banner ad hidden. Network is [%s]", ad.getNetworkName() );
            }

            @Override
            public void onAdClicked( final MaxAd ad ) {
                Logger.logmsg( "nortarix_max_banner", "Banner ad clicked. Network is [%s]", ad.getNetworkName() );
            }

            @Override
            public void onAdLoadFailed( final String adUnitId, final MaxError error ) {
                Logger.logmsg( "nortarix_max_banner", "Banner ad failed to load. Reason is [%s]", error.getMessage() );
            }

            @Override
            public void onAdDisplayFailed( final MaxAd ad, final MaxError error ) {
                String errorMessage = "Banner ad failed to display. Reason is [%s]. Network is [%s]";
                Logger.logmsg( "nortarix_max_banner", errorMessage, error.getMessage(), ad.getNetworkName() );
            }

            @Override
            public void onAdExpanded( final MaxAd ad ) {
                Logger.logmsg( "nortarix_max_banner", "Banner ad expanded. Network is [%s]", ad.getNetworkName() );
            }

            @Override
            public void onAdCollapsed( final MaxAd ad ) {
                Logger.logmsg( "nortarix_max_banner", "Banner ad collapsed. Network is [%s]", ad.getNetworkName() );
            }
        };
    }

    private String getMediatorName() {
        return "MaxMediation";
    }

    /**
     * Converts dp to pixels by truncation; for example, 50 at density 2.625 gives 131.25, which
     * becomes 131.
     */
    private int dp(int i) {
        return (int) (i * getScreenDensity());
    }

    private float getScreenDensity() {
        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        return metrics.density;
    }

    /**
     * Reads the decor view width in pixels; it is 0 before the window is laid out, which makes
     * getHeight() pick the 50 dp height.
     */
    private int getScreenWidth() {
        return getActivity().getWindow().getDecorView().getWidth();
    }
}
