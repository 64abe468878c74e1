/*
 * Void methods carry no answer, so DeferredVRPlatform can record them and replay them in order.
 * The four boolean methods need an immediate answer, and DeferredVRPlatform gives false for each.
 */
package com.htc.vr.sdk;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

/**
 * What VR and VRActivity call on their platform, the real one or the deferred one.
 */
public interface VRPlatformInterface {
    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onPostPause();

    void onStop();

    void onDestroy();

    void onOverlayDestroy();

    void onWindowFocusChanged(boolean hasFocus);

    void onLowMemory();

    boolean dispatchKeyEvent(KeyEvent event);

    boolean onKeyDown(int keyCode, KeyEvent event);

    boolean dispatchTouchEvent(MotionEvent event);

    void closeVrActivity();

    void onVrEnvironmentVerifyCompleted(boolean result);

    void onConfigChanged(Bundle bundle);

    boolean takeScreenshot(int height);

    void setPresentView(View view);

    void setUsingRenderBaseActivity(boolean bUse);

    void setCustomContextSurfaceType(int surfaceType);

    void registerMirrorScreenSettingCallback(VRMiracastConnector.Callback cb);

    void hookUnitySurface(SurfaceView surface);
}
