/*
 * Pairs a sound clip with a fade length in milliseconds. Callers use the public notPlayed flag to
 * play the clip only once per dialog.
 */
package com.soldazo.armwrestlingtimer;

import android.content.Context;
import android.media.MediaPlayer;

public class ReadyGo {
    private MediaPlayer audio;
    private long ready_duration;
    public boolean notPlayed = true;
    public ReadyGo(int resId, long ready_duration, Context context) {
        this.ready_duration = ready_duration;
        // The player is prepared once here and reused on every play.
        audio = MediaPlayer.create(context, resId);
    }
    public void play() {
        audio.start();
    }
    public void stop() {
        audio.stop();
    }

    public long getReady_duration() {
        return ready_duration;
    }
}
