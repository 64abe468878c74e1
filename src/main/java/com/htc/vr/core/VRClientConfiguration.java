/*
 * Reads two boolean system properties once, when the object is built, so later changes to the
 * properties are not seen by that instance.
 */
package com.htc.vr.core;

import android.os.SystemProperties;

/**
 * Whether the client renders into the server's remote compositor and uses its remote camera, as
 * the device's system properties say.
 */
public class VRClientConfiguration {
    /**
     * An absent property reads as false, so the remote compositor and remote camera are off by
     * default.
     */
    private final boolean mUseRemoteCompositor =
            SystemProperties.getBoolean("persist.vr.remote_compositor", false);
    private final boolean mUseRemoteCamera =
            SystemProperties.getBoolean("persist.vr.remote_camera", false);

    public boolean getUseRemoteCompositor() {
        return mUseRemoteCompositor;
    }

    public boolean getUseRemoteCamera() {
        return mUseRemoteCamera;
    }

    @Override
    public String toString() {
        return "VRClientConfiguration{useRemoteCompositor=" + mUseRemoteCompositor
                + ", useRemoteCamera=" + mUseRemoteCamera + "}";
    }
}
