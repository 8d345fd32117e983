/*
 * Builds the options screen: check buttons that turn music and sound effects on or off, one
 * difficulty button and a back button. The easy, normal and hard buttons share one position, and
 * SwitchDifficulty shows and enables only the button for the current difficulty. Tapping that
 * button therefore cycles from easy to normal to hard and back to easy. Each switch is stored on
 * GameControl at once; the back button then saves the player preferences and returns to the main
 * menu.
 */
package com.fenbenia.AvatarOfWar;

import com.fenbenia.framework.CDECheckButton;
import com.fenbenia.framework.CDEControl;
import com.fenbenia.framework.CDESprite;
import com.fenbenia.framework.CDEUILayer;
import com.fenbenia.framework.Common;
import com.fenbenia.framework.SoundMgr;

import org.cocos2d.types.CGPoint;

public class OptionLayer extends CDEUILayer {

	CDESprite imgHeader;
	// BGM/SE toggle button
	CDECheckButton btnBGM, btnSE;
	// Differ level button
	CDEScaleButton btnEasy, btnNormal, btnHard;
	CDEScaleButton btnOK;
	
	public OptionLayer() {
		
		setIsTouchEnabled(true);

		SoundMgr.sharedSoundMgr().playBGM(Define.BGM_MainMenu);

		CDESprite imgBG = CDESprite.sprite_2("Map_BG_01_001");
		imgBG.setPosition(CGPoint.ccp(1024, 160));
		addChild(imgBG);

		// Top line and BG
		CDESprite imgBGTopLine = CDESprite.sprite_2("main_bg_01_n");
		Common.setPositionAlignCenterTop(this, imgBGTopLine);
		addChild(imgBGTopLine, 1);

		CDESprite imgBGBottomLine = CDESprite.sprite_2("main_bg_06");
		Common.setPositionAlignCenterBottom(this, imgBGBottomLine);
		addChild(imgBGBottomLine, 1);
		
		// Display title
		imgHeader = CDESprite.sprite_2("option_tit_01");
		Common.setPositionAlignCenterYFromTop(this, imgHeader, 17);
		addChild(imgHeader, 2);

		// display BGM/SE toggle buttons
		btnBGM = CDECheckButton.button_2("option_bgm_off", "option_bgm_on");
		Common.setPositionAlignCenterYFromTop(this, btnBGM, 101);
		// Each toggle starts from the sound manager's current setting.
		btnBGM.setChecked(SoundMgr.sharedSoundMgr().isBGMOn());
		btnBGM.setIsTouchExclusive(true);
		addChildControl(btnBGM);
		
		btnSE = CDECheckButton.button_2("option_fx_off", "option_fx_on");
		Common.setPositionAlignCenterYFromTop(this, btnSE, 137);
		btnSE.setChecked(SoundMgr.sharedSoundMgr().isSEOn());
		btnSE.setIsTouchExclusive(true);
		addChildControl(btnSE);
				
		
		// display button
		btnEasy = CDEScaleButton.button_2("option_easy");
		// All three difficulty buttons use the same spot, 64 units from the top; only one is shown
		// at a time.
		Common.setPositionAlignCenterYFromTop(this, btnEasy, 64);
		btnEasy.setIsTouchExclusive(true);
		addChildControl(btnEasy);
		
		btnNormal = CDEScaleButton.button_2("option_normal");
		Common.setPositionAlignCenterYFromTop(this, btnNormal, 64);
		btnNormal.setIsTouchExclusive(true);
		addChildControl(btnNormal);
		
		btnHard = CDEScaleButton.button_2("option_hard");
		Common.setPositionAlignCenterYFromTop(this, btnHard, 64);
		btnHard.setIsTouchExclusive(true);
		addChildControl(btnHard);
	
		btnOK = CDEScaleButton.button_2("option_back");
		Common.setPositionAlignCenterYFromTop(this, btnOK, 276);
		btnOK.setIsTouchExclusive(true);
		addChildControl(btnOK);
		
		// Shows the button that matches the difficulty already stored.
		SwitchDifficulty(GameControl.sharedGameControl().difficulty);
	}
 
	
	/**
	 * Hides and disables all three buttons, then shows and enables the one for Difficulty and
	 * writes that value to GameControl.
	 */
	void SwitchDifficulty(Define.GameDifficulty Difficulty) {
		btnEasy.setIsTouchEnabled(false);
		btnNormal.setIsTouchEnabled(false);
		btnHard.setIsTouchEnabled(false);
		
		btnEasy.setVisible(false);
		btnNormal.setVisible(false);
		btnHard.setVisible(false);

		switch (Difficulty) {
		case EASY:
			btnEasy.setIsTouchEnabled(true);
			btnEasy.setVisible(true);
			break;
		case NORM:
			btnNormal.setIsTouchEnabled(true);
			btnNormal.setVisible(true);
			break;
		case HARD:
			btnHard.setIsTouchEnabled(true);
			btnHard.setVisible(true);
			break;
		}
		GameControl.sharedGameControl().setDifficulty(Difficulty);
	}


	@Override
	public void onButtonCheckChanged(CDECheckButton button) {
		if (button == btnBGM) {
			// The checked state maps directly to on or off.
			SoundMgr.sharedSoundMgr().setBGM(button.checked());
		} else if (button == btnSE) {
			SoundMgr.sharedSoundMgr().setSE(button.checked());
		} 
	}


	@Override
	public void onControlClicked(CDEControl control) {
		if (control == btnOK) {
			// Touch is disabled before saving and leaving, so no further taps are handled.
			setIsTouchEnabled(false);
			GameControl.sharedGameControl().SavePlayerPreference();
			GameControl.sharedGameControl().ReplaceScene(GameControl.SceneType.MainMenuSceneType);
		}
		//normal
		else if (control == btnEasy) {
			// Tapping the visible button moves to the next level in the cycle, here from easy to
			// normal.
			SwitchDifficulty(Define.GameDifficulty.NORM);
		}else if (control == btnNormal) {
			SwitchDifficulty(Define.GameDifficulty.HARD);
		}
		else if (control == btnHard) {
			SwitchDifficulty(Define.GameDifficulty.EASY);
		}
	}
}
