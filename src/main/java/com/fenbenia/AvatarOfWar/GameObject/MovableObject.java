/*
 * Moves a point by per-frame integration and mirrors it onto an optional display layer. Setters
 * fill in position, velocity and acceleration. Each Update advances the position with the current
 * velocity, grows the velocity, optionally clamps the position, and finally pushes the position to
 * displayLayer.
 */
package com.fenbenia.AvatarOfWar.GameObject;

import org.cocos2d.types.CGPoint;

public class MovableObject {

	static final boolean IsAccelerationExist = true;
	
	float direction;
	
	public MovableLayer displayLayer;
	CGPoint pos = CGPoint.ccp(0, 0);
	CGPoint velocity = CGPoint.ccp(0, 0);
	CGPoint acceleration = CGPoint.ccp(0, 0);
	float scalarAcceleration = 0;
	boolean isMoveWithVelocity = true;
	boolean isCheckBoundary;

	public void SetPosition(float Pos_X, float Pos_Y)
	{
		pos.set(Pos_X, Pos_Y);
	}
	
	public void SetVelocity(float Velocity_X, float Velocity_Y)
	{
		velocity.set(Velocity_X, Velocity_Y);
	}
	
	/**
	 * Direction is in radians counterclockwise from +x; speed 10 at π/2 gives velocity (0,10).
	 */
	public void SetSpeed(float InputSpeed, float Direction)
	{
		velocity.set(
				(float) Math.cos(Direction) * InputSpeed,
				(float) Math.sin(Direction) * InputSpeed);
	}
	
	/**
	 * Keeps the current magnitude and changes only the heading.
	 */
	void SetDirection(float Direction)
	{
		float Speed = CGPoint.ccpLength(velocity);
		SetSpeed(Speed, Direction);
	}
	
	public void SetAcceleration(float Acceleration_X, float Acceleration_Y)
	{
		acceleration.set(Acceleration_X, Acceleration_Y);
	}
	
	void SetScalarAcceleration(float ScalarAcceleration)
	{
		scalarAcceleration = ScalarAcceleration;
	}
	
	/**
	 * Keeps the heading and sets the magnitude; a zero velocity has angle 0, so it ends up
	 * pointing along +x.
	 */
	void UpdateSpeed(float InputSpeed)
	{
		float curDirection = CGPoint.ccpToAngle(velocity);
		velocity.set((float) Math.cos(curDirection) * InputSpeed,
				(float) Math.sin(curDirection) * InputSpeed);
	}
	
	void RotateByRadian(float Radian)
	{
		CGPoint rotV = CGPoint.ccpForAngle(Radian);
		velocity.set(CGPoint.ccpRotate(velocity, rotV));
	}
	
	CGPoint GetDirectionVector()
	{
		if (velocity.x == 0 && velocity.y == 0)
			return CGPoint.zero();

		return CGPoint.ccpNormalize(velocity);
	}
	
	float GetDirectionRadian()
	{
		float rot = CGPoint.ccpToAngle(velocity);
		return rot;
	}
	
	/**
	 * Cocos2d layer rotation is in clockwise degrees, so dividing by -180 gives counterclockwise
	 * radians; a rotation of 90 gives (0,-1).
	 */
	CGPoint GetRotationVector()
	{
		if (displayLayer != null)
		{
			float radian = (float) (Math.PI * displayLayer.getRotation() / -180);
			return CGPoint.ccpForAngle(radian);
		}
		else
		{
			return CGPoint.zero();
		}
	}
	
	/**
	 * Turns OriPos to point along the direction of travel while keeping its length: (10,0) with
	 * velocity (0,5) becomes (0,10).
	 */
	CGPoint CalcRelativePos(CGPoint OriPos)
	{
		CGPoint DirectionVector = GetDirectionVector();
		float oriRot = CGPoint.ccpToAngle(OriPos);
		float newRot = CGPoint.ccpToAngle(DirectionVector);
		CGPoint rotVector = CGPoint.ccpForAngle(newRot - oriRot);
		
		return CGPoint.ccpRotate(OriPos, rotVector);
	}
	
	public void Update(float dt)
	{
		// The position moves with the previous velocity, before this frame's accelerations are
		// applied.
		if(isMoveWithVelocity)
		{
			pos.set(pos.x + velocity.x * dt, pos.y + velocity.y * dt);
		}
		
		// scalarAcceleration is added once per call, unscaled by dt, along the direction of
		// travel; when stationary it uses the layer's facing instead.
		if (scalarAcceleration != 0)
		{
			CGPoint normalize;
			if (velocity.x == 0 && velocity.y == 0)
				normalize = GetRotationVector();
			else
				normalize = CGPoint.ccpNormalize(velocity);

			velocity.set(CGPoint.ccpAdd(velocity, CGPoint.ccpMult(normalize, scalarAcceleration)));
		}
		// Vector acceleration, unlike the scalar one, is scaled by dt.
		velocity.set(CGPoint.ccpAdd(velocity, CGPoint.ccpMult(acceleration, dt)));
		
		if(isCheckBoundary)
		{
			float newX = pos.x;
			float newY = pos.y;
			
			// Keeps the position within 5..1019 on both axes.
			if(pos.x > 1024 - 5)
			{
				newX = 1024 - 5;
			}
			else if(pos.x < 5)
			{
				newX = 5;
			}
			
			if(pos.y > 1024 - 5)
			{
				newY = 1024 - 5;
			}
			else if(pos.y < 5)
			{
				newY = 5;
			}
			
			pos.set(newX, newY);
		}
		
		if(this.displayLayer != null)
		{
			this.displayLayer.setPosition(pos);
		}
	}
	
	/**
	 * Returns the live field, so changing the returned point moves the object.
	 */
	public CGPoint getPos() {
		return pos;
	}
	
	public CGPoint getVelocity() {
		return velocity;
	}
	
	public CGPoint getAcceleration() {
		return acceleration;
	}
	
	public float getScalarAcceleration() {
		return scalarAcceleration;
	}
	
}
