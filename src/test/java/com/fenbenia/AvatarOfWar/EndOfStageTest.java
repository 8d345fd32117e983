/*
 * Checks the Result screen, the game-over box, new-record name entry with the ranking, and pausing
 * or destroying the Activity. Shared preferences hold the save slots and the ranking; a relaunch
 * reads them back, so later screens show what earlier ones stored. RankingLogic and
 * SaveDataControl are static singletons, so freshProcess clears them around each test and on every
 * relaunch to behave like a new process.
 */
package com.fenbenia.AvatarOfWar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The end of a stage: Result, game over, new record with name entry, and the Activity's lifecycle. */
public class EndOfStageTest extends GameTestBase {

	@Before
	@After
	public void freshProcess() {
		// These live for the process; each test starts as a new process would.
		RankingLogic._sharedRankingLogic = null;
		SaveDataControl.sharedSaveDataControl = null;
	}

	/** Main menu Start, then New Game on the first (empty) slot. */
	private MainGameLogic newGame() {
		launchToMenu();
		runFor(1.5f);
		tap(84, 42);
		runUntilScene(ProfileScene.class, 3);
		runFor(3);
		tap(83, 245);
		runUntilScene(MainGameScene.class, 3);
		return MainGameLogic.sharedMainGameLogic();
	}

	private void relaunchToMenu() {
		// Destroys the Activity and clears the singletons so that the next launch reads only what
		// was saved.
		controller.pause().stop().destroy();
		freshProcess();
		launchToMenu();
		runFor(1.5f);
	}

