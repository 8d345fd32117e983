// Stand-in for the cocos2d engine, written from the game's callers (not the real engine).
package org.cocos2d.nodes;

import java.util.HashMap;
import java.util.Map;

import org.cocos2d.protocols.CCRGBAProtocol;
import org.cocos2d.types.ccBlendFunc;
import org.cocos2d.types.ccColor3B;

/** A node showing one sprite frame; its content size is the frame's size. */
public class CCSprite extends CCNode implements CCRGBAProtocol {
    private CCSpriteFrame frame;
    private final Map<String, CCAnimation> animations = new HashMap<>();
    private int opacity = 255;
    private ccColor3B color = ccColor3B.ccc3(255, 255, 255);
    private ccBlendFunc blendFunc;
    private boolean opacityModifyRGB;

    public CCSprite() {
        setAnchorPoint(0.5f, 0.5f);
    }

    public void setDisplayFrame(CCSpriteFrame f) {
        frame = f;
        setContentSize(f.getRect().size);
    }

    public CCSpriteFrame displayedFrame() {
        return frame;
    }

    /** Registers the animation under its name for setDisplayFrame(name, index). */
    public void addAnimation(CCAnimation animation) {
        animations.put(animation.getName(), animation);
    }

    /** Shows frame index (0-based, in addFrame order) of an added animation. */
    public void setDisplayFrame(String animationName, int index) {
        setDisplayFrame(animations.get(animationName).getFrames().get(index));
    }

    @Override
    public void setOpacity(int o) {
        opacity = o;
    }

    @Override
    public int getOpacity() {
        return opacity;
    }

    @Override
    public void setColor(ccColor3B c) {
        color = ccColor3B.ccc3(c.r, c.g, c.b);
    }

    @Override
    public ccColor3B getColor() {
        return ccColor3B.ccc3(color.r, color.g, color.b);
    }

    @Override
    public void setOpacityModifyRGB(boolean modify) {
        opacityModifyRGB = modify;
    }

    @Override
    public boolean doesOpacityModifyRGB() {
        return opacityModifyRGB;
    }

    public void setBlendFunc(ccBlendFunc f) {
        blendFunc = f;
    }

    public ccBlendFunc getBlendFunc() {
        return blendFunc;
    }
}
