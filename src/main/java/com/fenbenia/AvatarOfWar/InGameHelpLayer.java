/*
 * Shows a swipeable help screen over the main game. Ten full-window pages sit side by side under
 * one root node, and dragging slides that root so one page fills the window. Touch began stores
 * the start point and moved tracks the finger. Ended either flips one page, when the drag is
 * longer than 64 units, or snaps back to the current page. The layer starts hidden: ShowLayer
 * reveals it and enables touch, and the OK button calls HideLayer, which hands music, animation
 * and touch back to mainGameLayer.
 */
package com.fenbenia.AvatarOfWar;

import android.view.MotionEvent;

import com.fenbenia.framework.CDEControl;
import com.fenbenia.framework.CDESprite;
import com.fenbenia.framework.CDEUILayer;
import com.fenbenia.framework.Common;
import com.fenbenia.framework.SoundMgr;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class InGameHelpLayer extends CDEUILayer{
	
	/**
	 * Must be set before HideLayer runs, since HideLayer calls into it directly.
	 */
	public MainGameLayer mainGameLayer;
	
	CDESprite imgTitle;
	CDESprite left, right;
	
	CDEScaleButton btnOk;
	
	CCNode root;
	/**
	 * One container per page; imgBG[i] sits i window widths to the right of the first page.
	 */
	CCNode[] imgBG = new CCNode[Define.NUM_HELP_PAGE];
	
	String[] HelpImgName = new String[Define.NUM_HELP_PAGE];
	CGPoint[] HelpImgPosition  = new CGPoint[Define.NUM_HELP_PAGE]; 
	
	/**
	 * Used both as the page spacing and as the distance root moves per page.
	 */
	float winWidth;
	/**
	 * Touch point saved in ccTouchesBegan; moved and ended measure the drag from it.
	 */
	CGPoint beginPt;
	
	// move per finger flip
	boolean isDragging = false;
	/**
	 * Index of the page on screen, kept between 0 and 9 by ccTouchesEnded.
	 */
	int curPage = 0;

	public InGameHelpLayer(){
		
		SoundMgr.sharedSoundMgr().playBGM(Define.BGM_MainMenu);
		
		root = CCNode.node();
		
		//background
		CDESprite BG = CDESprite.sprite_2("tutorial_bg");
		Common.setPositionAlignCenterMiddle(this, BG);
		addChild(BG, 0);
		
		imgTitle = CDESprite.sprite_2("how");
		Common.setPositionFromLT(this, imgTitle, 7, 5);
		addChild(imgTitle, 1);
		// create buttons
		btnOk = CDEScaleButton.button_2("btn_help_ok");
		Helper.setPositionFromLTAlignRB(this, btnOk ,370, 273);
		addChildControl(btnOk, 10);

		CGSize winSize = CCDirector.sharedDirector().winSize();
		winWidth = winSize.width;
		float winHeight = winSize.height;
		
		int HelpPageIndex = 0;
		HelpImgName[HelpPageIndex] = "tutorial_p1"; HelpImgPosition[HelpPageIndex++] = CGPoint.ccp(26, 50);
		HelpImgName[HelpPageIndex] = "tutorial_p2"; HelpImgPosition[HelpPageIndex++] = CGPoint.ccp(26, 50);
		HelpImgName[HelpPageIndex] = "tutorial_p3"; HelpImgPosition[HelpPageIndex++] = CGPoint.ccp(26, 50);
		HelpImgName[HelpPageIndex] = "tutorial_p4"; HelpImgPosition[HelpPageIndex++] = CGPoint.ccp(100, 49);
		HelpImgName[HelpPageIndex] = "tutorial_focusfire"; HelpImgPosition[HelpPageIndex++] = CGPoint.ccp(100, 49);
		HelpImgName[HelpPageIndex] = "tutorial_hellfire"; HelpImgPosition[HelpPageIndex++] = CGPoint.ccp(100, 49);
		HelpImgName[HelpPageIndex] = "tutorial_attack"; HelpImgPosition[HelpPageIndex++] = CGPoint.ccp(100, 49);
		HelpImgName[HelpPageIndex] = "tutorial_assassin"; HelpImgPosition[HelpPageIndex++] = CGPoint.ccp(100, 49);
		HelpImgName[HelpPageIndex] = "tutorial_gryphon"; HelpImgPosition[HelpPageIndex++] = CGPoint.ccp(100, 49);
		HelpImgName[HelpPageIndex] = "credits"; HelpImgPosition[HelpPageIndex++] = CGPoint.ccp(97, 53);
		int i = 0;
		for(i = 0; i < Define.NUM_HELP_PAGE ; i++)
		{
			imgBG[i] = CCNode.node();
			imgBG[i].setContentSize(winWidth, winHeight);
			imgBG[i].setAnchorPoint(0.5f, 0.5f);
			// Example: with a 480-wide window, page 2 is centred at x = 240 + 960 = 1200, which
			// lands at 240 on screen once root is moved to -960.
			imgBG[i].setPosition(CGPoint.ccp(winWidth/2 + i * winWidth, winHeight/2));
			root.addChild(imgBG[i]);
		}
		// Pages 0 to 8 each get their picture centred, plus left and right arrows inset 4 units
		// from the edges; only the first page hides its left arrow.
		for(i = 0; i < 9; i++)
		{
			CDESprite img1;
			img1 = CDESprite.sprite_2(HelpImgName[i]);
			Common.setPositionAlignCenterMiddle(imgBG[i], img1);
			imgBG[i].addChild(img1, 1);
			
			left = CDESprite.sprite_2("move_left");
			left.setPosition(Common.getXAlignLeft(imgBG[i], left)+4, Common.getYAlignMiddle(imgBG[i], left));
			imgBG[i].addChild(left, 1);
			right = CDESprite.sprite_2("move_right");
			right.setPosition(Common.getXAlignRight(imgBG[i], right)-4, Common.getYAlignMiddle(imgBG[i], right));
			imgBG[i].addChild(right, 1);
			
			imgTitle.setVisible(true);
			right.setVisible(true);
			
			if(i == 0)
				left.setVisible(false);
			else left.setVisible(true);
		}
		
		// The last page gets the bg_hero image, added outside the picture-and-arrows loop.
		CDESprite img1 = CDESprite.sprite_2("bg_hero");
		Common.setPositionFromLT(this, img1, 228, 0);
		imgBG[9].addChild(img1, 0);

		addChild(root, 1);
		
		// Starts hidden; ShowLayer makes it visible.
		setVisible(false);
	}

	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		// The start point and later points are all converted to this layer's space, so their x
		// difference is the horizontal drag distance.
		beginPt = convertTouchToNodeSpace(event);
		isDragging = true;
		return true;
	}
	@Override
	public boolean ccTouchesMoved(MotionEvent event) {
		CGPoint curPt = convertTouchToNodeSpace(event);
		float transX = curPt.x - beginPt.x;
		
		// Root follows the finger: the page's resting offset plus the drag. For example, page 1 in
		// a 480-wide window dragged 30 to the right gives -450.
		root.setPosition(CGPoint.ccp((- winWidth * curPage) + transX, 0));
		
		return true;
	}
	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		CGPoint curPt = convertTouchToNodeSpace(event);
		float transX = curPt.x - beginPt.x;
		// Drags of 64 units or less fall through to the snap-back branch.
		if(Math.abs(transX) > 64)
		{//decide flip direction
			// Dragging left (a negative distance) brings in the next page; dragging right goes
			// back one page.
			if(transX < 0)
				curPage++;
			else
				curPage--;
			
			if(curPage >= Define.NUM_HELP_PAGE)
				curPage = 9;
			if(curPage < 0)
				curPage = 0;
		
			// The title and arrow visibility depend on whether this is the last page, the first
			// page or a middle page.
			if(curPage == 9){
				imgTitle.setVisible(false);
				right.setVisible(false);
				left.setVisible(true);
			}else if(curPage == 0){
				imgTitle.setVisible(true);
				right.setVisible(true);
				left.setVisible(false);
			}else{
				imgTitle.setVisible(true);
				right.setVisible(true);
				left.setVisible(true);
			}
			
			// A 0.1 second slide settles root exactly on the chosen page's offset.
			CCAction move = CCMoveTo.action(0.1f, CGPoint.ccp(-winWidth * curPage, 0));
			root.runAction(move);
		}
		else
		{//back to original position
			CCAction move = CCMoveTo.action(0.1f, CGPoint.ccp(-winWidth * curPage, 0));
			root.runAction(move);
		}
		
		isDragging = false;
		return true;
	}
	@Override
	public boolean ccTouchesCancelled(MotionEvent event) {
		isDragging = false;
		
		return false;
	}
	
	/**
	 * Touch is enabled here because the constructor never turns it on.
	 */
	public void ShowLayer(){

		setIsTouchEnabled(true);
		setVisible(true);
		SoundMgr.sharedSoundMgr().playBGM(Define.BGM_MainMenu);
	}

	
	/**
	 * Switches back to the in-game music and resumes the main game's animation. Its touch is
	 * re-enabled only if it is visible, and the horse sound effect restarts when the main game
	 * flags it as playing. Then this layer is hidden and its touch disabled.
	 */
	public void HideLayer(){
		SoundMgr.sharedSoundMgr().playBGM(Define.BGM_InGame);
		mainGameLayer.ResumeAllAnimation();
		
		if(mainGameLayer.getVisible() == true)
			mainGameLayer.setIsTouchEnabled(true);
		
		if(mainGameLayer.IsPlayingHorseSE)
			SoundMgr.sharedSoundMgr().playSound(Define.SE_Horse, -1, 1.0f);
		
		setVisible(false);
		setIsTouchEnabled(false);
	}
	
	
	void quit() {
		GameControl.sharedGameControl().ReplaceScene(GameControl.SceneType.MainMenuSceneType);
	}
	
	@Override
	public void onControlClicked(CDEControl control) {

		// Only the OK button is handled; it closes the help.
		if (control == btnOk) {
			HideLayer();
		}
	}
}
