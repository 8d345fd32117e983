/*
 * Records the real window size and places nodes using positions given from the top-left of a 480
 * by 320 design screen. Those positions are rewritten as distances from that design screen's right
 * edge, and for the RB variant also from its bottom edge, before Common does the placement.
 */
package com.fenbenia.AvatarOfWar;

import com.fenbenia.framework.Common;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGSize;

public class Helper {
	static float winWidth,winHeight;  //螢幕大小
	final static float orgWinWidth = 480, orgWinHeight = 320;	//預設螢幕大小
	
	public static void initialize() {
		//init view
	    CGSize winsize = CCDirector.sharedDirector().winSize();
	    winWidth = winsize.width;
	    winHeight = winsize.height;
	}
	
	public final static void setPositionFromLTAlignRT(CCNode container, CCNode node, float x, float y) {
		// x becomes the distance from the right edge; 370 gives 480 - 370 = 110.
		x = orgWinWidth - x;
		Common.setPositionFromRT(container, node, x, y);
	}
    
	public final static void setPositionFromLTAlignRB(CCNode container, CCNode node, float x, float y) {
		x = orgWinWidth - x;
		// y becomes the gap below the node; y 273 with a 40-high node gives 320 - 273 - 40 = 7.
		y = orgWinHeight - y - node.getContentSizeRef().height;
		Common.setPositionFromRB(container, node, x, y);
	}
}
