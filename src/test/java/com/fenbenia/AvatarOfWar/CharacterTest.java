/*
 * Deploys a warrior and checks that it moves and that the first child of its model node rotates,
 * then unlocks and deploys an archer and polls for up to 120 s for an arrow with a target among
 * the moving items.
 */
package com.fenbenia.AvatarOfWar;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.fenbenia.AvatarOfWar.GameObject.CharacterLayer;
import com.fenbenia.AvatarOfWar.GameObject.MovingItem;
import com.fenbenia.AvatarOfWar.GameObject.SoldierLayer;
import com.fenbenia.framework.MObjectInstance;

import java.lang.reflect.Field;

import org.cocos2d.nodes.CCNode;
import org.junit.Test;

/** The multi-part characters in a battle as the game builds it. */
public class CharacterTest extends GameTestBase {

	/**
	 * Returns the first soldier of the type in the Soldier array, or null when there is none.
	 */
	static SoldierLayer deployed(MainGameLayer game, Define.SoldierType type) {
		for (SoldierLayer s : game.Soldier)
			if (s.GetType() == type)
				return s;
		return null;
	}

	@Test
	public void deployedWarriorWalksAndArcherAttackLaunchesArrowThroughEventCallback() throws Exception {
		MainGameLogic logic = startBattle();
		runFor(1);
		MainGameLayer game = logic.mainGameLayer;

		tap(150, 293);	// the warrior button
		SoldierLayer warrior = deployed(game, Define.SoldierType.SOLDIER_TYPE_WARRIOR);
		// Reads the private _objectInstance by reflection to reach the model's first child node.
		Field f = CharacterLayer.class.getDeclaredField("_objectInstance");
		f.setAccessible(true);
		CCNode leg = ((MObjectInstance) f.get(warrior)).getNode().getChildren().get(0);
		float x = warrior.GetPosition().x, angle = leg.getRotation();
		runFor(0.2f);
		assertTrue(warrior.GetPosition().x > x);
		// The rotation must change by more than 1 within 0.2 s, which shows the animation is
		// running.
		assertNotEquals(angle, leg.getRotation(), 1);

		// As the upgrade screen does; the archer's arrow leaves only from its attack's event keyframe.
		logic.SetSkillLevel(Define.UpgradeItem.UPGRADE_ARCHER, 1);
		runFor(3);
		tap(196, 293);
		assertTrue(deployed(game, Define.SoldierType.SOLDIER_TYPE_ARCHER) != null);
		boolean shot = false;
		for (int i = 0; i < 1200 && !shot; i++) {
			runFor(0.1f);
			for (MovingItem item : game.movingItem)
				shot |= item.state == MovingItem.MovingState.MOVING_STATE_ARROW_TARGET;
		}
		assertTrue(shot);
	}
}
