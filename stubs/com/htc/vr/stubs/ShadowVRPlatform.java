/*
 * Screenshots are blank bitmaps 2h wide and h high, with h = 512 when given 0, posted to the main
 * looper. Viewport calls are only recorded.
 */
package com.htc.vr.stubs;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.htc.vr.sdk.VRPlatform;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the device's native renderer (vr_jni, wvr_api): a screenshot is a blank frame of
 * both eyes side by side, delivered on the main looper, and the last viewport offset is recorded.
 */
@Implements(VRPlatform.class)
public class ShadowVRPlatform {
    /** The last setViewportOffset: x, y, and whether it cleared; null before any. */
    public static float[] viewportOffset;
    public static boolean viewportCleared;

    @RealObject
    private VRPlatform mRealPlatform;

    @Implementation
    protected boolean nativeTakeScreenshotAsync(final int requestType, int height) {
        int h = height == 0 ? 512 : height;
        final Bitmap bitmap = Bitmap.createBitmap(2 * h, h, Bitmap.Config.ARGB_8888);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mRealPlatform.onScreenshotResult(requestType, bitmap);
            }
        });
        return true;
    }

    @Implementation
    protected static void setViewportOffset(float offsetX, float offsetY, boolean clear) {
        viewportOffset = new float[] {offsetX, offsetY};
        viewportCleared = clear;
    }

    @Resetter
    public static void reset() {
        viewportOffset = null;
        viewportCleared = false;
    }
}
