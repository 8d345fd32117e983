/*
 * Holds and advances one battle stage between the player's castle and a computer-controlled enemy
 * castle, kept as a lazily created shared instance. NewGame or LoadGame set up career data such as
 * stage, money and upgrade levels. InitGame then raises the stage, rebuilds both sides' HP, mana
 * and unit limits along with the enemy's upgrade levels and spawn quotas, and refills two pools of
 * cannon shells. Update runs each frame with the elapsed time: it retires, moves and resolves
 * shells, ticks cooldowns, mana and enemy spawning, and now and then compares army strength to
 * give the enemy hero and troops a new order. Units and sprites live on the attached
 * MainGameLayer, which must be set before InitGame; this class reads them by slot and pushes HP,
 * mana and unit-count changes back to it.
 */
package com.fenbenia.AvatarOfWar;

import static com.fenbenia.AvatarOfWar.Define.*;
import static com.fenbenia.AvatarOfWar.Define.UpgradeItem.*;

import com.fenbenia.AvatarOfWar.GameControl.SceneType;
import com.fenbenia.AvatarOfWar.GameObject.CannonBulletLayer;
import com.fenbenia.AvatarOfWar.GameObject.CannonBulletLogic;
import com.fenbenia.AvatarOfWar.GameObject.EnemyLayer;
import com.fenbenia.AvatarOfWar.GameObject.SoldierLayer;
import com.fenbenia.framework.SoundMgr;

import java.util.ArrayList;

import org.cocos2d.config.ccMacros;
import org.cocos2d.types.CGPoint;

public class MainGameLogic {
	
	/**
	 * Single instance returned by sharedMainGameLogic(); purgeMainGameLogic() clears it, so the
	 * next call builds a fresh one with every field back at its initial value.
	 */
	static MainGameLogic sharedMainGameLogic = null;
	/**
	 * Scene layer that owns the sprites and unit slots. Almost every method dereferences it, so
	 * SetMainGameLayer must run before InitGame, Update or any spawn or damage call.
	 */
	MainGameLayer mainGameLayer;
	
	//For game recording
	int curSlot;
	
	/**
	 * Muzzle tip of the player cannon, recomputed in place by UpdateCannonFirePosition from the
	 * layer's cannon position, CannonAngle and CANNON_LENGTH; new shells start from here.
	 */
	CGPoint		CannonFirePosition 	= CGPoint.zero(); 
	float 		CannonAngle; 		//角度
	float 		CannonRange;		//攻擊範圍
	float 		CannonSpeed; 		//速度
	/**
	 * Seconds left before the player cannon may fire again. It is set to the fired shell's
	 * AttackSpeed and counted down only while the cannon is being clicked.
	 */
	float 		NextBulletFireTime; 
	
	int			fireLevel;
	/**
	 * Each launch takes one shot and each landing or air hit returns one; every stage starts with
	 * 3.
	 */
	int 		CannonBulletLeft;	//剩餘子彈數
	int 		CannonBulletInScreen;
	
	/**
	 * Three-list shell pool. CannonBulletList holds shells in flight, RemoveCannonBulletList
	 * queues shells that hit or landed this frame, and FreeCannonBulletList holds idle shells
	 * ready to launch; UpdateLogicList moves queued shells back to the free list.
	 */
	ArrayList<CannonBulletLogic> CannonBulletList;
	ArrayList<CannonBulletLogic> RemoveCannonBulletList;
	ArrayList<CannonBulletLogic> FreeCannonBulletList;
	
	/**
	 * Enemy muzzle tip. Unlike the player's, it is replaced by a new point on each update, and it
	 * is computed mirrored so the barrel points toward smaller x.
	 */
	CGPoint 	EnemyCannonFirePosition;
	float 		EnemyCannonAngle;
	float 		EnemyCannonRange;
	float 		EnemyCannonSpeed;
	/**
	 * Enemy reload countdown, decremented by CheckFireNextEnemyBullet; FireNextEnemyBullet refuses
	 * to fire until it reaches zero or below.
	 */
	float 		EnemyNextBulletFireTime;
	int 		EnemyCannonBulletLeft;
	int 		EnemyCannonBulletInScreen;
	
	ArrayList<CannonBulletLogic> EnemyCannonBulletList;
    ArrayList<CannonBulletLogic> RemoveEnemyCannonBulletList;
    ArrayList<CannonBulletLogic> FreeEnemyCannonBulletList;
	
	public float		PlayerCastleHP;
	float		TotalPlayerCastleHP;
	public float		EnemyCastleHP;
	float		TotalEnemyCastleHP;
	/**
	 * Last HP fraction sent to the player HP bar, so AttackPlayerCastle redraws the bar only when
	 * the fraction changes.
	 */
	float		playerCastleHPPercentage = 0;
	
	/**
	 * Per-type cooldown in seconds. A positive value is still counting down, and -1 marks the type
	 * as ready, which is what CheckCanCreateSoldier tests for with < 0.
	 */
	float[] 	SoldierCooldownTimer = new float[TOTAL_SOLDIER_TYPE - 1]; //最後一種sol不能生成
	float 		Mana;
	float 		TotalMana;
	/**
	 * Collects frame time toward the next half-second mana tick.
	 */
	float 		ManaRegenTimer;
	int 		TotalSoldierLimit;
	/**
	 * Live player units, counted up by CreateSoldier and down by SoldierDead, and compared with
	 * TotalSoldierLimit before each spawn.
	 */
	int 		TotalSoldierInScreen;
	int 		TotalEnemyLimit;
	int 		TotalEnemyInScreen;
	
	public boolean		HaveGryphon;
	public boolean		HaveEnemyGryphon;
	
	/**
	 * Becomes true once EnemyCooldownTimer runs out; it gates enemy spawning and the strength
	 * comparison.
	 */
	boolean 	CreateEnemyStarted;
	int[]		SkillLevel = new int[TOTAL_UPGRADE_TYPE];
    /**
     * Spawn quota per enemy soldier type: CreateEnemy keeps spawning a type while fewer enemy
     * slots than this hold that type.
     */
    int[]		EnemyCreateRatio = new int[TOTAL_SOLDIER_TYPE-1];
    /**
     * Mana cost of each enemy type at its enemy skill level, cached by InitEnemyData for the types
     * the enemy has unlocked.
     */
    float[]		CreateEnemyCost = new float[TOTAL_SOLDIER_TYPE-1];
    float		EnemyCooldownTimer;
    float		EnemyMana;
    float		TotalEnemyMana;
    float		EnemyManaRegenTimer;
    int[] 		EnemySkillLevel = new int[TOTAL_UPGRADE_TYPE];
	/**
	 * Whole-number strength ratios from the last comparison. After a CalculatePowerRatio run both
	 * are at least 1 and one of them is exactly 1.
	 */
	float 		SoldierRatio;
    float 		EnemyRatio;
    /**
     * Round-robin cursor over enemy soldier types. CreateEnemy advances it when a type is skipped
     * and wraps it to 0 at TOTAL_SOLDIER_TYPE - 1.
     */
    int 		CheckCreateEnemyIndex;
    
	/**
	 * Seconds since the last strength comparison, checked against the randomised interval in
	 * CalculatePowerTimeRand.
	 */
	float 		CalculatePowerTime;
	float 		CalculatePowerTimeRand;
	
	int 		Stage;
	int 		Score;
	int 		Money;
	
	boolean 	IsSubmitScore;
	boolean 	IsCheckSubmitScore;
	boolean 	IsNewRecord;
	boolean 	IsShowNewRecordPopup;
	 
	
    int 		SearchPlayerRecordCounter;
    
    GameDifficulty		difficulty;
    
    /**
     * Master run flag: Update does nothing while it is false. Pause, quit, game over and stage end
     * clear it; InitGame, StartGame and ResumeGame set it.
     */
    public boolean		isGameProcessing;
    boolean		isNewGame;
    boolean		isLoadGame;
    boolean     IsNoCharacter;
    /**
     * Seconds played in the current stage, reset by InitGame and advanced only while the game is
     * processing.
     */
    float 		StagePlayTime;
    
    public MainGameLogic()
    {
    	synchronized(MainGameLogic.class){
    		// -1 means no save slot has been chosen, so SaveGame does nothing until LoadGame sets
    		// a real slot index.
    		curSlot = -1;
    	}
    }
    
    /**
     * Builds the shared instance lazily under the class lock, so concurrent first calls still get
     * a single object.
     */
    public static MainGameLogic sharedMainGameLogic(){
    	synchronized(MainGameLogic.class){
    		if(sharedMainGameLogic == null){
    			sharedMainGameLogic = new MainGameLogic();
    		}
        	return sharedMainGameLogic;
    	}
    }
    
    void InitPlayerData()
    {
    	//城牆生命值設定
    	TotalPlayerCastleHP = CastleHPData[	SkillLevel[UPGRADE_WALL_HP.getIndex()] ];
    	PlayerCastleHP = TotalPlayerCastleHP;
    	//初始化砲臺資訊
    	CannonAngle = 0;
    	CannonRange = CANNON_ATTACK_RANGE;  //攻擊範圍
    	CannonSpeed = 1;
    	NextBulletFireTime = 0;
    	
    	CannonBulletLeft = 3;
    	
    	for (int i = 0; i < TOTAL_SOLDIER_TYPE - 1; i++){
    		// -1 puts every buildable type in the ready state for the new stage.
    		SoldierCooldownTimer[i] = -1;
    	}
    	
    	// Mana starts full, at the cap for the current MP max upgrade level.
    	TotalMana = ManaMaxLimitData[	SkillLevel[UPGRADE_MP_MAX.getIndex() ]	];
    	Mana = TotalMana;
    	ManaRegenTimer = 0;
    	// Unit cap taken from UnitLimitData at the soldier count upgrade level;
    	// CheckCanCreateSoldier reads it again before each spawn.
    	TotalSoldierLimit = UnitLimitData[	GetSkillLevel(UPGRADE_SOLDIER_COUNT) ];
    	TotalSoldierInScreen = 0;
    	
    	HaveGryphon = false;
    }
    
