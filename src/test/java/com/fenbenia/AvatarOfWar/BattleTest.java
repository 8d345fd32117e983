/*
 * Plays battles by feeding simulated taps, strokes, raw touches and tilts to the running Activity,
 * then checks the game's nodes, labels and logic fields. Each test first calls battle(), which
 * starts a battle and stores the logic and the MainGameLayer that every helper reads. runUntil
 * advances the game in 0.1 s steps until a condition holds and fails if it never does. shows and
 * visible look at the sprites that are actually drawn. Screen points have y down but node
 * positions have y up, so screen y = 320 - node y, as dragGryphon computes.
 */
package com.fenbenia.AvatarOfWar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.fenbenia.AvatarOfWar.Define.SoldierType;
import com.fenbenia.AvatarOfWar.Define.UpgradeItem;
import com.fenbenia.AvatarOfWar.GameObject.EnemyLayer;
import com.fenbenia.AvatarOfWar.GameObject.SoldierLayer;
import com.fenbenia.AvatarOfWar.GameObject.SoldierLayer.SoldierState;
import com.fenbenia.framework.CDESpriteFrame;

import java.util.function.BooleanSupplier;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;
import org.junit.Test;

/**
 * The battle's jobs, played through the launcher Activity with taps, strokes and tilts on the
 * 480x320 screen (x right, y down). The game's own nodes keep y up.
 */
public class BattleTest extends GameTestBase {
	MainGameLayer game;
	MainGameLogic logic;

	/**
	 * Must run before any helper or assertion, since game and logic stay null until it does.
	 */
	private void battle() {
		logic = startBattle();
		game = find(MainGameLayer.class);
	}

	/** Taps soldier button i (warrior, archer, mage, catapult, knight, assassin, gryphon). */
	private void deploy(int i) {
		// Buttons sit 46 px apart on the y = 293 row from x = 150, so i = 6 (gryphon) taps x = 150
		// + 276 = 426.
		tap(150 + 46 * i, 293);
	}

	private void runUntil(BooleanSupplier done, float seconds) {
		// The bound is seconds / 0.1f steps, so 3 s allows about 30 steps; the loop stops early
		// once the condition holds.
		for (int i = 0; i < seconds / 0.1f && !done.getAsBoolean(); i++)
			runFor(0.1f);
		// Checked once more after the loop, so a condition that never held fails the test.
		assertTrue(done.getAsBoolean());
	}

	/** Whether a visible sprite shows the image, e.g. "slogan_s_forward2" (the command flag). */
	private boolean shows(String image) {
		// A sprite counts only if its whole parent chain is visible and its displayed frame's
		// texture name ends in "/" + image + ".png".
		for (CCSprite s : findAll(CCSprite.class))
			if (visible(s) && s.displayedFrame() != null && s.displayedFrame().getTexture().endsWith("/" + image + ".png"))
				return true;
		return false;
	}

	private static boolean visible(CCNode node) {
		// Walks up to the root, so a hidden parent layer hides a child whose own flag is still
		// set.
		for (; node != null; node = node.getParent())
			if (!node.getVisible())
				return false;
		return true;
	}

	/** The command flag and the hero's shout both show the command. */
	private void assertCommand(String name) {
		// The small flag uses "slogan_s_<name>2" and the hero's shout "slogan_<name>2"; both must
		// be on screen, and name is the failure message.
		assertTrue(name, shows("slogan_s_" + name + "2") && shows("slogan_" + name + "2"));
	}

	private int units(SoldierType type) {
		return game.GetSoldierCountByType(type);
	}

