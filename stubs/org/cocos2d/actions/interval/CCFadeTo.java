// Stand-in for the cocos2d engine, written from the game's callers (not the real engine).
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.protocols.CCRGBAProtocol;

/** Fades the target (a CCRGBAProtocol node) from its opacity at start to an opacity. */
public class CCFadeTo extends CCFiniteTimeAction {
    private final int opacity;
    private int start;

    protected CCFadeTo(float d, int opacity) {
        super(d);
        this.opacity = opacity;
    }

    public static CCFadeTo action(float d, int opacity) {
        return new CCFadeTo(d, opacity);
    }

    @Override
    public void startWithTarget(CCNode node) {
        super.startWithTarget(node);
        start = ((CCRGBAProtocol) node).getOpacity();
    }

    @Override
    public void update(float t) {
        ((CCRGBAProtocol) target).setOpacity(Math.round(start * (1 - t) + opacity * t));
    }

    @Override
    public CCAction copy() {
        return new CCFadeTo(duration, opacity);
    }
}
