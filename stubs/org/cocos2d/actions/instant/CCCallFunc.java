// Stand-in for the cocos2d engine, written from the game's callers (not the real engine).
package org.cocos2d.actions.instant;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.base.CCFiniteTimeAction;

/** Calls the public no-argument method named selector on receiver. */
public class CCCallFunc extends CCFiniteTimeAction {
    protected final Object receiver;
    protected final String selector;

    protected CCCallFunc(Object receiver, String selector) {
        super(0);
        this.receiver = receiver;
        this.selector = selector;
    }

    public static CCCallFunc action(Object receiver, String selector) {
        return new CCCallFunc(receiver, selector);
    }

    @Override
    public void update(float t) {
        try {
            receiver.getClass().getMethod(selector).invoke(receiver);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public CCAction copy() {
        return new CCCallFunc(receiver, selector);
    }
}
