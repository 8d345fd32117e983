/*
 * Loads soldier stats from a CSV and builds a hit rectangle for each soldier type, once, when the
 * shared instance is first requested, and then serves both by type. SoldierData is indexed
 * [type][level - 1][ability], and GetSoldierData takes a 1-based level and subtracts one. Each
 * type's detect lines are the four edges of a rectangle around the soldier's origin.
 */
package com.fenbenia.AvatarOfWar;

import com.fenbenia.AvatarOfWar.GameObject.DetectLine;
import com.fenbenia.framework.CSVReader;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.cocos2d.types.CGPoint;

public class GameDataControl {
	/**
	 * The CSV read and rectangle building happen here, so the first sharedGameDataControl call
	 * does all the loading while it holds the class lock.
	 */
	protected GameDataControl() {
		
		synchronized (GameDataControl.class) {
			initData();
		}
	}
	
	static GameDataControl sharedGameDataControl = null;
	
	public static GameDataControl sharedGameDataControl() {
		synchronized (GameDataControl.class) {
			if (sharedGameDataControl == null) {
				sharedGameDataControl = new GameDataControl();
			}
			return sharedGameDataControl;
		}
	}
	
	/**
	 * A CSV row whose type or level falls outside these bounds throws
	 * ArrayIndexOutOfBoundsException. Any type and level combination with no row stays all zero.
	 */
	float[][][] SoldierData = new float[Define.TOTAL_SOLDIER_TYPE][Define.MAX_SOLDIER_LEVEL][Define.TOTAL_SOLDIER_ABILITY];
	ArrayList<DetectLine>[] SoldierDetectLine = (ArrayList<DetectLine>[]) new ArrayList[Define.TOTAL_SOLDIER_TYPE];
	
	void initData() {
		initSoldierData();
		initDetectLine();
	}
	void initSoldierData() {
		
		CSVReader reader = CSVReader.reader(Define.SoldierData_csv, Charset.defaultCharset(), ",");
		reader.read();
		
		int Rows = reader.getRowCount();
		for (int i = 0; i < Rows; i++) {
			int Type = reader.getInt(i, 0);
			// The CSV level is 1-based. It is stored at a 0-based index and written back as
			// 1-based in the SOLDIER_LEVEL slot.
			int Level = reader.getInt(i, 1) - 1;
			SoldierData[Type][Level][Define.SoldierAbility.SOLDIER_TYPE.getIndex()] = Type;
			SoldierData[Type][Level][Define.SoldierAbility.SOLDIER_LEVEL.getIndex()] = Level + 1;
			SoldierData[Type][Level][Define.SoldierAbility.SOLDIER_HP.getIndex()] = reader.getFloat(i, 2);
			SoldierData[Type][Level][Define.SoldierAbility.SOLDIER_POWER.getIndex()] = reader.getFloat(i, 3);
			// Column 4 is stored as its reciprocal, so 0.5 becomes 2.0. A 0 gives Infinity,
			// because this is float division.
			SoldierData[Type][Level][Define.SoldierAbility.SOLDIER_ATTACK_SPEED.getIndex()] = 1.0f / reader.getFloat(i, 4);
			SoldierData[Type][Level][Define.SoldierAbility.SOLDIER_ATTACK_RANGE.getIndex()] = reader.getFloat(i, 5);
			SoldierData[Type][Level][Define.SoldierAbility.SOLDIER_MOVE_SPEED.getIndex()] = reader.getFloat(i, 6);
			SoldierData[Type][Level][Define.SoldierAbility.SOLDIER_COOLDOWN_TIME.getIndex()] = reader.getFloat(i, 7);
			SoldierData[Type][Level][Define.SoldierAbility.SOLDIER_CREATE_COST.getIndex()] = reader.getFloat(i, 8);
			// The kill reward is tripled on load, so a CSV value of 10 becomes 30.
			SoldierData[Type][Level][Define.SoldierAbility.SOLDIER_KILLED_MONEY.getIndex()] = reader.getFloat(i, 9) * 3;
			SoldierData[Type][Level][Define.SoldierAbility.SOLDIER_KILLED_SCORE.getIndex()] = reader.getFloat(i, 10);
			SoldierData[Type][Level][Define.SoldierAbility.SOLDIER_UPGRADE_COST.getIndex()] = reader.getFloat(i, 11);
		}
	}
	
	public float GetSoldierData(Define.SoldierType Type, int Level, Define.SoldierAbility ability) {
		// Level must be 1 to MAX_SOLDIER_LEVEL; 0 gives index -1 and throws.
		return SoldierData[Type.getIndex()][Level-1][ability.getIndex()];
	}
	
	/**
	 * Adds four lines in this order: left edge, bottom edge, right edge, top edge. Vertical lines
	 * start at a bottom corner with length maxY - minY, and horizontal lines start at the left
	 * side with length maxX - minX. For example, (-30, -30, 30, 30) gives four lines of length 60.
	 */
	void CREATE_DETECT_RECT(List<DetectLine> storeObject, float minX, float minY, float maxX, float maxY)
	{
	    CGPoint p1 = CGPoint.ccp(minX, minY);
	    CGPoint p2 = CGPoint.ccp(maxX, minY);
	    
	    DetectLine tempDetectLine = new DetectLine(DetectLine.DetectType.Vertical, p1, maxY - minY);
	    storeObject.add(tempDetectLine);
	    tempDetectLine = new DetectLine(DetectLine.DetectType.Horizontal, CGPoint.ccp(minX, minY), maxX - minX);
	    storeObject.add(tempDetectLine);
	    tempDetectLine = new DetectLine(DetectLine.DetectType.Vertical, p2, maxY - minY);
	    storeObject.add(tempDetectLine);
	    tempDetectLine = new DetectLine(DetectLine.DetectType.Horizontal, CGPoint.ccp(minX, maxY), maxX - minX);
	    storeObject.add(tempDetectLine);
	}
	
	/**
	 * Every type gets an empty list first, but only types 0 to 4 get a rectangle, so any higher
	 * type keeps an empty list.
	 */
	void initDetectLine() {
		for (int i = 0; i < Define.TOTAL_SOLDIER_TYPE; i++) {
			SoldierDetectLine[i] = new ArrayList<DetectLine>();
		}
		CREATE_DETECT_RECT(SoldierDetectLine[0], -30.0f, -30.f, 30.0f, 30.0f);
		CREATE_DETECT_RECT(SoldierDetectLine[1], -50.0f, -30.f, 50.0f, 10.f);
		CREATE_DETECT_RECT(SoldierDetectLine[2], -30.0f, -30.f, 40.0f, 30.0f);
		CREATE_DETECT_RECT(SoldierDetectLine[3], -40.0f, -40.f, 40.0f, 40.0f);
		CREATE_DETECT_RECT(SoldierDetectLine[4], -30.0f, -50.f, 30.0f, 50.0f);
		
	}
	
	/**
	 * Returns the stored list itself, not a copy, so any change a caller makes is seen by every
	 * later caller.
	 */
	List<DetectLine> GetSoldierDetectLine(int Type) {
		return SoldierDetectLine[Type];
	}

}
