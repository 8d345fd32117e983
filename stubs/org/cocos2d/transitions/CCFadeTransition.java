// Stand-in for the cocos2d engine, written from the game's callers (not the real engine).
package org.cocos2d.transitions;

import org.cocos2d.actions.CCScheduler;
import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.types.ccColor3B;

/**
 * Runs for its duration (showing nothing), then makes the director run the new scene. The new
 * scene enters at the start, as it fades in during the transition.
 */
public class CCFadeTransition extends CCScene {
    private final float duration;
    private final CCScene inScene;

    private final UpdateCallback finish = new UpdateCallback() {
        @Override
        public void update(float d) {
            CCDirector.sharedDirector().replaceScene(inScene);
        }
    };

    protected CCFadeTransition(float duration, CCScene scene) {
        this.duration = duration;
        inScene = scene;
    }

    public static CCFadeTransition transition(float duration, CCScene scene, ccColor3B color) {
        return new CCFadeTransition(duration, scene);
    }

    @Override
    public void onEnter() {
        super.onEnter();
        inScene.onEnter();
        CCScheduler.sharedScheduler().schedule(finish, this, duration, false);
    }

    @Override
    public void onExit() {
        super.onExit();
        CCScheduler.sharedScheduler().unschedule(finish, this);
        if (CCDirector.sharedDirector().getRunningScene() != inScene)
            inScene.onExit();
    }
}