	@Test
	public void soldierButtonSpendsManaAndSpawnsAtTheCastle() {
		battle();
		assertEquals("5", game.lblSoldierCost[0].getString());
		deploy(0);
		SoldierLayer warrior = game.GetSoldier(0);
		assertEquals(SoldierType.SOLDIER_TYPE_WARRIOR, warrior.GetType());
		// The spawn x follows the castle's slanted edge: y 40 gives x 61 and y 115 gives 61 + 110
		// = 171, within 5 px.
		assertEquals(61 + 110 * (warrior.GetPosition().y - 40) / 75, warrior.GetPosition().x, 5);	// on the castle's edge
		// The warrior costs 5 of the starting 10 mana, and one of the 6 unit places is taken.
		assertEquals("5:10", game.lblMana.getString());
		assertEquals("1:6", game.lblUnit.getString());
		assertTrue(visible(game.imgSoldierButtonCooldown[0]));
		// This tap lands during the button's cooldown, so the count stays at one.
		deploy(0);
		assertEquals(1, units(SoldierType.SOLDIER_TYPE_WARRIOR));
	}

	@Test
	public void soldierButtonIsDisabledWhenLockedPoorAtTheLimitOrTheGryphonIsOut() {
		battle();
		// The archer button starts disabled because the archer is still locked.
		assertTrue(game.imgDisabledSoldierButton[1].getVisible());
		logic.SetSkillLevel(UpgradeItem.UPGRADE_ARCHER, 1);
		deploy(0);
		runFor(0.1f);
		// Unlocking is not enough straight after the warrior has spent mana.
		assertTrue(game.imgDisabledSoldierButton[1].getVisible());
		deploy(1);
		assertEquals(0, units(SoldierType.SOLDIER_TYPE_ARCHER));
		// Waits for mana to refill and the button to come back.
		runUntil(() -> game.btnSoldierButton[1].getVisible(), 3);
		deploy(1);
		assertEquals(1, units(SoldierType.SOLDIER_TYPE_ARCHER));
		logic.SetSkillLevel(UpgradeItem.UPGRADE_GRYPHON, 1);
		// A larger mana pool and faster refill pay for the gryphon in reasonable time.
		logic.SetSkillLevel(UpgradeItem.UPGRADE_MP_MAX, 2);
		logic.SetSkillLevel(UpgradeItem.UPGRADE_MP_RESTORE_SPEED, 9);
		runFor(2);
		deploy(6);
		runFor(11);
		assertEquals(1, units(SoldierType.SOLDIER_TYPE_GRYPHON));
		assertEquals("30:30", game.lblMana.getString());
		// Mana is full at 30:30, yet the gryphon button stays disabled while one gryphon is on the
		// field.
		assertTrue(game.imgDisabledSoldierButton[6].getVisible());
		// Deploys warriors until the field holds 6 units, trying at most 5 times.
		for (int i = 0; i < 5 && logic.TotalSoldierInScreen < 6; i++) {
			deploy(0);
			runFor(2);
		}
		assertTrue(game.imgDisabledSoldierButton[0].getVisible());
		// At the 6-unit limit the button is disabled and this tap adds nothing.
		deploy(0);
		assertEquals(6, logic.TotalSoldierInScreen);
	}

	/**
	 * Screen points as x,y pairs; LEFT mirrors RIGHT about x 250.
	 */
	private static final float[] RIGHT = {200, 100, 225, 125, 250, 150, 225, 175, 200, 200};	// ">"
	private static final float[] LEFT = {300, 100, 275, 125, 250, 150, 275, 175, 300, 200};	// "<"

