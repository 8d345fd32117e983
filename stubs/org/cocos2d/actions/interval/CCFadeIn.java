// Stand-in for the cocos2d engine, written from the game's callers (not the real engine).
package org.cocos2d.actions.interval;

/** Fades to opacity 255. */
public class CCFadeIn extends CCFadeTo {
    protected CCFadeIn(float d) {
        super(d, 255);
    }

    public static CCFadeIn action_3(float d) {
        return new CCFadeIn(d);
    }
}
