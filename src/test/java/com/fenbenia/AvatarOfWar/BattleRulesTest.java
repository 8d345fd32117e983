package com.fenbenia.AvatarOfWar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.fenbenia.AvatarOfWar.Define.SoldierType;
import com.fenbenia.AvatarOfWar.Define.UpgradeItem;
import com.fenbenia.AvatarOfWar.GameObject.EnemyLayer;
import com.fenbenia.AvatarOfWar.GameObject.SoldierLayer;
import com.fenbenia.framework.SoundMgr;

import org.cocos2d.types.CGPoint;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The battle's overlays and the enemy side, played from the launcher through the menu, with
 * taps and strokes on the 480x320 screen.
 */
public class BattleRulesTest extends GameTestBase {
	MainGameLogic logic;
	MainGameLayer game;

	/** Launches with a fixed random seed and starts a new game on the first save slot. */
	private void newGame() {
		Define.random.setSeed(4);
		launchToMenu();
		runFor(1.5f);
		enterBattle();
	}

	/** From the main menu: Start, then New Game on the empty first slot. */
	private void enterBattle() {
		tap(84, 42);
		runUntilScene(ProfileScene.class, 3);
		runFor(3);
		tap(83, 245);
		runUntilScene(MainGameScene.class, 3);
		logic = MainGameLogic.sharedMainGameLogic();
		game = logic.mainGameLayer;
	}

	private int enemiesOnField() {
		int n = 0;
		for (int i = 0; i < 15; i++)
			n += game.GetEnemy(i).GetHP() > 0 ? 1 : 0;
		return n;
	}

	/** Runs until an enemy is on the field and returns the battle's clock then. */
	private float firstEnemyTime() {
		for (int i = 0; i < 2500 && enemiesOnField() == 0; i++)
			runFor(0.016f);
		return logic.StagePlayTime;
	}

	/** Puts a unit at a point of the field (the game's own move, which it keeps to itself). */
	private static void place(EnemyLayer unit, float x, float y) throws ReflectiveOperationException {
		java.lang.reflect.Method m = EnemyLayer.class.getDeclaredMethod("setPosition", CGPoint.class);
		m.setAccessible(true);
		m.invoke(unit, CGPoint.ccp(x, y));
	}

	/** The enemy hero's next order, with the rolls a seed gives. */
	private void order(long seed) {
		Define.random.setSeed(seed);
		logic.CalculatePowerTime = 99;
		logic.CalculatePowerRatio(0);
	}

	/** The first enemy of the type on the field. */
	private EnemyLayer enemy(SoldierType type) {
		for (int i = 0; i < 15; i++)
			if (game.GetEnemy(i).GetType() == type)
				return game.GetEnemy(i);
		return null;
	}

	/** Pause, Quit, and the dialog's Yes (true) or No. */
	private void quit(boolean yes) {
		tap(152, 293);
		ShadowAlertDialog.getLatestAlertDialog().getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		runFor(0.1f);
	}

	/** Whether an enemy gryphon marked the soldier as carried (state the game keeps to itself). */
	private static boolean carried(SoldierLayer s) throws ReflectiveOperationException {
		java.lang.reflect.Field f = SoldierLayer.class.getDeclaredField("IsAttackingByGryphon");
		f.setAccessible(true);
		return f.getBoolean(s);
	}

	@Test
	public void upgradesPauseTheBattleSpendMoneyAndTeachNewCommandsOnce() {
		newGame();
		logic.SetMoney(300);
		tap(403, 14);
		float clock = logic.StagePlayTime;
		runFor(1);
		assertEquals(clock, logic.StagePlayTime, 0);
		tap(293, 70);		// archer
		tap(99, 267);		// upgrade: 100
		assertEquals(300, logic.GetMoney());
		assertEquals(1, logic.GetSkillLevel(UpgradeItem.UPGRADE_ARCHER));
		TutorialLayer tutorial = game.upgradeLayer.tutorialLayer;
		assertTrue(tutorial.getVisible() && tutorial.imgFocusFire.getVisible());
		tap(420, 293);
		tap(99, 267);		// level 2: 200, no tutorial again
		assertEquals(100, logic.GetMoney());
		assertEquals(2, logic.GetSkillLevel(UpgradeItem.UPGRADE_ARCHER));
		assertFalse(tutorial.getVisible());
		tap(454, 301);
		runFor(1);
		assertFalse(game.upgradeLayer.getVisible());
		assertTrue(logic.StagePlayTime > clock);
	}

