/*
 * Flies one enemy projectile at a time (an arrow, a stone or a magic ball) from the shooter to the
 * player's castle, the hero or a soldier. The constructor pools one hidden sprite per item type,
 * plus an explosion sprite, on the layer's gameNode. show picks the sprite for a type, aims it and
 * sets the flight state, and the owner then calls update each frame. update moves the sprite along
 * the path for the current state and checks whether it has passed its target, while setPosition
 * tests for a castle hit on every step. hide and the end-of-flight actions set the state back to
 * NONE, so the item can be shown again; show must run before hide or update, since both use the
 * sprite it picks.
 */
package com.fenbenia.AvatarOfWar.GameObject;

import com.fenbenia.AvatarOfWar.Define;
import com.fenbenia.AvatarOfWar.GameDataControl;
import com.fenbenia.AvatarOfWar.MainGameLayer;
import com.fenbenia.AvatarOfWar.MainGameLogic;
import com.fenbenia.framework.CDESprite;
import com.fenbenia.framework.SoundMgr;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.types.CGPoint;

public class EnemyMovingItem {
	/**
	 * update has no branch for NONE or WAITING, so in those states the sprite is not moved;
	 * WAITING holds it still while a finishing action plays.
	 */
	public enum EnemyMovingState {
		ENEMY_MOVING_STATE_NONE,
    	ENEMY_MOVING_STATE_FLOW_UP,
		ENEMY_MOVING_STATE_ABSORB,
		ENEMY_MOVING_STATE_SHOOT_ARROW,
		ENEMY_MOVING_STATE_SHOOT_BALL,
		ENEMY_MOVING_STATE_THROW_STONE,
		ENEMY_MOVING_STATE_ARROW_TARGET,
		ENEMY_MOVING_STATE_STONE_TARGET,
		ENEMY_MOVING_STATE_WAITING,
	}
	
	/**
	 * These values index _itemInstance and the image list in the constructor, so the three must
	 * stay in the same order; COUNT sizes the array.
	 */
	public static final int ENEMY_MOVING_ITEM_ARROW = 0;
	public static final int ENEMY_MOVING_ITEM_STONE = 1;
	public static final int ENEMY_MOVING_ITEM_RIGHT_ARROW = 2;
	public static final int ENEMY_MOVING_ITEM_BALL = 3;
	public static final int ENEMY_MOVING_ITEM_COUNT = 4;

	
	/**
	 * One reusable sprite per item type; _objectInstance points at whichever one show last picked.
	 */
	CDESprite[] _itemInstance = new CDESprite[ENEMY_MOVING_ITEM_COUNT];
	CDESprite _objectInstance;
	/**
	 * -1 means no unit target, 999 means the hero, and any other value is a soldier index passed
	 * to GetSoldier.
	 */
	int _targetId;

	CGPoint _startPos = CGPoint.zero();
	CGPoint _targetPos = CGPoint.zero();
	CGPoint _moveDir;
	/**
	 * Seconds since launch, or since the ABSORB phase began; it is the t in every path formula
	 * below.
	 */
	float _interval = 0;
	int type;
	/**
	 * Initial upward speed of the targeted arc, solved in show so the arc ends at the target's
	 * height.
	 */
	float _speed;
	public EnemyMovingState state = EnemyMovingState.ENEMY_MOVING_STATE_NONE;
	
	CDESprite _explodeInstance;
	
	MainGameLayer _layer;
	
	static final float rotSpeed = 360f;
	/**
	 * Horizontal speed in units per second; show also derives the flight time from it.
	 */
	static final float forwardSpeed = 400f;
	/**
	 * In FLOW_UP this is both the rise per second and the height to gain before ABSORB starts, so
	 * the rise lasts about one second.
	 */
	static final float upSpeed = 20f; 
	/**
	 * Coefficient of the t squared drop in every arc, equal to a downward acceleration of 300
	 * units per second squared.
	 */
	static final float upSpeed2 = 150f;
	/**
	 * In ABSORB the sprite covers 10 t squared of _moveDir, so it reaches castlePoint at t of
	 * about 0.32 s.
	 */
	static final float Accel = 10f; 
	static final CGPoint castlePoint = CGPoint.ccp(90, 180);
	
