/*
 * Keeps callbacks in registration order. Each configuration change is first sent to the server as
 * the base event, then checked for a mirror mode.
 */
package com.htc.vr.sdk;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The connector of the mirror screen service: tells registered callbacks the mirror screen mode,
 * one of VRPlatform's MIRROR_SCREEN_* values, when a configuration change holds one.
 */
public class VRMiracastConnector extends VRBaseServiceConnector {
    public interface Callback {
        void onMirrorScreenSettingChanged(int mode);
    }

    private final List<Callback> mCallbacks = new ArrayList<Callback>();

    public VRMiracastConnector(VRActivityDecorator decorator) {
        super(decorator);
    }

    /**
     * Duplicates are kept, so a callback registered twice hears each change twice.
     */
    public void registerCallback(Callback callback) {
        mCallbacks.add(callback);
    }

    @Override
    public void onConfigChanged(Bundle bundle) {
        super.onConfigChanged(bundle);
        if (bundle != null && bundle.containsKey("mirror_screen")) {
            // The value must be a decimal integer string, such as "1" giving mode 1. Anything
            // else, including a missing string value, makes parseInt throw NumberFormatException
            // out of this method after the event was already sent.
            int mode = Integer.parseInt(bundle.getString("mirror_screen"));
            for (Callback callback : mCallbacks) {
                callback.onMirrorScreenSettingChanged(mode);
            }
        }
    }
}
