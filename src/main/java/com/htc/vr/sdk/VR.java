package com.htc.vr.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.htc.vr.core.IVRAssetManager;
import com.htc.vr.core.InputMapper;
import com.htc.vr.core.InputMapperInterface;
import com.htc.vr.core.NopInputMapper;
import com.htc.vr.core.VRAssetManager;
import com.htc.vr.core.VRClientConfiguration;
import com.htc.vr.core.VRCompositor;
import com.htc.vr.core.VRCompositorManager;
import com.htc.vr.core.plugin.VRPlugin;
import com.htc.vr.sdk.svrvrplatform.SvrVRPlatform;
import com.htc.vr.sdk.wvrvrplatform.WvrVRPlatform;

/**
 * Providing general functions and using VR SERVICE.
 */
public final class VR {

  static {
    // Both native libraries load when the class initialises, so nativeIsSupportSvr can be called
    // in the constructor.
    System.loadLibrary("vr_jni");
    System.loadLibrary("wvr_api");
  }

  private static final String TAG = "VRCORE_VR";
  /**
   * @hide
   */
  private VRAndroidContext mVRContext;
  private DeferredVRPlatform mDeferredPlatform;
  /**
   * Until onConnected runs, every call on mVRPlatform lands on this deferred object; onConnected
   * then points mVRPlatform at the real platform and passes it to mDeferredPlatform.execute.
   */
  VRPlatformInterface mVRPlatform = mDeferredPlatform = new DeferredVRPlatform();
  private boolean mbSVRPlatform;
  /**
   * Set once the first server-ready event is handled, so later onServerReady calls do not re-run
   * the verification callback.
   */
  private boolean mVrEnvironmentVerifyCompleted = false;

  private Activity mOwner;
  private VRActivityDecorator mDecorator;
  private InputMapperInterface mInputMapper;

  public VR(Activity activity){
    Log.i(TAG, "VRActivity: start");
    mOwner = activity;
    // The native SVR check runs once, and its result is fixed for this instance; it also steers
    // platform choice, camera setup and orientation handling in VRActivity.
    mbSVRPlatform = nativeIsSupportSvr();
    Log.i(TAG, "IsSupportSVR:" + mbSVRPlatform);
    mDecorator = new VRActivityComplexDecorator(mOwner);
    mDecorator.setListener(mDecoratorListener);

    Log.i(TAG, "VRActivity: end");

    // A no-op mapper is used until onConnected finds an asset manager and builds a real
    // InputMapper.
    mInputMapper = new NopInputMapper(activity,null,null);
  }

  public void onCreate(Bundle savedInstanceState){
    Log.v(TAG, "onCreate() start (" + mOwner.getApplicationContext().getPackageName() + ") reversion is 3.0.2");

    mDecorator.onCreate(savedInstanceState);
    mVRPlatform.onCreate(savedInstanceState);

    Log.i(TAG, "onCreate: end");
  }

  /**
   * Only logs; VR itself never changes orientation.
   */
  public void setRequestedOrientation(int requestedOrientation){
    Log.d(TAG, "setRequestedOrientation(" + requestedOrientation + ")");
  }

  public void onStart(){
    Log.v(TAG, "onStart() start (" + mOwner.getApplicationContext().getPackageName() + ") reversion is 3.0.2");

    mDecorator.onStart();
    mVRPlatform.onStart();

    Log.v(TAG, "onStart() end");
  }

  public void onResume(){
    Log.v(TAG, "onResume() start (" + mOwner.getApplicationContext().getPackageName() + ") reversion is 3.0.2");

    mDecorator.onResume();
    mVRPlatform.onResume();

    Log.v(TAG, "onResume() end");
  }

  public void onPause(){
    Log.v(TAG, "onPause() start (" + mOwner.getApplicationContext().getPackageName() + ") reversion is 3.0.2");

    mDecorator.onPause();
    mVRPlatform.onPause();

    Log.v(TAG, "onPause() end");
  }

  public void onPostPause(){
    Log.v(TAG, "onPostPause() start (" + mOwner.getApplicationContext().getPackageName() + ") reversion is 3.0.2");

    mVRPlatform.onPostPause();
  }

  public void onStop(){
    Log.v(TAG, "onStop() start (" + mOwner.getApplicationContext().getPackageName() + ") reversion is 3.0.2");

    mDecorator.onStop();
    mVRPlatform.onStop();

    Log.v(TAG, "onStop() end");
  }

  public void onDestroy(){
    Log.v(TAG, "onDestroy() (" + mOwner.getApplicationContext().getPackageName() + ") reversion is 3.0.2");

    mDecorator.onDestroy();
    mVRPlatform.onDestroy();
  }

  public void onWindowFocusChanged(boolean hasFocus){
    mVRPlatform.onWindowFocusChanged(hasFocus);
  }

  public void onLowMemory(){
    Log.v(TAG, "onLowMemory");
    mVRPlatform.onLowMemory();
  }

