/*
 * Loops one raw audio resource without a gap by chaining MediaPlayer instances. Each current
 * player gets a freshly created copy as its next player, and a completion listener. When it
 * finishes, the copy becomes current, another copy is queued behind it, and the finished player is
 * released. pause, start and isPlaying act only on whichever player is current.
 */
package com.zentavik.patterns.prefs;

import android.content.Context;
import android.media.MediaPlayer;

public class DualMediaPlayer {

    private Context context = null;
    private int resourceId = 0;

    boolean autoStart = true;

    private MediaPlayer currentPlayer = null;
    private MediaPlayer nextPlayer = null;

    private DualMediaPlayer(Context context, int resourceId, boolean autoStart)
    {
        this.context = context;
        this.resourceId = resourceId;
        this.autoStart = autoStart;

        this.currentPlayer = MediaPlayer.create(context, resourceId);
        this.currentPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                if (DualMediaPlayer.this.autoStart)
                    currentPlayer.start();
            }
        });
        // create() returns the player already prepared, so the listener above may not be called.
        if (autoStart)
            currentPlayer.start();

        queueNext();
    }

    /**
     * If creating or chaining throws, no completion listener is set, so the current player plays
     * once more and then stops.
     */
    private void queueNext() {
        try {
            nextPlayer = MediaPlayer.create(context, resourceId);
            currentPlayer.setNextMediaPlayer(nextPlayer);
            currentPlayer.setOnCompletionListener(completionListener);
        } catch (Exception e) {
            // Just don't queue next
        }
    }

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // currentPlayer is switched before queueNext so that the new copy chains onto the
            // player now sounding; the finished player is released last.
            currentPlayer = nextPlayer;
            queueNext();
            mediaPlayer.release();
        }
    };

    public void pause() {
        currentPlayer.pause();
    }

    public void start() {
        currentPlayer.start();
    }

    public static DualMediaPlayer create(Context context, int resourceId, boolean autoStart) {
        return new DualMediaPlayer(context, resourceId, autoStart);
    }

    public boolean isPlaying() {
        return currentPlayer.isPlaying();
    }
}
