// Stand-in for the cocos2d engine, written from the game's callers (not the real engine).
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

/** Rotates from the rotation at start to an angle in degrees. */
public class CCRotateTo extends CCFiniteTimeAction {
    protected final float angle;
    protected float start, end;

    protected CCRotateTo(float d, float angle) {
        super(d);
        this.angle = angle;
    }

    public static CCRotateTo action(float d, float angle) {
        return new CCRotateTo(d, angle);
    }

    @Override
    public void startWithTarget(CCNode node) {
        super.startWithTarget(node);
        start = node.getRotation();
        end = angle;
    }

    @Override
    public void update(float t) {
        target.setRotation(start * (1 - t) + end * t);
    }

    @Override
    public CCAction copy() {
        return new CCRotateTo(duration, angle);
    }
}
