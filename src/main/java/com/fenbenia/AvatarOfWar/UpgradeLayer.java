/*
 * Builds and runs the upgrade screen that overlays the main game: a four-column grid of upgrade
 * buttons with level readouts, a detail panel for the picked item, a money readout, an upgrade
 * button and an OK button. ShowLayer resets the selection and refreshes levels and money from the
 * shared game logic. Taps reach onControlClicked, which picks an item (SetSelectedItemData), buys
 * an upgrade (UpgradeSkill) or closes the screen (HideLayer). SelectedIndex is the shared state
 * tying the grid, the detail panel, the cost lookup and the purchase together.
 */
package com.fenbenia.AvatarOfWar;

import com.fenbenia.framework.CDEControl;
import com.fenbenia.framework.CDELabel;
import com.fenbenia.framework.CDELabelAtlas;
import com.fenbenia.framework.CDESprite;
import com.fenbenia.framework.CDESpriteFrame;
import com.fenbenia.framework.CDEUILayer;
import com.fenbenia.framework.Common;
import com.fenbenia.framework.SoundMgr;

import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGSize;

public class UpgradeLayer extends CDEUILayer{

	/**
	 * Must be assigned by the owner before the layer is closed or an upgrade is bought, since
	 * HideLayer and UpgradeSkill call it with no null check.
	 */
	public MainGameLayer mainGameLayer;
	
	//Data
		int SelectedIndex;
		
	//UI Control	
		CDEScaleButton[] btnItemList 				= new CDEScaleButton[Define.TOTAL_UPGRADE_TYPE];
		/**
		 * Per-item selection markers; onControlClicked shows only the one for the tapped item and
		 * hides the rest.
		 */
		CDESprite[] imgSelectedItemList 			= new CDESprite[Define.TOTAL_UPGRADE_TYPE];
		CDESprite[] imgItemLevel 					= new CDESprite[Define.TOTAL_UPGRADE_TYPE];
		/**
		 * Per-item level readouts, filled by UpdateItemList with a two-digit level such as "03".
		 */
		CDELabelAtlas[] lblItemLevel 				= new CDELabelAtlas[Define.TOTAL_UPGRADE_TYPE];
		
		/**
		 * Row i holds the display name in column 0 and the description in column 1 for item index
		 * i. InitItemData writes rows 0 through 13, so TOTAL_UPGRADE_TYPE must be at least 14.
		 */
		String[][] UpgradeItemList = new String[Define.TOTAL_UPGRADE_TYPE][2];
		
		/**
		 * Holds the static backdrop, title, money display and the detail panel; drawn beneath
		 * controlNode because it is added at a lower z-order.
		 */
		CCNode uiNode;
		CDESprite imgBG;
		CDESprite imgBGTopLine;
		CDESprite imgBGBottomLine;
		CDESprite imgTitleUpgrade;
		CDESprite imgMoneyBG;
		CDELabelAtlas lblMoney;
		
		/**
		 * Holds the touchable buttons, selection markers and level readouts.
		 */
		CCNode controlNode;
		CDESprite imgSelectedItemBG;
		CDESprite imgSelectedItemIcon;
		CDELabel lblSelectedItemName;
		CDELabel lblSelectedItemCost;
		CDELabel lblSelectedItemInfo;
		CDEScaleButton btnUpgrade;
		CDEScaleButton btnOK;
		
		TutorialLayer tutorialLayer;
	
