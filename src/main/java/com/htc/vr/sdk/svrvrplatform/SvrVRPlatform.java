/*
 * Builds the base VRPlatform and sets its type to "SVR", which VRPlatform.getPlatformType gives in
 * the tests when SVR is supported.
 */
package com.htc.vr.sdk.svrvrplatform;

import android.app.Activity;

import com.htc.vr.sdk.VRActivityDecorator;
import com.htc.vr.sdk.VRPlatform;

/**
 * The platform of devices whose native runtime supports SVR.
 */
public class SvrVRPlatform extends VRPlatform {
    public SvrVRPlatform(Activity activity, VRActivityDecorator decorator) {
        super(activity, decorator);
        mVRPlatformType = "SVR";
    }
}
