/*
 * Holds app-wide game state in one lazily created instance and drives scene changes through the
 * cocos2d scheduler. When no scene is running, run queues the logo scene and calls startup, which
 * loads preferences and after 3 s calls startupMainMenu; that method starts the background loads
 * and, 2 s later, asks for the main menu. Every scene change takes two steps: ReplaceScene records
 * the target in nextActiveScene, shows the progress bar and schedules replaceSceneCallback, and
 * that callback's tick calls ReplaceNextScene, which builds and presents the scene. curActiveScene
 * and nextActiveScene are the state these steps share.
 */
package com.fenbenia.AvatarOfWar;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.fenbenia.framework.CDEFramework;
import com.fenbenia.framework.CDEImagesCenter;
import com.fenbenia.framework.CDEMAnimationCenter;
import com.fenbenia.framework.CDEMObjectCenter;
import com.fenbenia.framework.SoundMgr;

import java.util.Timer;
import java.util.TimerTask;

import org.cocos2d.actions.CCScheduler;
import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.transitions.CCFadeTransition;
import org.cocos2d.types.ccColor3B;

@SuppressWarnings("serial")
public class GameControl {
	
	/**
	 * The single instance. sharedGameControl creates it on first use and purgeController clears
	 * it.
	 */
	static GameControl sharedGameControl = null;
	
	//Game Protocol
	public static enum SceneType { NO_Scene, LogoSceneType, MainMenuSceneType, MainGameSceneType,
									OptionSceneType, ProfileSceneType, HelpSceneType, RankingSceneType,
									ResultSceneType, GameOverSceneType };
	
	boolean nextDeltaTimeZero;
	
	//real time state
	SceneType curActiveScene;
	/**
	 * The scene waiting to be presented. NO_Scene means nothing is queued, and ReplaceNextScene
	 * resets it to NO_Scene once the scene is shown.
	 */
	SceneType nextActiveScene;
	Define.PlayerState playerState;
	Define.GameState gameState;
	Define.LevelState levelState;
	Define.GameDifficulty difficulty;
	
	boolean isPaused;
	boolean isIPad, isBackgroundSupport, isBackgroundApplication;
	
	/**
	 * Runs once per request: ReplaceScene schedules it with a 0.3 s interval, and it unschedules
	 * itself on its first tick before it builds the scene.
	 */
	UpdateCallback replaceSceneCallback = new UpdateCallback() {
		public void update(float d) {
			CCScheduler.sharedScheduler().unschedule(this, GameControl.this);
			GameControl.this.ReplaceNextScene();
		}
	};
	
	/**
	 * Protected, so instances come from sharedGameControl. Starts with no scene, the menu player
	 * state, null game and level states, and EASY difficulty.
	 */
	protected GameControl()
	{
		synchronized (GameControl.class) {
			curActiveScene = SceneType.NO_Scene;
			nextActiveScene = SceneType.NO_Scene;
			playerState = Define.PlayerState.Player_at_Menu;
			gameState = Define.GameState.GAME_NULL;
			levelState = Define.LevelState.LEVEL_NULL;
			difficulty = Define.GameDifficulty.EASY;
			
			isPaused = false;
			
			isIPad = false;
			isBackgroundSupport = false;
			isBackgroundApplication = false;
		}
		
	}
	
	/**
	 * Builds a new scene object for nextActiveScene. If nextActiveScene is NO_Scene, nothing is
	 * built and only the progress bar is hidden.
	 */
	public void ReplaceNextScene()
	{
		CCScene NextScene = null;
		
		switch(nextActiveScene)
		{
			case NO_Scene: break;
			case LogoSceneType: NextScene = new LogoScene(); break;
			case MainMenuSceneType: NextScene = new MainMenuScene(); break;
			case MainGameSceneType: NextScene = new MainGameScene(); break;
			case OptionSceneType: NextScene = new OptionScene(); break;
			case ProfileSceneType: NextScene = new ProfileScene(); break;
			case HelpSceneType: NextScene = new HelpScene(); break;
			case RankingSceneType: NextScene = new RankingScene(); break;
			case ResultSceneType: NextScene = new ResultScene(); break;
			case GameOverSceneType : NextScene = new GameOverScene(); break;
			default:break;
		}
		
		if (NextScene != null)
		{
			// The director has nothing to replace for the first scene, so that scene is started
			// directly. Each later scene fades in through black over 1 s.
			if (curActiveScene == SceneType.NO_Scene )
				CCDirector.sharedDirector().runWithScene(NextScene);
			else
			CCDirector.sharedDirector().replaceScene(CCFadeTransition.transition(1f, NextScene, ccColor3B.ccBLACK));
			// curActiveScene is updated only after a scene is presented, so ReplaceScene's
			// same-scene check compares against what is actually showing.
			curActiveScene = nextActiveScene;
			nextActiveScene = SceneType.NO_Scene;
		}
		// Runs on both paths, so the bar shown by ReplaceScene is hidden even when no scene was
		// built.
		StopLoadingAnimation();
	}
	