	public EnemyMovingItem(MainGameLayer layer)
	{
		// The images follow the order of the ENEMY_MOVING_ITEM constants, and both arrow types use
		// the same image.
		final String[] img = {"arrow","stone","arrow", "magicball_1"};
		for( int i = 0 ; i < ENEMY_MOVING_ITEM_COUNT ; ++ i)
		{
			_itemInstance[i] = CDESprite.sprite_2(img[i]);
			layer.gameNode.addChild(_itemInstance[i], 300);
			_itemInstance[i].setVisible(false);
		}
		
		// Reused for every stone impact and hidden again by explodeAnimationEnd.
		_explodeInstance = CDESprite.sprite_2("stone_01");
		_explodeInstance.setVisible(false);
		layer.gameNode.addChild(_explodeInstance, 300);
		_layer = layer;
	}
	
	public void hide()
	{
		// Stopping actions first cancels any scale, fade or delayed hide still pending from an
		// earlier hit.
		_objectInstance.stopAllActions();
		
		_interval = 0;
		_objectInstance.setVisible(false);
		state = EnemyMovingState.ENEMY_MOVING_STATE_NONE;
	}
	
	public void show(int itemType, CGPoint pos, int targetId, CGPoint TargetPos)
	{	
		_interval = 0;
		type = itemType;
		_objectInstance = _itemInstance[type];
		_objectInstance.setVisible(true);
		_objectInstance.setScale(1);
		_objectInstance.setOpacity( 255 );
		_objectInstance.setPosition(pos);
		_objectInstance.setRotation(0);
		_startPos = pos;
		_targetId = targetId;
		
		// Jitter of 0 to 9 units, applied to the target below, so repeated shots land on slightly
		// different points.
		int randX = Define.rand() % 10;
		int randY = Define.rand() % 10;
		
		// Height used when there is no unit target: rand % 10 gives 0 to 9, so diffY runs from 60
		// to 105; for example, 3 gives 75.
		float diffY = Define.rand() % 10 * 5 + 60f;
		if( diffY > 110f )
			diffY = 110f;
		else if( diffY - _startPos.y > 100f )
			diffY = _startPos.y - 100f;
		
		if( _targetId > -1 )
		{
			// target id 999 stands for the hero
			if( _targetId == 999 )
				_targetPos = _layer.GetHeroPosition();
			else
				_targetPos = _layer.GetSoldier(_targetId).GetPosition();
			
			// A unit target to the right of the shooter cancels the shot before any flight state
			// is set.
			if( _targetPos.x > pos.x  )
			{
				hide();
				return;
			}
		}
		else
		{
			// A TargetPos.x beyond pos.x is behind the shooter, and the shot is dropped below.
			if( TargetPos.x <= 0 )
				_targetPos = CGPoint.ccp(40,diffY);
			else
				_targetPos = CGPoint.ccp(TargetPos.x,diffY);
		}
		
		if( _targetPos.x > pos.x  )
		{
			hide();
			return;
		}
		
		// The aim point moves left by randX and up by randY.
		_targetPos = CGPoint.ccp(_targetPos.x - randX, _targetPos.y + randY);
		
		// timeDiff is the flight time at forwardSpeed, and _speed solves start.y + speed t - 150 t
		// squared = target.y at that time. Example: start (500,100), target (300,80): timeDiff is
		// 0.5, _speed is (-20 + 37.5) / 0.5 = 35, and 100 + 17.5 - 37.5 gives 80.
		float timeDiff = Math.abs(_targetPos.x - pos.x)/forwardSpeed;
		_speed = (float) ((_targetPos.y- _startPos.y  + upSpeed2 * Math.pow(timeDiff, 2)) / timeDiff);
		// Only the sign of _moveDir.x is used later, to choose the flight direction and to detect
		// passing the target.
		_moveDir = CGPoint.ccpSub(_targetPos, _startPos);
	
		
		// ENEMY_MOVING_ITEM_RIGHT_ARROW matches none of these branches, so for it the state keeps
		// its previous value.
		if( type == ENEMY_MOVING_ITEM_ARROW  )
		{	
			state = EnemyMovingState.ENEMY_MOVING_STATE_ARROW_TARGET;
		}
		else if( type == ENEMY_MOVING_ITEM_BALL )
		{
			state = EnemyMovingState.ENEMY_MOVING_STATE_SHOOT_BALL;
		}
		else if( type == ENEMY_MOVING_ITEM_STONE )
		{
			state = EnemyMovingState.ENEMY_MOVING_STATE_STONE_TARGET;
		}
		_objectInstance.setRotation(0);
	}
	
