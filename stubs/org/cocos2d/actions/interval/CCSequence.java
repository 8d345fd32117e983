// Stand-in for the cocos2d engine, written from the game's callers (not the real engine).
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

/** Runs its actions one after another; each is started when reached and finished exactly once. */
public class CCSequence extends CCFiniteTimeAction {
    private final CCFiniteTimeAction[] actions;
    private int current;
    private float currentStart;
    private boolean currentStarted;

    protected CCSequence(CCFiniteTimeAction[] actions) {
        super(totalDuration(actions));
        this.actions = actions;
    }

    public static CCSequence actions(CCFiniteTimeAction first, CCFiniteTimeAction... rest) {
        CCFiniteTimeAction[] all = new CCFiniteTimeAction[rest.length + 1];
        all[0] = first;
        System.arraycopy(rest, 0, all, 1, rest.length);
        return new CCSequence(all);
    }

    private static float totalDuration(CCFiniteTimeAction[] actions) {
        float d = 0;
        for (CCFiniteTimeAction a : actions)
            d += a.getDuration();
        return d;
    }

    @Override
    public void startWithTarget(CCNode node) {
        super.startWithTarget(node);
        current = 0;
        currentStart = 0;
        currentStarted = false;
    }

    @Override
    public void stop() {
        super.stop();
        for (CCFiniteTimeAction a : actions)
            a.stop();
    }

    @Override
    public void update(float t) {
        float time = t * duration;
        while (target != null && current < actions.length) {
            CCFiniteTimeAction a = actions[current];
            if (!currentStarted) {
                a.startWithTarget(target);
                currentStarted = true;
            }
            float end = currentStart + a.getDuration();
            if (t < 1 && time < end) {
                a.update((time - currentStart) / a.getDuration());
                return;
            }
            a.update(1);
            current++;
            currentStart = end;
            currentStarted = false;
        }
    }

    @Override
    public CCAction copy() {
        CCFiniteTimeAction[] copies = new CCFiniteTimeAction[actions.length];
        for (int i = 0; i < actions.length; i++)
            copies[i] = (CCFiniteTimeAction) actions[i].copy();
        return new CCSequence(copies);
    }
}
