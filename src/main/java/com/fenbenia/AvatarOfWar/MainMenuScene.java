/*
 * Scene whose only child is the MainMenuLayer created as its field.
 */
package com.fenbenia.AvatarOfWar;

import com.fenbenia.framework.CDEScene;

public class MainMenuScene extends CDEScene {
	MainMenuLayer mainMenuLayer = new MainMenuLayer();

	public MainMenuScene() {
		addChild(mainMenuLayer);
	}

}
