/*
 * Runs one reusable enemy unit slot, which can be a regular soldier type, a gryphon or the enemy
 * hero, in a lane battle against the player's soldiers and castle. appear() binds the slot to a
 * type: it picks a preloaded animation instance, sets HP and speeds from game data and difficulty,
 * and places the unit. Each frame update() refreshes stats and hero-relative formation points,
 * then branches to UpdateHero, UpdateGryphon or UpdateEnemy, which move the unit, pick targets
 * through GetAttackTarget and deal damage on a timer. hurt() lowers HP; at zero it pays out money
 * and score, releases targeting links in both directions and calls disappear(), whose delayed
 * hide() resets the slot. Regular enemies copy the hero's state as their command, and geometry
 * helpers project positions onto a slanted castle edge so that units on different rows line up.
 */
package com.fenbenia.AvatarOfWar.GameObject;

import com.fenbenia.AvatarOfWar.Define;
import com.fenbenia.AvatarOfWar.Define.SoldierType;
import com.fenbenia.AvatarOfWar.GameControl;
import com.fenbenia.AvatarOfWar.GameDataControl;
import com.fenbenia.AvatarOfWar.MainGameLayer;
import com.fenbenia.AvatarOfWar.MainGameLogic;
import com.fenbenia.framework.CDESprite;
import com.fenbenia.framework.CDESpriteFrame;
import com.fenbenia.framework.GeometryMethod;
import com.fenbenia.framework.MObjectInstance;
import com.fenbenia.framework.SoundMgr;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.instant.CCHide;
import org.cocos2d.actions.instant.CCShow;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCRotateBy;
import org.cocos2d.actions.interval.CCRotateTo;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

/**
 * The same object is reused for every enemy it shows: appear() rebinds _type and _objectInstance,
 * and hide() plus ResetData() clear the per-life data. Fields such as _objectInstance, _worldPos,
 * state, dir, _hp and _bb are used without being declared here, so they come from CharacterLayer.
 */
public class EnemyLayer extends CharacterLayer{


	/**
	 * Holds one animation instance per soldier type. All of them are built and attached, hidden,
	 * in the constructor, so appear() only has to pick the slot for the requested type and nothing
	 * is loaded mid-battle.
	 */
	MObjectInstance[] _enemyInstance = new MObjectInstance[Define.TOTAL_SOLDIER_TYPE];
	/**
	 * Holds one death-effect instance per type. Each is a child of the matching enemy instance, so
	 * it follows that unit; disappear() shows it and hide() hides it again.
	 */
	MObjectInstance[] _explodeInstance = new MObjectInstance[Define.TOTAL_SOLDIER_TYPE];
	/**
	 * These are indices into _effectSprite. The constructor fills FIRE, KNIGHT and FAINT only, so
	 * the SHIELD slot stays null, which is why appear() skips null entries when it hides the
	 * effects.
	 */
	static final int ENEMY_EFFECT_FIRE = 0;
	static final int ENEMY_EFFECT_SHIELD = 1;
	static final int ENEMY_EFFECT_KNIGHT = 2;
	static final int ENEMY_EFFECT_FAINT = 3;
	static final int ENEMY_EFFECT_COUNT = ENEMY_EFFECT_FAINT + 1;
	
	CDESprite[] _effectSprite = new CDESprite[ENEMY_EFFECT_COUNT];
	
	
	/**
	 * The spawn position passed to appear().
	 */
	CGPoint startPos = CGPoint.zero();
	/**
	 * Set in appear(): the hero's base x from Define.EnemyLowestPosX plus this type's
	 * Define.EnemyDiffFromHero offset, then shifted by GetConvertedPositionX for the unit's row.
	 * Standby marches stop here, and formation slots are capped to it.
	 */
	public CGPoint standbyEndPos = CGPoint.zero(); //Hold the line position
	/**
	 * Recomputed on every UpdatePositionDetails call: 35 for a gryphon, DefaultMaxEndPos.x for an
	 * assassin, and DefaultMaxEndPos.x + AttackRange for the other types. A unit with x at or
	 * below it is in reach of the player castle.
	 */
	CGPoint maxEndPos = CGPoint.zero(); //攻击距离最左边的位置
	/**
	 * The point on the castle edge at the unit's row, taken from GetEndPoint(row y) in appear().
	 */
	CGPoint DefaultMaxEndPos = CGPoint.zero();
	float AttackDamage;
	public float AttackRange;
	/**
	 * AppearPoint is a static field, so it is already computed when this instance initializer runs
	 * even though it is declared further down. A retreating hero that passes this x is sent back
	 * to the castle point.
	 */
	CGPoint HeroStartPos = CGPoint.ccp(AppearPoint.x, Define.HERO_APPEAR_POS_Y); 
	/**
	 * Left at (0,0). UpdateEnemy compares the hero's x against it, so an enemy in STAND starts
	 * marching with a forward-moving hero only once the hero's x is at or below 0.
	 */
	static final CGPoint HeroStandByPos = CGPoint.zero(); //英雄最左边移动的位置
	/**
	 * The x of the castle edge on the hero row plus 140. In MOVE_FORWARD the hero walks left only
	 * until it reaches this point, then stands.
	 */
	static final CGPoint HeroMaxEndPos = CGPoint.ccp(GetEndPoint(Define.HERO_APPEAR_POS_Y).x + 140, Define.HERO_APPEAR_POS_Y); //英雄默认跟随范围
	/**
	 * The row y that this unit drops back to after being carried up. The (y > 0) checks treat
	 * (0,0) as "not set", and update() clears it to (0,0) after landing.
	 */
	CGPoint PosBeforeGryphonAttack = CGPoint.zero();
	/**
	 * Seconds between attacks. This value is reloaded into _attackInterval after every strike.
	 */
	float AttackSpeed;
	/**
	 * A per-unit speed that appear() scales by row; heroMoveSpeed is a fixed speed used by the
	 * hero and by enemies that keep pace with it.
	 */
	float moveSpeed;
	float heroMoveSpeed;
	/**
	 * Hero, HeroState and HeroPosition are snapshots read from _layer in UpdatePositionDetails,
	 * which runs on every setPosition and every update.
	 */
	EnemyLayer Hero;
	EnemyState HeroState;
	/**
	 * The hero's x projected down to y = 40 with GetRevertedPosition, or the table base x while
	 * the hero sits on the castle point.
	 */
	float HeroLowestPosX;
	CGPoint HeroPosition = CGPoint.zero();
	/**
	 * This unit's formation slot on the y = 40 line: HeroLowestPosX plus this type's offset from
	 * the hero.
	 */
	CGPoint EnemyLowestPosition = CGPoint.zero();
	/**
	 * The slot from EnemyLowestPosition carried up to this unit's row with GetConvertedPositionX.
	 * HoldTheLineForAttack caps its x at standbyEndPos.
	 */
	CGPoint EnemyInTeamPosition = CGPoint.zero();
	/**
	 * This unit's own x projected down to the y = 40 line, or the raw position for a gryphon.
	 * GetAttackTarget measures distances to soldiers from this point.
	 */
	CGPoint EnemyCurrentLowestPosition = CGPoint.zero();
	
	/**
	 * The upgrade level used to look up soldier data. update() reloads it every frame, so level
	 * changes apply to a living unit.
	 */
	int Level = 1;
	
	
	/**
	 * The index values run 0 to 13 in declaration order. CharacterLayer's state field holds one of
	 * these constants.
	 */
	public enum EnemyState{
		ENEMY_HIDE(0),
		ENEMY_STAND(1),
		ENEMY_STANDBY(2),
		ENEMY_MOVE_FORWARD(3),
		ENEMY_MOVE_BACKWARD(4),
		ENEMY_CHARGE(5),
		ENEMY_RETREAT(6),
		ENEMY_HOLD(7),
		ENEMY_FOCUS(8),
		ENEMY_HELLFIRE(9),
		ENEMY_ATTACKGROUND(10),
		ENEMY_ASSASSIN(11),
		ENEMY_DISAPPEAR(12),
		ENEMY_ATTACK(13),;
	
		
		int index;
		
		/**
		 * Does a linear scan of values() and returns null when no constant has index i, for
		 * example indexOf(14).
		 */
		public static EnemyState indexOf(int i){
			EnemyState result = null;
			for( EnemyState enemyState: EnemyState.values()){
				if (enemyState.index == i){
					result = enemyState;
					break;
				}
			}
			return result;
		}
		private EnemyState(int index){
			this.index = index;
		}
	}
	
	EnemyState preState;
	/**
	 * Built once, for the hero's first appear(). The flag and wing templates are passed through
	 * copy() when attached, so the template itself is never bound to a node.
	 */
	CCAction flagAction ;
	CCAnimation flagAnimation;
	
	/**
	 * Bounding boxes indexed by type index. The static block fills slots 0 to 7, and slot 7 has
	 * zero size.
	 */
	static final cpBB bb[] = new cpBB[Define.TOTAL_SOLDIER_TYPE];
	/**
	 * Animation names per type: a fixed prefix followed by that type's character from
	 * Define.animChar. animNW plays while moving, animNS while standing, and setAttack runs animNS
	 * and then animNA.
	 */
	static final String[] animNW = new String[Define.TOTAL_SOLDIER_TYPE];
	static final String[] animNS = new String[Define.TOTAL_SOLDIER_TYPE];
	static final String[] animNA = new String[Define.TOTAL_SOLDIER_TYPE];
	
	/**
	 * setAttack() clears isWalking and isStanding at its end, so each frame's movement code must
	 * set them again. While one of them is true, setAttack leaves the current animation alone.
	 */
	boolean isWalking, isStanding;
	/**
	 * True until the hero's first hide(). After that, a hero appearing while HeroDeadCountdown >=
	 * 0 stays invisible, and the flag animation is attached only while this is true.
	 */
	boolean HeroIsNewBorn;
	public boolean isAttacking;
	boolean isFiring, isFaint;
	public boolean inTeam;
	public boolean inHold;
	boolean ForwardToHold, BackwardToHold;
	/**
	 * GryphonIsAttacking is true from GryphonAttackGetTarget until GryphonAttackEnd, while the
	 * carried soldier follows the gryphon. GryphonIsAttackingEnd is set by GryphonAttackEnd and
	 * consumed by UpdateGryphon to drop the soldier.
	 */
	boolean GryphonIsAttacking, GryphonIsAttackingEnd;
	/**
	 * IsAttackingByGryphon, StartFallingFromSky and HoldTheLineAfterFall mark this unit as the
	 * victim of a player gryphon: it is carried, it falls back to PosBeforeGryphonAttack, and it
	 * then regroups in HOLD.
	 */
	boolean IsAttackingByGryphon, StartFallingFromSky, HoldTheLineAfterFall;
	int AttackingBySoldierID;
	boolean isStartAttacking;
	/**
	 * -1 means no target, 999 means the player hero from _layer.GetHero(), and any other value is
	 * an index for _layer.GetSoldier().
	 */
	public int AttackTargetIndex;
	public boolean HeroIsDead;
	/**
	 * Set only for a mage in HELLFIRE that has reached range. While it is true, eventCallFunc
	 * calls ShowEnemyFire instead of launching a ball.
	 */
	public boolean Hellfire;
	/**
	 * -1 means no respawn wait. hide() sets it to HeroShownCountdown for the hero, and update()
	 * counts it down while HeroIsDead is true.
	 */
	float HeroDeadCountdown;
	float PlayerGryphonAttackDamage;
	/**
	 * The difficulty multiplier applied to HP in appear(): 0.75 on EASY, 1 on NORM and 2 on HARD.
	 */
	float rate;
	Define.SoldierType _type;
	/**
	 * Attack cooldown, fire duration, fire-tick accumulator and faint duration, all in seconds.
	 */
	float _attackInterval, _fireInterval, _hurtInterval, _faintInterval;
	
	CDESprite _bornLightSprite;
	CCAction bornLightAction; 
	CCAnimation bornLightAnimation;
	
	CCAnimation GryphonWingAnimation;
	CCAction GryphonWingAction;
	
	static {
		// Slot i belongs to the type whose getIndex() is i. appear() copies the matching box into
		// _bb.
		bb[0] = cpBB.cpBBNew(-10, 0, 10, 50);
		bb[1] = cpBB.cpBBNew(-15, 0, 15, 50);
		bb[2] = cpBB.cpBBNew(-10, 0, 10, 50);
		bb[3] = cpBB.cpBBNew(-40, 0, 40, 50);
		bb[4] = cpBB.cpBBNew(-40, 0, 40, 90);
		bb[5] = cpBB.cpBBNew(-40, 0, 40, 70);
		bb[6] = cpBB.cpBBNew(-10, 0, 10, 50);
		bb[7] = cpBB.cpBBNew(0, 0, 0, 0);	
				
		for( int i=0; i<Define.TOTAL_SOLDIER_TYPE; i++){
			// With %c, each name is the prefix followed by the single character
			// Define.animChar[i].
			animNW[i] = String.format("NW%c", Define.animChar[i]);
			animNS[i] = String.format("NS%c", Define.animChar[i]);
			animNA[i] = String.format("NA%c", Define.animChar[i]);
		}
	}
	
	MainGameLayer _layer;
	CCNode _attachedNode;
	int _typeIdx;
	/**
	 * The command banner node, sprite and animation are created lazily on the hero's first
	 * appear() and kept for later respawns.
	 */
	CCNode _commandNode ;
	CDESprite _commandSprite ;
	CCAnimation _commandAni  ;
	CCAction commandAction;
	