	@Test
	public void gesturesCommandTheArmy() {
		battle();
		for (UpgradeItem item : new UpgradeItem[] {UpgradeItem.UPGRADE_ARCHER, UpgradeItem.UPGRADE_MAGE,
				UpgradeItem.UPGRADE_CATAPULT, UpgradeItem.UPGRADE_ASSASSIN, UpgradeItem.UPGRADE_MP_MAX})
			logic.SetSkillLevel(item, 2);
		logic.SetSkillLevel(UpgradeItem.UPGRADE_MP_RESTORE_SPEED, 9);
		// Deploys archer, mage, catapult and assassin one second apart so mana can recover.
		for (int i : new int[] {1, 2, 3, 5}) {
			runFor(1);
			deploy(i);
		}
		runFor(3);
		// Holding one finger for 2.1 s gives "hold".
		touch(MotionEvent.ACTION_DOWN, 300, 150);
		runFor(2.1f);
		assertCommand("hold");
		touch(MotionEvent.ACTION_UP, 300, 150);
		runFor(1.1f);
		// Two quick taps give "focusfire".
		tap(400, 150);
		tap(400, 150);
		runFor(0.1f);
		assertCommand("focusfire");
		float[] circle = new float[26];
		// Thirteen points at 30° steps on a radius-50 circle around (300,150); i = 12 lands back
		// on the start, closing the loop.
		for (int i = 0; i < 13; i++) {
			circle[2 * i] = 300 + 50 * (float)Math.cos(i * Math.PI / 6);
			circle[2 * i + 1] = 150 + 50 * (float)Math.sin(i * Math.PI / 6);
		}
		stroke(circle);
		runFor(1.1f);
		assertCommand("hellfire");
		// a zigzag, then two crossing strokes
		stroke(350, 100, 375, 100, 400, 100, 425, 100, 450, 100, 425, 125, 400, 150, 375, 175, 350, 200, 375, 200, 400, 200, 425, 200, 450, 200);
		runFor(1.1f);
		assertCommand("assassin");
		stroke(250, 100, 275, 125, 300, 150, 325, 175, 350, 200);
		stroke(350, 100, 325, 125, 300, 150, 275, 175, 250, 200);
		runFor(0.1f);
		assertCommand("attack");
		assertEquals(SoldierState.SOLDIER_ATTACKGROUND, game.GetSoldier(2).state);
		stroke(RIGHT);
		runFor(1.1f);
		assertCommand("forward");
		stroke(LEFT);
		runFor(1.1f);
		assertCommand("backward");
		// Two matching strokes in a row give "charge", and two LEFT strokes give "retreat"; these
		// are checked after 0.1 s, while single strokes wait 1.1 s.
		stroke(RIGHT);
		stroke(RIGHT);
		runFor(0.1f);
		assertCommand("charge");
		stroke(LEFT);
		stroke(LEFT);
		runFor(0.1f);
		assertCommand("retreat");
	}

	/** The visible route dots, each as x,y,r,g,b. */
	private String dots() {
		// Lists only the visible dots, as node coordinates with y up, space-separated.
		StringBuilder out = new StringBuilder();
		for (ColorCircleNode dot : game.imgCommandRoute)
			if (dot.getVisible()) {
				CGPoint p = dot.getPositionRef();
				ccColor3B c = dot.getColor();
				out.append(String.format(" %.0f,%.0f,%d,%d,%d", p.x, p.y, c.r, c.g, c.b));
			}
		return out.toString().trim();
	}

	@Test
	public void routeDotsFollowTheFingerThenTurnBlueForAnOrderAndRedForNone() {
		battle();
		touch(MotionEvent.ACTION_DOWN, 200, 100);
		touch(MotionEvent.ACTION_MOVE, 203, 103);
		touch(MotionEvent.ACTION_MOVE, 210, 110);
		// Screen (203,103) maps to node (203,217) and (210,110) to (210,210); the ACTION_DOWN
		// point gets no dot, and dots are white while the finger is down.
		assertEquals("203,217,255,255,255 210,210,255,255,255", dots());
		touch(MotionEvent.ACTION_MOVE, 250, 150);
		touch(MotionEvent.ACTION_MOVE, 200, 200);
		touch(MotionEvent.ACTION_UP, 200, 200);
		runFor(1.05f);
		// 1.05 s after release, all four move points turn blue (0,0,255) because the shape was
		// taken as an order.
		assertEquals("203,217,0,0,255 210,210,0,0,255 250,170,0,0,255 200,120,0,0,255", dots());
		runFor(0.3f);
		// 0.3 s later the dots are gone.
		assertEquals("", dots());
		// a straight line, and a zigzag whose middle stroke misses the middle of its ends
		logic.SetSkillLevel(UpgradeItem.UPGRADE_ASSASSIN, 1);
		logic.SetSkillLevel(UpgradeItem.UPGRADE_MP_MAX, 1);
		runFor(5);
		deploy(5);
		runFor(3);
		for (float[] none : new float[][] {{200, 150, 250, 150, 300, 150, 350, 150},
				{400, 100, 450, 100, 410, 120, 370, 140, 330, 160, 290, 180, 250, 200, 300, 200, 350, 200, 400, 200, 450, 200}}) {
			stroke(none);
			runFor(1.05f);
			// Every visible dot must be red (255,0,0) and no assassin flag may show.
			assertTrue(dots().matches("(\\S+,255,0,0 ?)+"));
			assertFalse(shows("slogan_s_assassin2"));
			runFor(0.3f);
		}
	}

