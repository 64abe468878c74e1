package com.htc.vr.core;

interface IVRAssetManager {
    ParcelFileDescriptor openFile(String path);
}
