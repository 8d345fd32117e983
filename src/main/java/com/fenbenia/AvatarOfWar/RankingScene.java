/*
 * Builds a scene and adds a new RankingLayer to it as a child.
 */
package com.fenbenia.AvatarOfWar;

import com.fenbenia.framework.CDEScene;

public class RankingScene extends CDEScene {
	public RankingScene()
	{
		super();
		
		addChild(new RankingLayer());
	}
}