	/**
	 * Lazy creation happens under the class lock, so concurrent first calls share one instance.
	 */
	public static GameControl sharedGameControl() {
		synchronized (GameControl.class) {
			if (sharedGameControl == null) {
				sharedGameControl = new GameControl();
			}
			return sharedGameControl;
		}
	}
	
	/**
	 * Removes every callback scheduled with this instance as target, such as a pending scene
	 * change or startup step, before dropping it. The next sharedGameControl call then builds a
	 * fresh instance with default state.
	 */
	public static void purgeController() {
		synchronized (GameControl.class) {
			CCScheduler.sharedScheduler().unscheduleAllSelectors(sharedGameControl);
			sharedGameControl = null;
		}
	}
	
	/**
	 * A request for the scene already showing does nothing. Any other request is queued, and the
	 * switch happens on the scheduler tick after 0.3 s.
	 */
	void ReplaceScene(SceneType NextScene)
	{
		if (curActiveScene != NextScene)
		{
			boolean ReplaceScene = true;

			if (ReplaceScene)
			{
				nextActiveScene = NextScene;
				
				// The logo is the first scene at startup and is shown without the loading bar.
				if (nextActiveScene != SceneType.LogoSceneType)
					StartLoadingAnimation();
				
				CCScheduler.sharedScheduler().schedule(replaceSceneCallback, this, 0.3f, false);
			}
		}
	}
	
	/**
	 * Reads from a private preferences file named by a string resource. Missing keys default to
	 * BGM and sound effects on and EASY difficulty. valueOf throws if the stored difficulty text
	 * is not an enum constant name.
	 */
	void LoadPlayerPreference() {
		//load boolean  value
		Context context = CDEFramework.getContext();
		SharedPreferences sharedPref = context.getSharedPreferences(
				context.getString(R.string.preferences_name), Context.MODE_PRIVATE);
		SoundMgr.sharedSoundMgr().setBGM(sharedPref.getBoolean("isBGMOn", true));
		SoundMgr.sharedSoundMgr().setSE(sharedPref.getBoolean("isSEOn", true));
		
		//load difficuty level
		difficulty = Define.GameDifficulty.valueOf(sharedPref.getString("difficulty", Define.GameDifficulty.EASY.toString()));
	}
	