	CDESprite _shadowSprite;
	/**
	 * CastleTop and CastleBottom are the ends of the enemy castle edge used to find AppearPoint.
	 */
	static final CGPoint CastleTop = CGPoint.ccp(Define.ENEMY_CASTLE_TOP_X, Define.ENEMY_CASTLE_TOP_Y);
	static final CGPoint CastleBottom = CGPoint.ccp(Define.ENEMY_CASTLE_BOTTOM_X, Define.ENEMY_CASTLE_BOTTOM_Y);
	static final CGPoint tmpAppearPointStart = CGPoint.ccp(Define.SOLDIER_TMP_START_POSX, Define.HERO_APPEAR_POS_Y);
	static final CGPoint tmpAppearPointEnd = CGPoint.ccp(Define.SOLDIER_TMP_END_POSX, Define.HERO_APPEAR_POS_Y);
	/**
	 * AppearPoint is where the enemy castle edge meets the hero row. A hero above that row is
	 * moved here when it starts a standby march.
	 */
	static final CGPoint AppearPoint = GeometryMethod.GetIntersectWithTwoLine(CastleTop, CastleBottom, tmpAppearPointStart, tmpAppearPointEnd);	
	int Index;
	/**
	 * The frame delay of the command banner animation and the time unit of commandAction.
	 */
	static final float commandActionDelay = 0.1f;
	Define.CommandType currentCommandAction ;
	/**
	 * Seconds the dead hero waits before it respawns.
	 */
	static final float HeroShownCountdown = 15.0f;
	
	
	public EnemyLayer(MainGameLayer layer){
		// The constructor builds every per-type instance up front and attaches it hidden, so later
		// appear() calls only select and show one.
		_interval = 0.0f;
		preState = EnemyState.ENEMY_HIDE;
		state = EnemyState.ENEMY_HIDE;
		// -1 is the starting facing; FlipCharacter and UnFlipCharacter change it later through
		// flip().
		dir = -1;
		_type = null;
		_typeIdx = -1;

		isWalking = isStanding = isAttacking = isFiring = isFaint = false;
		HeroIsNewBorn = true;
		GryphonIsAttacking = GryphonIsAttackingEnd = IsAttackingByGryphon = false;
		StartFallingFromSky = HoldTheLineAfterFall = false;
		HeroDeadCountdown = -1;
		
		_attackInterval = _fireInterval = _hurtInterval = _faintInterval = 0.0f;
		AttackingBySoldierID = AttackTargetIndex = -1;
		

		for( int i=0; i<Define.TOTAL_SOLDIER_TYPE; ++i ){
			// Instances are named E01, E02 and so on by type index plus one. Each is attached to
			// gameNode at z 10, hidden, and placed 20 px above the previous one; those positions
			// are replaced when a unit appears.
			_enemyInstance[i] = MObjectInstance.initWithName(String.format("E%02d", i+1));
			layer.gameNode.addChild(_enemyInstance[i].getNode(),10);
			_enemyInstance[i].getNode().setVisible(false);
			_enemyInstance[i].getNode().setPosition(CGPoint.ccp(240, 160+i*20));
			_enemyInstance[i].setAnimation(animNW[i], true, true);
			// The callback is registered by method name, so renaming eventCallFunc breaks the
			// ranged attacks that the animation event triggers.
			_enemyInstance[i].setEventCallback(this, "eventCallFunc");
			_explodeInstance[i] = MObjectInstance.initWithName("Ex");
			// The death effect is set up non-looping and added at z 50 under the enemy node, so it
			// draws on top of the unit and moves with it.
			_explodeInstance[i].setAnimation("ND", false, false);		
			_enemyInstance[i].getNode().addChild(_explodeInstance[i].getNode(),50);
			
		}
		
		// The attached node carries the fire, sprint and faint effect sprites. update() keeps it
		// at _worldPos, so the effects stay with the unit even while it dies.
		_attachedNode = CCNode.node();
		layer.gameNode.addChild(_attachedNode , 30);
		_effectSprite[ENEMY_EFFECT_FIRE] = CDESprite.sprite_2("fire_1");
		_attachedNode.addChild(_effectSprite[ENEMY_EFFECT_FIRE],21 );

		_effectSprite[ENEMY_EFFECT_KNIGHT] = CDESprite.sprite_2("sprint");
		_attachedNode.addChild(_effectSprite[ENEMY_EFFECT_KNIGHT], 21);
		_effectSprite[ENEMY_EFFECT_KNIGHT].setPosition(CGPoint.ccp(-45, 45));
		
		_effectSprite[ENEMY_EFFECT_FAINT] = CDESprite.sprite_2("star_2");
		_attachedNode.addChild(_effectSprite[ENEMY_EFFECT_FAINT], 21);
		_effectSprite[ENEMY_EFFECT_FAINT].setPosition(CGPoint.ccp(0, 45));
		
		// Mirrors every effect horizontally. A sprite placed at (-45, 45) therefore draws 45 px to
		// the right of the unit on screen.
		_attachedNode.setScaleX(-1);
		_bb = bb[0];
		_tbb = bb[0];
				
		_layer = layer;

		// hide() runs before _shadowSprite exists, so its null check matters. With _type still
		// null, it takes the non-hero reset path and does not respawn anything.
		hide();
		currentCommandAction = null;

		_shadowSprite = CDESprite.sprite_2("shadow");
		// The shadow sits at z 5, below units at z 10 and above.
		layer.gameNode.addChild(_shadowSprite, 5);
		_shadowSprite.setVisible(false);
	}
	public void eventCallFunc(){
		// Called by the unit's animation event. It fires a projectile only when there is a target,
		// when the unit is in castle reach, or when a ranged type is in its own command state;
		// otherwise it just clears isAttacking. Melee types pass the test but do nothing here,
		// because their damage is dealt in UpdateEnemy.
		if( AttackTargetIndex > -1 || _worldPos.x <= maxEndPos.x || (_type==SoldierType.SOLDIER_TYPE_ARCHER && state==EnemyState.ENEMY_FOCUS) || (_type==SoldierType.SOLDIER_TYPE_MAGE && state==EnemyState.ENEMY_HELLFIRE) 
				|| (_type==SoldierType.SOLDIER_TYPE_CATAPULT && state==EnemyState.ENEMY_ATTACKGROUND)){


			if( _type == SoldierType.SOLDIER_TYPE_ARCHER ){
				SoundMgr.sharedSoundMgr().playSound(Define.SE_Archer);
				
				// A focus-fire archer shoots at the layer's EnemyFirePosition; otherwise it shoots
				// at EnemyDoubleTapPosition, which GetAttackTarget resets to (0,0) when the unit
				// has no target.
				if( state == EnemyState.ENEMY_FOCUS ){
					_layer.ShowEnemyArrow(GetPosition(), AttackTargetIndex, _layer.EnemyFirePosition);
				}else{
					_layer.ShowEnemyArrow(GetPosition(), AttackTargetIndex, _layer.EnemyDoubleTapPosition); 
				}
			} else if( _type == SoldierType.SOLDIER_TYPE_CATAPULT ){
				SoundMgr.sharedSoundMgr().playSound(Define.SE_Throw);
				if( state == EnemyState.ENEMY_ATTACKGROUND ){
					_layer.ShowEnemyStone(GetPosition(), AttackTargetIndex, _layer.EnemyFirePosition);	
				}else{
					_layer.ShowEnemyStone(GetPosition(), AttackTargetIndex, _layer.EnemyDoubleTapPosition);	
				}							
			} else if( _type == SoldierType.SOLDIER_TYPE_MAGE ){
				// The magic ball plays its own sound here. The hellfire branch calls ShowEnemyFire
				// without a sound.
				if( !Hellfire){
					SoundMgr.sharedSoundMgr().playSound(Define.SE_Magicball);

					_layer.ShowEnemyBall(GetPosition(), AttackTargetIndex, _layer.EnemyDoubleTapPosition);	
				}
				else
					_layer.ShowEnemyFire();
			}
		}else{
			isAttacking = false;
		}
	}
	
	void ResetData(){
		// The hero keeps its type and goes back to STAND with every part visible and full opacity,
		// so it can be re-shown. Other units lose their type and index and return to HIDE.
		if (_type != Define.SoldierType.SOLDIER_TYPE_HERO ){
			_type = null;
			_typeIdx = -1;
			preState =EnemyState.ENEMY_HIDE;
			state =EnemyState.ENEMY_HIDE;
	
		} else {
			preState =EnemyState.ENEMY_STAND;
			state =EnemyState.ENEMY_STAND;
			_objectInstance.setPartVisible("H", true);
			_objectInstance.setPartVisible("BT", true);
			_objectInstance.setPartVisible("HL", true);
			_objectInstance.setPartVisible("HR1", true);
			_objectInstance.setPartVisible("HR2", true);
			_objectInstance.setWholeOpacity(255);
		};
		// With HP at 0, update() returns right after moving the attached node, so a reset slot
		// does no further work.
		_hp = 0;

		_interval = 0.0f;
		dir = -1;
		inTeam = false;
		inHold = false;
		ForwardToHold = BackwardToHold = false;
		GryphonIsAttacking = GryphonIsAttackingEnd = false;
		IsAttackingByGryphon = false;
		StartFallingFromSky = HoldTheLineAfterFall = false;
		isWalking = isStanding = isAttacking = isFiring = isFaint = false;
		Hellfire = false;
		_attackInterval = _fireInterval  = _hurtInterval = _faintInterval = 0.0f;
		// Both AttackingBySoldierID and AttackTargetIndex go back to -1, meaning no link.
		AttackingBySoldierID = AttackTargetIndex = -1;
	}
		
	static CGPoint GetEndPoint( float PointY )
	{
		CGPoint CastleTop = CGPoint.ccp(191, 115);
		CGPoint CastleBottom = CGPoint.ccp(81, 40);
		CGPoint tmpEndPointStart = CGPoint.ccp(Define.SOLDIER_TMP_START_POSX, PointY);
		CGPoint tmpEndPointEnd = CGPoint.ccp(Define.SOLDIER_TMP_END_POSX, PointY);
		
		CGPoint EndPoint = GeometryMethod.GetIntersectWithTwoLine(CastleTop, CastleBottom, tmpEndPointStart, tmpEndPointEnd);
		
		return EndPoint;
	}
	
	static float GetConvertedPositionX( CGPoint tempPosition )
	{
		float ReturnValue = (Define.CASTLE_DIFF_MID_POINT - (tempPosition.x-Define.PLAYER_CASTLE_BOTTOM_X)) * (tempPosition.y - Define.PLAYER_CASTLE_BOTTOM_Y) / (528 - 40);
		
		return ReturnValue;
	}
	
	static CGPoint GetRevertedPosition( CGPoint tempPosition )
	{		
		float RevertedPosX_tmp1 = Define.CASTLE_DIFF_MID_POINT - (tempPosition.x - Define.PLAYER_CASTLE_BOTTOM_X);
		float RevertedPosX_tmp2 = 528 - tempPosition.y;
		float RevertedPosX_tmp3 = tempPosition.y - 40;
		
		float RevertedPosX = -RevertedPosX_tmp1 / RevertedPosX_tmp2 * RevertedPosX_tmp3 + tempPosition.x;
		
		CGPoint ReturnValue = CGPoint.ccp(RevertedPosX, 40.0f);

		return ReturnValue;
	}
	

	/**
	 * Refreshes _worldPos from the node, or sets it to (0,0) when no instance is bound. It returns
	 * the field object itself, so a caller that keeps the reference sees later moves.
	 */
	public CGPoint GetPosition(){
		if(_objectInstance!=null){
			_worldPos.set( _objectInstance.getNode().getPositionRef());
		}else{
			_worldPos.set(0.0f, 0.0f);
		}
		return _worldPos;
	}

	public Define.SoldierType GetType(){
		return _type;
	}
	
	public float GetHP(){ 
		return _hp;
	}
	
	/**
	 * state is declared in the base class, so the cast relies on this class storing only
	 * EnemyState values in it.
	 */
	public EnemyState GetState(){
		return (EnemyState) state;
	}
	