    void InitEnemyData()
    {
    	// Counts the soldier types the enemy has unlocked; each of them gets one guaranteed quota
    	// slot below.
    	int TotalCanCreateType = 0;
    	int i = 0;
    	
    	// Replays the upgrade schedule from stage 1 up to the current Stage, so the enemy's levels
    	// depend only on the stage number. For Stage 5, stage 1 sets the base levels, stage 2
    	// gives archer level 1, stage 4 raises mage and the core items, and stage 5 meets (5-2) %
    	// 3 == 0, so archer reaches 2.
    	for(int stage = 1; stage <= Stage; stage++){
    		if(stage == 1){
            	for(UpgradeItem item : UpgradeItem.values()){
            		i = item.getIndex();
            		
            		// These seven items start at level 1 for the enemy; every other item starts at
            		// 0 and has to be unlocked by the schedule below.
            		if(item == UPGRADE_HERO || item == UPGRADE_WARRIOR
            				|| item == UPGRADE_CANNON
            				|| item == UPGRADE_MP_MAX
            				|| item == UPGRADE_MP_RESTORE_SPEED
            				|| item == UPGRADE_WALL_HP
            				|| item == UPGRADE_SOLDIER_COUNT){           			
            			EnemySkillLevel[ i ] = 1;
            		}
            		else{
            			EnemySkillLevel[ i ] = 0;
            			if(DEBUG_MODE){
            			}
            		}
            	}
    		}
    		
    		
    		// Archer gains a level at stage 2 and then every third stage (5, 8, 11, ...), capped
    		// at MAX_UPGRADE_LEVEL. The blocks below follow the same pattern starting from stages
    		// 4, 8, 12, 16 and 20.
    		if(stage == 2 || (stage > 2 && (stage-2) % 3 == 0)){
    			if(EnemySkillLevel[ UPGRADE_ARCHER.getIndex() ] < MAX_UPGRADE_LEVEL){
    				EnemySkillLevel[ UPGRADE_ARCHER.getIndex() ] += 1;
    			}
    		}

    		// From stage 4, every third stage (4, 7, 10, ...) raises mage together with the hero,
    		// warrior, cannon, mana, wall and unit count items, each still capped.
    		if(stage == 4 || (stage > 4 && (stage-4) % 3 == 0)){
    			if(EnemySkillLevel[ UPGRADE_MAGE.getIndex() ] < MAX_UPGRADE_LEVEL){
    				EnemySkillLevel[ UPGRADE_MAGE.getIndex() ] += 1;
    			}
    			
    			if(EnemySkillLevel[ UPGRADE_HERO.getIndex() ] < MAX_UPGRADE_LEVEL){
    				EnemySkillLevel[ UPGRADE_HERO.getIndex() ] += 1;
    			}
    			
    			if(EnemySkillLevel[ UPGRADE_WARRIOR.getIndex() ] < MAX_UPGRADE_LEVEL){
    				EnemySkillLevel[ UPGRADE_WARRIOR.getIndex() ] += 1;
    			}
    			
    			if(EnemySkillLevel[ UPGRADE_CANNON.getIndex() ] < MAX_UPGRADE_LEVEL){
    				EnemySkillLevel[ UPGRADE_CANNON.getIndex() ] += 1;
    			}
    			
    			if(EnemySkillLevel[ UPGRADE_MP_MAX.getIndex() ] < MAX_UPGRADE_LEVEL){
    				EnemySkillLevel[ UPGRADE_MP_MAX.getIndex() ] += 1;
    			}
    			
    			if(EnemySkillLevel[ UPGRADE_MP_RESTORE_SPEED.getIndex() ] < MAX_UPGRADE_LEVEL){
    				EnemySkillLevel[ UPGRADE_MP_RESTORE_SPEED.getIndex() ] += 1;
    			}
    			
    			if(EnemySkillLevel[ UPGRADE_WALL_HP.getIndex() ] < MAX_UPGRADE_LEVEL){
    				EnemySkillLevel[ UPGRADE_WALL_HP.getIndex() ] += 1;
    			}
    			
    			if(EnemySkillLevel[ UPGRADE_SOLDIER_COUNT.getIndex() ] < MAX_UPGRADE_LEVEL){
    				EnemySkillLevel[ UPGRADE_SOLDIER_COUNT.getIndex() ] += 1;
    			}
    		}
    		
    		if(stage == 8 || (stage > 8 && (stage-8) % 3 == 0)){
    			if(EnemySkillLevel[ UPGRADE_CATAPULT.getIndex() ] < MAX_UPGRADE_LEVEL){
    				EnemySkillLevel[ UPGRADE_CATAPULT.getIndex() ] += 1;
    			}
    		}
    		
    		if(stage == 12 || (stage > 12 && (stage-12) % 3 == 0)){
    			if(EnemySkillLevel[ UPGRADE_KNIGHT.getIndex() ] < MAX_UPGRADE_LEVEL){
    				EnemySkillLevel[ UPGRADE_KNIGHT.getIndex() ] += 1;
    			}
    		}
    		
    		if(stage == 16 || (stage > 16 && (stage-16) % 3 == 0)){
    			if(EnemySkillLevel[ UPGRADE_ASSASSIN.getIndex() ] < MAX_UPGRADE_LEVEL){
    				EnemySkillLevel[ UPGRADE_ASSASSIN.getIndex() ] += 1;
    			}
    		}
    		
    		if(stage == 20 || (stage > 20 && (stage-20) % 3 == 0)){
    			if(EnemySkillLevel[ UPGRADE_GRYPHON.getIndex() ] < MAX_UPGRADE_LEVEL){
    				EnemySkillLevel[ UPGRADE_GRYPHON.getIndex() ] += 1;
    			}
    		}
    	}
    	
    	
    	// Enemy spawning waits ENEMY_APPEAR_DELAYTIME seconds; CheckCanCreateEnemy counts this
    	// down and then sets CreateEnemyStarted.
    	EnemyCooldownTimer = ENEMY_APPEAR_DELAYTIME;
    	CreateEnemyStarted = false;
    	EnemyCannonBulletLeft = 3;
    	
    	TotalEnemyCastleHP = CastleHPData[	EnemySkillLevel[UPGRADE_WALL_HP.getIndex()] ];
    	EnemyCastleHP = TotalEnemyCastleHP;
    	
    	// The enemy unit cap and mana cap come from the same tables as the player's, indexed by
    	// the enemy's own levels.
    	TotalEnemyLimit = UnitLimitData[	EnemySkillLevel[UPGRADE_SOLDIER_COUNT.getIndex()] ];
    	TotalEnemyMana = ManaMaxLimitData[	EnemySkillLevel[	UPGRADE_MP_MAX.getIndex() ]	];
    	EnemyMana = TotalEnemyMana;
    	EnemyManaRegenTimer = 0;
    	CheckCreateEnemyIndex = 0;
    	TotalEnemyInScreen = 0;
    	
    	HaveEnemyGryphon = false;
    	
    	
    	//怪物隨機建物產生機率
        for (i = 0; i < TOTAL_SOLDIER_TYPE-1; ++ i)
        {
            // The soldier type index is used directly as a slot in EnemySkillLevel, so soldier
            // types share indices with their matching upgrade items.
            if (EnemySkillLevel[i] > 0)
            {
                EnemyCreateRatio[i] = 1;
                SoldierType t = SoldierType.fromIndex(i);
                // Caches the spawn cost at the enemy's level for the mana test in CreateEnemy.
                CreateEnemyCost[i] = GameDataControl.sharedGameDataControl().GetSoldierData(t, EnemySkillLevel[i], SoldierAbility.SOLDIER_CREATE_COST);
                TotalCanCreateType++;
            }
            else
            {
                EnemyCreateRatio[i] = 0;
            }
        }
        // Half of the spare quota goes to basic melee types. Both operands are int, so the
        // division truncates before Math.round; for example, a limit of 10 with 3 unlocked types
        // gives (10 - 3) / 2 = 3.
        int BasicTypeCount = Math.round((TotalEnemyLimit - TotalCanCreateType) / 2);
        
        //確保基本兵種
		if(EnemySkillLevel[ UPGRADE_KNIGHT.getIndex() ] > 0){
			for(i = 0; i < BasicTypeCount; i++){
				// When knights are unlocked, each basic slot goes to knight on a rand() % 100
				// result of 50 or less and to warrior otherwise; without knights, warriors take
				// all of them.
				if(Define.rand() % 100 <= 50){
					EnemyCreateRatio[ SoldierType.SOLDIER_TYPE_KNIGHT.getIndex() ] += 1;
				} else{
					EnemyCreateRatio[ SoldierType.SOLDIER_TYPE_WARRIOR.getIndex() ] += 1;
				}
			}
		} else{
			EnemyCreateRatio[ SoldierType.SOLDIER_TYPE_WARRIOR.getIndex() ] += BasicTypeCount;
		}
        
        // Remaining slots go to random unlocked types other than the gryphon; a roll that lands on
        // a locked type or the gryphon is repeated by stepping i back. With a limit of 10, 3
        // unlocked types and 3 basic slots this adds 4, so the quotas sum to the limit of 10.
        for (i= 0; i < TotalEnemyLimit- TotalCanCreateType  - BasicTypeCount ; ++ i)
        {
            int RandEnemyType = Define.rand() % (TOTAL_SOLDIER_TYPE-1);
            if (EnemySkillLevel[RandEnemyType] > 0 && RandEnemyType != SoldierType.SOLDIER_TYPE_GRYPHON.getIndex())
            {
                EnemyCreateRatio[RandEnemyType] += 1;
            }
            else	//Re-Roll
            {
                --i;
            }
        }
    }
    
    void InitCannonBullet()
    {
    	// Each stage builds new pool lists holding CANNON_MAX_BULLET fresh shells, each paired
    	// with its own display layer and all starting in the free list.
    	CannonBulletList = new ArrayList<CannonBulletLogic>(CANNON_MAX_BULLET);
    	RemoveCannonBulletList = new ArrayList<CannonBulletLogic>(CANNON_MAX_BULLET);
    	FreeCannonBulletList = new ArrayList<CannonBulletLogic>(CANNON_MAX_BULLET);
    	
    	for (int i = 0; i < CANNON_MAX_BULLET; ++ i)
        {
            CannonBulletLogic NewCannonBullet = new CannonBulletLogic();
            CannonBulletLayer NewCannonBulletLayer = new CannonBulletLayer();
            // The logic object keeps the layer as displayLayer; firing later casts it back in
            // order to position the layer and attach it.
            NewCannonBullet.SetLayer(NewCannonBulletLayer);
            NewCannonBulletLayer.UpdateLayer();
            FreeCannonBulletList.add(NewCannonBullet);
        }  
    }
    
    void InitEnemyCannonBullet()
    {
    	// Same pool setup as InitCannonBullet, kept separate so enemy shells never mix with the
    	// player's.
    	EnemyCannonBulletList = new ArrayList<CannonBulletLogic>(CANNON_MAX_BULLET);
    	RemoveEnemyCannonBulletList = new ArrayList<CannonBulletLogic>(CANNON_MAX_BULLET);
    	FreeEnemyCannonBulletList = new ArrayList<CannonBulletLogic>(CANNON_MAX_BULLET);
    	
    	for (int i = 0; i < CANNON_MAX_BULLET; ++ i)
        {
            CannonBulletLogic NewCannonBullet = new CannonBulletLogic();
            CannonBulletLayer NewCannonBulletLayer = new CannonBulletLayer();
            NewCannonBullet.SetLayer(NewCannonBulletLayer);
            NewCannonBulletLayer.UpdateLayer();
            FreeEnemyCannonBulletList.add(NewCannonBullet);
        }
    }
    
    void SetMainGameLayer(MainGameLayer layer){mainGameLayer = layer;}
    
    public void SetSkillLevelAtLoadGame(UpgradeItem upgradeItem,int Value){
    	// Assigns an absolute level when restoring a save, without any of the side effects of
    	// SetSkillLevel.
    	SkillLevel[upgradeItem.getIndex()] = Value;
    } 
    
