/*
 * Keeps the activity, the connection's VRAndroidContext and the binder of the server's module,
 * each fixed at construction.
 */
package com.htc.vr.core;

import android.app.Activity;
import android.os.IBinder;

import com.htc.vr.sdk.VRAndroidContext;

/**
 * The input mapper over the server's InputMapper plugin module.
 */
public class InputMapper implements InputMapperInterface {
    private final Activity mActivity;
    private final VRAndroidContext mVRContext;
    private final IBinder mModule;

    public InputMapper(Activity activity, VRAndroidContext vrContext, IBinder module) {
        mActivity = activity;
        mVRContext = vrContext;
        mModule = module;
    }
}
