/*
 * Runs the main battle screen. It builds a scrolling battlefield and a fixed HUD, fills fixed
 * pools of soldiers, enemies, projectiles and explosion sprites, and advances them in update once
 * per frame. Each touch does one of three things: it drags the cannon, it steers a gryphon, or it
 * is recorded as a stroke; IdentifyCommandType turns the strokes into an army command after a
 * short delay, and UpdateCurrentCommand pushes the matching state onto the hero and soldiers. The
 * layer registers with the MainGameLogic singleton on construction and unregisters on exit. Its
 * Update*, Create* and Show* methods refresh the HUD and spawn units and effects for the rest of
 * the game. Tilting the device shifts gameNode horizontally, so touch x minus gameNode's x gives a
 * world position.
 */
package com.fenbenia.AvatarOfWar;

import android.view.MotionEvent;

import com.fenbenia.AvatarOfWar.GameObject.BoundaryControl;
import com.fenbenia.AvatarOfWar.GameObject.BoundaryObject;
import com.fenbenia.AvatarOfWar.GameObject.CannonBulletLayer;
import com.fenbenia.AvatarOfWar.GameObject.EffectAnimation;
import com.fenbenia.AvatarOfWar.GameObject.EnemyFire;
import com.fenbenia.AvatarOfWar.GameObject.EnemyLayer;
import com.fenbenia.AvatarOfWar.GameObject.EnemyLayer.EnemyState;
import com.fenbenia.AvatarOfWar.GameObject.EnemyMovingItem;
import com.fenbenia.AvatarOfWar.GameObject.EnemyMovingItem.EnemyMovingState;
import com.fenbenia.AvatarOfWar.GameObject.Fire;
import com.fenbenia.AvatarOfWar.GameObject.MovingItem;
import com.fenbenia.AvatarOfWar.GameObject.MovingItem.MovingState;
import com.fenbenia.AvatarOfWar.GameObject.SoldierLayer;
import com.fenbenia.AvatarOfWar.GameObject.SoldierLayer.SoldierState;
import com.fenbenia.framework.CDEControl;
import com.fenbenia.framework.CDELabel;
import com.fenbenia.framework.CDELabelAtlas;
import com.fenbenia.framework.CDEProgressBar;
import com.fenbenia.framework.CDESprite;
import com.fenbenia.framework.CDESpriteFrame;
import com.fenbenia.framework.CDEUILayer;
import com.fenbenia.framework.Common;
import com.fenbenia.framework.GeometryMethod;
import com.fenbenia.framework.SoundMgr;

import java.util.ArrayList;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.instant.CCHide;
import org.cocos2d.actions.instant.CCShow;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCFadeTo;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.config.ccMacros;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;

public class MainGameLayer extends CDEUILayer {
	/**
	 * Resolved once when the class loads, through the director's activity, so the director must
	 * already have an activity at that point; UpdateHeroRebornMsg formats it with the remaining
	 * time.
	 */
	static final String hero_respawn_message_format = CCDirector.sharedDirector().getActivity().getString(R.string.maingame_hero_respawn_message_format);

	/**
	 * gameNode (z 0) holds everything that scrolls, and uiNode (z 1) holds the HUD, which never
	 * moves, so HUD items always draw over the battlefield.
	 */
	public CCNode gameNode;
	CCNode uiNode;

	/**
	 * Scroll input, set by ccAccelerometerChanged to minus the raw Y reading divided by 10; update
	 * scrolls only when its magnitude exceeds 0.4, that is, a raw reading beyond 4 either way.
	 */
	float accelY;

	CDESprite imgBG001;
	CDESprite imgBG002;
	CDESprite imgBG003;

	CDESprite imgBGTopLine;
	CDESprite imgBGBottomLine;
	
	CDESprite imgUnitBG;
	CDESprite imgMoneyBG;
	
	CDESprite imgManaBarBG;
	CDEProgressBar imgManaBar;
	CDESprite imgCastleHPBarBG;
	CDEProgressBar imgCastleHPBar;
	
	CDESprite imgCastleFront;
	CDESprite imgCastleBack;
	CDESprite imgCannonBase;
	CDESprite imgCannon;
	BoundaryObject CannonBoundary;
	CDESprite imgEnemyCastleFront;
	CDESprite imgEnemyCastleBack;
	CDESprite imgEnemyCannonBase;
	CDESprite imgEnemyCannon;
	BoundaryObject GryphonBoundary;
	
	CDESprite imgEnemyCastleHPBarBG;
	CDEProgressBar imgEnemyCastleHPBar;
	CDESprite imgHeroRebornMsgBG;
	
	/**
	 * Each flag is true when no unit of that type was found out of range of the current target
	 * (DoubleTapPosition for the player, EnemyFirePosition for the enemy). update recomputes a
	 * flag only while it is false, so once true it stays true until other code clears it.
	 */
	public boolean isInArcherAttackRange;
	public boolean isInMageAttackRange;
	public boolean isInCatapultAttackRange;
	public boolean isInEnemyArcherAttackRange;
	public boolean isInEnemyMageAttackRange;
	public boolean isInEnemyCatapultAttackRange;
	/**
	 * Direction hints for out-of-range mages: forward when the target has larger x than a mage,
	 * backward when smaller, both cleared once all mages are in range. The enemy pair is mirrored,
	 * with forward meaning the target has smaller x.
	 */
	public boolean MoveForwardForMage;
	public boolean MoveBackwardForMage;
	public boolean MoveForwardForEnemyMage;
	public boolean MoveBackwardForEnemyMage;
	
	CDELabelAtlas lblUnit;
	CDELabelAtlas lblMoney;
	CDELabelAtlas lblMana;
	CDELabelAtlas lblEnemyMana;
	CDELabel lblHeroRebornMsg;

	CDESprite imgCommand;
	CCAnimation aniCommand;
	
	CDESprite imgEnemyCommand;
	CCAnimation aniEnemyCommand;
	
	CDEScaleButton btnUpgrade;
	CDEScaleButton btnPause;
	CDEScaleButton btnHelp;
	CDEScaleButton btnLeft;
	CDEScaleButton btnRight;
	CDEScaleButton btnAddMoney;

	/**
	 * Fixed pools of MAX_SOLDIER_COUNT slots. CreateSoldier and CreateEnemy treat a slot as free
	 * when its HP is at most 0 and its type is null, and pass the slot index to appear as the
	 * unit's Index.
	 */
	SoldierLayer[] Soldier = new SoldierLayer[Define.MAX_SOLDIER_COUNT];
	EnemyLayer[] Enemy = new EnemyLayer[Define.MAX_SOLDIER_COUNT];
	/**
	 * Projectile pools; the Show* methods take the first slot whose state is the NONE value and
	 * drop the shot if none is idle.
	 */
	MovingItem[] movingItem = new MovingItem[Define.MAX_ITEM];
	EnemyMovingItem[] enemyMovingItem = new EnemyMovingItem[Define.MAX_ITEM];
	
	/**
	 * Explosion sprites reused by BulletExplodeAnimation, where visibility marks a slot as busy;
	 * the enemy array is built and used the same way.
	 */
	CDESprite[] imgBulletEffect = new CDESprite[Define.CANNON_MAX_BULLET];
	CDESprite[] imgEnemyBulletEffect = new CDESprite[Define.CANNON_MAX_BULLET];

	/**
	 * Per-button arrays for the soldier menu; index i stands for SoldierType.fromIndex(i), so one
	 * fewer button than there are soldier types.
	 */
	CDESprite[] imgDisabledSoldierButton = new CDESprite[Define.TOTAL_SOLDIER_TYPE - 1];
	ColorCircleNode[] imgSoldierButtonCooldown = new ColorCircleNode[Define.TOTAL_SOLDIER_TYPE - 1];
	/**
	 * One hundred dots that trace the finger's route; DrawCommandRoute lights them in order and
	 * ClearCommandRoute hides them all.
	 */
	ColorCircleNode [] imgCommandRoute = new ColorCircleNode[100];
	CDELabelAtlas[] lblSoldierCost = new CDELabelAtlas[Define.TOTAL_SOLDIER_TYPE - 1];
	/**
	 * Last cost written to each cost label, so UpdateSoldierMenu rewrites a label only when the
	 * cost changes.
	 */
	int[] createSoldierCost = new int[Define.TOTAL_SOLDIER_TYPE - 1];
	CDEScaleButton[] btnSoldierButton = new CDEScaleButton[Define.TOTAL_SOLDIER_TYPE - 1];
	
	/**
	 * Drop point chosen for the gryphon, in gameNode coordinates (touch x minus the scroll
	 * offset); reset to the origin when the gryphon dies during a drag.
	 */
	public CGPoint GryphonTargetPosition = CGPoint.zero();
	
	// for mouse click
	boolean isClickOnCannon;
	/**
	 * isClickOnGryphon is true while a drag that began on a gryphon is in progress;
	 * isClickOnGryphonEnd is set when that drag ends on a valid attack point; GryphonIndex is the
	 * dragged gryphon's slot and goes back to -1 on release.
	 */
	boolean isClickOnGryphon;
	public boolean isClickOnGryphonEnd;
	int GryphonIndex;

	// for multi touches
	boolean isCommandStart;
	/**
	 * isHoldStart is true from touch-down until release or until a hold is recognised.
	 * isCommandRouteStart marks that route dots may be showing and drives the clear timer in
	 * update. touchesIndex counts finished strokes in the current gesture.
	 */
	boolean isHoldStart;
	boolean isCommandRouteStart;
	int touchesIndex;
	/**
	 * One list of sampled points per stroke of a gesture, kept in touch space rather than gameNode
	 * space.
	 */
	ArrayList<CGPoint>[] touchesPointList = new ArrayList[Define.COMMAND_MAX_LINE];
	int[] tmpCommandList = new int[2];

	/**
	 * tmpCommandType holds the stroke direction found while parsing a line; curCommandType is the
	 * command recognised from the current gesture; lastCommandType is the one UpdateCurrentCommand
	 * actually applies.
	 */
	Define.CommandType tmpCommandType;
	Define.CommandType curCommandType;
	Define.CommandType lastCommandType;
	
	/**
	 * CommandDelayTime counts down after each stroke, and the gesture is judged when it reaches 0;
	 * -1 means nothing is pending. CommandHoldTime accumulates while a single point is held. The
	 * two route timers control when dots are cleared and when new ones may be drawn.
	 */
	float CommandDelayTime;
	float CommandHoldTime;
	float CommandRouteClearTime;
	float CommandRouteDelayTime;
	
	/**
	 * Target point for focus fire, hellfire, ground attack and assassin commands, in gameNode
	 * coordinates; movement and hold commands reset it to the origin.
	 */
	public CGPoint DoubleTapPosition = CGPoint.zero(); 
	
	/**
	 * CannonRotateDegree is the rotation change from the latest drag step, in degrees; the angle
	 * pairs are drag directions in radians before and after that step.
	 */
	float CannonRotateDegree;
	float lastCannonAngle, newCannonAngle;
	CGPoint CannonPosition = CGPoint.zero();
	float EnemyCannonRotateDegree;
	float lastEnemyCannonAngle, newEnemyCannonAngle;
	CGPoint EnemyCannonPosition = CGPoint.zero();
	/**
	 * Target of the enemy's area attack, read by the enemy range checks in update and passed to
	 * enemyfire by ShowEnemyFire.
	 */
	public CGPoint EnemyFirePosition = CGPoint.zero();
	public CGPoint EnemyDoubleTapPosition = CGPoint.zero();
	
	/**
	 * Captured once at construction; it sets the far limit of the scroll range in update.
	 */
	float winWidth = CCDirector.sharedDirector().winSize().width;
	
	SoldierLayer Hero;
	EnemyLayer EnemyHero;
	
	Fire fire;
	EnemyFire enemyfire;
	
	boolean IsPlayingHorseSE;
	
	UpgradeLayer upgradeLayer;
	InGameHelpLayer helpLayer;
	PauseLayer pauseLayer;

