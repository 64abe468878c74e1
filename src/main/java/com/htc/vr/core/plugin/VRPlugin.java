/*
 * A loaded plugin does its work in apply; the interface fixes nothing else.
 */
package com.htc.vr.core.plugin;

/**
 * A plugin that the VR server ships as dex; the client applies it once loaded.
 */
public interface VRPlugin {
    void apply();
}