	@Test
	public void helpAndPauseOverlaysPauseTheBattleAndQuitAsksFirst() {
		newGame();
		tap(462, 17);
		assertTrue(game.helpLayer.getVisible());
		assertFalse(logic.isGameProcessing);
		stroke(400, 160, 300, 160, 200, 160);
		assertEquals(1, game.helpLayer.curPage);
		tap(420, 293);
		assertFalse(game.helpLayer.getVisible());
		assertTrue(logic.isGameProcessing);
		tap(465, 305);
		assertTrue(game.pauseLayer.getVisible());
		assertFalse(logic.isGameProcessing);
		tap(240, 80);
		tap(240, 116);
		assertFalse(SoundMgr.sharedSoundMgr().isBGMOn() || SoundMgr.sharedSoundMgr().isSEOn());
		tap(321, 293);
		assertFalse(game.pauseLayer.getVisible());
		assertTrue(logic.isGameProcessing);
		tap(465, 305);
		quit(false);
		runFor(2);
		assertTrue(scene() instanceof MainGameScene && game.pauseLayer.getVisible());
		quit(true);
		assertTrue(runUntilScene(MainMenuScene.class, 3) instanceof MainMenuScene);
	}

	@Test
	public void theEnemyArmyComesAfterTheOpeningAndFights() {
		newGame();
		assertTrue(firstEnemyTime() >= 15);
		boolean hurt = false;
		for (int i = 0; i < 60 && !(hurt && logic.GetMoney() > 100); i++) {
			tap(150, 293);		// warriors, as mana allows
			runFor(2);
			for (int s = 0; s < 15; s++)
				hurt |= game.GetSoldier(s).GetHP() > 0 && game.GetSoldier(s).GetHP() < 100;
		}
		assertTrue(hurt);
		assertTrue(logic.GetMoney() > 100);	// a kill's reward
	}

	@Test
	public void everyBattleOpensWithoutEnemies() {
		newGame();
		assertTrue(firstEnemyTime() >= 15);
		tap(465, 305);
		quit(true);
		runUntilScene(MainMenuScene.class, 3);
		runFor(2);
		enterBattle();
		assertTrue(firstEnemyTime() >= 15);
	}

	@Test
	public void enemyStonesHitThePlayersCastleAndStonesHitOnlyAHeroNearby() {
		newGame();
		logic.SetEnemySkillLevel(UpgradeItem.UPGRADE_CATAPULT, 1);
		logic.SetSkillLevel(UpgradeItem.UPGRADE_CATAPULT, 1);
		// An enemy catapult at its end line with no target throws at the castle.
		game.ShowEnemyStone(CGPoint.ccp(300, 72), -1, game.EnemyDoubleTapPosition);
		runFor(3);
		assertEquals(970, logic.PlayerCastleHP, 0);
		assertEquals(1000, logic.EnemyCastleHP, 0);
		// A stone landing 100 right of the enemy hero, out in the field, leaves it unhurt.
		EnemyLayer hero = game.GetEnemyHero();
		for (int i = 0; i < 90 && hero.GetPosition().x > 1100; i++)
			runFor(1);
		float hp = hero.GetHP(), x = hero.GetPosition().x;
		game.DoubleTapPosition.set(x + 100, 72);
		game.ShowStone(CGPoint.ccp(x - 10, 72), -1);
		runFor(1);
		assertEquals(hp, hero.GetHP(), 0);
	}

	@Test
	public void shotsAtTargetsBehindTheShooterAreDropped() throws ReflectiveOperationException {
		newGame();
		tap(150, 293);		// a warrior
		runFor(5);
		SoldierLayer warrior = game.GetSoldier(0);
		float hp = warrior.GetHP();
		logic.SetEnemySkillLevel(UpgradeItem.UPGRADE_ARCHER, 1);
		game.ShowEnemyArrow(CGPoint.ccp(warrior.GetPosition().x - 100, 72), 0, game.EnemyFirePosition);
		logic.SetSkillLevel(UpgradeItem.UPGRADE_MAGE, 1);
		EnemyLayer hero = game.GetEnemyHero();
		place(hero, 1000, 72);
		float heroHp = hero.GetHP();
		game.ShowBall(CGPoint.ccp(1100, 72), 999);
		runFor(2);
		assertEquals(hp, warrior.GetHP(), 0);
		assertEquals(heroHp, hero.GetHP(), 0);
	}

