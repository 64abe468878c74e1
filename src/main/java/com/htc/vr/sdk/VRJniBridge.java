/*
 * Holds only static natives, so no instance is needed; each call goes straight to native code.
 */
package com.htc.vr.sdk;

/**
 * Native calls into the VR runtime that are not tied to a platform instance.
 */
public class VRJniBridge {
    public static native void nativeSetServerVersionName(String versionName);

    public static native int nativeGetInteractionMode();

    public static native int nativeGetGazeTriggerType();
}
