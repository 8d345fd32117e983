/*
 * Keeps a checked flag and swaps the shared display sprite between two frames; each click flips
 * the flag, then tells the delegate layer.
 */
package com.fenbenia.framework;

import org.cocos2d.nodes.CCSpriteFrame;

/**
 * An on/off button; checked shows the second image. A click toggles it.
 */
public class CDECheckButton extends CDEButton {

    CCSpriteFrame frameOff_, frameOn_;
    boolean checked_;

    public static CDECheckButton button_2(String offImageID, String onImageID) {
        return new CDECheckButton(offImageID, onImageID);
    }

    public CDECheckButton(String offImageID, String onImageID) {
        // Starts showing the off image with checked_ false, without going through setChecked.
        super(offImageID);
        frameOff_ = CDESpriteFrame.spriteFrame(offImageID);
        frameOn_ = CDESpriteFrame.spriteFrame(onImageID);
    }

    public void setChecked(boolean checked) {
        checked_ = checked;
        sprDisplay_.setDisplayFrame(checked ? frameOn_ : frameOff_);
    }

    public boolean checked() {
        return checked_;
    }

    @Override
    void onClick() {
        setChecked(!checked_);
        // Runs after the toggle, so the delegate reads the new state through checked().
        delegate_.onButtonCheckChanged(this);
    }
}
