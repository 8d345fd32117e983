/*
 * Launches with HARD stored and checks that the difficulty is read at launch, before any frame
 * runs. The logo scene then shows first, and the main menu follows within eight seconds with the
 * progress bar hidden.
 */
package com.fenbenia.AvatarOfWar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;

public class StartTest extends GameTestBase {

	@Test
	public void launchShowsLogoWithStoredPreferencesThenMainMenu() {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences(app.getString(R.string.preferences_name), Context.MODE_PRIVATE)
				.edit().putString("difficulty", "HARD").commit();
		launch();
		assertEquals(Define.GameDifficulty.HARD, GameControl.sharedGameControl().getDifficulty());
		runFor(0.5f);
		assertTrue(scene() instanceof LogoScene);
		runUntilScene(MainMenuScene.class, 8);
		assertTrue(scene() instanceof MainMenuScene);
		assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
	}
}
