/*
 * Registered as the binder for the server's VRService component, answering from its public maps
 * and recording what the client sends. registerClient answers onServerReady at once with withHMD.
 * An unknown service name gets a new empty Binder, kept for later requests.
 */
package com.htc.vr.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.htc.vr.core.IVRAssetManager;
import com.htc.vr.core.IVRClient;
import com.htc.vr.core.IVRServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the VR server app (package com.htc.vr.core.server), which is not rebuilt here. It
 * serves a configuration bundle, controller model files and asset files, makes one binder per
 * other service name, and records what the client sends. Tests send server events through the
 * client it keeps.
 */
public class StubVRServer extends IVRServer.Stub {
    public final Bundle config = new Bundle();
    public final Map<Integer, File> models = new HashMap<Integer, File>();
    public final Map<String, File> assets = new HashMap<String, File>();
    public final Map<String, IBinder> services = new HashMap<String, IBinder>();
    public final List<String> events = new ArrayList<String>();
    public boolean withHMD = true;
    public IVRClient client;
    public Bitmap screenshot;
    public int screenshotCount;

    private final IVRAssetManager.Stub mAssetManager = new IVRAssetManager.Stub() {
        @Override
        public ParcelFileDescriptor openFile(String path) {
            return open(assets.get(path));
        }
    };

    /**
     * Makes a server that answers every bindService of the application.
     */
    public static StubVRServer install(Application app) {
        StubVRServer server = new StubVRServer();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.htc.vr.core.server", "com.htc.vr.core.server.VRService"), server);
        return server;
    }

    private static ParcelFileDescriptor open(File file) {
        if (file == null) {
            return null;
        }
        try {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public void registerClient(IVRClient client) throws RemoteException {
        this.client = client;
        client.onServerReady(withHMD);
    }

    @Override
    public String getConfigData(String key) {
        return config.getString(key);
    }

    @Override
    public Bundle getConfigBundle(String key) {
        return config.getBundle(key);
    }

    @Override
    public ParcelFileDescriptor getControllerModel(int index) {
        return open(models.get(index));
    }

    @Override
    public IBinder getService(String name) {
        if ("assets".equals(name)) {
            return mAssetManager;
        }
        IBinder service = services.get(name);
        if (service == null) {
            service = new Binder();
            services.put(name, service);
        }
        return service;
    }

    @Override
    public void sendScreenshot(Bitmap bitmap) {
        screenshot = bitmap;
        screenshotCount++;
    }

    @Override
    public void sendEvent(String event, float[] args) {
        events.add(event + Arrays.toString(args));
    }
}
