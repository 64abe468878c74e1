/*
 * Keeps the remote compositor it renders into, fixed at construction.
 */
package com.htc.vr.sdk;

import com.htc.vr.core.VRCompositor;

/**
 * Renders both eyes side by side into the remote compositor.
 */
public class DoubleWideRenderer {
    private final VRCompositor mCompositor;

    public DoubleWideRenderer(VRCompositor compositor) {
        mCompositor = compositor;
    }
}
