/*
 * Checks that calls made on a DeferredVRPlatform before any platform exists are queued, then
 * replayed in order by execute. The boolean event and screenshot methods answer false at once.
 */
package com.htc.vr.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeferredVRPlatformTest {
    @Test
    public void replaysVoidCallsInOrderOnceAndAnswersFalse() {
        final List<String> calls = new ArrayList<String>();
        // The proxy stands in for a platform and records each call as its name plus
        // Arrays.toString of its arguments, with no brackets when there are none. Returning null
        // suits the void methods replayed here.
        VRPlatformInterface platform = (VRPlatformInterface) Proxy.newProxyInstance(
                VRPlatformInterface.class.getClassLoader(), new Class<?>[] {VRPlatformInterface.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                        return null;
                    }
                });
        DeferredVRPlatform deferred = new DeferredVRPlatform();
        deferred.onCreate(null);
        deferred.onResume();
        deferred.setCustomContextSurfaceType(2);
        deferred.onPause();
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        // These answers come back at once and, as the final list shows, are never replayed.
        assertFalse(deferred.dispatchKeyEvent(key));
        assertFalse(deferred.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, key));
        assertFalse(deferred.dispatchTouchEvent(null));
        assertFalse(deferred.takeScreenshot(0));

        deferred.execute(platform);
        // A second execute adds nothing, so the first replay empties the queue.
        deferred.execute(platform);
        assertEquals(Arrays.asList("onCreate[null]", "onResume", "setCustomContextSurfaceType[2]", "onPause"), calls);
    }
}
