/*
 * Separates the activity from how it reaches the server. Callers drive it with lifecycle calls and
 * queries, and learn of server events through one Listener.
 */
package com.htc.vr.sdk;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;

import com.htc.vr.core.IVRAssetManager;
import com.htc.vr.core.VRCompositorManager;

/**
 * The activity's link to the VR server app: lifecycle in, server callbacks out through the
 * listener, and the server's configuration and services on request.
 */
public interface VRActivityDecorator {
    /**
     * The complex decorator calls these on the main thread; onConnected marks each new connection.
     */
    interface Listener {
        void onFinishActivity();

        void onServerReady(boolean withHMD);

        void onConnected();

        void onRequestScreenshot(int eventType);

        void onConfigChanged(Bundle bundle);
    }

    void setListener(Listener listener);

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    /**
     * index selects the controller; the complex decorator answers null when it has no model.
     */
    AssetFileDescriptor getControllerModelFileDescriptor(int index);

    String getConfigData(String key);

    Bundle getConfigBundle(String key);

    VRCompositorManager getCompositorManager();

    IBinder getCameraManager();

    IVRAssetManager getAssetManager();

    IBinder getPluginModule(String name);

    void sendScreenshot(Bitmap bitmap);

    void sendEvent(String event, float[] args);
}
