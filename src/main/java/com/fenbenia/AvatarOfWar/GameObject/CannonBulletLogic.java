package com.fenbenia.AvatarOfWar.GameObject;

import com.fenbenia.AvatarOfWar.Define;

public class CannonBulletLogic extends MovableObject
{
	int Power;	// in HP integer
	public float AttackSpeed;
	
	public int getPower()
	{
		return Power;
	}
	
	public float getAttackSpeed()
	{
		return AttackSpeed;
	}
	
	public CannonBulletLogic()
	{
		// The level indexes Define.CannonPowerData and Define.CannonAttackSpeedData, so it must be
		// in range for both arrays.
		SetAttributes(1);
	}
	

	
	// Link this logic and its display layer
	public void SetLayer( CannonBulletLayer NewLayer)
	{
		displayLayer = NewLayer ;
		// Links both ways, so each side can reach the other.
		NewLayer.logic = this ;
	}
	
	public void RemoveFromParent()
	{
		displayLayer.RemoveFromParent();
	}
	
	// Set the attributes of the cannon
	public void SetAttributes( int level )
	{
		Power = Define.CannonPowerData[level] ;
		AttackSpeed = Define.CannonAttackSpeedData[level];
	}

	
	
}
