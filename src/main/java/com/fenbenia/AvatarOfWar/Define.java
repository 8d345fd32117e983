/*
 * Holds the game's tuning constants, per-level tables, enum keys and asset paths as static members
 * of a class that cannot be instantiated. The per-level arrays have 11 slots, indexed by upgrade
 * level: slot 0 is a level-zero entry, and slots 1 to 10 cover the MAX_*_LEVEL bound of 10. The
 * enums with an explicit index number it in declaration order, and UpgradeItem and SoldierType add
 * a reverse lookup by that index. Each field is assigned once, at class initialization, including
 * DEBUG_MODE; rand() draws from a single shared Random.
 */
package com.fenbenia.AvatarOfWar;

import com.fenbenia.framework.CDEFramework;

import java.io.File;
import java.util.Random;

public final class Define{

	
	/**
	 * Together with final on the class, no instance or subclass can exist, so every member is
	 * reached as Define.NAME.
	 */
	private Define(){
		// private constructor, prevent it from being instantiated
	}
	
	/**
	 * Read once, when Define is first loaded, so a later change in the framework's debuggable flag
	 * is not seen here.
	 */
	public static final boolean DEBUG_MODE = CDEFramework.isDebuggable();
	
	// Miscellaneous
	public static final int 	NUM_SAVE_SLOT = 3;
	public static final int 	NUM_HELP_PAGE = 10;
	
	// Files
	public static final String SoldierData_csv = "0704.csv";
	
	// Money
	public static final int    	DefaultMoney	    = 100;
	public static final float 	MONEY_BONUS_MULTI 	= 100;
	
	// Mana
	public static final int	  	MAX_MANA_LEVEL	     = 10;
	/**
	 * Maximum mana is 10 per level, so level 3 gives 30; slot 0 is the unupgraded zero entry.
	 */
	public static final int   	ManaMaxLimitData[]	 = {0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100};
	/**
	 * Slots 0 and 1 are free, and from 100 at level 2 the cost doubles each level, so level 5
	 * costs 100 × 2^3 = 800.
	 */
	public static final int   	ManaUpgradeCostData[]= {0, 0, 100, 200, 400, 800, 1600, 3200, 6400, 12800, 25600};
	public static final float 	ManaRegenRateData[]	 = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
	/**
	 * The same doubling scheme, starting from 250 at level 2, so level 4 costs 1000.
	 */
	public static final int 	ManaRegenUpgradeCostData[] 
										 = {0, 0, 250,  500,  1000,  2000,   4000,   8000,  16000,  32000,   64000};

	// Castle
	public static final int 	MAX_CASTLE_LEVEL	  = 10;
	/**
	 * HP rises by 500 per level up to level 8 (4500), then by 1000 to level 9 (5500) and by 500 to
	 * level 10.
	 */
	public static final int 	CastleHPData[]		  = {0, 1000, 1500, 2000, 2500, 3000, 3500, 4000, 4500, 5500, 6000};
	/**
	 * Free through level 1, then doubling from 500 at level 2, up to 128000 at level 10.
	 */
	public static final int 	CastleUpgradeCostData[] = {0, 0, 500, 1000, 2000, 4000, 8000, 16000, 32000, 64000, 128000};

