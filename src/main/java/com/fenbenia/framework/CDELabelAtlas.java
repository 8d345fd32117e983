/*
 * Renders a string as a row of sprites cut from one sheet image, rebuilding the children whenever
 * the text changes.
 */
package com.fenbenia.framework;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.types.CGRect;

/**
 * A text drawn with glyphs from an image's sheet: glyph i of the sheet is character startChar + i,
 * itemWidth wide. Glyphs are placed itemWidth - overlap apart. Anchor (0,0).
 */
public class CDELabelAtlas extends CCNode {

    Image sheet_;
    int itemWidth_, itemHeight_, overlap_;
    char startChar_;
    String string_;

    public static CDELabelAtlas label(String text, String sheetImageID, int itemWidth, int itemHeight,
            int overlap, char startChar) {
        CDELabelAtlas label = new CDELabelAtlas();
        label.sheet_ = CDEImagesCenter.sharedImagesCenter().getImage(sheetImageID);
        label.itemWidth_ = itemWidth;
        label.itemHeight_ = itemHeight;
        label.overlap_ = overlap;
        label.startChar_ = startChar;
        label.setAnchorPoint(0, 0);
        label.setString(text);
        return label;
    }

    public void setString(String text) {
        // A null text throws here; an equal string keeps the existing glyphs.
        if (text.equals(string_))
            return;
        string_ = text;
        // Clears all old glyphs first; removing index 0 repeatedly avoids iterating a list that
        // shrinks.
        while (!getChildren().isEmpty())
            removeChild(getChildren().get(0), true);
        int advance = itemWidth_ - overlap_;
        for (int i = 0; i < text.length(); i++) {
            CCSprite glyph = new CCSprite();
            // Glyph column is the character's offset from startChar_: with startChar '0' and
            // itemWidth 10, '3' is cut at topLeft.x + 30.
            glyph.setDisplayFrame(CCSpriteFrame.frame(sheet_.filename,
                    CGRect.make(sheet_.topLeft.x + (text.charAt(i) - startChar_) * itemWidth_, sheet_.topLeft.y,
                            itemWidth_, itemHeight_)));
            glyph.setAnchorPoint(0, 0);
            glyph.setPosition(i * advance, 0);
            addChild(glyph);
        }
        // Width counts the overlap on the last glyph too: 3 glyphs, itemWidth 10, overlap 2 give
        // 24.
        setContentSize(text.length() * advance, itemHeight_);
    }

    public String getString() {
        return string_;
    }
}
