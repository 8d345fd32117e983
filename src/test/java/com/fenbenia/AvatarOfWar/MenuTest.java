/*
 * Drives the menu screens of the launched game with taps and swipes at their 480x320 positions,
 * then checks what each screen shows and stores: the main menu slide-in, the options toggles and
 * difficulty cycle, the help pages, the ranking tabs, the save slots and the progress bar during a
 * scene switch. Several tests write shared preferences before launching. Most tests reach a screen
 * through open, which taps a main menu button at x 84 and a given y: 42 for the save slots, 96 for
 * ranking, 150 for options and 200 for help.
 */
package com.fenbenia.AvatarOfWar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;

import com.fenbenia.AvatarOfWar.Define.GameDifficulty;
import com.fenbenia.framework.CDESpriteFrame;
import com.fenbenia.framework.SoundMgr;

import org.cocos2d.nodes.CCLabel;
import org.cocos2d.transitions.CCFadeTransition;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The menu screens, driven by taps and swipes at their screen positions. */
public class MenuTest extends GameTestBase {

	private static SharedPreferences prefs() {
		Context app = RuntimeEnvironment.getApplication();
		// This is the same preferences file the game reads its difficulty and save slots from,
		// named by its string resource.
		return app.getSharedPreferences(app.getString(R.string.preferences_name), Context.MODE_PRIVATE);
	}

	/** Launches, taps the main menu's button at screen y and runs until that scene runs. */
	private <T> T open(float y, Class<?> scene, Class<T> layer) {
		launchToMenu();
		tap(84, y);
		// Two seconds covers the switch. find then returns the first layer of that class in the
		// running scene, or null if there is none.
		runUntilScene(scene, 2);
		return find(layer);
	}

	private void swipe(float fromX, float toX) {
		// A y of 160 is mid-screen. The 0.2 s run after release lets the page settle before the
		// tests read positions.
		touch(MotionEvent.ACTION_DOWN, fromX, 160);
		runFor(0.05f);
		touch(MotionEvent.ACTION_MOVE, toX, 160);
		runFor(0.05f);
		touch(MotionEvent.ACTION_UP, toX, 160);
		runFor(0.2f);
	}

	@Test
	public void mainMenuSlidesInAndStartOpensTheSaveSlotsOnce() {
		launch();
		runFor(7.8f);	// the tap time that once found the menu still closed
		MainMenuLayer menu = find(MainMenuLayer.class);
		// A title at y 253 and the control node at x 0 are where the slide-in ends.
		assertEquals(253, menu.imgTitle.getPositionRef().y, 0.5);
		assertEquals(0, menu.controlNode.getPositionRef().x, 0.5);
		assertEquals("Ver. 1.0", find(CCLabel.class).getString());
		// The test taps Start, then Ranking while the switch is under way. After three seconds the
		// save slots scene is running, so the second tap did not count.
		tap(84, 42);
		tap(84, 96);	// Ranking, during the switch
		runFor(3);
		assertTrue(scene() instanceof ProfileScene);
		assertEquals(GameControl.SceneType.ProfileSceneType, GameControl.sharedGameControl().curActiveScene);
	}

	@Test
	public void optionsSwitchSoundAtOnceCycleDifficultyAndBackStoresThem() {
		OptionLayer options = open(150, OptionScene.class, OptionLayer.class);
		tap(240, 117);
		assertFalse(SoundMgr.sharedSoundMgr().isBGMOn());
		tap(240, 153);
		assertFalse(SoundMgr.sharedSoundMgr().isSEOn());
		// The first tap reads NORM and the next ones HARD and EASY, so the cycle runs EASY, NORM,
		// HARD and back to EASY.
		for (GameDifficulty d : new GameDifficulty[] {GameDifficulty.NORM, GameDifficulty.HARD, GameDifficulty.EASY, GameDifficulty.NORM}) {
			tap(240, 80);
			assertEquals(d, GameControl.sharedGameControl().getDifficulty());
		}
		assertTrue(options.btnNormal.getVisible());
		tap(240, 292);
		assertTrue(runUntilScene(MainMenuScene.class, 2) instanceof MainMenuScene);
		// The test destroys the Activity, switches sound back on in memory and relaunches. Reading
		// the off settings back shows they were stored, not only held in memory.
		controller.pause().stop().destroy();
		SoundMgr.sharedSoundMgr().setBGM(true);
		SoundMgr.sharedSoundMgr().setSE(true);
		launch();
		assertFalse(SoundMgr.sharedSoundMgr().isBGMOn());
		assertFalse(SoundMgr.sharedSoundMgr().isSEOn());
		assertEquals(GameDifficulty.NORM, GameControl.sharedGameControl().getDifficulty());
	}

