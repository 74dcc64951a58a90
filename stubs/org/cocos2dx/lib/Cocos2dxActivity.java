// Stand-in for the Cocos2d-x engine's activity. No native library is loaded: the content view
// holds a plain view in place of the GL surface, which stops drawing while the renderer is paused.
package org.cocos2dx.lib;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;

public class Cocos2dxActivity extends ComponentActivity {
    private static Cocos2dxActivity sContext = null;
    private View mGLSurfaceView;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        FrameLayout frameLayout = new FrameLayout(this);
        mGLSurfaceView = new View(this);
        frameLayout.addView(mGLSurfaceView);
        setContentView(frameLayout);
    }

    public View getGLSurfaceView() {
        return mGLSurfaceView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGLSurfaceView.setWillNotDraw(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The renderer keeps running through a pause while the flag is set.
        if (!Cocos2dxRenderer.FORCE_ENABLE_RENDERER_ON_PAUSE) {
            mGLSurfaceView.setWillNotDraw(true);
        }
    }
}