	/**
	 * This is the single place that moves the unit. The attached effects, the shadow 2 px below,
	 * the body, the command banner and _worldPos all move together, and the hero-relative slots
	 * are then recomputed. Direct node moves by actions must be followed by a setPosition call, as
	 * the gryphon code does.
	 */
	void setPosition(CGPoint p){
		updateBB();
		_attachedNode.setPosition(p);
		_shadowSprite.setPosition(CGPoint.ccp(p.x, p.y-2));
		_objectInstance.getNode().setPosition(p);
		if( _commandNode != null )
			_commandNode.setPosition(p);
		_worldPos.set(p);
		
		/*
		 * 加一个坐标更新，英雄位置，英雄状态，当前角色是否有排兵布阵的位置, 攻击可选范围
		 */
		UpdatePositionDetails();
	}
	/**
	 * Binds this slot to a new type and spawns it at pos. It resets the flags, HP, speeds and
	 * visuals, and for the hero it also builds the banner, respawn light and flag animation on
	 * first use.
	 */
	public void appear(Define.SoldierType type, CGPoint pos, MainGameLayer layer, int index){	

		// Stops leftovers from the slot's previous life, including the delayed hide() that
		// disappear() schedules on the instance node; otherwise that hide() could fire on the new
		// unit.
		if( _type!=null )
			_explodeInstance[_type.getIndex()].getNode().stopAllActions();
		if( _objectInstance!=null )	
			_objectInstance.getNode().stopAllActions();
		if( _commandNode!=null )
			_commandNode.stopAllActions();
		if (_attachedNode!=null)
			_attachedNode.stopAllActions();
		Index = index;
		// The hero always spawns on the fixed hero row, whatever pos.y is passed in.
		float tempPosY = pos.y;
		if( type == Define.SoldierType.SOLDIER_TYPE_HERO )
			tempPosY = Define.HERO_APPEAR_POS_Y;
		
		standbyEndPos.set(Define.EnemyLowestPosX[ Define.SoldierType.SOLDIER_TYPE_HERO.getIndex() ] + Define.EnemyDiffFromHero[ type.getIndex() ], tempPosY);
		
		float ConvertedDiffX = GetConvertedPositionX(standbyEndPos);
		standbyEndPos.set(standbyEndPos.x + ConvertedDiffX, tempPosY);
		
		DefaultMaxEndPos.set(GetEndPoint(tempPosY));
		startPos.set( pos);
		_type = type;
		_typeIdx = type.getIndex();
		_objectInstance = _enemyInstance[_typeIdx];

		// Temporary value: setPosition(pos) below overwrites it once the instance is bound.
		_worldPos.set(_objectInstance.getNode().getPositionRef());	
		_bb = bb[_typeIdx];
		
		_explodeInstance[_typeIdx].getNode().setVisible(false);
		
		_objectInstance.getNode().setRotation(0);
		if( _type == Define.SoldierType.SOLDIER_TYPE_HERO ){
			// A respawning hero whose countdown is still running stays invisible; update() shows
			// it when HeroDeadCountdown drops below zero.
			if ( (HeroDeadCountdown >= 0) && !HeroIsNewBorn )
				_objectInstance.getNode().setVisible(false);
			else {
				_objectInstance.setPartVisible("H", true);
				_objectInstance.setPartVisible("BT", true);
				_objectInstance.setPartVisible("HL", true);
				_objectInstance.setPartVisible("HR1", true);
				_objectInstance.setPartVisible("HR2", true);
				_objectInstance.getNode().setVisible(true);
			}
		}else {
			_objectInstance.setPartVisible("H", true);
			_objectInstance.setPartVisible("BT", true);
			_objectInstance.setPartVisible("HL", true);
			_objectInstance.setPartVisible("HR1", true);
			_objectInstance.setPartVisible("HR2", true);
			_objectInstance.getNode().setVisible(true);
		}

		_objectInstance.setWholeOpacity(255);

		MainGameLogic logic = MainGameLogic.sharedMainGameLogic();

		// Every unit starts in STANDBY; the hero branch further down switches the hero to STAND.
		state = EnemyState.ENEMY_STANDBY;
		inTeam = inHold = ForwardToHold = BackwardToHold = false;
		GryphonIsAttacking = GryphonIsAttackingEnd = false;
		IsAttackingByGryphon = StartFallingFromSky = HoldTheLineAfterFall = false;
		
		isFiring = isFaint = false;
		rate = 1.0f;
		
		if (_type == Define.SoldierType.SOLDIER_TYPE_HERO )
			Level = logic.GetEnemySkillLevel(Define.UpgradeItem.UPGRADE_HERO);
		else Level = logic.GetEnemySkillLevel(_type);
		
		Define.GameDifficulty difficulty = GameControl.sharedGameControl().getDifficulty();
		if( difficulty == Define.GameDifficulty.EASY )
			rate = 0.75f;
		else if( difficulty == Define.GameDifficulty.NORM )
			rate = 1.0f;
		else if( difficulty == Define.GameDifficulty.HARD )
			rate = 2.0f;
		_hp = GameDataControl.sharedGameDataControl().GetSoldierData(_type, Level, Define.SoldierAbility.SOLDIER_HP );
		// Table HP is halved and then scaled by difficulty. For a table HP of 200, HARD gives 200
		// / 2 * 2 = 200 and EASY gives 200 / 2 * 0.75 = 75.
		_hp = _hp / 2 * rate;
		
		_attackInterval = _fireInterval = _faintInterval = 0.0f;
		_attachedNode.setVisible(true);
		_shadowSprite.setVisible(true);
		
		for( int i=0; i<ENEMY_EFFECT_COUNT; ++i)
			if( _effectSprite[i] != null )
				_effectSprite[i].setVisible(false);

		AttackSpeed = GameDataControl.sharedGameDataControl().GetSoldierData(_type, Level, Define.SoldierAbility.SOLDIER_ATTACK_SPEED );
		moveSpeed = GameDataControl.sharedGameDataControl().GetSoldierData(_type, Level, Define.SoldierAbility.SOLDIER_MOVE_SPEED );
		// Lower rows (larger y) move slower
		float FastestSpeed = moveSpeed * (75 - (pos.y - 40)) / 75;
		// The two terms blend linearly from the full table speed m at y = 40 to 0.846 m at y =
		// 115. For example, at y = 77.5 the result is 0.5 m + 0.423 m = 0.923 m.
		float SlowestSpeed = 0.84615386f * moveSpeed * (pos.y - 40) / 75;
		moveSpeed = FastestSpeed + SlowestSpeed;
		 // heroMoveSpeed is fixed at 17.2 + 10.830769 = 28.030769, whatever the unit's type and
		 // row.
		 FastestSpeed = 17.2f;
		 SlowestSpeed = 10.830769f;
		heroMoveSpeed = FastestSpeed + SlowestSpeed ;
		
		if( _type == Define.SoldierType.SOLDIER_TYPE_HERO ){
			// Created once and reused on every respawn, because the null check skips this block
			// after the first hero appear().
			if( _commandNode == null){
				_commandNode = CCNode.node();
				_commandSprite = CDESprite.sprite();			
				_commandAni = CCAnimation.animation("commandAni", commandActionDelay);
				// The frame order must match Define.CommandType indices, because
				// RunCommandFlagAnimation shows frame Type.getIndex().
				_commandAni.addFrame(CDESpriteFrame.spriteFrame("slogan_forward"));
				_commandAni.addFrame(CDESpriteFrame.spriteFrame("slogan_backward"));
				_commandAni.addFrame(CDESpriteFrame.spriteFrame("slogan_charge"));
				_commandAni.addFrame(CDESpriteFrame.spriteFrame("slogan_retreat"));
				_commandAni.addFrame(CDESpriteFrame.spriteFrame("slogan_hold"));
				_commandAni.addFrame(CDESpriteFrame.spriteFrame("slogan_focusfire"));
				_commandAni.addFrame(CDESpriteFrame.spriteFrame("slogan_hellfire"));
				_commandAni.addFrame(CDESpriteFrame.spriteFrame("slogan_attack"));
				_commandAni.addFrame(CDESpriteFrame.spriteFrame("slogan_assassin"));		
				
				_commandSprite.addAnimation(_commandAni);	
								
				_commandNode.addChild(_commandSprite, 1);
				layer.gameNode.addChild(_commandNode, 500);
				
				// Timeline of 3.5 s in total: show, grow to full scale over 0.5 s, bob 5 px up and
				// down twice over 2 s, shrink to half size while fading over 1 s, then hide.
				commandAction = CCSequence.actions( 
						CCShow.action_2(), CCScaleTo.action(commandActionDelay*5, 1.0f), CCMoveBy.action_3( commandActionDelay*5, CGPoint.ccp(0, 5)), 
						CCMoveBy.action_3( commandActionDelay*5, CGPoint.ccp(0, -5)), 
						CCMoveBy.action_3( commandActionDelay*5, CGPoint.ccp(0, 5)), 
						CCMoveBy.action_3( commandActionDelay*5, CGPoint.ccp(0, -5)), 
						CCSpawn.actions( CCScaleTo.action( commandActionDelay*10, 0.5f), CCFadeOut.action_3(commandActionDelay*10)),
						CCHide.action_2());
			}

			_commandNode.setRotation(0.0f);
			_commandNode.setVisible(true);
			// The respawn glow is created once. update() runs bornLightAction when the hero's
			// countdown ends.
			if( _bornLightSprite==null ){
				_bornLightSprite = CDESprite.sprite();				
				bornLightAnimation = CCAnimation.animation("BORNLIGHT", 0.2f); 
				bornLightAnimation.addFrame(CDESpriteFrame.spriteFrame("resurrect_1"));	
				bornLightAnimation.addFrame(CDESpriteFrame.spriteFrame("resurrect_2"));	
				bornLightAnimation.addFrame(CDESpriteFrame.spriteFrame("resurrect_3"));	
				
				layer.gameNode.addChild(_bornLightSprite , 4);
				_bornLightSprite.setVisible(false);
				
				bornLightAction = CCSequence.actions(CCShow.action_2(), CCAnimate.action(bornLightAnimation), CCHide.action_2());
			}
			
			if( flagAction == null ){
				flagAnimation = CCAnimation.animation("FLAG", 0.1f); 
				flagAnimation.addFrame(CDESpriteFrame.spriteFrame("VHR1a_r"));
				flagAnimation.addFrame(CDESpriteFrame.spriteFrame("VHR1b_r"));
				flagAnimation.addFrame(CDESpriteFrame.spriteFrame("VHR1c_r"));
				flagAnimation.addFrame(CDESpriteFrame.spriteFrame("VHR1d_r"));
				flagAction =  CCRepeatForever.action(CCAnimate.action(flagAnimation));
			}
		}

		// This call needs _type, _typeIdx and _objectInstance to be set already, because
		// setPosition moves the instance and UpdatePositionDetails indexes the offset table with
		// _typeIdx.
		setPosition(pos);
		FlipCharacter();
		setAnimation(animNW[_typeIdx], true, true);
		if( _type == SoldierType.SOLDIER_TYPE_KNIGHT )
			_effectSprite[ENEMY_EFFECT_KNIGHT].setVisible(false);

		if( _type == Define.SoldierType.SOLDIER_TYPE_GRYPHON ){
			if( GryphonWingAction == null ){
				GryphonWingAnimation = CCAnimation.animation("WING", 0.1f);
				GryphonWingAnimation.addFrame(CDESpriteFrame.spriteFrame("GW1"));
				GryphonWingAnimation.addFrame(CDESpriteFrame.spriteFrame("GW2"));
				GryphonWingAction =  CCRepeatForever.action(CCAnimate.action(GryphonWingAnimation));				
			}
			// The draw order comes from the row, so lower rows (smaller y) draw in front. A
			// gryphon adds 100 to sit above ground units: at y = 80 it gets z 340 with its effects
			// at 341, while a ground unit there gets 240 and 241.
			_layer.gameNode.reorderChild(_objectInstance.getNode(), (int) (320-pos.y +100));
			_layer.gameNode.reorderChild(_attachedNode , (int) (320-pos.y +1+100));
			_objectInstance.setPartAction("BT", GryphonWingAction.copy());

		}else if( _type == Define.SoldierType.SOLDIER_TYPE_HERO){

			// The hero uses a fixed z of 248, with its effects at 249.
			_layer.gameNode.reorderChild(_objectInstance.getNode(),  248);
			_layer.gameNode.reorderChild(_attachedNode , 249);
			state = EnemyState.ENEMY_STAND;
			
			_bornLightSprite.setPosition(pos);
			_shadowSprite.setPosition(CGPoint.ccp(pos.x, pos.y-2));
			// The shadow stays hidden while the respawn countdown runs.
			if ( HeroDeadCountdown<0 )
				_shadowSprite.setVisible(true);
			else _shadowSprite.setVisible(false);
			if ( HeroIsNewBorn )
				_objectInstance.setPartAction("HR1", flagAction.copy());
		} else {
			_layer.gameNode.reorderChild(_objectInstance.getNode(), (int) (320-pos.y));
			_layer.gameNode.reorderChild(_attachedNode , (int) (320-pos.y+1));
		}
	}
	/**
	 * Starts the type-specific death: a sound (none for assassins), the DISAPPEAR state, cleared
	 * effects, a death effect, and a delayed call to hide() on the instance node. hide() is called
	 * by name, so renaming it breaks the cleanup.
	 */
	void disappear(){
		if (_type == Define.SoldierType.SOLDIER_TYPE_GRYPHON)
			SoundMgr.sharedSoundMgr().playSound(Define.SE_GryphonDie);
		else if (_type == Define.SoldierType.SOLDIER_TYPE_CATAPULT)
			SoundMgr.sharedSoundMgr().playSound(Define.SE_Crack);
		else if(_type != Define.SoldierType.SOLDIER_TYPE_ASSASSIN)
			SoundMgr.sharedSoundMgr().playSound(Define.SE_Blood);

		// In DISAPPEAR, the update methods advance the death-effect instance instead of the body.
		state = EnemyState.ENEMY_DISAPPEAR;

		if( _commandSprite != null ){
			_commandSprite.stopAllActions();
			_commandSprite.setVisible(false);
		}
		
		isFiring = false;
		_effectSprite[ENEMY_EFFECT_FIRE].stopAllActions();
		_effectSprite[ENEMY_EFFECT_FIRE].setVisible(false);
		isFaint = false;
		_effectSprite[ENEMY_EFFECT_FAINT].stopAllActions();
		_effectSprite[ENEMY_EFFECT_FAINT].setVisible(false);
		if( _type == Define.SoldierType.SOLDIER_TYPE_KNIGHT )
			_effectSprite[ENEMY_EFFECT_KNIGHT].setVisible(false);

			if ( _type == Define.SoldierType.SOLDIER_TYPE_ASSASSIN ){
				// Fade in over 0.01 s, hold for 0.29 s and fade out over 0.7 s, which is 1.0 s in
				// total and matches the 1.0 s delay before hide().
				CCAction action = CCSequence.actions( CCFadeIn.action_3(0.01f), CCDelayTime.action_3(0.29f), CCFadeOut.action_3(0.7f));
				_objectInstance.setPartAction("H", action.copy());
				_objectInstance.setPartAction("BT", action.copy());
				_objectInstance.setPartAction("BL", action.copy());
				_objectInstance.setPartAction("HL", action.copy());
				_objectInstance.setPartAction("HR2", action.copy());
				_objectInstance.setPartAction("LL", action.copy());
				_objectInstance.setPartAction("LR", action.copy());
				
				_objectInstance.getNode().runAction(CCSequence.actions(CCDelayTime.action_3(1.0f), CCCallFunc
				.action(this,"hide")));				
			} else if (_type == Define.SoldierType.SOLDIER_TYPE_CATAPULT )
			{
				// The catapult plays its own death animation, and UpdateEnemy keeps updating the
				// body during DISAPPEAR for this type only; hide() follows after 1.5 s.
				_objectInstance.setAnimation("NDC", false, true);
				_objectInstance.getNode().runAction(CCSequence.actions(CCDelayTime.action_3(1.5f), CCCallFunc
						.action(this,"hide")));
			}
			else if (_type == Define.SoldierType.SOLDIER_TYPE_KNIGHT )
			{
				_objectInstance.setPartVisible("H", false);
				_objectInstance.setPartVisible("HL", false);
				_objectInstance.setPartVisible("HR1", false);
				_objectInstance.setPartVisible("HR2", false);
				_explodeInstance[_typeIdx].getNode().setVisible(true);
				_explodeInstance[_typeIdx].getNode().setPosition(CGPoint.ccp(0, 20));
				_explodeInstance[_typeIdx].setAnimation("ND", false, false);
				CCAction action = CCSequence.actions( CCFadeIn.action_3(0.01f), CCDelayTime.action_3(0.3f), CCFadeOut.action_3(0.3f));
				_explodeInstance[_typeIdx].setPartOpacity("E2", 255);
				_explodeInstance[_typeIdx].setPartOpacity("E3a", 255);
				_explodeInstance[_typeIdx].setPartOpacity("E4", 255);
				_explodeInstance[_typeIdx].setPartOpacity("E5", 255);
				_explodeInstance[_typeIdx].setPartAction("E1", action.copy());
				_explodeInstance[_typeIdx].setPartAction("E1", CCScaleTo.action(0.3f, 2.0f));
				_explodeInstance[_typeIdx].setPartAction("E3a", action.copy());
				_explodeInstance[_typeIdx].setPartAction("E4", action.copy());
				_explodeInstance[_typeIdx].setPartAction("E5", action.copy());
				// The knight's hide() runs after two 1.0 s delays, so 2.0 s after death.
				_objectInstance.getNode().runAction(CCSequence.actions(CCDelayTime.action_3(1.0f), CCDelayTime.action_3(1.0f), CCCallFunc
						.action(this,"hide")));
			} else if (_type == Define.SoldierType.SOLDIER_TYPE_GRYPHON ){
				_explodeInstance[_typeIdx].getNode().setVisible(true);
				_explodeInstance[_typeIdx].getNode().setPosition(CGPoint.ccp(0, 20));
				_explodeInstance[_typeIdx].setAnimation("ND", false, false);
				CCAction action = CCSequence.actions( CCFadeIn.action_3(0.01f), CCDelayTime.action_3(0.3f), CCFadeOut.action_3(0.3f));
				// The gryphon's debris parts are set to opacity 0, so only part E1 shows; hide()
				// follows after 1.0 s.
				_explodeInstance[_typeIdx].setPartOpacity("E2", 0);
				_explodeInstance[_typeIdx].setPartOpacity("E3a", 0);
				_explodeInstance[_typeIdx].setPartOpacity("E4", 0);
				_explodeInstance[_typeIdx].setPartOpacity("E5", 0);
				_explodeInstance[_typeIdx].setPartAction("E1", action.copy());
				_explodeInstance[_typeIdx].setPartAction("E1", CCScaleTo.action(0.3f, 2.0f));
				_objectInstance.getNode().runAction(CCSequence.actions(CCDelayTime.action_3(1.0f),  CCCallFunc
						.action(this,"hide")));
			} else {
				_objectInstance.setPartVisible("H", false);
				_objectInstance.setPartVisible("BT", false);
				_objectInstance.setPartVisible("HL", false);
				_objectInstance.setPartVisible("HR1", false);
				_objectInstance.setPartVisible("HR2", false);
				_explodeInstance[_typeIdx].getNode().setVisible(true);
				_explodeInstance[_typeIdx].getNode().stopAllActions();
				_explodeInstance[_typeIdx].getNode().setPosition(CGPoint.ccp(0, 0));
				_explodeInstance[_typeIdx].setAnimation("ND", false, false);
				CCAction action = CCSequence.actions( CCFadeIn.action_3(0.01f), CCDelayTime.action_3(0.3f), CCFadeOut.action_3(0.3f));
				_objectInstance.setPartOpacity("E2", 255);
				_objectInstance.setPartOpacity("E3a", 255);
				_objectInstance.setPartOpacity("E4", 255);
				_objectInstance.setPartOpacity("E5", 255);
				_explodeInstance[_typeIdx].setPartAction("E1", action.copy());
				_explodeInstance[_typeIdx].setPartAction("E1", CCScaleTo.action(0.3f, 2.0f));
				_explodeInstance[_typeIdx].setPartAction("E3a", action.copy());
				_explodeInstance[_typeIdx].setPartAction("E4", action.copy());
				_explodeInstance[_typeIdx].setPartAction("E5", action.copy());
				// Other types wait 1 s, rotate to -90 degrees over 1 s, wait 1 s more and then
				// hide, so 3 s in total.
				_objectInstance.getNode().runAction(CCSequence.actions(CCDelayTime.action_3(1.0f), CCRotateTo.action(1.0f, -90), CCDelayTime.action_3(1.0f), CCCallFunc
						.action(this,"hide")));			
			}
	}
	/**
	 * Stops the body's actions, including any queued hide(), hides every visual, resets each death
	 * effect's E1 part to scale 1, and clears the data. For the hero, ResetData switches the state
	 * back to STAND, and the hero's respawn countdown starts.
	 */
	public void hide(){
		if(_objectInstance!=null){
			_objectInstance.getNode().stopAllActions();
			_objectInstance.getNode().setVisible(false);
		}
		
		if( _attachedNode != null )
			_attachedNode.setVisible(false);
		if ( _shadowSprite != null )
			_shadowSprite.setVisible(false);
		for( int i=0; i<Define.TOTAL_SOLDIER_TYPE; ++i ){
			_explodeInstance[i].getNode().stopAllActions();
			// The death effects scale E1 up to 2, so it is reset here before the instance is used
			// again.
			_explodeInstance[i].setPartScale("E1", 1.0f);
			_explodeInstance[i].getNode().setVisible(false);
		}
		state = EnemyState.ENEMY_HIDE;
		ResetData();
		if( _type== SoldierType.SOLDIER_TYPE_HERO ){
			HeroIsNewBorn = false;
			// The hero waits HeroShownCountdown seconds, and then CreateEnemyHero asks the layer
			// to bring it back.
			HeroDeadCountdown = HeroShownCountdown;
			_layer.CreateEnemyHero();
		}
	}