	public UpgradeLayer()
	{
	//String
		String LargeNumberFS = "main_no_01";
		String SmallNumberFS = "main_no_02";
	
	//UI
		uiNode = CCNode.node();
		// The layer is built hidden and stays so until ShowLayer.
		addChild(uiNode,0);
		
	//Background
		imgBG 						= CDESprite.sprite_2("Map_BG_01_001");
		imgBG.setPosition(1024,160);
		uiNode.addChild(imgBG,0);
		
		imgBGTopLine 				= CDESprite.sprite_2("main_bg_01_n");
		Common.setPositionAlignCenterTop(this, imgBGTopLine);
		uiNode.addChild(imgBGTopLine,1);
		
		imgBGBottomLine 			= CDESprite.sprite_2("main_bg_06");
		Common.setPositionAlignCenterBottom(this, imgBGBottomLine);
		uiNode.addChild(imgBGBottomLine,1);

		imgTitleUpgrade 			= CDESprite.sprite_2("tit_upgrade");
		Common.setPositionFromLT(this, imgTitleUpgrade,3,2);
		uiNode.addChild(imgTitleUpgrade,2);
		
		imgMoneyBG 					= CDESprite.sprite_2("main_bg_04_n");
		Common.setPositionFromLT(this, imgMoneyBG,303,-1);
		uiNode.addChild(imgMoneyBG,2);		
		
		// Starts empty; UpdateMoneyValue fills it each time the screen is shown or money changes.
		lblMoney 					= CDELabelAtlas.label("", LargeNumberFS, 14, 20, 2, '0');
		Common.setPositionFromLT(this, lblMoney,331,4);
		uiNode.addChild(lblMoney,3);
		
	//Control
		controlNode  = CCNode.node();		
		addChild(controlNode,1);
					
		imgSelectedItemBG 			= CDESprite.sprite_2("bg_upgrade_01");
		Common.setPositionFromLT(this, imgSelectedItemBG, 0, 41);
		uiNode.addChild(imgSelectedItemBG,0);	
		
		// Frame k of this animation is the icon for item index k, because SetSelectedItemData uses
		// SelectedIndex as the frame number. The 14 frames must keep the same order as
		// UpgradeItemList and the grid buttons.
		CCAnimation SelectedItemIconAni = CCAnimation.animation("SelectedItemIcon", 0.1f);
		SelectedItemIconAni.addFrame(CDESpriteFrame.spriteFrame("upgrade_pic_9"));
		SelectedItemIconAni.addFrame(CDESpriteFrame.spriteFrame("upgrade_pic_10"));
		SelectedItemIconAni.addFrame(CDESpriteFrame.spriteFrame("upgrade_pic_11"));
		SelectedItemIconAni.addFrame(CDESpriteFrame.spriteFrame("upgrade_pic_12"));
		SelectedItemIconAni.addFrame(CDESpriteFrame.spriteFrame("upgrade_pic_13"));
		SelectedItemIconAni.addFrame(CDESpriteFrame.spriteFrame("upgrade_pic_14"));
		SelectedItemIconAni.addFrame(CDESpriteFrame.spriteFrame("upgrade_pic_15"));
		SelectedItemIconAni.addFrame(CDESpriteFrame.spriteFrame("upgrade_cannon"));
		SelectedItemIconAni.addFrame(CDESpriteFrame.spriteFrame("upgrade_magicmax"));
		SelectedItemIconAni.addFrame(CDESpriteFrame.spriteFrame("upgrade_speed"));
		SelectedItemIconAni.addFrame(CDESpriteFrame.spriteFrame("upgrade_castle"));
		SelectedItemIconAni.addFrame(CDESpriteFrame.spriteFrame("upgrade_earn"));
		SelectedItemIconAni.addFrame(CDESpriteFrame.spriteFrame("upgrade_limited"));
		SelectedItemIconAni.addFrame(CDESpriteFrame.spriteFrame("upgrade_hero"));		
		
		imgSelectedItemIcon = CDESprite.sprite();
		imgSelectedItemIcon.addAnimation(SelectedItemIconAni);
		
		Common.setPositionAlignCenterYFromTop(imgSelectedItemBG, imgSelectedItemIcon, 132);
		imgSelectedItemIcon.setDisplayFrame("SelectedItemIcon", 0);
		imgSelectedItemBG.addChild(imgSelectedItemIcon,3);
		// Hidden until an item is picked, because frame 0 is shown only as a placeholder.
		imgSelectedItemIcon.setVisible(false);
		
		lblSelectedItemName 		= CDELabel.makeLabel_2("0", CGSize.make(110, 24), CCLabel.TextAlignment.LEFT, "TrebuchetMS-Italic", 20);
		Common.setPositionFromLT(imgSelectedItemBG, lblSelectedItemName,4,13);
		imgSelectedItemBG.addChild(lblSelectedItemName,3);
				
		lblSelectedItemCost 		= CDELabel.makeLabel_2("0", CGSize.make(90, 24), CCLabel.TextAlignment.LEFT, "TrebuchetMS-Italic", 20);		
		Common.setPositionFromLT(imgSelectedItemBG, lblSelectedItemCost,100,13);
		imgSelectedItemBG.addChild(lblSelectedItemCost,3);
		
		lblSelectedItemInfo 		= CDELabel.makeLabel_2("0", CGSize.make(170, 90), CCLabel.TextAlignment.LEFT, "TrebuchetMS-Italic", 12);		
		Common.setPositionAlignCenterYFromTop(imgSelectedItemBG, lblSelectedItemInfo, 133);
		imgSelectedItemBG.addChild(lblSelectedItemInfo,3);
		
		btnUpgrade 					= CDEScaleButton.button_2("btn_upgrade");
		Common.setPositionFromLT(this, btnUpgrade,39,251);
		controlNode.addChild(btnUpgrade,1);
		// The upgrade button starts hidden and untouchable; SetSelectedItemData enables it only
		// when the picked item is below the max level and affordable.
		btnUpgrade.setVisible(false);
		btnUpgrade.setIsTouchEnabled(false);
		
		 
		btnUpgrade.setDelegate(getControlHandler());
		// The tags are set, but onControlClicked tells controls apart by reference, not by tag.
		btnUpgrade.setTag(2000);
		
		int row = 0;
		int col = 0;
		float pos_x,pos_y;
		
		for (int i=0;i<Define.TOTAL_UPGRADE_TYPE;i++)
		{
			// Starts a new row after every fourth button; with i = 5 this gives row 1, col 1.
			if (i > 0 && (i % 4) == 0)
			{
				col = 0;
				row ++;			
			}			
			// Grid cells are 70 wide and 60 tall from an origin of (201, 48); for i = 5 the button
			// sits at (271, 108).
			pos_x = 70*col + 200 + 1;
			pos_y = 60*row  + 47 + 1;						
			
			// Button images are numbered from 9, so item 0 uses "main_bg_09a" and item 13 uses
			// "main_bg_22a".
			btnItemList[i] 		= CDEScaleButton.button_2(String.format("main_bg_%02da", i + 9));
			Helper.setPositionFromLTAlignRB(this, btnItemList[i], pos_x ,pos_y);
			controlNode.addChild(btnItemList[i],2);
			btnItemList[i].setDelegate(getControlHandler());
			btnItemList[i].setTag(i);
			
			imgSelectedItemList[i] 			= CDESprite.sprite_2("icon_select");
			// The marker is shifted one unit left and one unit down the offset axis so it frames
			// the button.
			Helper.setPositionFromLTAlignRB(this, imgSelectedItemList[i], pos_x - 1,pos_y + 1);
			controlNode.addChild(imgSelectedItemList[i],1);
			imgSelectedItemList[i].setVisible(false);
			
			imgItemLevel[i] = CDESprite.sprite_2("lv_01");
			// The level badge and its number sit 43 units below the button's offset, with the
			// number 20 units to the right of the badge.
			Helper.setPositionFromLTAlignRB(this, imgItemLevel[i], pos_x,pos_y + 43);
			controlNode.addChild(imgItemLevel[i],3);
			
			lblItemLevel[i] = CDELabelAtlas.label("0", SmallNumberFS, 12, 14, 3, '0');			
			Helper.setPositionFromLTAlignRB(this, lblItemLevel[i], pos_x + 20,pos_y + 43);
			controlNode.addChild(lblItemLevel[i],3);

			col++;
		}		
		
		btnOK 				= CDEScaleButton.button_2("btn_ok");
		Helper.setPositionFromLTAlignRB(this, btnOK,431,286);
		
		controlNode.addChild(btnOK,1);
				
		btnOK.setDelegate(getControlHandler());
		btnOK.setTag(1000);
		
		// The tutorial layer is added at z-order 20 so it covers the whole screen, and it is given
		// a back-reference to this layer.
		tutorialLayer = new TutorialLayer();		
		tutorialLayer.upgradeLayer = this;
		this.addChild(tutorialLayer,20);
		
		InitItemData();
		
		this.setVisible(false);
	}
	/**
	 * Fills the name and description table in item-index order, from the soldier types 0 to 6,
	 * then cannon, mana, mana regeneration, castle, money, army and hero at 7 to 13. The index
	 * must match the icon frames, the grid buttons and the GetUpgradeCost branches.
	 */
	void InitItemData()
	{
		int i = 0;
		
		UpgradeItemList[i][0] = "战士";
		UpgradeItemList[i][1] = "战士是前线的近战部队，他们好战及强悍。";
		
		i ++;
		
		UpgradeItemList[i][0] = "箭手";
		UpgradeItemList[i][1] = "箭手可作远程工作。你可以使用「集中火力」指令来命令他们攻击一个指定位置。";		
		
		i ++;
		
		UpgradeItemList[i][0] = "法师";
		UpgradeItemList[i][1] = "法师是强大的魔法使用者。你可以使用「地狱火」指令来命令他们施展地狱去燃烧你的敌人。";
		
		i ++;
		
		UpgradeItemList[i][0] = "投石车";
		UpgradeItemList[i][1] = "投石车可以将石头投到敌人处，并做成范围伤害。使用「地面攻击」指令可攻击指定区域。";
		
		i ++;
		
		UpgradeItemList[i][0] = "骑士";
		UpgradeItemList[i][1] = "骑士非常快速及强悍，当部队冲锋时，使用「冲锋攻击」可以做成双倍伤害。";
		
		i ++;
		
		UpgradeItemList[i][0] = "刺客";
		UpgradeItemList[i][1] = "刺客是潜行杀手，当使用「刺杀」指令时，他们会进行自杀式攻击。";
		
		i ++;
		
		UpgradeItemList[i][0] = "狮鹫鹰";
		UpgradeItemList[i][1] = "狮鹫鹰是空中部队，能够于天空攻击敌人。你能够点按画面，然后拖曳来控制它们。";
		
		i ++;
		
		UpgradeItemList[i][0] = "大炮";
		UpgradeItemList[i][1] = "英雄可以发射炮弹来攻击敌人，你可以点按及拖曳大炮来调整发射角度。";
		
		i ++;
		
		UpgradeItemList[i][0] = "魔法值";
		UpgradeItemList[i][1] = "提升最大魔法值";
		
		i ++;				

		UpgradeItemList[i][0] = "魔法回复";
		UpgradeItemList[i][1] = "提升魔法回复速度";

		i ++;
		
		UpgradeItemList[i][0] = "城堡";
		UpgradeItemList[i][1] = "增加城堡耐久度";

		i ++;
		
		UpgradeItemList[i][0] = "金钱";
		UpgradeItemList[i][1] = "增加杀死敌人获得的金钱数";	
		
		i ++;
		
		UpgradeItemList[i][0] = "军队";
		UpgradeItemList[i][1] = "提升部队数量上升";
		
		i ++;
		
		UpgradeItemList[i][0] = "英雄";
		UpgradeItemList[i][1] = "英雄是军队的指挥官。升级后可提升英雄的生命值。";

	}
	/**
	 * Turns off this layer's touch handling before showing the tutorial for the given item index,
	 * so taps go only to the tutorial.
	 */
	void ShowTutorialLayer(int Index)
	{				
		setIsTouchEnabled(false);
		
		tutorialLayer.SelectedIndex = Index;		
		tutorialLayer.ShowLayer();
	}
	/**
	 * Enables touch, shows the layer and switches to the menu music. It then clears any earlier
	 * selection and reloads levels and money, so the screen never shows stale data from a previous
	 * visit.
	 */
	void ShowLayer()
	{		
		setIsTouchEnabled(true);
		
		this.setVisible(true);		
		
		SoundMgr.sharedSoundMgr().playBGM(Define.BGM_MainMenu);
		
		ResetSelectedItemData();
		UpdateItemList();
		UpdateMoneyValue();
	}
	
