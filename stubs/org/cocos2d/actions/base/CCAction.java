// Stand-in for the cocos2d engine, written from the game's callers (not the real engine).
package org.cocos2d.actions.base;

import org.cocos2d.nodes.CCNode;

/** Base of all actions; the director steps every running action once a tick. */
public abstract class CCAction {
    protected CCNode target;

    public CCNode getTarget() {
        return target;
    }

    /** Binds the action to a node and resets its state, so an instance can be run again. */
    public void startWithTarget(CCNode node) {
        target = node;
    }

    /** After stop() the action does nothing more. */
    public void stop() {
        target = null;
    }

    public abstract void step(float dt);

    public abstract boolean isDone();

    /** Deep copy, not bound to any node. */
    public abstract CCAction copy();
}
