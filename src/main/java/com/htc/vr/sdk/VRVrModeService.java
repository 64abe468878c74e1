/*
 * Passes each request to mActivity.setVrModeEnabled with the server package's VRListenerService as
 * the listener, and logs a failure instead of rethrowing it.
 */
package com.htc.vr.sdk;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Turns Android's VR mode on and off for the activity, with the server's listener service.
 */
public class VRVrModeService extends VRBaseServiceConnector {
    private static final String TAG = "VRCORE_VrModeService";

    public VRVrModeService(VRActivityDecorator decorator) {
        super(decorator);
    }

    public void setVrModeEnable(boolean enable) {
        try {
            mActivity.setVrModeEnabled(enable, new ComponentName("com.htc.vr.core.server",
                    "com.htc.vr.core.server.VRListenerService"));
        } catch (PackageManager.NameNotFoundException e) {
            // Android throws this when that component is not installed, or is not enabled as a VR
            // listener in settings.
            Log.e(TAG, "setVrModeEnable(" + enable + ") failed", e);
        }
    }
}
