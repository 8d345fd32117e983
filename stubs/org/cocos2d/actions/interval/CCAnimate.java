// Stand-in for the cocos2d engine, written from the game's callers (not the real engine).
package org.cocos2d.actions.interval;

import java.util.List;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;

/** Shows the animation's frames on the target sprite, each for the animation's delay. */
public class CCAnimate extends CCFiniteTimeAction {
    private final CCAnimation animation;

    protected CCAnimate(CCAnimation animation) {
        super(animation.getFrames().size() * animation.getDelay());
        this.animation = animation;
    }

    public static CCAnimate action(CCAnimation animation) {
        return new CCAnimate(animation);
    }

    @Override
    public void update(float t) {
        List<CCSpriteFrame> frames = animation.getFrames();
        if (!frames.isEmpty())
            ((CCSprite) target).setDisplayFrame(frames.get(Math.min(frames.size() - 1, (int) (t * frames.size()))));
    }

    @Override
    public CCAction copy() {
        return new CCAnimate(animation);
    }
}
