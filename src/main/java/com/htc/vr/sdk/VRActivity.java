/*
 * An Activity that hands its VR work to a VR delegate built with the activity itself. Create,
 * start and resume call super before the delegate; pause and stop call the delegate first; destroy
 * also tears down the overlay and, on SVR devices, kills the process. Input, focus, memory and VR
 * calls mostly go straight to the delegate's current mVRPlatform, which is the deferred platform
 * until the service connects and the real one after.
 */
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
import android.view.SurfaceView;
import android.view.View;

/**
 * A Activity that supports VR functions from VR SDK to access VR SERVICE.
 * 
 * @see android.app.Activity
 */

public class VRActivity extends Activity{

  private static final String TAG = "VRCORE_VRActivity";

  /**
   * Built during field initialisation, before Activity.onCreate, so the VR constructor only stores
   * the activity, checks SVR support and sets up the decorator.
   */
  private VR mDelegate = new VR(this);

  public VRActivity(){
    Log.i(TAG, "VRActivity: start");
    Log.i(TAG, "VRActivity: end");
  }

  @Override
  protected void onCreate(Bundle savedInstanceState){
    Log.v(TAG, "onCreate() start (" + getApplicationContext().getPackageName() + ") reversion is 3.0.2");

    super.onCreate(savedInstanceState);
    mDelegate.onCreate(savedInstanceState);

    Log.i(TAG, "onCreate: end");
  }

  @Override
  public void setRequestedOrientation(int requestedOrientation){
    Log.d(TAG, "setRequestedOrientation(" + requestedOrientation + ")");
    // On SVR devices orientation requests are dropped and never reach the Activity.
    if( mDelegate.IsSVRPlatform() )
      return;

    super.setRequestedOrientation(requestedOrientation);
  }

  @Override
  protected void onStart(){
    Log.v(TAG, "onStart() start (" + getApplicationContext().getPackageName() + ") reversion is 3.0.2");

    super.onStart();
    mDelegate.onStart();

    Log.v(TAG, "onStart() end");
  }

  @Override
  protected void onResume(){
    Log.v(TAG, "onResume() start (" + getApplicationContext().getPackageName() + ") reversion is 3.0.2");

    super.onResume();
    mDelegate.onResume();

    Log.v(TAG, "onResume() end");
  }

  @Override
  protected void onPause(){
    Log.v(TAG, "onPause() start (" + getApplicationContext().getPackageName() + ") reversion is 3.0.2");

    mDelegate.onPause();
    super.onPause();

    Log.v(TAG, "onPause() end");
  }

  protected void onPostPause(){
    Log.v(TAG, "onPostPause() start (" + getApplicationContext().getPackageName() + ") reversion is 3.0.2");

    mDelegate.onPostPause();
  }

  @Override
  protected void onStop(){
    Log.v(TAG, "onStop() start (" + getApplicationContext().getPackageName() + ") reversion is 3.0.2");

    mDelegate.onStop();
    super.onStop();

    Log.v(TAG, "onStop() end");
  }

  @Override
  protected void onDestroy(){
    Log.v(TAG, "onDestroy() (" + getApplicationContext().getPackageName() + ") reversion is 3.0.2");

    mDelegate.onDestroy();
    // After the delegate's destroy, the platform also gets an overlay-destroy call that
    // VR.onDestroy does not make.
    mDelegate.mVRPlatform.onOverlayDestroy();

    super.onDestroy();

    // On SVR devices the process ends right after super.onDestroy, so nothing after this runs.
    if( mDelegate.IsSVRPlatform() ) {
      Log.v(TAG, "onDestroy() kill itself (" + getApplicationContext().getPackageName() + ")");
      android.os.Process.killProcess(android.os.Process.myPid());
    }
  }

  @Override
  public void onWindowFocusChanged (boolean hasFocus){
    // Goes straight to the platform, with no call to the Activity's own implementation.
    mDelegate.mVRPlatform.onWindowFocusChanged(hasFocus);
  }