	private SharedPreferences prefs(String name) {
		return activity.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	@Test
	public void stageWonCountsBonusesUpStoresSlotsAndOkStartsNextStage() {
		MainGameLogic logic = newGame();
		// Damage equal to the full HP destroys the enemy castle and wins stage 1.
		logic.AttackEnemyCastle(logic.EnemyCastleHP);
		runUntilScene(ResultScene.class, 3);
		runFor(1);
		ResultLayer result = find(ResultLayer.class);
		assertEquals("1", result.lblStage.getString());
		// Stage 1 gives a 500 score, no bonus and 200 gold.
		assertEquals("500", result.lblScore.getString());
		assertEquals("0", result.lblScoreBonus.getString());
		assertEquals("200", result.lblGold.getString());
		SharedPreferences slots = prefs(activity.getString(R.string.preferences_name));
		assertTrue(slots.getBoolean("Slot00_HaveSave", false));
		assertEquals(500, slots.getInt("Slot00_Score", -1));
		// Slot 0 is saved with its score; the keys for slots 1 and 2 are written as well.
		assertTrue(slots.contains("Slot01_HaveSave") && slots.contains("Slot02_HaveSave"));

		// OK starts stage 2.
		tap(240, 255);
		runUntilScene(MainGameScene.class, 2);
		assertEquals(2, MainGameLogic.sharedMainGameLogic().Stage);

		relaunchToMenu();
		tap(84, 42);
		runUntilScene(ProfileScene.class, 3);
		ProfileLayer profile = find(ProfileLayer.class);
		// After the relaunch only slot 0 offers Load, showing the stored stage 1 and score 500.
		assertTrue(profile.btnLoad[0].getVisible() && !profile.btnLoad[1].getVisible());
		assertEquals("1", profile.lblStage[0].getString());
		assertEquals("500", profile.lblScore[0].getString());
	}

	@Test
	public void gameOverBoxComesUpRetryReloadsStoredSlotQuitGoesToMenu() {
		launchToMenu();
		MainGameLogic logic = MainGameLogic.sharedMainGameLogic();
		// Stores slot 0 at stage 3 with 777 gold, then loads it into a battle.
		logic.NewGame();
		logic.Stage = 3;
		logic.Money = 777;
		logic.curSlot = 0;
		logic.SaveAllGame();
		logic.LoadGame(0);
		runUntilScene(MainGameScene.class, 2);
		// Changes the running game's money so that the retry has to restore the stored 777.
		logic.SetMoney(-700);
		logic.AttackPlayerCastle(logic.PlayerCastleHP);
		runUntilScene(GameOverScene.class, 2);
		runFor(1.2f);
		// After 1.2 s the game-over box has slid in to y 0.
		assertEquals(0, find(GameOverLayer.class).uiNode.getPosition().y, 0.01);

		tap(314, 185);
		runUntilScene(MainGameScene.class, 2);
		// Retry reloads the stored slot: the test expects Stage 4 and the saved 777.
		assertEquals(4, logic.Stage);
		assertEquals(777, logic.Money);

		logic.AttackPlayerCastle(logic.PlayerCastleHP);
		runUntilScene(GameOverScene.class, 2);
		runFor(1.2f);
		tap(314, 238);
		runUntilScene(MainMenuScene.class, 2);
		assertTrue(scene() instanceof MainMenuScene);
		assertEquals(Define.PlayerState.Player_at_Menu, GameControl.sharedGameControl().playerState);
	}

	@Test
	public void newRecordTakesTypedNameStoresRankingAndBackReturnsToGameOver() {
		MainGameLogic logic = newGame();
		logic.SetScore(480);
		logic.AttackPlayerCastle(logic.PlayerCastleHP);
		runUntilScene(GameOverScene.class, 2);
		runFor(2.1f);
		RankingLayer ranking = find(RankingLayer.class);
		// The new 480 record is at index 1 with a blank " " name until one is typed.
		assertEquals(" ", ranking.NameList[1].getString());
		assertEquals("480", ranking.ScoreList[1].getString());
		View entry = activity.findViewById(R.id.tableLayoutSignature);
		assertEquals(View.GONE, entry.getVisibility());
		// The name entry is hidden at first and appears focused 3.4 s later.
		runFor(3.4f);
		EditText name = entry.findViewById(R.id.editTextEnterName);
		assertEquals(View.VISIBLE, entry.getVisibility());
		assertTrue(name.isEnabled() && name.hasFocus());
		assertEquals(activity.getString(R.string.prompt_name), name.getHint().toString());
		assertEquals(activity.getString(R.string.prompt_enter_name),
				((TextView)entry.findViewById(R.id.textViewEnterNamePrompt)).getText().toString());

		name.setText("Commander Longname");
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(View.GONE, entry.getVisibility());
		// The name is cut to its first 12 characters.
		assertEquals("Commander Lo", ranking.NameList[1].getString());
		runFor(3.2f);
		// 3.2 s later it is stored under index 1 in the "RankingRecord_EASY_01" preferences.
		assertEquals("Commander Lo", prefs(activity.getPackageName() + ".RankingRecord_EASY_01").getString("name", null));

		// Back hides the ranking and gives touches back to the game-over box.
		tap(435, 298);
		assertFalse(ranking.getVisible());
		GameOverLayer over = find(GameOverLayer.class);
		assertTrue(over.isTouchEnabled());
		tap(314, 238);
		runUntilScene(MainMenuScene.class, 2);

		relaunchToMenu();
		tap(84, 96);
		runUntilScene(RankingScene.class, 3);
		ranking = find(RankingLayer.class);
		assertEquals("Commander Lo", ranking.NameList[1].getString());
		assertEquals("480", ranking.ScoreList[1].getString());
		// The old score 450 moved down to index 2.
		assertEquals("450", ranking.ScoreList[2].getString());
	}

	@Test
	public void emptyNameByEnterKeyIsASpaceAndScoresNotAboveTheEighthOpenNoRanking() {
		MainGameLogic logic = newGame();
		logic.SetScore(9000);
		logic.AttackPlayerCastle(logic.PlayerCastleHP);
		runUntilScene(GameOverScene.class, 2);
		runFor(5.5f);
		EditText name = activity.findViewById(R.id.editTextEnterName);
		name.setText("");
		// Enter with empty text saves the name as a single space.
		name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(" ", RankingLogic.sharedRankingLogic().GetRankNumber(0, Define.GameDifficulty.EASY).name);
		// 9000 takes rank 0, and the other entries now run from 500 at rank 1 to 200 at rank 7.
		assertEquals(500, RankingLogic.sharedRankingLogic().GetRankNumber(1, Define.GameDifficulty.EASY).score);
		assertEquals(200, RankingLogic.sharedRankingLogic().GetRankNumber(7, Define.GameDifficulty.EASY).score);

		// A tie with the eighth score (now 200) ranks below it: the buttons work at once.
		runFor(3.2f);
		tap(435, 298);
		tap(314, 185);
		runUntilScene(MainGameScene.class, 2);
		logic.SetScore(200);
		logic.AttackPlayerCastle(logic.PlayerCastleHP);
		runUntilScene(GameOverScene.class, 2);
		runFor(2.5f);
		// No ranking opens, and Continue responds at once.
		assertNull(find(RankingLayer.class));
		assertTrue(find(GameOverLayer.class).btnContinue.isTouchEnabled());
	}

	@Test
	public void pausingStopsTheGameAndDestroyingEndsItSoANewStartBeginsAfresh() {
		MainGameLogic logic = newGame();
		float played = logic.StagePlayTime;
		controller.pause();
		runFor(2);
		// While paused for 2 s the stage clock stays put; after resuming it advances by about 1 s
		// per second.
		assertEquals(played, logic.StagePlayTime, 0.001);
		controller.resume();
		runFor(1);
		assertEquals(played + 1, logic.StagePlayTime, 0.1);

		controller.pause().stop().destroy();
		// Destroying the Activity clears the shared logic and the scene.
		assertNull(MainGameLogic.sharedMainGameLogic);
		assertNull(scene());
		launch();
		runFor(0.5f);
		assertTrue(scene() instanceof LogoScene);
		runUntilScene(MainMenuScene.class, 8);
		assertTrue(scene() instanceof MainMenuScene);
		// The relaunch goes from LogoScene to the menu, with curSlot back at -1.
		assertEquals(-1, MainGameLogic.sharedMainGameLogic().curSlot);
	}
}
