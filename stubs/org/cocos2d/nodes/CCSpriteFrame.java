// Stand-in for the cocos2d engine, written from the game's callers (not the real engine).
package org.cocos2d.nodes;

import org.cocos2d.types.CGRect;

/** A rectangle of a texture file. */
public class CCSpriteFrame {
    private final String texture;
    private final CGRect rect;

    protected CCSpriteFrame(String textureFile, CGRect rect) {
        texture = textureFile;
        this.rect = rect;
    }

    public static CCSpriteFrame frame(String textureFile, CGRect rect) {
        return new CCSpriteFrame(textureFile, rect);
    }

    public String getTexture() {
        return texture;
    }

    public CGRect getRect() {
        return rect;
    }
}
