package com.fenbenia.framework;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sound effects in a SoundPool, keyed by asset path ("SE/x.wav"), and looping background music
 * from an asset path ("BGM/x.mp3").
 */
public class SoundMgr {

    private static final SoundMgr sharedInstance = new SoundMgr();

    private int maxStreams = 1;
    private SoundPool soundPool;
    private final Map<String, Integer> sounds = new ConcurrentHashMap<String, Integer>();
    /** Streams of the sounds started with a loop count, by path. */
    private final Map<String, Integer> streams = new ConcurrentHashMap<String, Integer>();
    private MediaPlayer player;
    private String bgmPath;
    private boolean bgmOn = true, seOn = true;

    public static SoundMgr sharedSoundMgr() {
        return sharedInstance;
    }

    /**
     * Takes effect at the next loadSoundsWithPath.
     */
    public void setMaxStreams(int max) {
        maxStreams = max;
    }

    /**
     * Loads every file in the asset directory dir, keyed dir + "/" + name.
     */
    public void loadSoundsWithPath(String dir) {
        Context context = CDEFramework.getContext();
        soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
        try {
            for (String name : context.getAssets().list(dir)) {
                String path = dir + "/" + name;
                AssetFileDescriptor fd = context.getAssets().openFd(path);
                sounds.put(path, soundPool.load(fd, 1));
                fd.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void playSound(String path) {
        Integer id = sounds.get(path);
        if (seOn && id != null)
            soundPool.play(id, 1, 1, 0, 0, 1);
    }

    /**
     * loop -1 repeats until stopSound(path). A sound already started this way is not started again.
     */
    public void playSound(String path, int loop, float rate) {
        Integer id = sounds.get(path);
        if (seOn && id != null && !streams.containsKey(path))
            streams.put(path, soundPool.play(id, 1, 1, 0, loop, rate));
    }

    public void stopSound(String path) {
        Integer stream = streams.remove(path);
        if (stream != null)
            soundPool.stop(stream);
    }

    /**
     * Loops the track; a no-op when that track already plays. While BGM is off only the path is kept.
     */
    public void playBGM(String path) {
        if (path.equals(bgmPath) && player != null)
            return;
        bgmPath = path;
        if (bgmOn)
            startBGM();
    }

    private void startBGM() {
        stopBGM();
        try {
            AssetFileDescriptor fd = CDEFramework.getContext().getAssets().openFd(bgmPath);
            MediaPlayer mp = new MediaPlayer();
            mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            fd.close();
            mp.setLooping(true);
            mp.prepare();
            mp.start();
            player = mp;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopBGM() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Switching on resumes the last track asked for.
     */
    public void setBGM(boolean on) {
        bgmOn = on;
        if (!on)
            stopBGM();
        else if (bgmPath != null && player == null)
            startBGM();
    }

    public void setSE(boolean on) {
        seOn = on;
    }

    public boolean isBGMOn() {
        return bgmOn;
    }

    public boolean isSEOn() {
        return seOn;
    }
}
