/*
 * Wraps the server's IVRAssetManager so that assets come back as ordinary input streams.
 */
package com.htc.vr.core;

import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the files that the VR server serves as assets.
 */
public class VRAssetManager {
    private final IVRAssetManager mAssetManager;

    public VRAssetManager(IVRAssetManager assetManager) {
        mAssetManager = assetManager;
    }

    /**
     * Both failures surface as IOException: a failing binder call as IOException with the
     * RemoteException as cause, and a null descriptor as FileNotFoundException. The returned
     * stream closes the descriptor when it is closed.
     */
    public InputStream open(String path) throws IOException {
        ParcelFileDescriptor pfd;
        try {
            pfd = mAssetManager.openFile(path);
        } catch (RemoteException e) {
            throw new IOException("cannot open " + path, e);
        }
        if (pfd == null) {
            throw new FileNotFoundException(path);
        }
        return new ParcelFileDescriptor.AutoCloseInputStream(pfd);
    }
}