	/**
	 * Subtracts Damage and returns the HP that is left, which can be negative. At zero or below it
	 * pays out rewards, breaks every targeting link, starts disappear() and tells the layer about
	 * the death.
	 */
	public float hurt(float Damage){
		if ( _type == Define.SoldierType.SOLDIER_TYPE_HERO ){
			// The hero takes no damage while it stands on the castle row.
			if( _worldPos.y != Define.ENEMY_HERO_CASTLE_POINT_Y )
				_hp -= Damage;
		}else{
			_hp -= Damage;
		}
		if(_hp<=0){
			setAnimation(animNW[_typeIdx], true, true);
		
			int Money = (int) GameDataControl.sharedGameDataControl().GetSoldierData(_type, Level, Define.SoldierAbility.SOLDIER_KILLED_MONEY);
			int Score = (int) GameDataControl.sharedGameDataControl().GetSoldierData(_type, Level, Define.SoldierAbility.SOLDIER_KILLED_SCORE);

			int GainMoneySkillLevel = MainGameLogic.sharedMainGameLogic().GetSkillLevel(Define.UpgradeItem.UPGRADE_MONEY_EARN_SPEED);
				// The kill money is scaled by the player's money-upgrade ratio. For example, Money
				// 10 with a ratio of 1.5 pays 15.
				float GainMoneyRatio = Define.MoneyGainData[GainMoneySkillLevel];
			
			MainGameLogic.sharedMainGameLogic().SetMoney((int) (Money * GainMoneyRatio)); 
			MainGameLogic.sharedMainGameLogic().SetScore(Score);
			_objectInstance.getNode().stopAllActions();
			disappear();
			
			SoldierLayer targetSoldier = null;
			// Frees the soldier this unit was fighting. 999 stands for the player hero.
			if ( AttackTargetIndex == 999 ) {
				targetSoldier = _layer.GetHero();
				targetSoldier.isAttacking = false;
				targetSoldier.AttackingByEnemyID = -1;
			} else if( AttackTargetIndex != -1 )
			{
				targetSoldier =  _layer.GetSoldier(AttackTargetIndex);
				targetSoldier.isAttacking = false;
				targetSoldier.AttackingByEnemyID = -1;
			}
			// Clears every player soldier whose target was this unit's Index, so none of them
			// keeps attacking an empty slot.
			for ( int i=0; i<Define.MAX_SOLDIER_COUNT; i++ )
			{
				SoldierLayer Soldiers = _layer.GetSoldier(i);
				if ( Soldiers.AttackTargetIndex == Index )
				{
					Soldiers.AttackTargetIndex = -1;
					Soldiers.isAttacking = false;
				}
			}
			if (_type != Define.SoldierType.SOLDIER_TYPE_HERO )
			{
				if ( _type == Define.SoldierType.SOLDIER_TYPE_GRYPHON )
				{
					MainGameLogic.sharedMainGameLogic().HaveEnemyGryphon = false;
					GryphonAttackEnd();
					// If the dead gryphon was carrying a soldier above its starting row, that
					// soldier falls and takes this gryphon's AttackDamage; otherwise no fall
					// damage is applied.
					if ( AttackTargetIndex != -1 )
					{
						if ( (targetSoldier.GetPosition().y > targetSoldier.PosBeforeGryphonAttack.y) && (targetSoldier.PosBeforeGryphonAttack.y > 0))
						{
							targetSoldier.EnemyGryphonAttackDamage = AttackDamage;
							targetSoldier.StartFallingFromSky = true;
						}
						else targetSoldier.EnemyGryphonAttackDamage = 0;
						targetSoldier.IsAttackingByGryphon = false;
						
						
					}
					AttackTargetIndex = -1;
					GryphonIsAttackingEnd = false;				
				}
				_layer.EnemyDead();
			}
			else		
			{
				HeroIsDead = true;
				_layer.EnemyHeroDead();
			}
		}

		return _hp;
	}

	
	
	/**
	 * Starts the attack animation, or for a gryphon with a target its dive. It clears isStanding
	 * and isWalking at the end, so the movement code in the next frame decides the animation
	 * again.
	 */
	void setAttack(){
		if( AttackTargetIndex != -1 || _worldPos.x <= maxEndPos.x ||
				(_type == Define.SoldierType.SOLDIER_TYPE_GRYPHON && _worldPos.x > maxEndPos.x && AttackTargetIndex != -1	)){
			
			if( _type == Define.SoldierType.SOLDIER_TYPE_GRYPHON && _worldPos.x > maxEndPos.x && AttackTargetIndex != -1	){
				SoldierLayer TargetSoldier;
				int AttackType = 0;
				
				CGPoint TargetPosition = null;
				
				if( AttackTargetIndex != -1 )
				{
					
					if ( AttackTargetIndex == 999 )
						TargetSoldier = _layer.GetHero();
					else TargetSoldier = _layer.GetSoldier(AttackTargetIndex);
						
					TargetPosition = TargetSoldier.GetPosition();
					// The gryphon drops a target that lies to its right, or a player hero standing
					// on the hero castle row.
					if  ( (TargetPosition.x > _worldPos.x ) || (TargetPosition.y == Define.HERO_CASTLE_POINT_Y && AttackTargetIndex == 999) )
					{
						AttackTargetIndex = -1;
						return;
					}
					
					// A gryphon target is fought in place with the attack animation instead of a
					// dive.
					if( TargetSoldier.GetType() == Define.SoldierType.SOLDIER_TYPE_GRYPHON )
						AttackType = 1;
					
				}
				else if ( _worldPos.x <= maxEndPos.x ) 
					{
						AttackType = 1;
						AttackTargetIndex = -1;
					}
				
				
				
				
				if( AttackType == 0 && GryphonIsAttacking == false )
				{
					CGPoint FlyUpPos = CGPoint.ccp( TargetPosition.x - 100, _worldPos.y );
					
					// After the grab the gryphon climbs to a point 100 px left of the target. If
					// that would pass maxEndPos, it climbs to maxEndPos instead.
					if ( (TargetPosition.x - maxEndPos.x) <100 )
						FlyUpPos.set( maxEndPos);
					
					float Rotation = -45;
					
					CCAction GryphonAttackAction ;
					_objectInstance.getNode().stopAllActions();
					// The dive moves the node directly. GryphonAttackGetTarget and
					// GryphonAttackEnd resync the logical position at the grab and at the end. The
					// three rotations add up to -180 degrees.
					GryphonAttackAction = CCSequence.actions(CCRotateBy.action(0.1f, Rotation),
					CCMoveTo.action(0.5f, CGPoint.ccp( TargetPosition.x - 10,TargetPosition.y)),
					CCDelayTime.action_3(0.1f),
					CCCallFunc.action(this, "GryphonAttackGetTarget"),
					CCRotateBy.action(0.1f, Rotation*2),
					CCMoveTo.action(0.5f, FlyUpPos),
					CCCallFunc.action(this, "GryphonAttackEnd"),
					CCRotateBy.action(0.1f, Rotation));
					
					_objectInstance.getNode().runAction(GryphonAttackAction);
					
				} else if ( AttackType == 1 )
				{
					setAnimation(animNS[_typeIdx], false, true);
					setAnimation(animNA[_typeIdx], false, true);
				}				
				
			} else
			{
				setAnimation(animNS[_typeIdx], false, true);
				setAnimation(animNA[_typeIdx], false, true);
			}
		}else{
				// A ranged unit in its command state keeps attacking with no target. Otherwise the
				// standing loop starts only when the movement code has not already chosen an
				// animation.
				if(isAttacking == true && AttackTargetIndex == -1 && ( state == EnemyState.ENEMY_FOCUS || state ==  EnemyState.ENEMY_HELLFIRE || state == EnemyState.ENEMY_ATTACKGROUND )){
					setAnimation(animNS[_typeIdx], false, true);
					setAnimation(animNA[_typeIdx], false, true);
				}else if(isStanding==false && isWalking==false){
					
					setAnimation(animNS[_typeIdx], true, true);
			}
		}
		isStanding = false;
		isWalking = false;
	}
	
	/**
	 * Runs at the bottom of the dive. It copies the node position into the logical position and
	 * marks a live, non-gryphon target as carried, saving the row it must fall back to.
	 */
	public void GryphonAttackGetTarget()
	{
		CGPoint GryphonPosition = _objectInstance.getNode().getPosition();
		setPosition(GryphonPosition);
		
		GryphonIsAttacking = true;
		GryphonIsAttackingEnd = false;
		
		SoldierLayer SoldierTarget;
		if ( AttackTargetIndex == 999 )
			SoldierTarget = _layer.GetHero();
		else SoldierTarget = _layer.GetSoldier(AttackTargetIndex);
		
		if( SoldierTarget.GetType() != null && SoldierTarget.GetType() != Define.SoldierType.SOLDIER_TYPE_GRYPHON 
				&& SoldierTarget.GetHP() > 0 )
		{
			SoldierTarget.IsAttackingByGryphon = true;
			SoldierTarget.PosBeforeGryphonAttack.set( SoldierTarget.GetPosition());
		}
	}
	
