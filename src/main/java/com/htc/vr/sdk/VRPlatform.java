/*
 * Bridges an Android activity's lifecycle to the VR runtime: each callback is fanned out to the
 * config, miracast, VR-mode and audio helpers, and to the optional service connector plus its
 * native overlay layer. The constructor builds the helpers. onCreate initialises the native
 * overlay and screenshot layers and the viewport worker. VR verification then unlocks Android VR
 * mode, which onResume and onPause toggle from then on. Touch input feeds the viewport worker
 * through a Handler, and screenshots are requested from native code and returned through
 * onScreenshotResult. The class also parses JSON controller resources and wraps the native overlay
 * and system calls.
 */
package com.htc.vr.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The <code>VRPlatform</code> class provides basic interface of VR Runtime and HMD.
 */
public abstract class VRPlatform implements VRPlatformInterface {
    /**
     * Mirror screen off.
     */

    public static final int MIRROR_SCREEN_OFF = -1;

    /**
     * Mirror screen with stereo screen.
     */

    public static final int MIRROR_SCREEN_STEREO = 0;

    /**
     * Mirror screen with mono screen.
     */

    public static final int MIRROR_SCREEN_MONO = 1;

    /**
     * Mirror screen with distorted mono screen.
     */

    public static final int MIRROR_SCREEN_DISTORTED_MONO = 2;

    /**
     * Request codes passed to nativeTakeScreenshotAsync and handed back to onScreenshotResult,
     * where they choose the delivery: BITMAP sends the image to the decorator, and FILE writes a
     * PNG and broadcasts its path.
     */
    private static final int REQUEST_SCREENSHOT_BITMAP = 0;
    private static final int REQUEST_SCREENSHOT_FILE = 1;
    /**
     * Static, so every instance shares it; getPlatformType returns it and onCreate compares it
     * with "SVR" when building the viewport worker. Nothing in this class assigns it, so it stays
     * "unknown" unless a subclass sets it.
     */
    protected static String mVRPlatformType = "unknown";
    protected VRActivityDecorator mDecorator;
    protected VRAudioManager mVRAudioManager;
    protected VRBaseServiceConnector mConnector = null;
    /**
     * Identity hash of the context, used as the key for every native overlay call;
     * onOverlayDestroy resets it to 0 after the native destroy.
     */
    protected int mContextId;
    protected Context mContext;
    protected VRConfigServiceConnector mConfigServiceConnector = null;
    private final String TAG = "VRPlatform";
    private VRMiracastConnector mMiracastConnector = null;
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that
     * constructed this object; dispatchTouchEvent uses it to run mViewWorker.
     */
    private Handler mViewportHandler = new Handler();
    private VRViewportWorker mViewWorker;
    private VRVrModeService mVrModeService = null;
    /**
     * Set once by onVrEnvironmentVerifyCompleted and never cleared; until then onResume and
     * onPause leave Android VR mode alone.
     */
    private boolean mVrEnvironmentVerifyCompleted = false;
    /**
     * Makes the one-time block in triggerClientReady run only on the first call for this instance.
     */
    private boolean mNativeSDKInited = false;
    /**
     * Static and shared by all instances; each onCreate overwrites it from the manifest, and it
     * keeps its previous value (initially true) if that read fails.
     */
    private static boolean mShowLoadingLogo = true;
    /**
     * Kept for the native renderer.
     */
    private View mPresentView;
    private boolean mUsingRenderBaseActivity = false;
    private int mCustomContextSurfaceType;
    private SurfaceView mUnitySurface;





