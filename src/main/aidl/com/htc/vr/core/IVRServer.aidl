package com.htc.vr.core;

import android.graphics.Bitmap;
import android.os.Bundle;
import com.htc.vr.core.IVRClient;

interface IVRServer {
    void registerClient(IVRClient client);
    String getConfigData(String key);
    Bundle getConfigBundle(String key);
    ParcelFileDescriptor getControllerModel(int index);
    IBinder getService(String name);
    oneway void sendScreenshot(in Bitmap bitmap);
    oneway void sendEvent(String event, in float[] args);
}