	/**
	 * CCCallFunc invokes this by name at the end of the stone animation, so the name and public
	 * access must stay as they are.
	 */
	public void explodeAnimationEnd()
	{
		_explodeInstance.setVisible(false);
	}
	
	/**
	 * Each movement step comes through here, so castle hits are checked before the sprite moves,
	 * while hits on units are checked in update. The position is still set after a hit, even
	 * though the sprite is then hidden.
	 */
	void setPosition( CGPoint p )
	{
		//do hit target check
		MainGameLogic logic = MainGameLogic.sharedMainGameLogic();
			
		if( type == ENEMY_MOVING_ITEM_ARROW )
		{
			// Damage is the archer's power at the enemy's current archer upgrade level, read again
			// on every step.
			int Level = logic.GetEnemySkillLevel( Define.UpgradeItem.UPGRADE_ARCHER);
			float Damage = GameDataControl.sharedGameDataControl().GetSoldierData(Define.SoldierType.SOLDIER_TYPE_ARCHER, Level, Define.SoldierAbility.SOLDIER_POWER);
	
			// The player castle is hit once the arrow, or the stone below, goes below x 100, and
			// only while it still has HP.
			if( p.x < 100 && logic.PlayerCastleHP > 0 )
			{
				logic.AttackPlayerCastle(Damage);
				hide();
			}
		}
		else if( type == ENEMY_MOVING_ITEM_STONE )
		{
			int Level = logic.GetEnemySkillLevel( Define.UpgradeItem.UPGRADE_CATAPULT);
			float Damage = GameDataControl.sharedGameDataControl().GetSoldierData(Define.SoldierType.SOLDIER_TYPE_CATAPULT, Level, Define.SoldierAbility.SOLDIER_POWER);

			// Same castle test as the arrow, plus the explosion animation at the impact point.
			if( p.x < 100 && logic.PlayerCastleHP > 0 ) 
			{
				logic.AttackPlayerCastle(Damage);
				hide();
				_explodeInstance.setVisible(true);
				_explodeInstance.setPosition(p);
				_explodeInstance.runAction(CCSequence.actions(CCAnimate.action(EffectAnimation.getStoneAnimation()),
						 CCCallFunc.action(this, "explodeAnimationEnd"))
					);
			}
		}
		else if( type == ENEMY_MOVING_ITEM_BALL )
		{
			int Level = logic.GetEnemySkillLevel( Define.UpgradeItem.UPGRADE_MAGE);
			float AttackDamage = GameDataControl.sharedGameDataControl().GetSoldierData(Define.SoldierType.SOLDIER_TYPE_MAGE, Level,
					Define.SoldierAbility.SOLDIER_POWER);
			// The ball must reach x below 50 before it hits. WAITING stops update from moving it,
			// and so from hitting again, while it grows to twice its size and fades for 0.3 s
			// before the delayed hide, called by name.
			if( p.x < 50 && logic.PlayerCastleHP > 0 )
			{				
				logic.AttackPlayerCastle(AttackDamage);
				state = EnemyMovingState.ENEMY_MOVING_STATE_WAITING;
				
				_objectInstance.runAction(CCScaleTo.action(0.3f,2f));
				_objectInstance.runAction(CCFadeOut.action_3(0.3f));
				_objectInstance.runAction(CCSequence.actions(CCDelayTime.action_3(0.3f),
						 CCCallFunc.action(this, "hide"))
				);
			}
		}
		
	
		
		_objectInstance.setPosition(p);
	}
	
