package com.zentavik.patterns.prefs;

import android.content.Context;

import com.zentavik.patterns.R;

/**
 * Keeps one shared player for R.raw.music. It is created on the first play and reused afterwards.
 */
public class MusicManager
{
    public static DualMediaPlayer musicPlayer = null;
    public static boolean musicEnabled = false;

    public static void play(Context context) {
        if (musicPlayer == null) {
            // musicEnabled is passed as autoStart only at creation. Later changes act only through
            // the explicit start calls.
            musicPlayer = DualMediaPlayer.create(context, R.raw.music, musicEnabled);
            // File already loaded, start only if music is enabled.
            if (musicEnabled)
                musicPlayer.start();
        }
        else // Music Player already exists
        {
            // Restart only if enabled and stopped
            if (!musicPlayer.isPlaying() && musicEnabled)
                musicPlayer.start();
        }
    }

    public static void pause() {
        if (musicPlayer != null) {
            if (musicPlayer.isPlaying())
                musicPlayer.pause();
        }
    }

    public static void setMusicEnabled(boolean enabled) {
        musicEnabled = enabled;
    }
}