    /**
     * mConnector is not created here and stays null unless assigned from outside this constructor;
     * while it is null, every connector forward and the native overlay init are skipped.
     */
    public VRPlatform(Context context, VRActivityDecorator decorator) {
        mContext = context;
        // Uses the identity hash rather than hashCode, so the id depends only on the context
        // object and cannot be changed by an overridden hashCode.
        mContextId = System.identityHashCode(mContext);
        Log.d(TAG, "VRPlatform() mContextId = " + mContextId);
        mDecorator = decorator;
        Log.d(TAG, "Constructor");

        mConfigServiceConnector = new VRConfigServiceConnector(mDecorator);
        mMiracastConnector = new VRMiracastConnector(mDecorator);
        mVRAudioManager = new VRAudioManager(mContext);
        mVrModeService = new VRVrModeService(mDecorator);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        if (mConnector != null) {
            mConnector.onCreate((Activity) mContext, savedInstanceState);
            nativeOverlayInit(mContext.getAssets(), System.identityHashCode(mContext));
            nativeScreenshotInit(getSecureState(mContext));
        }
        if (mConfigServiceConnector != null)
            mConfigServiceConnector.onCreate((Activity) mContext, savedInstanceState);
        if (mMiracastConnector != null)
            mMiracastConnector.onCreate((Activity) mContext, savedInstanceState);
        if (mVrModeService != null)
            mVrModeService.onCreate((Activity) mContext, savedInstanceState);
        if (null == mViewWorker) {
            Display display = getTargetDisplay();
            // The worker targets the display chosen by getTargetDisplay; its flag is true only
            // when the static platform type equals "SVR".
            mViewWorker = new VRViewportWorker(display, getPlatformType().equals("SVR"));
        }
        if (mVRAudioManager != null) {
            mVRAudioManager.onCreate(savedInstanceState);
        }
        try {
            PackageManager pm = mContext.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            // The key read is "loadingLogo", defaulting to true. If the manifest has no meta-data,
            // metaData is null; the exception is caught and logged, and the previous value is
            // kept.
            mShowLoadingLogo = appInfo.metaData.getBoolean("loadingLogo", true);
        } catch (Exception e) {
            Log.e(TAG, "Exception when read \'showLogoImage\' meta-data from AndroidManifest.xml");
        }

    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        if (mVRAudioManager != null) {
            mVRAudioManager.onStart();
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        if (mConfigServiceConnector != null)
            mConfigServiceConnector.onVRActivityResume();
        if (mMiracastConnector != null)
            mMiracastConnector.onVRActivityResume();
        if (mVrModeService != null)
            mVrModeService.onVRActivityResume();
        if (mVRAudioManager != null) {
            mVRAudioManager.onResume();
        }
        // VR mode is re-enabled on resume only after verification has completed; before that,
        // onVrEnvironmentVerifyCompleted is what turns it on.
        if (mVrEnvironmentVerifyCompleted)
            enableAndroidVrMode(true);
    }

    protected native int nativeOverlayOnPause(int contextId);

    protected native int nativeOverlayOnResume(int contextId);

    @Override
    public void onPause() {
        // Mirrors onResume for the config, miracast and audio helpers. The VR-mode service is not
        // paused here; only Android VR mode is switched off, and only after verification.
        Log.d(TAG, "onPause");
        if (mConfigServiceConnector != null) {
            mConfigServiceConnector.onVRActivityPause();
        }
        if (mMiracastConnector != null) {
            mMiracastConnector.onVRActivityPause();
        }
        if (mVRAudioManager != null) {
            mVRAudioManager.onPause();
        }
        if (mVrEnvironmentVerifyCompleted)
            enableAndroidVrMode(false);
    }

    @Override
    public void onPostPause() {
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        if (mVRAudioManager != null) {
            mVRAudioManager.onStop();
        }
    }

    @Override
    public void onDestroy() {
        // Releases only the helpers. The connector and native overlay are torn down separately in
        // onOverlayDestroy.
        Log.d(TAG, "onDestroy");
        if (mConfigServiceConnector != null)
            mConfigServiceConnector.onDestroy();
        if (mMiracastConnector != null)
            mMiracastConnector.onDestroy();
        if (mVRAudioManager != null) {
            mVRAudioManager.onDestroy();
        }

    }

    @Override
    public void onOverlayDestroy() {
        // Only when a connector exists: it destroys the connector, then the native overlay for
        // mContextId, and then zeroes the id, so later native overlay calls from this class pass
        // 0.
        Log.d(TAG, "onOverlayDestroy");
        if (mConnector != null) {
            Log.d(TAG, "releasing mConnector");
            mConnector.onDestroy();
            Log.d(TAG, "releasing nativeOverlayOnDestroy");
            nativeOverlayOnDestroy(mContextId);
            mContextId = 0;
        }
        Log.d(TAG, "onOverlayDestroy End");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d(TAG, "onWindowFocusChanged(" + hasFocus + ")");
    }

    @Override
    public void onLowMemory() {
        Log.d(TAG, "onLowMemory");
    }

    @Override
    public void closeVrActivity() {
        Log.d(TAG, "closeVrActivity");
        ((Activity) mContext).finish();
    }

    @Override
    public void setPresentView(View view) {
        mPresentView = view;
    }

    @Override
    public void setUsingRenderBaseActivity(boolean bUse) {
        mUsingRenderBaseActivity = bUse;
    }

    @Override
    public void setCustomContextSurfaceType(int surfaceType) {
        mCustomContextSurfaceType = surfaceType;
    }

    @Override
    public void hookUnitySurface(SurfaceView surface) {
        mUnitySurface = surface;
    }

    private native int nativeOverlayOnDestroy(int contextId);

    private native int nativeOverlayInit(AssetManager am, int contextId);

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // No null check is needed, because mVRAudioManager is always created in the constructor;
        // the audio manager's result decides whether the key event is consumed.
        return mVRAudioManager.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Key-down handling depends entirely on the audio manager's volume-key interception.
        return mVRAudioManager.interceptVolumeKeyevent(keyCode, event);

    }

