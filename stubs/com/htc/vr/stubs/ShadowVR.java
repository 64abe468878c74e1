/*
 * nativeIsSupportSvr returns a test-set flag, never the device's support.
 */
package com.htc.vr.stubs;

import com.htc.vr.sdk.VR;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the device's native runtime (vr_jni): whether it supports SVR. Only a test sets
 * it; it is false otherwise.
 */
@Implements(VR.class)
public class ShadowVR {
    public static boolean supportSvr = false;

    @Implementation
    protected boolean nativeIsSupportSvr() {
        return supportSvr;
    }

    @Resetter
    public static void reset() {
        supportSvr = false;
    }
}
