/*
 * Scene whose only child is a new OptionLayer.
 */
package com.fenbenia.AvatarOfWar;

import com.fenbenia.framework.CDEScene;

public class OptionScene extends CDEScene {
	public OptionScene() {
		OptionLayer optionLayer = new OptionLayer();
		addChild(optionLayer);
	}
}
