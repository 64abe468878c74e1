/*
 * A Robolectric test that installs StubVRServer into the application, takes a plain VRActivity
 * through its full setup, and then prints the platform type and every event the server recorded.
 * The main looper has to be idled between setup and the prints. The decorator hands server
 * callbacks to the activity as posts to the main thread, so they run only when the looper is
 * idled.
 */
package com.htc.vr.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.htc.vr.sdk.VRActivity;
import com.htc.vr.sdk.VRPlatform;
import com.htc.vr.stubs.StubVRServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts a plain VRActivity as an app's host would, against the stand-in VR server:
 * mvn -B test -Dtest=VRActivityExample
 */
@RunWith(RobolectricTestRunner.class)
public class VRActivityExample {
    @Test
    public void start() {
        // Routes android.util.Log output to standard output, next to the printed lines.
        ShadowLog.stream = System.out;
        StubVRServer server = StubVRServer.install(RuntimeEnvironment.getApplication());

        ActivityController<VRActivity> controller = Robolectric.buildActivity(VRActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("platform type: " + VRPlatform.getPlatformType());
        for (String event : server.events) {
            System.out.println("server received: " + event);
        }
        controller.destroy();
    }
}
