/*
 * A scene holding a single GameOverLayer.
 */
package com.fenbenia.AvatarOfWar;

import com.fenbenia.framework.CDEScene;

@SuppressWarnings("serial")
public class GameOverScene extends CDEScene {
	public GameOverScene(){
		addChild(new GameOverLayer());
	}
}
