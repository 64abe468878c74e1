/*
 * Gathers the per-connection objects, which are created after the server connects and set one by
 * one; only the client configuration is fixed at construction. Every getter answers null until its
 * setter has run, and a setter replaces any earlier value.
 */
package com.htc.vr.sdk;

import android.os.IBinder;

import com.htc.vr.core.VRAssetManager;
import com.htc.vr.core.VRClientConfiguration;
import com.htc.vr.core.VRCompositor;
import com.htc.vr.core.VRCompositorManager;

/**
 * What one connection to the VR server gave the client: its configuration and the server's
 * managers.
 */
public class VRAndroidContext {
    private final VRClientConfiguration mClientConfiguration;
    /**
     * A manager over a null binder is still non-null, so a non-null value here does not mean a
     * compositor exists.
     */
    private VRCompositorManager mCompositorManager;
    /**
     * The compositor, double-wide renderer and asset manager have setters but no getters, so only
     * this class's own code can read them.
     */
    private VRCompositor mCompositor;
    private DoubleWideRenderer mDoubleWideRenderer;
    private IBinder mCameraManager;
    private VRAssetManager mAssetManager;
    private DexManager mDexManager;

    public VRAndroidContext(VRClientConfiguration clientConfiguration) {
        mClientConfiguration = clientConfiguration;
    }

    public VRClientConfiguration getClientConfiguration() {
        return mClientConfiguration;
    }

    public void setCompositorManager(VRCompositorManager compositorManager) {
        mCompositorManager = compositorManager;
    }

    public VRCompositorManager getCompositorManager() {
        return mCompositorManager;
    }

    public void setCompositor(VRCompositor compositor) {
        mCompositor = compositor;
    }

    public void setDoubleWideRenderer(DoubleWideRenderer doubleWideRenderer) {
        mDoubleWideRenderer = doubleWideRenderer;
    }

    public void setCameraManager(IBinder cameraManager) {
        mCameraManager = cameraManager;
    }

    public IBinder getCameraManager() {
        return mCameraManager;
    }

    public void setAssetManager(VRAssetManager assetManager) {
        mAssetManager = assetManager;
    }

    public void setDexManager(DexManager dexManager) {
        mDexManager = dexManager;
    }

    public DexManager getDexManager() {
        return mDexManager;
    }
}
