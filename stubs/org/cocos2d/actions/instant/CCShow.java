// Stand-in for the cocos2d engine, written from the game's callers (not the real engine).
package org.cocos2d.actions.instant;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.base.CCFiniteTimeAction;

public class CCShow extends CCFiniteTimeAction {
    protected CCShow() {
        super(0);
    }

    public static CCShow action_2() {
        return new CCShow();
    }

    @Override
    public void update(float t) {
        target.setVisible(true);
    }

    @Override
    public CCAction copy() {
        return new CCShow();
    }
}