	@Test
	public void cannonAimsAndFiresWhileHeldAndItsShellsHit() {
		battle();
		// Dragging from y 119 down to 219 swings the barrel to its -45° stop.
		touch(MotionEvent.ACTION_DOWN, 100, 119);
		touch(MotionEvent.ACTION_MOVE, 120, 160);
		touch(MotionEvent.ACTION_MOVE, 110, 219);
		assertEquals(-45, game.imgCannon.getRotation(), 0);	// pulled down: the barrel is up at its stop
		runFor(0.1f);
		// Holding fires within 0.1 s: exactly one shell is in flight.
		assertEquals(1, logic.CannonBulletList.size());
		runUntil(() -> visible(game.imgBulletEffect[0]), 3);
		// Keeps holding for up to 300 s until a kill lifts Money above the starting 100, and the
		// label must match.
		runUntil(() -> logic.Money > 100, 300);
		assertEquals(String.valueOf(logic.Money), game.lblMoney.getString());
		touch(MotionEvent.ACTION_UP, 110, 219);
		runFor(3);
		// After release and 3 s, no shells remain.
		assertEquals(0, logic.CannonBulletList.size());
	}

	/** Drags the gryphon (on screen) to a point on the screen. */
	private void dragGryphon(SoldierLayer gryphon, float x, float y) {
		// Field x to screen x adds the field's scroll offset (negative once scrolled), and the y
		// flip uses 320; the stroke passes through the midpoint.
		float gx = gryphon.GetPosition().x + game.gameNode.getPosition().x, gy = 320 - gryphon.GetPosition().y;
		stroke(gx, gy, (gx + x) / 2, (gy + y) / 2, x, y);
	}

	/** Tilts the device until the field has scrolled to x, then levels it. */
	private void scrollTo(float x) {
		// A tilt of 5 moves the field's x down; the device is levelled as soon as x reaches the
		// target, so x may end a little past it.
		tilt(5);
		runUntil(() -> game.gameNode.getPosition().x <= x, 3);
		tilt(0);
	}

