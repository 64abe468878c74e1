/*
 * Holds the compositor binder that VRCompositorManager hands to its listeners.
 */
package com.htc.vr.core;

import android.os.IBinder;

/**
 * The server's remote compositor.
 */
public class VRCompositor {
    private final IBinder mBinder;

    public VRCompositor(IBinder binder) {
        mBinder = binder;
    }
}