  @Override
  public void onLowMemory(){
    super.onLowMemory();
    Log.v(TAG, "onLowMemory");
    mDelegate.mVRPlatform.onLowMemory();
  }

  protected void informStop(){
    Log.v(TAG, "informStop() start (" + getApplicationContext().getPackageName() + ")");

    mDelegate.informStop();

    Log.v(TAG, "informStop() end");
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    // The platform gets first refusal; only when it returns false does the Activity's default key
    // handling run.
    boolean retValue = mDelegate.mVRPlatform.onKeyDown(keyCode, event);

    if (!retValue) {
      Log.d(TAG, "onKeyDown: Key Event handled by default handler");
      return super.onKeyDown(keyCode, event);
    }
    return retValue;
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // The platform's return value is ignored; the Activity's dispatch decides the result.
    mDelegate.mVRPlatform.dispatchKeyEvent(event);
    return super.dispatchKeyEvent(event);
  }

  /**
   * Same search as VR.getTargetDisplay: the first presentation display named with "Overlay" or
   * "HDMI", else the default display.
   */
  private Display getTargetDisplay() {
    DisplayManager dm = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
    for (Display display : dm.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION)) {
      if (display.getName().contains("Overlay") || display.getName().contains("HDMI")) {
        return display;
      }
    }
    return getWindowManager().getDefaultDisplay();
  }

  /**
   * close the activity
   */
  public void closeVrActivity(){
    mDelegate.mVRPlatform.closeVrActivity();
  }

  public void onVrEnvironmentVerifyCompleted(boolean withHMD) {
    Log.d(TAG, "onVrEnvironmentVerifyCompleted");
    // Unlike VR.onVrEnvironmentVerifyCompleted, this reaches the platform only and does not notify
    // the delegate's runtime event listener.
    mDelegate.mVRPlatform.onVrEnvironmentVerifyCompleted(withHMD);
  }

  public void onConfigChanged(Bundle bundle) {
    Log.v(TAG, "onConfigChanged");

    // The delegate tells the platform and then its runtime listener.
    mDelegate.onConfigChanged(bundle);
  }


  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Every touch event reaches the platform, and the Activity's dispatch still decides whether it
    // was consumed.
    mDelegate.mVRPlatform.dispatchTouchEvent(ev);
    return super.dispatchTouchEvent(ev);
  }

  /**
   * set a touch enabled view
   *
   * @param view is a three-dimensional view which can be touched by user's pointer
   */
  public void setPresentView(View view) {
    mDelegate.mVRPlatform.setPresentView(view);
  }

  public void setUsingRenderBaseActivity(boolean bUse) {
    mDelegate.mVRPlatform.setUsingRenderBaseActivity(bUse);
  }

  public void setCustomContextSurfaceType(int surfaceType) {
    mDelegate.mVRPlatform.setCustomContextSurfaceType(surfaceType);
  }

  public boolean IsSVRPlatform() {
    return mDelegate.IsSVRPlatform();
  }

  public void finishOnUiThread() {
    Log.i(TAG,"finishOnUiThread");
    // finish is posted to the UI thread, so this can be called from any thread.
    this.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        finish();
      }
    });
  }

  public void registerMirrorScreenSettingCallback(VRMiracastConnector.Callback callback){
    mDelegate.mVRPlatform.registerMirrorScreenSettingCallback(callback);
  }

  public void hookUnitySurface(SurfaceView surface) {
    mDelegate.mVRPlatform.hookUnitySurface(surface);
  }

  public AssetFileDescriptor getControllerModelFileDescriptor(int physicalIndex){
    return mDelegate.getControllerModelFileDescriptor(physicalIndex);
  }

  public String getConfigData(String key) {
    return mDelegate.getConfigData(key);
  }

  public Bundle getConfigBundle(String key) {
    return mDelegate.getConfigBundle(key);
  }

  public Context getContext(){
    return this;
  }
}
