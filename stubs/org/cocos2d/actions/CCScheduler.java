// Stand-in for the cocos2d engine, written from the game's callers (not the real engine).
package org.cocos2d.actions;

import java.util.ArrayList;
import java.util.List;

/** Repeating timers, ticked by the director. */
public class CCScheduler {
    private static CCScheduler shared;

    private static class Timer {
        UpdateCallback callback;
        Object target;
        float interval, elapsed;
    }

    private final List<Timer> timers = new ArrayList<>();

    public static CCScheduler sharedScheduler() {
        if (shared == null)
            shared = new CCScheduler();
        return shared;
    }

    /** Drops the shared scheduler and all its timers. */
    public static void purgeSharedScheduler() {
        shared = null;
    }

    /** Fires callback.update(elapsed) every interval seconds, first after one interval. */
    public void schedule(UpdateCallback callback, Object target, float interval, boolean paused) {
        if (find(callback, target) != null)
            return;
        Timer t = new Timer();
        t.callback = callback;
        t.target = target;
        t.interval = interval;
        timers.add(t);
    }

    public void unschedule(UpdateCallback callback, Object target) {
        timers.remove(find(callback, target));
    }

    public void unscheduleAllSelectors(Object target) {
        timers.removeIf(t -> t.target == target);
    }

    /** Advances every timer; timers may be added or removed from inside a callback. */
    public void tick(float dt) {
        for (Timer t : new ArrayList<>(timers)) {
            if (!timers.contains(t))
                continue;
            t.elapsed += dt;
            if (t.elapsed >= t.interval) {
                float elapsed = t.elapsed;
                t.elapsed = 0;
                t.callback.update(elapsed);
            }
        }
    }

    private Timer find(UpdateCallback callback, Object target) {
        for (Timer t : timers)
            if (t.callback == callback && t.target == target)
                return t;
        return null;
    }
}