	/**
	 * Undoes ShowLayer's takeover: it restores in-game music, resumes the main game's animations
	 * and gives touch back to it, then hides and disables this layer.
	 */
	void HideLayer()
	{			
		SoundMgr.sharedSoundMgr().playBGM(Define.BGM_InGame);
		
		mainGameLayer.ResumeAllAnimation();
		
		// Touch is returned to the main game only if it is visible, so a hidden main layer does
		// not start taking taps.
		if (mainGameLayer.getVisible())
		{
			mainGameLayer.setIsTouchEnabled(true);	
		}
		
		// Restarts the horse sound effect if the main game had it playing when this screen opened.
		if (mainGameLayer.IsPlayingHorseSE)
		{
			SoundMgr.sharedSoundMgr().playSound(Define.SE_Horse,-1,1.0f);
		}
		
		this.setVisible(false);		
		setIsTouchEnabled(false);
	}
	/**
	 * Reads the current money from the shared game logic and shows it as a plain decimal number.
	 */
	void UpdateMoneyValue()
	{
		lblMoney.setString(String.format("%d", MainGameLogic.sharedMainGameLogic().GetMoney()));
	}
	/**
	 * Refreshes each level readout, using each upgrade item's own index to find its label.
	 */
	void UpdateItemList()
	{
		for(Define.UpgradeItem upgradeItem : Define.UpgradeItem.values())
		{
			int i = upgradeItem.getIndex();
			
			int SkillLevel = MainGameLogic.sharedMainGameLogic().GetSkillLevel(upgradeItem);
			
			lblItemLevel[i].setString(String.format("%02d",SkillLevel));
		}
	}	
	/**
	 * Prices the next level of the selected item, with the next level being the current level plus
	 * 1. With a current level of 2, level 3 is looked up. Indexes 0 to 6 read soldier data by
	 * soldier type, 13 reads hero data, and 7 to 12 read their own cost tables. The result is 0
	 * when the item is already at the max level.
	 */
	int GetUpgradeCost()
	{
		int UpgradeCost = 0;
		
		Define.UpgradeItem upgradeItem = Define.UpgradeItem.fromIndex(SelectedIndex);		
		
		int SkillLevel = MainGameLogic.sharedMainGameLogic().GetSkillLevel(upgradeItem) + 1;
		
		if (SkillLevel <= Define.MAX_UPGRADE_LEVEL)
		{
			// Indexes 0 to 6 are converted to a soldier type through the same numeric index.
			if (SelectedIndex >=0 && SelectedIndex <= 6)
			{
				Define.SoldierType soldierType = Define.SoldierType.fromIndex(SelectedIndex);	
				UpgradeCost = (int)GameDataControl.sharedGameDataControl().GetSoldierData(soldierType,SkillLevel,Define.SoldierAbility.SOLDIER_UPGRADE_COST);
			}
			else if (SelectedIndex == 13)
			{
				UpgradeCost = (int)GameDataControl.sharedGameDataControl().GetSoldierData(Define.SoldierType.SOLDIER_TYPE_HERO,SkillLevel,Define.SoldierAbility.SOLDIER_UPGRADE_COST);
			}
			else if (SelectedIndex == 7)
			{
				UpgradeCost = Define.CannonUpgradeCostData[SkillLevel];
			}
			else if (SelectedIndex == 8)
			{
				UpgradeCost = Define.ManaUpgradeCostData[SkillLevel];
			}
			else if (SelectedIndex == 9)
			{
				UpgradeCost = Define.ManaRegenUpgradeCostData[SkillLevel];
			}
			else if (SelectedIndex == 10)
			{
				UpgradeCost = Define.CastleUpgradeCostData[SkillLevel];
			}
			else if (SelectedIndex == 11)
			{
				UpgradeCost = Define.MoneyGainCostData[SkillLevel];
			}
			else if (SelectedIndex == 12)
			{
				UpgradeCost = Define.UnitLimitCostData[SkillLevel];
			}
		}
		
		return UpgradeCost;
	}
	/**
	 * Fills the detail panel for SelectedIndex and decides whether the upgrade button can be
	 * pressed. SelectedIndex must be a valid item index before this is called.
	 */
	void SetSelectedItemData()
	{		
		
		int UpgradeCost = GetUpgradeCost();
		
		int HaveMoney = MainGameLogic.sharedMainGameLogic().GetMoney();
		
		lblSelectedItemName.setString(UpgradeItemList[SelectedIndex][0]);
		lblSelectedItemInfo.setString(UpgradeItemList[SelectedIndex][1]);
		imgSelectedItemIcon.setDisplayFrame("SelectedItemIcon", SelectedIndex);
		lblSelectedItemCost.setString(String.format("$%d",UpgradeCost));
		
		lblSelectedItemName.setVisible(true);
		lblSelectedItemInfo.setVisible(true);
		lblSelectedItemCost.setVisible(true);
		imgSelectedItemIcon.setVisible(true);	
		
		Define.UpgradeItem upgradeItem = Define.UpgradeItem.fromIndex(SelectedIndex);		
		
		// At the max level the cost text is replaced with "MAX LV" and the button stays off.
		if (MainGameLogic.sharedMainGameLogic().GetSkillLevel(upgradeItem) >= Define.MAX_UPGRADE_LEVEL)
		{
			btnUpgrade.setVisible(false);	
			btnUpgrade.setIsTouchEnabled(false);
			
			lblSelectedItemCost.setString("MAX LV");
		}
		else
		{
			// The button is shown only when the money is at least the cost; with a cost of 120,
			// 119 keeps it hidden and 120 shows it.
			if (HaveMoney < UpgradeCost)
			{
				btnUpgrade.setVisible(false);	
				btnUpgrade.setIsTouchEnabled(false);					
			}
			else
			{
				btnUpgrade.setVisible(true);
				btnUpgrade.setIsTouchEnabled(true);	
			}	
		}			
	}
	/**
	 * Clears the selection to -1, hides every marker, blanks the panel and disables the upgrade
	 * button, so no purchase can start until an item is tapped.
	 */
	void ResetSelectedItemData()
	{
		SelectedIndex = -1;
		
		for (int i=0;i<Define.TOTAL_UPGRADE_TYPE;i++)
		{
			imgSelectedItemList[i].setVisible(false);
		}
		
		lblSelectedItemName.setString("");
		lblSelectedItemInfo.setString("");
		lblSelectedItemCost.setString("");
		imgSelectedItemIcon.setVisible(false);	
		
		btnUpgrade.setVisible(false);
		btnUpgrade.setIsTouchEnabled(false);
	}
	/**
	 * Buys one level of the selected item. The money and level are checked again here, not only
	 * through the button's visibility, and a failed check plays the error sound.
	 */
	void UpgradeSkill()
	{		
		int UpgradeCost = GetUpgradeCost();
		
		int HaveMoney = MainGameLogic.sharedMainGameLogic().GetMoney();
		
		Define.UpgradeItem upgradeItem = Define.UpgradeItem.fromIndex(SelectedIndex);		
		
		// This level is read before the purchase, so the tutorial check below sees the level the
		// item had before this upgrade.
		int SkillLevel = MainGameLogic.sharedMainGameLogic().GetSkillLevel(upgradeItem);		
		
		if (HaveMoney >= UpgradeCost && SkillLevel < Define.MAX_UPGRADE_LEVEL)
		{
			// The money call receives the negated cost, and the level call receives 1; the refresh
			// that follows reads both values back for display.
			MainGameLogic.sharedMainGameLogic().SetMoney(-UpgradeCost);			
			
			MainGameLogic.sharedMainGameLogic().SetSkillLevel(upgradeItem,1);
			
		//Update UI
			mainGameLayer.UpdateSoldierMenu();
			UpdateItemList();
			UpdateMoneyValue();
			// Recomputes the panel, so the next cost is shown and the button hides when the new
			// price is out of reach or the max level is reached.
			SetSelectedItemData();
			
			// The tutorial appears only when archer, mage, catapult, assassin or gryphon is bought
			// for the first time, that is, when the level was 0 before this purchase.
			if ((upgradeItem == Define.UpgradeItem.UPGRADE_ARCHER || 
				upgradeItem == Define.UpgradeItem.UPGRADE_MAGE || 
				upgradeItem == Define.UpgradeItem.UPGRADE_CATAPULT || 
				upgradeItem == Define.UpgradeItem.UPGRADE_ASSASSIN || 
				upgradeItem == Define.UpgradeItem.UPGRADE_GRYPHON) && (SkillLevel == 0))
			{
				ShowTutorialLayer(SelectedIndex);
			}
		}
		else
		{
			SoundMgr.sharedSoundMgr().playSound(Define.SE_Error);
		}			
	}
	/**
	 * Sends each tap to close, buy or select; any other control is matched against the grid
	 * buttons.
	 */
	@Override
	public void onControlClicked(CDEControl control)
	{
		if (control == btnOK)
		{
			HideLayer();
		}
		else if (control == btnUpgrade)
		{
			UpgradeSkill();
		}
		else
		{
			// Updates every marker in one pass, so exactly one marker is visible when a grid
			// button was tapped.
			for (int i=0;i<Define.TOTAL_UPGRADE_TYPE;i++)
			{
				if (control == btnItemList[i])
				{
					SelectedIndex = i;
					imgSelectedItemList[i].setVisible(true);
					SetSelectedItemData();
				}
				else
				{
					imgSelectedItemList[i].setVisible(false);
				}
			}
		}
	}
	
}
