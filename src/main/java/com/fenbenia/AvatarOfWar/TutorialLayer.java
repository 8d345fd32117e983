/*
 * Help overlay that explains one upgrade at a time. Five tutorial images share one position, and
 * only the one matching SelectedIndex is shown. The layer starts hidden. A caller sets
 * SelectedIndex and upgradeLayer, then calls ShowLayer. The OK button hides the layer again and
 * hands touch back to the upgrade layer if it is visible.
 */
package com.fenbenia.AvatarOfWar;

import com.fenbenia.framework.CDEControl;
import com.fenbenia.framework.CDESprite;
import com.fenbenia.framework.CDEUILayer;
import com.fenbenia.framework.Common;

import org.cocos2d.nodes.CCNode;

public class TutorialLayer extends CDEUILayer{

	CCNode uiNode=CCNode.node();
	CCNode contentNode;
	CDESprite imgBG;
	CDESprite imgBGTopLine;
	CDESprite imgBGBottomLine;
	CDESprite imgTitleHowToPlay;
	CDESprite imgFocusFire;
	CDESprite imgHellFire;
	CDESprite imgAttackGround;
	CDESprite imgAssassin;
	CDESprite imgGryphon;
	
	/**
	 * Index passed to Define.UpgradeItem.fromIndex; it is read each time the layer is shown, so
	 * set it before calling ShowLayer.
	 */
	public int SelectedIndex;

	CDEScaleButton btnOK;
	
	/**
	 * Must be assigned before OK is pressed, since HideLayer reads its visibility.
	 */
	public UpgradeLayer upgradeLayer;
	
	public TutorialLayer(){

		addChild(uiNode, 0);
		
		imgBG = CDESprite.sprite_2("Map_BG_01_001");
		imgBG.setPosition(1024, 160);
		uiNode.addChild(imgBG,0);
		
		imgBGTopLine = CDESprite.sprite_2("main_bg_01_n");
		Common.setPositionAlignCenterTop(this, imgBGTopLine);
		uiNode.addChild(imgBGTopLine,1);
		
		imgBGBottomLine = CDESprite.sprite_2("main_bg_06");
		Common.setPositionAlignCenterBottom(this, imgBGBottomLine);
		uiNode.addChild(imgBGBottomLine,1);

		imgTitleHowToPlay = CDESprite.sprite_2("how");
		Common.setPositionFromLT(this, imgTitleHowToPlay, 7, 5);
		uiNode.addChild(imgTitleHowToPlay,2);

		imgFocusFire = CDESprite.sprite_2("tutorial_focusfire");
		Common.setPositionAlignCenterYFromTop(this, imgFocusFire, 49);
		uiNode.addChild(imgFocusFire,2);
		
		imgHellFire = CDESprite.sprite_2("tutorial_hellfire");
		Common.setPositionAlignCenterYFromTop(this, imgHellFire, 49);
		uiNode.addChild(imgHellFire,2);
		
		imgAttackGround = CDESprite.sprite_2("tutorial_attack");
		Common.setPositionAlignCenterYFromTop(this, imgAttackGround, 49);
		uiNode.addChild(imgAttackGround,2);
		
		imgAssassin = CDESprite.sprite_2("tutorial_assassin");
		Common.setPositionAlignCenterYFromTop(this, imgAssassin, 49);
		uiNode.addChild(imgAssassin,2);
		
		imgGryphon = CDESprite.sprite_2("tutorial_gryphon");
		Common.setPositionAlignCenterYFromTop(this, imgGryphon, 49);
		uiNode.addChild(imgGryphon,2);
		
		btnOK = CDEScaleButton.button_2("btn_help_ok");
		Helper.setPositionFromLTAlignRB(this, btnOK, 370,273);
		uiNode.addChild(btnOK,2);

		btnOK.setDelegate(getControlHandler());
		
		
		// Starts hidden; ShowLayer later turns on touch and visibility.
		setVisible(false);
		
	}
	
	void ShowLayer(){
		setIsTouchEnabled(true);
		setVisible(true);
		DisplaySelectedContent();
	}
	void HideLayer(){
		// Gives touch back to the upgrade screen beneath only while it is still shown.
		if (upgradeLayer.getVisible()){ upgradeLayer.setIsTouchEnabled(true);}
		setVisible(false);
		setIsTouchEnabled(false);
	}
	void DisplaySelectedContent(){
		
		// Every image is hidden first so at most one is left visible; an item without a case below
		// leaves all five hidden.
		imgFocusFire.setVisible(false);
		imgHellFire.setVisible(false);
		imgAttackGround.setVisible(false);
		imgAssassin.setVisible(false);
		imgGryphon.setVisible(false);
		
		Define.UpgradeItem UpItem = Define.UpgradeItem.fromIndex(SelectedIndex);
		
		switch (UpItem)
		{
		case UPGRADE_ARCHER: imgFocusFire.setVisible(true); break;
		case UPGRADE_MAGE: imgHellFire.setVisible(true); break;
		case UPGRADE_CATAPULT: imgAttackGround.setVisible(true); break;
		case UPGRADE_ASSASSIN: imgAssassin.setVisible(true); break;
		case UPGRADE_GRYPHON: imgGryphon.setVisible(true); break;
		default: break;
		}
		
	}
	@Override
	public void onControlClicked(CDEControl control) {
		if (control == btnOK){
			
			HideLayer();
			
		}
	}
	
}
