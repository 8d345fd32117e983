// Stand-in for the cocos2d engine, written from the game's callers (not the real engine).
package org.cocos2d.actions.base;

import org.cocos2d.nodes.CCNode;

/** Restarts its inner action forever; only stopping ends it. */
public class CCRepeatForever extends CCAction {
    private final CCFiniteTimeAction inner;
    private float elapsed;

    protected CCRepeatForever(CCFiniteTimeAction inner) {
        this.inner = inner;
    }

    public static CCRepeatForever action(CCFiniteTimeAction inner) {
        return new CCRepeatForever(inner);
    }

    @Override
    public void startWithTarget(CCNode node) {
        super.startWithTarget(node);
        elapsed = 0;
        inner.startWithTarget(node);
    }

    @Override
    public void stop() {
        super.stop();
        inner.stop();
    }

    @Override
    public void step(float dt) {
        float d = inner.getDuration();
        elapsed += dt;
        // Finishes and restarts the inner action once for each whole duration elapsed; the
        // cocos2d-android version restarts it at most once per step.
        while (target != null && d > 0 && elapsed >= d) {
            inner.update(1);
            elapsed -= d;
            if (target != null)
                inner.startWithTarget(target);
        }
        if (target != null)
            inner.update(d > 0 ? elapsed / d : 1);
    }

    @Override
    public boolean isDone() {
        return false;
    }

    @Override
    public CCAction copy() {
        return new CCRepeatForever((CCFiniteTimeAction) inner.copy());
    }
}
