// Stand-in for the cocos2d engine, written from the game's callers (not the real engine).
package org.cocos2d.layers;

import org.cocos2d.nodes.CCNode;

/** Root of a node tree run by the director; fills the 480x320 screen. */
public class CCScene extends CCNode {
    public CCScene() {
        setContentSize(480, 320);
        setIsRelativeAnchorPoint(false);
    }
}
