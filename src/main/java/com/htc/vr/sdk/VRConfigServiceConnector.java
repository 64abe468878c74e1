/*
 * Adds nothing to the base connector except its own class name in event names. Its nested classes
 * declare no fields in Java and serve as types passed to VRPlatform's natives.
 */
package com.htc.vr.sdk;

/**
 * The connector of the server's configuration service. Its nested classes are what VRPlatform's
 * natives take; the native side fills in their fields.
 */
public class VRConfigServiceConnector extends VRBaseServiceConnector {
    public static class OverlayAttribute {
    }

    public static class StencilMeshConfigAttribute {
    }

    public static class ControllerPointAttribute {
    }

    public static class ControllerBeamAttribute {
    }

    public static class ControllerArmModelAttribute {
    }

    public static class FoveationConfig {
    }

    public static class PerformanceConfigAttribute {
    }

    public static class WatchDogConfig {
    }

    public VRConfigServiceConnector(VRActivityDecorator decorator) {
        super(decorator);
    }
}
