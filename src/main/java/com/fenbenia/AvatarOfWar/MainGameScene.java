/*
 * Scene that holds a new MainGameLayer and records the player state as being in the main game.
 */
package com.fenbenia.AvatarOfWar;

import com.fenbenia.framework.CDEScene;

public class MainGameScene extends CDEScene 
{
	public MainGameScene()
	{
		MainGameLayer mainGameLayer = new MainGameLayer();
		addChild(mainGameLayer);
		GameControl.sharedGameControl().playerState = Define.PlayerState.Player_at_MainGame;
	}
}
