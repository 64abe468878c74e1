/*
 * Watches one compositor binder from the server. Each subscribed listener hears
 * onCompositorAvailable at once and onCompositorUnavailable when the binder's process dies.
 */
package com.htc.vr.core;

import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

/**
 * Tells listeners when the server's remote compositor is available and when it goes away.
 */
public class VRCompositorManager {
    private static final String TAG = "VRCORE_CompositorManager";

    public interface Listener {
        void onCompositorAvailable(VRCompositor compositor);

        void onCompositorUnavailable(VRCompositor compositor);
    }

    private final IBinder mCompositor;

    public VRCompositorManager(IBinder compositor) {
        mCompositor = compositor;
    }

    /**
     * A null binder, as from an unconnected decorator, means the listener hears nothing. The death
     * link is made before availability is announced, so a death after the announcement is
     * reported. If the binder is already dead, linkToDeath throws and neither callback runs.
     * binderDied is called on a binder thread, not the subscriber's.
     */
    public void subscribeListener(final Listener listener) {
        if (mCompositor == null) {
            return;
        }
        final VRCompositor compositor = new VRCompositor(mCompositor);
        try {
            mCompositor.linkToDeath(new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    listener.onCompositorUnavailable(compositor);
                }
            }, 0);
        } catch (RemoteException e) {
            Log.e(TAG, "the compositor is already gone", e);
            return;
        }
        listener.onCompositorAvailable(compositor);
    }
}
