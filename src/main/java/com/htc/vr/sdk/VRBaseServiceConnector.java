/*
 * Forms each event name from the runtime class. Subclasses inherit every method, and their events
 * carry their own class name. The complex decorator drops these events while unconnected.
 */
package com.htc.vr.sdk;

import android.app.Activity;
import android.os.Bundle;

/**
 * The client end of a VR service: each call goes to the server as an event named
 * "<simple class name>.<method>" with its numeric arguments, booleans as 1 or 0.
 */
public class VRBaseServiceConnector {
    protected final VRActivityDecorator mDecorator;
    /**
     * Null until onCreate stores the activity.
     */
    protected Activity mActivity;

    public VRBaseServiceConnector(VRActivityDecorator decorator) {
        mDecorator = decorator;
    }

    /**
     * Varargs turn no arguments into an empty array. For a VRMiracastConnector, onButtonEvent(3,
     * 1) sends "VRMiracastConnector.onButtonEvent" with [3.0, 1.0]. Ints widen to float, which
     * holds an int exactly only up to 2^24.
     */
    protected void send(String method, float... args) {
        mDecorator.sendEvent(getClass().getSimpleName() + "." + method, args);
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        mActivity = activity;
        send("onCreate");
    }

    public void onVRActivityResume() {
        send("onVRActivityResume");
    }

    public void onVRActivityPause() {
        send("onVRActivityPause");
    }

    public void onDestroy() {
        send("onDestroy");
    }

    public void onVrEnvironmentVerifyCompleted(boolean result) {
        send("onVrEnvironmentVerifyCompleted", result ? 1 : 0);
    }

    public void triggerClientReady() {
        send("triggerClientReady");
    }

    /**
     * Only the event name is sent; the bundle's contents never reach the server.
     */
    public void onConfigChanged(Bundle bundle) {
        send("onConfigChanged");
    }

    public void onButtonEvent(int which, int what) {
        send("onButtonEvent", which, what);
    }

    /**
     * Uses the same event name as the two-argument overload, so the server can tell them apart
     * only by the count of arguments, two or three.
     */
    public void onButtonEvent(int which, int what, int connectedType) {
        send("onButtonEvent", which, what, connectedType);
    }

    public void onRayEvent(int controllerRole, float touchType, float value, int source) {
        send("onRayEvent", controllerRole, touchType, value, source);
    }

    public void onInteractionModeChange(int mode) {
        send("onInteractionModeChange", mode);
    }

    public void onGazeTriggerChange(int gazeTriggerType) {
        send("onGazeTriggerChange", gazeTriggerType);
    }

    public void onOverlayShow(int type) {
        send("onOverlayShow", type);
    }

    public void onOverlayDismiss(int type) {
        send("onOverlayDismiss", type);
    }

    public void onVROverlayResume() {
        send("onVROverlayResume");
    }

    public void onHMDLostTracking(boolean lostTracking) {
        send("onHMDLostTracking", lostTracking ? 1 : 0);
    }

    public void onDefaultTriggerIdChanged(int triggerId) {
        send("onDefaultTriggerIdChanged", triggerId);
    }
}