    @Override
    public void onVrEnvironmentVerifyCompleted(boolean result) {
        // The flag is set and VR mode enabled before the result is fanned out, and this happens
        // whatever the result is. Later onResume and onPause calls then toggle VR mode.
        Log.d(TAG, "onVrEnvironmentVerifyCompleted");
        mVrEnvironmentVerifyCompleted = true;
        enableAndroidVrMode(true);
        if (mConfigServiceConnector != null)
            mConfigServiceConnector.onVrEnvironmentVerifyCompleted(result);
        if (mMiracastConnector != null)
            mMiracastConnector.onVrEnvironmentVerifyCompleted(result);
        if (mConnector != null)
            mConnector.onVrEnvironmentVerifyCompleted(result);
        if (mVrModeService != null)
            mVrModeService.onVrEnvironmentVerifyCompleted(result);
    }

    protected Context getContext() {
        // Returns mContext in both branches; the null check only makes that explicit.
        if (mContext != null) {
            return mContext;
        }
        return null;
    }

    /**
     * Notify all the button event for VR Overlay/VRService to drive the SystemMenu/Chaperone/Attract state machine
     *
     * @param which id of button
     * @param what  event type of button
     */


    public void onButtonEvent(int which, int what) {
        // Button events are dropped when there is no connector.
        if (mConnector != null) {
            mConnector.onButtonEvent(which, what);
        }
    }

    /**
     * Notify all the button event for VR Overlay/VRService to drive the SystemMenu/Chaperone/Attract state machine
     *
     * @param which         id of button
     * @param what          event type of button
     * @param connectedType connection type of the button's device
     */

    public void onButtonEvent(int which, int what, int connectedType) {
        // Same as the two-argument form, plus the connection type of the device the button belongs
        // to.
        if (mConnector != null) {
            mConnector.onButtonEvent(which, what, connectedType);
        }
    }

    /**
     * Forward a ray event to the service connector.
     */

    public void onRayEvent(int controllerRole, float touchType, float value, int source) {

        if (mConnector != null) {
            mConnector.onRayEvent(controllerRole, touchType, value, source);
        }

    }

    /**
     * Notify all the interaction mode for VR Overlay/VRService to drive the GreenScreen/Chaperone/Attract state machine
     *
     * @param mode interaction mode to be changed by Homeland
     */

    public void onInteractionModeChange(int mode) {
        if (mConnector != null) {
            mConnector.onInteractionModeChange(mode);
        }
    }

    /**
     * Notify all the gaze trigger type change for VR Overlay/VRService to drive the gaze state machine
     *
     * @param gazeTriggerType gaze trigger type to be changed by Homeland
     */

    public void onGazeTriggerChange(int gazeTriggerType) {
        if (mConnector != null) {
            mConnector.onGazeTriggerChange(gazeTriggerType);
        }
    }

    /**
     * Notify all the overlay view, that it is showed by VR Service/Homeland for VR Overlay/VRService to drive the SystemOverlay view manage and state machine.
     *
     * @param type Overlay type
     */

    public void onOverlayShow(final int type) {
        Log.d(TAG, "VRActivity::onOverlayShow(int overlayId) overlayId=" + type);
        if (mConnector != null) {
            mConnector.onOverlayShow(type);
        }
    }

    /**
     * Notify all the overlay type is dismissed.
     *
     * @param type Overlay type
     */

    public void onOverlayDismiss(final int type) {
        Log.d(TAG, "VRActivity::onOverlayDismiss(int overlayId) overlayId=" + type);
        if (mConnector != null) {
            mConnector.onOverlayDismiss(type);
        }
    }

    /**
     * Notify the Game/VR App to resume(onResume).
     */

    public void onVROverlayResume() {
        Log.d(TAG, "onVROverlayResume()");
        if (mConnector != null) {
            mConnector.onVROverlayResume();
        }
    }