	/**
	 * Construction order matters. The layer registers with MainGameLogic first. The unit,
	 * projectile and fire objects are all created before InitGame runs, and UpdateSoldierMenu runs
	 * after InitGame because it reads mana, skill levels and cooldowns from the logic. The overlay
	 * layers are added last, at z 20, above both nodes.
	 */
	public MainGameLayer()
	{
		super();
		
		MainGameLogic.sharedMainGameLogic().SetMainGameLayer(this);

		EffectAnimation.initAnimation();

		accelerometerUpdateRate = 3;
		setIsAccelerometerEnabled(true);
		
		String LargeNumberFS = "main_no_01";
		String SmallNumberFS = "main_no_02";
		
		uiNode = CCNode.node();
		addChild(uiNode, 1);
		gameNode = CCNode.node();
		addChild( gameNode, 0);

		// Background
		imgBG001 = CDESprite.sprite_2("Map_BG_01_001");
		// The three background layers share one centre point and stack in the order they are
		// added, all at z 0 inside gameNode.
		imgBG002 = CDESprite.sprite_2("Map_BG_01_002");
		imgBG003 = CDESprite.sprite_2("Map_BG_01_003");
		imgBG001.setPosition(CGPoint.ccp(1024,160));
		imgBG002.setPosition(CGPoint.ccp(1024,160));
		imgBG003.setPosition(CGPoint.ccp(1024,160));
		gameNode.addChild(imgBG001, 0);
		gameNode.addChild(imgBG002, 0);
		gameNode.addChild(imgBG003, 0);
		
		imgBGTopLine = CDESprite.sprite_2("main_bg_01_n");
		Common.setPositionAlignCenterTop(this, imgBGTopLine);
		uiNode.addChild(imgBGTopLine, 1);

		imgBGBottomLine = CDESprite.sprite_2("main_bg_06");
		Common.setPositionAlignCenterBottom(this, imgBGBottomLine);
		uiNode.addChild(imgBGBottomLine, 1);

		imgUnitBG = CDESprite.sprite_2("limited_show");
		Common.setPositionFromLT(this, imgUnitBG, 123, 0);
		uiNode.addChild(imgUnitBG, 2);

		imgMoneyBG = CDESprite.sprite_2("main_bg_04_n");
		Common.setPositionFromLT(this, imgMoneyBG, 242, -1);
		uiNode.addChild(imgMoneyBG, 2);
		
		// mana bar

		imgManaBarBG = CDESprite.sprite_2("main_bg_05");
		Common.setPositionFromLT(this, imgManaBarBG, -5, 0);
		uiNode.addChild(imgManaBarBG, 5);
		// The progress bars take a fraction from 0 to 1 through setPercentage; the Update*Bar
		// methods clamp it into that range first.
		imgManaBar = CDEProgressBar.progressBar(CDESpriteFrame.spriteFrame("main_bg_05a"));
		Common.setPositionFromLT(this, imgManaBar, 19, 5);
		uiNode.addChild(imgManaBar, 6);

		imgCastleHPBarBG = CDESprite.sprite_2("main_bg_08");
		Common.setPositionFromLT(this, imgCastleHPBarBG, 0, 282);
		uiNode.addChild(imgCastleHPBarBG, 5);
		imgCastleHPBar = CDEProgressBar.progressBar(CDESpriteFrame.spriteFrame("main_bg_08a"));
		Common.setPositionFromLT(this, imgCastleHPBar, 30, 295);
		uiNode.addChild(imgCastleHPBar, 6);

		//Castle
		imgCastleFront = CDESprite.sprite_2("castle_blue_1");
		Common.setPositionFromLT(this, imgCastleFront, -31, 56);
		gameNode.addChild(imgCastleFront, 2);
		imgCastleBack = CDESprite.sprite_2("castle_blue_2");
		Common.setPositionFromLT(this, imgCastleBack, 63, 111);
		gameNode.addChild(imgCastleBack, 1);

		// Cannon
		imgCannonBase = CDESprite.sprite_2("cannon_1");
		Common.setPositionFromLT(this, imgCannonBase, 53, 129);
		gameNode.addChild(imgCannonBase, 4);
		imgCannon = CDESprite.sprite_2("cannon_blue");
		Common.setPositionFromLT(this, imgCannon, 55, 111);
		gameNode.addChild(imgCannon, 3);
		CannonPosition.set(imgCannon.getPositionRef());
	
		// Explosion sprites start hidden because BulletExplodeAnimation treats a hidden sprite as
		// free; z 501 draws them over the cannon bullets, which are added at z 500.
		for(int i = 0; i < Define.CANNON_MAX_BULLET; i++)
		{
			imgBulletEffect[i] = CDESprite.sprite_2("boom");
			imgBulletEffect[i].setPosition(CGPoint.ccp(0, 0));
			gameNode.addChild(imgBulletEffect[i], 501);
			imgBulletEffect[i].setVisible(false);
		}
		// Hit shape for the player's cannon; ccTouchesBegan tests touches against it, and
		// UpdateBoundaryPosition turns it with the barrel.
		CannonBoundary = BoundaryControl.sharedBoundaryControl().GetBoundary("Blue_Cannon");
		
		imgEnemyCastleFront = CDESprite.sprite_2("castle_red_1");
		// A scale X of -1 mirrors the shared castle and cannon art horizontally for the enemy
		// side.
		imgEnemyCastleFront.setScaleX(-1);
		Common.setPositionFromLT(this, imgEnemyCastleFront, 1323, 56);
		gameNode.addChild(imgEnemyCastleFront, 2);
		imgEnemyCastleBack = CDESprite.sprite_2("castle_red_2");
		imgEnemyCastleBack.setScaleX(-1);
		Common.setPositionFromLT(this, imgEnemyCastleBack, 1303, 111);
		gameNode.addChild(imgEnemyCastleBack, 1);
		
		// Enemy Cannon
		imgEnemyCannonBase = CDESprite.sprite_2("cannon_1");
		imgEnemyCannonBase.setScaleX(-1);
		Common.setPositionFromLT(this, imgEnemyCannonBase, 1381, 129);
		gameNode.addChild(imgEnemyCannonBase, 4);
		imgEnemyCannon = CDESprite.sprite_2("cannon_red");
		imgEnemyCannon.setScaleX(-1);
		Common.setPositionFromLT(this, imgEnemyCannon, 1377, 111);
		gameNode.addChild(imgEnemyCannon, 3);
		// Enemy barrel pivot; RotateEnemyCannon turns this sprite and clamps it like the player's
		// cannon.
		EnemyCannonPosition.set(imgEnemyCannon.getPositionRef());
		
		for(int i = 0; i < Define.CANNON_MAX_BULLET; i++)
		{
			imgEnemyBulletEffect[i] = CDESprite.sprite_2("boom");
			imgEnemyBulletEffect[i].setPosition(CGPoint.ccp(0, 0));
			gameNode.addChild(imgEnemyBulletEffect[i], 501);
			imgEnemyBulletEffect[i].setVisible(false);
		}
		GryphonBoundary = BoundaryControl.sharedBoundaryControl().GetBoundary("Gryphon");
		
		// The enemy castle bar is placed in gameNode, so it scrolls with the enemy castle, while
		// the player's bars are in the fixed uiNode.
		imgEnemyCastleHPBarBG = CDESprite.sprite_2("right_hp01");
		Common.setPositionFromLT(this, imgEnemyCastleHPBarBG, 1348, 62);
		gameNode.addChild(imgEnemyCastleHPBarBG, 500);
		imgEnemyCastleHPBar = CDEProgressBar.progressBar(CDESpriteFrame.spriteFrame("right_hp02"));
		Common.setPositionFromLT(this, imgEnemyCastleHPBar, 1348, 62);
		gameNode.addChild(imgEnemyCastleHPBar, 500);
		
		imgHeroRebornMsgBG = CDESprite.sprite_2("hero_respawn");
		Common.setPositionAlignCenterYFromTop(this, imgHeroRebornMsgBG, 35);
		uiNode.addChild(imgHeroRebornMsgBG, 4);
		imgHeroRebornMsgBG.setVisible(false);

		lblUnit = CDELabelAtlas.label("", LargeNumberFS, 14, 20, 2, '0');
		Common.setPositionFromLT(this, lblUnit, 169, 4);
		uiNode.addChild(lblUnit, 3);
		
		lblMoney = CDELabelAtlas.label("", LargeNumberFS, 14, 20, 2, '0');
		Common.setPositionFromLT(this, lblMoney, 270, 4);
		uiNode.addChild(lblMoney, 3);

		lblMana = CDELabelAtlas.label("", SmallNumberFS, 12, 14, 3, '0');
		Common.setPositionFromLT(this, lblMana, 28, 13);
		uiNode.addChild(lblMana, 7);
		
		// The enemy mana label exists only in DEBUG_MODE, and UpdateEnemyMana writes to it only
		// under the same flag.
		if (Define.DEBUG_MODE)
		{
			lblEnemyMana = CDELabelAtlas.label("", SmallNumberFS, 12, 14, 3, '0');
			Common.setPositionFromLT(this, lblEnemyMana, 330, 47);
			uiNode.addChild(lblEnemyMana, 7);
		}
		
		lblHeroRebornMsg = CDELabel.makeLabel_2("0", CGSize.make(202, 18), CCLabel.TextAlignment.CENTER, "TrebuchetMS", 12);
		Common.setPositionAlignCenterYFromTop(this, lblHeroRebornMsg, 35);
		uiNode.addChild(lblHeroRebornMsg, 5);
		lblHeroRebornMsg.setVisible(false);

		// Buttons
		for( int i=0; i<Define.TOTAL_SOLDIER_TYPE - 1; i++ )
		{
			// Each soldier slot has a greyed image and a button at the same spot, 46 units apart;
			// UpdateSoldierMenu shows one or the other. Example: i = 2 uses main_bg_11 and
			// main_bg_11a at x offset 128 + 92 = 220.
			imgDisabledSoldierButton[i] = CDESprite.sprite_2( String.format("main_bg_%02d", i + 9) );
			Common.setPositionFromLT(this, imgDisabledSoldierButton[i], 128 + i * 46, 271);
			uiNode.addChild(imgDisabledSoldierButton[i], 1);
			
			btnSoldierButton[i] = CDEScaleButton.button_4(CDESpriteFrame.spriteFrame( String.format("main_bg_%02da", i + 9) ));
			Common.setPositionFromLT(this, btnSoldierButton[i], 128 + i * 46, 271);
			uiNode.addChild(btnSoldierButton[i], 2);
			btnSoldierButton[i].setVisible(false);
			
			// Dark translucent circle drawn on the button and centred on its anchor;
			// UpdateSoldierMenuCooldownEffect shows it and sets how much of it is drawn.
			imgSoldierButtonCooldown[i] = ColorCircleNode.node(ccColor4B.ccc4(0, 0, 0, 150), 22);
			imgSoldierButtonCooldown[i].setPosition( btnSoldierButton[i].getAnchorPointInPixels() );
			btnSoldierButton[i].addChild(imgSoldierButtonCooldown[i], 1);
			imgSoldierButtonCooldown[i].setVisible(false);
			
			lblSoldierCost[i] = CDELabelAtlas.label("", SmallNumberFS, 12, 14, 3, '0');
			Common.setPositionFromLT(this, lblSoldierCost[i], 137 + i * 46, 305);
			uiNode.addChild(lblSoldierCost[i], 3);
			createSoldierCost[i] = 0;
			
			btnSoldierButton[i].setDelegate(getControlHandler());
		}
		
		// actions
		imgCommand =  CDESprite.sprite();

		// UpdateCommandFlag selects a frame by Type.getIndex(), so the order of these frames and
		// the command enum's index order have to stay aligned.
		aniCommand = CCAnimation.animation("AniCommand", 0.1f);
		aniCommand.addFrame( CDESpriteFrame.spriteFrame( "slogan_s_forward2" ) );
		aniCommand.addFrame( CDESpriteFrame.spriteFrame( "slogan_s_backward2" ) );
		aniCommand.addFrame( CDESpriteFrame.spriteFrame( "slogan_s_charge2" ) );
		aniCommand.addFrame( CDESpriteFrame.spriteFrame( "slogan_s_retreat2" ) );
		aniCommand.addFrame( CDESpriteFrame.spriteFrame( "slogan_s_hold2" ) );
		aniCommand.addFrame( CDESpriteFrame.spriteFrame( "slogan_s_focusfire2" ) );
		aniCommand.addFrame( CDESpriteFrame.spriteFrame( "slogan_s_hellfire2" ) );
		aniCommand.addFrame( CDESpriteFrame.spriteFrame( "slogan_s_attack2" ) );
		aniCommand.addFrame( CDESpriteFrame.spriteFrame( "slogan_s_assassin2" ) );
		imgCommand.addAnimation(aniCommand);
		Common.setPositionFromLT(this, imgCommand, 31, 52);
		imgCommand.setVisible(false);
		uiNode.addChild(imgCommand, 10);
		
		// gesture route dots, lit by DrawCommandRoute
		for( int i = 0; i < 100; i++ )
		{
			// Route dots start hidden at z 9, one level below the command banners at z 10.
			imgCommandRoute[i] = ColorCircleNode.node(ccColor4B.ccc4(255, 255, 255, 255), 3);
			imgCommandRoute[i].setVisible(false);
			uiNode.addChild(imgCommandRoute[i], 9);
		}
		
		imgEnemyCommand =  CDESprite.sprite();

		// Same frame order as aniCommand but with the enemy's art; UpdateEnemyCommandFlag indexes
		// it the same way.
		aniEnemyCommand = CCAnimation.animation("AniEnemyCommand", 0.1f);
		aniEnemyCommand.addFrame( CDESpriteFrame.spriteFrame( "slogan_s_forward" ) );
		aniEnemyCommand.addFrame( CDESpriteFrame.spriteFrame( "slogan_s_backward" ) );
		aniEnemyCommand.addFrame( CDESpriteFrame.spriteFrame( "slogan_s_charge" ) );
		aniEnemyCommand.addFrame( CDESpriteFrame.spriteFrame( "slogan_s_retreat" ) );
		aniEnemyCommand.addFrame( CDESpriteFrame.spriteFrame( "slogan_s_hold" ) );
		aniEnemyCommand.addFrame( CDESpriteFrame.spriteFrame( "slogan_s_focusfire" ) );
		aniEnemyCommand.addFrame( CDESpriteFrame.spriteFrame( "slogan_s_hellfire" ) );
		aniEnemyCommand.addFrame( CDESpriteFrame.spriteFrame( "slogan_s_attack" ) );
		aniEnemyCommand.addFrame( CDESpriteFrame.spriteFrame( "slogan_s_assassin" ) );
		imgEnemyCommand.addAnimation(aniEnemyCommand);
		Helper.setPositionFromLTAlignRT(this, imgEnemyCommand, 449, 52);
		imgEnemyCommand.setVisible(false);
		uiNode.addChild(imgEnemyCommand, 10);
		
		btnUpgrade = CDEScaleButton.button_4(CDESpriteFrame.spriteFrame( "main_btn_upgrade" ));
		Common.setPositionFromLT(this, btnUpgrade, 373, 0);
		uiNode.addChild(btnUpgrade, 2);
		btnUpgrade.setIsTouchExclusive(true);
		btnUpgrade.setDelegate(getControlHandler());
		
		btnPause = CDEScaleButton.button_4(CDESpriteFrame.spriteFrame( "main_bg_07" ));
		Common.setPositionAlignRightBottom(this, btnPause);
		uiNode.addChild(btnPause, 2);
		btnPause.setIsTouchExclusive(true);
		btnPause.setDelegate(getControlHandler());
		
		btnHelp = CDEScaleButton.button_4(CDESpriteFrame.spriteFrame( "main_btn_help" ));
		btnHelp.setPosition( Common.getXAlignRight(this, btnHelp), Common.getYFromTop(this, btnHelp, 3) );
		uiNode.addChild(btnHelp, 2);
		btnHelp.setIsTouchExclusive(true);
		btnHelp.setDelegate(getControlHandler());
		
		// Debug-only controls: btnLeft and btnRight nudge accelY and btnAddMoney sets the money;
		// onControlClicked handles them only while the game is processing.
		if (Define.DEBUG_MODE)
		{
			btnLeft = CDEScaleButton.button_4(CDESpriteFrame.spriteFrame( "sprint" ));
			btnLeft.setScaleX(-1);
			Common.setPositionFromLT(this, btnLeft, 450, 220);
			uiNode.addChild(btnLeft, 2);
			btnLeft.setDelegate(getControlHandler());
			
			btnRight = CDEScaleButton.button_4(CDESpriteFrame.spriteFrame( "sprint" ));
			Common.setPositionFromLT(this, btnRight, 20, 220);
			uiNode.addChild(btnRight, 2);
			btnRight.setDelegate(getControlHandler());
			
			btnAddMoney = CDEScaleButton.button_4(CDESpriteFrame.spriteFrame( "main_bg_04_n" ));
			Common.setPositionFromLT(this, btnAddMoney, 450, 160);
			uiNode.addChild(btnAddMoney, 2);
			btnAddMoney.setDelegate(getControlHandler());
		}
		
		// Touch and gesture state starts idle; CommandDelayTime and CommandRouteDelayTime use -1
		// to mean not running.
		isClickOnCannon = false;
		isClickOnGryphon = false;
		isClickOnGryphonEnd = false;
		
		// initialize gesture parameter
		isCommandStart = false;
		isHoldStart = false;
		isCommandRouteStart = false;
		touchesIndex = 0;

		tmpCommandType = null;
		curCommandType = null;
		lastCommandType = null;
		
		CommandDelayTime = -1.0f;
		CommandHoldTime = 0;
		CommandRouteClearTime = 0;
		CommandRouteDelayTime = -1.0f;
		
		// Creates the point lists for strokes 0 and 1 and marks both tmpCommandList entries unused
		// with -1.
		for(int i = 0; i < 2; i++)
		{
			touchesPointList[i] = new ArrayList<CGPoint>();
			tmpCommandList[i] = -1;
		}
		
		scheduleUpdate();

		// Each pool slot gets its object up front; update and the other loops index these arrays
		// without null checks.
		for( int i = 0; i < Define.MAX_SOLDIER_COUNT; i++ )
		{
			Soldier[i] = new SoldierLayer(this);
			Enemy[i] = new EnemyLayer(this);
		}
		Hero = new SoldierLayer(this);
		EnemyHero = new EnemyLayer(this);
		
		for(int i = 0; i < Define.MAX_ITEM; i++)
			movingItem[i] = new MovingItem(this);
		for(int i = 0; i < Define.MAX_ITEM; i++)
			enemyMovingItem[i] = new EnemyMovingItem(this);
	
		fire = new Fire(this);
		enemyfire = new EnemyFire(this);
		
		// Game state is set up only once every pool exists. The enemy barrel starts at 45 degrees
		// and its fire position is moved by the same 45 so the two agree; the player's cannon
		// keeps its unrotated fire position.
		MainGameLogic.sharedMainGameLogic().InitGame();
		MainGameLogic.sharedMainGameLogic().UpdateCannonFirePosition(0);
		MainGameLogic.sharedMainGameLogic().UpdateEnemyCannonFirePosition(45);
		imgEnemyCannon.setRotation(45);
		
		IsPlayingHorseSE = false;
		
		// Reads mana, skill levels and cooldowns from the logic, so it has to follow InitGame.
		UpdateSoldierMenu();
		
		// The heroes use their own objects, outside the soldier and enemy pools.
		CreateHero();//add hero and enemy hero
		CreateEnemyHero();
		
		upgradeLayer = new UpgradeLayer();
		upgradeLayer.mainGameLayer = this;
		addChild(upgradeLayer,20);

		helpLayer = new InGameHelpLayer();
		helpLayer.mainGameLayer = this;
		addChild(helpLayer,20);

		pauseLayer = new PauseLayer();
		pauseLayer.mainGameLayer = this;
		addChild(pauseLayer,20);
	}
	
