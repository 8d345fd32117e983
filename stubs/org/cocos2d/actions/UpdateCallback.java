// Stand-in for the cocos2d engine, written from the game's callers (not the real engine).
package org.cocos2d.actions;

public interface UpdateCallback {
    void update(float d);
}
