package com.fenbenia.framework;

import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.types.CGRect;

/**
 * Builds sprite frames from image IDs.
 */
public class CDESpriteFrame {

    /**
     * Texture is the image's FileName; rect is LeftTop + WidthHeight in texture pixels.
     */
    public static CCSpriteFrame spriteFrame(String imageID) {
        Image image = CDEImagesCenter.sharedImagesCenter().getImage(imageID);
        return CCSpriteFrame.frame(image.filename, CGRect.make(image.topLeft.x, image.topLeft.y,
                image.widthHeight.width, image.widthHeight.height));
    }
}
