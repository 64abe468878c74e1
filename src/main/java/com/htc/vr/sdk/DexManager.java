/*
 * Copies a dex asset from the server into the app's code cache and opens a class loader over that
 * copy, with the app's own loader as its parent.
 */
package com.htc.vr.sdk;

import android.content.Context;
import android.util.Log;

import com.htc.vr.core.VRAssetManager;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Loads dex files that the VR server serves as assets.
 */
public class DexManager {
    private static final String TAG = "VRCORE_DexManager";

    private final Context mContext;
    private final VRAssetManager mAssetManager;

    public DexManager(Context context, VRAssetManager assetManager) {
        mContext = context;
        mAssetManager = assetManager;
    }

    /**
     * Copies the asset into the code cache and answers a class loader over it, or null when the
     * copy fails.
     */
    public ClassLoader load(String path) {
        File dir = mContext.getCodeCacheDir();
        // The copy is named by the last path segment: "plugins/a.dex" becomes a.dex in the code
        // cache, so two assets with the same file name share one copy.
        File file = new File(dir, new File(path).getName());
        // A copy from an earlier connection is read-only; it is replaced, not written over.
        file.delete();
        // Any IOException returns null, whether it comes from opening the asset (including
        // FileNotFoundException) or from writing the copy. Both streams are closed either way.
        try (InputStream in = mAssetManager.open(path); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Log.e(TAG, "failed to copy " + path, e);
            return null;
        }
        // Android refuses to load a dex file that the app can still write.
        file.setReadOnly();
        return new DexClassLoader(file.getPath(), dir.getPath(), null, mContext.getClassLoader());
    }
}
