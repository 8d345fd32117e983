/*
 * Shows a cannon bullet as a sprite inside its own node. Position and rotation calls are passed to
 * that node so the paired CannonBulletLogic can move it.
 */
package com.fenbenia.AvatarOfWar.GameObject;

import com.fenbenia.framework.CDESprite;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class CannonBulletLayer extends MovableLayer {	
	CCNode BulletNode;
	CDESprite ImgBullet;
	CannonBulletLogic logic;	
	
	public CannonBulletLayer() 
	{
		BulletNode= CCNode.node();	
		
		ImgBullet= CDESprite.sprite_2("boom_ball");
		BulletNode.addChild(ImgBullet, 0);
	}
	
	@Override
	public void RemoveFromParent() 
	{
		// Detaches the node from whatever parent holds it, without cleanup, and does nothing if
		// the node was never added.
		if( BulletNode!=null)
		{
			CCNode Current = BulletNode.getParent();
				if( Current!=null )
				{
					Current.removeChild(BulletNode, false);
				}
		}
	}

	public void UpdateLayer() 
	{
		// Resets the node so it is unrotated on every update.
		BulletNode.setRotation(0);
		
	}

	public CCNode getNode() {
		return BulletNode;
	}
	
	public CCNode getParent() {
		return BulletNode.getParent();
	}
		
	public CGPoint getPosition() 
	{
		return BulletNode.getPosition();
	}
	@Override
	public void setPosition(CGPoint Position) 
	{
		BulletNode.setPosition(Position);
	}
	@Override
	public float getRotation() {
		return BulletNode.getRotation();
	}
	public void setRotation(float Direction) {
		BulletNode.setRotation(Direction);
	}
	
}
