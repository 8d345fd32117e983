// Stand-in for the cocos2d engine, written from the game's callers (not the real engine).
package org.cocos2d.nodes;

import org.cocos2d.types.CGSize;

/** A text sprite; nothing is drawn, the size is estimated from the font size. */
public class CCLabel extends CCSprite {
    public enum TextAlignment { LEFT, CENTER, RIGHT }

    private final CGSize dimensions;
    private final float fontSize;
    private String string;

    /** dimensions null: the size follows the text. */
    protected CCLabel(String text, CGSize dimensions, TextAlignment align, String fontName, float fontSize) {
        this.dimensions = dimensions;
        this.fontSize = fontSize;
        setString(text);
    }

    public static CCLabel makeLabel(String text, String fontName, float fontSize) {
        return new CCLabel(text, null, TextAlignment.CENTER, fontName, fontSize);
    }

    public void setString(String text) {
        string = text;
        if (dimensions != null)
            setContentSize(dimensions);
        else
            setContentSize(0.6f * fontSize * text.length(), 1.2f * fontSize);
    }

    public String getString() {
        return string;
    }
}
