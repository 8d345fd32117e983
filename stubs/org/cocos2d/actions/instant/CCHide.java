// Stand-in for the cocos2d engine, written from the game's callers (not the real engine).
package org.cocos2d.actions.instant;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.base.CCFiniteTimeAction;

public class CCHide extends CCFiniteTimeAction {
    protected CCHide() {
        super(0);
    }

    public static CCHide action_2() {
        return new CCHide();
    }

    @Override
    public void update(float t) {
        target.setVisible(false);
    }

    @Override
    public CCAction copy() {
        return new CCHide();
    }
}
