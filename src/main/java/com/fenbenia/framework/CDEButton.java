/*
 * Control sized to its sprite, so the touch hit rect matches the drawn image.
 */
package com.fenbenia.framework;

import org.cocos2d.types.CGSize;

/**
 * A control showing a sprite, centred, with the sprite's size.
 */
public class CDEButton extends CDEControl {

    protected CDESprite sprDisplay_;

    public CDEButton(String imageID) {
        this(CDESprite.sprite_2(imageID));
    }

    public CDEButton(CDESprite sprite) {
        sprDisplay_ = sprite;
        CGSize size = sprite.getContentSize();
        setContentSize(size);
        sprite.setAnchorPoint(0.5f, 0.5f);
        // Centre anchor at half the size covers the content rect exactly: a 40x20 sprite sits at
        // (20,10).
        sprite.setPosition(size.width / 2, size.height / 2);
        addChild(sprite);
    }
}