	/**
	 * Runs at the top of the climb. It resyncs the position and returns the gryphon to STANDBY;
	 * UpdateGryphon then sees GryphonIsAttackingEnd and drops the soldier.
	 */
	public void GryphonAttackEnd()
	{
		CGPoint GryphonPosition = _objectInstance.getNode().getPosition();
		setPosition(GryphonPosition);
		
		GryphonIsAttackingEnd = true;
		GryphonIsAttacking = false;
		isAttacking = false;
		isStanding = false;
		isWalking = false;
		state = EnemyState.ENEMY_STANDBY;
	}
	
	
	/**
	 * The per-frame entry point. It does nothing while the game is paused, and it keeps the effect
	 * node on the unit even after death so that death effects stay in place.
	 */
	public void update( float dt, MainGameLayer layer ){
		if( MainGameLogic.sharedMainGameLogic().isGameProcessing == false )
			return;

		_attachedNode.setPosition(_worldPos);

		if ( _hp <= 0 )
			return;
		
		MainGameLogic logic = MainGameLogic.sharedMainGameLogic();

		// Stats come from the current level every frame, so upgrades reach living units. The
		// hero's own Level is replaced in UpdateHero.
		Level = logic.GetEnemySkillLevel(_type);
		AttackDamage = GameDataControl.sharedGameDataControl().GetSoldierData(_type, Level, Define.SoldierAbility.SOLDIER_POWER );
		AttackSpeed = GameDataControl.sharedGameDataControl().GetSoldierData(_type, Level, Define.SoldierAbility.SOLDIER_ATTACK_SPEED );
		AttackRange = GameDataControl.sharedGameDataControl().GetSoldierData(_type, Level, Define.SoldierAbility.SOLDIER_ATTACK_RANGE );
		
		UpdatePositionDetails();
		
		// While the dead hero counts down, its state is forced to HIDE. When the count passes
		// below zero, the hero stands, the countdown is set to -1 and the respawn glow plays.
		if ( HeroDeadCountdown > 0 && HeroIsDead && _type ==  Define.SoldierType.SOLDIER_TYPE_HERO)
		{
			HeroDeadCountdown -= dt;
			if ( HeroDeadCountdown < 0 )
			{
				state = EnemyState.ENEMY_STAND;
				HeroDeadCountdown = -1;
				
		        _bornLightSprite.setVisible(true);
		        _bornLightSprite.runAction(bornLightAction);
			}
			else {
				state = EnemyState.ENEMY_HIDE;
			}
		}
			
		// A unit dropped by a gryphon descends 10 px per frame and is clamped at its old row. For
		// example, from y = 130 to a row at 80 it takes five frames, and the next frame applies
		// three times PlayerGryphonAttackDamage and schedules a HOLD.
		if ( StartFallingFromSky ) 
		{
	        UpdatePositionDetails();
			
			if ( (_worldPos.y > PosBeforeGryphonAttack.y) && (PosBeforeGryphonAttack.y > 0)  )
			{
				setPosition(CGPoint.ccp(_worldPos.x, _worldPos.y - 10));
				if ( _worldPos.y < PosBeforeGryphonAttack.y )
					setPosition(CGPoint.ccp(_worldPos.x, PosBeforeGryphonAttack.y));
				
			} else
			{
				hurt(PlayerGryphonAttackDamage * 3);
				PosBeforeGryphonAttack.set(0, 0); 
				
				StartFallingFromSky = false;
				HoldTheLineAfterFall = true;
			}
		} else 
		{
			if(_type == Define.SoldierType.SOLDIER_TYPE_HERO){
				// A hero with a countdown still running is left hidden and is not updated.
				if( HeroDeadCountdown < 0  ){				
					HeroIsDead = false;
					
					_objectInstance.getNode().setVisible(true);
					UpdateHero(dt, layer);
				}
			}else if(_type == Define.SoldierType.SOLDIER_TYPE_GRYPHON){
				UpdateGryphon(dt, layer);
			}else{
				UpdateEnemy(dt, layer);
			}			
		}
	}
	
	/**
	 * Refreshes the hero snapshot and recomputes this unit's formation slot, its own position
	 * projected to the y = 40 line, and its castle-reach limit maxEndPos.
	 */
	void UpdatePositionDetails()
	{
		Hero = _layer.GetEnemyHero();
		HeroState = _layer.GetEnemyHeroState();
		HeroPosition.set(_layer.GetEnemyHeroPosition());
		// While the hero sits on the castle point, the formation is based on the fixed table x
		// instead of the projected hero position.
		if( HeroPosition.y == Define.ENEMY_HERO_CASTLE_POINT_Y ) 
			HeroLowestPosX = Define.EnemyLowestPosX[ Define.SoldierType.SOLDIER_TYPE_HERO.getIndex() ];
		else HeroLowestPosX = GetRevertedPosition(HeroPosition).x;
		EnemyLowestPosition.set(HeroLowestPosX + Define.EnemyDiffFromHero[_typeIdx], _worldPos.y); 
		float EnemyInTeamConvertedDiffX = GetConvertedPositionX(EnemyLowestPosition);
		EnemyInTeamPosition.set( EnemyLowestPosition.x + EnemyInTeamConvertedDiffX, _worldPos.y );
		if( _type == Define.SoldierType.SOLDIER_TYPE_GRYPHON ){
			EnemyCurrentLowestPosition.set(_worldPos);
			// A gryphon uses a fixed reach x of 35, and its raw position stands in for the
			// projected one.
			maxEndPos.set(35.0f, _worldPos.y);
		} else if( _type == Define.SoldierType.SOLDIER_TYPE_ASSASSIN ) {
			EnemyCurrentLowestPosition.set(GetRevertedPosition(_worldPos));
			// An assassin gets no AttackRange bonus, so it must reach the castle edge itself.
			maxEndPos.set(DefaultMaxEndPos.x, _worldPos.y);
		} else {
			EnemyCurrentLowestPosition.set(GetRevertedPosition(_worldPos));
			maxEndPos.set(DefaultMaxEndPos.x + AttackRange, _worldPos.y);
		}
	}
	
