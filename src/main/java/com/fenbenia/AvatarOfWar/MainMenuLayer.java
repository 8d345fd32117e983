package com.fenbenia.AvatarOfWar;

import com.fenbenia.framework.CDEButton;
import com.fenbenia.framework.CDEControl;
import com.fenbenia.framework.CDEFramework;
import com.fenbenia.framework.CDESprite;
import com.fenbenia.framework.CDEUILayer;
import com.fenbenia.framework.Common;
import com.fenbenia.framework.SoundMgr;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.instant.CCShow;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class MainMenuLayer extends CDEUILayer {
	CDESprite imgBG, imgCopyright, imgTitle, imgButtonBG;
	CDEButton btnStart, btnOption, btnRanking, btnHelp, btnContinue;
	CCNode controlNode, uiNode;
	
	public MainMenuLayer() {
		//Play BGM
		
		SoundMgr.sharedSoundMgr().playBGM(Define.BGM_MainMenu);
		//背景
		uiNode = CCNode.node();
		addChild(uiNode, 0);
		
		imgBG = CDESprite.sprite_2("menu_bg");
		Common.setPositionAlignCenterMiddle(this, imgBG);
		uiNode.addChild(imgBG, 0);
	
		// display application version
		CCLabel lblVersion = CCLabel.makeLabel(String.format(CDEFramework.getContext()
				.getString(R.string.format_version), CDEFramework.getSoftwareVersion()), null, 12);
		lblVersion.setAnchorPoint(0.5f, 0.5f);
		addChild(lblVersion, 3);
		Common.setPositionFromLTAnchored(this, lblVersion, 440, 315);

		//加入依附
		imgCopyright = CDESprite.sprite_2("copyright_cde");
		Common.setPositionFromLT(this, imgCopyright, 0, 308);
		addChild(imgCopyright, 2);
		
		//加入标志
		imgTitle = CDESprite.sprite_2("logo_avatar");
		// The title starts above the top edge and hidden; DisplayTitleAnimation shows it and moves
		// it down.
		Common.setPositionFromLT(this, imgTitle, 229, -134);
		uiNode.addChild(imgTitle, 3);
		imgTitle.setVisible(false);
		
		//加入方形菜单
		controlNode = CCNode.node();
		addChild(controlNode,1);
		// The button panel starts outside the left edge; DisplayListAnimation moves it to the
		// origin.
		Common.setPositionFromLT(this, controlNode, -168, 320);
		
		//按钮背景
		imgButtonBG = CDESprite.sprite_2("list_bg");
		Common.setPositionFromLT(this, imgButtonBG, 0, 0);
		controlNode.addChild(imgButtonBG,1);
		
		//开始游戏按钮
		btnStart = CDEScaleButton.button_2("btn_start");
		Common.setPositionFromLT(this, btnStart, 20, 20);
		controlNode.addChild(btnStart,1);
		
		//排名按钮
		btnRanking = CDEScaleButton.button_2("btn_ranking");
		Common.setPositionFromLT(this, btnRanking, 20, 74);
		controlNode.addChild(btnRanking,1);
		
		//设置按钮
		btnOption = CDEScaleButton.button_2("btn_option");
		Common.setPositionFromLT(this, btnOption, 20, 128);
		controlNode.addChild(btnOption,1);
		
		//帮助按钮
		btnHelp = CDEScaleButton.button_2("btn_help");
		Common.setPositionFromLT(this, btnHelp, 20, 178);
		controlNode.addChild(btnHelp,1);
		
		// These buttons are added with addChild rather than addChildControl, and each gets the
		// layer's control handler as its delegate here.
		btnStart.setDelegate(this.getControlHandler());
		btnRanking.setDelegate(this.getControlHandler());
		btnOption.setDelegate(this.getControlHandler());
		btnHelp.setDelegate(this.getControlHandler());

	}

	@Override
	public void onEnter() {
		super.onEnter();
		// Waits one second before the title animation starts.
		runAction(CCSequence.actions(CCDelayTime.action_3(1.0f),CCCallFunc.action(this, "DisplayTitleAnimation")));
	}
	
	public void DisplayTitleAnimation()
	{
		// CCShow reveals the title before the 0.3 second move, and the last step starts the list
		// animation, so the two animations play one after the other.
		CCAction TitleAction = CCSequence.actions(CCShow.action_2(), CCMoveTo.action(0.3f, CGPoint.ccp(325,253)), CCCallFunc.action(this, "DisplayListAnimation"));
		imgTitle.runAction(TitleAction);
	}
	
	public void DisplayListAnimation()
	{
		CCAction ListAction = CCSequence.actions(CCShow.action_2(),  CCMoveTo.action(0.5f, CGPoint.ccp(0,0)),CCCallFunc.action(this, "onAnimationFinish"));
		controlNode.runAction(ListAction);
	}

	public void onAnimationFinish()
	{
		// Touch stays off until the panel is in place.
		setIsTouchEnabled(true);
	}

	@Override
	public void onControlClicked(CDEControl control) {
		// Touch is turned off first, so no other button reacts while the scene is being replaced.
		setIsTouchEnabled(false);
		if(control == btnStart) {
			GameControl.sharedGameControl().ReplaceScene(GameControl.SceneType.ProfileSceneType);
		} else if(control == btnOption) {
			GameControl.sharedGameControl().ReplaceScene(GameControl.SceneType.OptionSceneType);
		} else if(control == btnRanking) {
			GameControl.sharedGameControl().ReplaceScene(GameControl.SceneType.RankingSceneType);
		}
		else if(control == btnHelp)
		{
			GameControl.sharedGameControl().ReplaceScene(GameControl.SceneType.HelpSceneType);
		}
	}
}
