/*
 * Callers fill the map through addTouchPoint and setMovePoint, then run the worker. run reads the
 * map and sends at most one offset to VRPlatform, and sends nothing unless exactly one or two
 * pointers are held.
 */
package com.htc.vr.sdk;

import android.graphics.Point;
import android.graphics.PointF;
import android.view.Display;

import java.util.HashMap;

/**
 * Turns a touch drag into a viewport offset for the native renderer. Each pointer id holds two
 * points: where it went down, and where it moved to.
 */
public class VRViewportWorker implements Runnable {
    private final Display mDisplay;
    private final boolean mSvr;
    private final HashMap<Integer, PointF[]> mTouchPoints = new HashMap<Integer, PointF[]>();

    public VRViewportWorker(Display display, boolean svr) {
        mDisplay = display;
        mSvr = svr;
    }

    public int getTouchPointSize() {
        return mTouchPoints.size();
    }

    public void clearTouchPoint() {
        mTouchPoints.clear();
    }

    public void addTouchPoint(int id, PointF[] points) {
        mTouchPoints.put(id, points);
    }

    public PointF[] getTouchPoint(int id) {
        return mTouchPoints.get(id);
    }

    /**
     * The id must already hold an array of at least two points, or the lookup fails.
     */
    public void setMovePoint(int id, float x, float y) {
        mTouchPoints.get(id)[1].set(x, y);
    }

    @Override
    public void run() {
        // With a second pointer down, the offset goes back to zero with the flag true, whatever
        // the drag.
        if (mTouchPoints.size() == 2) {
            VRPlatform.setViewportOffset(0, 0, true);
        } else if (mTouchPoints.size() == 1) {
            PointF[] points = mTouchPoints.values().iterator().next();
            // The move point stays at (0, 0) until the pointer moves.
            if (points[1].equals(0, 0)) {
                return;
            }
            Point size = new Point();
            mDisplay.getRealSize(size);
            // On SVR both eyes share the display side by side, so one eye is half its width.
            float width = mSvr ? size.x / 2f : size.x;
            // Offsets are fractions of one eye. On a 2560×1440 SVR display the width is 1280, so a
            // drag from (100, 200) to (740, 560) gives (640/1280, 360/1440) = (0.5, 0.25).
            VRPlatform.setViewportOffset((points[1].x - points[0].x) / width,
                    (points[1].y - points[0].y) / size.y, false);
        }
    }
}
