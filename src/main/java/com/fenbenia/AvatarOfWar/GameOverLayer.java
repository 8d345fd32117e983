/*
 * Shows the game-over screen: a background that pulses, a panel that slides up from below the
 * screen on entry, and retry and quit buttons that start disabled. On entry, the score is checked
 * against the ranking table. If it places, update waits 2 s, adds a RankingLayer for name entry
 * and then enables the buttons; otherwise the buttons are enabled at once. Quit saves preferences
 * and returns to the main menu, and retry reloads the current save slot.
 */
package com.fenbenia.AvatarOfWar;

import com.fenbenia.framework.CDEControl;
import com.fenbenia.framework.CDESprite;
import com.fenbenia.framework.CDEUILayer;
import com.fenbenia.framework.Common;
import com.fenbenia.framework.SoundMgr;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class GameOverLayer extends CDEUILayer {
	
	CDESprite imgBG;
	CDESprite imgBGShadow;
	CDESprite imgBGTopLine;
	CDESprite imgBGBottomLine;
	CDESprite imgBGBox;
	
	CDEScaleButton btnSubmitScore;
	CDEScaleButton btnContinue;
	CDEScaleButton btnQuit;

	/**
	 * Parent of the panel, drawn above the background layers so the whole panel can slide as one
	 * node.
	 */
	CCNode uiNode;
	
	RankingLayer rankingLayer;
	
	CCAction BGShadowAction;
	
	/**
	 * Seconds left before the ranking layer appears. -1 means nothing is pending.
	 */
	float showRankingTime;
	int playerScore;

	public GameOverLayer() {
		super();
		SoundMgr.sharedSoundMgr().playBGM(Define.BGM_MainMenu);
		uiNode = CCNode.node();
		addChild(uiNode, 3);
		
		//Load background
		imgBG = CDESprite.sprite_2("gameover_bg");
		Common.setPositionAlignCenterMiddle(this, imgBG);
		addChild(imgBG, 0);
		imgBGShadow = CDESprite.sprite_2("gameover_bg2");
		Common.setPositionAlignCenterMiddle(this, imgBGShadow);
		addChild(imgBGShadow, 1);
		imgBGTopLine = CDESprite.sprite_2("main_bg_01");
		Common.setPositionAlignCenterTop(this, imgBGTopLine);
		addChild(imgBGTopLine, 2);
		imgBGBottomLine = CDESprite.sprite_2("main_bg_06");
		Common.setPositionAlignCenterBottom(this, imgBGBottomLine);
		addChild(imgBGBottomLine, 2);
		
		//Load Background Box
		imgBGBox = CDESprite.sprite_2("gameover_box");
		Helper.setPositionFromLTAlignRB(this, imgBGBox, 194.0f, 38.0f);
		uiNode.addChild(imgBGBox, 0);
		
		//Create Button Continue and Quit
		btnContinue = CDEScaleButton.button_2("btn_retry");
		Common.setPositionAlignCenterYFromTop(imgBGBox, btnContinue, 127.0f);
		imgBGBox.addChild(btnContinue, 1);
		btnQuit = CDEScaleButton.button_2("btn_quit");
		Common.setPositionAlignCenterYFromTop(imgBGBox, btnQuit, 180.0f);
		imgBGBox.addChild(btnQuit, 1);
		
		// Disabled until EnableButtons runs, so the buttons cannot be pressed during the slide-in
		// or before the ranking layer appears.
		btnContinue.setIsTouchEnabled(false);
		btnQuit.setIsTouchEnabled(false);
		btnContinue.setDelegate(getControlHandler());
		btnQuit.setDelegate(getControlHandler());
		
		// Starts one screen height below the visible area. onEnter moves it to (0, 0) over 1 s.
		uiNode.setPosition(0, -CCDirector.sharedDirector().winSize().height );
		
		// Fades in over 1.5 s and out over 1.5 s, repeating a 3 s cycle for as long as the layer
		// exists.
		BGShadowAction = CCRepeatForever.action(CCSequence.actions(
            		CCFadeIn.action_3(1.5f),
            		CCFadeOut.action_3(1.5f)));
		imgBGShadow.runAction(BGShadowAction);
		
		scheduleUpdate();
	}

	@Override
	public void onEnter() {
		super.onEnter();
		SoundMgr.sharedSoundMgr().playSound(Define.SE_GameOver);
		playerScore = MainGameLogic.sharedMainGameLogic().Score;
		Define.GameDifficulty Type = GameControl.sharedGameControl().difficulty;
		// A ranking position below MAX_NUM_RECORDS counts as a place in the table.
		if (RankingLogic.sharedRankingLogic().ScoreInRanking(playerScore, Type) < RankingLogic.MAX_NUM_RECORDS) {
			showRankingTime = 2.0f;
		} else {
			setIsTouchEnabled(true);
			showRankingTime = -1.0f;
			EnableButtons();
		}
		CCAction BGBoxAction = CCMoveTo.action(1.0f, CGPoint.ccp(0, 0));
		uiNode.runAction(BGBoxAction);
	}

	/**
	 * Counts the delay down each frame; at 60 fps, 2.0 s takes about 120 frames. After firing, the
	 * value is set to -1, so the next frame unschedules update.
	 */
	public void update(float dt) {
		if (showRankingTime > 0.0f) {
			showRankingTime -= dt;
			if (showRankingTime <= 0.0f) {
				showRankingTime = -1.0f;
				rankingLayer = new RankingLayer();
				addChild(rankingLayer, 50);
				rankingLayer.showRankingWithSign(playerScore, MainGameLogic.sharedMainGameLogic().difficulty);
				EnableButtons();
			}
		} else {
			unscheduleUpdate();
		}
	}
	
	void EnableButtons() {
		btnContinue.setIsTouchEnabled(true);
		btnQuit.setIsTouchEnabled(true);
	}

	@Override
	public void onControlClicked(CDEControl control) {
		if (control == btnQuit) {
			GameControl.sharedGameControl().SavePlayerPreference();
			GameControl.sharedGameControl().ResumeGame();
			// The player state is reset before the scene change is queued.
			GameControl.sharedGameControl().playerState = Define.PlayerState.Player_at_Menu;
			GameControl.sharedGameControl().ReplaceScene(GameControl.SceneType.MainMenuSceneType);
		}
		else if (control == btnContinue) {
			MainGameLogic.sharedMainGameLogic().LoadGame(MainGameLogic.sharedMainGameLogic().curSlot);
		}
		
	}

}