    /**
     * Notify the SystemOverlay server that the environment init ok, Game/VR overlay can bring up SystemOverlay UI by the middle state.
     */

    public void triggerClientReady() {
        // Notifies the connector, config and miracast helpers on every call. The native
        // interaction and gaze state and the server version name are pushed only on the first
        // call.
        Log.d(TAG, "triggerClientReady()");
        if (mConnector != null) {
            mConnector.triggerClientReady();
        }

        if (mConfigServiceConnector != null)
            mConfigServiceConnector.triggerClientReady();

        if (mMiracastConnector != null)
            mMiracastConnector.triggerClientReady();

        if (!mNativeSDKInited) {
            // Runs after the connector has been told the client is ready, so the connector
            // receives the current native interaction mode and gaze trigger type.
            notifyInteractionMode();
            mNativeSDKInited = true;

            // May pass null when the server package is missing or has no version name; see
            // getServerVersionNameFromPackageInfo.
            VRJniBridge.nativeSetServerVersionName(getServerVersionNameFromPackageInfo());
        }
    }


    /**
     * Notify the SystemOverlay server that the client is paused.
     */

    public void triggerClientPause() {
        // Does nothing without a connector. Otherwise it pauses the connector and then the native
        // overlay identified by mContextId.
        Log.d(TAG, "triggerClientPause()");
        if (mConnector != null) {
            mConnector.onVRActivityPause();
            nativeOverlayOnPause(mContextId);
        }
    }

    /**
     * Notify the SystemOverlay server that the HMD lose track or resume the tracking.
     */

    public void onHMDLostTracking(boolean lostTracking) {
        Log.d(TAG, "onHMDLostTracking()");
        if (mConnector != null) {
            mConnector.onHMDLostTracking(lostTracking);
        }
    }

    public void onDefaultTriggerIdChanged(int triggerId) {
        if (mConnector != null) {
            mConnector.onDefaultTriggerIdChanged(triggerId);
        }
    }

    /**
     * Create a bitmap from a file in the assets folder.
     *
     * @param assetPath in assets folder
     * @return the decoded bitmap, or null on failure
     */


    public Bitmap createBitmapFromAssets(String assetPath) {
        // Returns null when the asset cannot be opened, or when BitmapFactory cannot decode it.
        return getBitmapFromAsset(assetPath);
    }

