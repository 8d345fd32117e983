// Stand-in for the cocos2d engine, written from the game's callers (not the real engine).
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.base.CCFiniteTimeAction;

public class CCDelayTime extends CCFiniteTimeAction {
    protected CCDelayTime(float d) {
        super(d);
    }

    public static CCDelayTime action_3(float d) {
        return new CCDelayTime(d);
    }

    @Override
    public void update(float t) {
    }

    @Override
    public CCAction copy() {
        return new CCDelayTime(duration);
    }
}
