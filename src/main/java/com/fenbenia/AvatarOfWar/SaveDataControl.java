/*
 * Lazily created shared holder of one save slot per index, forwarding save and load calls to every
 * slot or to one chosen slot.
 */
package com.fenbenia.AvatarOfWar;

public class SaveDataControl {

	static SaveDataControl sharedSaveDataControl = null;
	
	GameSaveSlot slots[] = new GameSaveSlot[Define.NUM_SAVE_SLOT];

	/**
	 * The class lock makes sure only one instance is created even if threads race.
	 */
	public static SaveDataControl sharedSaveDataControl(){
		synchronized (SaveDataControl.class){
			if(sharedSaveDataControl == null){sharedSaveDataControl = new SaveDataControl();} 
			return sharedSaveDataControl;
		}
	}

	protected SaveDataControl(){
		synchronized (SaveDataControl.class){			
			for(int i=0; i<Define.NUM_SAVE_SLOT; i++){
				slots[i] = new GameSaveSlot(i); 
			} 
			
		}
	}
	
	void SaveGame(){
		for(int i=0; i<Define.NUM_SAVE_SLOT; i++){ 
			slots[i].SaveFile(); 
		}
	}
	
	void LoadGame(){
		for(int i=0; i<Define.NUM_SAVE_SLOT; i++){ 
			slots[i].LoadFile(); 
		}
	}
	
	void SaveSlot(int Index){
		slots[Index].SaveSlot();
	}
	
	void LoadSlot(int Index){
		slots[Index].LoadSlot();
	}
	
	/**
	 * Indexes run from 0 to below Define.NUM_SAVE_SLOT; anything else throws
	 * ArrayIndexOutOfBoundsException.
	 */
	GameSaveSlot GetSlot(int Index){
		return slots[Index];
	}
	
	boolean HaveSlotSaved(int Index){
		return slots[Index].haveSaved ;
	}
}
