// Stand-in for the cocos2d engine, written from the game's callers (not the real engine).
package org.cocos2d.types;

/** GL blend factors; stored only, nothing is rendered. */
public class ccBlendFunc {
    public int src, dst;

    public ccBlendFunc(int src, int dst) {
        this.src = src;
        this.dst = dst;
    }
}
