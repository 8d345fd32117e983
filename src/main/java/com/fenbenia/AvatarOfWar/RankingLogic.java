/*
 * Keeps one shared, in-memory top-eight list per difficulty and stores each entry in its own
 * SharedPreferences file. Records are indexed by difficulty value and rank, highest score first.
 * The constructor fills them from storage, ScoreInRanking finds where a score would place,
 * InsertRecord shifts it in, and saveRanking writes everything back.
 */
package com.fenbenia.AvatarOfWar;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenbenia.framework.CDEFramework;

public class RankingLogic {
	static RankingLogic _sharedRankingLogic = null;
	
	public class PlayerRecord {
		String name;
		int score;
		
		public String getName() {
			return name;
		}

		public int getScore() {
			return score;
		}
	}
	
	public static final int MAX_NUM_RECORDS = 8;
	
	/**
	 * One row per difficulty, indexed by GameDifficulty.getValue(), so those values must lie in
	 * 0..2.
	 */
	PlayerRecord[][] recordList = {
			new PlayerRecord[MAX_NUM_RECORDS],
			new PlayerRecord[MAX_NUM_RECORDS],
			new PlayerRecord[MAX_NUM_RECORDS]
	};
	
	int curScore;
	
	/**
	 * Built when the first instance is created, so the framework context must already be available
	 * by then.
	 */
	final String RankingRecordPreferenceName = CDEFramework.getContext().getPackageName() + ".RankingRecord";
	
	public static RankingLogic sharedRankingLogic()
	{
	    synchronized(RankingLogic.class){	
	        if (_sharedRankingLogic == null) {
	            _sharedRankingLogic = new RankingLogic();
	        }
	        return _sharedRankingLogic;
	    }
	}

	protected RankingLogic()
	{
		synchronized(RankingLogic.class){
			for( int i=0; 
					i<Define.GameDifficultyCount; 
					i++ )
			{
				for(	int ii=0; 
						ii<RankingLogic.MAX_NUM_RECORDS; 
						ii++ )
				{
					recordList[i][ii] = new PlayerRecord();
				}
			}
			
			// Entries missing from storage fall back to the default name and to scores of 500, 450
			// and so on down to 150.
			loadRanking();
		}
	}

	void resetRanking()
	{
		for( int i=0; 
				i<Define.GameDifficultyCount; 
				i++ )
		{
			for(	int ii=0; 
					ii<RankingLogic.MAX_NUM_RECORDS; 
					ii++ )
			{
				// Defaults step down by 50 per rank, from 500 at rank 0 to 150 at rank 7; this
				// changes memory only until saveRanking runs.
				recordList[i][ii].score = 500
										- ii*50;
				recordList[i][ii].name = CDEFramework.getContext().getString(R.string.rankingrecord_default_name);
			}
		}
	}
	
	void saveRanking() {
		for(Define.GameDifficulty gameDifficulty : Define.GameDifficulty.values()) {
			for(int i=0; i < MAX_NUM_RECORDS; i++) {
				PlayerRecord playerRecord = recordList[gameDifficulty.getValue()][i];
				// One preference file per entry: rank 3 of a difficulty whose toString is EASY is
				// stored under the package name plus .RankingRecord_EASY_03, with keys name and
				// score.
				String preferenceName = String.format("%s_%s_%02d",RankingRecordPreferenceName,gameDifficulty.toString(), i);
				SharedPreferences preference = CDEFramework.getContext().getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = preference.edit();
				edit.putString("name", playerRecord.name);
				edit.putInt("score", playerRecord.score);
				// commit writes to disk synchronously, once per entry, on the calling thread.
				edit.commit();
			}
		}
	}
	
	void loadRanking() {
		for(Define.GameDifficulty gameDifficulty : Define.GameDifficulty.values()) {
			for(int i=0; i < MAX_NUM_RECORDS; i++) {
				PlayerRecord playerRecord = recordList[gameDifficulty.getValue()][i];
				String preferenceName = String.format("%s_%s_%02d",RankingRecordPreferenceName,gameDifficulty.toString(), i);
				SharedPreferences preference = CDEFramework.getContext().getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
				playerRecord.name = preference.getString("name", CDEFramework.getContext().getString(R.string.rankingrecord_default_name));
				playerRecord.score	= preference.getInt("score", 500
						- i*50);
			}
		}
	}
	
	PlayerRecord GetRankNumber(int Ranking,Define.GameDifficulty diff)
	{
		return recordList[diff.getValue()][Ranking];
	}
	
	int ScoreInRanking(int Score,Define.GameDifficulty diff)
	{
		int idx = diff.getValue();
		for( int i=0; 
				i<RankingLogic.MAX_NUM_RECORDS; 
				i++ )
		{
			// The strict comparison ranks a tie below the existing entry. With the default scores,
			// 450 returns 2, and 150 or less returns MAX_NUM_RECORDS.
			if(Score > recordList[idx][i].score)
				return i;
		}
		return RankingLogic.MAX_NUM_RECORDS;
	}
	
	/**
	 * Changes memory only; the caller saves later with saveRanking.
	 */
	void InsertRecord(String PlayerName, int Score,Define.GameDifficulty diff)
	{
		int recordNum = ScoreInRanking(Score,diff);
		
		if(recordNum < RankingLogic.MAX_NUM_RECORDS)
		{
			PlayerRecord tmpRecordList = new PlayerRecord();
			
			tmpRecordList.name = PlayerName;
			tmpRecordList.score = Score;

			PlayerRecord tmpRecord = tmpRecordList;
			int idx = diff.getValue();
			
			// shift lower records down by one, dropping the last
			for( int i=recordNum; 
					i<RankingLogic.MAX_NUM_RECORDS; 
					i++ )
			{
				PlayerRecord tmpRecord_2 = recordList[idx][i];
				recordList[idx][i] = tmpRecord;
				tmpRecord = tmpRecord_2;
			}
		}	
	}
}
