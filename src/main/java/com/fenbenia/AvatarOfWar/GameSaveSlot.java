/*
 * Keeps one numbered save slot and moves its data in two directions. SaveSlot copies the live
 * game's difficulty, stage, money, score and per-item skill levels out of the shared game objects,
 * and LoadSlot pushes them back. SaveFile and LoadFile move the same fields to and from the app's
 * private SharedPreferences, under keys prefixed with the slot index. To store a running game,
 * SaveSlot must fill the fields before SaveFile writes them; to resume, LoadFile must read them
 * before LoadSlot applies them.
 */
package com.fenbenia.AvatarOfWar;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenbenia.framework.CDEFramework;
import com.fenbenia.framework.SoundMgr;

public class GameSaveSlot {
	/**
	 * Stored as its own key so LoadFile can tell an empty slot from a saved one; SaveSlot sets it
	 * true.
	 */
	boolean haveSaved = false;
	int index;
	
	//game setting
	boolean isSEOn;
	boolean isBGMOn;
	boolean isVibrateOn;
	Define.GameDifficulty difficulty;
	
	//game status
	int stage;
	int money;
	int score;
	/**
	 * Both arrays are indexed by UpgradeItem.getIndex(), which must stay below TOTAL_UPGRADE_TYPE.
	 */
	int[] skillLevel = new int[Define.TOTAL_UPGRADE_TYPE];
	int[] enemySkillLevel = new int[Define.TOTAL_UPGRADE_TYPE];
	
	public GameSaveSlot(int slotIndex) {
		index = slotIndex;
	}
	
	/**
	 * The sound flags are refreshed from SoundMgr first, so the stored values follow the current
	 * sound settings, not whatever LoadFile last read.
	 */
	void SaveFile() {
	    isBGMOn = SoundMgr.sharedSoundMgr().isBGMOn();
		isSEOn = SoundMgr.sharedSoundMgr().isSEOn();
		
		Context mContext = CDEFramework.getContext();
		SharedPreferences gameSettings = mContext.getSharedPreferences(mContext.getString(R.string.preferences_name), Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = gameSettings.edit();
    	String tmp;
    	
    	// Keys carry the slot index in two digits, e.g. index 3 gives Slot03_HaveSave, which keeps
    	// each slot's entries apart in the one preferences file.
    	tmp = String.format("Slot%02d_HaveSave", index);
    	mEditor.putBoolean(tmp, haveSaved);
    	tmp = String.format("Slot%02d_SEOn", index);
    	mEditor.putBoolean(tmp, isSEOn);
        tmp = String.format("Slot%02d_BGMOn", index);
		mEditor.putBoolean(tmp, isBGMOn);
		tmp = String.format("Slot%02d_VibrateOn", index);
		mEditor.putBoolean(tmp, isVibrateOn);
		tmp = String.format("Slot%02d_Difficulty", index);
		// With no difficulty set, this key is not written, so any value stored earlier stays.
		if (difficulty != null) mEditor.putString(tmp, difficulty.toString());
		tmp = String.format("Slot%02d_Stage", index);
		mEditor.putInt(tmp, stage);
		tmp = String.format("Slot%02d_Money", index);
		mEditor.putInt(tmp, money);
    	tmp = String.format("Slot%02d_Score", index);
    	mEditor.putInt(tmp, score);
		
		// Skill keys add a two-digit item number, e.g. Slot03_Skill05.
		for(int i = 0; i < Define.TOTAL_UPGRADE_TYPE; i++) {
			tmp = String.format("Slot%02d_Skill%02d", index,i);
			mEditor.putInt(tmp, skillLevel[i]);
			tmp = String.format("Slot%02d_EnemySkill%02d", index,i);
			mEditor.putInt(tmp, enemySkillLevel[i]);
		}
		
		mEditor.commit();
	}
	
	void LoadFile() {
		Context mContext = CDEFramework.getContext();
		SharedPreferences gameSettings = mContext.getSharedPreferences(mContext.getString(R.string.preferences_name), Context.MODE_PRIVATE);
		String tmp;
		
		tmp = String.format("Slot%02d_HaveSave", index);
		haveSaved = gameSettings.getBoolean(tmp, false);
		
		// For a slot with nothing saved, the remaining fields keep their current values and are
		// not reset to defaults.
		if (!haveSaved) return;
		
		tmp = String.format("Slot%02d_SEOn", index);
		isSEOn = gameSettings.getBoolean(tmp, true);
        tmp = String.format("Slot%02d_BGMOn", index);
		isBGMOn = gameSettings.getBoolean(tmp, true);
		tmp = String.format("Slot%02d_VibrateOn", index);
		isVibrateOn = gameSettings.getBoolean(tmp, true);
		tmp = String.format("Slot%02d_ShuffleOn", index);
		tmp = String.format("Slot%02d_Difficulty", index);
		// valueOf needs the stored text to be an exact GameDifficulty constant name; a missing key
		// falls back to NORM.
		difficulty = Define.GameDifficulty.valueOf(gameSettings.getString(tmp, Define.GameDifficulty.NORM.toString()));
		tmp = String.format("Slot%02d_Stage", index);
		// Missing keys fall back to stage 1, zero money and score, and level 1 for every skill.
		stage = gameSettings.getInt(tmp, 1);
		tmp = String.format("Slot%02d_Money", index);
		money = gameSettings.getInt(tmp, 0);
		tmp = String.format("Slot%02d_Score", index);
		score = gameSettings.getInt(tmp, 0);
		
		for(int i = 0; i < Define.TOTAL_UPGRADE_TYPE; i++) {
			tmp = String.format("Slot%02d_Skill%02d",index,i);
			skillLevel[i] = gameSettings.getInt(tmp, 1);
			tmp = String.format("Slot%02d_EnemySkill%02d", index,i);
			enemySkillLevel[i] = gameSettings.getInt(tmp, 1);
		}
	}
	
	void SaveSlot() {
		MainGameLogic gameLogic = MainGameLogic.sharedMainGameLogic();
		
		haveSaved = true;
		difficulty = GameControl.sharedGameControl().difficulty;
		stage = gameLogic.Stage;
		money = gameLogic.Money;
		score = gameLogic.Score;
		for(Define.UpgradeItem item : Define.UpgradeItem.values()) {
        	int i = item.getIndex();
        	skillLevel[i] = gameLogic.GetSkillLevel(item);
        	enemySkillLevel[i] = gameLogic.GetEnemySkillLevel(item);
		}
	}
	
	/**
	 * Sound and vibrate flags are not applied here; only difficulty, progress and skill levels
	 * reach the game objects, and difficulty is set in both GameControl and MainGameLogic.
	 */
	void LoadSlot() {
		MainGameLogic gameLogic = MainGameLogic.sharedMainGameLogic();
		
		GameControl.sharedGameControl().difficulty = difficulty;
		gameLogic.difficulty = difficulty;
		gameLogic.Stage = stage;
		gameLogic.Money = money;
		gameLogic.Score = score;
		for(Define.UpgradeItem item : Define.UpgradeItem.values()) {
        	gameLogic.SetSkillLevelAtLoadGame(item, skillLevel[item.getIndex()]);
        	gameLogic.SetEnemySkillLevelAtLoadGame(item, enemySkillLevel[item.getIndex()]);
		}
	}
}