    public void SetSkillLevel(UpgradeItem upgradeItem,int Value){
    	// Value is added to the current level, so upgrades pass the increment. Raising the unit
    	// count or mana cap refreshes the derived limit at once; UpdatePlayerMana(0) re-clamps
    	// Mana against the new cap and redraws the bar.
    	SkillLevel[upgradeItem.getIndex()] += Value;
    	
    	if(upgradeItem == UPGRADE_SOLDIER_COUNT){
    		TotalSoldierLimit = UnitLimitData[ SkillLevel[upgradeItem.getIndex()]  ];
    		mainGameLayer.UpdateUnitValue();
    	} else if(upgradeItem == UPGRADE_MP_MAX){
    		TotalMana = ManaMaxLimitData[ SkillLevel[upgradeItem.getIndex()] ];
    		UpdatePlayerMana(0);
    	}
    } 
    
    public int GetSkillLevel(SoldierType type){            
        // The soldier type index doubles as an upgrade slot index, the same way InitEnemyData uses
        // it.
        return SkillLevel[type.getIndex()];
    }
    
    public int GetSkillLevel(UpgradeItem upgradeSoldierCount){            
        return SkillLevel[upgradeSoldierCount.getIndex()];
    }
    
    public void SetEnemySkillLevelAtLoadGame(UpgradeItem upgradeItem,int Value){
    	EnemySkillLevel[upgradeItem.getIndex()] = Value;
    } 
    
	public void SetEnemySkillLevel(UpgradeItem upgradeItem,int Value){
		// Adds to the enemy level; unlike SetSkillLevel, nothing derived from it is refreshed
		// until InitEnemyData runs again.
		EnemySkillLevel[upgradeItem.getIndex()] += Value;
    } 
	
    public int GetEnemySkillLevel(UpgradeItem upgradeItem){            
        return EnemySkillLevel[upgradeItem.getIndex()];
    }
    
    public int GetEnemySkillLevel(SoldierType type){            
        return EnemySkillLevel[type.getIndex()];
    }
    
    public void SetMoney(int Value){ 
    	// Adds Value (negative to spend) and redraws the money display; no lower bound is enforced
    	// here.
    	Money += Value; 
    	
    	mainGameLayer.UpdateMoneyValue( Money );
    	
    }
    
    int GetMoney(){ return Money; }
    
    public void SetScore(int Value){ Score += Value; }
    
    int GetScore(){ return Score; }

    float GetSoldierCooldownTimer(int Index){return SoldierCooldownTimer[Index];}
    
	////////////////////////////////	(Game Recording Func.) ////////////////////////////////
	void NewGame(){
		// Starts a fresh career at stage 0, which InitGame raises to 1 before building the first
		// stage. The listed upgrade slots begin at level 1 and all others are locked at 0.
		isNewGame = true;
		
		// Difficulty is copied from GameControl at this moment.
		difficulty = GameControl.sharedGameControl().difficulty;
		
		Stage = 0;
		Score = 0;
		Money = 100;
		
		for(int i = 0; i < TOTAL_UPGRADE_TYPE; i++){
			if(i == 0 || i == 7 || i == 8 || i == 9 || i == 10 || i == 12 || i == 13)
				SkillLevel[i] = 1;
			else
				SkillLevel[i] = 0;
		}
	}
	
	 void InitGame()
	    {
	    	// Build order matters: Stage is raised first because InitEnemyData derives the enemy
	    	// levels from it, and both sides' data must exist before the mana and HP bars are
	    	// refreshed.
	    	isGameProcessing = true;
	    	
	    	Stage += 1;
	    	
	    	StagePlayTime=0;
	    	
	    	CalculatePowerTime = 0;
	    	// The first strength comparison waits (rand() % 20) + 10 seconds of enemy presence,
	    	// which is 10 to 29 seconds for a non-negative rand().
	    	CalculatePowerTimeRand = (Define.rand() % 20) +10;
	        
	        if(DEBUG_MODE){
	        }
	    	InitPlayerData();
	    	InitEnemyData();
	    	InitCannonBullet();
	    	InitEnemyCannonBullet();
	    	
	    	// These zero-amount calls change no values; they only push the fresh mana and castle
	    	// HP to the layer's bars.
	    	UpdatePlayerMana(0);
	    	AttackEnemyCastle(0);
	    	AttackPlayerCastle(0);
	    	
	    	mainGameLayer.UpdateUnitValue();
	    	
	    	mainGameLayer.UpdateMoneyValue( Money );
	    	
	    	RemoveCannonBulletList.addAll(CannonBulletList);
	        RemoveEnemyCannonBulletList.addAll(EnemyCannonBulletList);
	        
	        // Flushes any queued removals, so the new stage starts with empty in-flight and
	        // removal lists.
	        UpdateLogicList();
	    }
	    
	    void StartGame()
	    {
	    	isGameProcessing = true;
	    }
	
	public static void purgeMainGameLogic(){	
		synchronized(MainGameLogic.class){
			// Only the reference is dropped; the next sharedMainGameLogic() call builds a new
			// instance.
			if(sharedMainGameLogic != null){
				sharedMainGameLogic = null;
			}
		}
	}
	
	void SaveGame(){
		// No slot has been chosen yet, so there is nowhere to save.
		if(curSlot < 0)
			return;
		
		SaveDataControl.sharedSaveDataControl().SaveSlot( curSlot);
	}
	
	void SaveAllGame(){
		// Writes the current slot first, then the rest of the save data.
		SaveGame();
		SaveDataControl.sharedSaveDataControl().SaveGame();
	} 
	
	void LoadGame(int Index){
		curSlot = Index;
		// An empty slot starts a new game and stores preferences, while a saved slot is restored
		// through LoadSlot. Either way the main game scene is loaded next, and isLoadGame records
		// which path was taken.
		GameSaveSlot CurSlot = SaveDataControl.sharedSaveDataControl().GetSlot( curSlot );
		
		if(CurSlot.haveSaved){
			isNewGame = false;
			CurSlot.LoadSlot();
			
			isLoadGame = true;
		} else{
			NewGame();
			
			GameControl.sharedGameControl().SavePlayerPreference();
			isLoadGame = false;
		}
		
		GameControl.sharedGameControl().ReplaceScene(SceneType.MainGameSceneType);
	}
	    
	    
	    /**
	     * Stops updates without showing the pause overlay; GameOver and StageFinished use it
	     * before changing scene.
	     */
	    void PauseGameWithoutPauseLayer()
	    {
	        isGameProcessing = false;
	    }
	    
	    void PauseGame()
	    {
	        isGameProcessing = false;
	        
	        mainGameLayer.ShowPauseLayer();
	        
	    }
	    
	    void ResumeGame()
	    {
	        isGameProcessing = true;
	    }
	    
	    
	    void QuitGame()
	    {
	        isGameProcessing = false;
	        
	        // Marks the player as back at the menu before switching to the menu scene.
	        GameControl.sharedGameControl().playerState = PlayerState.Player_at_Menu;
	        GameControl.sharedGameControl().ReplaceScene(SceneType.MainMenuSceneType);
	        
	    }
	    
	    void GameOver()
	    {
	    	// A looping horse sound started by the enemy charge logic is stopped before the scene
	    	// is left.
	    	if(mainGameLayer.IsPlayingHorseSE){
	    		mainGameLayer.IsPlayingHorseSE = false;
	    		SoundMgr.sharedSoundMgr().stopSound(SE_Horse);
	    	}
	    	
	        PauseGameWithoutPauseLayer();
	        
	        GameControl.sharedGameControl().ReplaceScene(SceneType.GameOverSceneType);
	        
	    }
	
	    void StageFinished(){
	    	if(mainGameLayer.IsPlayingHorseSE){
	    		mainGameLayer.IsPlayingHorseSE = false;
	    		SoundMgr.sharedSoundMgr().stopSound(SE_Horse);
	    	}
	    	
	        PauseGameWithoutPauseLayer();
	        
	        GameControl.sharedGameControl().ReplaceScene(SceneType.ResultSceneType);
	    }	
	    
	/**
	 * Per-frame driver, skipped entirely while paused. Queued shells are retired first; then
	 * shells move and check air hits, cooldowns tick, the player cannon fires only while held,
	 * landings are resolved, mana regenerates (with the enemy side also trying to spawn), and
	 * finally the spawn start and enemy orders are updated.
	 */
	void Update(float dt){
		if(isGameProcessing)
		{
			StagePlayTime += dt;
			
			UpdateLogicList();
	        UpdateLogic(dt);
	        UpdateSoldierCooldownTime(dt);
	        mainGameLayer.UpdateSoldierMenu();
	        
	        if(mainGameLayer.isClickOnCannon){
	        	CheckFireNextBullet(dt);
	        }
	        
	        //怪物大Ai
	        CheckFireNextEnemyBullet(dt);
	        
	        // Landing checks run after movement, so a shell queued here stays in the in-flight
	        // list until the next frame's UpdateLogicList.
	        CheckIsBulletArrived();
	        CheckIsEnemyBulletArrived();
	        
	        RestorePlayerMana(dt);
	        RestoreEnemyMana(dt);
	        
	        CheckCanCreateEnemy(dt);
	        CalculatePowerRatio(dt);
		}
    }
    
	void UpdateLogicList(){
		// Detaches each queued shell from the scene and removes it from the in-flight list before
		// returning it to the free list. Clearing the queue afterwards stops any shell from being
		// freed twice.
		int CannonBulletSize = RemoveCannonBulletList.size();
		for(int i = 0; i < CannonBulletSize; i++){
			CannonBulletLogic CurCannonBullet = RemoveCannonBulletList.get(i);			
			CurCannonBullet.RemoveFromParent();
			
			CannonBulletList.remove( CurCannonBullet );
		}
		if(CannonBulletSize > 0){
	        //Free children after remove.
			FreeCannonBulletList.addAll(RemoveCannonBulletList);
			RemoveCannonBulletList.clear();
		}
		
		// Keeps the lists disjoint by dropping any in-flight shell that is still also listed as
		// free.
		CannonBulletSize = CannonBulletList.size();
		for(int i = 0; i < CannonBulletSize; i++){
			CannonBulletLogic CurCannonBullet = CannonBulletList.get(i);
			
			if(FreeCannonBulletList.contains( CurCannonBullet) ){
				FreeCannonBulletList.remove(CurCannonBullet);
			}
			
		}
		
		// Same retirement pass for the enemy pool.
		int EnemyCannonBulletSize = RemoveEnemyCannonBulletList.size();
        for(int i = 0; i < EnemyCannonBulletSize; i++){
            CannonBulletLogic EnemyCurCannonBullet = RemoveEnemyCannonBulletList.get(i);           
        	EnemyCurCannonBullet.RemoveFromParent();
        	
          EnemyCannonBulletList.remove( EnemyCurCannonBullet );
        }
		if(EnemyCannonBulletSize > 0){
	        //Free children after remove.
	        FreeEnemyCannonBulletList.addAll(RemoveEnemyCannonBulletList);
	        RemoveEnemyCannonBulletList.clear();
		}
        
        EnemyCannonBulletSize = EnemyCannonBulletList.size();
        for(int i = 0; i < EnemyCannonBulletSize; i++){
            CannonBulletLogic EnemyCurCannonBullet = EnemyCannonBulletList.get(i);
            
            if(FreeEnemyCannonBulletList.contains( EnemyCurCannonBullet) ){
                FreeEnemyCannonBulletList.remove(EnemyCurCannonBullet);
            }            
        }
	}
	
