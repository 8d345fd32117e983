// Stand-in for the cocos2d engine, written from the game's callers (not the real engine).
package org.cocos2d.actions.instant;

import org.cocos2d.actions.base.CCAction;

/** Calls the public method selector(Object node, Object data) on receiver. */
public class CCCallFuncND extends CCCallFunc {
    private final Object data;

    protected CCCallFuncND(Object receiver, String selector, Object data) {
        super(receiver, selector);
        this.data = data;
    }

    public static CCCallFuncND action(Object receiver, String selector, Object data) {
        return new CCCallFuncND(receiver, selector, data);
    }

    @Override
    public void update(float t) {
        try {
            receiver.getClass().getMethod(selector, Object.class, Object.class).invoke(receiver, target, data);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public CCAction copy() {
        return new CCCallFuncND(receiver, selector, data);
    }
}
