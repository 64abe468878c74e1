/*
 * Launches a real VRActivity under Robolectric with StubVRServer bound as the server, then runs
 * the main looper so posted callbacks complete. Each test then checks the server's recorded
 * events, the log or the activity's state. Tests that need SVR support or a system property set it
 * before calling start().
 */
package com.htc.vr.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;

import com.htc.vr.stubs.ShadowVR;
import com.htc.vr.stubs.StubVRServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/**
 * The jobs of an app's VRActivity, against the stand-in server and runtime.
 */
@RunWith(RobolectricTestRunner.class)
public class VRActivityTest {
    private StubVRServer server;

    @Before
    public void setUp() {
        // Both the SVR flag and the server are renewed for every test, so event counts start from
        // zero.
        ShadowVR.reset();
        server = StubVRServer.install(RuntimeEnvironment.getApplication());
    }

    private VRActivity start() {
        // setup() runs create, start and resume. Robolectric delivers the service connection
        // through the main looper, so the idle afterwards lets it and the server's replies finish.
        VRActivity activity = Robolectric.buildActivity(VRActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Events match exactly. Each is a method name plus Arrays.toString of its float arguments, so
     * "[]" means a call with none.
     */
    private int count(String event) {
        return Collections.frequency(server.events, event);
    }

    /**
     * Matches by prefix, since some messages carry values after the fixed text, such as the
     * compositor.
     */
    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startConnectsAndReplaysTheLifecycle() {
        start();
        assertTrue(logged("VRCORE_VR", "client decorator connected"));
        assertEquals("HTC", VRPlatform.getPlatformType());
        // A count of exactly one shows each connector saw create once, and the Miracast connector
        // saw resume once.
        assertEquals(1, count("VRBaseServiceConnector.onCreate[]"));
        assertEquals(1, count("VRConfigServiceConnector.onCreate[]"));
        assertEquals(1, count("VRMiracastConnector.onVRActivityResume[]"));
    }

    @Test
    public void serverReadyVerifiesOnce() throws Exception {
        start();
        assertTrue(logged("VRCORE_VRActivity", "onVrEnvironmentVerifyCompleted"));
        // The stub server reports withHMD as true, which arrives as 1.0 among the float arguments.
        assertEquals(1, count("VRBaseServiceConnector.onVrEnvironmentVerifyCompleted[1.0]"));
        assertEquals(1, count("VRConfigServiceConnector.onVrEnvironmentVerifyCompleted[1.0]"));

        // A second ready signal, now without an HMD, must not trigger another verification: no 0.0
        // event appears and the 1.0 count stays at one.
        server.client.onServerReady(false);
        idle();
        assertEquals(0, count("VRBaseServiceConnector.onVrEnvironmentVerifyCompleted[0.0]"));
        assertEquals(1, count("VRBaseServiceConnector.onVrEnvironmentVerifyCompleted[1.0]"));
    }

    @Test
    public void mirrorScreenSettingReachesTheCallback() throws Exception {
        VRActivity activity = start();
        final int[] mode = {Integer.MIN_VALUE};
        activity.registerMirrorScreenSettingCallback(new VRMiracastConnector.Callback() {
            @Override
            public void onMirrorScreenSettingChanged(int m) {
                mode[0] = m;
            }
        });
        Bundle bundle = new Bundle();
        // The server sends the mirror mode as a string under "mirror_screen", and the callback
        // gets it back as an int.
        bundle.putString("mirror_screen", String.valueOf(VRPlatform.MIRROR_SCREEN_MONO));
        server.client.onConfigChanged(bundle);
        idle();
        assertEquals(VRPlatform.MIRROR_SCREEN_MONO, mode[0]);
        assertEquals(1, count("VRConfigServiceConnector.onConfigChanged[]"));
    }

    @Test
    public void configQueriesAnswerTheServersValues() {
        VRActivity activity = start();
        Bundle controller = new Bundle();
        controller.putInt("count", 2);
        // These are set after start(), so matching answers show that each query goes to the
        // server, not to a copy taken at connect time.
        server.config.putString("hmd", "focus");
        server.config.putBundle("controller", controller);
        assertEquals("focus", activity.getConfigData("hmd"));
        assertEquals(2, activity.getConfigBundle("controller").getInt("count"));
    }

    @Test
    public void screenshotRequestSendsTheRuntimesFrame() throws Exception {
        start();
        server.client.onRequestScreenshot(0);
        idle();
        assertEquals(1, server.screenshotCount);
        // The stub renderer makes a frame twice as wide as it is high, and 512 high when given 0,
        // so 1024 by 512 shows its bitmap reached the server.
        assertEquals(1024, server.screenshot.getWidth());
        assertEquals(512, server.screenshot.getHeight());
    }

    @Test
    public void volumeKeysStepMusicAndOtherKeysGoToDefault() {
        VRActivity activity = start();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // From 5, one volume-up press must give 6, a single step on the music stream, and the
        // press counts as handled.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // A key the activity does not handle returns false and is logged as left to the default
        // handler.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertTrue(logged("VRCORE_VRActivity", "onKeyDown: Key Event handled by default handler"));
    }

    @Test
    public void finishRequestFinishesTheActivity() throws Exception {
        VRActivity activity = start();
        server.client.onFinishActivity();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void remoteCompositorBecomesAvailableEvenOnSvr() {
        // With SVR supported and the remote compositor property on, the platform is still "HTC",
        // so the property takes precedence.
        ShadowVR.supportSvr = true;
        ShadowSystemProperties.override("persist.vr.remote_compositor", "true");
        start();
        assertEquals("HTC", VRPlatform.getPlatformType());
        assertTrue(logged("VRCORE_VR", "onCompositorAvailable: compositor="));
    }

    @Test
    public void remoteCameraIsTheServersCamera() {
        ShadowSystemProperties.override("persist.vr.remote_camera", "true");
        start();
        // The stub makes a binder the first time a name is asked for, so an entry under "camera"
        // proves the client requested it.
        assertNotNull(server.services.get("camera"));
        assertTrue(logged("VRCORE_CameraManager", "initCameraResource: remote camera present"));
    }

    @Test
    public void svrKeepsOrientationAndNoRemoteCamera() {
        ShadowVR.supportSvr = true;
        ShadowSystemProperties.override("persist.vr.remote_camera", "true");
        VRActivity activity = start();
        assertEquals("SVR", VRPlatform.getPlatformType());
        // Under SVR the orientation request has no effect, and the remote camera property is not
        // acted on.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        assertTrue(logged("VRCORE_CameraManager", "initCameraResource: remote camera absent"));
    }

    @Test
    public void pluginDexIsCopiedAndTried() throws Exception {
        File dex = File.createTempFile("plugin", ".dex");
        FileOutputStream out = new FileOutputStream(dex);
        // These four bytes are not a loadable dex, so the copy succeeds but loading the plugin
        // class fails.
        out.write(new byte[] {'d', 'e', 'x', '\n'});
        out.close();
        server.assets.put("dex/vr.plugin.client.dex", dex);
        VRActivity activity = start();
        assertTrue(new File(activity.getCodeCacheDir(), "vr.plugin.client.dex").exists());
        boolean failed = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VRCORE_VR")) {
            failed |= item.msg.equals("failed to load plugin") && item.throwable instanceof ClassNotFoundException;
        }
        assertTrue(failed);
        // A failed plugin load still lets verification happen exactly once.
        assertEquals(1, count("VRBaseServiceConnector.onVrEnvironmentVerifyCompleted[1.0]"));
    }
}
