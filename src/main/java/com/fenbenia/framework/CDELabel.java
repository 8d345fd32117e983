/*
 * Thin CCLabel subclass whose static factory forwards text, box dimensions, alignment, font name
 * and size to the CCLabel constructor.
 */
package com.fenbenia.framework;

import org.cocos2d.nodes.CCLabel;
import org.cocos2d.types.CGSize;

public class CDELabel extends CCLabel {

    /**
     * Protected, so callers outside the package use makeLabel_2.
     */
    protected CDELabel(String text, CGSize dimensions, TextAlignment alignment, String fontName, float fontSize) {
        super(text, dimensions, alignment, fontName, fontSize);
    }

    public static CDELabel makeLabel_2(String text, CGSize dimensions, TextAlignment alignment,
            String fontName, float fontSize) {
        return new CDELabel(text, dimensions, alignment, fontName, fontSize);
    }
}
