/*
 * Scene that holds only the end-of-stage result layer.
 */
package com.fenbenia.AvatarOfWar;

import com.fenbenia.framework.CDEScene;

public class ResultScene extends CDEScene  {

	public ResultScene(){
		
		addChild(new ResultLayer());
		
	}
	
}