  /**
   * Runs the stop and destroy steps back to back, decorator before platform at each step, without
   * waiting for the activity's own callbacks.
   */
  protected void informStop(){
    Log.v(TAG, "informStop() start (" + mOwner.getApplicationContext().getPackageName() + ")");

    mDecorator.onStop();
    mVRPlatform.onStop();
    mDecorator.onDestroy();
    mVRPlatform.onDestroy();

    Log.v(TAG, "informStop() end");
  }

  public boolean dispatchKeyEvent(KeyEvent event) {
    return mVRPlatform.dispatchKeyEvent(event);
  }

  /**
   * Returns the first presentation display whose name contains "Overlay" or "HDMI"; with none, it
   * returns the owner's default display.
   */
  private Display getTargetDisplay() {
    DisplayManager dm = (DisplayManager) mOwner.getSystemService(Context.DISPLAY_SERVICE);
    for (Display display : dm.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION)) {
      if (display.getName().contains("Overlay") || display.getName().contains("HDMI")) {
        return display;
      }
    }
    return mOwner.getWindowManager().getDefaultDisplay();
  }

  public Context getContext(){
    return mOwner;
  }

  public void closeVrActivity(){
    mVRPlatform.closeVrActivity();
  }

  /**
   * Tells the platform first, then the runtime listener if one is set.
   */
  public void onVrEnvironmentVerifyCompleted(boolean isWithHMD){
    Log.d(TAG, "onVrEnvironmentVerifyCompleted");
    mVRPlatform.onVrEnvironmentVerifyCompleted(isWithHMD);
    if(null!=mOnRuntimeEventListener)
      mOnRuntimeEventListener.onVrEnvironmentVerifyCompleted(isWithHMD);
  }

  /**
   * The platform sees the event, but this method returns false whatever the platform does with it.
   */
  public boolean dispatchTouchEvent(MotionEvent event) {
    mVRPlatform.dispatchTouchEvent(event);
    return false;
  }

  public void setPresentView(View view) {
    mVRPlatform.setPresentView(view);
  }

  public void setUsingRenderBaseActivity(boolean bUse) {
    mVRPlatform.setUsingRenderBaseActivity(bUse);
  }

  public void setCustomContextSurfaceType(int surfaceType) {
    mVRPlatform.setCustomContextSurfaceType(surfaceType);
  }

  public boolean IsSVRPlatform() {
    return mbSVRPlatform;
  }

  private native boolean nativeIsSupportSvr();

  private VRCompositorManager.Listener mCompositorListener = new VRCompositorManager.Listener() {
    @Override
    public void onCompositorAvailable(final VRCompositor compositor) {
      Log.d(TAG, "onCompositorAvailable: compositor=" + compositor);
      // mVRContext was built in onConnected before this listener was subscribed there, so it is
      // set when the compositor arrives.
      mVRContext.setCompositor(compositor);
      mVRContext.setDoubleWideRenderer(new DoubleWideRenderer(compositor));
    }

    @Override
    public void onCompositorUnavailable(final VRCompositor compositor) {
      Log.d(TAG, "onCompositorUnavailable: compositor=" + compositor);
    }
  };

  public AssetFileDescriptor getControllerModelFileDescriptor(int index){
    return mDecorator.getControllerModelFileDescriptor(index);
  }

  public String getConfigData(String key) {
    return mDecorator.getConfigData(key);
  }

  public Bundle getConfigBundle(String key) {
    return mDecorator.getConfigBundle(key);
  }


  /**
   * Forwards to the platform, then to the runtime listener if one is registered.
   */
  public void onConfigChanged(Bundle bundle) {
    if (mVRPlatform == null) {
      Log.d(TAG, "notify config changed failed. platform inst invalid.");
      return;
    }

    mVRPlatform.onConfigChanged(bundle);

    if(null!=mOnRuntimeEventListener)
      mOnRuntimeEventListener.onConfigChanged(bundle);
  }

  public interface OnRuntimeEventListener {
    void onConfigChanged(Bundle bundle);
    void onVrEnvironmentVerifyCompleted(boolean isWithHMD);
  }

  /**
   * One listener slot: a new call replaces the old listener, and null turns notifications off.
   */
  private OnRuntimeEventListener mOnRuntimeEventListener = null;
  public void setRuntimeEventListener(OnRuntimeEventListener l) {
    mOnRuntimeEventListener = l;
  }

  private final VRActivityDecorator.Listener mDecoratorListener = new VRActivityDecorator.Listener() {
    @Override
    public void onFinishActivity() {
      Log.d(TAG, "onFinishActivity");
      closeVrActivity();
    }

    @Override
    public void onServerReady(boolean withHMD) {
      Log.d(TAG, "onServerReady, hasExternalDisplay = " + withHMD + " mVrEnvironmentVerifyCompleted = " + mVrEnvironmentVerifyCompleted);
      // Only the first server-ready event goes through; for example, a second onServerReady(true)
      // after reconnecting is just logged.
      if (!mVrEnvironmentVerifyCompleted) {
        callOnVrEnvironmentVerifyCompleted(withHMD);
      }
    }

    private void callOnVrEnvironmentVerifyCompleted(boolean withHMD){
      // The flag is set before dispatching, so a re-entrant onServerReady during the callback is
      // also ignored.
      mVrEnvironmentVerifyCompleted = true;
      // A VRActivity owner gets the call through its own method, which reaches the platform; other
      // owners go through this class, which also notifies the runtime listener.
      if( mOwner instanceof VRActivity ){
        ((VRActivity) mOwner).onVrEnvironmentVerifyCompleted(withHMD);
      } else {
        onVrEnvironmentVerifyCompleted(withHMD);
      }
    }

    @Override
    public void onConnected() {
      Log.d(TAG, "client decorator connected");
      mVRContext = new VRAndroidContext(new VRClientConfiguration());
      Log.i(TAG, "clientConfiguration=" + mVRContext.getClientConfiguration());
      VRPlatform vrPlatform;
      // Remote compositor wins over SVR support: useRemoteCompositor true gives Wvr; false with
      // SVR support gives Svr; false without it gives Wvr again.
      if(mVRContext.getClientConfiguration().getUseRemoteCompositor()) {
        vrPlatform = new WvrVRPlatform(mOwner, mDecorator, mVRContext);
      } else {
        if(mbSVRPlatform) {
          vrPlatform = new SvrVRPlatform(mOwner, mDecorator);
        } else {
          vrPlatform = new WvrVRPlatform(mOwner, mDecorator, mVRContext);
        }
      }

      mVRPlatform = vrPlatform;
      // mVRPlatform is switched before execute, so calls made from here on go straight to the real
      // platform.
      mDeferredPlatform.execute(vrPlatform);

      if(mVRContext.getClientConfiguration().getUseRemoteCompositor()) {
        // Compositor manager and listener are wired only for the remote-compositor case, matching
        // the Wvr platform chosen above.
        mVRContext.setCompositorManager(mDecorator.getCompositorManager());
        mVRContext.getCompositorManager().subscribeListener(mCompositorListener);
      }
      Log.i(TAG,"mVRContext.getClientConfiguration().getUseRemoteCamera() : "
          +mVRContext.getClientConfiguration().getUseRemoteCamera());
      if(mVRContext.getClientConfiguration().getUseRemoteCamera()
          && !mbSVRPlatform){
        // The remote camera manager is taken only on non-SVR devices; otherwise the camera manager
        // init below gets whatever the context already holds.
        mVRContext.setCameraManager(mDecorator.getCameraManager());
      }

      VRClientCameraManager.initVRCameraManager(mOwner,mVRContext.getCameraManager());
      VRClientCameraManager.getVRCameraManager().initCameraResource();
      VRClientCameraManager.getVRCameraManager().onServiceConnected();

      IVRAssetManager assetMgr = mDecorator.getAssetManager();
      if (assetMgr != null) {
        VRAssetManager am = new VRAssetManager(assetMgr);
        mVRContext.setAssetManager(am);
        mVRContext.setDexManager(new DexManager(mOwner, am));
        // The plugin dex is loaded through the asset-backed DexManager, so this block runs only
        // when the decorator supplied an asset manager.
        ClassLoader loader = mVRContext.getDexManager().load("dex/vr.plugin.client.dex");

        try {
          Class<?> pluginClazz = loader.loadClass("com.htc.vr.core.plugin.VRClientPlugin");
          VRPlugin plugin = (VRPlugin) pluginClazz.newInstance();
          plugin.apply();
        } catch (Exception e) {
          // Any failure loading or applying the plugin is logged and setup goes on, so the input
          // mapper below is still created.
          Log.e(TAG, "failed to load plugin", e);
        }

        mInputMapper = new InputMapper(mOwner, mVRContext, mDecorator.getPluginModule(InputMapper.class.getSimpleName()));
      }
    }

    @Override
    public void onRequestScreenshot(int eventType) {
      Log.d(TAG, "onRequestScreenshot, type = " + eventType);
      if (mVRPlatform == null) {
        Log.d(TAG, "request screenshot failed. platform inst invalid.");
        return;
      }

      // When the platform cannot take the screenshot, a null screenshot is sent from a new thread
      // rather than the caller's.
      if (!mVRPlatform.takeScreenshot(eventType)) {
        new Thread(new Runnable() {
          @Override
          public void run() {
            mDecorator.sendScreenshot(null);
          }
        }).start();
      }
    }

    @Override
    public void onConfigChanged(final Bundle bundle) {
      // A VRActivity owner handles the change through its own method, which forwards back into
      // VR.onConfigChanged.
      if( mOwner instanceof VRActivity ){
        ((VRActivity) mOwner).onConfigChanged(bundle);
      } else {
        VR.this.onConfigChanged(bundle);
      }
    }
  };
}