	/**
	 * Moves every in-flight shell and checks air hits. Player shells can strike only a live enemy
	 * gryphon, and enemy shells only a live player gryphon, inside a box reaching 40 to either
	 * side and 50 above or below the unit's position.
	 */
	void UpdateLogic(float dt){
		CGPoint EnemyPosition, CannonBulletPos;
		SoldierLayer Soldiers;
	
	    //砲彈更新
	    int CannonBulletSize = CannonBulletList.size();
	    
	    for(int i = 0; i < CannonBulletSize; i++)
	    {
	        CannonBulletLogic CannonBullet = CannonBulletList.get(i);
	        CannonBullet.Update(dt);
	        
	        for(int x = 0; x < MAX_SOLDIER_COUNT; x++)    //判斷是否打到
	        {
	        	EnemyLayer Enemys = mainGameLayer.GetEnemy(x);
	        	EnemyPosition = Enemys.GetPosition();
	        	CannonBulletPos = CannonBullet.getPos();
	            if (Enemys.GetType() == SoldierType.SOLDIER_TYPE_GRYPHON && Enemys.GetHP() > 0
	            		&& EnemyPosition.x -CannonBulletPos.x < 40 && EnemyPosition.x
	            		-CannonBulletPos.x > -40 && EnemyPosition.y - CannonBulletPos.y < 50
            			&& EnemyPosition.y -CannonBulletPos.y > -50)
                {
	            	// On a hit the shell is queued for removal and its shot is returned; break
	            	// keeps one shell from striking a second gryphon.
	            	Enemys.hurt(CannonBullet.getPower());
                    
                    SoundMgr.sharedSoundMgr().playSound(SE_CannonExplode);
                    
                    mainGameLayer.BulletExplodeAnimation(x, CannonBulletPos);
                    
                    RemoveCannonBulletList.add(CannonBullet);
                    
                    CannonBulletLeft += 1;
                    
                    break;
                }
	        }
	        
	        // If something called during this pass has paused the game, the remaining shells are
	        // left for later.
	        if(!isGameProcessing) break;
	    }
	    
	    int EnemyCannonBulletSize = EnemyCannonBulletList.size();
	    for(int i = 0; i < EnemyCannonBulletSize; i++){
	        CannonBulletLogic EnemyCannonBullet = EnemyCannonBulletList.get(i);
	        EnemyCannonBullet.Update(dt);
	        
	        for(int x = 0; x < MAX_SOLDIER_COUNT; x++)    //判斷是否打到
	        {            
	        	Soldiers = mainGameLayer.GetSoldier(x);
	            Define.SoldierType soldierType = Soldiers.GetType();
	            // Only gryphon slots are tested, and positions are read only for them.
	            if (soldierType == SoldierType.SOLDIER_TYPE_GRYPHON) 
	            {
	                CGPoint SoldierPosition = Soldiers.GetPosition();
	                CGPoint EnemyCannonBulletPos = EnemyCannonBullet.getPos();
	                if (Soldiers.GetHP() > 0
	                		&& SoldierPosition.x - EnemyCannonBulletPos.x < 40
		                    && SoldierPosition.x - EnemyCannonBulletPos.x > -40
		                    && SoldierPosition.y - EnemyCannonBulletPos.y < 50
		                    && SoldierPosition.y - EnemyCannonBulletPos.y > -50)
	                {
	                	Soldiers.hurt(EnemyCannonBullet.getPower());
	                   
	                    SoundMgr.sharedSoundMgr().playSound(SE_CannonExplode);
	                    
	                    mainGameLayer.BulletExplodeAnimation(x, EnemyCannonBulletPos);
	                    
	                    RemoveEnemyCannonBulletList.add(EnemyCannonBullet);
	                    
	                    EnemyCannonBulletLeft += 1;
	                    
	                    break;
	                }
	            }
	        }
	        
	        if(!isGameProcessing) break;
	    }

	    if(!isGameProcessing) return;	
		}
	
	/**
	 * Counts down running cooldowns and gives the menu the fraction still left; for example, 1
	 * second left of a 4-second cooldown shows 0.25. The frame that crosses zero still reports a
	 * small negative fraction, and the next frame snaps the timer to -1, the ready value.
	 */
	void UpdateSoldierCooldownTime(float dt)
    {
        for (int i = 0; i < TOTAL_SOLDIER_TYPE-1; ++ i)
        {
            if (SoldierCooldownTimer[i] > 0)
            {
                SoldierCooldownTimer[i] -= dt;
                SoldierType t = SoldierType.fromIndex(i);
                // The cooldown length is looked up at the current skill level every frame, so it
                // follows upgrades made during a cooldown.
                int SelectedSkillLevel = GetSkillLevel(t);
                float SoldierCooldownTime = GameDataControl.sharedGameDataControl().GetSoldierData(t,SelectedSkillLevel,SoldierAbility.SOLDIER_COOLDOWN_TIME);
                mainGameLayer.UpdateSoldierMenuCooldownEffect(i, SoldierCooldownTimer[i] / SoldierCooldownTime);
            }
            else
            {
                SoldierCooldownTimer[i]  = -1;
            }
        }
       
    }


