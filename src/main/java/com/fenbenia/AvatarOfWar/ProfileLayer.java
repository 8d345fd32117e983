/*
 * Save-slot selection screen. The constructor puts the background and Back button under uiNode,
 * and gives each slot its own node one screen width to the right, holding slot art, stage and
 * score labels, a difficulty sprite and New Game, Load and Delete buttons. UpdateSaveSlotDisplay
 * fills every slot from SaveDataControl, showing either the saved data with Load and Delete, or a
 * placeholder photo with New Game. MoveSaveNode1, 2 and 3 slide slot nodes 0, 1 and 2 onto the
 * screen one after another through CCCallFunc callbacks, and the last step enables touch. Clicks
 * load a slot, confirm a delete in an Android dialog, or return to the main menu.
 */
package com.fenbenia.AvatarOfWar;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.fenbenia.framework.CDEControl;
import com.fenbenia.framework.CDELabelAtlas;
import com.fenbenia.framework.CDESprite;
import com.fenbenia.framework.CDESpriteFrame;
import com.fenbenia.framework.CDEUILayer;
import com.fenbenia.framework.Common;
import com.fenbenia.framework.SoundMgr;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class ProfileLayer extends CDEUILayer {
	CDEScaleButton[] btnNewGame = new CDEScaleButton[Define.NUM_SAVE_SLOT];
	CDESprite imgBG;
	CDESprite[] imgProfileBG = new CDESprite[Define.NUM_SAVE_SLOT];
	CDESprite[] imgProfile = new CDESprite[Define.NUM_SAVE_SLOT];
	CDESprite[] imgDifficulty = new CDESprite[Define.NUM_SAVE_SLOT];
	CDEScaleButton[] btnLoad = new CDEScaleButton[Define.NUM_SAVE_SLOT];
	CDEScaleButton[] btnDelete = new CDEScaleButton[Define.NUM_SAVE_SLOT];
	CDELabelAtlas[] lblScore = new CDELabelAtlas[Define.NUM_SAVE_SLOT];
	CDELabelAtlas[] lblStage = new CDELabelAtlas[Define.NUM_SAVE_SLOT];
	CCAnimation [] aniDifficulty = new CCAnimation[Define.NUM_SAVE_SLOT];

	CDEScaleButton btnBack;
	
	CCNode[] saveNode = new CCNode[Define.NUM_SAVE_SLOT];
    CCNode uiNode;
    /**
     * Screen width, cached so each slide-in moves its slot node left by exactly one screen.
     */
    float winWidth;
	
	public ProfileLayer() {
		String LargeNumberFS = "main_no_01";
		
		SoundMgr.sharedSoundMgr().playBGM(Define.BGM_MainMenu);

        uiNode = CCNode.node();
        addChild(uiNode, 0);

        CGSize winSize = CCDirector.sharedDirector().winSize();
        winWidth = winSize.width;
        float winHeight = winSize.height;
        
		imgBG = CDESprite.sprite_2("Profile_BG");
		Common.setPositionAlignCenterMiddle(this, imgBG);
        uiNode.addChild(imgBG);
		
		for (int i = 0; i < Define.NUM_SAVE_SLOT; ++i) {
	        // 471 is three times the 157-pixel slot width, and the leftover width is split into
	        // four equal gaps. For example, with winWidth 480 the spacing is 2.25, so slot 0 sits
	        // at 482.25 and slot 1 at 641.5. Adding winWidth starts each slot off-screen on the
	        // right.
	        float spacing = (winWidth - 471) / 4;
	        float x = spacing + i * (spacing + 157) + winWidth;
			saveNode[i] = CCNode.node();
			addChild(saveNode[i], 1);
			Common.setPositionFromLT(this, saveNode[i], x, winHeight);
			
			imgProfileBG[i] = CDESprite.sprite_2(String.format("Save%02d", i + 1));
			Common.setPositionFromLT(this, imgProfileBG[i], 5, 44);
			saveNode[i].addChild(imgProfileBG[i], 0);
			
			imgProfile[i] = CDESprite.sprite_2("Photo");
			Common.setPositionFromLT(this, imgProfile[i], 21, 62);
			saveNode[i].addChild(imgProfile[i], 1);
			
			// Starts empty; UpdateSaveSlotDisplay fills it with the slot's stage.
			lblStage[i] = CDELabelAtlas.label("", LargeNumberFS, 14, 20, 2, '0');
			Common.setPositionFromLT(this, lblStage[i], 78, 91);
			saveNode[i].addChild(lblStage[i], 1);
			
			// Named per slot so setDisplayFrame can find it again by name. The frames are added in
			// Easy, Normal, Hard order, so the difficulty value picks the frame index.
			aniDifficulty[i] = CCAnimation.animation(String.format("AniDifficulty%d", i), 1);			
			aniDifficulty[i].addFrame(CDESpriteFrame.spriteFrame("Easy"));
			aniDifficulty[i].addFrame(CDESpriteFrame.spriteFrame("Normal"));
			aniDifficulty[i].addFrame(CDESpriteFrame.spriteFrame("Hard"));
			imgDifficulty[i] = CDESprite.sprite();
			imgDifficulty[i].addAnimation(aniDifficulty[i]);
			
			Common.setPositionFromLT(this, imgDifficulty[i], 84, 140);
			saveNode[i].addChild(imgDifficulty[i], 1);
			
			lblScore[i] = CDELabelAtlas.label("", LargeNumberFS, 14, 20, 2, '0');
			Common.setPositionFromLT(this, lblScore[i], 84, 191);
			lblScore[i].setAnchorPoint(0.5f, 0.5f);
			saveNode[i].addChild(lblScore[i], 1);
			
			btnNewGame[i] = CDEScaleButton.button_2("NewGame_Button");
			Common.setPositionFromLT(this, btnNewGame[i], 36, 229);
			saveNode[i].addChild(btnNewGame[i], 1);
			
			btnLoad[i] = CDEScaleButton.button_2("Load_Button");
			Common.setPositionFromLT(this, btnLoad[i], 17, 228);
			saveNode[i].addChild(btnLoad[i], 1);
			
			btnDelete[i] = CDEScaleButton.button_2("Delete_Button");
			Common.setPositionFromLT(this, btnDelete[i], 82, 228);
			saveNode[i].addChild(btnDelete[i], 1);
			
			btnNewGame[i].setDelegate(getControlHandler());
			btnLoad[i].setDelegate(getControlHandler());
			btnDelete[i].setDelegate(getControlHandler());
		}
		
		btnBack = CDEScaleButton.button_2("Back_Button");
		Helper.setPositionFromLTAlignRB(this, btnBack, 369, 284);
		uiNode.addChild(btnBack, 1);
		
		btnBack.setDelegate(getControlHandler());
        
		// Slots are filled before the slide-in starts, so they arrive already showing their data.
		UpdateSaveSlotDisplay();
		
		// Starts the chained slide-in; touch is switched on by EnableButtons when the chain ends.
		MoveSaveNode1();
	}

	void onSceneActive() {
		
	}
	
	void UpdateSaveSlotDisplay() {
		for (int i = 0; i < Define.NUM_SAVE_SLOT; ++i) {
			GameSaveSlot CurSlot = SaveDataControl.sharedSaveDataControl().GetSlot(i);
			// Saved slot: show its stage, score and difficulty frame, enable Load and Delete, and
			// hide the placeholder photo and New Game.
			if (CurSlot.haveSaved) {
				lblStage[i].setString(String.format("%d", CurSlot.stage));
				lblScore[i].setString(String.format("%d", CurSlot.score));
				// getValue() is used as an index into the Easy, Normal, Hard frames added in the
				// constructor.
				imgDifficulty[i].setDisplayFrame(
						String.format("AniDifficulty%d", i),
						CurSlot.difficulty.getValue());
				btnLoad[i].setIsTouchEnabled(true);
				btnDelete[i].setIsTouchEnabled(true);
				imgProfile[i].setVisible(false);
				btnNewGame[i].setVisible(false);
				btnNewGame[i].setIsTouchEnabled(false);
			} else {
				lblStage[i].setVisible(false);
				lblScore[i].setVisible(false);
				imgDifficulty[i].setVisible(false);
				btnLoad[i].setIsTouchEnabled(false);
				btnDelete[i].setIsTouchEnabled(false);
				btnLoad[i].setVisible(false);
				btnDelete[i].setVisible(false);
				imgProfile[i].setVisible(true);
				btnNewGame[i].setVisible(true);
				btnNewGame[i].setIsTouchEnabled(true);
			}
		}

	}
	
	void MoveSaveNode1() {
		// Waits 1 s, slides slot 0 left by one screen over 0.5 s, then calls MoveSaveNode2. The
		// timeline is slot 0 at 1.0–1.5 s, slot 1 at 1.5–2.0 s, slot 2 at 2.0–2.5 s, and touch is
		// enabled at 2.5 s.
		CCAction MoveInAction = CCSequence.actions(
				CCDelayTime.action_3(1), 
				CCMoveBy.action_3(0.5f, CGPoint.ccp(-winWidth, 0)),
				CCCallFunc.action(this, "MoveSaveNode2"));
		saveNode[0].runAction(MoveInAction);
	}
	
	/**
	 * Called by CCCallFunc using the method name string, so the name must match that string
	 * exactly.
	 */
	public void MoveSaveNode2() {
		CCAction MoveInAction = CCSequence.actions(
				CCMoveBy.action_3(0.5f, CGPoint.ccp(-winWidth, 0)),
				CCCallFunc.action(this, "MoveSaveNode3"));
		saveNode[1].runAction(MoveInAction);
	}
	
	/**
	 * Last slide, for slot 2; it ends by calling EnableButtons through the same name lookup.
	 */
	public void MoveSaveNode3() {
		CCAction MoveInAction = CCSequence.actions(
				CCMoveBy.action_3(0.5f, CGPoint.ccp(-winWidth, 0)),
				CCCallFunc.action(this, "EnableButtons"));
		saveNode[2].runAction(MoveInAction);
	}
	
	/**
	 * Reached only through the slide-in chain, so taps are ignored while the slots are still
	 * moving.
	 */
	public void EnableButtons() {
		setIsTouchEnabled(true);
	}
	
	
	/**
	 * Slot waiting for delete confirmation; the dialog's Yes handler reads it later, after this
	 * click handler has returned.
	 */
	int clickDeletedButton;
	@Override
	public void onControlClicked(CDEControl control) {
		for (int i = 0; i < Define.NUM_SAVE_SLOT; ++i) {
			// New Game and Load both call LoadGame with the slot index.
			if (control == btnLoad[i] || control == btnNewGame[i]) {
				MainGameLogic.sharedMainGameLogic().LoadGame(i);
			} else if (control == btnDelete[i]) {
				GameSaveSlot CurSlot = SaveDataControl.sharedSaveDataControl().GetSlot(i);
				// Deleting is only offered for a saved slot; the index is stored before the dialog
				// opens because the listener reads this field.
				if (CurSlot.haveSaved) {
					clickDeletedButton = i;
					promptDelete();
				}
				break;
			}
		}
		
		// Back returns to the main menu scene.
		if (control == btnBack)
			GameControl.sharedGameControl().ReplaceScene(GameControl.SceneType.MainMenuSceneType);
	}

	void promptDelete() {
		// Both dialog handlers turn touch back on, so the layer stays blocked only while the
		// dialog is open.
		setIsTouchEnabled(false);
        
        CCDirector.sharedDirector().getActivity().runOnUiThread(new Runnable() 
        {
            @Override
        	public void run()
        	{
                AlertDialog.Builder builder = new AlertDialog.Builder(CCDirector.sharedDirector().getActivity());
                builder.setTitle(R.string.alertdialog_delete_save_title)
                	   .setMessage(R.string.alertdialog_delete_save_message)
                       .setCancelable(false)
                       .setPositiveButton(R.string.alertdialog_delete_save_yes, 
                       		new DialogInterface.OnClickListener() {
                        	   public void onClick(DialogInterface dialog, int id) {
                        		   // Deleting clears haveSaved and stores the slot. The slot's stage,
                        		   // score and difficulty are left as they were.
                        		   SaveDataControl.sharedSaveDataControl().
                        		   		GetSlot(clickDeletedButton).haveSaved = false;
                        		   SaveDataControl.sharedSaveDataControl().GetSlot(clickDeletedButton).SaveFile();
                        		   
                        		   // Refreshing the display after the delete shows New Game for
                        		   // the cleared slot and disables Load and Delete.
                        		   UpdateSaveSlotDisplay();
                        		   
                                   setIsTouchEnabled(true);
                               }
                           })
                       .setNegativeButton(R.string.alertdialog_delete_save_no, 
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
