// Stand-in for the cocos2d engine, written from the game's callers (not the real engine).
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

/** Moves from the position at start to a point. */
public class CCMoveTo extends CCFiniteTimeAction {
    protected final CGPoint to;
    protected CGPoint start, end;

    protected CCMoveTo(float d, CGPoint p) {
        super(d);
        to = CGPoint.ccp(p.x, p.y);
    }

    public static CCMoveTo action(float d, CGPoint p) {
        return new CCMoveTo(d, p);
    }

    @Override
    public void startWithTarget(CCNode node) {
        super.startWithTarget(node);
        start = node.getPosition();
        end = to;
    }

    @Override
    public void update(float t) {
        target.setPosition(start.x * (1 - t) + end.x * t, start.y * (1 - t) + end.y * t);
    }

    @Override
    public CCAction copy() {
        return new CCMoveTo(duration, to);
    }
}
