/*
 * End-of-stage result screen. It reads the stage, score, money and play time from the shared game
 * logic, credits a per-stage bonus to the stored totals and saves them at once. It then animates
 * each bonus flowing into the shown score and gold over successive frames. The per-frame update
 * drains the score bonus first and the gold bonus second. Only after both final totals are shown
 * does it enable the OK button, which swaps in the main game scene.
 */
package com.fenbenia.AvatarOfWar;

import com.fenbenia.framework.CDEControl;
import com.fenbenia.framework.CDELabelAtlas;
import com.fenbenia.framework.CDESprite;
import com.fenbenia.framework.CDEUILayer;
import com.fenbenia.framework.Common;
import com.fenbenia.framework.SoundMgr;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

//End of stage Result layer
public class ResultLayer extends CDEUILayer {

	/**
	 * Root for the background, frame lines and button; the labels hang off the paper sprite, so
	 * their offsets are relative to the paper.
	 */
	CCNode uiNode; 
	
	CDESprite imgBG;
	CDESprite imgBGTopLine;
	CDESprite imgBGBottomLine;
	
	CDESprite imgBGPaper;
	CDESprite imgResultTextBG;
	
	CDELabelAtlas lblStage;
	CDELabelAtlas lblScore;
	CDELabelAtlas lblScoreBonus;
	CDELabelAtlas lblGold;
	CDELabelAtlas lblGoldBonus;
	CDELabelAtlas lblGameTimeMin;
	CDELabelAtlas lblGameTimeSec;
	
	CDEScaleButton btnOK; 

	/**
	 * Real values read in DisplayData; the tmp copies below are the animated values that update()
	 * drains.
	 */
	int Score;
	int Gold;
	int ScoreBonus;
	int GoldBonus;
	
	int tmpScore;
	int tmpGold;
	int tmpScoreBonus;
	int tmpGoldBonus;
	
	/**
	 * True while a bonus still has to be drained; the Is...Updated flags make sure the exact final
	 * totals are written only once.
	 */
	boolean ScoreCountingDown;
	boolean MoneyCountingDown;
	boolean IsScoreUpdated;
	boolean IsMoneyUpdated;

	public ResultLayer(){

		SoundMgr.sharedSoundMgr().playBGM(Define.BGM_MainMenu)
		;
		String LargeNumberFS = "main_no_01"; 
					
		uiNode = CCNode.node();
		addChild(uiNode, 0);
		imgBG = CDESprite.sprite_2("Map_BG_01_001");
		imgBG.setPosition(CGPoint.ccp(1024,160));
		uiNode.addChild(imgBG,0);
		
		imgBGTopLine = CDESprite.sprite_2("main_bg_01");
		Common.setPositionAlignCenterTop(this, imgBGTopLine);
		uiNode.addChild(imgBGTopLine,1);
		
		imgBGBottomLine = CDESprite.sprite_2("main_bg_06");
		Common.setPositionAlignCenterBottom(this, imgBGBottomLine);
		uiNode.addChild(imgBGBottomLine,1);

		imgBGPaper = CDESprite.sprite_2("ranking_bg_01");
		Common.setPositionAlignCenterMiddle(this, imgBGPaper);
		uiNode.addChild(imgBGPaper,2);

		imgResultTextBG = CDESprite.sprite_2("result_bg");
		Common.setPositionFromLT(imgBGPaper, imgResultTextBG, 57, 37);
		imgBGPaper.addChild(imgResultTextBG,3);

		lblStage = CDELabelAtlas.label("0",LargeNumberFS,14,20,2,'0');
		Common.setPositionFromLT(imgBGPaper, lblStage, 165, 37);
		imgBGPaper.addChild(lblStage,3);
		
		lblScore = CDELabelAtlas.label("0",LargeNumberFS,14,20,2,'0');
		Common.setPositionFromLT(imgBGPaper, lblScore, 218, 77);
		// Right-anchored so the number grows leftward and stays clear of the bonus label just to
		// its right; gold and minutes are anchored the same way.
		lblScore.setAnchorPoint(1, 0);
		imgBGPaper.addChild(lblScore,3);
		
		lblScoreBonus = CDELabelAtlas.label("0",LargeNumberFS,14,20,2,'0');
		Common.setPositionFromLT(imgBGPaper, lblScoreBonus, 243, 77);
		imgBGPaper.addChild(lblScoreBonus,3);
		
		lblGold = CDELabelAtlas.label("0",LargeNumberFS,14,20,2,'0');
		Common.setPositionFromLT(imgBGPaper, lblGold, 222, 117);
		lblGold.setAnchorPoint(1, 0);
		imgBGPaper.addChild(lblGold,3);
		
		lblGoldBonus = CDELabelAtlas.label("0",LargeNumberFS,14,20,2,'0');
		Common.setPositionFromLT(imgBGPaper, lblGoldBonus, 246, 117);
		imgBGPaper.addChild(lblGoldBonus,3);
		
		lblGameTimeMin = CDELabelAtlas.label("0",LargeNumberFS,14,20,2,'0');
		Common.setPositionFromLT(imgBGPaper, lblGameTimeMin, 181, 157);
		lblGameTimeMin.setAnchorPoint(1, 0);
		imgBGPaper.addChild(lblGameTimeMin,3);
		
		lblGameTimeSec = CDELabelAtlas.label("0",LargeNumberFS,14,20,2,'0');
		Common.setPositionFromLT(imgBGPaper, lblGameTimeSec, 197, 157);
		imgBGPaper.addChild(lblGameTimeSec,3);

		
		btnOK = CDEScaleButton.button_2("btn_ok"); 
		Common.setPositionAlignCenterYFromTop(this, btnOK,240);
		uiNode.addChild(btnOK,3); 

		// The button stays untouchable until update() finishes both count-ups.
		btnOK.setIsTouchEnabled(false); btnOK.setDelegate(getControlHandler());
		
		ScoreCountingDown = true; MoneyCountingDown = true;
		IsScoreUpdated = false; IsMoneyUpdated = false;
		
		
		// The first update comes on a later frame, after DisplayData below has filled in the tmp
		// values.
		scheduleUpdate();
		
		DisplayData();
	}
	
