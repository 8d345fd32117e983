/*
 * Shows the eight-row high-score table for one difficulty and, after a game, fits a new score into
 * it and asks the player for a name. The constructor builds the backdrop, the buttons and one name
 * label and one score label per row. Every row sits inside root, so the rows can scroll together.
 * showRankingWithSign previews the new score in place and scrolls its row up,
 * showRankingAnimFinished opens a text field, submitting it stores the record, SignFinished
 * scrolls back and enterRankingAnimFinished saves and re-enables touch. currentNameLbl,
 * currentScore and ShiftedDelta carry state between these steps.
 */
package com.fenbenia.AvatarOfWar;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.fenbenia.framework.CDEControl;
import com.fenbenia.framework.CDELabel;
import com.fenbenia.framework.CDESprite;
import com.fenbenia.framework.CDEUILayer;
import com.fenbenia.framework.Common;
import com.fenbenia.framework.SoundMgr;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class RankingLayer extends CDEUILayer {
	
	/**
	 * Typed names longer than this are cut to their first 12 characters before they are stored.
	 */
	static final int INPUT_NAME_MAX_LENGTH = 12;
	/**
	 * Vertical gap between rows, and also the distance root scrolls per rank when a new score is
	 * shown.
	 */
	private static final int LINE_SEPARATION = 25;

	/**
	 * Parent of the record background and all row labels, moved as one block to bring the new row
	 * into view; the other backdrop pieces are added to the layer itself and stay still.
	 */
	CCNode root;
	
	CDESprite imgBG;
	CDESprite imgBGTopLine, imgBGBottomLine, imgBGPaper;
	CDESprite imgRecordBG;
	CDESprite imgTitle;

	CDEScaleButton btnQuit;
	CDEScaleButton btnEasy;
	CDEScaleButton btnNormal;
	CDEScaleButton btnHard;
	CDEScaleButton btnWorldRanking;
	
	/**
	 * Indexed by rank, with 0 at the top; filled in the constructor and rewritten by
	 * updateRankingTable and showRankingWithSign.
	 */
	CDELabel ScoreList[] = new CDELabel[RankingLogic.MAX_NUM_RECORDS];
	CDELabel NameList[] = new CDELabel[RankingLogic.MAX_NUM_RECORDS];
	
	/**
	 * Score waiting for a name, set by showRankingWithSign and stored when the name is submitted.
	 */
	int currentScore;
	/**
	 * Label of the row being signed; SignFinished writes the final name into it.
	 */
	CDELabel currentNameLbl;
	/**
	 * How far root was scrolled up, so SignFinished can move it back by exactly that much.
	 */
	int ShiftedDelta;
	
	public RankingLayer()
	{
		super();
		
		setIsTouchEnabled(true);
		
		SoundMgr.sharedSoundMgr().playBGM(Define.BGM_MainMenu);

		RankingLogic.sharedRankingLogic(); // initialize RankingLogic before creating records
		
		root = CCNode.node();
		addChild(root,20);
		
		imgBG = CDESprite.sprite_2("Map_BG_01_001");
		imgBG.setPosition(CGPoint.ccp(1024f, 160f));
		addChild(imgBG, 0);
		
		imgBGTopLine = CDESprite.sprite_2("main_bg_01");
		Common.setPositionAlignCenterTop(this, imgBGTopLine);
		addChild(imgBGTopLine, 1);
		
		imgBGBottomLine = CDESprite.sprite_2("main_bg_06");
		Common.setPositionAlignCenterBottom(this, imgBGBottomLine);
		addChild(imgBGBottomLine, 1);
		
		imgBGPaper = CDESprite.sprite_2("ranking_bg_01");
		Common.setPositionAlignCenterYFromTop(this, imgBGPaper, 36);
		addChild(imgBGPaper, 2);
		
		imgRecordBG = CDESprite.sprite_2("ranking_bg_02");
		Common.setPositionAlignCenterYFromTop(this, imgRecordBG, 55);
		root.addChild(imgRecordBG, 3);
		
		imgTitle = CDESprite.sprite_2("ranking_tit_01");
		Helper.setPositionFromLTAlignRB(this, imgTitle, 5, 3);
		addChild(imgTitle, 2);
		
		btnQuit = CDEScaleButton.button_2("option_back");
		Helper.setPositionFromLTAlignRB(this, btnQuit, 395, 282);
		addChildControl(btnQuit, 5);
		
		btnEasy = CDEScaleButton.button_2("ranking_easy");
		Helper.setPositionFromLTAlignRB(this, btnEasy, 231, 10);
		addChildControl(btnEasy, 5);
		
		btnNormal = CDEScaleButton.button_2("ranking_normal");
		Helper.setPositionFromLTAlignRB(this, btnNormal, 302, 10);
		addChildControl(btnNormal, 5);

		btnHard = CDEScaleButton.button_2("ranking_hard");
		Helper.setPositionFromLTAlignRB(this, btnHard, 412, 10);
		addChildControl(btnHard, 5);

		for(int i=0; i<RankingLogic.MAX_NUM_RECORDS; i++)
		{
			// X of the record background's left edge (reference point minus anchor offset),
			// shifted 78 to the left, so the columns follow that image wherever it is placed; it
			// does not depend on i.
			float offset = -78f + imgRecordBG.getPositionRef().x - imgRecordBG.getAnchorPointInPixels().x;
			CDELabel nameLabel = CDELabel.makeLabel_2("NAME NAME", CGSize.make(100f,20f), CCLabel.TextAlignment.LEFT,
					null, 14f);
			nameLabel.setAnchorPoint(0f,0f);
			root.addChild(nameLabel,10);
			// Row 0 sits highest and each later row 25 lower: i=0 gives y=241, and i=7 gives y=66.
			nameLabel.setPosition(CGPoint.ccp(130f + offset, LINE_SEPARATION*(7-i)+66));
			nameLabel.setColor(ccColor3B.ccc3(0xff, 0xff, 0xff));

			CDELabel scoreLabel = CDELabel.makeLabel_2("SCORE", CGSize.make(150f,20f), CCLabel.TextAlignment.RIGHT,
					null, 14f);
			scoreLabel.setAnchorPoint(0f,0f);
			root.addChild(scoreLabel,10);
			scoreLabel.setPosition(CGPoint.ccp(122f + offset, LINE_SEPARATION*(7-i)+66));
			scoreLabel.setColor(ccColor3B.ccc3(0xff, 0xff, 0xff));

			NameList[i] = nameLabel;
			ScoreList[i] = scoreLabel;	
		}
		
		// Opens on the difficulty last chosen in GameControl.
		updateRankingTable(GameControl.sharedGameControl().difficulty);
	}
	
	void quit()
	{
		// When the layer stands alone in a scene, leaving means switching to the main menu; when
		// it is embedded in another UI layer, it only hides itself and hands touch input back to
		// that layer.
		if(parent_ instanceof CCScene)
		{
			GameControl.sharedGameControl().ReplaceScene(GameControl.SceneType.MainMenuSceneType);
		}
		else if(parent_ instanceof CDEUILayer)
		{
			setVisible(false);
			setIsTouchEnabled(false);
			((CDEUILayer)parent_).setIsTouchEnabled(true);
		}
	}
	
	/**
	 * Hides the button for the difficulty being shown, leaving the other two to switch to, then
	 * refreshes every row from RankingLogic's table for that difficulty.
	 */
	void updateRankingTable(Define.GameDifficulty difficulty)
	{	
		btnEasy.setVisible(true);
		btnNormal.setVisible(true);
		btnHard.setVisible(true);
		
		switch(difficulty)
		{
		case EASY:
				btnEasy.setVisible(false);
				break;			
		case NORM:
				btnNormal.setVisible(false);		
				break;			
		case HARD:
				btnHard.setVisible(false);		
				break;
		}
		
		
		String tmpString = null;
		for(	int idx=0; 
				idx<RankingLogic.MAX_NUM_RECORDS;
				idx++ )
		{
			tmpString = RankingLogic.sharedRankingLogic().GetRankNumber(idx,difficulty).name;
			NameList[idx].setString(tmpString);
			int tmpScore = RankingLogic.sharedRankingLogic().GetRankNumber(idx,difficulty).score;
			tmpString = String.format("%d", tmpScore);
			ScoreList[idx].setString(tmpString);
		}		
	}
	
	/**
	 * Previews the table with score inserted but does not change RankingLogic yet. Rows above the
	 * insertion index keep their records, and the row at the index shows the new score with a
	 * blank name. Each lower row shows the record one place above it, so the old last record drops
	 * off.
	 */
	void showRankingWithSign(int score,Define.GameDifficulty diff)
	{
		// disable input
		setIsTouchEnabled(false);
		
		MainGameLogic.sharedMainGameLogic().IsSubmitScore = true;
		
		// make the ranking table visible
		setVisible(true);
		// Kept so showWithSign can replay this screen with the same score.
		RankingLogic.sharedRankingLogic().curScore = score;
		
		int i;
		// Ranges from 0 to MAX_NUM_RECORDS; the maximum means the score does not place and no row
		// is blanked.
		int record_idx = RankingLogic.sharedRankingLogic().ScoreInRanking(score,diff);
		for( i = 0; i < record_idx; i++)
		{
			RankingLogic.PlayerRecord tmpRecord = RankingLogic.sharedRankingLogic().GetRankNumber(i,diff);
			NameList[i].setString(tmpRecord.name);
			String tmpString = String.format("%d", tmpRecord.score);
			ScoreList[i].setString(tmpString);
		}

		for( i = record_idx+1; i < RankingLogic.MAX_NUM_RECORDS; i++)
		{
			RankingLogic.PlayerRecord tmpRecord = RankingLogic.sharedRankingLogic().GetRankNumber(i-1,diff);
			NameList[i].setString(tmpRecord.name);
			String tmpString = String.format("%d", tmpRecord.score);
			ScoreList[i].setString(tmpString);
		}

		if(record_idx < RankingLogic.MAX_NUM_RECORDS)
		{
			// make the label blank
			NameList[record_idx].setString(" ");
			String tmpString = String.format("%d", score);
			ScoreList[record_idx].setString(tmpString);
			currentNameLbl = NameList[record_idx];
			currentScore = score;
			
			// Equals the 25f*record_idx used in the move below while LINE_SEPARATION is 25, and is
			// what SignFinished later undoes.
			ShiftedDelta = record_idx*LINE_SEPARATION;
			
			root.setPosition(CGPoint.ccp(0f,0f));

			// After a pause, scrolls the rows up so the new row lands where row 0 sits: for
			// record_idx=3 the row starts at y=166 and moves 75 up to 241 over 0.9 s, while at
			// index 0 the move takes no time. Name entry opens when the sequence ends.
			root.runAction(CCSequence.actions(
					CCDelayTime.action_3(2.5f),
					CCMoveBy.action_3(0.3f*record_idx, CGPoint.ccp(0f,25f*record_idx)),
					CCDelayTime.action_3(0.5f),
					CCCallFunc.action(this,"showRankingAnimFinished")
			));
		}
		else
		{
			// A score that does not place skips naming and goes straight to saving and re-enabling
			// touch.
			enterRankingAnimFinished();
		}
	}
	
	/**
	 * Called by name through CCCallFunc, so it must stay public and keep its name.
	 */
	public void showRankingAnimFinished()
	{
		// Shows the signature field and waits for its submit action; the record is only inserted
		// once the player confirms.
		EditText et = GameControl.sharedGameControl().showSignatureLayout();
		et.setOnEditorActionListener(
				new TextView.OnEditorActionListener() {         
		        @Override
		        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		            // IME actions may arrive with a null event, so either the Done action or a
		            // non-null Enter key submits the name.
		            if (actionId == EditorInfo.IME_ACTION_DONE ||
		                            (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
		            	// disable edittext
		            	v.setEnabled(false);

		            	// Empty input becomes a single space, matching the blank placeholder row,
		            	// and longer input is trimmed to INPUT_NAME_MAX_LENGTH.
		            	String tmpstring = v.getText().toString();
		            	if(tmpstring.length() == 0)
		            	{
		            		tmpstring = " ";
		            	}
		            	else if(tmpstring.length() > INPUT_NAME_MAX_LENGTH)
		            	{
		            		tmpstring = tmpstring.substring(0, INPUT_NAME_MAX_LENGTH);
		            	}

		            	// Inserts at GameControl's current difficulty with the score kept in
		            	// currentScore; RankingLogic shifts the lower records down itself.
		            	RankingLogic.sharedRankingLogic()
		            		.InsertRecord(tmpstring, currentScore,
		            		GameControl.sharedGameControl().difficulty);
		            	
		            	SignFinished(tmpstring);
		            	return true;
		            } else {
		                return false;
		            }
		        }
		    });
	}
	
	/**
	 * Shows the chosen name and hides the text field, then after two seconds scrolls root back
	 * down by ShiftedDelta before saving.
	 */
	void SignFinished(String tmpstring)
	{
		currentNameLbl.setString(tmpstring);
		GameControl.sharedGameControl().hideSignatureLayout();
		root.runAction(CCSequence.actions(
				CCDelayTime.action_3(2.0f),
				CCMoveBy.action_3(1.0f,CGPoint.ccp(0f,-ShiftedDelta)),
				CCCallFunc.action(this,"enterRankingAnimFinished")
		));
	}
	
	/**
	 * Runs last on both paths of showRankingWithSign: it writes every table to storage and only
	 * then lets the player use the buttons again. It is public because CCCallFunc reaches it by
	 * name.
	 */
	public void enterRankingAnimFinished()
	{
		RankingLogic.sharedRankingLogic().saveRanking();
		
		setIsTouchEnabled(true);
	}
	
	/**
	 * Replays the naming flow for the score last kept in RankingLogic.curScore, at GameControl's
	 * current difficulty.
	 */
	void showWithSign()
	{
		Define.GameDifficulty diff = GameControl.sharedGameControl().difficulty;
		
		int myscore = RankingLogic.sharedRankingLogic().curScore;
		showRankingWithSign(myscore,diff);
	}
	


	@Override
	public void onControlClicked(CDEControl control) {
		if(control == btnQuit) {
			// Touch goes off before quit, so no further taps are handled while the scene changes
			// or the layer hides.
			setIsTouchEnabled(false);
			quit();
		}
		else if(control == btnEasy) {
			updateRankingTable(Define.GameDifficulty.EASY);
		}
		else if(control == btnNormal) {
			updateRankingTable(Define.GameDifficulty.NORM);
		}
		else if(control == btnHard) {
			updateRankingTable(Define.GameDifficulty.HARD);
		}
	}
}