	/**
	 * Writes the same three keys that LoadPlayerPreference reads. commit writes synchronously on
	 * the calling thread.
	 */
	public void SavePlayerPreference() {
		boolean isSEOn = SoundMgr.sharedSoundMgr().isSEOn();
		boolean isBGMOn = SoundMgr.sharedSoundMgr().isBGMOn();
		
		//save boolean value
		Context context = CDEFramework.getContext();
		SharedPreferences sharedPref = context.getSharedPreferences(
				context.getString(R.string.preferences_name), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean("isBGMOn", isBGMOn);
		editor.putBoolean("isSEOn", isSEOn);
		
		//save difficulty level
		editor.putString("difficulty", difficulty.toString());
		
		editor.commit();
	}
	
	void PauseGame() {
	}
	
	void ResumeGame() {
	}
	
	/**
	 * The view is looked up on the calling thread, but its visibility is changed through
	 * runOnUiThread, because Android views may only be changed on the UI thread.
	 */
	void StartLoadingAnimation()
	{
		Activity activity = CCDirector.sharedDirector().getActivity();
		final ProgressBar pb = (ProgressBar)activity.findViewById(R.id.progressBar);
		
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				pb.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * GONE both hides the bar and removes it from the layout.
	 */
	void StopLoadingAnimation()
	{
		Activity activity = CCDirector.sharedDirector().getActivity();
		final ProgressBar pb = (ProgressBar)activity.findViewById(R.id.progressBar);

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				pb.setVisibility(View.GONE);
			}
		});	
	}
	
	/**
	 * Acts only when the director has no running scene and no scene is queued. Because
	 * ReplaceScene sets nextActiveScene to the logo, a second call before the logo appears does
	 * not start startup twice.
	 */
	public void run()
	{
		CCScene curScene = CCDirector.sharedDirector().getRunningScene();
		if (curScene == null)
		{
			curActiveScene = SceneType.NO_Scene;
			if (nextActiveScene == SceneType.NO_Scene)
			{
				ReplaceScene(SceneType.LogoSceneType);
				startup();
			}
		}
	}
	
	/**
	 * Loads preferences first, so sound and difficulty settings are applied before any loading. It
	 * then runs startupMainMenu once, through a one-shot 3 s callback.
	 */
	void startup() {
		//Load preference
		this.LoadPlayerPreference();
		
		CCScheduler.sharedScheduler().schedule(new UpdateCallback() {
			
			@Override
			public void update(float d) {
				CCScheduler.sharedScheduler().unschedule(this, GameControl.this);
				startupMainMenu();
			}
		}, this, 3, false);
	}
	
	/**
	 * Each Timer runs its load on its own thread, so the four loads run at the same time as each
	 * other and as LoadGame, and is cancelled when its load is done, which ends that thread.
	 * Nothing waits for them: the main menu is requested 2 s later regardless.
	 */
	void startupMainMenu() {
		
		//load Sounds(SE)
		Timer loadSoundTimer = new Timer();
		loadSoundTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				SoundMgr.sharedSoundMgr().setMaxStreams(4);
				SoundMgr.sharedSoundMgr().loadSoundsWithPath("SE");
				loadSoundTimer.cancel();
			}
		}, 0);
		
		//Load Image Definition 
		Timer loadImageTimer = new Timer();
		loadImageTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				CDEImagesCenter.sharedImagesCenter()
				.loadDefinitionObjectsWithPath(
                CDEFramework.getContext().getString(R.string.path_image_definitions));
				loadImageTimer.cancel();
			}
		}, 0);
		
		//Load mObject Definition 
		Timer loadMObjectTimer = new Timer();
		loadMObjectTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				CDEMObjectCenter.sharedMObjectCenter()
				.loadDefinitionObjectsWithPath(
                CDEFramework.getContext().getString(R.string.path_mobject));
				loadMObjectTimer.cancel();
			}
		}, 0);
		
		//Load mAnimation Definition 
		Timer loadMAnimationTimer = new Timer();
		loadMAnimationTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				CDEMAnimationCenter.sharedMAnimationCenter()
				.loadDefinitionObjectsWithPath(
                CDEFramework.getContext().getString(R.string.path_manimation));
				loadMAnimationTimer.cancel();
			}
		}, 0);
				
		//Load game data
		SaveDataControl.sharedSaveDataControl().LoadGame();
		
		CCScheduler.sharedScheduler().schedule(new UpdateCallback() {
			
			@Override
			public void update(float d) {
				CCScheduler.sharedScheduler().unschedule(this, GameControl.this);
				showMainMenu();   
			}
		}, this, 2, false);
	}
	
	public void showMainMenu() {
		this.ReplaceScene(SceneType.MainMenuSceneType);
	}
	
	public void setDifficulty(Define.GameDifficulty difficulty) {
		this.difficulty = difficulty;
	}
	
	public Define.GameDifficulty getDifficulty() {
		return difficulty;
	}
	
	/**
	 * Returns the text field at once, while showing, enabling and focusing it happen later on the
	 * UI thread. Callers should not assume the field is visible when this returns.
	 */
	public EditText showSignatureLayout() {
		Activity activity = CCDirector.sharedDirector().getActivity();
		final View signatureLayout = activity.findViewById(R.id.tableLayoutSignature);
		final EditText et = (EditText)signatureLayout.findViewById(R.id.editTextEnterName);
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				signatureLayout.setVisibility(View.VISIBLE);
                et.setEnabled(true);
                et.requestFocus();
			}
		});
		
		return et;
	}
	
	public void hideSignatureLayout() {
		Activity activity = CCDirector.sharedDirector().getActivity();
		final View signatureLayout = activity.findViewById(R.id.tableLayoutSignature);
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				signatureLayout.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Only the game logic is purged here; this controller instance is left in place.
	 */
	public void willTerminate() {
		MainGameLogic.purgeMainGameLogic();
	}
}
