// Stand-in for the cocos2d engine, written from the game's callers (not the real engine).
package org.cocos2d.actions.base;

import org.cocos2d.nodes.CCNode;

/** An action with a duration (0 for instant ones); update(t) is given the progress 0..1. */
public abstract class CCFiniteTimeAction extends CCAction {
    protected final float duration;
    private float elapsed;

    protected CCFiniteTimeAction(float duration) {
        this.duration = duration;
    }

    public float getDuration() {
        return duration;
    }

    @Override
    public void startWithTarget(CCNode node) {
        super.startWithTarget(node);
        elapsed = 0;
    }

    @Override
    public void step(float dt) {
        elapsed += dt;
        update(duration > 0 ? Math.min(1, elapsed / duration) : 1);
    }

    @Override
    public boolean isDone() {
        return elapsed >= duration;
    }

    /** t = 1 puts the target exactly on the end values. */
    public abstract void update(float t);
}