	/**
	 * Unregisters from MainGameLogic after the base exit, then stops the horse sound if it is
	 * flagged as playing, so it does not carry on past this screen.
	 */
	@Override
	public void onExit()
	{
		super.onExit();
		
		RemoveFromParent();
		
		if (IsPlayingHorseSE)
		{
			SoundMgr.sharedSoundMgr().stopSound(Define.SE_Horse);
		}
	}
	
	void RemoveFromParent()
	{
		MainGameLogic.sharedMainGameLogic().SetMainGameLayer( null );
	}

	/**
	 * On each entry the layer re-enables touches, starts the in-game music and asks MainGameLogic
	 * to start the game.
	 */
	@Override
	public void onEnter()
	{
		super.onEnter();
		
		setIsTouchEnabled(true);
		
		SoundMgr.sharedSoundMgr().playBGM(Define.BGM_InGame);
		
		// reset game
		MainGameLogic.sharedMainGameLogic().StartGame();
	}
	
	/**
	 * Hides every pooled unit, every projectile and both fire effects; the two heroes are left as
	 * they are.
	 */
	void Reset()
	{
		for( int i = 0; i < Define.MAX_SOLDIER_COUNT; i++ )
		{
			Soldier[i].hide();
			Enemy[i].hide();
		}
		
		for(int i=0;i<Define.MAX_ITEM;i++)
			movingItem[i].hide();

		for(int i=0;i<Define.MAX_ITEM;i++)
			enemyMovingItem[i].hide();
		
		fire.hide();
		enemyfire.hide();
	}
	
	/**
	 * Touch-down decides what the gesture controls. A hit on the cannon, only while the hero is
	 * alive and standing at its castle Y, starts a cannon drag and records the start angle.
	 * Otherwise a living gryphon without an attack target can be grabbed. Any other touch starts a
	 * hold and, while strokes remain, the first point of the next stroke. Always returns true.
	 */
	@Override
	public boolean ccTouchesBegan( MotionEvent event )
	{	
		CGPoint tempLocation = convertTouchToNodeSpace(event);
		CGPoint MovedImgCannonPosition;
		// The cannon sprite sits in gameNode, so its screen position is its position plus the
		// scroll offset; with an offset of 0 the two are equal.
		if( ( gameNode.getPosition().x != 0 ) )
		{
			MovedImgCannonPosition = CGPoint.ccpAdd(imgCannon.getPosition(),gameNode.getPosition());
		}
		else
		{
			MovedImgCannonPosition = imgCannon.getPosition();
		}
		
		if( ( Hero.GetPosition().y == Define.HERO_CASTLE_POINT_Y )&&(Hero.HeroIsDead == false) &&
			CannonBoundary.CheckClick( MovedImgCannonPosition , tempLocation)
			)
		{
			isClickOnCannon = true;
			
			// Diff becomes (|dx|, -dy), so the angle is measured as if the touch lay to the right,
			// with y flipped to match clockwise sprite rotation. Example: dx = -10, dy = 10 gives
			// (10, -10), an angle of -45 degrees expressed in radians. A dx of exactly 0 leaves
			// Diff as it is.
			CGPoint Diff = CGPoint.ccpSub(tempLocation, MovedImgCannonPosition);
			if(Diff.x>0)
				Diff = CGPoint.ccp(Diff.x,-Diff.y);
			else if(Diff.x<0)
				Diff = CGPoint.ccp(-Diff.x,-Diff.y);
			lastCannonAngle = CGPoint.ccpToAngle(Diff);
		}
		else
		{
			if(MainGameLogic.sharedMainGameLogic().HaveGryphon)
			{
				// The gryphon hit test runs in gameNode space, so the touch x loses the scroll
				// offset; a gryphon whose AttackTargetIndex is not -1 cannot be grabbed, and a
				// grabbed one is stopped at once.
				CGPoint GryphonPosition = GetGryphonPosition();
				GryphonIndex = GetGryphonIndex();
				SoldierLayer Gryphon = GetSoldier(GryphonIndex);
				if(Gryphon.AttackTargetIndex == -1)
				{
					if( GryphonBoundary.CheckClick( GryphonPosition , 
							CGPoint.ccp(tempLocation.x - gameNode.getPosition().x, tempLocation.y)) )
					{
						isClickOnGryphon = true;
						Soldier[GryphonIndex].state = SoldierState.SOLDIER_GRYPHON_STOP;
					}
				}
			}
			
			if( !isClickOnGryphon )
			{
				isHoldStart = true;
				
				// Strokes beyond COMMAND_MAX_LINE are not recorded, though the hold still starts.
				if( touchesIndex < Define.COMMAND_MAX_LINE )
				{
					isCommandRouteStart = true;
					touchesPointList[touchesIndex].add(tempLocation);
				}
			}
		}

		return true;
	}
	