	/**
	 * The hero's state machine. Each state runs a movement rule, and most also show the matching
	 * command banner through RunCommandFlagAnimation, which acts only when the command changes.
	 * The hero's state is read by other enemies through the layer.
	 */
	void UpdateHero(float dt, MainGameLayer layer) {
		MainGameLogic logic = MainGameLogic.sharedMainGameLogic();
		Level = logic.GetEnemySkillLevel(Define.UpgradeItem.UPGRADE_HERO);
		
		boolean isEnemyAttacking = layer.GetIsEnemyAttacking();			
		if( _worldPos.y == Define.ENEMY_HERO_CASTLE_POINT_Y && _objectInstance.getNode().getVisible()  ) {
			_shadowSprite.setVisible(true);
			setAnimation(animNS[_typeIdx], true, true);
		} else
				_shadowSprite.setVisible(false);
		_shadowSprite.setVisible(true);
		
		// Below the castle row, a standing or advancing hero looks for targets and, when it finds
		// one, stands instead of walking.
		if(_worldPos.y < Define.ENEMY_HERO_CASTLE_POINT_Y && ( state == ( EnemyState.ENEMY_STAND	) || state == EnemyState.ENEMY_MOVE_FORWARD 
				|| state == EnemyState.ENEMY_STANDBY ) ){
			GetAttackTarget(layer);
			
			if	( AttackTargetIndex > -1 )
				
				setAnimation(animNS[_typeIdx], true, true);
		}
		
		if( state == EnemyState.ENEMY_HIDE ){
			isAttacking = false;
			isWalking = false;
			isStanding = false;
			FlipCharacter();
		}else if( state == EnemyState.ENEMY_STAND ){
			isAttacking = false;
			isWalking = false;
			FlipCharacter();
			setAnimation(animNS[_typeIdx], true, true);
			isStanding = true;
		}else if( state == EnemyState.ENEMY_STANDBY ){
			isAttacking = false;
			isStanding = false;
			FlipCharacter();			
			RunCommandFlagAnimation(Define.CommandType.COMMAND_FORWARD);		
			// A hero leaving the castle is first put on the hero row at AppearPoint.
			if ( _worldPos.y > Define.HERO_APPEAR_POS_Y ) 
				setPosition(CGPoint.ccp(AppearPoint.x, Define.HERO_APPEAR_POS_Y));	
			GetAttackTarget(layer);
			// Walks left at heroMoveSpeed and snaps when it passes the stop point. For example,
			// from x = 200 with dt = 0.5 the step reaches 185.98, which is below a stop point of
			// 190, so the hero snaps to 190.
			if( _worldPos.x > standbyEndPos.x ){
				setAnimation(animNW[_typeIdx], true, true);
				isWalking = true;
				isStanding = false;
				setPosition(CGPoint.ccp(_worldPos.x-heroMoveSpeed*dt , _worldPos.y));		
				if( _worldPos.x < standbyEndPos.x)
					setPosition(standbyEndPos);
			}else if(isEnemyAttacking == true && AttackTargetIndex == -1){
				setAnimation(animNS[_typeIdx], true, true);
				isStanding = true;
				isWalking = false;

				
			}else{
				state = EnemyState.ENEMY_MOVE_FORWARD;
			}
		}else if( state == EnemyState.ENEMY_MOVE_FORWARD ){
			isAttacking = false;

			if( _worldPos.x > standbyEndPos.x ){
				state = EnemyState.ENEMY_STANDBY;
			}else{
				FlipCharacter();
				RunCommandFlagAnimation(Define.CommandType.COMMAND_FORWARD);
				GetAttackTarget(layer);
				if( ! isEnemyAttacking  &&	AttackTargetIndex == -1	) {								
					setAnimation(animNW[_typeIdx], true, true);
					isWalking = true;
					isStanding = false;
					// A forward march ends at HeroMaxEndPos. Past that point, or with a fight
					// going on, the hero stands.
					if( _worldPos.x > HeroMaxEndPos.x ){
						setPosition(CGPoint.ccp(_worldPos.x-heroMoveSpeed*dt , _worldPos.y));		
						if( _worldPos.x < HeroMaxEndPos.x)
							setPosition(HeroMaxEndPos);
					}else{
						setAnimation(animNS[_typeIdx], true, true);
						isStanding = true;
						isWalking = false;
					}											
				} else {
					setAnimation(animNS[_typeIdx], true, true);
					isStanding = true;
					isWalking = false;
				}
			}
		}else if( state == EnemyState.ENEMY_MOVE_BACKWARD ){
			isAttacking = false;
			UnFlipCharacter();
			RunCommandFlagAnimation(Define.CommandType.COMMAND_BACKWARD);
			// The hero walks right until it passes HeroStartPos.x, then snaps onto the castle
			// point, stands, and clears the layer's command flag.
			if( _worldPos.x > HeroStartPos.x || _worldPos.y == Define.ENEMY_HERO_CASTLE_POINT_Y  ){			
				FlipCharacter();
				setPosition(CGPoint.ccp(Define.ENEMY_HERO_CASTLE_POINT_X, Define.ENEMY_HERO_CASTLE_POINT_Y));
				state = EnemyState.ENEMY_STAND;	
				layer.UpdateEnemyCommandFlag(null);
			}else{
				setAnimation(animNW[_typeIdx], true, true);
				isWalking = true;
				isStanding = false;
				setPosition(CGPoint.ccp(_worldPos.x+heroMoveSpeed*dt , _worldPos.y));		
			}			
		}else if( state == EnemyState.ENEMY_CHARGE ){
			isAttacking = false;
			FlipCharacter();	
			RunCommandFlagAnimation(Define.CommandType.COMMAND_CHARGE);
			setAnimation(animNS[_typeIdx], true, true);
			isStanding = true;
			isWalking = false;
		}else if( state == EnemyState.ENEMY_RETREAT ){
			isAttacking = false;
			RunCommandFlagAnimation(Define.CommandType.COMMAND_RETREAT);
			if( _worldPos.x > HeroStartPos.x || _worldPos.y == Define.ENEMY_HERO_CASTLE_POINT_Y){
				setPosition(CGPoint.ccp(Define.ENEMY_HERO_CASTLE_POINT_X, Define.ENEMY_HERO_CASTLE_POINT_Y));
				state = EnemyState.ENEMY_STAND;
				layer.UpdateEnemyCommandFlag(null);
			}else{
				UnFlipCharacter();
				setAnimation(animNW[_typeIdx], true, true);
				setPosition(CGPoint.ccp(_worldPos.x+heroMoveSpeed*dt , _worldPos.y));	
				isWalking = true;
				isStanding = false;
			}
		}else if( state == EnemyState.ENEMY_HOLD ){
			isAttacking = false;
			isWalking = false;
			FlipCharacter();
			RunCommandFlagAnimation(Define.CommandType.COMMAND_HOLD);
			// The hold and command states share one rule: walk left to standbyEndPos if still
			// right of it and below the castle row, then stand.
			if( _worldPos.x > standbyEndPos.x && _worldPos.y < Define.ENEMY_HERO_CASTLE_POINT_Y ){
				setAnimation(animNW[_typeIdx], true, true);
				setPosition(CGPoint.ccp(_worldPos.x-heroMoveSpeed*dt , _worldPos.y));		
				if( _worldPos.x < standbyEndPos.x)
					setPosition(standbyEndPos);
			} else {
				setAnimation(animNS[_typeIdx], true, true);
				isStanding = true;
				isWalking = false;
			}
		}else if( state == EnemyState.ENEMY_FOCUS ){
			FlipCharacter();
			RunCommandFlagAnimation(Define.CommandType.COMMAND_FOCUS);
			if( _worldPos.x > standbyEndPos.x && _worldPos.y < Define.ENEMY_HERO_CASTLE_POINT_Y ){
				setAnimation(animNW[_typeIdx], true, true);
				setPosition(CGPoint.ccp(_worldPos.x-heroMoveSpeed*dt , _worldPos.y));		
				if( _worldPos.x < standbyEndPos.x)
					setPosition(standbyEndPos);
			} else {
				setAnimation(animNS[_typeIdx], true, true);
				isStanding = true;
			}
		}else if( state == EnemyState.ENEMY_HELLFIRE ){
			FlipCharacter();
			RunCommandFlagAnimation(Define.CommandType.COMMAND_HELLFIRE);
			if( _worldPos.x > standbyEndPos.x && _worldPos.y < Define.ENEMY_HERO_CASTLE_POINT_Y ){
				setAnimation(animNW[_typeIdx], true, true);
				setPosition(CGPoint.ccp(_worldPos.x-heroMoveSpeed*dt , _worldPos.y));		
				if( _worldPos.x < standbyEndPos.x)
					setPosition(standbyEndPos);
			} else {
				setAnimation(animNS[_typeIdx], true, true);
				isStanding = true;
			}
		}else if( state == EnemyState.ENEMY_ATTACKGROUND ){
			FlipCharacter();
			RunCommandFlagAnimation(Define.CommandType.COMMAND_ATTACK_GROUND);
			if( _worldPos.x > standbyEndPos.x && _worldPos.y < Define.ENEMY_HERO_CASTLE_POINT_Y ){
				setAnimation(animNW[_typeIdx], true, true);
				setPosition(CGPoint.ccp(_worldPos.x-heroMoveSpeed*dt , _worldPos.y));		
				if( _worldPos.x < standbyEndPos.x)
					setPosition(standbyEndPos);
			} else {
				setAnimation(animNS[_typeIdx], true, true);
				isStanding = true;
			}
		}else if( state == EnemyState.ENEMY_ASSASSIN ){
			isAttacking = false;
			FlipCharacter();		
			RunCommandFlagAnimation(Define.CommandType.COMMAND_ASSASSIN);
			if( _worldPos.x > standbyEndPos.x && _worldPos.y < Define.ENEMY_HERO_CASTLE_POINT_Y ){
				setAnimation(animNW[_typeIdx], true, true);
				setPosition(CGPoint.ccp(_worldPos.x-heroMoveSpeed*dt , _worldPos.y));		
				if( _worldPos.x < standbyEndPos.x)
					setPosition(standbyEndPos);
			} else {
				setAnimation(animNS[_typeIdx], true, true);
				isStanding = true;
			}
		}else if( state == EnemyState.ENEMY_ATTACK ){
			isStanding = false;
			FlipCharacter();
		}
		// The hero's animation advances once per frame, after every state branch.
		_objectInstance.update(dt);

	}
	/**
	 * The gryphon's movement during a dive comes from node actions, so the logical position is
	 * synced first. The method then carries or drops the victim, marches in STANDBY, and attacks
	 * on the cooldown timer.
	 */
	void UpdateGryphon( float dt, MainGameLayer layer )
	{
		this.setPosition(_objectInstance.getNode().getPosition());

		// With no target, every dive flag is cleared and the gryphon returns to STANDBY.
		if ( AttackTargetIndex == -1 )
		{
			GryphonIsAttacking = GryphonIsAttackingEnd = false;
			isStanding = false;
			state = EnemyState.ENEMY_STANDBY;
			
		} else if ( ( GryphonIsAttacking == true ) && ( AttackTargetIndex != -1 ) )
		{
			
			SoldierLayer SoldierTarget;
			
			if ( AttackTargetIndex == 999 )
				SoldierTarget = _layer.GetHero();
			else
				SoldierTarget = _layer.GetSoldier(AttackTargetIndex);
			
			Define.SoldierType SoldierType = SoldierTarget.GetType();
			float SoldierHP = SoldierTarget.GetHP();
			
			if( (SoldierType != null)	&& (SoldierType != Define.SoldierType.SOLDIER_TYPE_GRYPHON)	 && (SoldierHP > 0) 
					&& (SoldierTarget.IsAttackingByGryphon == true))
			{
				// During the dive, a carried target is moved onto the gryphon each frame.
				SoldierTarget.setPosition( _worldPos);
			}
		} else if ( GryphonIsAttackingEnd == true && AttackTargetIndex != -1 )
		{
			SoldierLayer SoldierTarget;
			
			if ( AttackTargetIndex == 999 )
				SoldierTarget = _layer.GetHero();
			else SoldierTarget	= _layer.GetSoldier(AttackTargetIndex);
			
			Define.SoldierType SoldierType = SoldierTarget.GetType();
			
			if ( SoldierType != null && (SoldierType != Define.SoldierType.SOLDIER_TYPE_GRYPHON) 
					&& ( SoldierTarget.IsAttackingByGryphon == true ) )
			{
				// After the climb, the carried soldier is released to fall with this gryphon's
				// AttackDamage, and the target link is cleared.
				SoldierTarget.EnemyGryphonAttackDamage = AttackDamage;
				SoldierTarget.IsAttackingByGryphon = false;
				SoldierTarget.StartFallingFromSky = true;
			} 
			AttackTargetIndex = -1;
			GryphonIsAttacking = false;
			GryphonIsAttackingEnd = false;
		}
		
		if ( (state == EnemyState.ENEMY_STANDBY ) && (isFaint == false) )
		{
			FlipCharacter();
			
			GetAttackTarget(layer);
			
			// The gryphon marches only when it has no target and is outside castle reach; at
			// standbyEndPos it stands and counts as in formation.
			if ( AttackTargetIndex == -1 && (_worldPos.x > maxEndPos.x) )
			{
				if( _worldPos.x > standbyEndPos.x ){
					setAnimation(animNW[_typeIdx], true, true);
					isWalking = true;
					isStanding = false;
					isAttacking = false;
					
					setPosition(CGPoint.ccp(_worldPos.x-moveSpeed*dt , _worldPos.y));		
					if( _worldPos.x < standbyEndPos.x)
						setPosition(standbyEndPos);
				} else 
				{
					setAnimation(animNS[_typeIdx], true, true);
					isStanding = true;
					isWalking = false;
					isAttacking = false;
					state =EnemyState.ENEMY_STAND;
					inTeam = true;
				}
			}
		}
		
		// In castle reach, with no dive running, the gryphon attacks.
		if ( (_worldPos.x <= maxEndPos.x	) && ( GryphonIsAttacking == false ) )
			isAttacking = true;
	
		if( isAttacking ){
			_attackInterval -= dt;
			isWalking = false;
			
			// Each time the cooldown expires, the attack starts and the cooldown reloads with
			// AttackSpeed. Direct damage goes to the player hero or to a gryphon soldier; other
			// soldiers are hurt only through the carry-and-fall path.
			if( _attackInterval <= 0.0f ){
				setAttack();
				_attackInterval = AttackSpeed;
				if( AttackTargetIndex > -1 ){
					SoundMgr.sharedSoundMgr().playSound(Define.SE_Hit);
					SoldierLayer soldier = null;
					if ( AttackTargetIndex == 999 )
					{
						soldier = layer.GetHero();
						soldier.hurt(AttackDamage);
					} else {
						soldier = layer.GetSoldier(AttackTargetIndex);
						if ( soldier.GetType() == Define.SoldierType.SOLDIER_TYPE_GRYPHON )
							soldier.hurt(AttackDamage);
				
					}
				}
				
				else if( _worldPos.x <= maxEndPos.x && MainGameLogic.sharedMainGameLogic().PlayerCastleHP > 0 && _type != SoldierType.SOLDIER_TYPE_ASSASSIN ){
					SoundMgr.sharedSoundMgr().playSound(Define.SE_Hit);
					MainGameLogic.sharedMainGameLogic().AttackPlayerCastle(AttackDamage);
				}
			}
		}else {
			setAttack();
		}
		
		DisplayFaintAnimation( dt);
		DisplayFireAnimation( dt);
		// While dying, the death effect animates. While fainted, the body's animation stays
		// frozen.
		if( state == EnemyState.ENEMY_DISAPPEAR ){
			_explodeInstance[_typeIdx].update(dt);
		}else if( isFaint == false ){ 
			_objectInstance.update(dt);
		}
		
	}
	
