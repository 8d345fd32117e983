// Stand-in for the cocos2d engine, written from the game's callers (not the real engine).
package org.cocos2d.actions.interval;

/** Fades to opacity 0. */
public class CCFadeOut extends CCFadeTo {
    protected CCFadeOut(float d) {
        super(d, 0);
    }

    public static CCFadeOut action_3(float d) {
        return new CCFadeOut(d);
    }
}