	@Test
	public void gryphonFliesWhereReleasedAndDivesToCarryAnEnemyOff() {
		battle();
		logic.SetSkillLevel(UpgradeItem.UPGRADE_GRYPHON, 1);
		logic.SetSkillLevel(UpgradeItem.UPGRADE_MP_MAX, 2);
		logic.SetSkillLevel(UpgradeItem.UPGRADE_MP_RESTORE_SPEED, 9);
		runFor(1.5f);
		deploy(6);
		SoldierLayer gryphon = game.GetSoldier(0);
		runFor(4);
		dragGryphon(gryphon, 470, 110);
		runUntil(() -> Math.abs(gryphon.GetPosition().x - 470) <= 5, 10);
		scrollTo(-420);
		// Screen x 330 in field coordinates, from the actual offset: a field at -420 gives 750.
		float air = 330 - game.gameNode.getPosition().x;
		dragGryphon(gryphon, 330, 110);
		runUntil(() -> Math.abs(gryphon.GetPosition().x - air) <= 5, 10);
		scrollTo(-650);
		// The field x at the screen's left edge; live enemies are sought up to 470 px right of it.
		float left = -game.gameNode.getPosition().x;
		EnemyLayer[] enemy = {null};
		runUntil(() -> {
			for (int i = 0; i < 15 && enemy[0] == null; i++)
				if (game.GetEnemy(i).GetHP() > 0 && game.GetEnemy(i).GetPosition().x < left + 470)
					enemy[0] = game.GetEnemy(i);
			return enemy[0] != null;
		}, 30);
		dragGryphon(gryphon, enemy[0].GetPosition().x - left, 320 - enemy[0].GetPosition().y);
		runUntil(() -> gryphon.AttackTargetIndex >= 0, 1);
		EnemyLayer carried = game.GetEnemy(gryphon.AttackTargetIndex);
		float ground = carried.GetPosition().y;
		// The carried enemy must rise more than 50 above where it stood within 1 s, then die
		// within 5 s.
		runUntil(() -> carried.GetPosition().y > ground + 50, 1);
		runUntil(() -> carried.GetHP() <= 0, 5);
		scrollTo(-970);
		dragGryphon(gryphon, 470, 110);
		runUntil(() -> logic.EnemyCastleHP < 1000, 40);
		// The bar's width scales the full frame width by EnemyCastleHP / 1000, so HP 900 shows 90%
		// of it.
		assertEquals(CDESpriteFrame.spriteFrame("right_hp02").getRect().size.width * logic.EnemyCastleHP / 1000,
				game.imgEnemyCastleHPBar.displayedFrame().getRect().size.width, 0.01f);
	}

	@Test
	public void tiltScrollsTheFieldAndTheHudFollowsTheBattle() {
		battle();
		// The opening HUD shows 10 mana, 0 of 6 units, 100 gold and both castle bars at full frame
		// width.
		assertEquals("10:10", game.lblMana.getString());
		assertEquals("0:6", game.lblUnit.getString());
		assertEquals("100", game.lblMoney.getString());
		assertEquals(CDESpriteFrame.spriteFrame("main_bg_08a").getRect().size.width, game.imgCastleHPBar.displayedFrame().getRect().size.width, 0);
		assertEquals(CDESpriteFrame.spriteFrame("right_hp02").getRect().size.width, game.imgEnemyCastleHPBar.displayedFrame().getRect().size.width, 0);
		tilt(6);
		runFor(2);
		// A tilt of 6 for 2 s scrolls to the -970 limit, a tilt of -3 leaves it there, and -6
		// brings it back to 0.
		assertEquals(-970, game.gameNode.getPosition().x, 0);
		tilt(-3);
		runFor(1);
		assertEquals(-970, game.gameNode.getPosition().x, 0);
		tilt(-6);
		runFor(2);
		assertEquals(0, game.gameNode.getPosition().x, 0);
		tilt(0);
		deploy(0);
		stroke(RIGHT);
		// A warrior and a forward order take the hero into the fight until its HP drops below 600;
		// a second warrior follows.
		runUntil(() -> game.GetHero().GetHP() < 600, 200);
		deploy(0);
		runUntil(() -> game.GetHero().HeroIsDead, 100);
		// Once the hero dies, every living soldier must be retreating and the command flag hidden.
		int alive = 0;
		for (int i = 0; i < 15; i++)
			if (game.GetSoldier(i).GetHP() > 0) {
				alive++;
				assertEquals(SoldierState.SOLDIER_RETREAT, game.GetSoldier(i).state);
			}
		assertTrue(alive > 0);
		assertFalse(game.imgCommand.getVisible());
		runUntil(() -> game.lblHeroRebornMsg.getVisible(), 5);
		// The respawn countdown starts at 15 s and reads 10 s five seconds later.
		assertEquals("Hero respawns in 15 s", game.lblHeroRebornMsg.getString());
		runFor(5);
		assertEquals("Hero respawns in 10 s", game.lblHeroRebornMsg.getString());
		runUntil(() -> !game.lblHeroRebornMsg.getVisible(), 11);
		assertEquals(170, game.GetHero().GetPosition().y, 0);
	}
}
