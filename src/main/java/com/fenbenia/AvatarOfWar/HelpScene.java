/*
 * Builds the help screen as a scene holding one HelpLayer.
 */
package com.fenbenia.AvatarOfWar;

import com.fenbenia.framework.CDEScene;

public class HelpScene extends CDEScene {
	public HelpScene() {
		HelpLayer helpLayer = new HelpLayer();
	    addChild(helpLayer);
	}
}
