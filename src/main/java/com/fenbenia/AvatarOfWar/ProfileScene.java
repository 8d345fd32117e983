/*
 * Scene that holds a single newly built ProfileLayer.
 */
package com.fenbenia.AvatarOfWar;

import com.fenbenia.framework.CDEScene;

public class ProfileScene extends CDEScene {
    public ProfileScene()
    {
    	addChild(new ProfileLayer());
    }
}
