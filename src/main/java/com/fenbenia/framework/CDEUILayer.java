package com.fenbenia.framework;

import org.cocos2d.layers.CCLayer;

/**
 * A layer that owns controls. The layer itself is the control handler: its controls click only
 * while it is touch-enabled.
 */
public class CDEUILayer extends CCLayer {

    public CDEUILayer getControlHandler() {
        return this;
    }

    public void addChildControl(CDEControl control) {
        addChild(control);
        control.setDelegate(getControlHandler());
    }

    public void addChildControl(CDEControl control, int z) {
        addChild(control, z);
        control.setDelegate(getControlHandler());
    }

    public void onControlClicked(CDEControl control) {
    }

    public void onButtonCheckChanged(CDECheckButton button) {
    }
}
