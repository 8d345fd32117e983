// Stand-in for the cocos2d engine, written from the game's callers (not the real engine).
package org.cocos2d.nodes;

import java.util.ArrayList;
import java.util.List;

/** Named list of frames shown delay seconds each. */
public class CCAnimation {
    private final String name;
    private final float delay;
    private final List<CCSpriteFrame> frames = new ArrayList<>();

    protected CCAnimation(String name, float delay) {
        this.name = name;
        this.delay = delay;
    }

    public static CCAnimation animation(String name, float delay) {
        return new CCAnimation(name, delay);
    }

    public void addFrame(CCSpriteFrame frame) {
        frames.add(frame);
    }

    public String getName() {
        return name;
    }

    public float getDelay() {
        return delay;
    }

    public List<CCSpriteFrame> getFrames() {
        return frames;
    }
}
