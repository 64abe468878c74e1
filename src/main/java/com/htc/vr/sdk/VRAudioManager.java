/*
 * Every lifecycle method does nothing; only interceptVolumeKeyevent acts, moving the music stream
 * one step per volume key press.
 */
package com.htc.vr.sdk;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * Volume keys in the headset: they step the music stream without showing the system panel.
 */
public class VRAudioManager {
    private final AudioManager mAudioManager;

    public VRAudioManager(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    /**
     * Key downs reach interceptVolumeKeyevent through onKeyDown; handling them here too would
     * step the volume twice.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    /**
     * Returns true only for the two volume keys, so the caller can stop handling them; any other
     * key, mute included, returns false untouched. Flags 0 ask for no volume panel and no sound.
     * For example, two VOLUME_UP key downs raise the music stream two steps.
     */
    public boolean interceptVolumeKeyevent(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
                return true;
            default:
                return false;
        }
    }
}