	// Unit Limit
	public static final int 	MAX_UNIT_LIMIT_LEVEL  = 10;
	/**
	 * The cap is level + 5 for levels 1 to 10, so level 4 allows 9 units.
	 */
	public static final int 	UnitLimitData[]		  = {0, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
	public static final int 	UnitLimitCostData[]	  = {0, 0, 300,  600,  1200,  2400,   4800,   9600,  19200,  38400,   76800};
	
	// Cannon
	public static final int    	MAX_CANNON_LEVEL    = 10;
	public static final int    	CannonPowerData[]   = {0, 20, 26, 33, 42, 54, 70, 91, 118, 153, 183};
	/**
	 * Each entry is 1 / (1 + 0.2 × (level − 1)), so level 6 gives 1 / 2 = 0.5 and level 10 gives 1
	 * / 2.8 ≈ 0.357; the value falls as the level rises.
	 */
	public static final float  	CannonAttackSpeedData[]
										= {0, 1.0f, 0.8333333f, 0.71428573f, 0.625f, 0.5555556f, 0.5f, 0.45454544f, 0.41666666f, 0.3846154f, 0.35714287f};
	/**
	 * Unlike the mana, castle and unit tables, level 1 already costs something here: 200, doubling
	 * each level up to 102400 at level 10.
	 */
	public static final int    	CannonUpgradeCostData[]
										= {0, 200, 400,  800,  1600,   3200,   6400,  12800,  25600,  51200,  102400};

	// Money Earn Speed Upgrade
	public static final int		MAX_MONEY_GAIN_LEVEL = 10; 
	/**
	 * The multiplier grows by 0.1 per level, from 1.1 at level 1 to 2 at level 10; slot 0 is 1
	 * rather than 0, so the level-zero entry leaves an amount unchanged.
	 */
	public static final float	MoneyGainData[]     = {1, 1.1f, 1.2f, 1.3f, 1.4f, 1.5f, 1.6f, 1.7f, 1.8f, 1.9f, 2};
	public static final int		MoneyGainCostData[] = {0, 200, 400,  800,  1600,   3200,   6400,  12800,  25600,  51200,  102400};
	
	// Upgrade Related
	public static final int     MAX_UPGRADE_LEVEL = 10;
	public static final float	POWER_RATIO_CAL_INTERVAL = 15;  // in seconds 
	/**
	 * Evaluates to 14, the number of UpgradeItem constants, and follows the enum automatically
	 * when constants are added.
	 */
	public static final int     TOTAL_UPGRADE_TYPE = UpgradeItem.values().length;
	/**
	 * Indices run 0 to 13 in declaration order; the first seven match the SoldierType index of the
	 * same unit (warrior 0 through gryphon 6), while the hero is 13 here but 7 in SoldierType.
	 */
	public enum UpgradeItem {
		UPGRADE_WARRIOR			(0),		
		UPGRADE_ARCHER			(1),
		UPGRADE_MAGE			(2),
		UPGRADE_CATAPULT		(3),
		UPGRADE_KNIGHT			(4),
		UPGRADE_ASSASSIN		(5),
		UPGRADE_GRYPHON			(6),
		UPGRADE_CANNON			(7),
		UPGRADE_MP_MAX			(8),
		UPGRADE_MP_RESTORE_SPEED(9),
		UPGRADE_WALL_HP			(10),
		UPGRADE_MONEY_EARN_SPEED(11),
		UPGRADE_SOLDIER_COUNT	(12),
		UPGRADE_HERO			(13)
		;
		public int getIndex(){
			return index;
		}
		int index;
		// Private constructor
		UpgradeItem (int index){
			this.index = index;
		}
		/**
		 * Scans values() linearly and stops at the first match; an index outside 0 to 13, such as
		 * 14 or -1, returns null rather than throwing, so callers must handle null.
		 */
		public static UpgradeItem fromIndex(int index){
			UpgradeItem rst = null;
			for(UpgradeItem item : UpgradeItem.values()){
				if(item.index == index){
					rst = item;
					break;
				}
			}
			return rst;
		}
	}
	
	// Soldiers
	public static final int TOTAL_SOLDIER_TYPE 		   = SoldierType.values().length;
	public static final int MAX_ITEM                   = 50;
	/**
	 * Equals the top UnitLimitData entry, 15, at level 10.
	 */
	public static final int MAX_SOLDIER_COUNT          = 15;
	public static final int MAX_SOLDIER_LEVEL 	       = 10;
	/**
	 * Lists soldier type indices by display position, so position 2 shows type 7, the hero. The
	 * first seven entries follow the SoldierOrder declaration order, and the gryphon (6) comes
	 * last.
	 */
	public static final int SoldierTypeSortByDisplayOrder[] = {0, 4, 7, 2, 1, 3, 5, 6};
	/**
	 * Also a permutation of 0 to 7, but not the inverse of the table above: entry 2 there is 7,
	 * while entry 7 here is 3. The two tables cannot be used in place of each other.
	 */
	public static final int SoldierDisplayOrder[] = {0, 5, 4, 6, 1, 7, 2, 3};
	public static enum SoldierType {
		SOLDIER_TYPE_WARRIOR	(0),
		SOLDIER_TYPE_ARCHER		(1),
		SOLDIER_TYPE_MAGE		(2),
		SOLDIER_TYPE_CATAPULT	(3),
		SOLDIER_TYPE_KNIGHT		(4),
		SOLDIER_TYPE_ASSASSIN	(5),
		SOLDIER_TYPE_GRYPHON	(6),
		SOLDIER_TYPE_HERO		(7)
		;
		public int getIndex(){
			return index;
		}
		int index;
		// Private constructor
		SoldierType (int index){
			this.index = index;
		}
		/**
		 * The same linear lookup as UpgradeItem.fromIndex; any value outside 0 to 7 yields null.
		 */
		public static SoldierType fromIndex(int index){
			SoldierType rst = null;
			for(SoldierType type : SoldierType.values()){
				if(type.index == index){
					rst = type;
					break;
				}
			}
			return rst;
		}
	}
	
	// Soldier data
	public static final int SoldierWidth[]		= {74, 62, 58, 39, 42, 41, 66};
	/**
	 * Offsets are indexed by SoldierType index. EnemyDiffFromHero below is this table with every
	 * sign flipped, so the enemy side mirrors the player side.
	 */
	public static final float SoldierDiffFromHero[] = {107, -71, -42, -115, 62, -171, 69, 0};
	public static final int SoldierLowestPosX[] 	= {352, 174, 203, 130, 307, 74, 314, 245};
	/**
	 * One character per SoldierType index, 0 to 7, in enum order.
	 */
	public static final char animChar[]			= {'S', 'E', 'W', 'D', 'K', 'A', 'G', 'V'}; 
	// Enemies
	public static final float EnemyDiffFromHero[] = {-107, 71, 42, 115, -62, 171, -69, 0};
	/**
	 * Each entry is MAP_FULL_WIDTH (1450) minus the matching SoldierLowestPosX entry, for example
	 * 1450 − 352 = 1098 for index 0, which mirrors player positions across the map.
	 */
	public static final int EnemyLowestPosX[] = {1098, 1276, 1247, 1320, 1143, 1376, 1136, 1205};
	// Soldier Spec
	public static final float FIRE_DURATION			= 3;			// seconds
	/**
	 * FIRE_DURATION spans six of these intervals (3 / 0.5).
	 */
	public static final float FIRE_HURT_INTERVAL	= 0.5f;			// seconds
	public static final float FAINT_DURATION 		= 2f;			// seconds
	public static enum SoldierOrder {
		SOLDIER_ORDER_WARRIOR,
		SOLDIER_ORDER_KNIGHT,
		SOLDIER_ORDER_HERO,
		SOLDIER_ORDER_MAGE,
		SOLDIER_ORDER_ARCHER,
		SOLDIER_ORDER_CATAPULT,
		SOLDIER_ORDER_ASSASSIN
	}
	/**
	 * Seven, one fewer than TOTAL_SOLDIER_TYPE, because SoldierOrder has no gryphon entry.
	 */
	public static final int TOTAL_SOLDIER_ORDER		   = SoldierOrder.values().length;
	/**
	 * Indices 0 to 11 equal the declaration order. There is no fromIndex here, so values()[i]
	 * gives the same constant as a lookup by index.
	 */
	public static enum SoldierAbility {
		SOLDIER_TYPE(0),	SOLDIER_LEVEL(1),
		SOLDIER_HP(2),		SOLDIER_POWER(3),
		SOLDIER_ATTACK_SPEED(4), 	SOLDIER_ATTACK_RANGE(5),
		SOLDIER_MOVE_SPEED(6),		SOLDIER_COOLDOWN_TIME(7),
		SOLDIER_CREATE_COST(8),		SOLDIER_UPGRADE_COST(9),
		SOLDIER_KILLED_MONEY(10), SOLDIER_KILLED_SCORE(11)
		;
		int index;
		public int getIndex(){
			return index;
		}
		SoldierAbility(int pos){
			index = pos;
		}
	}
	/**
	 * Twelve, one per SoldierAbility constant.
	 */
	public static final int TOTAL_SOLDIER_ABILITY	= SoldierAbility.values().length;
	public static final float HERO_APPEAR_POS_Y = 72;
		
	// Respawn time
	public static final float 	HERO_DEAD_COUNTDOWN		= 15;
	// Hero castle points
	public static final float HERO_CASTLE_POINT_X	= 35;
	public static final float HERO_CASTLE_POINT_Y	= 170;
	public static final float ENEMY_HERO_CASTLE_POINT_X	= 1403;
	public static final float ENEMY_HERO_CASTLE_POINT_Y	= 170;
	// Castles
	public static final float PLAYER_CASTLE_TOP_X			= 171;
	public static final float PLAYER_CASTLE_TOP_Y			= 115;
	public static final float PLAYER_CASTLE_BOTTOM_X		= 61;
	public static final float PLAYER_CASTLE_BOTTOM_Y		= 40;
	public static final float CASTLE_DIFF_MID_POINT			= 650;
	public static final float ENEMY_CASTLE_TOP_X			= 1271;
	public static final float ENEMY_CASTLE_TOP_Y			= 115;
	public static final float ENEMY_CASTLE_BOTTOM_X			= 1361;
	public static final float ENEMY_CASTLE_BOTTOM_Y			= 40;
	
	public static final float ATTACK_POS_WARRIOR			= 50;
	public static final float ATTACK_POS_KNIGHT				= 100;
	public static final float ATTACK_POS_GRYPHON				= 140;
	public static final float ATTACK_POS_MAGE				= 200;
	public static final float ATTACK_POS_ARCHER				= 200;
	public static final float ATTACK_POS_CATAPULT			= 300;
	public static final float ATTACK_POS_ASSASSIN			= 340;
		
	

	// Cannon
	public static final float CANNON_LENGTH = 66;
	public static final float CANNON_MAX_DEGREE = 45;
	public static final float CANNON_MIN_DEGREE = -80;
	public static final float CANNON_ATTACK_RANGE = 20;
	public static final float CANNON_MIN_RANGE = 10;
	public static final float CANNON_MAX_RANGE = 300;
	
		
	public static final float CANNON_ACCELERATION = 300;
	public static final int   CANNON_MAX_BULLET  = 3;
	
	// Enemy
	public static final float ENEMY_APPEAR_DELAYTIME	= 15;
	

	public static final float WALK_PATH_HEIGHT		= 488;
	public static final float MAP_FULL_WIDTH		= 1450;
	
	
	// Game difficulty
	public static final int GameDifficultyCount = Define.GameDifficulty.values().length;
	/**
	 * Three entries, the same count as GameDifficulty constants, so getValue() of any difficulty
	 * (0 to 2) is a valid index here.
	 */
	public static final int boardIDs[] = {91563, 91573, 91583};
	
	/**
	 * Each value equals the constant's ordinal.
	 */
	public static enum GameDifficulty {
		EASY (0),
		NORM (1),
		HARD (2)
		;
		int value;
		/**
		 * Returns the enum value as an int.
		 */
		public int getValue(){
			return value;
		}
		// Private constructor
		GameDifficulty (int value){
			this.value = value;
		}
		
	}
	
	public static enum LevelState { LEVEL_NULL, LEVEL_START, LEVEL_READY, LEVEL_END }
	public static enum GameState { GAME_NULL, GAME_START, GAME_READY, GAME_END }
	public static enum PlayerState { Player_at_Menu, Player_at_MainGame }
	
	public static final int ArrowRange = 10;
	
	public static final int StoneRange = 20;
	
	public static final double FireDamageTime = 0.5;
	public static final double FireRange = 20;
	public static final int MagicBallRange = 10;
	
	
	/**
	 * This single unseeded instance backs rand(); being package-private, other classes in this
	 * package can also draw from it directly.
	 */
	static final Random random = new Random();

	/**
	 * Math.abs of nextInt(). The result never exceeds Integer.MAX_VALUE; MIN_VALUE, whose absolute
	 * value is still negative, is masked to 0.
	 */
	public static int rand() {
		// The result lies between 0 and Integer.MAX_VALUE inclusive, so rand() % n is never
		// negative for any n > 0.
		return Math.abs(random.nextInt()) & Integer.MAX_VALUE;
	}
	    
    // Hero

    public static final float HERO_MOVE_SPEED = 30f; 
    
    // Command
	public static enum CommandType {
		COMMAND_FORWARD		(0),
		COMMAND_BACKWARD	(1),
		COMMAND_CHARGE		(2),
		COMMAND_RETREAT		(3),
		COMMAND_HOLD		(4), 
		COMMAND_FOCUS		(5),
		COMMAND_HELLFIRE	(6),
		COMMAND_ATTACK_GROUND	(7),		
		COMMAND_ASSASSIN	(8)
		;
		int index;
		public int getIndex(){
			return index;
		}
		// Private constructor
		CommandType (int index){
			this.index = index;
		}
	}
	/**
	 * Nine, one per CommandType constant, indices 0 to 8.
	 */
	public static final int TOTAL_COMMAND_TYPE		   = CommandType.values().length;
	public static final float COMMAND_DELAY_TIME = 1;	
	public static final float COMMAND_HOLD_TIME = 2;
	public static final int COMMAND_MAX_LINE = 2;
	// SE
	public static final String SE_Path = "SE";
	/**
	 * Paths are joined with the platform separator, so SE_Click is "SE/click.wav" where the
	 * separator is '/' and "SE\click.wav" on Windows.
	 */
	public static final String SE_Click			= SE_Path + File.separator + "click.wav"; 
	public static final String SE_Archer		= SE_Path + File.separator + "archer.wav"; 
	public static final String SE_Burning		= SE_Path + File.separator + "burning.wav";
	public static final String SE_Explode		= SE_Path + File.separator + "explode_large.wav";
	public static final String SE_Fireball		= SE_Path + File.separator + "fireball.wav";
	public static final String SE_Hit			= SE_Path + File.separator + "hit.wav";
	public static final String SE_Blood			= SE_Path + File.separator + "hit_blood_spat.wav";
	public static final String SE_Rock			= SE_Path + File.separator + "rock.wav";
	public static final String SE_Throw			= SE_Path + File.separator + "throw.wav";
	public static final String SE_Error			= SE_Path + File.separator + "error.wav";
	public static final String SE_GameOver		= SE_Path + File.separator + "game_over.wav";
	public static final String SE_Order			= SE_Path + File.separator + "hit_order.wav";
	public static final String SE_Magicball		= SE_Path + File.separator + "magicball.wav";
	public static final String SE_Crack			= SE_Path + File.separator + "crack.wav";
	public static final String SE_Horse			= SE_Path + File.separator + "horse.wav";
	public static final String SE_GryphonDie	= SE_Path + File.separator + "creature_roar1.wav";
	public static final String SE_CannonFire 	= SE_Path + File.separator + "cannon.wav";
	public static final String SE_CannonExplode = SE_Path + File.separator + "cannon_explode.wav";
	/**
	 * Counts the 18 SoundEffect constants, which matches the 18 SE_ path strings above.
	 */
	public static final int SOUND_COUNT = SoundEffect.values().length;
	/**
	 * Each constant shares its name with a String field above but lives in the enum's own scope:
	 * Define.SE_Click is the path, and Define.SoundEffect.SE_Click is the key. The enum itself
	 * stores no path.
	 */
	public enum SoundEffect {
		SE_Click,
		SE_Archer,
		SE_Burning,
		SE_Explode,
		SE_Fireball,
		SE_Hit,
		SE_Blood,
		SE_Rock,
		SE_Throw,
		SE_Error,
		SE_GameOver,
		SE_Order,
		SE_Magicball,
		SE_Crack,
		SE_Horse,
		SE_GryphonDie,
		SE_CannonFire,
		SE_CannonExplode
	}
	// BGM
	public static final String BGM_Path = "BGM";
	/**
	 * The file names keep their spaces and mixed case in the joined path exactly as written.
	 */
	public static final String BGM_MainMenu 	= BGM_Path + File.separator + "avatar of war.mp3";
	public static final String BGM_InGame	= BGM_Path + File.separator + "Avatar of war (battle).mp3";
	public static final int BGM_COUNT = BGM.values().length;
	/**
	 * Two constants, named after the two BGM path strings above and in the same order; BGM_COUNT
	 * is 2.
	 */
	public enum BGM {
		BGM_MainMenu,
		BGM_InGame
	}

	    public static final float FOCUS_SPEED   = 1000f;

		public static final float ACC_FILTER		= 0.4f; // filtering factor for accelerometer
	 
	 /**
	  * SOLDIER_TMP_END_POSX (1600) lies 150 beyond MAP_FULL_WIDTH (1450).
	  */
	 public static final float SOLDIER_TMP_START_POSX = 0f;
	 public static final float SOLDIER_TMP_END_POSX = 1600f;
	
}
