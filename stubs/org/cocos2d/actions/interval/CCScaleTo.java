// Stand-in for the cocos2d engine, written from the game's callers (not the real engine).
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

/** Scales both axes from their values at start to one scale. */
public class CCScaleTo extends CCFiniteTimeAction {
    private final float scale;
    private float startX, startY;

    protected CCScaleTo(float d, float scale) {
        super(d);
        this.scale = scale;
    }

    public static CCScaleTo action(float d, float scale) {
        return new CCScaleTo(d, scale);
    }

    @Override
    public void startWithTarget(CCNode node) {
        super.startWithTarget(node);
        startX = node.getScaleX();
        startY = node.getScaleY();
    }

    @Override
    public void update(float t) {
        target.setScaleX(startX * (1 - t) + scale * t);
        target.setScaleY(startY * (1 - t) + scale * t);
    }

    @Override
    public CCAction copy() {
        return new CCScaleTo(duration, scale);
    }
}
