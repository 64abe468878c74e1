/*
 * Lets VR and VRActivity make platform calls before the real platform exists. Each void call
 * becomes a Call that captures its arguments and is appended to mCalls. execute later runs those
 * calls on the given platform in the same order and empties the list. Arguments are captured by
 * reference, so a Bundle or View changed after the call is replayed in its changed state. Calls
 * that return a value cannot wait for an answer, so they are dropped.
 */
package com.htc.vr.sdk;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands for the platform until the decorator connects: each void call is recorded in order and
 * replayed on the real platform by execute. Calls that answer a value are not recorded; they
 * answer false.
 */
public class DeferredVRPlatform implements VRPlatformInterface {
    private static final String TAG = "VRCORE_DeferredVRPlatform";

    /**
     * One recorded call. The method and its arguments are fixed in the anonymous class, and run
     * applies them to whatever platform execute passes.
     */
    private interface Call {
        void run(VRPlatformInterface platform);
    }

    /**
     * Holds the recorded calls, oldest first; only execute empties it.
     */
    private final List<Call> mCalls = new ArrayList<Call>();

    /**
     * Replays in recording order, so the platform sees onCreate, onStart, onResume as the activity
     * made them. This includes a pair such as onPause then onResume if both happened while
     * waiting. The list is cleared after replay, so a second execute does nothing unless new calls
     * were recorded in between. Calls made after execute are recorded again rather than forwarded.
     */
    public void execute(VRPlatformInterface platform) {
        Log.d(TAG, "execute: replaying " + mCalls.size() + " calls");
        for (Call call : mCalls) {
            call.run(platform);
        }
        mCalls.clear();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        mCalls.add(new Call() {
            @Override
            public void run(VRPlatformInterface platform) {
                platform.onCreate(savedInstanceState);
            }
        });
    }

    @Override
    public void onStart() {
        mCalls.add(new Call() {
            @Override
            public void run(VRPlatformInterface platform) {
                platform.onStart();
            }
        });
    }

    @Override
    public void onResume() {
        mCalls.add(new Call() {
            @Override
            public void run(VRPlatformInterface platform) {
                platform.onResume();
            }
        });
    }

    @Override
    public void onPause() {
        mCalls.add(new Call() {
            @Override
            public void run(VRPlatformInterface platform) {
                platform.onPause();
            }
        });
    }

    @Override
    public void onPostPause() {
        mCalls.add(new Call() {
            @Override
            public void run(VRPlatformInterface platform) {
                platform.onPostPause();
            }
        });
    }

    @Override
    public void onStop() {
        mCalls.add(new Call() {
            @Override
            public void run(VRPlatformInterface platform) {
                platform.onStop();
            }
        });
    }

    @Override
    public void onDestroy() {
        mCalls.add(new Call() {
            @Override
            public void run(VRPlatformInterface platform) {
                platform.onDestroy();
            }
        });
    }

    @Override
    public void onOverlayDestroy() {
        mCalls.add(new Call() {
            @Override
            public void run(VRPlatformInterface platform) {
                platform.onOverlayDestroy();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        mCalls.add(new Call() {
            @Override
            public void run(VRPlatformInterface platform) {
                platform.onWindowFocusChanged(hasFocus);
            }
        });
    }

    @Override
    public void onLowMemory() {
        mCalls.add(new Call() {
            @Override
            public void run(VRPlatformInterface platform) {
                platform.onLowMemory();
            }
        });
    }

    @Override
    public void closeVrActivity() {
        mCalls.add(new Call() {
            @Override
            public void run(VRPlatformInterface platform) {
                platform.closeVrActivity();
            }
        });
    }

    @Override
    public void onVrEnvironmentVerifyCompleted(final boolean result) {
        mCalls.add(new Call() {
            @Override
            public void run(VRPlatformInterface platform) {
                platform.onVrEnvironmentVerifyCompleted(result);
            }
        });
    }

    @Override
    public void onConfigChanged(final Bundle bundle) {
        mCalls.add(new Call() {
            @Override
            public void run(VRPlatformInterface platform) {
                platform.onConfigChanged(bundle);
            }
        });
    }

    @Override
    public void setPresentView(final View view) {
        mCalls.add(new Call() {
            @Override
            public void run(VRPlatformInterface platform) {
                platform.setPresentView(view);
            }
        });
    }

    /**
     * Settings keep their place relative to the lifecycle calls. One made before onCreate is
     * replayed before onCreate reaches the platform.
     */
    @Override
    public void setUsingRenderBaseActivity(final boolean bUse) {
        mCalls.add(new Call() {
            @Override
            public void run(VRPlatformInterface platform) {
                platform.setUsingRenderBaseActivity(bUse);
            }
        });
    }

    @Override
    public void setCustomContextSurfaceType(final int surfaceType) {
        mCalls.add(new Call() {
            @Override
            public void run(VRPlatformInterface platform) {
                platform.setCustomContextSurfaceType(surfaceType);
            }
        });
    }

    /**
     * The callback is registered only when execute runs, so it hears nothing before then.
     */
    @Override
    public void registerMirrorScreenSettingCallback(final VRMiracastConnector.Callback cb) {
        mCalls.add(new Call() {
            @Override
            public void run(VRPlatformInterface platform) {
                platform.registerMirrorScreenSettingCallback(cb);
            }
        });
    }

    @Override
    public void hookUnitySurface(final SurfaceView surface) {
        mCalls.add(new Call() {
            @Override
            public void run(VRPlatformInterface platform) {
                platform.hookUnitySurface(surface);
            }
        });
    }

    /**
     * Not recorded: the event is lost, and false tells the caller that it was not consumed.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * No screenshot is taken while deferred, and false reports that.
     */
    @Override
    public boolean takeScreenshot(int height) {
        return false;
    }
}
