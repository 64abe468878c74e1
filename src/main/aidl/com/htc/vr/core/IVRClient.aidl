package com.htc.vr.core;

import android.os.Bundle;

oneway interface IVRClient {
    void onServerReady(boolean withHMD);
    void onConfigChanged(in Bundle bundle);
    void onRequestScreenshot(int eventType);
    void onFinishActivity();
}