	public void update(float dt)
	{
		// The interval grows before the state branch, so the first frame after show already uses t
		// = dt.
		_interval+= dt;
		MainGameLogic logic = MainGameLogic.sharedMainGameLogic();
		if( state == EnemyMovingState.ENEMY_MOVING_STATE_FLOW_UP )
		{
			float y = _objectInstance.getPosition().y + upSpeed * dt;
			setPosition( CGPoint.ccp(_objectInstance.getPosition().x, y) );
			if( y > _startPos.y + upSpeed )
			{
				state = EnemyMovingState.ENEMY_MOVING_STATE_ABSORB;
				_interval = 0;
				// The new start and direction make the ABSORB path begin where the rise ended and
				// finish at castlePoint.
				_startPos = CGPoint.ccp(_objectInstance.getPosition().x, y);
				_moveDir = CGPoint.ccpSub(castlePoint, _startPos);
			
				
			}
		}
		else if( state == EnemyMovingState.ENEMY_MOVING_STATE_ABSORB )
		{
			CGPoint pos = CGPoint.ccpAdd(_startPos, CGPoint.ccpMult(_moveDir, (float) (Accel * Math.pow(_interval, 2)) ));
			
			setPosition(pos);
			
			CGPoint tmp = CGPoint.ccpSub(castlePoint, pos);
			// The sprite has passed castlePoint once the remaining vector points against _moveDir
			// on both axes; it is then snapped to the point, shrunk to nothing and faded over 0.3
			// s before hide.
			if( tmp.x * _moveDir.x < 0 && tmp.y * _moveDir.y < 0 )
			{
				setPosition(castlePoint);
				state = EnemyMovingState.ENEMY_MOVING_STATE_WAITING;
				_objectInstance.runAction(CCScaleTo.action(0.3f,0));
				_objectInstance.runAction(CCFadeOut.action_3(0.3f));
				_objectInstance.runAction(CCSequence.actions(CCDelayTime.action_3(0.3f),
						 CCCallFunc.action(this, "hide"))
				);
			}
		}
		else if( state == EnemyMovingState.ENEMY_MOVING_STATE_SHOOT_ARROW )
		{
			// A fixed leftward arc with no target check: y peaks 37.5 above the start at t = 0.5
			// and is back at the start height at t = 1.
			final float  x = _objectInstance.getPosition().x - forwardSpeed * dt;
			final float y = (float) (_startPos.y + upSpeed2 *_interval - upSpeed2 * Math.pow(_interval ,2));
			
			final CGPoint pos = CGPoint.ccp(x,y);
			// The sprite faces along the step just taken; the angle is negated because cocos2d
			// rotations run clockwise, while ccpToAngle measures counterclockwise.
			float rot = (float) (CGPoint.ccpToAngle(CGPoint.ccpSub(_objectInstance.getPosition(), pos)) * 180f / Math.PI);
			_objectInstance.setRotation(-rot);
			
			setPosition(CGPoint.ccp(x,y));
			
		}
		else if( state == EnemyMovingState.ENEMY_MOVING_STATE_SHOOT_BALL )
		{
			// The ball flies straight, keeping its height, so _speed from show is not used here.
			final float  x = _objectInstance.getPosition().x + (_moveDir.x > 0 ? 1 : -1) * (dt * forwardSpeed);
			final float y = _objectInstance.getPosition().y;
			final CGPoint pos = CGPoint.ccp(x,y);
			setPosition(pos);
			
			CGPoint tmp = CGPoint.ccpSub(_targetPos, pos);
			// A negative product means the ball has gone past the target's x.
			if( tmp.x * _moveDir.x < 0 )
			{
				hide();
				if( _targetId > -1 )
				{
					SoldierLayer soldier ;
					if( _targetId == 999 )
						soldier = _layer.GetHero();
					else
						soldier = _layer.GetSoldier(_targetId);
					
					int Level = logic.GetEnemySkillLevel( Define.UpgradeItem.UPGRADE_MAGE);
					float AttackDamage = GameDataControl.sharedGameDataControl().GetSoldierData(Define.SoldierType.SOLDIER_TYPE_MAGE, Level,Define.SoldierAbility.SOLDIER_POWER);
					// Magic balls never hurt gryphons.
					if( soldier.GetType() != Define.SoldierType.SOLDIER_TYPE_GRYPHON )
					{
						if( soldier.GetHP() > 0 && soldier.state != SoldierLayer.SoldierState.SOLDIER_DISAPPEAR )
						{
							// This unbraced if governs the whole assassin if and else below. An
							// assassin is hurt only while neither attacking nor moving forward.
							if (pos.x - soldier.GetPosition().x <=Define.MagicBallRange)
							if( soldier.GetType() == Define.SoldierType.SOLDIER_TYPE_ASSASSIN )
							{
								if( soldier.state != SoldierLayer.SoldierState.SOLDIER_ATTACK &&
										soldier.state != SoldierLayer.SoldierState.SOLDIER_MOVE_FORWARD)
								{
									soldier.hurt(AttackDamage);
								}
							}
							else {
								soldier.hurt(AttackDamage);
							}
						}
					}	
				}
			}
		}
		else if( state == EnemyMovingState.ENEMY_MOVING_STATE_THROW_STONE )
		{
			// Same arc as SHOOT_ARROW, without rotation and without a target check.
			final float  x = _objectInstance.getPosition().x - forwardSpeed * dt;
			final float y = (float) (_startPos.y + upSpeed2 *_interval - upSpeed2 * Math.pow(_interval ,2));
			
			setPosition(CGPoint.ccp(x,y));
			
		}
		else if( state == EnemyMovingState.ENEMY_MOVING_STATE_ARROW_TARGET )
		{
			// x moves at forwardSpeed, so it reaches _targetPos.x at t = timeDiff, the time at
			// which show made the arc reach _targetPos.y.
			final float  x = _objectInstance.getPosition().x + (_moveDir.x > 0 ? 1 : -1) * (dt * forwardSpeed);
			final float y = (float) (_startPos.y + _speed *_interval - upSpeed2 * Math.pow(_interval ,2));
			
			final CGPoint pos = CGPoint.ccp(x,y);
			float rot = (float) (CGPoint.ccpToAngle(CGPoint.ccpSub(_objectInstance.getPosition(), pos)) * 180f / Math.PI);
			_objectInstance.setRotation(-rot);
			setPosition(pos);
			
			
			
			CGPoint tmp = CGPoint.ccpSub(_targetPos, pos);
			if( tmp.x * _moveDir.x < 0 )
			{	
				hide();
				if( _targetId > -1 )
				{
					SoldierLayer soldier ;
					if( _targetId == 999 )
						soldier = _layer.GetHero();
					else
						soldier = _layer.GetSoldier(_targetId);
					
					int Level = logic.GetEnemySkillLevel( Define.UpgradeItem.UPGRADE_ARCHER);
					float AttackDamage = GameDataControl.sharedGameDataControl().GetSoldierData(Define.SoldierType.SOLDIER_TYPE_ARCHER, Level,Define.SoldierAbility.SOLDIER_POWER);
					// Unlike the magic ball, arrows have no gryphon exception.
					if( soldier.GetHP() > 0 && soldier.state != SoldierLayer.SoldierState.SOLDIER_DISAPPEAR )
					{
						if (pos.x - soldier.GetPosition().x <=Define.ArrowRange)
						if( soldier.GetType() == Define.SoldierType.SOLDIER_TYPE_ASSASSIN )
						{
							if( soldier.state != SoldierLayer.SoldierState.SOLDIER_ATTACK &&
									soldier.state != SoldierLayer.SoldierState.SOLDIER_MOVE_FORWARD) {
								soldier.hurt(AttackDamage);
							}
						}
						else {
							soldier.hurt(AttackDamage);
						}
					}
				}
			}
		}
		else if( state == EnemyMovingState.ENEMY_MOVING_STATE_STONE_TARGET )
		{
			final float  x = _objectInstance.getPosition().x + (_moveDir.x > 0 ? 1 : -1) * (dt * forwardSpeed);
			final float y = (float) (_startPos.y + _speed *_interval - upSpeed2 * Math.pow(_interval ,2));
			
			
			
			final CGPoint pos = CGPoint.ccp(x,y);
			float rot = (float) (CGPoint.ccpToAngle(CGPoint.ccpSub(_objectInstance.getPosition(), pos)) * 180f / Math.PI);
			_objectInstance.setRotation(-rot);
			setPosition(pos);
			
			CGPoint tmp = CGPoint.ccpSub(_targetPos, pos);
			if( tmp.x * _moveDir.x < 0 )
			{	
				hide();
				// The stone ignores _targetId: it tries the hero first, then the soldiers.
				int Level = logic.GetEnemySkillLevel( Define.UpgradeItem.UPGRADE_CATAPULT);
				float AttackDamage = GameDataControl.sharedGameDataControl().GetSoldierData(Define.SoldierType.SOLDIER_TYPE_CATAPULT, Level,Define.SoldierAbility.SOLDIER_POWER);
				
				SoldierLayer Hero = _layer.GetHero();
				// The range test is one-sided: it holds for any x at or above pos.x minus
				// StoneRange.
				if( Hero.GetHP() > 0 && Hero.state != SoldierLayer.SoldierState.SOLDIER_DISAPPEAR
						&& pos.x - Hero.GetPosition().x <=Define.StoneRange )
				{
					Hero.hurt(AttackDamage);
					Hero.isFaint = true;
				}
				else
				{
					// Soldiers are tried in index order, and the break means at most one soldier
					// is hurt and made to faint.
					for(int i = 0 ; i < Define.MAX_SOLDIER_COUNT ; ++ i )
					{
						SoldierLayer soldier = _layer.GetSoldier(i);
						if( soldier.GetHP() > 0 && soldier.state != SoldierLayer.SoldierState.SOLDIER_DISAPPEAR )
						{
							if (pos.x - soldier.GetPosition().x <=Define.StoneRange)
							if( soldier.GetType() == Define.SoldierType.SOLDIER_TYPE_ASSASSIN )
							{
								if( soldier.state != SoldierLayer.SoldierState.SOLDIER_ATTACK &&
										soldier.state != SoldierLayer.SoldierState.SOLDIER_MOVE_FORWARD) {
									soldier.hurt(AttackDamage);
									soldier.isFaint = true;
									break;
								}
							}
							else {
								soldier.hurt(AttackDamage);
								soldier.isFaint = true;
								break;
							}
						}
					}
				}
				
				hide();
				// The explosion plays at the impact point together with the rock sound.
				_explodeInstance.setVisible(true);
				_explodeInstance.setPosition(pos);
				_explodeInstance.runAction(CCSequence.actions(CCAnimate.action(EffectAnimation.getStoneAnimation()),
						 CCCallFunc.action(this, "explodeAnimationEnd"))
				);
				
				SoundMgr.sharedSoundMgr().playSound(Define.SE_Rock);
			}
		}
	}
	
}
