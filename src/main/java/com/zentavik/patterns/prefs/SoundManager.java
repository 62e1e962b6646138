/*
 * Process-wide singleton that preloads fixed sound effects into a SoundPool of 4 streams and plays
 * them by name. loadSounds must run before play or stop. It builds the pool once, using the
 * Builder on API 21+ and the older constructor below that. play returns the pool's stream ID, or
 * -1 while disabled, and stop accepts that value.
 */
package com.zentavik.patterns.prefs;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.zentavik.patterns.R;

import java.util.HashMap;

public class SoundManager {

    SoundPool soundPool;
    HashMap<String, Integer> soundIds;
    boolean enabled;
    boolean loaded = false;
    // Use of singleton
    private static final SoundManager INSTANCE = new SoundManager();
    // Use of a configurable constant
    int initialCapacity = 17;

    // singleton accessor
    public static SoundManager getInstance() {
        return INSTANCE;
    }

    public void loadSounds(Context c) {
        // The loaded flag makes later calls do nothing. The first load also sets enabled to true,
        // overriding an earlier setEnabled(false).
        if (!loaded) {
            enabled = true;
            if (Build.VERSION.SDK_INT >= 21) {
                soundPool = new SoundPool.Builder().setMaxStreams(4).build();
            } else{
                soundPool= new SoundPool(4, AudioManager.STREAM_MUSIC,1);
            }
            soundIds = new HashMap(initialCapacity);
            // We load all the sounds from the raw resource folder
            soundIds.put("apparitionLevel", soundPool.load(c, R.raw.apparition_level, 1));
            soundIds.put("apparitionGame", soundPool.load(c, R.raw.apparition_game, 1));
            soundIds.put("fusion", soundPool.load(c, R.raw.fusion, 1));
            soundIds.put("shaking", soundPool.load(c, R.raw.shaking, 1));
            soundIds.put("count", soundPool.load(c, R.raw.count, 1));
            soundIds.put("section_complete", soundPool.load(c, R.raw.section_complete, 1));
            soundIds.put("earn_points", soundPool.load(c, R.raw.earn_points, 1));
            // score_animation reuses the earn_points file, loaded as a separate sound ID.
            soundIds.put("score_animation", soundPool.load(c, R.raw.earn_points, 1));
            soundIds.put("endlevel",soundPool.load(c, R.raw.endlevel,1));
            soundIds.put("newgrade",soundPool.load(c,R.raw.newgrade,1));
            soundIds.put("endpack",soundPool.load(c,R.raw.endpack,1));
            soundIds.put("game_over",soundPool.load(c,R.raw.game_over,1));
            soundIds.put("replay",soundPool.load(c,R.raw.replay,1));
            soundIds.put("coins",soundPool.load(c,R.raw.coins,1));
            soundIds.put("to_neura_style",soundPool.load(c,R.raw.to_neura_style,1));
            soundIds.put("to_normal_style",soundPool.load(c,R.raw.to_normal_style,1));
            soundIds.put("select",soundPool.load(c,R.raw.select,1));


            loaded = true;
        }
    }

    /**
     * The name must be a key added in loadSounds; for any other name get returns null, and
     * unboxing it throws NullPointerException.
     */
    public int play(String sound) {
        // here we play the sound
        if (enabled) {

                          /*
                play as follow:
                  soundFileId: Sound file identifier
                  leftVolume: Left volume spanning from 0.0 to 1.0
                  rightVolume: Right volume spanning from 0.0 to 1.0
                  priority: Stream priority
                  loop: Loop mode (0 = no loop, -1 = loop forever)
                  rate: Playback rate
                 */
            return soundPool.play(soundIds.get(sound), 1f, 1f, 1, 0, 1f);
        }
        return -1;
    }

    public void stop(int streamId) {
        // The -1 check matches play's disabled result. While disabled, stop does nothing, even for
        // a real stream ID.
        if (enabled && streamId != -1)
            soundPool.stop(streamId);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