	/*
	 * Counting up Score/Money
	 */
	@Override
	public void update(float dt) {
		int MinusValue;
		if (tmpScoreBonus > 0 && ScoreCountingDown){ //Count up score
			ScoreCountingDown = true;
			// Moves a fifth of what remains each frame, or all of it once below 25; a 500 bonus
			// moves 100, 80, 64, 51, 41, 32 and so on until 24 remain, which move in one step.
			if (tmpScoreBonus < 25) MinusValue = tmpScoreBonus;
			else MinusValue = tmpScoreBonus/5;
			tmpScoreBonus -=MinusValue;
			tmpScore +=MinusValue;
			if (tmpScoreBonus <= 0){
				ScoreCountingDown = false;
			}
			lblScore.setString(String.format("%d",tmpScore));
			lblScoreBonus.setString(String.format("%d",tmpScoreBonus));
			
		}
		else if (tmpGoldBonus > 0 && MoneyCountingDown){ //Count up money
			if (tmpGoldBonus < 25) MinusValue = tmpGoldBonus;
			else MinusValue = tmpGoldBonus/5;
			tmpGoldBonus -=MinusValue;
			tmpGold +=MinusValue;
			if (tmpGoldBonus <= 0){
				MoneyCountingDown = false;
			}
			lblGold.setString(String.format("%d",tmpGold));
			lblGoldBonus.setString(String.format("%d",tmpGoldBonus));
		}
		
		// When a count-up ends, writes the exact total and a zero bonus a single time.
		if (!ScoreCountingDown && !IsScoreUpdated){
			IsScoreUpdated = true;
			lblScore.setString(String.format("%d",Score+ScoreBonus));
			lblScoreBonus.setString(String.format("%d",0));
		}
		if (!MoneyCountingDown && !IsMoneyUpdated){
			IsMoneyUpdated = true;
			lblGold.setString(String.format("%d",Gold+GoldBonus));
			lblGoldBonus.setString(String.format("%d",0));
		}
		// Both are done, so it enables the button and layer touches and stops the per-frame
		// updates.
		if (IsScoreUpdated && IsMoneyUpdated){
			btnOK.setIsTouchEnabled(true);
			setIsTouchEnabled(true);
			unscheduleUpdate();
		}
	}

	void DisplayData(){
		
		int Stage = MainGameLogic.sharedMainGameLogic().Stage;
		
		Score = MainGameLogic.sharedMainGameLogic().Score;
		Gold = MainGameLogic.sharedMainGameLogic().Money;
		// Bonuses scale with the stage: stage 3 gives 1500 score and 300 gold.
		ScoreBonus = 500*Stage; GoldBonus = 100*Stage;
		
		float StageGameTime = MainGameLogic.sharedMainGameLogic().StagePlayTime;
		int GameMin,GameSec;
		// The cast binds before the division, so 125.7 seconds becomes 125 and shows as 02 minutes
		// and 05 seconds.
		GameMin = (int) StageGameTime /60;
		GameSec = (int) StageGameTime %60;
		
		tmpScore = Score; tmpGold = Gold; tmpScoreBonus = ScoreBonus; tmpGoldBonus = GoldBonus;
		
		lblStage.setString(String.format("%d",	Stage));
		lblScore.setString(String.format("%d",	tmpScore));
		lblScoreBonus.setString(String.format("%d", tmpScoreBonus));
		lblGold.setString(String.format("%d", tmpGold));
		lblGoldBonus.setString(String.format("%d", tmpGoldBonus));
		lblGameTimeMin.setString(String.format("%02d", GameMin));
		lblGameTimeSec.setString(String.format("%02d", GameSec));
		
		// The bonus is credited and saved here, before any animation, so the count-up only changes
		// labels.
		MainGameLogic.sharedMainGameLogic().Score += ScoreBonus;
		MainGameLogic.sharedMainGameLogic().Money += GoldBonus;
		MainGameLogic.sharedMainGameLogic().SaveAllGame();
	}
	
	void GoToNextStage(){
		
		// Swaps this result scene for the main game scene.
		GameControl.sharedGameControl().ReplaceScene(GameControl.SceneType.MainGameSceneType);
		
	}
	
	/*
	 * Button Control Delegate
	 */
	@Override
	public void onControlClicked(CDEControl control) {
		if (control == btnOK){ GoToNextStage();}
	}

}