	/**
	 * Continues whichever mode touch-down chose. It turns the cannon, or drops a gryphon drag
	 * whose gryphon has died, or, for a living hero once the route pause has ended, extends the
	 * route dots and samples the current stroke. Always returns true.
	 */
	@Override
	public boolean ccTouchesMoved( MotionEvent event )
	{	
		CGPoint tempLocation = convertTouchToNodeSpace(event);
		
		if( isClickOnCannon )
		{
			boolean isUpdate = true;
			// The pivot is recomputed from the current scroll offset on every move, so scrolling
			// during a drag shifts the point the angle is measured from.
			CGPoint Diff = CGPoint.ccpSub(tempLocation, CGPoint.ccpAdd(imgCannon.getPosition(), gameNode.getPosition()));

			if(Diff.x>0)
				Diff = CGPoint.ccp(Diff.x,-Diff.y);
			else if(Diff.x<0)
				Diff = CGPoint.ccp(-Diff.x,-Diff.y);
			else if(Diff.x == 0)
				isUpdate = false;
			// A move exactly above or below the pivot (dx 0) is ignored: the cannon keeps its
			// angle and lastCannonAngle is not advanced.
			if(isUpdate)
			{
				newCannonAngle = CGPoint.ccpToAngle(Diff);
				// The drag angle is measured against the cannon's position on screen, as the hit
				// test used. The rotation is clamped to [-45, 80]
				// degrees. When the clamp applies, CannonRotateDegree is rewritten to the change
				// actually applied, so the fire position is moved by that amount. Example:
				// rotation -40 and a step of 10 would give -50, so the step becomes 5 and the
				// rotation -45.
				CannonRotateDegree = ccMacros.CC_RADIANS_TO_DEGREES(newCannonAngle - lastCannonAngle);
				if( imgCannon.getRotation() - CannonRotateDegree < -45 )
				{
					CannonRotateDegree = 45 + imgCannon.getRotation();
					imgCannon.setRotation(-45);
				}
				else if( imgCannon.getRotation() - CannonRotateDegree > 80)
				{
					CannonRotateDegree = -80 + imgCannon.getRotation();
					imgCannon.setRotation(80);
				}
				else
					imgCannon.setRotation(imgCannon.getRotation() - CannonRotateDegree);
				
				// Advancing lastCannonAngle makes each move apply only the change since the
				// previous move.
				lastCannonAngle = newCannonAngle;
				
				// Rotate Cannon's boundary
				UpdateBoundaryPosition();
				
				// Passes the change actually applied, which after clamping can be smaller than the
				// drag step, so the fire position follows the barrel.
				MainGameLogic.sharedMainGameLogic().UpdateCannonFirePosition(CannonRotateDegree);
			}
		}
		else if(isClickOnGryphon)
		{
			// If the gryphon's HP has dropped to 0 during the drag, the selection is dropped so
			// the release gives it no order.
			if(Soldier[GryphonIndex].GetHP()<=0)
			{
				isClickOnGryphon = false;
				isClickOnGryphonEnd = false;
				GryphonIndex = -1;
			}
		}
		else if(isHoldStart && CommandRouteDelayTime<=0 && Hero.HeroIsDead == false)
		{
			// Setting this again keeps the 4-second clear timer in update running while the finger
			// is still moving, even after ClearCommandRoute has reset it.
			isCommandRouteStart = true;
			DrawCommandRoute(tempLocation);
			
			if( touchesIndex < Define.COMMAND_MAX_LINE && touchesPointList[touchesIndex].size()>0 )
			{
				CGPoint LastPoint = touchesPointList[touchesIndex].get( touchesPointList[touchesIndex].size()-1 );
				if( (tempLocation.x != LastPoint.x)||(tempLocation.y != LastPoint.y) )
				{
					// A point is appended only when it lies more than 20 units from the last one.
					// Example: a move from (100, 50) to (112, 66) is exactly 20 away, so it is
					// skipped.
					if( CGPoint.ccpLength( CGPoint.ccpSub( tempLocation, CGPoint.ccp( LastPoint.x, LastPoint.y ) ) )>20 )
						touchesPointList[touchesIndex].add(tempLocation);
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Release first settles a hold: a single-point first stroke held for at least
	 * COMMAND_HOLD_TIME becomes the hold command. Then either the gryphon drag gives its order, or
	 * the stroke closes, touchesIndex moves on and the parse delay restarts, so a stroke begun
	 * within COMMAND_DELAY_TIME joins the same gesture. Any cannon drag ends here.
	 */
	@Override
	public boolean ccTouchesEnded( MotionEvent event )
	{	
		if(isHoldStart && touchesIndex == 0 && touchesPointList[0].size()==1 && CommandHoldTime>=Define.COMMAND_HOLD_TIME)
		{
			curCommandType = Define.CommandType.COMMAND_HOLD;
			UpdateCurrentCommand();
		}
		
		// Cleared on every release so update stops accumulating hold time.
		isHoldStart = false;
		CommandHoldTime = 0;
		
		isClickOnCannon = false;
		
		CGPoint tempLocation = convertTouchToNodeSpace(event);
		
		if(isClickOnGryphon)
		{
			if(Soldier[GryphonIndex].GetHP()<=0)
			{
				isClickOnGryphon = false;
				isClickOnGryphonEnd = false;
				GryphonIndex = -1;
				GryphonTargetPosition.set(0,0);
			}
			else
			{
				// A drop with y strictly between 40 and 115 and a world x below the gryphon's
				// maxEndPos.x orders an attack; any other drop sends it to standby. Example:
				// release at screen (300, 80) with a scroll offset of -200 gives world x 500, an
				// attack if maxEndPos.x is larger.
				if( (tempLocation.y < 115&&tempLocation.y > 40)&&(tempLocation.x-gameNode.getPosition().x < Soldier[GryphonIndex].maxEndPos.x ) )
				{
					GryphonTargetPosition.set( tempLocation.x - gameNode.getPosition().x, tempLocation.y );
					Soldier[GryphonIndex].isAttacking = true;
					isClickOnGryphon = false;
					isClickOnGryphonEnd = true;
				}
				else
				{
					GryphonTargetPosition.set( tempLocation.x - gameNode.getPosition().x, tempLocation.y );
					isClickOnGryphon = false;
					isClickOnGryphonEnd = false;
					Soldier[GryphonIndex].isAttacking = false;
					Soldier[GryphonIndex].state = SoldierState.SOLDIER_STANDBY;
				}
				GryphonIndex = -1;
			}
		}
		else if( touchesIndex < Define.COMMAND_MAX_LINE )
		{
			// A gryphon release never counts as a stroke; otherwise even a bare tap advances the
			// stroke count, which the double-tap check depends on.
			touchesIndex++;
			isCommandStart = true;
			CommandDelayTime = Define.COMMAND_DELAY_TIME;
		}
		return true;
	}
	
	@Override
	public void ccAccelerometerChanged(float accelX, float accelY, float accelZ)
	{
		// Overwrites any nudge the debug buttons made to accelY at the next reading.
		this.accelY = -accelY / 10;
	}
	
	/**
	 * Each frame, in order: scroll from tilt, refresh the attack-range flags, update the hero,
	 * apply the enemy hero's fallback rule, update and count living units, update projectiles and
	 * fire, run MainGameLogic.Update, then advance the route, hold and gesture timers. Units are
	 * counted before the logic update so it sees this frame's totals.
	 */
	public void update(float dt)
	{
		if (Math.abs(accelY) > 0.4f)
		{
			// posX is the horizontal scroll offset. It is clamped to [-1450 + winWidth, 0], so the
			// world spans 1450 units. Example: winWidth 480 allows offsets from -970 to 0.
			float posX = gameNode.getPosition().x;
			// Speed is 1000 units per second per unit of accelY. Example: accelY 0.5 and dt 0.02
			// move the view by 10 units before clamping.
			posX += 1000 * accelY * dt;
			
			if( posX > 0 )
				posX = 0;
			else if( posX < -Define.MAP_FULL_WIDTH + winWidth )
				posX = -Define.MAP_FULL_WIDTH + winWidth;
			
			gameNode.setPosition(CGPoint.ccp( posX, gameNode.getPosition().y ));
		}
		
		int NotInRangeCount;
		float AttackRange;
		Define.SoldierType SoldierType;
		Define.SoldierType EnemyType;
		CGPoint SoldierPos;
		CGPoint EnemyPos;
		
		// Archers are tested only against targets at larger x; an archer already past the target
		// is not counted as out of range.
		if(!isInArcherAttackRange)
		{
			NotInRangeCount = 0;
			for( int i = 0 ; i < Define.MAX_SOLDIER_COUNT; i++)
			{
				SoldierType = ( Soldier[i].GetType() );
				if(SoldierType == Define.SoldierType.SOLDIER_TYPE_ARCHER)
				{
					AttackRange = Soldier[i].AttackRange;
					SoldierPos = Soldier[i].GetPosition();
					if(DoubleTapPosition.x > SoldierPos.x)
					{
						if(DoubleTapPosition.x - SoldierPos.x >AttackRange)
							NotInRangeCount++;
					}
				}
			}
			if(NotInRangeCount > 0)
				isInArcherAttackRange = false;
			else
				isInArcherAttackRange = true;
		}
		// Mages are tested on both sides; when several are out of range, the direction flags end
		// up set by the last such mage in slot order.
		if(!isInMageAttackRange)
		{
			NotInRangeCount = 0;
			for( int i = 0 ; i < Define.MAX_SOLDIER_COUNT; i++)
			{
				SoldierType = ( Soldier[i].GetType() );
				if(SoldierType == Define.SoldierType.SOLDIER_TYPE_MAGE)
				{
					AttackRange = Soldier[i].AttackRange;
					SoldierPos = Soldier[i].GetPosition();
					if(SoldierPos.x > DoubleTapPosition.x)
					{
						if(SoldierPos.x - DoubleTapPosition.x >AttackRange)
						{
							NotInRangeCount++;
							MoveForwardForMage = false;
							MoveBackwardForMage = true;
						}
					}
					else if(DoubleTapPosition.x > SoldierPos.x)
					{
						if(DoubleTapPosition.x - SoldierPos.x >AttackRange)
						{
							NotInRangeCount++;
							MoveForwardForMage = true;
							MoveBackwardForMage = false;
						}
					}
				}
			}
			if(NotInRangeCount > 0)
			{
				isInMageAttackRange = false;
			}
			else
			{
				isInMageAttackRange = true;
				MoveForwardForMage = false;
				MoveBackwardForMage = false;
			}
		}
		// Like the archer test: only a target at larger x than a catapult can put it out of range.
		if(!isInCatapultAttackRange)
		{
			NotInRangeCount = 0;
			for( int i = 0 ; i < Define.MAX_SOLDIER_COUNT; i++)
			{
				SoldierType = ( Soldier[i].GetType() );
				if(SoldierType == Define.SoldierType.SOLDIER_TYPE_CATAPULT)
				{
					AttackRange = Soldier[i].AttackRange;
					SoldierPos = Soldier[i].GetPosition();
					
					if(DoubleTapPosition.x > SoldierPos.x && DoubleTapPosition.x - SoldierPos.x >AttackRange)
					{
						NotInRangeCount++;
					}
				}
			}
			if(NotInRangeCount > 0)
				isInCatapultAttackRange = false;
			else
				isInCatapultAttackRange = true;
		}
		// The enemy tests mirror the player's against EnemyFirePosition; enemy archers and
		// catapults can only be out of range when the target has smaller x.
		if(!isInEnemyArcherAttackRange)
		{
			NotInRangeCount = 0;
			for( int i = 0 ; i < Define.MAX_SOLDIER_COUNT; i++)
			{
				EnemyType = ( Enemy[i].GetType() );
				if(EnemyType == Define.SoldierType.SOLDIER_TYPE_ARCHER)
				{
					AttackRange = Enemy[i].AttackRange;
					EnemyPos = Enemy[i].GetPosition();
					if(EnemyPos.x > EnemyFirePosition.x)
					{
						if(EnemyPos.x - EnemyFirePosition.x >AttackRange)
							NotInRangeCount++;
					}
				}
			}
			if(NotInRangeCount > 0)
				isInEnemyArcherAttackRange = false;
			else
				isInEnemyArcherAttackRange = true;
		}
		if(!isInEnemyMageAttackRange)
		{
			NotInRangeCount = 0;
			for( int i = 0 ; i < Define.MAX_SOLDIER_COUNT; i++)
			{
				EnemyType = ( Enemy[i].GetType() );
				if(EnemyType == Define.SoldierType.SOLDIER_TYPE_MAGE)
				{
					AttackRange = Enemy[i].AttackRange;
					EnemyPos = Enemy[i].GetPosition();
					if(EnemyPos.x > EnemyFirePosition.x)
					{
						if(EnemyPos.x - EnemyFirePosition.x >AttackRange)
						{
							NotInRangeCount++;
							MoveForwardForEnemyMage = true;
							MoveBackwardForEnemyMage = false;
						}
					}
					else if(EnemyFirePosition.x > EnemyPos.x)
					{
						if(EnemyFirePosition.x - EnemyPos.x >AttackRange)
						{
							NotInRangeCount++;
							MoveForwardForEnemyMage = false;
							MoveBackwardForEnemyMage = true;
						}
					}
				}
			}
			if(NotInRangeCount > 0)
			{
				isInEnemyMageAttackRange = false;
			}
			else
			{
				isInEnemyMageAttackRange = true;
				MoveForwardForEnemyMage = false;
				MoveBackwardForEnemyMage = false;
			}
				
		}
		if(!isInEnemyCatapultAttackRange)
		{
			NotInRangeCount = 0;
			for( int i = 0 ; i < Define.MAX_SOLDIER_COUNT; i++)
			{
				EnemyType = ( Enemy[i].GetType() );
				if(EnemyType == Define.SoldierType.SOLDIER_TYPE_CATAPULT)
				{
					AttackRange = Enemy[i].AttackRange;
					EnemyPos = Enemy[i].GetPosition();
					
					if(EnemyPos.x > EnemyFirePosition.x && EnemyPos.x - EnemyFirePosition.x >AttackRange)
					{
						NotInRangeCount++;
					}
				}
			}
			if(NotInRangeCount > 0)
				isInEnemyCatapultAttackRange = false;
			else
				isInEnemyCatapultAttackRange = true;
		}
		
		// The hero is updated every frame whatever its HP; pooled units below are updated only
		// while alive.
		Hero.update(dt,this);
		
		// enemy AI
		if( (EnemyHero.state != EnemyState.ENEMY_MOVE_BACKWARD) && (EnemyHero.state != EnemyState.ENEMY_RETREAT)
			&&(EnemyHero.HeroIsDead == false)&&(EnemyHero.GetPosition().y != Define.ENEMY_HERO_CASTLE_POINT_Y)&&(EnemyHero.GetState() != EnemyState.ENEMY_STAND) )
		{
			// Enemy hero fallback rule, applied only while it is alive, away from its castle Y and
			// not standing, moving back or retreating: with no living enemies it retreats; with no
			// living in-team warriors or knights it moves back.
			int RemainEnemy = 0;
			int RemainWarrior = 0;
			int RemainKnight = 0;
			EnemyLayer tmpEnemy;
			for( int i = 0 ; i < Define.MAX_SOLDIER_COUNT; i++ )
			{
				tmpEnemy = GetEnemy(i);
				if( tmpEnemy.GetHP() > 0)
				{
					RemainEnemy++;
					
					if( ( tmpEnemy.GetType() == Define.SoldierType.SOLDIER_TYPE_WARRIOR )&&(tmpEnemy.inTeam) )
					{
						RemainWarrior++;
					}
					else if( ( tmpEnemy.GetType() == Define.SoldierType.SOLDIER_TYPE_KNIGHT )&&(tmpEnemy.inTeam) )
					{
						RemainKnight++;
					}
				}
			}
			if(RemainEnemy <= 0)
			{
				EnemyHero.state= EnemyState.ENEMY_RETREAT;
			}
			else if( (RemainWarrior<=0)&&(RemainKnight<=0) )
			{
				EnemyHero.state= EnemyState.ENEMY_MOVE_BACKWARD;
			}
		}
		EnemyHero.update(dt,this);
		
		// The looping horse sound stops once neither side has a living knight.
		if( (GetSoldierCountByType(Define.SoldierType.SOLDIER_TYPE_KNIGHT)<=0)&&
			(GetEnemyCountByType(Define.SoldierType.SOLDIER_TYPE_KNIGHT)<=0))
		{
			if(IsPlayingHorseSE == true)
			{
				IsPlayingHorseSE = false;
				SoundMgr.sharedSoundMgr().stopSound(Define.SE_Horse);
			}
		}
		
		int TmpSoldierCount = 0;
		int TmpEnemyCount = 0;
		
		// count and update living soldiers and enemies:
		for( int i=0; i<Define.MAX_SOLDIER_COUNT; i++ )
		{
			// Check for Soldier:
			{
				if( Soldier[i].GetHP() > 0 )
				{
					TmpSoldierCount++;
					
					Soldier[i].update(dt,this);
				}
					
			}//end soldier
			
			// Check for Enemy:
			{
				if( Enemy[i].GetHP() > 0 )
				{
					TmpEnemyCount++;
					
					// While the enemy hero retreats or moves back, each living enemy not in
					// standby whose x is below its standbyEndPos.x copies the hero's state and
					// follows it.
					if( ( Enemy[i].state != EnemyState.ENEMY_STANDBY ) && (Enemy[i].GetPosition().x < Enemy[i].standbyEndPos.x ) &&
						(( EnemyHero.state == EnemyState.ENEMY_RETREAT )||( EnemyHero.state == EnemyState.ENEMY_MOVE_BACKWARD )) )
					{
						Enemy[i].state = EnemyHero.state;
					}
					
					Enemy[i].update(dt,this);
					
					Enemy[i].GetType();						
				}	
			}//end enemy
		}
		
		// These totals feed the unit label and the unit-limit test in UpdateSoldierMenu.
		MainGameLogic.sharedMainGameLogic().TotalSoldierInScreen = TmpSoldierCount;
		MainGameLogic.sharedMainGameLogic().TotalEnemyInScreen = TmpEnemyCount;
		
		for(int i = 0 ; i < Define.MAX_ITEM ; i++)
			movingItem[i].update(dt);
		
		for(int i = 0 ; i < Define.MAX_ITEM ; i++)
			enemyMovingItem[i].update(dt);
		
		fire.update(dt);
		enemyfire.update(dt);
		
		MainGameLogic.sharedMainGameLogic().Update(dt);
		
		// Route dots vanish 4 seconds after a route starts, or 0.2 seconds after a gesture is
		// judged, because SetCommandRouteColor sets this timer to 3.8.
		if(isCommandRouteStart)
		{
			CommandRouteClearTime+=dt;
			if(CommandRouteClearTime>=4)
			{
				CommandRouteClearTime = 0;
				ClearCommandRoute();
			}
		}
		// Counts the pause after a judgement down to 0; ccTouchesMoved draws no route until it
		// reaches 0, and its -1 starting value also allows drawing.
		if(CommandRouteDelayTime>0)
		{
			CommandRouteDelayTime-=dt;
			if(CommandRouteDelayTime<0)
				CommandRouteDelayTime=0;
		}
		// A hold is recognised while the finger is still down: no finished strokes and one sampled
		// point for COMMAND_HOLD_TIME. Clearing isHoldStart here stops the release test in
		// ccTouchesEnded from firing a second hold.
		if(isHoldStart && touchesIndex == 0 && touchesPointList[0].size()==1)
		{
			CommandHoldTime+=dt;
			if(CommandHoldTime>=Define.COMMAND_HOLD_TIME)
			{
				curCommandType = Define.CommandType.COMMAND_HOLD;
				
				isHoldStart = false;
				CommandHoldTime = 0;
				
				if(curCommandType != null)
					lastCommandType = curCommandType;
				
				UpdateCurrentCommand();
			}
		}
		
		// The gesture is judged when the delay after the last stroke runs out or the stroke limit
		// is reached; then the stroke count and delay are reset for the next gesture.
		if( isCommandStart )
		{
			if( ( CommandDelayTime <= 0 ) || ( touchesIndex >= Define.COMMAND_MAX_LINE ) )
			{
				IdentifyCommandType();
				isCommandStart = false;
				touchesIndex = 0;
				CommandDelayTime = -1.0f;
			}
			else
			{
				if( CommandDelayTime > 0 )
				{
					CommandDelayTime -= dt;
				}
			}
		}
	}
	
	/**
	 * Lights at most one dot per call: the first hidden dot, placed at the touch if it is dot 0 or
	 * lies more than 5 units from the previous dot on either axis. Example: previous dot (50, 50)
	 * and touch (54, 53) are within 5 on both axes, so nothing is added. With all 100 visible,
	 * nothing more is drawn.
	 */
	void DrawCommandRoute(CGPoint tempLocation)
	{
		for(int x = 0; x < 100; x++)
		{
			if(imgCommandRoute[x].getVisible() == false)
			{
				imgCommandRoute[x].setColor(ccColor3B.ccc3(255,255,255));
				if( x==0 )
				{
					imgCommandRoute[x].setVisible(true);
					imgCommandRoute[x].setPosition(tempLocation);
				}
				else
				{
					if(
							(tempLocation.x-imgCommandRoute[x-1].getPosition().x > 5)||
							(tempLocation.x-imgCommandRoute[x-1].getPosition().x < -5)||
							(tempLocation.y-imgCommandRoute[x-1].getPosition().y > 5)||
							(tempLocation.y-imgCommandRoute[x-1].getPosition().y < -5)
					  )
					{
						imgCommandRoute[x].setVisible(true);
						imgCommandRoute[x].setPosition(tempLocation);
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Also clears isCommandRouteStart, which stops the clear timer in update.
	 */
	void ClearCommandRoute()
	{
		isCommandRouteStart = false;
		for(int x = 0; x < 100; x++)
			imgCommandRoute[x].setVisible(false);
	}
	
	/**
	 * Type 0 marks a rejected gesture: visible dots turn red and the error sound plays if any dot
	 * was showing. Any other value turns them blue. Both paths clear the dots 0.2 seconds later
	 * and block new dots for 0.2 seconds.
	 */
	void SetCommandRouteColor(int Type)
	{
		int Count;
		Count = 0;
		if(Type == 0)
		{
			for(int x = 0; x < 100; x++)
			{
				if(imgCommandRoute[x].getVisible() == true)
				{
					Count++;
					imgCommandRoute[x].setColor(ccColor3B.ccc3(255,0,0));
				}
			}
			if(Count>0)
				SoundMgr.sharedSoundMgr().playSound( Define.SE_Error );
		}
		else
		{
			for(int x = 0; x < 100; x++)
			{
				if(imgCommandRoute[x].getVisible() == true)
				{
					imgCommandRoute[x].setColor(ccColor3B.ccc3(0,0,255));
				}
			}	
		}
		
		CommandRouteClearTime = 3.8f;
		CommandRouteDelayTime = 0.2f;
	}
	
	// Check Command Type by Gesture
	void IdentifyCommandType()
	{
		// Turns the recorded strokes into curCommandType. Two close taps give focus fire.
		// Otherwise each stroke is scored by its summed turning: 300 degrees or more in either
		// sign gives hellfire; 45 to 270 in either sign gives forward or backward, upgraded to
		// charge or retreat by a matching second stroke. Any other sum can give assassin or ground
		// attack. Special commands need a living unit of their type.
		float TotalAngle;
		float tmp_convertedAngle;
		int TotalCorner;
		CGPoint mid_touchPoint;
		CGPoint first_touchPoint;
		CGPoint last_touchPoint;
		CGPoint tmp_convertedLocation;
		CGPoint convertedLocation;
		float first_x;
		float first_y;
		float last_x;
		float last_y;
		float mid_x;
		float mid_y;
		
		tmpCommandType = null;
		curCommandType = null;
		TotalCorner = 0;
		mid_touchPoint = CGPoint.ccp( 0, 0 );	
		// Random height used for focus fire and ground attack targets: 40 plus Define.rand()%75.
		float RandY = 40 + Define.rand()%75;
		
		// double tap: Focus Fire
		if( touchesIndex == Define.COMMAND_MAX_LINE && touchesPointList[0].size() == 1 && touchesPointList[1].size() == 1 )
		{
			// Two single-point strokes no more than 20 units apart count as a double tap; e.g.
			// taps at (100, 100) and (112, 116) are exactly 20 apart and qualify.
			CGPoint FirstPoint = touchesPointList[0].get(0);
			CGPoint LastPoint = touchesPointList[1].get(0);
			if( CGPoint.ccpLength( CGPoint.ccpSub( FirstPoint, LastPoint ) ) <= 20 )
			{
				if( GetSoldierCountByType(Define.SoldierType.SOLDIER_TYPE_ARCHER)>0 )
				{
					int NotInRangeCount = 0;
					curCommandType = Define.CommandType.COMMAND_FOCUS;
					// The target x is converted to gameNode space, and its y is the random RandY
					// rather than the tap's y.
					DoubleTapPosition.set(FirstPoint.x - gameNode.getPosition().x, RandY);
					for( int j = 0 ; j < Define.MAX_SOLDIER_COUNT; j++)
					{
						Define.SoldierType SoldierType = ( Soldier[j].GetType() );
						if(SoldierType == Define.SoldierType.SOLDIER_TYPE_ARCHER)
						{
							float AttackRange = Soldier[j].AttackRange;
							CGPoint SoldierPos = Soldier[j].GetPosition();
							// Any archer at larger x than the target cancels the command and calls
							// UpdateCurrentCommand, which maps lastCommandType rather than
							// curCommandType.
							if(SoldierPos.x > DoubleTapPosition.x)
							{
								curCommandType = null;
								UpdateCurrentCommand();
							}
							else if(DoubleTapPosition.x > SoldierPos.x)
							{
								if(DoubleTapPosition.x - SoldierPos.x >AttackRange)
								{
									NotInRangeCount++;
								}
							}
						}
					}
					if(NotInRangeCount > 0)
						isInArcherAttackRange = false;
					else
						isInArcherAttackRange = true;
				}
				else
				{
					// With no living archer the taps are discarded and no command results.
					for( int j=0; j<touchesIndex; j++ )
						touchesPointList[j].clear();
				}
			}
		}
		
		// calculate and update player tmp command:
		if( curCommandType == null )
		{
			// Strokes with fewer than 3 points are skipped, since a turn needs two segments.
			for( int i=0; i<touchesIndex; i++ )
			{
				// create command only when there are at least 3 points:
				if( touchesPointList[i].size() >= 3 )
				{
					TotalAngle = 0;
					mid_touchPoint = CGPoint.ccp( 0, 0 );
					
					first_touchPoint = touchesPointList[i].get(0);
					last_touchPoint = touchesPointList[i].get( touchesPointList[i].size()-1 );

					first_x = first_touchPoint.x;
					first_y = first_touchPoint.y;
					last_x = last_touchPoint.x;
					last_y = last_touchPoint.y;
					
					tmp_convertedAngle = 0;
					
					// check touches point list and identify command:
					for( int j=1; j<touchesPointList[i].size(); j++ )
					{
						// For each point, the turn is the heading of the next segment minus the
						// heading of the segment ending at that point; at the last point it is 0.
						// Turns of 1 radian or more count as corners. Example: headings 0.2 then
						// 1.4 give a turn of 1.2, one corner, about 69 degrees added to
						// TotalAngle.
						tmp_convertedLocation = touchesPointList[i].get(j-1);
						convertedLocation = touchesPointList[i].get(j);
						tmp_convertedAngle = CGPoint.ccpToAngle(
								CGPoint.ccpSub(
										CGPoint.ccp( convertedLocation.x, convertedLocation.y ),
										CGPoint.ccp( tmp_convertedLocation.x, tmp_convertedLocation.y )
									)
							);
						
						if(j+1 < touchesPointList[i].size())
						{
							tmp_convertedLocation = touchesPointList[i].get(j);
							convertedLocation = touchesPointList[i].get(j+1);
							tmp_convertedAngle = CGPoint.ccpToAngle(
									CGPoint.ccpSub(
											CGPoint.ccp( convertedLocation.x, convertedLocation.y ),
											CGPoint.ccp( tmp_convertedLocation.x, tmp_convertedLocation.y )
										)
								)-tmp_convertedAngle;
						}
						else
						{
							tmp_convertedAngle = 0;
						}
						
						// Wrapping into [-π, π] keeps a small real turn from reading as almost a
						// full circle; e.g. headings 3.0 then -3.0 differ by -6.0, which wraps to
						// about 0.28.
						if(tmp_convertedAngle<-Math.PI)
							tmp_convertedAngle = (float) (tmp_convertedAngle + Math.PI * 2);
						else if(tmp_convertedAngle>Math.PI)
							tmp_convertedAngle = (float) (tmp_convertedAngle - Math.PI * 2);
						if(
								( tmp_convertedAngle >= 1 || tmp_convertedAngle <= -1 )
							)
						{
							TotalCorner++;
						}
						
						TotalAngle = TotalAngle + ccMacros.CC_RADIANS_TO_DEGREES(tmp_convertedAngle);
						
						// Each visited point is also passed to fire in gameNode space; hellfire
						// later takes its target from fire.GetTargetPosition().
						fire.addPoint( CGPoint.ccp(tmp_convertedLocation.x - gameNode.getPosition().x, tmp_convertedLocation.y) );
					}
					float TotalAngleDeg = TotalAngle;
					
					// circle:
					if( (TotalAngleDeg >= 300) || (TotalAngleDeg <= -300) )
					{
						// Hellfire
						if( GetSoldierCountByType(Define.SoldierType.SOLDIER_TYPE_MAGE)>0 )
						{
							// calculate attack range and allow mage to move forward / backward
							int NotInRangeCount = 0;
							// Hellfire aims at the point fire derived from the stroke and runs the
							// same two-sided mage range test as update; the break stops any later
							// stroke from being parsed.
							curCommandType = Define.CommandType.COMMAND_HELLFIRE;
							
							DoubleTapPosition.set( fire.GetTargetPosition() );
							float AttackRange;
							Define.SoldierType SoldierType;
							CGPoint SoldierPos;
							// This stroke's points are cleared before the range loop; the
							// remaining lists are cleared at the end of the method.
							touchesPointList[i].clear();
							for( int j = 0 ; j < Define.MAX_SOLDIER_COUNT; j++)
							{
								SoldierType = ( Soldier[j].GetType() );
								if(SoldierType == Define.SoldierType.SOLDIER_TYPE_MAGE)
								{
									AttackRange = Soldier[j].AttackRange;
									SoldierPos = Soldier[j].GetPosition();
									if(SoldierPos.x > DoubleTapPosition.x)
									{
										if(SoldierPos.x - DoubleTapPosition.x >AttackRange)
										{
											NotInRangeCount++;
											MoveForwardForMage = false;
											MoveBackwardForMage = true;
										}
									}
									else if(DoubleTapPosition.x > SoldierPos.x)
									{
										if(DoubleTapPosition.x - SoldierPos.x >AttackRange)
										{
											NotInRangeCount++;
											MoveForwardForMage = true;
											MoveBackwardForMage = false;
										}
									}
								}
							}
							if(NotInRangeCount > 0)
								isInMageAttackRange = false;
							else
							{
								isInMageAttackRange = true;
								MoveForwardForMage = false;
								MoveBackwardForMage = false;
							}
							
							break;
						}
						else
						{
							// With no living mage every stroke is cleared, so the later strokes
							// are skipped as too short and no command results.
							for( int j=0; j<touchesIndex; j++ )
								touchesPointList[j].clear();
						}
					}
					// left or right line:
					else if( ( ( ( TotalAngleDeg > 45 ) && ( TotalAngleDeg < 270 ) ) ||
							( ( TotalAngleDeg > -270 ) && ( TotalAngleDeg < -45 ) ) ) )
					{
						// The first non-zero x step sets the stroke's direction; a stroke with no
						// x movement leaves tmpCommandType unchanged.
						for( int j=1; j<touchesPointList[i].size(); j++ )
						{
							tmp_convertedLocation = touchesPointList[i].get(j-1);
							convertedLocation = touchesPointList[i].get(j);
							
							if( convertedLocation.x > tmp_convertedLocation.x )
							{
								// forward command:
								tmpCommandType = Define.CommandType.COMMAND_FORWARD;
								break;
							}
							else if( convertedLocation.x < tmp_convertedLocation.x )
							{
								// backward command:
								tmpCommandType = Define.CommandType.COMMAND_BACKWARD;
								break;
							}
						}
						
						// Walks the interior points while x keeps moving that way and stays beyond
						// the first or last x; mid_touchPoint ends at the last such point.
						// Example: forward x values 10, 40, 70, 60 give mid x 70.
						for( int j=1; j<touchesPointList[i].size()-1; j++ )
						{
							tmp_convertedLocation = touchesPointList[i].get(j-1);
							convertedLocation = touchesPointList[i].get(j);
							
							if( tmpCommandType == Define.CommandType.COMMAND_FORWARD )
							{
								if( ( convertedLocation.x >= tmp_convertedLocation.x ) &&
									( ( convertedLocation.x > first_x ) || ( convertedLocation.x > last_x ) )
								  )
								{
									mid_touchPoint = convertedLocation;
								}
								else
								{
									break;
								}
							}
							else if( tmpCommandType == Define.CommandType.COMMAND_BACKWARD )
							{
								if( ( convertedLocation.x <= tmp_convertedLocation.x) &&
									( ( convertedLocation.x < first_x ) || ( convertedLocation.x < last_x ) )
								  )
								{
									mid_touchPoint = convertedLocation;
								}
								else
								{
									break;
								}
							}
						}
						
						// If no interior point qualified, mid_touchPoint is still the origin and
						// this stroke yields nothing.
						if( (mid_touchPoint.x==0 && mid_touchPoint.y==0) )
						{
							curCommandType = null;
							continue;
						}
						
						mid_x = mid_touchPoint.x;
						mid_y = mid_touchPoint.y;	
						
						// The stroke counts only if mid y lies between the first and last y
						// inclusive. A first stroke sets forward or backward; a later one in the
						// same direction upgrades that to charge or retreat, and one after no
						// command sets the plain direction. Example: two rightward strokes give
						// FORWARD, then CHARGE.
						if( ( ( mid_y <= first_y && mid_y >= last_y ) || 
							( mid_y <= last_y && mid_y >= first_y ) )
						  )
						{
							// forward check:
							if( ( mid_x > first_x ) || ( mid_x > last_x ) )
							{
								if( i==0 )
								{
									curCommandType = Define.CommandType.COMMAND_FORWARD;
									continue;
								}
								else if( i>0 )
								{
									if( curCommandType == Define.CommandType.COMMAND_FORWARD )
									{
										curCommandType = Define.CommandType.COMMAND_CHARGE;
									}
									else if( curCommandType ==  null )
									{
										curCommandType = Define.CommandType.COMMAND_FORWARD;
									}
								}
								else
								{
									continue;
								}
							}
							else if( ( mid_x < first_x ) || ( mid_x < last_x ) )
							{
								if( i==0 )
								{
									curCommandType = Define.CommandType.COMMAND_BACKWARD;
									continue;
								}
								else if( i>0 )
								{
									if( curCommandType == Define.CommandType.COMMAND_BACKWARD )
									{
										curCommandType = Define.CommandType.COMMAND_RETREAT;
									}
									else if( curCommandType == null )
									{
										curCommandType = Define.CommandType.COMMAND_BACKWARD;
									}
								}
								else
								{
									continue;
								}
							}
							else
							{
								continue;
							}
						}
					}
					else
					{	
						// Assassin
						if( touchesIndex == 1 && i==0 && curCommandType == null && TotalCorner >= 2 )
						{
							// Assassin needs exactly one stroke with at least two corners and a
							// sampled point within 5 units, on each axis, of the midpoint of its
							// first and last points. Example: first (0, 0) and last (100, 40) give
							// midpoint (50, 20), and a point at (53, 18) qualifies.
							CGPoint FirstPoint = CGPoint.ccp(0,0);
							FirstPoint = first_touchPoint;
							CGPoint LastPoint = CGPoint.ccp(0,0);
							LastPoint = last_touchPoint;
							float MidPoint_Zx = (FirstPoint.x + LastPoint.x)/2;
							float MidPoint_Zy = (FirstPoint.y + LastPoint.y)/2;
							
							for( int j=1; j<touchesPointList[i].size(); j++ )
							{
								convertedLocation = touchesPointList[i].get(j);	
					
								if( ( ( convertedLocation.x >= MidPoint_Zx-5 )&&( convertedLocation.x <= MidPoint_Zx+5 ) )&&
									( ( convertedLocation.y >= MidPoint_Zy-5 )&&( convertedLocation.y <= MidPoint_Zy+5 ) )
								  )
								{
									CGPoint SoldierPos;
									Define.SoldierType SoldierType;
									
									// With assassins alive the midpoint becomes the target in
									// gameNode space, and any assassin at larger x than it cancels
									// the command. Without assassins the command is cleared and
									// UpdateCurrentCommand is still called.
									if( GetSoldierCountByType( Define.SoldierType.SOLDIER_TYPE_ASSASSIN ) > 0  )
									{
										curCommandType = Define.CommandType.COMMAND_ASSASSIN;
										
										DoubleTapPosition.set(MidPoint_Zx - gameNode.getPosition().x, MidPoint_Zy);
										for( int k = 0 ; k < Define.MAX_SOLDIER_COUNT; k++)
										{
											SoldierType = ( Soldier[k].GetType() );
											if(SoldierType == Define.SoldierType.SOLDIER_TYPE_ASSASSIN)
											{
												SoldierPos = Soldier[k].GetPosition();
												if(SoldierPos.x > DoubleTapPosition.x)
												{
													curCommandType = null;
													UpdateCurrentCommand();
												}
											}
										}
										break;
									}
									else
									{
										curCommandType = null;
										UpdateCurrentCommand();
									}
								}
							}
						}
									
						// A later stroke whose chord, first point to last, crosses the previous
						// stroke's chord forms an X; the crossing's x becomes the ground-attack
						// target and the random RandY its y.
						if( i>0 && curCommandType == null && touchesPointList[i-1].size()>0 )
						{
							CGPoint FirstPoint1 = CGPoint.ccp(0,0);
							FirstPoint1 = first_touchPoint;
							CGPoint LastPoint1 = CGPoint.ccp(0,0);
							LastPoint1 = last_touchPoint;
							CGPoint FirstPoint2 = CGPoint.ccp(0,0);
							FirstPoint2 = touchesPointList[i-1].get(0);
							CGPoint LastPoint2 = CGPoint.ccp(0,0);
							LastPoint2 = touchesPointList[i-1].get( touchesPointList[i-1].size()-1 );
							
							boolean IsIntersect = GeometryMethod.CheckIntersectWithTwoLine(FirstPoint1,LastPoint1,FirstPoint2,LastPoint2);
							
							if(IsIntersect)
							{
								CGPoint IntersectPoint = GeometryMethod.GetIntersectWithTwoLine(FirstPoint1,LastPoint1,FirstPoint2,LastPoint2);
								
								// Catapult Attack Ground
								if( GetSoldierCountByType(Define.SoldierType.SOLDIER_TYPE_CATAPULT)>0 )
								{
									// Ground attack needs a living catapult; a catapult at larger
									// x than the target cancels it, and the range flag follows the
									// archer rule. Without catapults every stroke is discarded.
									int NotInRangeCount = 0;
									curCommandType = Define.CommandType.COMMAND_ATTACK_GROUND;
									float AttackRange;
									Define.SoldierType SoldierType;
									CGPoint SoldierPos;
									DoubleTapPosition.set(IntersectPoint.x - gameNode.getPosition().x, RandY);
									for( int k = 0 ; k < Define.MAX_SOLDIER_COUNT; k++)
									{
										SoldierType = ( Soldier[k].GetType() );
										if(SoldierType == Define.SoldierType.SOLDIER_TYPE_CATAPULT)
										{
											AttackRange = Soldier[k].AttackRange;
											SoldierPos = Soldier[k].GetPosition();
											if(SoldierPos.x > DoubleTapPosition.x)
											{
												curCommandType = null;
												UpdateCurrentCommand();
											}
											else if(DoubleTapPosition.x > SoldierPos.x)
											{
												if(DoubleTapPosition.x - SoldierPos.x >AttackRange)
												{
													NotInRangeCount++;
												}
											}
										}
									}
									if(NotInRangeCount > 0)
										isInCatapultAttackRange = false;
									else
										isInCatapultAttackRange = true;
								}
								else
								{
									for( int j=0; j<touchesIndex; j++ )
										touchesPointList[j].clear();
								}
							}
						}
					}
				}
			}
		}
			
		// Stored before UpdateCurrentCommand because that method maps lastCommandType; a rejected
		// gesture stores null.
		lastCommandType = curCommandType;
		SetCommandRouteColor(curCommandType == null ? 0 : 1);
		
		if( curCommandType != null )
		{
			UpdateCurrentCommand();
		}
		
		// clear touch point lists
		for( int i=0; i<touchesIndex; i++ )
		{
			// Clears the strokes used by this gesture; update then resets touchesIndex to 0.
			touchesPointList[i].clear();
		}
	}
	
	/**
	 * Applies lastCommandType to the hero and every typed soldier while the hero lives, with null
	 * mapping to standing. It also starts or stops the horse sound, forgets one-shot commands once
	 * applied, and clears the stroke lists.
	 */
	void UpdateCurrentCommand()
	{
		if( Hero.HeroIsDead == false )
		{
			SoldierState NewSoldierState;
			
			if(lastCommandType == null)
			{
				NewSoldierState = SoldierState.SOLDIER_STAND;
			}
			else
				switch(lastCommandType)
				{
					case COMMAND_FORWARD:
						NewSoldierState = SoldierState.SOLDIER_MOVE_FORWARD;
						break;
					case COMMAND_BACKWARD:
						NewSoldierState = SoldierState.SOLDIER_MOVE_BACKWARD;
						break;
					case COMMAND_CHARGE:
						NewSoldierState = SoldierState.SOLDIER_CHARGE;
						break;
					case COMMAND_RETREAT:
						NewSoldierState = SoldierState.SOLDIER_RETREAT;
						break;
					case COMMAND_HOLD:
						NewSoldierState = SoldierState.SOLDIER_HOLD;
						break;
					case COMMAND_FOCUS:
						NewSoldierState = SoldierState.SOLDIER_FOCUS;
						break;
					case COMMAND_HELLFIRE:
						NewSoldierState = SoldierState.SOLDIER_HELLFIRE;
						break;
					case COMMAND_ATTACK_GROUND:
						NewSoldierState = SoldierState.SOLDIER_ATTACKGROUND;
						break;
					case COMMAND_ASSASSIN:
						NewSoldierState = SoldierState.SOLDIER_ASSASSIN;
						break;
					default:
						NewSoldierState = SoldierState.SOLDIER_STAND;
						break;
				}
			
			// Movement and hold commands have no target point, so DoubleTapPosition goes back to
			// the origin.
			if( NewSoldierState == SoldierState.SOLDIER_MOVE_FORWARD || 
				NewSoldierState == SoldierState.SOLDIER_MOVE_BACKWARD ||
				NewSoldierState == SoldierState.SOLDIER_CHARGE ||
				NewSoldierState == SoldierState.SOLDIER_RETREAT ||
				NewSoldierState == SoldierState.SOLDIER_HOLD
			)
			{
				DoubleTapPosition.set(0,0);
			}
				
			
		
			Hero.ResetFlagType();
		
			if( NewSoldierState != null )
			{
				Hero.state = NewSoldierState;
				for( int i = 0 ; i < Define.MAX_SOLDIER_COUNT; i++)
				{
					if(Soldier[i].GetType() != null)
					{
						// An assassin already assassinating keeps that state; every other soldier
						// restarts its NS animation for its type, leaves hold and takes the new
						// state.
						if( Soldier[i].GetType() == Define.SoldierType.SOLDIER_TYPE_ASSASSIN )
						{
							if( Soldier[i].state != SoldierState.SOLDIER_ASSASSIN )
								Soldier[i].state = NewSoldierState;
						}
						else
						{
							Soldier[i].setAnimation(String.format("NS%c", Define.animChar[Soldier[i].GetType().getIndex()]), true, true);	
							Soldier[i].inHold = false;
							Soldier[i].state = NewSoldierState;
						}
						
						// Any command other than hellfire clears the soldier's Hellfire flag.
						if( NewSoldierState != SoldierState.SOLDIER_HELLFIRE )
							Soldier[i].Hellfire = false;
					}
				}
			}
					
			// The horse sound starts when knights are alive and the command is charge; it is
			// stopped only when the enemy hero is not charging either, so an enemy charge keeps it
			// going.
			if( ( GetSoldierCountByType(Define.SoldierType.SOLDIER_TYPE_KNIGHT)>0 ) && 
				( NewSoldierState == SoldierState.SOLDIER_CHARGE ) )
			{
				IsPlayingHorseSE = true;
				SoundMgr.sharedSoundMgr().playSound( Define.SE_Horse, -1, 1.0f);
			}
			else if( ( NewSoldierState != SoldierState.SOLDIER_CHARGE ) && ( EnemyHero.GetState() != EnemyState.ENEMY_CHARGE ) )
			{
				IsPlayingHorseSE = false;
				SoundMgr.sharedSoundMgr().stopSound( Define.SE_Horse );
			}
			
			
			// Hold, hellfire, focus and ground attack are cleared after being applied, so a later
			// call maps to standing; move, charge, retreat and assassin stay in lastCommandType.
			if(( NewSoldierState == SoldierState.SOLDIER_HOLD ) || 
					( NewSoldierState == SoldierState.SOLDIER_HELLFIRE ) || 
					( NewSoldierState == SoldierState.SOLDIER_FOCUS ) ||
					( NewSoldierState == SoldierState.SOLDIER_ATTACKGROUND )
			)
			{
				lastCommandType = null;
			}
			
			// reset touch points
			for( int i=0; i<touchesIndex; i++ )
			{
				touchesPointList[i].clear();
			}
		}
	}
	
	/**
	 * Cannon bullets go in gameNode at z 500, just under the explosion sprites at 501.
	 */
	void CreateCannonBullet( CannonBulletLayer layer )
	{
		gameNode.addChild( layer.getNode(), 500 );
	}
	
	/**
	 * The sprite rotation is negated because sprite rotation runs clockwise while ccpForAngle
	 * measures counter-clockwise. Example: rotation 30 gives -30 degrees and the unit vector
	 * (0.87, -0.5) for the hit shape.
	 */
	void UpdateBoundaryPosition()
	{
		float Rotation = ccMacros.CC_DEGREES_TO_RADIANS(-imgCannon.getRotation());
		CGPoint RotationVector = CGPoint.ccpForAngle(Rotation);
		CannonBoundary.UpdateWithDirectionVector(RotationVector);
	}
	
	void CreateEnemyCannonBullet( CannonBulletLayer layer )
	{
		gameNode.addChild( layer.getNode(), 500 );
	}
	
	/**
	 * Adds Angle to the enemy barrel's rotation and clamps the result to [-45, 80]; e.g. a
	 * rotation of 70 plus 20 is held at 80.
	 */
	void RotateEnemyCannon( float Angle )
	{
		float tmp_newEnemyCannonAngle = 0;
		
		if( imgEnemyCannon.getRotation() + Angle < -45 )
		{
			tmp_newEnemyCannonAngle = 45 + imgEnemyCannon.getRotation();
			imgEnemyCannon.setRotation(-45);
		}
		else if( imgEnemyCannon.getRotation() + Angle > 80)
		{
			tmp_newEnemyCannonAngle = -80 + imgEnemyCannon.getRotation();
			imgEnemyCannon.setRotation(80);
		}
		else
		{
			tmp_newEnemyCannonAngle = Angle + imgEnemyCannon.getRotation();
			imgEnemyCannon.setRotation(tmp_newEnemyCannonAngle);
		}
	}
	
	/**
	 * Each overlay disables touches on this layer and stops the horse sound before it shows. The
	 * upgrade and help screens pause through PauseGameWithoutPauseLayer, while ShowPauseLayer only
	 * shows its layer.
	 */
	void ShowUpgradeLayer()
	{
		setIsTouchEnabled( false );
		
		if (IsPlayingHorseSE)
		{
			SoundMgr.sharedSoundMgr().stopSound(Define.SE_Horse);
		}
		
		MainGameLogic.sharedMainGameLogic().PauseGameWithoutPauseLayer();
		upgradeLayer.ShowLayer();
	}
	
	void ShowHelpLayer()
	{
		setIsTouchEnabled( false );
		
		if (IsPlayingHorseSE)
		{
			SoundMgr.sharedSoundMgr().stopSound(Define.SE_Horse);
		}
		
		MainGameLogic.sharedMainGameLogic().PauseGameWithoutPauseLayer();
		helpLayer.ShowLayer();
	}
	
	void ShowPauseLayer()
	{
		setIsTouchEnabled( false );
		
		if (IsPlayingHorseSE)
		{
			SoundMgr.sharedSoundMgr().stopSound(Define.SE_Horse);
		}
		
		pauseLayer.ShowLayer();
	}
	
	/**
	 * Refreshes each soldier button from the logic's mana, skill levels, cooldowns and unit
	 * counts. A type at skill level 0 stays greyed out. An unlocked type is greyed when mana is
	 * short, a gryphon already exists, or the unit limit is reached, but only once its cooldown
	 * has run out, so a cooling button stays visible under its cooldown circle.
	 */
	void UpdateSoldierMenu()
	{
		MainGameLogic Logic = MainGameLogic.sharedMainGameLogic();
		float HaveMana = Logic.Mana;
		float CooldownTimer;
		boolean HaveGryphon = Logic.HaveGryphon;
		
		int CreateSoldierCost;
		int SkillLevel;
		Define.SoldierType soldierType;
		for (int i = 0; i < Define.TOTAL_SOLDIER_TYPE - 1; i++)
		{
			soldierType = Define.SoldierType.fromIndex(i);
			
			// update soldier skill and cost
			CooldownTimer = Logic.GetSoldierCooldownTimer(i);
			SkillLevel = Logic.GetSkillLevel( soldierType );
			if( SkillLevel > 0 )
			{
				imgDisabledSoldierButton[i].setVisible(false);
				btnSoldierButton[i].setVisible(true);
				btnSoldierButton[i].setIsTouchEnabled(true);
				
				// The cost comes from game data for this type at its current skill level and is
				// truncated to an int.
				CreateSoldierCost = (int) GameDataControl.sharedGameDataControl().GetSoldierData( soldierType, SkillLevel, Define.SoldierAbility.SOLDIER_CREATE_COST );
				if( createSoldierCost[i] != CreateSoldierCost )
				{
					createSoldierCost[i] = CreateSoldierCost;
					lblSoldierCost[i].setString( String.format("%d", CreateSoldierCost) );
				}
				
				// disable the button when the soldier can't be created and isn't cooling down:
				if( ( (HaveMana < CreateSoldierCost)
					  || ( (soldierType == Define.SoldierType.SOLDIER_TYPE_GRYPHON ) && (HaveGryphon == true) )
					  || (Logic.TotalSoldierInScreen >= Logic.TotalSoldierLimit)
					)
					&&
					(CooldownTimer <= 0)
				  )
				{
					imgDisabledSoldierButton[i].setVisible(true);
					btnSoldierButton[i].setVisible(false);
					btnSoldierButton[i].setIsTouchEnabled(false);
				}
			}
			else
			{
				imgDisabledSoldierButton[i].setVisible(true);
				btnSoldierButton[i].setVisible(false);
				btnSoldierButton[i].setIsTouchEnabled(false);
			}
		}
	}
	
	/**
	 * Rate is the fraction of the circle to draw; e.g. 0.25 gives a 90-degree sector. This method
	 * shows the circle but never hides it.
	 */
	void UpdateSoldierMenuCooldownEffect(int Index,float Rate)
	{
		int angle = (int) (360 * Rate);
		imgSoldierButtonCooldown[Index].setVisible(true);
		imgSoldierButtonCooldown[Index].setDrawAngle(angle);
	}
	
	/**
	 * The text is refreshed even when hiding, and the label and its background are always shown or
	 * hidden together.
	 */
	public void UpdateHeroRebornMsg( int RemainTime,boolean DisplayStatus )
	{
		lblHeroRebornMsg.setString( String.format( hero_respawn_message_format, RemainTime ) );
		if( DisplayStatus )
		{
			lblHeroRebornMsg.setVisible(true);
			imgHeroRebornMsgBG.setVisible(true);
		}
		else
		{
			lblHeroRebornMsg.setVisible(false);
			imgHeroRebornMsgBG.setVisible(false);
		}
	}
	
	/**
	 * Shows units on screen and the unit limit as count:limit, e.g. 7:20.
	 */
	void UpdateUnitValue()
	{
		int TotalLimit = MainGameLogic.sharedMainGameLogic().TotalSoldierLimit;
		int TotalInscreen = MainGameLogic.sharedMainGameLogic().TotalSoldierInScreen;
		lblUnit.setString( String.format("%d:%d", TotalInscreen, TotalLimit) );
	}
	
	void UpdateMoneyValue(int Value)
	{
		lblMoney.setString( String.format("%d", Value) );
	}
	
	/**
	 * Clamps Rate into [0, 1] before it reaches the bar, so 1.3 becomes 1; the label shows
	 * remaining and total mana truncated to whole numbers.
	 */
	void UpdatePlayerManaBar(float Rate)
	{
		if( Rate < 0 )
			Rate = 0;
		if( Rate > 1 )
			Rate = 1;
		
		imgManaBar.setPercentage(Rate);
		
		int TotalMana = (int) MainGameLogic.sharedMainGameLogic().TotalMana;
		int RemainMana = (int) MainGameLogic.sharedMainGameLogic().Mana;
		lblMana.setString( String.format("%d:%d", RemainMana, TotalMana) );
	}
	
	/**
	 * Same clamp as the mana bar, applied to the player's castle bar in uiNode.
	 */
	void UpdatePlayerHPBar(float Rate)
	{
		if( Rate < 0 )
			Rate = 0;
		if( Rate > 1 )
			Rate = 1;
		
		imgCastleHPBar.setPercentage(Rate);
	}
	
	/**
	 * Writes only in DEBUG_MODE, the only mode in which lblEnemyMana is created.
	 */
	void UpdateEnemyMana()
	{
		if (Define.DEBUG_MODE)
		{
			int TotalMana = (int) MainGameLogic.sharedMainGameLogic().TotalEnemyMana;
			int RemainMana = (int) MainGameLogic.sharedMainGameLogic().EnemyMana;
			lblEnemyMana.setString( String.format("%d:%d", RemainMana, TotalMana) );
		}
	}
	
	/**
	 * Clamped like the player bars; this bar is in gameNode, so it scrolls with the map.
	 */
	void UpdateEnemyHPBar(float Rate)
	{
		
		if( Rate < 0 )
			Rate = 0;
		if( Rate > 1 )
			Rate = 1;
		
		imgEnemyCastleHPBar.setPercentage(Rate);
	}
	
	/**
	 * A null Type hides the banner; otherwise the frame at Type.getIndex() is shown, which is how
	 * HeroDead clears it.
	 */
	public void UpdateCommandFlag( Define.CommandType Type )
	{
		if( Type != null )
		{
			imgCommand.setVisible(true);
			imgCommand.setDisplayFrame("AniCommand", Type.getIndex());
		}
		else
		{
			imgCommand.setVisible(false);
		}
	}
	
	public void UpdateEnemyCommandFlag( Define.CommandType Type )
	{
		if( Type != null )
		{
			imgEnemyCommand.setVisible(true);
			imgEnemyCommand.setDisplayFrame("AniEnemyCommand", Type.getIndex());
		}
		else
		{
			imgEnemyCommand.setVisible(false);
		}
	}
	
	// for SoldierLayer:
	public void CreateHero()
	{
		// The hero appears at the castle point with Index 0 and starts standing; ccTouchesBegan
		// allows cannon drags only while its y equals HERO_CASTLE_POINT_Y.
		Hero.appear
		(
			Define.SoldierType.SOLDIER_TYPE_HERO,
			CGPoint.ccp( Define.HERO_CASTLE_POINT_X, Define.HERO_CASTLE_POINT_Y ),
			this,
			0
		);
		Hero.state = SoldierState.SOLDIER_STAND;
	}
	
	/**
	 * Spawns into the first free slot and ignores the request when none is free. The spawn y is 65
	 * plus twice a random row, capped at the castle top y; x is where the castle edge line, from
	 * top point to bottom point, crosses the horizontal line at that y, so units appear along the
	 * castle wall.
	 */
	void CreateSoldier( Define.SoldierType type )
	{	
		int Index = -1;
		for( int i=0; i<Define.MAX_SOLDIER_COUNT; i++ )
		{
			if( ( Soldier[i].GetHP() <= 0 ) && ( Soldier[i].GetType() == null ) )
			{
				Index = i;
				break;
			}
		}
		
		if( Index != -1 )
		{
			int row = Define.rand() % 10;
			float diffX, diffY;
			diffY = row * 2 + 65; // 65 ~ 83
			
			if(diffY > Define.PLAYER_CASTLE_TOP_Y)
				diffY = Define.PLAYER_CASTLE_TOP_Y;

			CGPoint CastleTop = CGPoint.ccp(Define.PLAYER_CASTLE_TOP_X,Define.PLAYER_CASTLE_TOP_Y);
			CGPoint CastleBottom = CGPoint.ccp(Define.PLAYER_CASTLE_BOTTOM_X,Define.PLAYER_CASTLE_BOTTOM_Y);
			
			CGPoint tmpAppearPointStart = CGPoint.ccp( Define.SOLDIER_TMP_START_POSX, diffY );
			CGPoint tmpAppearPointEnd = CGPoint.ccp( 320, diffY );
			CGPoint AppearPoint = GeometryMethod.GetIntersectWithTwoLine( CastleTop, CastleBottom, tmpAppearPointStart, tmpAppearPointEnd );
			diffX = AppearPoint.x;
			
			// Gryphons keep the computed x but spawn at 210 minus Define.rand()%30 instead of the
			// ground row.
			if( type == Define.SoldierType.SOLDIER_TYPE_GRYPHON )
				Soldier[Index].appear
				(
					type,
					CGPoint.ccp( diffX, 210 - Define.rand()%30 ),
					this,
					Index
				);
			else
				Soldier[Index].appear
				(
					type,
					CGPoint.ccp( diffX, diffY ),
					this,
					Index
				);
		}
	}
	
	public SoldierLayer GetSoldier( int Index )
	{
		return Soldier[Index];
	}
	
	/**
	 * Counts slots whose type matches and whose HP is above 0, so dead units still holding a slot
	 * are not counted.
	 */
	public int GetSoldierCountByType( Define.SoldierType ParentType_ ) 
	{
		int ReturnValue = 0;
		
		for( int i=0; i<Define.MAX_SOLDIER_COUNT; i++ )
		{
			if( ( Soldier[i].GetType() == ParentType_ ) && ( Soldier[i].GetHP() > 0 ) )
			{
				ReturnValue++;
			}
		}
				
		return ReturnValue;
	}
	
	/**
	 * Returns a new point holding the first living gryphon's position, or (0, 0) when there is
	 * none.
	 */
	CGPoint GetGryphonPosition()
	{
		CGPoint ReturnValue = CGPoint.ccp(0,0);
		
		for( int i=0; i<Define.MAX_SOLDIER_COUNT; i++ )
		{
			if( ( Soldier[i].GetType() == Define.SoldierType.SOLDIER_TYPE_GRYPHON ) && ( Soldier[i].GetHP() > 0 ) )
			{
				ReturnValue.set( Soldier[i].GetPosition() );
				break;
			}
		}
				
		return ReturnValue;
	}
	
	/**
	 * Returns the first living gryphon's Index, which CreateSoldier sets to its slot, or -1 when
	 * there is none.
	 */
	int GetGryphonIndex()
	{
		int ReturnValue = -1;
		
		for( int i=0; i<Define.MAX_SOLDIER_COUNT; i++ )
		{
			if( ( Soldier[i].GetType() == Define.SoldierType.SOLDIER_TYPE_GRYPHON ) && ( Soldier[i].GetHP() > 0 ) )
			{
				ReturnValue = Soldier[i].Index;
				break;
			}
		}
				
		return ReturnValue;
	}
	
	public SoldierLayer GetHero()
	{
		return Hero;
	}
	
	public SoldierState GetHeroState()
	{
		return (SoldierState) Hero.state;
	}
	
	public CGPoint GetHeroPosition()
	{
		return Hero.GetPosition();
	}
	
	/**
	 * Walks types in Define.SoldierTypeSortByDisplayOrder, skipping gryphon and hero. It returns
	 * true as soon as, for a type with living soldiers, the tally of soldiers that are attacking
	 * and have a target reaches that type's living count, and false if no type gets there.
	 */
	public boolean GetIsSoldierAttacking()
	{
		boolean ReturnValue = false;
		
		int[] TotalCountOfType = new int[Define.TOTAL_SOLDIER_TYPE];
		int TotalAttackingCountOfType = 0;
		
		for( Define.SoldierType soldierType : Define.SoldierType.values() )
		{
			TotalCountOfType[soldierType.getIndex()] = GetSoldierCountByType( soldierType );
		}
		
		Define.SoldierType soldierType;
		
		for( int x=0; x < Define.TOTAL_SOLDIER_TYPE; x++ )
		{
			soldierType = Define.SoldierType.fromIndex( Define.SoldierTypeSortByDisplayOrder[x] );
			
			if( ( soldierType == Define.SoldierType.SOLDIER_TYPE_GRYPHON ) || ( soldierType == Define.SoldierType.SOLDIER_TYPE_HERO ) )
				continue;
			
			if( TotalCountOfType[ Define.SoldierTypeSortByDisplayOrder[x] ] > 0 )
			{
				for( int i=0; i<Define.MAX_SOLDIER_COUNT; i++ )
				{
					if( ( Soldier[i].AttackTargetIndex > -1 ) && ( Soldier[i].GetType() == soldierType ) && ( Soldier[i].isAttacking ) )
					{
						TotalAttackingCountOfType++;
					}
				}
				
				if( TotalAttackingCountOfType >= TotalCountOfType[ Define.SoldierTypeSortByDisplayOrder[x] ] )
				{
					return true;
				}
			}
		}
		
		return ReturnValue;
	}
	
	public void SoldierDead()
	{
		MainGameLogic.sharedMainGameLogic().SoldierDead();
	}
	
	/**
	 * When the hero dies every soldier slot is set to retreat and the command banner is hidden.
	 */
	public void HeroDead()
	{
		for( int i=0; i<Define.MAX_SOLDIER_COUNT; i++ )
		{
			Soldier[i].state = SoldierState.SOLDIER_RETREAT;
		}
		
		UpdateCommandFlag(null);
	}
	
	// for EnemyLayer:
	public void CreateEnemyHero()
	{
		// The enemy hero starts standing at its castle point, and the fallback rule in update
		// stays idle while it stands or is at its castle y.
		EnemyHero.appear
		(
			Define.SoldierType.SOLDIER_TYPE_HERO,
			CGPoint.ccp( Define.ENEMY_HERO_CASTLE_POINT_X, Define.ENEMY_HERO_CASTLE_POINT_Y ),
			this,
			0
		);
		EnemyHero.state = EnemyState.ENEMY_STAND;
	}
	
	/**
	 * Same slot search and spawn placement as CreateSoldier, but using the enemy castle edge and
	 * SOLDIER_TMP_END_POSX to end the horizontal line.
	 */
	void CreateEnemy( Define.SoldierType Type )
	{
		int Index = -1;
		for( int i=0; i<Define.MAX_SOLDIER_COUNT; i++ )
		{
			if( ( Enemy[i].GetHP() <= 0 ) && ( Enemy[i].GetType() == null ) )
			{
				Index = i;
				break;
			}
		}
		
		if( Index != -1 )
		{
			int row = Define.rand() % 10;
			float diffX, diffY;
			diffY = row * 2 + 65; // 65 ~ 83
			
			if(diffY > Define.ENEMY_CASTLE_TOP_Y)
				diffY = Define.ENEMY_CASTLE_TOP_Y;

			CGPoint CastleTop = CGPoint.ccp(Define.ENEMY_CASTLE_TOP_X,Define.ENEMY_CASTLE_TOP_Y);
			CGPoint CastleBottom = CGPoint.ccp(Define.ENEMY_CASTLE_BOTTOM_X,Define.ENEMY_CASTLE_BOTTOM_Y);
			
			CGPoint tmpAppearPointStart = CGPoint.ccp( Define.SOLDIER_TMP_START_POSX, diffY );
			CGPoint tmpAppearPointEnd = CGPoint.ccp( Define.SOLDIER_TMP_END_POSX, diffY );
			CGPoint AppearPoint = GeometryMethod.GetIntersectWithTwoLine( CastleTop, CastleBottom, tmpAppearPointStart, tmpAppearPointEnd );
			diffX = AppearPoint.x;

			if( Type == Define.SoldierType.SOLDIER_TYPE_GRYPHON )
				Enemy[Index].appear
				(
					Type,
					CGPoint.ccp( diffX, 210 - Define.rand()%30 ),
					this,
					Index
				);
			else
				Enemy[Index].appear
				(
					Type,
					CGPoint.ccp( diffX, diffY ),
					this,
					Index
				);
		}
	}
	
	public EnemyLayer GetEnemy(int Index)
	{
		return Enemy[Index];
	}
	
	public int GetEnemyCountByType( Define.SoldierType Type )
	{
		int ReturnValue = 0;
		
		for( int i=0; i<Define.MAX_SOLDIER_COUNT; i++ )
		{
			if( ( Enemy[i].GetType() == Type ) && ( Enemy[i].GetHP() > 0 ) )
			{
				ReturnValue++;
			}
		}
				
		return ReturnValue;
	}
	
	public EnemyLayer GetEnemyHero()
	{
		return EnemyHero;
	}
	
	public EnemyState GetEnemyHeroState()
	{
		return EnemyHero.GetState();
	}
	
	public CGPoint GetEnemyHeroPosition()
	{
		return EnemyHero.GetPosition();
	}
	
	/**
	 * Mirror of GetIsSoldierAttacking over the enemy pool.
	 */
	public boolean GetIsEnemyAttacking()
	{
		boolean ReturnValue = false;
		
		int[] TotalCountOfType = new int[Define.TOTAL_SOLDIER_TYPE];
		int TotalAttackingCountOfType = 0;
		
		for( Define.SoldierType soldierType : Define.SoldierType.values() )
		{
			TotalCountOfType[soldierType.getIndex()] = GetEnemyCountByType( soldierType );
		}
		
		Define.SoldierType soldierType;
		
		for( int x=0; x < Define.TOTAL_SOLDIER_TYPE; x++ )
		{
			soldierType = Define.SoldierType.fromIndex( Define.SoldierTypeSortByDisplayOrder[x] );
			
			if( ( soldierType == Define.SoldierType.SOLDIER_TYPE_GRYPHON ) || ( soldierType == Define.SoldierType.SOLDIER_TYPE_HERO ) )
				continue;
			
			if( TotalCountOfType[ Define.SoldierTypeSortByDisplayOrder[x] ] > 0 )
			{
				for( int i=0; i<Define.MAX_SOLDIER_COUNT; i++ )
				{
					if( ( Enemy[i].AttackTargetIndex > -1 ) && ( Enemy[i].GetType() == soldierType ) && ( Enemy[i].isAttacking ) )
					{
						TotalAttackingCountOfType++;
					}
				}
				
				if( TotalAttackingCountOfType >= TotalCountOfType[ Define.SoldierTypeSortByDisplayOrder[x] ] )
				{
					return true;
				}
			}
		}
		
		return ReturnValue;
	}
	
	public void EnemyDead()
	{
		MainGameLogic.sharedMainGameLogic().EnemyDead();
	}
	
	/**
	 * Mirror of HeroDead: every enemy slot retreats and the enemy banner is hidden.
	 */
	public void EnemyHeroDead()
	{
		for( int i=0; i<Define.MAX_SOLDIER_COUNT; i++ )
		{
			Enemy[i].state = EnemyState.ENEMY_RETREAT;
		}
		
		UpdateEnemyCommandFlag(null);
	}
	
	/**
	 * Pausing and resuming are handed entirely to MainGameLogic.
	 */
	void PauseAllAnimation()
	{
		MainGameLogic.sharedMainGameLogic().PauseGame();
	}
	
	void ResumeAllAnimation()
	{
		MainGameLogic.sharedMainGameLogic().ResumeGame();
	}
	
	public void EmptyFirePointList()
	{
		fire.emptyPointList();
	}
	
	public void ShowFire()
	{
		fire.StartFire();
	}
	
	/**
	 * Each player Show* call launches one projectile from the first idle slot, 10 units right of
	 * the shooter: kind 0 starts 30 above, kind 1 starts 80 above, kind 3 starts 20 above. The
	 * shot is dropped when every slot is busy.
	 */
	public void ShowArrow(CGPoint pos,int TargetID)
	{
		for(int i=0;i<Define.MAX_ITEM;i++)
		{
			if(movingItem[i].state == MovingState.MOVING_STATE_NONE)
			{
				movingItem[i].show(0,CGPoint.ccp(pos.x + 10,pos.y + 30),TargetID);
				break;
			}
		}
	}
	
	public void ShowStone(CGPoint pos,int TargetID)
	{
		for(int i=0;i<Define.MAX_ITEM;i++)
		{
			if(movingItem[i].state == MovingState.MOVING_STATE_NONE)
			{
				movingItem[i].show(1,CGPoint.ccp(pos.x + 10,pos.y + 80),TargetID);
				break;
			}
		}
	}
	
	public void ShowBall(CGPoint pos,int TargetID)
	{
		for(int i=0;i<Define.MAX_ITEM;i++)
		{
			if(movingItem[i].state == MovingState.MOVING_STATE_NONE)
			{
				movingItem[i].show(3,CGPoint.ccp(pos.x + 10,pos.y + 20),TargetID);
				break;
			}
		}
	}
	
	/**
	 * Enemy fire is aimed at EnemyFirePosition, the same point the enemy range checks in update
	 * read.
	 */
	public void ShowEnemyFire()
	{
		enemyfire.StartFire(EnemyFirePosition);
	}
	
	/**
	 * Enemy projectiles use the same kinds and offsets as the player's but also carry the target's
	 * position.
	 */
	public void ShowEnemyArrow(CGPoint pos,int TargetID,CGPoint TargetPos)
	{		
		for(int i=0;i<Define.MAX_ITEM;i++)
		{
			if(enemyMovingItem[i].state == EnemyMovingState.ENEMY_MOVING_STATE_NONE)
			{	
				enemyMovingItem[i].show(0,CGPoint.ccp(pos.x + 10,pos.y + 30),TargetID,TargetPos);
				break;
			}
		}
	}
	
	public void ShowEnemyStone(CGPoint pos,int TargetID,CGPoint TargetPos)
	{
		for(int i=0;i<Define.MAX_ITEM;i++)
		{
			if(enemyMovingItem[i].state == EnemyMovingState.ENEMY_MOVING_STATE_NONE)
			{
				enemyMovingItem[i].show(1,CGPoint.ccp(pos.x + 10,pos.y + 80),TargetID,TargetPos);
				break;
			}
		}
	}
	
	public void ShowEnemyBall(CGPoint pos,int TargetID,CGPoint TargetPos)
	{
		for(int i=0;i<Define.MAX_ITEM;i++)
		{
			if(enemyMovingItem[i].state == EnemyMovingState.ENEMY_MOVING_STATE_NONE)
			{
				enemyMovingItem[i].show(3,CGPoint.ccp(pos.x + 10,pos.y + 20),TargetID,TargetPos);
				break;
			}
		}
	}
	
	/**
	 * Plays an explosion at Position using the first hidden effect sprite; when all are visible,
	 * slot 0 is stopped and reused. The sprite appears with a random rotation, takes 0.1 s to
	 * reach scale 1 and opacity 200, then takes 1 s to grow to ExplodeSize while fading out, and
	 * finally hides, which frees the slot.
	 */
	void BulletExplodeAnimation(int BulletIndex, CGPoint Position)
	{
		CDESprite EffectImg;
		
		int i;
		
		// find the first free effect sprite
		for(i = 0;i < Define.CANNON_MAX_BULLET;i++)
		{
			if(imgBulletEffect[i].getVisible() == false)
				break;
		}
		if(i>=Define.CANNON_MAX_BULLET)
		{
			i=0;
			imgBulletEffect[0].stopAllActions();
			imgBulletEffect[0].setVisible(false);
		}
			
		if( imgBulletEffect[i].getVisible() == false )
		{
			EffectImg = imgBulletEffect[i];
			EffectImg.setPosition(Position);
			EffectImg.setVisible(true);
			EffectImg.setOpacity(0);
			EffectImg.setScale(0);
			EffectImg.setRotation( Define.rand()%360 );

			// The integer division happens before the float conversion: a rand()%5 of 3 gives 1,
			// raised to 1.5, and 4 gives 2.
			float ExplodeSize = Define.rand()%5 / 2;
			if(ExplodeSize < 1.5f)
				ExplodeSize = 1.5f;
			
			CCAction action = CCSequence.actions(
					CCShow.action_2(),
					CCSpawn.actions(
							CCScaleTo.action(0.1f, 1),
							CCFadeTo.action(0.1f, 200)
					),
					CCSpawn.actions(
							CCScaleTo.action(1, ExplodeSize),
							CCFadeOut.action_3(1)
					),
					CCHide.action_2()
			);

			EffectImg.runAction(action);
		}
	}
		
	/**
	 * Any button press resets touchesIndex, so strokes already made do not count toward a gesture.
	 * Pause acts only while the game is processing, help always opens, and every other button does
	 * nothing unless the game is processing. A soldier button creates its type only after the
	 * logic confirms it can be created.
	 */
	@Override
	public void onControlClicked(CDEControl control)
	{		
		boolean isGameProcessing = MainGameLogic.sharedMainGameLogic().isGameProcessing;
		
		touchesIndex = 0;
		
		if( control == btnPause )
		{
			if( isGameProcessing == true )
				MainGameLogic.sharedMainGameLogic().PauseGame();
		}
		else if( control == btnHelp )
		{
			ShowHelpLayer();
		}
		else
		{
			if( isGameProcessing == true )
			{
				// Debug nudges to accelY; the next accelerometer reading replaces them.
				if( control == btnLeft )
					accelY -= 0.2;
				else if( control == btnRight )
					accelY += 0.2;
				else if( control == btnAddMoney )
					MainGameLogic.sharedMainGameLogic().SetMoney( 10000 );
				else if( control == btnUpgrade )
				{
					ShowUpgradeLayer();
				}
				else
				{
					for( int i=0; i<Define.TOTAL_SOLDIER_TYPE - 1; i++ )
					{
						if( control == btnSoldierButton[i] )
						{
							Define.SoldierType soldierType = Define.SoldierType.fromIndex(i);
							if( MainGameLogic.sharedMainGameLogic().CheckCanCreateSoldier(soldierType) == true )
								MainGameLogic.sharedMainGameLogic().CreateSoldier( soldierType );
						}
					}
				}
			}
		}
	}

	@Override
	public void setIsTouchEnabled( boolean enabled )
	{
		super.setIsTouchEnabled( enabled );
	}
}
