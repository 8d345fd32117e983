/*
 * Groups a boolean flag with one point.
 */
package com.fenbenia.AvatarOfWar.GameObject;

import org.cocos2d.types.CGPoint;

public class iResult 
{
	boolean across;
	CGPoint p;
}
