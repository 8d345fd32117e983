// Stand-in for the cocos2d engine, written from the game's callers (not the real engine).
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

/** Moves by an offset from the position at start. */
public class CCMoveBy extends CCMoveTo {
    protected CCMoveBy(float d, CGPoint delta) {
        super(d, delta);
    }

    public static CCMoveBy action_3(float d, CGPoint delta) {
        return new CCMoveBy(d, delta);
    }

    @Override
    public void startWithTarget(CCNode node) {
        super.startWithTarget(node);
        end = CGPoint.ccpAdd(start, to);
    }

    @Override
    public CCAction copy() {
        return new CCMoveBy(duration, to);
    }
}
