/*
 * Pause overlay for the main game: the constructor builds it hidden, ShowLayer opens it with menu
 * music and refreshed sound toggles, and HideLayer closes it after restoring the game's music,
 * animations, touch and looping horse sound. Toggle changes go straight to SoundMgr. Resume hides
 * the overlay and then saves preferences. Quit turns this layer's touch off and asks for
 * confirmation in an Android dialog built on the activity's UI thread. mainGameLayer must be
 * assigned before HideLayer runs, since it is used there without a null check.
 */
package com.fenbenia.AvatarOfWar;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.fenbenia.framework.CDECheckButton;
import com.fenbenia.framework.CDEControl;
import com.fenbenia.framework.CDESprite;
import com.fenbenia.framework.CDEUILayer;
import com.fenbenia.framework.Common;
import com.fenbenia.framework.SoundMgr;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.types.CGPoint;

public class PauseLayer extends CDEUILayer {
	
	/**
	 * Assigned by the owner; HideLayer resumes its animations, re-enables its touch only if it is
	 * visible, and reads IsPlayingHorseSE from it.
	 */
	public MainGameLayer mainGameLayer;
	CDESprite imgHeader;
	CDECheckButton btnBGM, btnSE;
	CDEScaleButton btnResume, btnQuit;
	
	public PauseLayer() {
		CDESprite imgBG = CDESprite.sprite_2("Map_BG_01_001");
		imgBG.setPosition(CGPoint.ccp(1024, 160));
		addChild(imgBG);
		
		CDESprite imgBGTopLine = CDESprite.sprite_2("main_bg_01_n");
		Common.setPositionAlignCenterTop(this, imgBGTopLine);
		addChild(imgBGTopLine, 1);
		
		CDESprite imgBGBottomLine = CDESprite.sprite_2("main_bg_06");
		Common.setPositionAlignCenterBottom(this, imgBGBottomLine);
		addChild(imgBGBottomLine, 1);
		
		imgHeader = CDESprite.sprite_2("pause_tit_01");
		Common.setPositionAlignCenterYFromTop(this, imgHeader, 17);
		addChild(imgHeader, 2);
		
		btnBGM = CDECheckButton.button_2("option_bgm_off", "option_bgm_on");
		Common.setPositionAlignCenterYFromTop(this, btnBGM, 64);
		// Checked means the sound is on, matching the off/on image order passed above; ShowLayer
		// reads the SoundMgr state again each time the overlay opens.
		btnBGM.setChecked(SoundMgr.sharedSoundMgr().isBGMOn());
		btnBGM.setIsTouchExclusive(true);
		addChildControl(btnBGM);
		
		btnSE = CDECheckButton.button_2("option_fx_off", "option_fx_on");
		Common.setPositionAlignCenterYFromTop(this, btnSE, 100);
		btnSE.setChecked(SoundMgr.sharedSoundMgr().isSEOn());
		btnSE.setIsTouchExclusive(true);
		addChildControl(btnSE);
		
		btnResume = CDEScaleButton.button_2("pause_resume");
		Common.setPositionFromLT(this, btnResume, 271, 277);
		btnResume.setIsTouchExclusive(true);
		addChildControl(btnResume);
		
		btnQuit = CDEScaleButton.button_2("pause_quit");
		Helper.setPositionFromLTAlignRB(this, btnQuit, 102, 277);
		btnQuit.setIsTouchExclusive(true);
		addChildControl(btnQuit);

        // Starts hidden; ShowLayer makes it visible and enables touch, and HideLayer reverses
        // both.
        setVisible(false);
	}
	
	void ShowLayer() {
		setIsTouchEnabled(true);
		setVisible(true);
		
		// Menu music plays while paused; HideLayer switches back to the in-game track.
		SoundMgr.sharedSoundMgr().playBGM(Define.BGM_MainMenu);
		btnBGM.setChecked(SoundMgr.sharedSoundMgr().isBGMOn());
		btnSE.setChecked(SoundMgr.sharedSoundMgr().isSEOn());
	}
	
	void HideLayer() {
		//播放背景音乐
		SoundMgr.sharedSoundMgr().playBGM(Define.BGM_InGame);
		
		//恢复游戏的动画播放
		mainGameLayer.ResumeAllAnimation();
		
		//恢复游戏界面的触摸响应
		if (mainGameLayer.getVisible())
			mainGameLayer.setIsTouchEnabled(true);
		
		//重启播放马的声音
		if (mainGameLayer.IsPlayingHorseSE)
			SoundMgr.sharedSoundMgr().playSound(Define.SE_Horse,
					-1, 1);
		
		// The overlay is hidden and its touch disabled only after the game's state has been
		// restored.
		setVisible(false);
		setIsTouchEnabled(false);
	}
	
	@Override
	public void onButtonCheckChanged(CDECheckButton button) {
		// checked() is written straight through as the on/off setting, so the button and SoundMgr
		// stay in step without a separate apply step.
		if (button == btnBGM)
			SoundMgr.sharedSoundMgr().setBGM(button.checked());
		else if (button == btnSE)
			SoundMgr.sharedSoundMgr().setSE(button.checked());
	}

	@Override
	public void onControlClicked(CDEControl control) {
		// The overlay closes first, then player preferences are saved.
		if (control == btnResume) {
			HideLayer();
			GameControl.sharedGameControl.SavePlayerPreference();
		} else if (control == btnQuit) {
			promptQuit();
		}
	}	
	
	void promptQuit() {
		// Blocks taps on the overlay while the dialog is open; the No handler turns touch back on,
		// and Yes leaves it off because the game is quitting.
		setIsTouchEnabled(false);
        
        // Android dialogs must be created on the UI thread, so building the dialog is posted to
        // the activity rather than done in the click handler.
        CCDirector.sharedDirector().getActivity().runOnUiThread(new Runnable() 
        {
            @Override
        	public void run()
        	{
                AlertDialog.Builder builder = new AlertDialog.Builder(CCDirector.sharedDirector().getActivity());
                // Not cancelable, so the dialog can only close through Yes or No; this guarantees
                // one of the handlers runs and touch is never left disabled by a back press.
                builder.setTitle(R.string.alertdialog_quit_game_title)
                	   .setMessage(R.string.alertdialog_quit_game_message)
                       .setCancelable(false)
                       .setPositiveButton(R.string.alertdialog_quit_game_yes, 
                       		new DialogInterface.OnClickListener() {
                        	   public void onClick(DialogInterface dialog, int id) {
									// Auto Save
                                   GameControl.sharedGameControl().SavePlayerPreference();
                                   // Preferences are saved and the game is resumed before QuitGame
                                   // leaves the game.
                                   GameControl.sharedGameControl().ResumeGame();
                                   
                                   MainGameLogic.sharedMainGameLogic().QuitGame();
                               }
                           })
                       .setNegativeButton(R.string.alertdialog_quit_game_no, 
                               new DialogInterface.OnClickListener() {
                               public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                   setIsTouchEnabled(true);
                               }
                           });
                AlertDialog alert = builder.create();
                alert.show();
        	}
        });
	}

}
