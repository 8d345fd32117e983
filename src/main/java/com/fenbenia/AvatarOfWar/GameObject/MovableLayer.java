/*
 * Abstract display node that a MovableObject positions and reads rotation from.
 */
package com.fenbenia.AvatarOfWar.GameObject;

import org.cocos2d.types.CGPoint;

public abstract class MovableLayer {
	public abstract void RemoveFromParent();
	public abstract void setPosition(CGPoint Pos);
	public abstract float getRotation();
}
