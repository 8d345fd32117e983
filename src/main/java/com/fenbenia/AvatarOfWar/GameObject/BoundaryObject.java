package com.fenbenia.AvatarOfWar.GameObject;

import org.cocos2d.types.CGPoint;

/**
 * Base shape. Every test here gives false, so a plain BoundaryObject never collides or takes
 * clicks.
 */
public class BoundaryObject {
	CGPoint centre;
	CGPoint oriCentre;
	
	CGPoint slideDirection;
	boolean CheckCollision( CGPoint SelfObjectCentre, BoundaryObject TargetBoundary, CGPoint TargetObjectCentre)
	{
		return false;
	}
	
	// Check by the click position is inside the boundary
	public boolean CheckClick(CGPoint SelfObjectCentre, CGPoint Position)
	{
		return false;
	}
	
	// check if the moving velocity can have the component in the direction of going away from this boundary
	boolean CheckMoveAwayBoundary(CGPoint SelfObjectCentre, CGPoint MovingPosition, CGPoint MovingVelocity)
	{
		return false;
	}
	
	void UpdateWithRotAngle(float Angle)
	{
		// Degrees to radians, e.g. 90 becomes about 1.5708.
		float radian = (float)(Angle * Math.PI / 180.0);
		UpdateWithRotRadian(radian);
	}
	
	void UpdateWithRotRadian(float Radian)
	{
		// Unit vector (cos, sin) for the angle.
		CGPoint Direction = CGPoint.ccpForAngle(Radian);
		UpdateWithDirectionVector(Direction);
	}
	
	// This is virtual function
	public void UpdateWithDirectionVector(CGPoint Direction)
	{
	}
	
}
