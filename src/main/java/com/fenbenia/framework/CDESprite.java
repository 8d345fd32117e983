package com.fenbenia.framework;

import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;

public class CDESprite extends CCSprite {

    /**
     * An empty sprite, to get frames later.
     */
    public static CDESprite sprite() {
        return new CDESprite();
    }

    /**
     * The image's frame and anchor (the image's anchor is in pixels from the bottom-left).
     */
    public static CDESprite sprite_2(String imageID) {
        Image image = CDEImagesCenter.sharedImagesCenter().getImage(imageID);
        CDESprite sprite = sprite_3(CDESpriteFrame.spriteFrame(imageID));
        sprite.setAnchorPoint(image.anchor.x / image.widthHeight.width, image.anchor.y / image.widthHeight.height);
        return sprite;
    }

    public static CDESprite sprite_3(CCSpriteFrame frame) {
        CDESprite sprite = new CDESprite();
        sprite.setDisplayFrame(frame);
        return sprite;
    }
}