	@Test
	public void helpTurnsPagesBySwipesAndBackReturnsToTheMenu() {
		HelpLayer help = open(200, HelpScene.class, HelpLayer.class);
		// A 200 px drag to the left turns one page. Each page is 480 wide, so page 1 sits at -480.
		swipe(400, 200);
		assertEquals(1, help.curPage);
		assertEquals(-480, help.root.getPositionRef().x, 0.5);
		swipe(200, 400);
		assertEquals(0, help.root.getPositionRef().x, 0.5);
		tap(420, 293);
		assertTrue(runUntilScene(MainMenuScene.class, 2) instanceof MainMenuScene);
	}

	@Test
	public void helpSnapsBackShortDragsAndStopsAtTheFirstAndLastPage() {
		HelpLayer help = open(200, HelpScene.class, HelpLayer.class);
		swipe(200, 264);	// 64 px is not a swipe
		swipe(200, 400);	// no page before the first
		assertEquals(0, help.curPage);
		assertEquals(0, help.root.getPositionRef().x, 0.5);
		// Ten left swipes from page 0 stop at the last page, 9, at -9 * 480 = -4320. That page
		// hides the title and the right arrow.
		for (int i = 0; i < 10; i++)
			swipe(400, 200);
		assertEquals(9, help.curPage);
		assertEquals(-4320, help.root.getPositionRef().x, 0.5);
		assertFalse(help.imgTitle.getVisible());
		assertFalse(help.right.getVisible());
	}

	@Test
	public void rankingShowsTheTopEightOfTheCurrentDifficultyAndItsTabs() {
		RankingLogic._sharedRankingLogic = null;	// it loads once per process: load this test's records
		Context app = RuntimeEnvironment.getApplication();
		// With NORM stored, the NORM table is the first one shown, and its record 00 holds Zed
		// with 900.
		prefs().edit().putString("difficulty", "NORM").commit();
		app.getSharedPreferences(app.getPackageName() + ".RankingRecord_NORM_00", Context.MODE_PRIVATE)
				.edit().putString("name", "Zed").putInt("score", 900).commit();
		RankingLayer ranking = open(96, RankingScene.class, RankingLayer.class);
		String name = app.getString(R.string.rankingrecord_default_name);
		for (int i = 0; i < 8; i++) {
			assertEquals(i == 0 ? "Zed" : name, ranking.NameList[i].getString());
			// The other rows keep default scores that fall by 50 from 500, so row 1 is 450 and row
			// 7 is 150.
			assertEquals(String.valueOf(i == 0 ? 900 : 500 - 50 * i), ranking.ScoreList[i].getString());
		}
		// The button of the tab being shown is hidden.
		assertFalse(ranking.btnNormal.getVisible());
		tap(264, 24);	// EASY
		for (int i = 0; i < 8; i++) {
			assertEquals(name, ranking.NameList[i].getString());
			assertEquals(String.valueOf(500 - 50 * i), ranking.ScoreList[i].getString());
		}
		assertFalse(ranking.btnEasy.getVisible());
		assertTrue(ranking.btnNormal.getVisible());
		tap(435, 298);
		assertTrue(runUntilScene(MainMenuScene.class, 2) instanceof MainMenuScene);
	}