	/**
	 * The state machine for regular enemies. They follow the hero's command, walk to hero-relative
	 * slots, fight the nearest soldier, hit the castle when in reach, and apply fire and faint
	 * effects.
	 */
	void UpdateEnemy( float dt, MainGameLayer layer ){
		
		
		// The enemy follows the hero's state only while the hero is alive and active, no countdown
		// runs, and the enemy is not in STANDBY. A ranged command meant for another type turns
		// into HOLD; for example, FOCUS makes non-archers hold the line.
		if( Hero.HeroIsDead == false && ( HeroState != EnemyState.ENEMY_ASSASSIN	) && (HeroState != EnemyState.ENEMY_HIDE	) 
				&& ( HeroState != EnemyState.ENEMY_DISAPPEAR	) && HeroDeadCountdown == -1 
				&& ( HeroState != EnemyState.ENEMY_STAND	) && (state != EnemyState.ENEMY_STANDBY)){
			if( ( ( HeroState == EnemyState.ENEMY_FOCUS	) && ( _type !=	SoldierType.SOLDIER_TYPE_ARCHER	) ) || (	HeroState == EnemyState.ENEMY_HELLFIRE && _type != SoldierType.SOLDIER_TYPE_MAGE ) ||
					( HeroState == EnemyState.ENEMY_ATTACKGROUND && _type != SoldierType.SOLDIER_TYPE_CATAPULT	)	||  ( HeroState == EnemyState.ENEMY_ASSASSIN && _type != SoldierType.SOLDIER_TYPE_ASSASSIN	) ) { 
				
				inHold = false;
				state = EnemyState.ENEMY_HOLD;
				}
		else {state = HeroState;}
		}
		
		// An attacking assassin stays in ASSASSIN whatever the hero commands.
		if ( (_type == Define.SoldierType.SOLDIER_TYPE_ASSASSIN) && ( isAttacking == true ) )
			state = EnemyState.ENEMY_ASSASSIN;
		
		// After landing from a gryphon drop, the unit regroups once through HOLD; inHold is
		// cleared so HoldTheLineForAttack re-picks its direction.
		if ( HoldTheLineAfterFall == true )
		{
			inHold = false;
			state = EnemyState.ENEMY_HOLD;
			HoldTheLineAfterFall = false;
		}
		
		// A hidden or dead unit stops here, before any movement or attack logic runs.
		if( state == EnemyState.ENEMY_HIDE || (_hp <= 0) ){
			return;
		}
		
		// A standing enemy with no target waits, and it joins the march only when the hero is
		// advancing and its x has reached HeroStandByPos.x.
		if( state == EnemyState.ENEMY_STAND ){
			FlipCharacter();
			GetAttackTarget(layer);
			if ( AttackTargetIndex == -1 )
			{	
				setAnimation(animNS[_typeIdx], true, true);
				isStanding = true;
				isWalking = false;
				isAttacking = false;
				if ( ( HeroPosition.x <= HeroStandByPos.x ) && ( HeroState == EnemyState.ENEMY_MOVE_FORWARD )	) {
					HoldTheLineForAttack(dt);
					setAnimation(animNW[_typeIdx], true, true);
					isWalking = true;
					isAttacking = false;
					isStanding = false;
					state = EnemyState.ENEMY_MOVE_FORWARD;
				}
	
				else state = EnemyState.ENEMY_STAND;
			}
		}else if( state == EnemyState.ENEMY_STANDBY && !isFaint ){
			FlipCharacter();
			HoldTheLineForAttack(dt);
				if ((ForwardToHold == false) && (BackwardToHold == false ) )
				{
					GetAttackTarget(layer);
					if ( AttackTargetIndex == -1 && _worldPos.x > maxEndPos.x )
					{
						if( _worldPos.x > standbyEndPos.x ){
							setAnimation(animNW[_typeIdx], true, true);
							isWalking = true;
							isStanding = false;
							isAttacking = false;
							setPosition(CGPoint.ccp(_worldPos.x-moveSpeed*dt , _worldPos.y));		
							if( _worldPos.x < standbyEndPos.x)
								setPosition(standbyEndPos);
						}else{
							setAnimation(animNS[_typeIdx], true, true);
							isStanding = true;
							isWalking = false;
							isAttacking = false;
							state = EnemyState.ENEMY_STAND;
							inTeam = true;
						}
					}
			}
		}else if( state == EnemyState.ENEMY_MOVE_FORWARD && !isFaint ){				
			isAttacking = false;
			isStanding = false;
			HoldTheLineForAttack(dt);		
			if ( (HeroState == EnemyState.ENEMY_MOVE_FORWARD) &&!ForwardToHold && !BackwardToHold ){
			FlipCharacter();
			if( _worldPos.x > maxEndPos.x  ){
				GetAttackTarget(layer); 
				if( AttackTargetIndex == -1 ){
					if( !layer.GetIsEnemyAttacking() ){	
						setAnimation(animNW[_typeIdx], true, true);
						isWalking = true;
						isStanding = false;
						if( _worldPos.x > EnemyInTeamPosition.x){	
							
							
							setPosition(CGPoint.ccp(_worldPos.x-moveSpeed*dt , _worldPos.y));		
							if( _worldPos.x < EnemyInTeamPosition.x)
								setPosition(EnemyInTeamPosition);
						}else{
							setPosition(CGPoint.ccp(_worldPos.x-heroMoveSpeed*dt , _worldPos.y));
						}
					}else if( _worldPos.x > EnemyInTeamPosition.x){
						
						setPosition(CGPoint.ccp(_worldPos.x-moveSpeed*dt , _worldPos.y));		
						if( _worldPos.x < EnemyInTeamPosition.x)
							setPosition(EnemyInTeamPosition);
					}else{ 
						setAnimation(animNS[_typeIdx], true, true);
						isStanding = true;
						isWalking = false;
					}
				}
			}else if ( _type == SoldierType.SOLDIER_TYPE_ASSASSIN )
				{
					setAnimation(animNS[_typeIdx], true, true);
					isStanding = true;
					isWalking = false;
				} else isAttacking = true;

			}
		}else if( state == EnemyState.ENEMY_MOVE_BACKWARD && !isFaint ){
		
			isAttacking = false;
			isStanding = false;
			AttackTargetIndex = -1;
			HoldTheLineForAttack(dt);
			// Hold the line
			if ( (inHold == true) && !ForwardToHold && !BackwardToHold ){
			if( inTeam == false)
			{
				FlipCharacter();
				if( EnemyInTeamPosition.x > standbyEndPos.x ) 
					EnemyInTeamPosition.x = standbyEndPos.x;

				if( _worldPos.x > EnemyInTeamPosition.x ){ 
					setAnimation(animNW[_typeIdx], true, true);
					isWalking = true;
					isStanding = false;
					setPosition(CGPoint.ccp(_worldPos.x-moveSpeed*dt , _worldPos.y));		
					if( _worldPos.x < EnemyInTeamPosition.x)
					setPosition(EnemyInTeamPosition);
				}else{
					inTeam = true;
				}
			}else{
				if( _worldPos.x < standbyEndPos.x ){
					UnFlipCharacter();
					setAnimation(animNW[_typeIdx], true, true);
					isWalking = true;
					isStanding = false;
					setPosition(CGPoint.ccp(_worldPos.x+heroMoveSpeed*dt , _worldPos.y));	
					if ( _worldPos.x > standbyEndPos.x )
						setPosition(standbyEndPos);
				}else{
					FlipCharacter();
					setAnimation(animNS[_typeIdx], true, true);
					isStanding = true;
					isWalking = false;
					isAttacking = false;
					state = EnemyState.ENEMY_STAND;
				}
			}
				}
		}else if( state == EnemyState.ENEMY_CHARGE && !isFaint ){
			inHold = false;
			if( _type != SoldierType.SOLDIER_TYPE_ASSASSIN){
			if ( ( HeroState == EnemyState.ENEMY_MOVE_FORWARD	) || ( HeroState == EnemyState.ENEMY_CHARGE	) ){
				FlipCharacter();
				GetAttackTarget(layer);
				if ( AttackTargetIndex == -1 )
				{
					if( _worldPos.x > maxEndPos.x	){
						setAnimation(animNW[_typeIdx], true, true);
						isWalking = true;
						isStanding = false;
						setPosition(CGPoint.ccp(_worldPos.x-moveSpeed*dt , _worldPos.y));		
						if( _worldPos.x < maxEndPos.x ){
							setPosition(maxEndPos);
							isAttacking = true;
						}
					}else isAttacking = true;
			}
		}
			}
		}else if( state == EnemyState.ENEMY_RETREAT && !isFaint ){
			isAttacking = false;
			isStanding = false;
			inHold = false;
			AttackTargetIndex = -1;
			if( inTeam == false) {
				FlipCharacter();
				if( EnemyInTeamPosition.x > standbyEndPos.x ) 
					EnemyInTeamPosition.x = standbyEndPos.x;

				if( _worldPos.x > EnemyInTeamPosition.x ){  
				
					setAnimation(animNW[_typeIdx], true, true);
					isWalking = true;
					isStanding = false;
					setPosition(CGPoint.ccp(_worldPos.x-moveSpeed*dt , _worldPos.y));		
					if( _worldPos.x < EnemyInTeamPosition.x)
					setPosition(EnemyInTeamPosition);
				}else{
					inTeam = true;
				}
			}else {
				if( _worldPos.x < standbyEndPos.x ){
					UnFlipCharacter();
					setAnimation(animNW[_typeIdx], true, true);
					isWalking = true;
					isStanding = false;
					setPosition(CGPoint.ccp(_worldPos.x+moveSpeed*dt , _worldPos.y));	
					if ( _worldPos.x > standbyEndPos.x ) 
						setPosition(standbyEndPos);
				}else{
					FlipCharacter();
					setAnimation(animNS[_typeIdx], true, true);
					isStanding = true;
					isWalking = false;
					isAttacking = false;
					state = EnemyState.ENEMY_STAND;
				}
			}
		}else if( state == EnemyState.ENEMY_HOLD && !isFaint ){
			isAttacking = false;
			AttackTargetIndex = -1;
			HoldTheLineForAttack(dt);
			if ( !ForwardToHold && !BackwardToHold )
				GetAttackTarget(layer);
					
			}else if( state == EnemyState.ENEMY_FOCUS && !isFaint ){
			isAttacking = false;
			// Archers walk left until the layer reports them in range. In range, an archer already
			// left of EnemyFirePosition stands, and otherwise it fires at that position.
			if(_type == SoldierType.SOLDIER_TYPE_ARCHER){
				if (layer.isInEnemyArcherAttackRange == false) {
					setAnimation(animNW[_typeIdx], true, true);
					isWalking = true;
					isStanding = false;
					setPosition(CGPoint.ccp(_worldPos.x-moveSpeed*dt, _worldPos.y )) ;
				}else if(_worldPos.x < layer.EnemyFirePosition.x)	{
					 state = EnemyState.ENEMY_STAND;
				}
				else{
					GetAttackTarget(layer);
					isAttacking = true;
				}
			}else{
				HoldTheLineForAttack(dt);
				GetAttackTarget(layer);
				if ( AttackTargetIndex == -1 )
				{	
					setAnimation(animNS[_typeIdx], true, true);
					isStanding = true;
					isWalking = false;
					state = EnemyState.ENEMY_STAND;
				}
			}
		}else if( state == EnemyState.ENEMY_HELLFIRE && !isFaint ){
			isAttacking = false;
			// Mages move forward or back as the layer's flags say until in range, then set
			// Hellfire, so eventCallFunc calls ShowEnemyFire instead of launching a ball.
			if(_type == SoldierType.SOLDIER_TYPE_MAGE){
				if (layer.isInEnemyMageAttackRange == false ) {
					setAnimation(animNW[_typeIdx], true, true);
					isWalking = true;
					isStanding = false;
					if ( layer.MoveForwardForEnemyMage == true )	
						setPosition(CGPoint.ccp(_worldPos.x-moveSpeed*dt, _worldPos.y ));
					else if (layer.MoveBackwardForEnemyMage == true )
						setPosition(CGPoint.ccp(_worldPos.x+moveSpeed*dt, _worldPos.y ));
				}else{
					
						isAttacking = true;					
						Hellfire = true;

					}
			}else{
				// Non-mages attack if past maxEndPos; otherwise they hold, and with no target they
				// stand.
				if 	(_worldPos.x < maxEndPos.x )
					isAttacking = true;
				else {
					HoldTheLineForAttack(dt);
					GetAttackTarget(layer);
			
				if ( AttackTargetIndex == -1 )
					{	
						setAnimation(animNS[_typeIdx], true, true);					
						isStanding = true;
						isWalking = false;

						state = EnemyState.ENEMY_STAND;					
					}
				}
			}
		}else if( state == EnemyState.ENEMY_ATTACKGROUND && !isFaint ){
			isAttacking = false;
			// Catapults follow the same pattern as focus archers, using the layer's catapult range
			// flag and EnemyFirePosition.
			if(_type == SoldierType.SOLDIER_TYPE_CATAPULT){
			if (layer.isInEnemyCatapultAttackRange == false ) {
				setAnimation(animNW[_typeIdx], true, true);
				isWalking = true;
				isStanding = false;
				setPosition(CGPoint.ccp(_worldPos.x-moveSpeed*dt, _worldPos.y ));
			}else if (_worldPos.x < layer.EnemyFirePosition.x ) {
				state = EnemyState.ENEMY_STAND;
			}else
				isAttacking = true;
			}else{
				if 	(_worldPos.x < maxEndPos.x )
					isAttacking = true;
				else
				{
					HoldTheLineForAttack(dt);
					GetAttackTarget(layer);
					if ( AttackTargetIndex == -1 )
					{	
						setAnimation(animNS[_typeIdx], true, true);										
						isStanding = true;
						isWalking = false;
						state = EnemyState.ENEMY_STAND;					
					}
					
				}
				}
		}else if( state == EnemyState.ENEMY_ASSASSIN && !isFaint ){
			isAttacking = false;
			// The assassin turns half transparent (125 of 255) and walks to EnemyFirePosition.
			// There it looks for a target, and if none is found it removes itself through
			// hurt(_hp).
			if(_type == SoldierType.SOLDIER_TYPE_ASSASSIN){
					 FlipCharacter();			
					 _objectInstance.setWholeOpacity(125);
					 isAttacking = true;
					 if (_worldPos.x > layer.EnemyFirePosition.x )
					 {
						 setAnimation(animNW[_typeIdx], true, true);
							isWalking = true;
							isStanding = false;
							setPosition(CGPoint.ccp(_worldPos.x-moveSpeed*dt , _worldPos.y));		
							if( _worldPos.x < layer.EnemyFirePosition.x)
								setPosition(layer.EnemyFirePosition);
					}
					else if (_worldPos.x <= layer.EnemyFirePosition.x)
					{
						GetAttackTarget(layer);
						if ( AttackTargetIndex == -1 )
							hurt(_hp);
				}
			} else {
			// Other types regroup; once in their slot they attack if within castle reach, and
			// otherwise they stand and look for a target.
			HoldTheLineForAttack(dt);

				if ( ( inHold == true ) && !ForwardToHold && !BackwardToHold ){
					FlipCharacter();
					isAttacking = false;
					if(  _worldPos.x < maxEndPos.x 	) 
				isAttacking = true;
					else {
					state =EnemyState.ENEMY_STAND;
					GetAttackTarget(layer);			
						}
				}				
			}
		}
	
		
		// Any enemy in castle reach with no soldier target starts attacking, which hits the castle
		// in the damage block below.
		if(  _worldPos.x <= maxEndPos.x && AttackTargetIndex == -1 ){
			GetAttackTarget(layer);
			isAttacking = true;
		}
		
		
		
		if( isAttacking  && !isFaint ){	
			// Forcing an assassin's cooldown to 0 makes it strike on the same frame it starts
			// attacking.
			if ( _type == SoldierType.SOLDIER_TYPE_ASSASSIN )
				_attackInterval = 0;
			_attackInterval -= dt;
		
			if( _attackInterval <= 0.0f ){
				
				// Ranged types strike only under the same conditions eventCallFunc checks;
				// otherwise they stop and drop their target. Their damage is carried by
				// projectiles, not dealt here.
				if ((_type == SoldierType.SOLDIER_TYPE_ARCHER) || (_type == SoldierType.SOLDIER_TYPE_MAGE) || (_type == SoldierType.SOLDIER_TYPE_CATAPULT)){
					if (AttackTargetIndex > -1 || _worldPos.x <= maxEndPos.x || (_type == SoldierType.SOLDIER_TYPE_ARCHER && state == EnemyState.ENEMY_FOCUS) || (_type == SoldierType.SOLDIER_TYPE_MAGE && state == EnemyState.ENEMY_HELLFIRE) 
							|| (_type == SoldierType.SOLDIER_TYPE_CATAPULT && state == EnemyState.ENEMY_ATTACKGROUND) ) {
					setAttack();
					_attackInterval = AttackSpeed; }
								
					else {
						isAttacking	= false;
						AttackTargetIndex = -1;
					}
				}else {	
					setAttack();
						_attackInterval = AttackSpeed;
					 }
					
				// Melee damage is applied directly here. A knight in CHARGE deals double; a
				// gryphon damages only gryphon soldiers; an assassin dies through hurt(_hp) after
				// its single hit.
				if( _type == Define.SoldierType.SOLDIER_TYPE_WARRIOR || _type == Define.SoldierType.SOLDIER_TYPE_KNIGHT || _type == Define.SoldierType.SOLDIER_TYPE_GRYPHON || _type == SoldierType.SOLDIER_TYPE_ASSASSIN ){	
					if( AttackTargetIndex > -1 ){
						SoundMgr.sharedSoundMgr().playSound(Define.SE_Hit);
						SoldierLayer Soldier = null;
						if ( AttackTargetIndex == 999 ) {
							Soldier = layer.GetHero();								
								if ( ( _type == Define.SoldierType.SOLDIER_TYPE_KNIGHT	) && ( state == EnemyState.ENEMY_CHARGE	) )
									Soldier.hurt(AttackDamage*2); 
								else
								Soldier.hurt(AttackDamage); }
						else{
							Soldier = layer.GetSoldier(AttackTargetIndex);
									
								if (_type == SoldierType.SOLDIER_TYPE_GRYPHON)	
								{
									if ( Soldier.GetType() == SoldierType.SOLDIER_TYPE_GRYPHON )
										Soldier.hurt(AttackDamage); 
								} else if (  ( _type == Define.SoldierType.SOLDIER_TYPE_KNIGHT	) && ( state == EnemyState.ENEMY_CHARGE ) )
									Soldier.hurt(AttackDamage*2);
								else Soldier.hurt(AttackDamage);	
						}
					
						if( _type == SoldierType.SOLDIER_TYPE_ASSASSIN )
							hurt(_hp);
					}
					else if( _worldPos.x <= maxEndPos.x && MainGameLogic.sharedMainGameLogic().PlayerCastleHP > 0 && _type != SoldierType.SOLDIER_TYPE_ASSASSIN ){
						SoundMgr.sharedSoundMgr().playSound(Define.SE_Hit);
						MainGameLogic.sharedMainGameLogic().AttackPlayerCastle(AttackDamage);
					}
				}
			}
		} 
		
		
		DisplayFaintAnimation( dt);
		DisplayFireAnimation( dt);
		// Only the catapult animates its body while dying, because its death uses the "NDC" body
		// animation; the others animate just their death effect.
		if( state == EnemyState.ENEMY_DISAPPEAR ){
			if( _type == SoldierType.SOLDIER_TYPE_CATAPULT)
				_objectInstance.update(dt);

							
			_explodeInstance[_typeIdx].update(dt);
		
		}else if( isFaint == false){ 
			_objectInstance.update(dt);
		}
		
	}
	
