/*
 * Takes the same arguments as InputMapper but keeps none of them, so it holds no reference to the
 * activity or the server module.
 */
package com.htc.vr.core;

import android.app.Activity;
import android.os.IBinder;

import com.htc.vr.sdk.VRAndroidContext;

/**
 * The input mapper used until the server offers one: it maps nothing.
 */
public class NopInputMapper implements InputMapperInterface {
    public NopInputMapper(Activity activity, VRAndroidContext vrContext, IBinder module) {
    }
}