	@Test
	public void saveSlotsSlideInAndNewGameStartsStageOneWithTheOptionsDifficulty() {
		prefs().edit().putString("difficulty", "HARD").commit();
		ProfileLayer profile = open(42, ProfileScene.class, ProfileLayer.class);
		// The third slot starts at or past the right edge, and touches stay off while the slots
		// slide in.
		assertTrue(profile.saveNode[2].getPositionRef().x >= 480);
		assertFalse(profile.isTouchEnabled());
		runFor(2);
		// 2.25 + 2 * 159.25 = 320.75.
		assertEquals(2.25f + 2 * 159.25f, profile.saveNode[2].getPositionRef().x, 0.5);	// the third in place
		assertTrue(profile.btnNewGame[0].getVisible());
		// This taps New Game under the first slot. The new game takes HARD from the stored
		// preferences.
		tap(83, 245);
		runUntilScene(MainGameScene.class, 2);
		MainGameLogic logic = MainGameLogic.sharedMainGameLogic();
		assertEquals(1, logic.Stage);
		assertEquals(GameDifficulty.HARD, logic.difficulty);
		assertEquals(0, logic.curSlot);
	}

	/** Stores slot i as saved at the given stage, score and difficulty. */
	private static void storeSlot(int i, int stage, int score, String difficulty) {
		// For i = 1 this gives the prefix Slot01_, the same key the delete test reads back.
		String key = String.format("Slot%02d_", i);
		prefs().edit().putBoolean(key + "HaveSave", true).putInt(key + "Stage", stage).putInt(key + "Score", score)
				.putString(key + "Difficulty", difficulty).commit();
	}

	@Test
	public void savedSlotShowsItsStageScoreDifficultyAndLoadsIt() {
		storeSlot(1, 3, 1234, "HARD");
		ProfileLayer profile = open(42, ProfileScene.class, ProfileLayer.class);
		runFor(2);	// the slots slide in
		assertEquals("3", profile.lblStage[1].getString());
		assertEquals("1234", profile.lblScore[1].getString());
		assertEquals(CDESpriteFrame.spriteFrame("Hard").getTexture(), profile.imgDifficulty[1].displayedFrame().getTexture());
		assertFalse(profile.btnNewGame[1].getVisible());
		tap(209, 244);	// Load
		runUntilScene(MainGameScene.class, 2);
		MainGameLogic logic = MainGameLogic.sharedMainGameLogic();
		// Loading the slot stored at stage 3 starts stage 4, with the score and difficulty as
		// stored.
		assertEquals(4, logic.Stage);
		assertEquals(1234, logic.Score);
		assertEquals(GameDifficulty.HARD, logic.difficulty);
	}

	@Test
	public void deleteAsksThenNoKeepsAndYesEmptiesAndStoresTheSlot() {
		storeSlot(1, 3, 1234, "HARD");
		ProfileLayer profile = open(42, ProfileScene.class, ProfileLayer.class);
		runFor(2);	// the slots slide in
		tap(274, 244);	// Delete
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.alertdialog_delete_save_title),
				shadowOf(dialog).getTitle());
		// No keeps the slot and turns touches back on.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		runFor(0.1f);
		assertTrue(profile.isTouchEnabled());
		assertTrue(profile.btnLoad[1].getVisible());
		tap(274, 244);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runFor(0.1f);
		assertTrue(profile.btnNewGame[1].getVisible());
		assertFalse(profile.btnLoad[1].getVisible());
		// The default here is true, so this passes only when the flag is stored as false, not when
		// the key is missing.
		assertFalse(prefs().getBoolean("Slot01_HaveSave", true));
		tap(419, 299);	// Back
		assertTrue(runUntilScene(MainMenuScene.class, 2) instanceof MainMenuScene);
	}

	@Test
	public void sceneSwitchShowsTheProgressBarUntilTheSceneIsBuilt() {
		launch();
		View bar = activity.findViewById(R.id.progressBar);
		assertEquals(View.GONE, bar.getVisibility());	// none for the logo
		runFor(7.5f);
		tap(84, 150);
		// The bar shows as soon as Options is tapped.
		assertEquals(View.VISIBLE, bar.getVisibility());
		runFor(0.3f);
		// Once the fade transition runs, the bar is gone.
		assertTrue(scene() instanceof CCFadeTransition);
		assertEquals(View.GONE, bar.getVisibility());
	}
}