	/**
	 * Moves the unit into its formation slot. On the first call after inHold is cleared it picks a
	 * direction: more than 5 px left of the slot walks right, more than 5 px right walks left, and
	 * within 5 px it snaps. For example, with the slot at 150, x = 140 walks right and x = 153
	 * snaps.
	 */
	void HoldTheLineForAttack( float dt ){
		// The slot is capped at standbyEndPos, so formations never sit further right than the
		// standby line.
		if ( EnemyInTeamPosition.x > standbyEndPos.x ) 
			EnemyInTeamPosition.x = standbyEndPos.x;

		// Units that are standing or advancing always look for targets; in other states they look
		// only while still right of standbyEndPos.
		if ((state == EnemyState.ENEMY_STAND) || (state == EnemyState.ENEMY_STANDBY) || (state == EnemyState.ENEMY_MOVE_FORWARD) )
			GetAttackTarget(_layer);

		else {
			if( _worldPos.x > standbyEndPos.x )
				GetAttackTarget(_layer);
		};
		
		// A unit that is attacking does not regroup; it stays in place while the fight lasts.
		if( isAttacking == false )
		{
			if (inHold == false)
			{
				if ( (_worldPos.x < (EnemyInTeamPosition.x - 5) ) )	{
				ForwardToHold = false;
				BackwardToHold = true;
				} else{
					if(  _worldPos.x > (EnemyInTeamPosition.x + 5) )	{
						ForwardToHold = true;
						BackwardToHold = false;
						} else {
							setPosition( EnemyInTeamPosition );
							ForwardToHold = false;
							BackwardToHold = false;
							FlipCharacter();
						}
					}
				inHold = true;
			}
			
			// Walks toward the slot and, after the step that passes it, snaps back onto it, faces
			// forward, stands, and counts as in the team.
			if (ForwardToHold == true){	
				if (_worldPos.x > EnemyInTeamPosition.x)	{
					FlipCharacter();
					setAnimation(animNW[_typeIdx], true, true);
					isWalking = true;
					isStanding = false;
					setPosition(CGPoint.ccp(_worldPos.x-moveSpeed*dt , _worldPos.y));
					}
				
				if (_worldPos.x < EnemyInTeamPosition.x ) {
				setPosition(EnemyInTeamPosition);
				FlipCharacter();
					setAnimation(animNS[_typeIdx], true, true);
					isStanding = true;
					isWalking = false;
					ForwardToHold = false;
					BackwardToHold = false;
					inTeam = true;	}
				}
			else if (BackwardToHold == true ) { 
				if (_worldPos.x < EnemyInTeamPosition.x)	{
					UnFlipCharacter();
					setAnimation(animNW[_typeIdx], true, true);
					isWalking = true;
					isStanding = false;
					setPosition(CGPoint.ccp(_worldPos.x+moveSpeed*dt , _worldPos.y));
					} 
				
				if (_worldPos.x > EnemyInTeamPosition.x ) {
				setPosition(EnemyInTeamPosition);
					FlipCharacter();
					setAnimation(animNS[_typeIdx], true, true);
					isStanding = true;
					isWalking = false;
					ForwardToHold = false;
					BackwardToHold = false;
					inTeam = true;	}
				}
		}
	}
		
	/**
	 * Picks the nearest enemy-side target to this unit's left within AttackRange, measured on the
	 * y = 40 line. For example, with own x 300 and range 50, a hero at 270 (distance 30) gives
	 * 999, a soldier at 280 (distance 20) replaces it, and a soldier at 310 (distance -10) is
	 * ignored.
	 */
	void GetAttackTarget(MainGameLayer layer){
		boolean IsInAttackRange;
		// A gryphon in castle reach or fainted gets no target, and a gryphon that already has a
		// target keeps it.
		if( _type == Define.SoldierType.SOLDIER_TYPE_GRYPHON ) {
			if (( _worldPos.x <= maxEndPos.x ) || (isFaint == true)	){
				AttackTargetIndex = -1;
				return;
			} else if (AttackTargetIndex != -1 )
			{
				isAttacking = true;
				return;
			}				
			// don't switch target while already having one
		}

		SoldierLayer Soldier = null;
		
		float EnemyDistance = 1000.0f;

		SoldierLayer SoldierHero = layer.GetHero();
		CGPoint SoldierHeroPos = CGPoint.ccp( SoldierHero.SoldierCurrentLowestPosition.x, SoldierHero.GetPosition().y );

		// The player hero counts only when it is alive, not being carried or falling, and not on
		// the hero castle row.
		if ( (SoldierHero.GetHP() > 0) && (SoldierHero.IsAttackingByGryphon == false) 
				&& (SoldierHero.StartFallingFromSky == false) )
		{
			if ( EnemyCurrentLowestPosition.x -  SoldierHeroPos.x <= AttackRange
					&& ( EnemyCurrentLowestPosition.x -  SoldierHeroPos.x > 0 ) && ( SoldierHeroPos.y != Define.HERO_CASTLE_POINT_Y) )
			
			{	EnemyDistance = EnemyCurrentLowestPosition.x -  SoldierHeroPos.x;
				AttackTargetIndex = 999;
			} else AttackTargetIndex = -1;
		} else AttackTargetIndex = -1;
		
		if ( (AttackTargetIndex == -1) || (AttackTargetIndex == 999) )
		{
			CGPoint SoldierPos;
			for( int i=0; i<Define.MAX_SOLDIER_COUNT; ++i ){
				IsInAttackRange = false;
				Soldier = layer.GetSoldier(i);
				SoldierPos = Soldier.SoldierCurrentLowestPosition;	
				
				if( (Soldier.GetHP() > 0.0f) && (Soldier.IsAttackingByGryphon == false) && (Soldier.StartFallingFromSky == false) ){
					if( EnemyCurrentLowestPosition.x - SoldierPos.x <= AttackRange
							&& ( EnemyCurrentLowestPosition.x - SoldierPos.x > 0) )
					{
						if( Soldier.GetType() == SoldierType.SOLDIER_TYPE_GRYPHON)
						{
							// A gryphon soldier that is below its start row or diving can be hit
							// only by archers and catapults. Otherwise, archers, catapults and
							// gryphons can target it.
							if ( ( SoldierPos.y < Soldier.startPos.y ) || ( Soldier.GryphonIsAttacking == true ) )
							{								
								if((_type == SoldierType.SOLDIER_TYPE_ARCHER)
									|| (_type == SoldierType.SOLDIER_TYPE_CATAPULT) )
									IsInAttackRange = true;
							} else if ( (_type == SoldierType.SOLDIER_TYPE_ARCHER)
										 ||	(_type == SoldierType.SOLDIER_TYPE_CATAPULT) || ( _type == SoldierType.SOLDIER_TYPE_GRYPHON)	) 	
											IsInAttackRange = true;

							else IsInAttackRange = false;
						} else
						if ( Soldier.GetType() == Define.SoldierType.SOLDIER_TYPE_ASSASSIN ) {
							 // An assassin soldier can be targeted only while it is neither
							 // attacking nor in its assassin state.
							 if ( ( Soldier.isAttacking == false	) && ( Soldier.state != SoldierLayer.SoldierState.SOLDIER_ASSASSIN ))
								 	IsInAttackRange = true;
							 else IsInAttackRange = false;
						} else IsInAttackRange = true;
						
					}
					  
					// The strict < means an earlier candidate, such as the hero, wins ties.
					if ( ( IsInAttackRange == true ) && ( EnemyCurrentLowestPosition.x - SoldierPos.x < EnemyDistance ) ){ 
							EnemyDistance = EnemyCurrentLowestPosition.x - SoldierPos.x;
							AttackTargetIndex = i;
					}
				}
			}
			// The target records which enemy Index is attacking it, and a gryphon also marks a
			// non-gryphon target as carried.
			if( AttackTargetIndex != -1 ){
				isAttacking = true;
				if ( AttackTargetIndex == 999 )
				{
					SoldierHero.AttackingByEnemyID = Index;
					if ( _type == Define.SoldierType.SOLDIER_TYPE_GRYPHON )
						SoldierHero.IsAttackingByGryphon = true;
				}
				else if ( Soldier != null) {
					Soldier = layer.GetSoldier(AttackTargetIndex);
					Soldier.AttackingByEnemyID = Index;
					if ( _type == Define.SoldierType.SOLDIER_TYPE_GRYPHON	)
					{
						if ( Soldier.GetType() != Define.SoldierType.SOLDIER_TYPE_GRYPHON ) 
							Soldier.IsAttackingByGryphon = true;
					}
				}
			}
			else isAttacking = false;
					

		}
		
		// With no target, the shared double-tap aim point is reset to (0,0).
		if(!isAttacking){ 
			AttackTargetIndex = -1;
			layer.EnemyDoubleTapPosition.set(0, 0);
		}
	}
		
	public void animationEnd(){
		
	}
	
	void DisplayFaintAnimation( float dt )
	{

		if( isFaint	){
			// A _faintInterval of 0 marks the first fainted frame, when the star animation starts.
			// After Define.FAINT_DURATION seconds the effect stops and the timer returns to 0 for
			// the next faint.
			if( _faintInterval == 0.0f ) {
				_effectSprite[ENEMY_EFFECT_FAINT].setVisible(true);
				
				CCAction action2 = CCRepeatForever.action( CCAnimate.action(EffectAnimation.getFaintAnimation() ));
				
				_effectSprite[ENEMY_EFFECT_FAINT].runAction(action2);	
				
			}
			_faintInterval += dt;
			
			if( _faintInterval >= Define.FAINT_DURATION ){
				_faintInterval = 0.0f;
				isFaint = false;
				_effectSprite[ENEMY_EFFECT_FAINT].stopAllActions();
				_effectSprite[ENEMY_EFFECT_FAINT].setVisible(false);
			}
		}
	}
	
	void DisplayFireAnimation( float dt )
	{
		
		if( isFiring ){
			// The burn applies 20% of the player's mage power at its current upgrade level every
			// Define.FIRE_HURT_INTERVAL seconds. Subtracting the interval keeps the leftover time;
			// for example, with an interval of 0.5, an accumulated 0.52 s ticks once and leaves
			// 0.02.
			_hurtInterval += dt;
			
			if ( _hurtInterval > Define.FIRE_HURT_INTERVAL )
			{
				int MageLevel = MainGameLogic.sharedMainGameLogic().GetSkillLevel(Define.UpgradeItem.UPGRADE_MAGE);
				float FireDamage = GameDataControl.sharedGameDataControl().GetSoldierData( Define.SoldierType.SOLDIER_TYPE_MAGE, MageLevel, Define.SoldierAbility.SOLDIER_POWER ) * 0.2f;
				hurt(FireDamage );
				_hurtInterval -= Define.FIRE_HURT_INTERVAL;
			}
			
			_fireInterval += dt;
			
			// The burn ends once Define.FIRE_DURATION seconds have passed since startBurn reset
			// the timer.
			if( _fireInterval > Define.FIRE_DURATION ) {
				isFiring = false;
				_effectSprite[ENEMY_EFFECT_FIRE].setVisible(false);
				_effectSprite[ENEMY_EFFECT_FIRE].stopAllActions();
			}
		}
	}
	
	
	/**
	 * Called every frame by UpdateHero, so the check against currentCommandAction makes the sound,
	 * the banner restart and the layer notification happen only when the command changes.
	 */
	void RunCommandFlagAnimation(Define.CommandType Type)
	{
		if( currentCommandAction != Type ){ 
			SoundMgr.sharedSoundMgr().playSound(Define.SE_Order);
			// Shows the banner frame at Type.getIndex(), then restarts the banner from half size
			// and full opacity with a fresh copy of commandAction.
			_commandSprite.setDisplayFrame("commandAni", Type.getIndex());
			_commandSprite.setScale(0.5f);
			_commandSprite.setOpacity(255);
			_commandSprite.stopAllActions();
			_commandSprite.runAction(commandAction.copy());
			currentCommandAction = Type;
			_layer.UpdateEnemyCommandFlag(Type);
		}
	}
		
	/**
	 * Clears the remembered command, so the next RunCommandFlagAnimation call plays the banner
	 * again even for the same command.
	 */
	void ResetFlagType() {
		currentCommandAction = null;	
	}
	
	
	void FlipCharacter(){
		// flip() is called only when scaleX is -1, so calling this every frame does not keep
		// toggling the facing.
		if(_objectInstance.getNode().getScaleX() == -1)
			flip();
	}

	void UnFlipCharacter(){
		// The mirror of FlipCharacter: flip() is called only when scaleX is 1.
		if(_objectInstance.getNode().getScaleX() == 1)
			flip();
	}

	void saveData(int index){
		
	}
	
	void loadData(int index){
		
	}
	/**
	 * Hides the whole effect node, which takes every effect sprite with it.
	 */
	public void effectEndCallBack(){
		_attachedNode.setVisible(false);
	}
	
	/**
	 * Returns false and changes nothing when the unit is already burning or is a gryphon.
	 * Otherwise it resets both fire timers, shows the looping flame, and applies the first 20%
	 * mage-power tick at once.
	 */
	boolean startBurn(){
		boolean started = true;

		if( ! isFiring && _type != SoldierType.SOLDIER_TYPE_GRYPHON ){
			isFiring = true;
			_fireInterval = 0.0f;
			_hurtInterval = 0.0f;
			_effectSprite[ENEMY_EFFECT_FIRE].setVisible(true);
			
			
			
			CCAction action1 = CCRepeatForever.action( CCAnimate.action(EffectAnimation.getFireAnimation() ));
		
			_effectSprite[ENEMY_EFFECT_FIRE].runAction(action1);		
			int MageLevel = MainGameLogic.sharedMainGameLogic().GetSkillLevel(Define.UpgradeItem.UPGRADE_MAGE);
			float FireDamage = GameDataControl.sharedGameDataControl().GetSoldierData( Define.SoldierType.SOLDIER_TYPE_MAGE, MageLevel, Define.SoldierAbility.SOLDIER_POWER ) * 0.2f;
			hurt(FireDamage );
		}else{
			started = false;
		}
		
		return started;
	}
}
