/*
 * Scene whose only child is a new LogoLayer.
 */
package com.fenbenia.AvatarOfWar;

import com.fenbenia.framework.CDEScene;

public class LogoScene extends CDEScene {
	public LogoScene() {
		LogoLayer logoLayer = new LogoLayer();
		addChild(logoLayer);
	}

}
