/*
 * Drives a VRPlatform through a VR delegate in a plain Activity, with StubVRServer as the server
 * and ShadowVRPlatform as the renderer. The tests call platform methods directly, then check the
 * server's records, the broadcasts and the recorded viewport offsets. Both shadows are reset
 * before each test so their static state does not carry over.
 */
package com.htc.vr.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.htc.vr.stubs.ShadowVR;
import com.htc.vr.stubs.ShadowVRPlatform;
import com.htc.vr.stubs.StubVRServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The jobs that the runtime drives on the platform, through a VR delegate in a plain Activity.
 */
@RunWith(RobolectricTestRunner.class)
public class VRPlatformTest {
    private StubVRServer server;
    private Activity activity;
    private VR vr;

    @Before
    public void setUp() {
        ShadowVR.reset();
        ShadowVRPlatform.reset();
        server = StubVRServer.install(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        vr = new VR(activity);
    }

    private VRPlatform connect() {
        vr.onCreate(null);
        idle();
        // Idling first lets the service connection complete, so the platform returned is already
        // connected.
        return (VRPlatform) vr.mVRPlatform;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int logged(String tag, String message) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            n += item.msg.equals(message) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void delegateTellsTheRuntimeListener() throws Exception {
        // Slot 0 holds the last config bundle and slot 1 the boxed HMD flag; an array lets the
        // anonymous listener write to them.
        final Object[] heard = new Object[2];
        vr.setRuntimeEventListener(new VR.OnRuntimeEventListener() {
            @Override
            public void onConfigChanged(Bundle bundle) {
                heard[0] = bundle;
            }

            @Override
            public void onVrEnvironmentVerifyCompleted(boolean isWithHMD) {
                heard[1] = isWithHMD;
            }
        });
        connect();
        assertEquals(true, heard[1]);
        Bundle bundle = new Bundle();
        bundle.putString("mirror_screen", "0");
        server.client.onConfigChanged(bundle);
        idle();
        assertEquals("0", ((Bundle) heard[0]).getString("mirror_screen"));
    }

    @Test
    public void fileScreenshotIsSavedAndBroadcast() throws Exception {
        // The stub renderer posts its frame, so the save and the broadcast happen only in the idle
        // that follows.
        assertTrue(connect().takeScreenshotForUT());
        idle();
        List<Intent> intents = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.htc.ACTION_SCREENSHOT_SAVED", intents.get(0).getAction());
        File file = new File(intents.get(0).getStringExtra("file_location"));
        assertTrue(file.getParent().endsWith("Pictures/Screenshots"));
        byte[] header = new byte[4];
        FileInputStream in = new FileInputStream(file);
        in.read(header);
        in.close();
        // The first four bytes are the PNG signature, so the frame was saved as a PNG.
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, header);
    }

    @Test
    public void nullScreenshotSendsAndWritesNothing() {
        VRPlatform platform = connect();
        // A null bitmap for either request type must neither reach the server nor cause a
        // saved-file broadcast.
        platform.onScreenshotResult(0, null);
        platform.onScreenshotResult(1, null);
        assertEquals(0, server.screenshotCount);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
    }

    /**
     * Pointer i gets id i and sits at (x + i, y + i). The other obtain arguments give zero meta
     * and button state and precision 1.
     */
    private static MotionEvent touch(int action, int count, float x, float y) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x + i;
            coords[i].y = y + i;
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private float[] drag(VRPlatform platform) {
        // A press at (100, 100) and then a move to (150, 120) make a drag of 50 by 20 pixels.
        platform.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 100, 100));
        platform.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 1, 150, 120));
        // Advancing the clock 300 ms lets any delayed viewport update from the move run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(ShadowVRPlatform.viewportCleared);
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        return new float[] {size.x, size.y};
    }

    @Test
    public void dragMovesTheViewport() {
        float[] size = drag(connect());
        // The offsets are the pixel drag divided by the full display size; on a 1000 by 2000
        // display that gives 0.05 and 0.01.
        assertArrayEquals(new float[] {50 / size[0], 20 / size[1]}, ShadowVRPlatform.viewportOffset, 1e-6f);
    }

    @Test
    public void svrDragIsMeasuredInOneEyesWidth() {
        ShadowVR.supportSvr = true;
        // vr is rebuilt after setting the flag, since the one from setUp was made while the flag
        // was false.
        vr = new VR(activity);
        float[] size = drag(connect());
        // Under SVR only x changes: it is divided by half the width, one eye, so a 1000-wide
        // display gives 50 / 500 = 0.1.
        assertArrayEquals(new float[] {50 / (size[0] / 2), 20 / size[1]}, ShadowVRPlatform.viewportOffset, 1e-6f);
    }

    @Test
    public void twoFingersResetTheViewportAndLiftingClearsThePoints() {
        VRPlatform platform = connect();
        platform.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 100, 100));
        // A second finger goes down: ACTION_POINTER_DOWN with pointer index 1 in the index bits.
        // This resets the offset to (0, 0) with clear set.
        platform.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 100, 100));
        idle();
        assertArrayEquals(new float[] {0, 0}, ShadowVRPlatform.viewportOffset, 0);
        assertTrue(ShadowVRPlatform.viewportCleared);

        // Clearing the recorded offset lets the null check below show that no new update happened.
        ShadowVRPlatform.reset();
        platform.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1, 100, 100));
        // After the lift, a move with no new press must not drag, so the stored touch points were
        // dropped.
        platform.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 1, 150, 150));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull(ShadowVRPlatform.viewportOffset);
    }

    @Test
    public void controllerModelIsTheServersZip() throws Exception {
        File zip = File.createTempFile("model", ".zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        // The directory entry carries no data and ZipFileUtils skips it, which is why only two
        // files come back.
        out.putNextEntry(new ZipEntry("textures/"));
        out.putNextEntry(new ZipEntry("textures/body.png"));
        out.write(new byte[] {1, 2});
        out.putNextEntry(new ZipEntry("controller.obj"));
        out.write(new byte[] {3});
        out.close();
        server.models.put(0, zip);
        HashMap<String, byte[]> model = connect().getControllerModel(0);
        assertEquals(2, model.size());
        assertArrayEquals(new byte[] {1, 2}, model.get("textures/body.png"));
        assertArrayEquals(new byte[] {3}, model.get("controller.obj"));
    }

    @Test
    public void missingModelOrAssetGivesNull() {
        VRPlatform platform = connect();
        // The stub has no file for index 1 or for this asset path, so the server opens nothing and
        // the platform answers null instead of throwing.
        assertNull(platform.getControllerModel(1));
        assertNull(platform.createBitmapFromAssets("images/none.png"));
    }

    @Test
    public void assetBitmapIsDecoded() {
        // The stub server holds no file under this path, so a non-null bitmap shows that the
        // platform finds it without the server's asset files.
        assertNotNull(connect().createBitmapFromAssets("images/android-logo-mask.png"));
    }

    @Test
    public void goodJsonIsRead() {
        VRPlatform platform = connect();
        // The "up" vector lands in the mForward fields, so up.x = 4 is read back as mForwardX.
        VRPlatform.TouchDotMovingPlaneInfo plane = platform.ParseTDMPlaneInfoByArray((
                "{\"center\":{\"x\":1,\"y\":2,\"z\":3},\"up\":{\"x\":4,\"y\":5,\"z\":6},"
                + "\"right\":{\"x\":7,\"y\":8,\"z\":9},\"FloatingDistance\":0.5}").getBytes());
        assertEquals(3f, plane.mCenterZ, 0);
        assertEquals(4f, plane.mForwardX, 0);
        assertEquals(8f, plane.mRightY, 0);
        assertEquals(0.5f, plane.mFloatingDistance, 0);

        // LevelCount 2 matches the two array elements, and the levels keep array order, so the
        // second is 51 to 100 with high.png.
        VRPlatform.BatteryLevelInfo[] levels = platform.ParseBatteryLevelInfoByArray((
                "{\"LevelCount\":2,\"BatteryLevel\":[{\"min\":0,\"max\":50,\"path\":\"low.png\"},"
                + "{\"min\":51,\"max\":100,\"path\":\"high.png\"}]}").getBytes());
        assertEquals(2, levels.length);
        assertEquals(51, levels[1].mMinRatio);
        assertEquals("high.png", levels[1].mTexturePath);
    }

    @Test
    public void badJsonGivesNull() {
        VRPlatform platform = connect();
        // Missing up, right and FloatingDistance give null rather than an exception.
        assertNull(platform.ParseTDMPlaneInfoByArray(("{\"center\":{\"x\":1,\"y\":2,\"z\":3}}").getBytes()));
        // A count of zero gives null, and so does a count larger than the array, here 2 against
        // one element.
        assertNull(platform.ParseBatteryLevelInfoByArray(("{\"LevelCount\":0,\"BatteryLevel\":[]}").getBytes()));
        assertNull(platform.ParseBatteryLevelInfoByArray((
                "{\"LevelCount\":2,\"BatteryLevel\":[{\"min\":0,\"max\":50,\"path\":\"low.png\"}]}").getBytes()));
    }

    @Test
    public void overlayEventsReachTheServer() {
        VRPlatform platform = connect();
        platform.onButtonEvent(3, 1);
        platform.onRayEvent(1, 2.5f, 0.5f, 4);
        // Overlay events travel as floats, so the integers 3 and 1 are recorded as 3.0 and 1.0.
        assertTrue(server.events.contains("VRBaseServiceConnector.onButtonEvent[3.0, 1.0]"));
        assertTrue(server.events.contains("VRBaseServiceConnector.onRayEvent[1.0, 2.5, 0.5, 4.0]"));
    }

    @Test
    public void clientReadySendsTheServerVersionOnce() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.htc.vr.core.server";
        info.versionName = "2.1.0-beta";
        shadowOf(activity.getPackageManager()).installPackage(info);
        VRPlatform platform = connect();
        platform.triggerClientReady();
        platform.triggerClientReady();
        // 2.1.0-beta is logged as 2.1.0 after the split. This is logged, and interaction mode 0
        // sent, only on the first call, while the server hears both triggerClientReady calls.
        assertEquals(1, logged("VRPlatform", "info.versionName = 2.1.0-beta, after split = 2.1.0"));
        assertEquals(1, Collections.frequency(server.events, "VRBaseServiceConnector.onInteractionModeChange[0.0]"));
        assertEquals(2, Collections.frequency(server.events, "VRBaseServiceConnector.triggerClientReady[]"));
    }

    @Test
    public void loadingLogoFollowsTheMetaData() {
        Bundle metaData = new Bundle();
        metaData.putBoolean("loadingLogo", false);
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData = metaData;
        // With loadingLogo false in the application's meta-data, showLoadingLogo answers false
        // after connecting.
        connect();
        assertFalse(VRPlatform.showLoadingLogo());
    }
}
