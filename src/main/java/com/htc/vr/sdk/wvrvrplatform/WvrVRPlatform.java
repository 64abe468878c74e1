/*
 * Builds the base VRPlatform with type "HTC" and keeps the given VRAndroidContext. After the base
 * constructor has run, it sets mConnector to a new VRBaseServiceConnector for the decorator.
 */
package com.htc.vr.sdk.wvrvrplatform;

import android.app.Activity;

import com.htc.vr.sdk.VRActivityDecorator;
import com.htc.vr.sdk.VRAndroidContext;
import com.htc.vr.sdk.VRBaseServiceConnector;
import com.htc.vr.sdk.VRPlatform;

/**
 * The platform of the VR server's own runtime; it talks to the server's overlay service.
 */
public class WvrVRPlatform extends VRPlatform {
    private final VRAndroidContext mVRContext;

    public WvrVRPlatform(Activity activity, VRActivityDecorator decorator, VRAndroidContext vrContext) {
        super(activity, decorator);
        mVRPlatformType = "HTC";
        mVRContext = vrContext;
        mConnector = new VRBaseServiceConnector(decorator);
    }
}
