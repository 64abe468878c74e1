/*
 * Binds to the server app's service in onCreate and, once connected, registers mClient so the
 * server can call back. Those callbacks arrive on binder threads and are posted to the main
 * looper, so listener code runs on the main thread in arrival order. Lifecycle calls become server
 * events. Every query goes to mServer and answers null, or does nothing, while unconnected or when
 * the remote call fails. setListener must come before onCreate, because the callbacks and
 * onConnected use the listener without a check.
 */
package com.htc.vr.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Log;

import com.htc.vr.core.IVRAssetManager;
import com.htc.vr.core.IVRClient;
import com.htc.vr.core.IVRServer;
import com.htc.vr.core.VRCompositorManager;

/**
 * Binds the activity to the VR server app and hands the server's callbacks to the listener on the
 * main thread.
 */
public class VRActivityComplexDecorator implements VRActivityDecorator {
    private static final String TAG = "VRCORE_Decorator";
    private static final String SERVER_PACKAGE = "com.htc.vr.core.server";

    private final Activity mActivity;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Listener mListener;
    /**
     * Null before the first connection, after onServiceDisconnected and after onDestroy; every
     * server call checks it.
     */
    private IVRServer mServer;

    /**
     * One instance serves the decorator's whole life, so re-registration after a reconnect passes
     * the same client binder.
     */
    private final IVRClient.Stub mClient = new IVRClient.Stub() {
        @Override
        public void onServerReady(final boolean withHMD) {
            // Hands off to the main thread; the listener sees withHMD as sent, after any callback
            // posted earlier.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onServerReady(withHMD);
                }
            });
        }

        @Override
        public void onConfigChanged(final Bundle bundle) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onConfigChanged(bundle);
                }
            });
        }

        @Override
        public void onRequestScreenshot(final int eventType) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onRequestScreenshot(eventType);
                }
            });
        }

        @Override
        public void onFinishActivity() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onFinishActivity();
                }
            });
        }
    };

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected: " + name);
            mServer = IVRServer.Stub.asInterface(service);
            try {
                mServer.registerClient(mClient);
            } catch (RemoteException e) {
                Log.e(TAG, "registerClient failed", e);
            }
            mListener.onConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected: " + name);
            mServer = null;
        }
    };

    public VRActivityComplexDecorator(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The action is SERVER_PACKAGE followed by ".BIND_VR_CLIENT", and setPackage limits the
        // match to that one app. A false return means no service could be bound, and then nothing
        // ever connects.
        Intent intent = new Intent(SERVER_PACKAGE + ".BIND_VR_CLIENT").setPackage(SERVER_PACKAGE);
        if (!mActivity.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
            Log.e(TAG, "cannot bind the VR server");
        }
    }

    @Override
    public void onStart() {
        // Lifecycle events carry no arguments; before a connection they are dropped, not queued.
        sendEvent("onStart", new float[0]);
    }

    @Override
    public void onResume() {
        sendEvent("onResume", new float[0]);
    }

    @Override
    public void onPause() {
        sendEvent("onPause", new float[0]);
    }

    @Override
    public void onStop() {
        sendEvent("onStop", new float[0]);
    }

    @Override
    public void onDestroy() {
        // mServer is cleared here at once, since onServiceDisconnected is not called for a
        // deliberate unbind.
        mActivity.unbindService(mConnection);
        mServer = null;
    }

    @Override
    public AssetFileDescriptor getControllerModelFileDescriptor(int index) {
        if (mServer == null) {
            return null;
        }
        try {
            ParcelFileDescriptor pfd = mServer.getControllerModel(index);
            if (pfd == null) {
                return null;
            }
            // Offset 0 with UNKNOWN_LENGTH describes the whole file the server returned.
            return new AssetFileDescriptor(pfd, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
        } catch (RemoteException e) {
            Log.e(TAG, "getControllerModel failed", e);
            return null;
        }
    }

    @Override
    public String getConfigData(String key) {
        if (mServer == null) {
            return null;
        }
        try {
            return mServer.getConfigData(key);
        } catch (RemoteException e) {
            Log.e(TAG, "getConfigData failed", e);
            return null;
        }
    }

    @Override
    public Bundle getConfigBundle(String key) {
        if (mServer == null) {
            return null;
        }
        try {
            return mServer.getConfigBundle(key);
        } catch (RemoteException e) {
            Log.e(TAG, "getConfigBundle failed", e);
            return null;
        }
    }

    @Override
    public VRCompositorManager getCompositorManager() {
        // Always returns a manager. While unconnected it wraps a null binder, and its listeners
        // are then never called.
        return new VRCompositorManager(getService("compositor"));
    }

    @Override
    public IBinder getCameraManager() {
        return getService("camera");
    }

    @Override
    public IVRAssetManager getAssetManager() {
        // asInterface answers null for a null binder, so an unconnected decorator answers null
        // here.
        return IVRAssetManager.Stub.asInterface(getService("assets"));
    }

    @Override
    public IBinder getPluginModule(String name) {
        // The name goes straight to getService, so plugin names share one namespace with
        // "compositor", "camera" and "assets".
        return getService(name);
    }

    /**
     * Answers null when unconnected or on RemoteException; otherwise it answers whatever binder
     * the server returns.
     */
    private IBinder getService(String name) {
        if (mServer == null) {
            return null;
        }
        try {
            return mServer.getService(name);
        } catch (RemoteException e) {
            Log.e(TAG, "getService(" + name + ") failed", e);
            return null;
        }
    }

    @Override
    public void sendScreenshot(Bitmap bitmap) {
        if (mServer == null) {
            return;
        }
        try {
            mServer.sendScreenshot(bitmap);
        } catch (RemoteException e) {
            Log.e(TAG, "sendScreenshot failed", e);
        }
    }

    @Override
    public void sendEvent(String event, float[] args) {
        if (mServer == null) {
            return;
        }
        try {
            mServer.sendEvent(event, args);
        } catch (RemoteException e) {
            Log.e(TAG, "sendEvent(" + event + ") failed", e);
        }
    }
}
