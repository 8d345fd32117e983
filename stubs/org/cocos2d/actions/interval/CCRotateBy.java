// Stand-in for the cocos2d engine, written from the game's callers (not the real engine).
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCNode;

/** Rotates by an angle in degrees from the rotation at start. */
public class CCRotateBy extends CCRotateTo {
    protected CCRotateBy(float d, float delta) {
        super(d, delta);
    }

    public static CCRotateBy action(float d, float delta) {
        return new CCRotateBy(d, delta);
    }

    @Override
    public void startWithTarget(CCNode node) {
        super.startWithTarget(node);
        end = start + angle;
    }

    @Override
    public CCAction copy() {
        return new CCRotateBy(duration, angle);
    }
}