    public HashMap<String, byte[]> getControllerModel(int device) {

        // The decorator supplies the descriptor for the device; with no descriptor, or if reading
        // the zip throws IOException, the method returns null. Otherwise it returns the entry map
        // ZipFileUtils built from the stream.
        AssetFileDescriptor assetFd = mDecorator.getControllerModelFileDescriptor(device);
        if (assetFd != null) {
            try {
                InputStream is = assetFd.createInputStream();
                ZipFileUtils zipUtils = new ZipFileUtils(is);
                return zipUtils.fileMap;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    private Bitmap getBitmapFromAsset(String assetPath) {
        AssetManager am = mContext.getAssets();
        Bitmap bitmap = null;
        try {
            // The stream is closed only on the success path; an IOException from open returns null
            // straight away.
            InputStream is = am.open(assetPath);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            Log.d(TAG, "getBitmapFromAsset() e = " + e);
            return null;
        }
        return bitmap;
    }


    /**
     * Get interaction mode from SystemService once initialize.
     */

    private void notifyInteractionMode() {
        // Reads both values from the native bridge at call time; without a connector it only logs
        // a warning.
        Log.d(TAG, "notifyInteractionMode()");
        if (mConnector != null) {
            mConnector.onInteractionModeChange(VRJniBridge.nativeGetInteractionMode());
            mConnector.onGazeTriggerChange(VRJniBridge.nativeGetGazeTriggerType());
        } else {
            Log.w(TAG, "The object of mConnector should not be null.");
        }
    }

    private String getServerVersionNameFromPackageInfo() {
        Log.d(TAG, "getServerVersionNameFromPackageInfo()");
        // Looks up the installed package "com.htc.vr.core.server". The result is null when there
        // is no context, the package is not installed (NameNotFoundException is caught), or its
        // versionName is null.
        String result = null;
        try {
            Context ctx = getContext();
            if (ctx != null) {
                String vrCoreServerPackageName = "com.htc.vr.core.server";
                PackageInfo info = ctx.getPackageManager().getPackageInfo(vrCoreServerPackageName, 0);
                if (info != null) {
                    if (info.versionName != null) {
                        // keep only the part of versionName before the first "-"
                        // String.split drops trailing empty parts. For example, "2.1.0-beta" gives
                        // "2.1.0" and a name with no "-" is kept whole, but a name of only dashes
                        // gives an empty array, so the length check leaves the result null.
                        String[] split_array = info.versionName.split("-");
                        if (split_array.length >= 1) {
                            result = split_array[0];
                        }
                        Log.d(TAG, "info.versionName = " + info.versionName + ", after split = " + result);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException ex) {
            Log.w(TAG, "getServerVersionNameFromPackageInfo() got ex = " + ex.toString());
        }
        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int index = event.getActionIndex();
        int id = event.getPointerId(index);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Drops stale points when the pointer count is not one more than the stored count.
                // Example: the worker holds 1 point and a second finger lands, so the count is 2 =
                // 1 + 1 and the point is kept. If it still held 2 points from a lost up event and
                // one new finger lands, 1 ≠ 3 and the stored points are cleared.
                if (event.getPointerCount() != (mViewWorker.getTouchPointSize() + 1))
                    mViewWorker.clearTouchPoint();

                float x = event.getX(index);
                float y = event.getY(index);
                // Stores a pair of points: the first holds the down position, and the second
                // starts empty.
                PointF[] pts = {new PointF(x, y), new PointF()};
                mViewWorker.addTouchPoint(id, pts);
                // Runs the worker right away on the handler's thread.
                mViewportHandler.post(mViewWorker);
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Any lift, including one finger of several, cancels pending worker runs and
                // clears every stored point, so the whole gesture ends.
                mViewportHandler.removeCallbacks(mViewWorker);
                mViewWorker.clearTouchPoint();
                break;
            case MotionEvent.ACTION_MOVE:
                int pointerCount = event.getPointerCount();
                for (int pointerIndex = 0; pointerIndex < pointerCount; pointerIndex++) {
                    int poi_id = event.getPointerId(pointerIndex);
                    // Pointers that were never registered on a down event are skipped.
                    if (null == mViewWorker.getTouchPoint(poi_id))
                        continue;
                    float move_x = event.getX(pointerIndex);
                    float move_y = event.getY(pointerIndex);
                    mViewWorker.setMovePoint(poi_id, move_x, move_y);
                }
                // Schedules the worker 300 ms after each move. Earlier posts are not removed, so a
                // stream of moves queues several delayed runs until an up or cancel removes them.
                mViewportHandler.postDelayed(mViewWorker, 300);
                break;
        }
        return true;
    }

    private Display getTargetDisplay() {
        DisplayManager manager = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
        // Picks the first presentation display whose name contains "Overlay" or "HDMI"; if none
        // matches, it falls back to the activity's default display.
        Display[] presentationDisplays = manager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        if (presentationDisplays.length > 0) {
            for (Display d : presentationDisplays) {
                if (d.getName().contains("Overlay") || d.getName().contains("HDMI"))
                    return d;
            }
        }
        return ((Activity) mContext).getWindowManager().getDefaultDisplay();
    }

    /**
     * Get VR Platform Type, such as HTC or SVR.
     *
     * @return VR Platform Type
     */

    public static String getPlatformType() {
        return mVRPlatformType;
    }

    /**
     * Register Call back to mirror screen setting for Homeland to change the setting.
     */

    public void registerMirrorScreenSettingCallback(VRMiracastConnector.Callback cb) {
        // mMiracastConnector is created in the constructor, so registration works from
        // construction onward.
        mMiracastConnector.registerCallback(cb);
    }

    public static boolean showLoadingLogo() {
        return mShowLoadingLogo;
    }

    /**
     * Take screen shot (Bitmap).
     *
     * @param height of bitmap
     * @return whether the request was accepted
     */

    public boolean takeScreenshot(int height) {
        // Asynchronous: the boolean only reports whether native code accepted the request, and the
        // image arrives later in onScreenshotResult with REQUEST_SCREENSHOT_BITMAP.
        return nativeTakeScreenshotAsync(REQUEST_SCREENSHOT_BITMAP,height);
    }

    /**
     * Take screen shot for UT. This API will call native interface to perform a UT.
     * @return UT is request success or not.
     */
    protected boolean takeScreenshotForUT() {
        // Passes height 0 for the file request, whose result is written as a PNG by
        // onScreenshotResult.
        return nativeTakeScreenshotAsync(REQUEST_SCREENSHOT_FILE,0);
    }

    public void onScreenshotResult(int requestType,Bitmap bitmap) {
        // A null bitmap is ignored silently for both request types, and any other request type
        // falls through both branches.
        if (bitmap == null) {
            return;
        }

        if (requestType == REQUEST_SCREENSHOT_BITMAP) {
            mDecorator.sendScreenshot(bitmap);
        } else if (requestType == REQUEST_SCREENSHOT_FILE) {
            SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
            String path = makeScreenshotsPath();
            // The name uses the local time to the second, for example "Screenshot_" plus
            // yyyyMMdd-HHmmss plus ".png". Two shots in the same second get the same name, and
            // FileOutputStream overwrites the earlier file.
            String fileName = "Screenshot" + "_" + timeStampFormat.format(new Date()) + ".png";
            File file = new File(path,fileName);
            FileOutputStream output = null;
            try {
                output = new FileOutputStream(file);
                // PNG is lossless, so Android ignores the quality value 100.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                output.close();
            } catch (FileNotFoundException e) {
                Log.d(TAG, "File not found: " + e.getMessage());
                return;
            } catch (IOException e) {
                Log.d(TAG, "Error accessing file: " + e.getMessage());
                return;
            }
            // The broadcast announces only a file that was written.
            Intent intent = new Intent("com.htc.ACTION_SCREENSHOT_SAVED");
            intent.setType("image/png");
            intent.putExtra("file_location",file.getPath());
            mContext.sendBroadcast(intent);
        }
    }

    private String makeScreenshotsPath() {
        // Pictures/Screenshots under public external storage. The result of mkdirs is not checked;
        // if the folder cannot be created, the write in onScreenshotResult fails with
        // FileNotFoundException, which is logged.
        String dirName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/Screenshots/";
        File file = new File(dirName);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dirName;
    }

    private native boolean nativeTakeScreenshotAsync(int requestType,int height);
    private native boolean nativeScreenshotInit(boolean secure);
    /**
     * These are System APIs.
     */

    public static native void nativeSetOverlayAttributeClass(VRConfigServiceConnector.OverlayAttribute attr);

    public static native void nativeSetStencilMeshConfig(VRConfigServiceConnector.StencilMeshConfigAttribute meshConfig);

    public static native void nativeSetControllerPointAttributeClass(VRConfigServiceConnector.ControllerPointAttribute attr);

    public static native void nativeSetControllerBeamAttributeClass(VRConfigServiceConnector.ControllerBeamAttribute attr);

    public static native void nativeSetArmModel(VRConfigServiceConnector.ControllerArmModelAttribute controllerArmModelAttribute);

    public static native void nativeSetControllerArmModeAttributeClass(VRConfigServiceConnector.ControllerArmModelAttribute attr);

    public static native void nativeSetControllerTranslation(float x, float y, float z);

    public static native void nativeSetControllerBeamStartColor(float inCenterR, float inCenterG, float inCenterB, float inCenterA);

    public static native void nativeSetControllerBeamWidth(float startWidth, float endWidth);

    public static native int nativeShowOverlay(int contextId, int overlayId);

    public static native int nativeHideOverlay(int contextId, int overlayId);

    public static native int nativeGetNextSerialNumber(int contextId, int overlayId);

    public static native int nativeDestroyOverlay(int contextId, int overlayId);

    public static native int nativeCreateOverlay(int contextId, int overlayId);

    public static native int nativeRecreateOverlay(int contextId, int overlayId, int serialNumber);

    public static native int nativeGetTotalCountInQueue(int contextId);

    public static native int nativeVirtualDisplayAdd(Surface surface, int overlayId);

    public static native void nativeVirtualDisplayRemove(int overlayId);

    public static native void nativeCustomizeChaperone(int contextId, Bitmap chaperone, Bitmap front, float floorHeight, float chaperoneAlpha, float frontAlpha);

    public static native int nativeSetOverlay(int contextId, int overlayId, Bitmap bitmap);

    public static native int nativeWaitSetOverlay(int contextId, int overlayId, Bitmap bitmap, int timeout);

    public static native int nativeSetShowShadow(int contextId, int overlayId, boolean show);

    public static native int nativeSetShadowAlpha(int contextId, float alpha);

    public static native int nativeSetOverlayAlpha(int contextId, int overlayId, float alpha);

    public static native void nativeRemoveOverlaySerialNumber(int contextId, int overlayId, int serialNumber);

    public static native int nativeSetShowGaze(int contextId, int overlayType, boolean overlayOnly);

    public static native int nativeSetOverlayFocus(int contextId, boolean needShow);

    public static native void nativeSetFoveationConfig(VRConfigServiceConnector.FoveationConfig in);

    public static native int nativeGazeBitmap(int contextId, Bitmap bitmap);

    public static native int nativeLoadingBitmap(int contextId, Bitmap bitmap);

    public static native boolean nativeIsOverlayShow(int contextId, int overlayId);

    public static native int nativeSetOverlayEGLImage(int contextId, int overlay_id, int eye, int textureType, int texturehandle);

    public static native int nativeSetOverlayHeight(int contextId, int overlay_id, float meters);

    public static native int nativeSetOverlayWidth(int contextId, int overlay_id, float meters);

    public static native int nativeSetOverlaySize(int contextId, int overlay_id, float meters);


    public static native int nativeSetOverlayPose(int contextId, int overlay_id, double[] poseArray);

    public static native int nativeSetOverlayMSAA(int contextId, int MSAA_count);

    public static native int nativeSetSystemOverlayDuration(int duration);
    public static native int nativeResetZeroPose();


    public static native float nativeGetOverlayAlpha(int contextId, int overlay_id);

    public static native float[] nativeGetOverlayTransformTrackedDeviceRelative(int contextId, int overlay_id);

    public static native float[] nativeGetOverlayColor(int contextId, int overlay_id);

    public static native int nativeGetOverlayTransformType(int contextId, int overlay_id);

    public static native int nativeSetOverlayColor(int contextId, int overlay_id, float red, float green, float blue);

    public static native int nativeSetOverlayTransformAbsolute(int contextId, int overlay_id, double[] transformArray);

    public static native int nativeSetOverlayTransformTrackedDeviceRelative(int contextId, int overlay_id, double[] transformArray);

    public static native void nativeSetPerformanceAttribute(VRConfigServiceConnector.PerformanceConfigAttribute attr);

    public static native void nativeSetControllerPointAttribute(float[] params);

    public static native void nativeSetControllerBeamAttribute(float[] params);

    public static native void nativeSetControllerArmModeAttribute(float[] params, int controllerType);

    public static native String nativeGetSetting(String key);

    public static native void nativeSetBatteryShowHidePolicy(int mode);

    public static native void nativeSetWatchDogConfig(VRConfigServiceConnector.WatchDogConfig config);

    static native void setViewportOffset(float offsetX, float offsetY, boolean clear);


    /**
     * One range of battery ratios mapped to a texture path, as filled in by
     * ParseBatteryLevelInfoByArray. It is an inner, non-static class, so each instance belongs to
     * a VRPlatform.
     */
    public class BatteryLevelInfo {
        public int mMinRatio = 0;
        public int mMaxRatio = 0;
        public String mTexturePath = "";
    }

    /**
     * Centre point, right and forward vectors, and floating distance, filled in by
     * ParseTDMPlaneInfoByArray.
     */
    public class TouchDotMovingPlaneInfo {
        public float mCenterX = 0.0f;
        public float mCenterY = 0.0f;
        public float mCenterZ = 0.0f;
        public float mRightX = 0.0f;
        public float mRightY = 0.0f;
        public float mRightZ = 0.0f;
        public float mForwardX = 0.0f;
        public float mForwardY = 0.0f;
        public float mForwardZ = 0.0f;
        public float mFloatingDistance = 0.0f;
    }

    /**
     * Decodes the bytes with the platform default charset and parses them as JSON. org.json's
     * getJSONObject and getDouble throw when a key is missing or not numeric; the catch turns any
     * such failure, or invalid JSON, into a null result rather than a partly filled object.
     */
    public TouchDotMovingPlaneInfo ParseTDMPlaneInfoByArray(byte[] array) {

        Log.d(TAG, "Loading TouchDotMovingPlaneInfo start !!!");

        TouchDotMovingPlaneInfo tdmInfo = null;

        try {
            tdmInfo = new TouchDotMovingPlaneInfo();

            JSONObject json = new JSONObject(new String(array));

            JSONObject center_obj = json.getJSONObject("center");
            if (center_obj != null) {
                tdmInfo.mCenterX = (float) center_obj.getDouble("x");
                tdmInfo.mCenterY = (float) center_obj.getDouble("y");
                tdmInfo.mCenterZ = (float) center_obj.getDouble("z");
            } else {
                Log.w(TAG, "Attribute center is not in this json file !!!");
                return null;
            }

            // The forward fields are filled from the JSON key "up", not from a key named forward.
            JSONObject forward_obj = json.getJSONObject("up");
            if (forward_obj != null) {
                tdmInfo.mForwardX = (float) forward_obj.getDouble("x");
                tdmInfo.mForwardY = (float) forward_obj.getDouble("y");
                tdmInfo.mForwardZ = (float) forward_obj.getDouble("z");
            } else {
                Log.w(TAG, "Attribute up is not in this json file !!!");
                return null;
            }

            JSONObject right_obj = json.getJSONObject("right");
            if (right_obj != null) {
                tdmInfo.mRightX = (float) right_obj.getDouble("x");
                tdmInfo.mRightY = (float) right_obj.getDouble("y");
                tdmInfo.mRightZ = (float) right_obj.getDouble("z");
            } else {
                Log.w(TAG, "Attribute right is not in this json file !!!");
                return null;
            }

            // FloatingDistance is read from the top level, not from one of the vector objects.
            tdmInfo.mFloatingDistance = (float) json.getDouble("FloatingDistance");

        } catch (Exception e) {
            Log.e(TAG, "[TDV] Exception fail: " + e);
            return null;
        }

        return tdmInfo;
    }


    /**
     * Returns an array sized by LevelCount, which must be positive, with entry i taken from
     * BatteryLevel[i]. Any missing key or bad value makes the whole result null.
     */
    public BatteryLevelInfo[] ParseBatteryLevelInfoByArray(byte[] array) {

        Log.d(TAG, "Loading BatteryLevelInfo start !!!");

        BatteryLevelInfo[] blInfos = null;

        try {
            JSONObject json = new JSONObject(new String(array));

            int level_count = json.getInt("LevelCount");
            // A missing LevelCount throws and is caught, so this branch handles only zero or
            // negative counts.
            if (level_count <= 0) {
                Log.w(TAG, "Attribute LevelCount is not in this json file or the value is zero !!!");
                return null;
            }

            JSONArray level_array = json.getJSONArray("BatteryLevel");
            if (level_array != null) {
                // Sized by LevelCount, not by the JSON array. Example: LevelCount 3 with two
                // entries makes getJSONObject(2) throw, and the result is null. With four entries
                // and LevelCount 3, the fourth is ignored.
                blInfos = new BatteryLevelInfo[level_count];
                for (int index = 0; index < level_count; index++) {
                    JSONObject tmpObj = level_array.getJSONObject(index);
                    if (tmpObj != null) {
                        blInfos[index] = new BatteryLevelInfo();
                        blInfos[index].mMinRatio = tmpObj.getInt("min");
                        blInfos[index].mMaxRatio = tmpObj.getInt("max");
                        blInfos[index].mTexturePath = tmpObj.getString("path");
                    } else {
                        Log.w(TAG, "Get blInfo[" + index + "] is failure.");
                    }
                }
            } else {
                Log.w(TAG, "Attribute blInfos is not in this json file or the value is zero !!!");
                return null;
            }
        } catch (Exception e) {
            Log.e(TAG, "[BLI] Exception fail: " + e);
            return null;
        }

        return blInfos;
    }

    @Override
    public void onConfigChanged(Bundle savedInstanceState) {
        // Forwards configuration changes to the config, miracast and VR-mode helpers only; the
        // connector and the audio manager are not told.
        if (mConfigServiceConnector != null)
            mConfigServiceConnector.onConfigChanged(savedInstanceState);
        if (mMiracastConnector != null)
            mMiracastConnector.onConfigChanged(savedInstanceState);
        if (mVrModeService != null)
            mVrModeService.onConfigChanged(savedInstanceState);
    }

    private void enableAndroidVrMode(boolean enable) {
        // Android VR mode needs API 24 (N); on older versions the call is only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mVrModeService.setVrModeEnable(enable);
        } else {
            Log.w(TAG, "Ignore enableAndroidVrMode call : Android SDK version < 24");
        }
    }

    private boolean getSecureState(Context context) {
        // A missing window counts as secure. Otherwise the method reports whether the FLAG_SECURE
        // bit is set in the window flags, and onCreate passes that to nativeScreenshotInit.
        Window window = ((Activity) context).getWindow();
        if (window == null) {
            return true;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        return ((params.flags & WindowManager.LayoutParams.FLAG_SECURE) == WindowManager.LayoutParams.FLAG_SECURE);
    }
}
