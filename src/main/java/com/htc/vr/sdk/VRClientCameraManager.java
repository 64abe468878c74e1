/*
 * Holds one process-wide instance. initVRCameraManager builds a new one on each call and replaces
 * any earlier one, and getVRCameraManager answers null until the first call. The binder may be
 * null; both instance methods only log whether it is present.
 */
package com.htc.vr.sdk;

import android.content.Context;
import android.os.IBinder;
import android.util.Log;

/**
 * The client's one camera manager: the server's remote camera, when the configuration uses one.
 */
public class VRClientCameraManager {
    private static final String TAG = "VRCORE_CameraManager";
    private static VRClientCameraManager sInstance;

    private final IBinder mCameraManager;

    private VRClientCameraManager(IBinder cameraManager) {
        mCameraManager = cameraManager;
    }

    public static void initVRCameraManager(Context context, IBinder cameraManager) {
        sInstance = new VRClientCameraManager(cameraManager);
    }

    public static VRClientCameraManager getVRCameraManager() {
        return sInstance;
    }

    public void initCameraResource() {
        Log.d(TAG, "initCameraResource: remote camera " + (mCameraManager != null ? "present" : "absent"));
    }

    public void onServiceConnected() {
        Log.d(TAG, "onServiceConnected: remote camera " + (mCameraManager != null ? "present" : "absent"));
    }
}
