// Stand-in for the cocos2d engine, written from the game's callers (not the real engine).
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

/** Runs its actions side by side; lasts as long as the longest. */
public class CCSpawn extends CCFiniteTimeAction {
    private final CCFiniteTimeAction[] actions;

    protected CCSpawn(CCFiniteTimeAction[] actions) {
        super(longestDuration(actions));
        this.actions = actions;
    }

    public static CCSpawn actions(CCFiniteTimeAction first, CCFiniteTimeAction... rest) {
        CCFiniteTimeAction[] all = new CCFiniteTimeAction[rest.length + 1];
        all[0] = first;
        System.arraycopy(rest, 0, all, 1, rest.length);
        return new CCSpawn(all);
    }

    private static float longestDuration(CCFiniteTimeAction[] actions) {
        float d = 0;
        for (CCFiniteTimeAction a : actions)
            d = Math.max(d, a.getDuration());
        return d;
    }

    @Override
    public void startWithTarget(CCNode node) {
        super.startWithTarget(node);
        for (CCFiniteTimeAction a : actions)
            a.startWithTarget(node);
    }

    @Override
    public void stop() {
        super.stop();
        for (CCFiniteTimeAction a : actions)
            a.stop();
    }

    @Override
    public void update(float t) {
        for (CCFiniteTimeAction a : actions) {
            if (target == null)
                return;
            float d = a.getDuration();
            a.update(d > 0 && t < 1 ? Math.min(1, t * duration / d) : 1);
        }
    }

    @Override
    public CCAction copy() {
        CCFiniteTimeAction[] copies = new CCFiniteTimeAction[actions.length];
        for (int i = 0; i < actions.length; i++)
            copies[i] = (CCFiniteTimeAction) actions[i].copy();
        return new CCSpawn(copies);
    }
}