    void CalculatePowerRatio(float dt)
    {
    	// Strength is compared only while the enemy has units out; otherwise the timer does not
    	// advance.
    	if(TotalEnemyInScreen > 0)
    	{
    		CalculatePowerTime+=dt;
        
    	EnemyLayer EnemyHero,EnemyHero1,enemy;
    	SoldierLayer Soldier,SoldierHero,soldier,Hero1;
    	CGPoint EnemyHeroPos,EnemyHeroPos1,SoldierPos,HeroPos1;
    	EnemyLayer.EnemyState EnemyHeroState,EnemyHeroState1,NewEnemyState;
        
       // Runs once the enemy has begun spawning and the random interval has passed, then draws the
       // next interval.
       if ( CreateEnemyStarted && CalculatePowerTime >= CalculatePowerTimeRand )
       {
    	   CalculatePowerTime = 0;
    	   CalculatePowerTimeRand = (Define.rand() % 20) +10;
    	   
            // A side's strength is the summed spawn cost of its live non-hero units.
            float SoldierPower = CalculateSoldierPower();
            float EnemyPower = CalculateEnemyPower();
            
            SoldierRatio = 0;
            EnemyRatio = 0;
            // Turns the two strengths into a ratio where the weaker side is 1; an empty side
            // facing a non-empty one counts as 3 to 1.
            if(EnemyPower == SoldierPower)
            {
                SoldierRatio = 1;
                EnemyRatio = 1;
            }
            else if (SoldierPower == 0) //玩家場上已無士兵
            {
                EnemyRatio = 3;
                SoldierRatio = 1;
            }
            else if (EnemyPower == 0)//電腦場上已無士兵
            {
                EnemyRatio = 1;
                SoldierRatio = 3;
            }
            else if (SoldierPower < EnemyPower)
            {
                EnemyRatio = EnemyPower / SoldierPower;
                SoldierRatio = 1;
            }
            else if (SoldierPower > EnemyPower)
            {
                EnemyRatio = 1;
                SoldierRatio = SoldierPower / EnemyPower;
            }
            
            // Math.round makes whole ratios. Player strength 100 against enemy strength 350 gives
            // EnemyRatio 3.5, rounded to 4, with SoldierRatio 1, which falls in the
            // strongest-advantage band below. Equal strengths give 1 and 1, which lands in the
            // slight-advantage band.
            SoldierRatio = Math.round(SoldierRatio);
            EnemyRatio = Math.round(EnemyRatio);
            
            //Change Hero's state
            EnemyHero = mainGameLayer.GetEnemyHero();
            EnemyHeroPos = EnemyHero.GetPosition();
            EnemyHeroState = mainGameLayer.GetEnemyHeroState();
            NewEnemyState = EnemyHeroState;
            
            // One roll serves every band choice in this pass, so thresholds such as < 10 or < 20
            // compare against the same number.
            int RandomValue = Define.rand() % 100;
            // 突騎或撤退時不變
            if (EnemyHeroState != EnemyLayer.EnemyState.ENEMY_CHARGE && EnemyHeroState != EnemyLayer.EnemyState.ENEMY_RETREAT) 
            {
            // On the castle line the band picks charge, advance or hold from the roll; for
            // example, EnemyRatio 4 with a roll of 45 picks ENEMY_MOVE_FORWARD. For a live hero
            // this choice is later replaced by the standby rule further down.
            if (EnemyHeroPos.y == ENEMY_HERO_CASTLE_POINT_Y)
            {
                if (EnemyRatio > 3 && SoldierRatio == 1) //很優勢，衝或守
                {
                    if (RandomValue < 10)
                    {
                        NewEnemyState = EnemyLayer.EnemyState.ENEMY_CHARGE;
                    }
                    else if (RandomValue >= 10 && RandomValue < 90)
                    {
                        NewEnemyState = EnemyLayer.EnemyState.ENEMY_MOVE_FORWARD;
                    }
                    else if (RandomValue >= 90)
                    {
                        NewEnemyState = EnemyLayer.EnemyState.ENEMY_HOLD;
                    }
                }
                else if (EnemyRatio > 0 && EnemyRatio <= 3 && SoldierRatio == 1) //稍優勢，衝或守
                {
                    if (RandomValue < 5)
                    {
                        NewEnemyState = EnemyLayer.EnemyState.ENEMY_CHARGE;
                    }
                    else if (RandomValue >= 5 && RandomValue < 60)
                    {
                        NewEnemyState = EnemyLayer.EnemyState.ENEMY_MOVE_FORWARD;
                    }
                    else if (RandomValue >= 60)
                    {
                        NewEnemyState = EnemyLayer.EnemyState.ENEMY_HOLD;
                    }
                }
                else if (EnemyRatio == 1 && SoldierRatio > 1 && SoldierRatio <= 3) //稍弱勢，漸進或守
                {
                    if (RandomValue < 20)
                    {
                        NewEnemyState = EnemyLayer.EnemyState.ENEMY_MOVE_FORWARD;
                    }
                    else if (RandomValue >= 20)
                    {
                        NewEnemyState = EnemyLayer.EnemyState.ENEMY_HOLD;
                    }
                }
                else if (EnemyRatio == 1 && SoldierRatio > 3)
                {
                    NewEnemyState = EnemyLayer.EnemyState.ENEMY_HOLD; //很弱勢，守
                }
            }
            else if (EnemyHeroPos.x <= 400)
            {
                // Once the hero has reached x 400 or less, it always charges.
                NewEnemyState = EnemyLayer.EnemyState.ENEMY_CHARGE;
            }
            else // 中間地帶
            {
                boolean HaveSoldierInHeroAttackRange=false;
                if(!HaveSoldierInHeroAttackRange){
                	boolean HaveSoldierInAttackRange = false;
                	// The fire target is reset and then set to the first live player soldier, in
                	// slot order, whose x is at most 300 below the hero's. An assassin counts only
                	// when it is not in its SOLDIER_ASSASSIN state.
                	mainGameLayer.EnemyFirePosition.set(0, 0);
                	
                    // 搜尋怪物英雄的攻擊範圍內是否有玩家兵
                    for (int Index = 0; Index < MAX_SOLDIER_COUNT; Index ++)
                    {
                        Soldier = mainGameLayer.GetSoldier(Index);
                        Define.SoldierType soldierType1 = Soldier.GetType();
                        
                        // Empty slots have no type and are skipped.
                        if(soldierType1 == null){
                        	continue;
                        }
                        SoldierPos = Soldier.GetPosition();
                        if (EnemyHeroPos.x - SoldierPos.x <= 300
                                && Soldier.GetHP()> 0)//怪物英雄打到玩家兵，而玩家兵沒死
                        {
                            if (soldierType1 != SoldierType.SOLDIER_TYPE_ASSASSIN)
                            {
                                HaveSoldierInAttackRange = true;
                                mainGameLayer.EnemyFirePosition.set(SoldierPos);
                                break;
                            }
                            else if (Soldier.state != SoldierLayer.SoldierState.SOLDIER_ASSASSIN)
                            {
                                HaveSoldierInAttackRange = true;
                                mainGameLayer.EnemyFirePosition.set(SoldierPos);
                                break;
                            }
                        }
                    }
                    
                if(HaveSoldierInAttackRange){
                	// Builds a weighted table of actions. Moving is always possible, and focus
                	// fire, ground barrage, hellfire and assassination are each added only while
                	// the enemy has archers, catapults, mages or assassins respectively on the
                	// field.
                	int RandomAttackType = Define.rand() % 100;
                    int[] AttackType = new int[5];
                    int TotalAttackType = 1;
                    float[] AttackTypeRatio = new float[5];
                    float LastRatio = 0;
                    float RatioPerAttackType;
                    AttackType[0] = 1;//移動
                    AttackType[1] = 0;//集中火力
                    AttackType[2] = 0;//地毯式射擊
                    AttackType[3] = 0;//火球
                    AttackType[4] = 0;//刺殺
                    if (mainGameLayer.GetEnemyCountByType(SoldierType.SOLDIER_TYPE_ARCHER) > 0)
                    {
                        AttackType[1] = 1;
                        TotalAttackType += 1;
                    }
                    if (mainGameLayer.GetEnemyCountByType(SoldierType.SOLDIER_TYPE_CATAPULT) > 0)
                    {
                        AttackType[2] = 1;
                        TotalAttackType += 1;
                    }
                    if (mainGameLayer.GetEnemyCountByType(SoldierType.SOLDIER_TYPE_MAGE) > 0)
                    {
                        AttackType[3] = 1;
                        TotalAttackType += 1;
                    }
                    if (mainGameLayer.GetEnemyCountByType(SoldierType.SOLDIER_TYPE_ASSASSIN) > 0)
                    {
                        AttackType[4] = 1;
                        TotalAttackType += 1;
                    }
                    
                    // Integer division gives each available action an equal share, and the shares
                    // are stacked into cumulative bounds. With archers and mages present there are
                    // 3 actions of 33 each, so move takes rolls below 33, focus 33 to 65 and
                    // hellfire 66 to 98.
                    RatioPerAttackType = 100 / TotalAttackType; //每個技能 佔幾%
                    for (int i = 0; i < 5; i++)
                    {
                        if (AttackType[i] == 1)
                        {
                            AttackTypeRatio[i] = LastRatio + RatioPerAttackType;
                            LastRatio = AttackTypeRatio[i]; // For next round
                        }
                    }
                	
                	
                    // Same bands as at the castle: here a roll under 20 charges, and any other
                    // roll lets the attack roll pick an action from the table.
                    if (EnemyRatio > 3 && SoldierRatio == 1) //很優勢，衝或守
                    {
                        if (RandomValue < 20)
                        {
                            NewEnemyState = EnemyLayer.EnemyState.ENEMY_CHARGE;
                        }
                        else if (RandomValue >= 20)
                        {
                            // Absent actions are skipped. An action's lower bound is the
                            // cumulative value of the slot before it, which is 0 when that slot is
                            // absent, but the earlier slots have already failed by then. With
                            // archers and mages, a roll of 70 misses focus (33 to 65) and selects
                            // hellfire; a roll at or above the last bound, 99 here, matches
                            // nothing and leaves NewEnemyState at the hero's current state.
                            for (int i = 0; i < 5; i++)
                            {
                                if (AttackType[i] == 1) //有此兵種
                                {
                                    if (i == 0)
                                    {
                                        if (RandomAttackType < AttackTypeRatio[0])
                                        {
                                            NewEnemyState = EnemyLayer.EnemyState.ENEMY_MOVE_FORWARD;
                                            break;
                                        }
                                    }
                                    else if (RandomAttackType >= AttackTypeRatio[i-1] && RandomAttackType < AttackTypeRatio[i])
                                    {
                                    	NewEnemyState = EnemyLayer.EnemyState.indexOf(i);
                                    	if (i == 1)
                                        {
                                            NewEnemyState = EnemyLayer.EnemyState.ENEMY_FOCUS;
                                            break;
                                        }
                                        else if (i == 2)
                                        {
                                            NewEnemyState = EnemyLayer.EnemyState.ENEMY_ATTACKGROUND;
                                            break;
                                        }
                                        else if (i == 3)
                                        {
                                            NewEnemyState = EnemyLayer.EnemyState.ENEMY_HELLFIRE;
                                            break;
                                        }
                                        else if (i == 4)
                                        {
                                            NewEnemyState = EnemyLayer.EnemyState.ENEMY_ASSASSIN;
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    else if (EnemyRatio > 0 && EnemyRatio <= 3 && SoldierRatio == 1) //稍優勢，衝或守
                    {
                        // Slight advantage charges on a roll under 10 and otherwise picks from the
                        // same action table.
                        if (RandomValue < 10)
                        {
                            NewEnemyState = EnemyLayer.EnemyState.ENEMY_CHARGE;
                        }
                        else if (RandomValue >= 10)
                        {
                            for (int i = 0; i < 5; i++)
                            {
                                if (AttackType[i] == 1)
                                {
                                    if (i == 0)
                                    {
                                        if (RandomAttackType < AttackTypeRatio[0])
                                        {
                                            NewEnemyState = EnemyLayer.EnemyState.ENEMY_MOVE_FORWARD;
                                            break;
                                        }
                                    }
                                    else if (RandomAttackType >= AttackTypeRatio[i-1] && RandomAttackType < AttackTypeRatio[i])
                                    {
                                    	NewEnemyState = EnemyLayer.EnemyState.indexOf(i);
                                        if (i == 1)
                                        {
                                            NewEnemyState = EnemyLayer.EnemyState.ENEMY_FOCUS;
                                            break;
                                        }
                                        else if (i == 2)
                                        {
                                            NewEnemyState = EnemyLayer.EnemyState.ENEMY_ATTACKGROUND;
                                            break;
                                        }
                                        else if (i == 3)
                                        {
                                            NewEnemyState = EnemyLayer.EnemyState.ENEMY_HELLFIRE;
                                            break;
                                        }
                                        else if (i == 4)
                                        {
                                            NewEnemyState = EnemyLayer.EnemyState.ENEMY_ASSASSIN;
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    else if (EnemyRatio == 1 && SoldierRatio > 1 && SoldierRatio <= 3) //稍弱勢，漸進或撤退
                    {
                        // Slight disadvantage retreats on a roll under 10 and otherwise uses the
                        // action table.
                        if (RandomValue < 10)
                        {
                            NewEnemyState = EnemyLayer.EnemyState.ENEMY_RETREAT;
                        }
                        else if (RandomValue >= 10)
                        {
                                for (int i = 0; i < 5; i++)
                                {
                                    if (AttackType[i] == 1)
                                    {
                                        if (i == 0)
                                        {
                                            if (RandomAttackType < AttackTypeRatio[0])
                                            {
                                                NewEnemyState = EnemyLayer.EnemyState.ENEMY_MOVE_FORWARD;
                                                break;
                                            }                                           
                                        }
                                        else if (RandomAttackType >= AttackTypeRatio[i-1] && RandomAttackType < AttackTypeRatio[i])
                                        {
                                        	NewEnemyState = EnemyLayer.EnemyState.indexOf(i);
                                            if (i == 1)
                                            {
                                                NewEnemyState = EnemyLayer.EnemyState.ENEMY_FOCUS;
                                                break;
                                            }
                                            else if (i == 2)
                                            {
                                                NewEnemyState = EnemyLayer.EnemyState.ENEMY_ATTACKGROUND;
                                                break;
                                            }
                                            else if (i == 3)
                                            {
                                                NewEnemyState = EnemyLayer.EnemyState.ENEMY_HELLFIRE;
                                                break;
                                            }
                                            else if (i == 4)
                                            {
                                                NewEnemyState = EnemyLayer.EnemyState.ENEMY_ASSASSIN;
                                            }
                                            break;
                                        }
                                    }
                                }
                        }
                    }
                    else if (EnemyRatio == 1 && SoldierRatio > 3)//很弱勢，撤退或守
                    {
                        // Heavy disadvantage retreats on a roll under 50 and otherwise uses the
                        // action table.
                        if (RandomValue < 50)
                        {
                            NewEnemyState = EnemyLayer.EnemyState.ENEMY_RETREAT;
                        }
                        else if (RandomValue >= 50)
                        {
                            for (int i = 0; i < 5; i++)
                            {
                                if (AttackType[i] == 1)
                                {
                                    if (i == 0)
                                    {
                                        if (RandomAttackType < AttackTypeRatio[0])
                                        {
                                            NewEnemyState = EnemyLayer.EnemyState.ENEMY_MOVE_FORWARD;
                                            break;
                                        }
                                    }
                                    else if (RandomAttackType >= AttackTypeRatio[i-1] && RandomAttackType < AttackTypeRatio[i])
                                    {
                                    	NewEnemyState = EnemyLayer.EnemyState.indexOf(i);
                                        
                                        if (i == 1)
                                        {
                                            NewEnemyState = EnemyLayer.EnemyState.ENEMY_FOCUS;
                                            break;
                                        }
                                        else if (i == 2)
                                        {
                                            NewEnemyState = EnemyLayer.EnemyState.ENEMY_ATTACKGROUND;
                                            break;
                                        }
                                        else if (i == 3)
                                        {
                                            NewEnemyState = EnemyLayer.EnemyState.ENEMY_HELLFIRE;
                                            break;
                                        }
                                        else if (i == 4)
                                        {
                                            NewEnemyState = EnemyLayer.EnemyState.ENEMY_ASSASSIN;
                                        }
                                        break;
                                    }
                                }
                            }
                       }
                   }
                }
                }
                else
                {
                    NewEnemyState = EnemyLayer.EnemyState.ENEMY_MOVE_BACKWARD;
                }
            }
                
                // Nothing is applied while the enemy hero is dead.
                if (EnemyHero.HeroIsDead) 
                {
                    //怪物英雄死了，不變
                }
                else  
                {//怪物英雄還沒死
                    // Counts live enemies, and among them the warriors and knights flagged inTeam,
                    // to decide whether the group at the castle still has escorts.
                    int RemainEnemy = 0;
                    int RemainWarrior = 0;
                    int RemainKnight = 0;
                    for (int i = 0; i < MAX_SOLDIER_COUNT; i++)
                    {
                        EnemyLayer tmpEnemy = mainGameLayer.GetEnemy(i);
                        if (tmpEnemy.GetHP() > 0)
                        {
                        	RemainEnemy++;
                        	if (tmpEnemy.GetType() == SoldierType.SOLDIER_TYPE_WARRIOR && tmpEnemy.inTeam)
                            {
                                RemainWarrior++;
                            }
                            else if (tmpEnemy.GetType() == SoldierType.SOLDIER_TYPE_KNIGHT && tmpEnemy.inTeam)
                     
                            {
                                RemainKnight++;
                            }
                        }
                        
                    }
                    // A hidden hero, or one on its castle line, is switched to ENEMY_STANDBY,
                    // replacing the band choice made above for that position.
                    if (EnemyHeroState == EnemyLayer.EnemyState.ENEMY_HIDE || EnemyHeroPos.y == ENEMY_HERO_CASTLE_POINT_Y)
                    {
                        NewEnemyState = EnemyLayer.EnemyState.ENEMY_STANDBY;
                    }
                    if (EnemyHeroPos.y == ENEMY_HERO_CASTLE_POINT_Y && (RemainEnemy== 0 ||( RemainWarrior == 0 && RemainKnight == 0)))
                    {
                        //怪物英雄一到，原本集結狀態但兵死光，停止追蹤
                    	NewEnemyState = EnemyLayer.EnemyState.ENEMY_STAND;
                    }
                    SoldierHero = mainGameLayer.GetHero();
                    
                    
                    // The horse loop starts when a charge is ordered while enemy knights are out.
                    // It stops when neither the new enemy order nor the player hero is a charge,
                    // and IsPlayingHorseSE on the layer lets GameOver and StageFinished stop it
                    // too.
                    if (NewEnemyState == EnemyLayer.EnemyState.ENEMY_CHARGE && mainGameLayer.GetEnemyCountByType(SoldierType.SOLDIER_TYPE_KNIGHT) > 0 ) 
                  	{
    					 mainGameLayer.IsPlayingHorseSE = true;
    					 SoundMgr.sharedSoundMgr().playSound(SE_Horse, -1,1);
    				}else if(!(NewEnemyState == EnemyLayer.EnemyState.ENEMY_CHARGE) 
    							&& SoldierHero.GetState() != SoldierLayer.SoldierState.SOLDIER_CHARGE){       	
    					 mainGameLayer.IsPlayingHorseSE = false;
                      SoundMgr.sharedSoundMgr().stopSound(SE_Horse);
                     }
                    
                    EnemyHero.state = NewEnemyState; 
                    // The range flags are worked out again for the new order, as a player command does.
                    mainGameLayer.isInEnemyArcherAttackRange = mainGameLayer.isInEnemyMageAttackRange = mainGameLayer.isInEnemyCatapultAttackRange = false;
                    
                    // ENEMY_STAND changes only the hero. Any other order is copied to every enemy
                    // slot, clearing hold and setting Hellfire only for the hellfire order.
                    if (NewEnemyState != EnemyLayer.EnemyState.ENEMY_STAND)
                    {
                        for (int i = 0; i < MAX_SOLDIER_COUNT; i++)
                        {
                            enemy = mainGameLayer.GetEnemy(i);
                            enemy.state = NewEnemyState;
                            enemy.inHold = false;
                            if (NewEnemyState == EnemyLayer.EnemyState.ENEMY_HELLFIRE)
                            {
                                enemy.Hellfire = true;
                            }
                            else
                            {
                                enemy.Hellfire = false;
                            }
                        }
                    }
                }
            }
        }
        
        // Runs on every call while enemies are out, whether or not the timer fired: an attack
        // order lapses once no target remains within 300 of the enemy hero.
        EnemyHeroState1 = mainGameLayer.GetEnemyHeroState();
        if (EnemyHeroState1 == EnemyLayer.EnemyState.ENEMY_FOCUS || EnemyHeroState1 == EnemyLayer.EnemyState.ENEMY_HELLFIRE || EnemyHeroState1 == EnemyLayer.EnemyState.ENEMY_ATTACKGROUND || EnemyHeroState1 == EnemyLayer.EnemyState.ENEMY_ASSASSIN)
        {

            boolean StillHaveSoldierInAttackRange = false;
            EnemyHero1 = mainGameLayer.GetEnemyHero();
            EnemyHeroPos1 = EnemyHero1.GetPosition();
            // The player hero counts as a target only while it is alive and off its castle line.
            Hero1 = mainGameLayer.GetHero();
            HeroPos1 = Hero1.GetPosition();
            //玩家英雄打到怪物英雄，而怪物英雄沒死
            if (EnemyHeroPos1.x - HeroPos1.x <= 300 && HeroPos1.y != HERO_CASTLE_POINT_Y && Hero1.GetHP() > 0)
            {
                StillHaveSoldierInAttackRange = true;
            }

            for (int i = 0; i < MAX_SOLDIER_COUNT; i++)
            {
                soldier =  mainGameLayer.GetSoldier(i);
                
                Define.SoldierType soldierType1 = soldier.GetType();
                if(soldierType1 == null){
                	continue;
                }
                SoldierPos = soldier.GetPosition();
                if (EnemyHeroPos1.x - SoldierPos.x <= 300 && soldier.GetHP() > 0)//怪物英雄打到玩家兵，而玩家兵沒死
                {
                    StillHaveSoldierInAttackRange = true;
                    break;
                }
            }

            // With no target and a live hero, the fire target is cleared. The hero and every enemy
            // slot fall back to standby on the castle line or hold elsewhere, with hellfire turned
            // off.
            if (!StillHaveSoldierInAttackRange && !EnemyHero1.HeroIsDead)
            {
                mainGameLayer.EnemyFirePosition.set(0, 0);
                if (EnemyHeroState1 == EnemyLayer.EnemyState.ENEMY_HIDE || EnemyHeroPos1.y == ENEMY_HERO_CASTLE_POINT_Y) 
                {
                    NewEnemyState = EnemyLayer.EnemyState.ENEMY_STANDBY;
                }
                else
                {
                    NewEnemyState = EnemyLayer.EnemyState.ENEMY_HOLD;
                }
                EnemyHero1.state=NewEnemyState;
                          
                for ( int i = 0; i < MAX_SOLDIER_COUNT; i++)
                {
                    enemy = mainGameLayer.GetEnemy(i);
                    
                    enemy.state = NewEnemyState;
                    enemy.inHold = false;
                    enemy.Hellfire = false;
                }
            }
              
        }
    	}
	}
	    
	
   // Next Bullet Fire.(玩家發釋砲彈判定)
	void CheckFireNextBullet(float dt)
    {
        // Update calls this only while the cannon is held, so the countdown runs only then. Once
        // it reaches zero, a shot is tried every frame until FireNextBullet succeeds and resets
        // the timer.
        if (NextBulletFireTime > 0 || mainGameLayer.isClickOnCannon)
        {
            NextBulletFireTime -= dt;
            if (NextBulletFireTime <= 0)
            {
                FireNextBullet();
            }
        }
    
    }
    
	void CheckIsBulletArrived(){
		CGPoint CurCannonBulletPos;
		int CannonBulletSize = CannonBulletList.size();
	    for (int i = 0; i < CannonBulletSize ; i ++)
	    {
	        CannonBulletLogic CurCannonBullet = CannonBulletList.get(i);
	        CurCannonBulletPos = CurCannonBullet.getPos();
	        
	        // A shell counts as landed once it is at or below height 82 and still falling, so
	        // shells rising through that height are ignored.
	        if (CurCannonBulletPos.y <= 82 && CurCannonBullet.getVelocity().y< 0)
	        {
	            EnemyLayer EnemyHero = mainGameLayer.GetEnemyHero();
	            CGPoint EnemyHeroPos = EnemyHero.GetPosition();
	            // The enemy hero takes the hit if it is alive and within 40 horizontally.
	            // Otherwise the first live enemy in slot order within 40 is hit, except that an
	            // assassin that is attacking or moving forward is passed over and the search
	            // continues.
	            if (EnemyHero.GetHP() > 0
	            		&& EnemyHeroPos.x - CurCannonBulletPos.x >-40 
	            		&& EnemyHeroPos.x - CurCannonBulletPos.x < 40)
	            {
	                EnemyHero.hurt(CurCannonBullet.getPower());
	            }
	            else
	            {
	                for (int x = 0; x < MAX_SOLDIER_COUNT; x++)    //判斷是否打到
	                {
	                	EnemyLayer enemy = mainGameLayer.GetEnemy(x);
	                	CGPoint enemyPos = enemy.GetPosition();
	                    if (enemy.GetType() != null && enemy.GetHP() > 0 
	                    		&& enemyPos.x - CurCannonBulletPos.x > -40 
	                    		&& enemyPos.x - CurCannonBulletPos.x < 40)
	                    {
	                        if (enemy.GetType() != SoldierType.SOLDIER_TYPE_ASSASSIN)
	                        {
	                        	enemy.hurt(CurCannonBullet.getPower());
	                            break;
	                        }
	                        else if (enemy.state != EnemyLayer.EnemyState.ENEMY_ATTACK
	                        		&& enemy.state != EnemyLayer.EnemyState.ENEMY_MOVE_FORWARD)
	                        {
	                        	enemy.hurt(CurCannonBullet.getPower());
	                            break;
	                        }
	                    }
	                }
	            }
	            
	            // Explosion, removal and the returned shot all happen whether or not anything was
	            // hit.
	            SoundMgr.sharedSoundMgr().playSound(SE_CannonExplode);
	            
	           
	            mainGameLayer.BulletExplodeAnimation(i, CurCannonBulletPos);
	            
	            RemoveCannonBulletList.add(CurCannonBullet);
	            
	            CannonBulletLeft += 1;
	        }
	    }
	    
	}
	    
	/**
	 * Enemy firing is not triggered here; this only runs down the reload timer that
	 * FireNextEnemyBullet checks.
	 */
	void CheckFireNextEnemyBullet(float dt){	
            if (EnemyNextBulletFireTime > 0){
                EnemyNextBulletFireTime -= dt;  
            }
    }
    
  	void CheckIsEnemyBulletArrived(){
  		CGPoint CurCannonBulletPos;
  		int CannonBulletSize = EnemyCannonBulletList.size();
  		for (int i = 0; i < CannonBulletSize ; i ++)
  		{
  			CannonBulletLogic CurCannonBullet = EnemyCannonBulletList.get(i);
  		    CurCannonBulletPos = CurCannonBullet.getPos();
  		    
  		    // Same landing test as for the player's shells.
  		    if (CurCannonBulletPos.y <= 82 && CurCannonBullet.getVelocity().y< 0) 
  		    {
  		        SoldierLayer Hero = mainGameLayer.GetHero();
  		        CGPoint HeroPos = Hero.GetPosition();
  		        if (Hero.GetHP() > 0 && HeroPos.x - CurCannonBulletPos.x >-40 && HeroPos.x - CurCannonBulletPos.x < 40) 
  		        {
  		            Hero.hurt(CurCannonBullet.getPower());
  		        }
  		        else
  		        {
  		            // Picks the front-most live non-assassin player soldier, the one with the
  		            // largest x, as the reference target for this shell.
  		            SoldierLayer SoldierAtFront = null;
  		            CGPoint soldierPos;
  		            for (int x = 0; x < MAX_SOLDIER_COUNT; x++) 
  		            {
  		                
  		                SoldierLayer soldier = mainGameLayer.GetSoldier(x);               
  		                
  			             if (soldier.GetType() != null && soldier.GetType() != SoldierType.SOLDIER_TYPE_ASSASSIN && soldier.GetHP() > 0) 
  			             {
  			               if (SoldierAtFront == null) 
  			               {
  			                   SoldierAtFront = soldier;
  			               }
  			               else
  			               {
  		                       soldierPos = soldier.GetPosition();
  			                   if (soldierPos.x > SoldierAtFront.GetPosition().x) 
  			                   {
  			                       SoldierAtFront = soldier;
  			                   }
  		                   }
  			            }
  		            }
  		            if (SoldierAtFront != null)
  		            {
  		            	soldierPos = SoldierAtFront.GetPosition();
  		                // A landing within 40 of that soldier damages it. A miss tilts the enemy
  		                // cannon by 5 degrees, plus when the shell fell more than 40 to the
  		                // soldier's right and minus when it fell more than 40 to the left, and
  		                // recomputes the muzzle and speed for later shots.
  		                if (soldierPos.x - CurCannonBulletPos.x > -40 && soldierPos.x - CurCannonBulletPos.x < 40) 
  		                {
  			                if (SoldierAtFront.GetType() == SoldierType.SOLDIER_TYPE_ASSASSIN) 
  			                {
  		                        if (	SoldierAtFront.state != SoldierLayer.SoldierState.SOLDIER_ATTACK 
  		                        		&&  SoldierAtFront.state != SoldierLayer.SoldierState.SOLDIER_MOVE_FORWARD) 
  		                        {
  		                        	SoldierAtFront.hurt(CurCannonBullet.getPower());
  		                        }
  			                }
  			                else 
  			                {
  		                        SoldierAtFront.hurt(CurCannonBullet.getPower());
  			                }
  		                  
  		                }
  		                else if (soldierPos.x - CurCannonBulletPos.x<-40 ) 
  		                {
  		                   
  		                    UpdateEnemyCannonFirePosition(5);
  		                    mainGameLayer.RotateEnemyCannon(5); 
  		                }
  		                else if (soldierPos.x - CurCannonBulletPos.x > 40 ) 
  		                {
  		                  
  		                    UpdateEnemyCannonFirePosition(-5);
  		                    mainGameLayer.RotateEnemyCannon(-5);
  		                }
  		            }
  		        }
  		        SoundMgr.sharedSoundMgr().playSound(SE_CannonExplode);
                mainGameLayer.BulletExplodeAnimation(i, CurCannonBulletPos);
                
                // The enemy shell is retired and its shot returned whether or not it hit.
                RemoveEnemyCannonBulletList.add(CurCannonBullet);
                EnemyCannonBulletLeft+= 1;
  		    }
  		}
  		
  	}
	
	void RestorePlayerMana(float dt){
        // Every half second adds the regen amount for the current level if mana is below the cap,
        // and UpdatePlayerMana clamps the total. The timer resets to 0 rather than keeping the
        // excess. A rate of 2 per tick gives at most 4 mana per second.
        int ManaRegenLevel = SkillLevel[	UPGRADE_MP_RESTORE_SPEED.getIndex() ];
        float RestoreManaPoint = ManaRegenRateData[ManaRegenLevel];
        ManaRegenTimer += dt;
        
        if (ManaRegenTimer >= 0.5f)  //更新時間
        {
            ManaRegenTimer = 0;
            if (Mana < TotalMana) //目前藍小於總藍
            {
                UpdatePlayerMana(RestoreManaPoint);
            }
        }
        
    }
    
    void RestoreEnemyMana(float dt)
    {
        // Enemy regen runs on the same half-second tick, which also drives CreateEnemy, so the
        // enemy tries at most one spawn per tick even at full mana.
        int ManaRegenLevel = EnemySkillLevel[UPGRADE_MP_RESTORE_SPEED.getIndex()];
        float RestoreManaPoint = ManaRegenRateData[ManaRegenLevel];
        EnemyManaRegenTimer+=dt;

        if (EnemyManaRegenTimer >= 0.5f) 
        {
        	EnemyManaRegenTimer = 0;
            if (EnemyMana < TotalEnemyMana)
            {
                UpdateEnemyMana(RestoreManaPoint);
            }

            CreateEnemy();

        }

    }
    
	
	void CheckCanCreateEnemy(float dt){
		// One-shot start delay: once the timer drops below zero, spawning begins and the timer is
		// no longer touched.
		if (!CreateEnemyStarted) 
        {
			EnemyCooldownTimer -= dt;
            if (EnemyCooldownTimer < 0) 
            {
            	CreateEnemyStarted = true;
      
            }
        }
    }
	
	  void UpdateCannonFirePosition(float UpdateValue)
	    {
	        // The angle is clamped to the cannon's range, and the muzzle is placed CANNON_LENGTH
	        // from the cannon base along that angle. The launch speed is then recomputed because
	        // it depends on the muzzle's height.
	        CannonAngle += UpdateValue;

	        if (CannonAngle >= CANNON_MAX_DEGREE)
	        {
	            CannonAngle = CANNON_MAX_DEGREE;
	        }
	        else if (CannonAngle <= CANNON_MIN_DEGREE) 
	        {
	            CannonAngle = CANNON_MIN_DEGREE;
	        }
	        CGPoint Offset = CGPoint.ccpMult(CGPoint.ccpForAngle(ccMacros.CC_DEGREES_TO_RADIANS(CannonAngle)), CANNON_LENGTH);
	        CannonFirePosition.set (mainGameLayer.CannonPosition.x + Offset.x, mainGameLayer.CannonPosition.y + Offset.y);
	        UpdateCannonVelocity();

	    }
	  
    void UpdateCannonVelocity()
    {
        // Speed = sqrt(300 / |y + 300|) * 300 for muzzle height y. With y = 100 this gives
        // sqrt(0.75) * 300, about 260; a higher muzzle gives a slower shell.
        CannonSpeed = CannonFirePosition.y + 300;
        CannonSpeed = Math.abs(CannonSpeed);
        CannonSpeed = (float) (Math.sqrt(300 / CannonSpeed) * 300);
    }

    void FireNextBullet()
    {
        
        // A shot needs either one shot left in hand or another shell still flying, plus a free
        // pooled shell with fewer than CANNON_MAX_BULLET in flight. If any test fails, nothing
        // happens and the timer is left unchanged.
        if (CannonBulletLeft > 0 || CannonBulletList.size() != 0 )
        {
        	if( FreeCannonBulletList.size() > 0 && CannonBulletList.size() < CANNON_MAX_BULLET ) //只能發射3發子彈
        	{
	            // Takes the last free shell and sets its start point, cannon-level stats, downward
	            // acceleration and launch velocity, then moves it from the free list to the
	            // in-flight list.
	            CannonBulletLogic NewCannonBullet = FreeCannonBulletList.get(FreeCannonBulletList.size()-1);
	            
	            NewCannonBullet.SetPosition(CannonFirePosition.x, CannonFirePosition.y);
	            NewCannonBullet.SetAttributes(SkillLevel[UPGRADE_CANNON.getIndex()]);
	            NewCannonBullet.SetAcceleration(0, -CANNON_ACCELERATION);
	            NewCannonBullet.SetSpeed(CannonSpeed, ccMacros.CC_DEGREES_TO_RADIANS(CannonAngle));
	            
	            CannonBulletList.add(NewCannonBullet);
	            FreeCannonBulletList.remove(FreeCannonBulletList.size()-1);
	                
	            CannonBulletLayer NewCannonBulletLayer = (CannonBulletLayer)NewCannonBullet.displayLayer;
	            NewCannonBulletLayer.setPosition(CannonFirePosition);
	            mainGameLayer.CreateCannonBullet(NewCannonBulletLayer);   //生成子彈  
	                
	            // The reload time comes from the shell's AttackSpeed, which SetAttributes sets
	            // from the cannon level.
	            NextBulletFireTime = NewCannonBullet.AttackSpeed;
	            
	            CannonBulletLeft--;
	            
	            SoundMgr.sharedSoundMgr().playSound(SE_CannonFire);
        	}
    	}	
    }
    
    //敵人大Ai
    void UpdateEnemyCannonFirePosition(float UpdateValue)
    {
        // Mirror image of UpdateCannonFirePosition. The offset works out to (L·cos a, -L·sin a),
        // and subtracting it places the muzzle at x - L·cos a, y + L·sin a, so the barrel points
        // toward smaller x.
        EnemyCannonAngle += UpdateValue;
        
        if (EnemyCannonAngle >= CANNON_MAX_DEGREE)
        {
        	EnemyCannonAngle = CANNON_MAX_DEGREE;
        }
        else if (EnemyCannonAngle <= CANNON_MIN_DEGREE)
        {
        	EnemyCannonAngle = CANNON_MIN_DEGREE;
        }
        
        CGPoint Direction = CGPoint.ccpForAngle(ccMacros.CC_DEGREES_TO_RADIANS(EnemyCannonAngle));
        CGPoint Offset =  CGPoint.ccpMult(CGPoint.ccp(-Direction.x,Direction.y), -CANNON_LENGTH);
        EnemyCannonFirePosition =CGPoint.ccpSub(mainGameLayer.EnemyCannonPosition, Offset);
        	
        UpdateEnemyCannonVelocity();
    }
    
    void UpdateEnemyCannonVelocity()
    {
    	// Same height-based speed formula as UpdateCannonVelocity.
    	EnemyCannonSpeed = EnemyCannonFirePosition.y + 300;
    	EnemyCannonSpeed = Math.abs(EnemyCannonSpeed);
    	EnemyCannonSpeed = (float)(Math.sqrt(300 / EnemyCannonSpeed) * 300);
    }

    public void FireNextEnemyBullet(CGPoint TargetPosition) 
    {
    	EnemyLayer EnemyHero = mainGameLayer.GetEnemyHero();   
    	// The enemy fires only while its hero is alive and standing on its castle line, after the
    	// reload timer has run out, with a shot left or one still flying, and with a free shell
    	// under the in-flight cap.
    	if(!EnemyHero.HeroIsDead && EnemyHero.GetPosition().y==ENEMY_HERO_CASTLE_POINT_Y){
        if (EnemyNextBulletFireTime <= 0 && ( EnemyCannonBulletLeft > 0 || EnemyCannonBulletList.size() != 0 ) )
        {
        	if( FreeEnemyCannonBulletList.size() > 0 && EnemyCannonBulletList.size() < CANNON_MAX_BULLET )	//只能發射3發子彈
        	{
	            CannonBulletLogic NewCannonBullet = FreeEnemyCannonBulletList.get(FreeEnemyCannonBulletList.size()-1);
	            
	            NewCannonBullet.SetPosition(EnemyCannonFirePosition.x, EnemyCannonFirePosition.y);
	            NewCannonBullet.SetAttributes(EnemySkillLevel[UPGRADE_CANNON.getIndex()]);
	            NewCannonBullet.SetAcceleration(0, -CANNON_ACCELERATION);
	            NewCannonBullet.SetSpeed(EnemyCannonSpeed, ccMacros.CC_DEGREES_TO_RADIANS(EnemyCannonAngle));
	            // The horizontal velocity set from the angle is negated so the shell travels the
	            // same way as the mirrored barrel.
	            NewCannonBullet.SetVelocity( -NewCannonBullet.getVelocity().x , NewCannonBullet.getVelocity().y);
	            
	            EnemyCannonBulletList.add(NewCannonBullet);
	            FreeEnemyCannonBulletList.remove(FreeEnemyCannonBulletList.size()-1);
	            
	            CannonBulletLayer NewCannonBulletLayer = (CannonBulletLayer)NewCannonBullet.displayLayer;
	            NewCannonBulletLayer.setPosition(EnemyCannonFirePosition);
	            mainGameLayer.CreateEnemyCannonBullet(NewCannonBulletLayer);
	                
	            EnemyNextBulletFireTime = NewCannonBullet.AttackSpeed;
	            
	            EnemyCannonBulletLeft--;
	            
	            SoundMgr.sharedSoundMgr().playSound(SE_CannonFire);	           
        	}
        }
    }
   }
  
    boolean CheckCanCreateSoldier(SoldierType Type)
    {
        boolean ReturnValue = false;

        int SelectedSkillLevel = GetSkillLevel(Type);
        
        // The cap is re-read from the current upgrade level on every check. A type can be built
        // only when it is unlocked, off cooldown (timer at -1), under the unit cap and affordable.
        TotalSoldierLimit = UnitLimitData[ GetSkillLevel(UPGRADE_SOLDIER_COUNT) ];
        if (SelectedSkillLevel > 0 && SoldierCooldownTimer[Type.getIndex()] < 0 
        		&& TotalSoldierInScreen < TotalSoldierLimit)
        {

            float CreateSoldierCost = GameDataControl.sharedGameDataControl().GetSoldierData(Type, SelectedSkillLevel, SoldierAbility.SOLDIER_CREATE_COST);
            if (Mana >= CreateSoldierCost)
            {
                ReturnValue = true;
            }
        }
        return ReturnValue;
    }
    
    void CreateSoldier(SoldierType type){
    	
        int SelectedSkillLevel = GetSkillLevel(type);
        // The cost is truncated to int before it is deducted, so 12.7 deducts 12, while
        // CheckCanCreateSoldier compares the untruncated cost. No checks are repeated here, so
        // callers should test CheckCanCreateSoldier first.
        int CreateSoldierCost = (int) GameDataControl.sharedGameDataControl().GetSoldierData(type, SelectedSkillLevel, SoldierAbility.SOLDIER_CREATE_COST);
        float SoldierCooldownTime = GameDataControl.sharedGameDataControl().GetSoldierData(type, SelectedSkillLevel, SoldierAbility.SOLDIER_COOLDOWN_TIME);

        UpdatePlayerMana(-CreateSoldierCost);

        // Starts this type's cooldown, which UpdateSoldierCooldownTime then counts down.
        SoldierCooldownTimer[type.getIndex()] = SoldierCooldownTime;

        if (type == SoldierType.SOLDIER_TYPE_GRYPHON)
        {
            // HaveGryphon stays true until InitPlayerData resets it for the next stage.
            HaveGryphon = true;
        }

        TotalSoldierInScreen += 1;
        mainGameLayer.UpdateUnitValue();
        
        mainGameLayer.CreateSoldier(type);
        
        mainGameLayer.UpdateSoldierMenu();
    }
    
    void UpdatePlayerMana(float Value)
    {
    	// Clamps mana to the range 0 to TotalMana and sends the fill fraction to the bar; a
    	// negative Value spends mana.
    	Mana += Value;
    	if(Mana<=0){
    		Mana=0;
    	}else if(Mana > TotalMana){
    		Mana=TotalMana;
    	}
        mainGameLayer.UpdatePlayerManaBar(Mana / TotalMana);
    }
    
 
    public void AttackEnemyCastle(float Damage)
    {
    	// Negative damage heals up to the maximum. HP at or below zero is pinned to 0 and ends the
    	// stage before the bar is refreshed.
    	EnemyCastleHP -= Damage;
    	if(EnemyCastleHP<=0){
    		EnemyCastleHP=0;
    		StageFinished();
    	}else if(EnemyCastleHP>TotalEnemyCastleHP){
    		EnemyCastleHP=TotalEnemyCastleHP;
    	}
        
        mainGameLayer.UpdateEnemyHPBar(EnemyCastleHP/ TotalEnemyCastleHP);
    }
    
    void SoldierDead()
    {
        // The count never drops below zero, even if this is called more often than soldiers were
        // created.
        TotalSoldierInScreen -= 1;
        
        if (TotalSoldierInScreen <= 0)
        {
            TotalSoldierInScreen = 0;
        }
        
        mainGameLayer.UpdateUnitValue();
    }
    
    ////////////////////////////////////////////////////////////////////電腦用

    float CalculateSoldierPower()
    {
        // Sums each live non-hero soldier's spawn cost at the player's level for its type; empty
        // slots have a null type and add nothing.
        float ReturnValue = 0;

        SoldierLayer soldier;
    	for (int i = 0; i < MAX_SOLDIER_COUNT; i++)
        {
            soldier = mainGameLayer.GetSoldier(i);
            if (soldier.GetType() != null && soldier.GetType() != SoldierType.SOLDIER_TYPE_HERO && soldier.GetHP()> 0)
            {
                ReturnValue += GameDataControl.sharedGameDataControl().GetSoldierData(soldier.GetType(), SkillLevel[soldier.GetType().getIndex()], SoldierAbility.SOLDIER_CREATE_COST);
            }
        }

        return ReturnValue;
    }

    
    void CreateEnemy()
    {
    	// Each call considers only the type at the cursor. Spawning needs to have started, the
    	// enemy to be under its cap, fewer slots of that type than its quota, and enough enemy
    	// mana.
    	if (CreateEnemyStarted && TotalEnemyInScreen < TotalEnemyLimit)
        {
            if (GetCountOfEnemy(SoldierType.fromIndex(CheckCreateEnemyIndex)) < EnemyCreateRatio[CheckCreateEnemyIndex]/*產兵比例*/ &&
                CreateEnemyCost[CheckCreateEnemyIndex] <= EnemyMana)
            {
                int CreateEnemyOrNot = Define.rand() % 50;  //1:1

                // A roll of 25 or more out of 50 is needed. With the roll that high, the bracketed
                // test comes down to: the type is not the gryphon, or no enemy gryphon has been
                // made this stage.
                if (CreateEnemyOrNot >= 25 && (CreateEnemyOrNot < 25 ||
                		CheckCreateEnemyIndex != SoldierType.SOLDIER_TYPE_GRYPHON.getIndex() || !HaveEnemyGryphon)) 
                {
                	
                    // A successful spawn leaves the cursor on this type, so it is tried again on
                    // the next tick until its quota or the mana runs out. A failed roll or check
                    // moves the cursor to the next type.
                    if (CheckCreateEnemyIndex == SoldierType.SOLDIER_TYPE_GRYPHON.getIndex())
                    	HaveEnemyGryphon = true;

                    UpdateEnemyMana(-CreateEnemyCost[CheckCreateEnemyIndex]);

                    mainGameLayer.CreateEnemy(SoldierType.fromIndex(CheckCreateEnemyIndex));

                    TotalEnemyInScreen += 1;
                }
                else{
                	CheckCreateEnemyIndex+=1;
                }
            }
            else{
                CheckCreateEnemyIndex+=1;
            }
        }
    	
    	 // The cursor wraps around after the last buildable type.
    	 if (CheckCreateEnemyIndex >= TOTAL_SOLDIER_TYPE - 1)
         	CheckCreateEnemyIndex = 0;
    
    }
    
    /**
     * Counts enemy slots of the given type without looking at HP.
     */
    int GetCountOfEnemy(SoldierType Type) 
    { 
        int ReturnValue = 0;

        for (int i = 0; i < MAX_SOLDIER_COUNT; i ++)
        {
            if (mainGameLayer.GetEnemy(i).GetType() == Type)
            {
                ReturnValue += 1;
            }
        }
        return ReturnValue;
    }

    void UpdateEnemyMana(float Value)
    {
    	// Clamped like the player's mana; the layer is then told to refresh its enemy mana
    	// display.
    	EnemyMana += Value;
    	if(EnemyMana<=0){
    		EnemyMana=0;
    	}else if(EnemyMana > TotalEnemyMana){
    		EnemyMana=TotalEnemyMana;
    	}
        mainGameLayer.UpdateEnemyMana();
    }
       
    public void AttackPlayerCastle(float Damage)
    {
    	// Same clamping as AttackEnemyCastle, with GameOver at zero. The bar is redrawn only when
    	// the HP fraction differs from the last one sent.
    	PlayerCastleHP -= Damage;    	
    	if(PlayerCastleHP<=0){
    		PlayerCastleHP=0;
    		GameOver();
    	}else if(PlayerCastleHP>TotalPlayerCastleHP){
    		PlayerCastleHP=TotalPlayerCastleHP;
    	}
    	
    	float Percentage = PlayerCastleHP / TotalPlayerCastleHP;
    	
    	if(playerCastleHPPercentage != Percentage){
    		playerCastleHPPercentage = Percentage;
	        mainGameLayer.UpdatePlayerHPBar(playerCastleHPPercentage);
    	}
    }
    
    void EnemyDead()
    {
        // Floors the live enemy count at zero; at zero, CalculatePowerRatio stops running its
        // comparison.
        TotalEnemyInScreen -= 1;
        
        if (TotalEnemyInScreen <= 0)
        {
            TotalEnemyInScreen = 0;
        }
    }
    
    float CalculateEnemyPower(){
        // Enemy counterpart of CalculateSoldierPower, priced at the enemy's skill levels.
        float ReturnValue = 0;

        EnemyLayer enemy;

        for (int i = 0; i < MAX_SOLDIER_COUNT; i ++)
        {
            enemy =  mainGameLayer.GetEnemy(i);
            if (enemy.GetType() != null && enemy.GetType() != SoldierType.SOLDIER_TYPE_HERO && enemy.GetHP() > 0)
            {
                ReturnValue += GameDataControl.sharedGameDataControl().GetSoldierData(enemy.GetType(), EnemySkillLevel[enemy.GetType().getIndex() ], SoldierAbility.SOLDIER_CREATE_COST);
            }
        }

        return ReturnValue;
    }
}
