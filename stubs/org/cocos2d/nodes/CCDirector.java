// Stand-in for the cocos2d engine, written from the game's callers (not the real engine).
package org.cocos2d.nodes;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.actions.CCScheduler;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * Runs one scene on a 480x320 screen. While attached and resumed it ticks every 16 ms on the main
 * looper, driving the scheduler and then the actions.
 */
public class CCDirector {
    /** The activity, set by CCGLSurfaceView. */
    public static Activity theApp;

    private static CCDirector shared;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable ticker = this::tick;
    private CCScene runningScene;
    private long lastTick;

    public static CCDirector sharedDirector() {
        if (shared == null)
            shared = new CCDirector();
        return shared;
    }

    public Activity getActivity() {
        return theApp;
    }

    public void attachInView(View view) {
        onResume();
    }

    public CGSize winSize() {
        return CGSize.make(480, 320);
    }

    public void runWithScene(CCScene scene) {
        replaceScene(scene);
    }

    public void replaceScene(CCScene scene) {
        CCScene old = runningScene;
        runningScene = scene;
        if (old != null)
            old.onExit();
        if (!scene.isRunning())
            scene.onEnter();
    }

    public CCScene getRunningScene() {
        return runningScene;
    }

    public void onPause() {
        handler.removeCallbacks(ticker);
    }

    public void onResume() {
        handler.removeCallbacks(ticker);
        lastTick = SystemClock.uptimeMillis();
        handler.postDelayed(ticker, 16);
    }

    /** Stops ticking, exits the running scene and resets the director and the scheduler. */
    public void end() {
        handler.removeCallbacks(ticker);
        if (runningScene != null)
            runningScene.onExit();
        runningScene = null;
        shared = null;
        CCScheduler.purgeSharedScheduler();
        CCNode.runningActions.clear();
    }

    /** One frame. */
    private void tick() {
        long now = SystemClock.uptimeMillis();
        float dt = (now - lastTick) / 1000f;
        lastTick = now;
        handler.postDelayed(ticker, 16);
        CCScheduler.sharedScheduler().tick(dt);
        CCNode.stepActions(dt);
    }

    /** View point (y down) to GL point (y up). */
    public CGPoint convertToGL(CGPoint p) {
        return CGPoint.ccp(p.x, 320 - p.y);
    }

    /**
     * Hands a touch (in 480x320 view coordinates) to the running, touch-enabled layers, top first,
     * until one returns true.
     */
    public boolean dispatchTouch(MotionEvent event) {
        List<CCLayer> layers = new ArrayList<>();
        if (runningScene != null)
            collectTouchLayers(runningScene, layers);
        for (CCLayer layer : layers) {
            boolean handled;
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: handled = layer.ccTouchesBegan(event); break;
            case MotionEvent.ACTION_MOVE: handled = layer.ccTouchesMoved(event); break;
            case MotionEvent.ACTION_UP: handled = layer.ccTouchesEnded(event); break;
            case MotionEvent.ACTION_CANCEL: handled = layer.ccTouchesCancelled(event); break;
            default: return false;
            }
            if (handled)
                return true;
        }
        return false;
    }

    /** Reverse draw order: children (higher z, then later added, first) before their parent. */
    private static void collectTouchLayers(CCNode node, List<CCLayer> out) {
        List<CCNode> children = node.getChildren();
        for (int i = children.size() - 1; i >= 0; i--)
            collectTouchLayers(children.get(i), out);
        if (node instanceof CCLayer && node.isRunning() && ((CCLayer) node).isTouchEnabled())
            out.add((CCLayer) node);
    }
}
