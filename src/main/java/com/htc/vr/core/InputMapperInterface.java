package com.htc.vr.core;

/**
 * Maps the VR input devices onto the activity.
 */
public interface InputMapperInterface {
}
