/*
 * Shows a swipeable help and credits viewer. Ten page nodes, each one screen wide, sit side by
 * side inside a root node, and a page is shown by sliding root left by a whole number of screen
 * widths. Touch-began records the start point, touch-moved drags root with the finger, and
 * touch-ended either turns the page or snaps back, using the shared curPage. Back and Ok share one
 * spot, and only one is shown, depending on whether the player came from the menu; either one
 * returns to the main menu.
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

public class HelpLayer extends CDEUILayer {
	CCNode root;
	CDESprite imgTitle,left,right;
	CDEScaleButton btnQuit,btnOk;
	/**
	 * The constructor fills ten entries in each of these arrays, so NUM_HELP_PAGE must be at least
	 * ten.
	 */
	CCNode imgBG[] = new CCNode[Define.NUM_HELP_PAGE];
	String HelpImgName[] = new String[Define.NUM_HELP_PAGE];
	CGPoint HelpImgPosition[] = new CGPoint[Define.NUM_HELP_PAGE];
	
	float winWidth;
	CGPoint beginPt;
	boolean isDragging;
	int curPage;//目前要顯示的圖片

	public HelpLayer() {
		super();
		
		setIsTouchEnabled(true);
		isDragging = false;
		curPage = 0;
		
		SoundMgr.sharedSoundMgr().playBGM(Define.BGM_MainMenu);
		
		root = CCNode.node();
	
		CDESprite BG = CDESprite.sprite_2("tutorial_bg");
		Common.setPositionAlignCenterMiddle(this, BG);
		addChild(BG,0);
		
		imgTitle = CDESprite.sprite_2("how");
		Common.setPositionFromLT(this, imgTitle, 7, 5);
		addChild(imgTitle,1);
		
		// Both buttons are placed at the same design coordinates; the check below leaves exactly
		// one of them visible.
		btnQuit = CDEScaleButton.button_2("btn_help_back");
		Helper.setPositionFromLTAlignRB(this, btnQuit, 370, 273);
		addChildControl(btnQuit,10);
		
		btnOk = CDEScaleButton.button_2("btn_help_ok");
		Helper.setPositionFromLTAlignRB(this, btnOk, 370, 273);
		addChildControl(btnOk,10);
		
		if (GameControl.sharedGameControl().playerState == Define.PlayerState.Player_at_Menu) {
			btnQuit.setVisible(true);
			btnOk.setVisible(false);
		} else {
			btnQuit.setVisible(false);
			btnOk.setVisible(true);
		}
		
		//init view
	    CGSize winsize = CCDirector.sharedDirector().winSize();
	    winWidth = winsize.width;
	    float winHeight = winsize.height;
        //get images and positions
		int index = 0;
		HelpImgName[index] = "tutorial_p1";
		HelpImgPosition[index++]  = CGPoint.ccp(26,  50);
		HelpImgName[index] = "tutorial_p2";
		HelpImgPosition[index++] = CGPoint.ccp(26, 50);
		HelpImgName[index] = "tutorial_p3";
		HelpImgPosition[index++] = CGPoint.ccp(26, 50);
		HelpImgName[index] = "tutorial_p4";
		HelpImgPosition[index++] = CGPoint.ccp(100, 49);
		HelpImgName[index] = "tutorial_focusfire";
		HelpImgPosition[index++] = CGPoint.ccp(100, 49);
		HelpImgName[index] = "tutorial_hellfire";
		HelpImgPosition[index++] = CGPoint.ccp(100, 49);
		HelpImgName[index] = "tutorial_attack";
		HelpImgPosition[index++] = CGPoint.ccp(100, 49);
		HelpImgName[index] = "tutorial_assassin";
		HelpImgPosition[index++] = CGPoint.ccp(100, 49);
		HelpImgName[index] = "tutorial_gryphon";
		HelpImgPosition[index++] = CGPoint.ccp(100, 49);
		HelpImgName[index] = "credits";
		HelpImgPosition[index++] = CGPoint.ccp(97, 53);
        
        for (int i = 0; i < Define.NUM_HELP_PAGE; i++) {
        	imgBG[i] = CCNode.node();
        	imgBG[i].setContentSize(winWidth, winHeight);
        	imgBG[i].setAnchorPoint(0.5f, 0.5f);
        	// Page i is centered at x = winWidth/2 + winWidth*i. With a 480-wide window, page 2
        	// centers at 1200, so moving root to -960 brings it onto the screen.
        	imgBG[i].setPosition(CGPoint.ccp((winWidth / 2) + winWidth * i, winHeight / 2));
        	root.addChild(imgBG[i]);
        }
        
        // Pages 0 to 8 each get a centered tutorial image plus left and right arrows inset 4 units
        // from the edges; the first page hides its left arrow because no page comes before it.
        for (int i = 0; i < 9; i++) {
        	CDESprite img = CDESprite.sprite_2(HelpImgName[i]);
        	Common.setPositionAlignCenterMiddle(imgBG[i], img);
        	imgBG[i].addChild(img,1);
        	
        	left = CDESprite.sprite_2("move_left");
        	left.setPosition(Common.getXAlignLeft(imgBG[i], left)+4, Common.getYAlignMiddle(imgBG[i], left));
        	imgBG[i].addChild(left,1);
        	
        	right = CDESprite.sprite_2("move_right");
        	right.setPosition(Common.getXAlignRight(imgBG[i], right)-4, Common.getYAlignMiddle(imgBG[i], right));
        	imgBG[i].addChild(right,1);
        	
        	imgTitle.setVisible(true);
        	right.setVisible(true);
        	
        	if (i == 0) left.setVisible(false);
        	else left.setVisible(true);
        }
        
        CDESprite imgHero = CDESprite.sprite_2("bg_hero");
      	Common.setPositionFromLT(this, imgHero, 228, 0);
      	// The hero sprite goes on the last page, placed with offsets from this layer's top-left;
      	// the page node is window-sized, so the offsets land the same way inside it.
      	imgBG[9].addChild(imgHero,0);
        
        addChild(root,1);
	}
	
	@Override
    public boolean ccTouchesBegan(MotionEvent event) {
        // Both the moved and ended handlers measure their horizontal offset against this start
        // point.
        beginPt = convertTouchToNodeSpace(event);
        isDragging = true;
        return true;
	}
    
    @Override
    public boolean ccTouchesEnded(MotionEvent event) {
        CGPoint curPt = convertTouchToNodeSpace(event);
        float transX = curPt.x - beginPt.x;
        
        // A horizontal move of more than 64 units counts as a swipe; a shorter move only snaps
        // root back to the current page.
        if (Math.abs(transX) > 64.0) {
            if(transX < 0) //往左劃動
                curPage++; //往右頁前進
            else //往右劃動
                curPage--;
            
            // Clamping keeps curPage between the first and last page, so root never scrolls past
            // either end.
            if (curPage >= Define.NUM_HELP_PAGE) curPage = 9;
            if (curPage < 0 ) curPage = 0;
            
            // The last page hides the title and the right arrow, the first page hides the left
            // arrow, and the pages between show all three.
            if (curPage == 9) { 
        	  imgTitle.setVisible(false); 
        	  right.setVisible(false);
          	  left.setVisible(true);
            } else if (curPage == 0) { 
            	imgTitle.setVisible(true);
            	right.setVisible(true);
            	left.setVisible(false); 
            	
            } else {
            	imgTitle.setVisible(true);
            	right.setVisible(true);
            	left.setVisible(true);
            }
            
    		// Root slides to -winWidth*curPage over 0.1 seconds; with a 480-wide window, page 3
    		// ends at x = -1440.
    		CCAction move = CCMoveTo.action(0.1f, CGPoint.ccp(-winWidth * curPage , 0));  
    		this.root.runAction(move);
        }
        else {
            CCAction move = CCMoveTo.action(0.1f, CGPoint.ccp(-winWidth * curPage , 0));  
    		this.root.runAction(move);
        }
        
        isDragging = false;
        return true;
    }
    
    @Override
    public boolean ccTouchesMoved(MotionEvent event) {
      CGPoint curPt = convertTouchToNodeSpace(event);
      float transX = curPt.x - beginPt.x;
        
          // Root follows the finger: its x is the current page offset plus the drag distance. Page
          // 1 dragged 100 units left gives -480 - 100 = -580.
          this.root.setPosition(CGPoint.ccp(-winWidth * curPage + transX, 0)); 
          
      return true;
    }
    
    @Override
    public boolean ccTouchesCancelled(MotionEvent event){
      isDragging = false;
      return false; //沒處理觸摸事件
    }

	@Override
	public void onControlClicked(CDEControl control) {
		// Touch is turned off for any control click. Back and Ok both lead on to the main menu.
		setIsTouchEnabled(false);
		if (control == btnQuit || control == btnOk) {
            quit();
		}
	}
	
	void quit() {
		GameControl.sharedGameControl().ReplaceScene(GameControl.SceneType.MainMenuSceneType);
	}
}
