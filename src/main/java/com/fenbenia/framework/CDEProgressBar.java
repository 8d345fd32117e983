package com.fenbenia.framework;

import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.types.CGRect;

/**
 * Shows the left part of a frame; the content size stays the whole frame's.
 */
public class CDEProgressBar extends CDESprite {

    CCSpriteFrame frame_;

    public static CDEProgressBar progressBar(CCSpriteFrame frame) {
        CDEProgressBar bar = new CDEProgressBar();
        bar.frame_ = frame;
        bar.setDisplayFrame(frame);
        return bar;
    }

    /**
     * fraction is 0..1.
     */
    public void setPercentage(float fraction) {
        CGRect rect = frame_.getRect();
        setDisplayFrame(CCSpriteFrame.frame(frame_.getTexture(),
                CGRect.make(rect.origin.x, rect.origin.y, rect.size.width * fraction, rect.size.height)));
        setContentSize(rect.size.width, rect.size.height);
    }
}