	@Test
	public void enemyOrdersBringUnitsIntoRangeAndIdleUnitsDoNotSwing() throws ReflectiveOperationException {
		newGame();
		tap(150, 293);		// two warriors hold the line near x 380
		runFor(2.5f);
		tap(150, 293);
		logic.SetEnemySkillLevel(UpgradeItem.UPGRADE_ARCHER, 1);
		game.CreateEnemy(SoldierType.SOLDIER_TYPE_ARCHER);
		EnemyLayer warriors = null;
		for (int i = 0; i < 80 && (warriors == null || !warriors.inTeam); i++) {
			runFor(0.5f);
			warriors = enemy(SoldierType.SOLDIER_TYPE_WARRIOR);
			for (int e = 0; e < 15; e++) {
				EnemyLayer enemy = game.GetEnemy(e);
				if (enemy.GetHP() > 0 && enemy.AttackTargetIndex == -1)
					assertFalse(enemy.isAttacking);
			}
		}
		// The enemy hero out in the field within 300 of a warrior, its archer 420 from it.
		EnemyLayer archer = enemy(SoldierType.SOLDIER_TYPE_ARCHER), hero = game.GetEnemyHero();
		float target = game.GetSoldier(0).GetPosition().x;
		place(hero, target + 280, 72);
		place(archer, target + 420, 72);
		order(4);
		assertEquals(EnemyLayer.EnemyState.ENEMY_FOCUS, hero.GetState());
		runFor(10);
		assertTrue(archer.GetPosition().x - target <= archer.AttackRange);
		// A mage 420 from it, ordered to hellfire.
		logic.SetEnemySkillLevel(UpgradeItem.UPGRADE_MAGE, 1);
		game.CreateEnemy(SoldierType.SOLDIER_TYPE_MAGE);
		EnemyLayer mage = enemy(SoldierType.SOLDIER_TYPE_MAGE);
		place(mage, target + 420, 72);
		order(10);
		assertEquals(EnemyLayer.EnemyState.ENEMY_HELLFIRE, hero.GetState());
		runFor(10);
		assertTrue(mage.GetPosition().x - target <= mage.AttackRange);
	}

	@Test
	public void enemyUnitsLeaveAlonePlayerUnitsTheyDoNotActOn() throws ReflectiveOperationException {
		newGame();
		// Hellfire drawn for a mage survives the end of an enemy mage casting hellfire.
		logic.SetSkillLevel(UpgradeItem.UPGRADE_MAGE, 1);
		game.CreateSoldier(SoldierType.SOLDIER_TYPE_MAGE);
		stroke(240, 110, 275, 125, 290, 160, 275, 195, 240, 210, 205, 195, 190, 160, 205, 125, 240, 112);
		runFor(1.5f);
		assertEquals(240, game.fire.GetTargetPosition().x, 30);
		logic.SetEnemySkillLevel(UpgradeItem.UPGRADE_MAGE, 1);
		game.CreateEnemy(SoldierType.SOLDIER_TYPE_MAGE);
		EnemyLayer mage = enemy(SoldierType.SOLDIER_TYPE_MAGE);
		mage.Hellfire = true;
		mage.hurt(mage.GetHP());
		runFor(4);		// it falls and is gone after 3 s
		assertEquals(240, game.fire.GetTargetPosition().x, 30);
		// An enemy gryphon marks as carried only the soldier it goes for.
		for (int i = 0; i < 14; i++)
			game.CreateSoldier(SoldierType.SOLDIER_TYPE_WARRIOR);
		logic.SetEnemySkillLevel(UpgradeItem.UPGRADE_GRYPHON, 1);
		game.CreateEnemy(SoldierType.SOLDIER_TYPE_GRYPHON);
		stroke(200, 100, 230, 130, 260, 160, 230, 190, 200, 220);	// forward
		EnemyLayer gryphon = enemy(SoldierType.SOLDIER_TYPE_GRYPHON);
		for (int i = 0; i < 2000 && gryphon.AttackTargetIndex < 0; i++)
			runFor(0.016f);
		int target = gryphon.AttackTargetIndex;
		assertTrue(target >= 0 && target != 14);
		assertTrue(carried(game.GetSoldier(target)));
		assertFalse(carried(game.GetSoldier(14)));
	}
}
