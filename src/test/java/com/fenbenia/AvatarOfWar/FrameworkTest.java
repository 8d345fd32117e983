/*
 * Checks framework pieces against the game's real image definitions and data: sprite rectangles
 * and anchors read from image ids, top-left placement on the 480x320 screen, touch dispatch to
 * buttons and check buttons, and CSV reading. Each test loads the image definitions first. After
 * each test the shared director is ended, since the button test runs a scene on it.
 */
package com.fenbenia.AvatarOfWar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.fenbenia.framework.CDEButton;
import com.fenbenia.framework.CDECheckButton;
import com.fenbenia.framework.CDEControl;
import com.fenbenia.framework.CDEFramework;
import com.fenbenia.framework.CDEImagesCenter;
import com.fenbenia.framework.CDESprite;
import com.fenbenia.framework.CDEUILayer;
import com.fenbenia.framework.CSVReader;
import com.fenbenia.framework.Common;

import java.nio.charset.Charset;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGRect;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The framework rules the screens rest on, on the game's own assets. */
public class FrameworkTest extends GameTestBase {

	/** Counts what its controls report. */
	static class Panel extends CDEUILayer {
		/**
		 * Both start at zero with each new Panel, so the button test reads counts for its own taps
		 * only.
		 */
		int clicks, checks;

		@Override
		public void onControlClicked(CDEControl control) {
			clicks++;
		}

		@Override
		public void onButtonCheckChanged(CDECheckButton button) {
			checks++;
		}
	}

	@Before
	public void loadImages() {
		// Every lookup by image id in these tests, through sprite_2, CDEButton or button_2, needs
		// the definitions under Images loaded first.
		CDEFramework.setContext(RuntimeEnvironment.getApplication());
		CDEImagesCenter.sharedImagesCenter().loadDefinitionObjectsWithPath("Images");
	}

	@After
	public void endDirector() {
		CCDirector.sharedDirector().end();
	}

	@Test
	public void imageDefinitionGivesRectAndAnchorAndCommonPlacesByTopLeft() {
		// u_arm_b: WidthHeight=4,13 AnchorPoint=2,0, the anchor's y counted from the top.
		CDESprite arm = CDESprite.sprite_2("u_arm_b");
		CGRect rect = arm.displayedFrame().getRect();
		assertEquals("Images/units/u_arm_b.png", arm.displayedFrame().getTexture());
		assertEquals(4, rect.size.width, 0);
		assertEquals(13, rect.size.height, 0);
		assertEquals(0.5f, arm.getAnchorPoint().x, 1e-6);
		assertEquals(1f, arm.getAnchorPoint().y, 1e-6);
		// Without AnchorPoint the image's centre.
		assertEquals(0.5f, CDESprite.sprite_2("btn_start").getAnchorPoint().y, 1e-6);

		// The top-left corner goes to (x, y) from the container's top-left, whatever the anchor.
		Panel layer = new Panel();
		// The arm's left edge goes to 10, and half its 4 px width gives x 12. Its anchor is at its
		// top, so in y-up coordinates y is 320 minus 20, which is 300.
		Common.setPositionFromLT(layer, arm, 10, 20);
		assertEquals(12, arm.getPosition().x, 1e-4);
		assertEquals(300, arm.getPosition().y, 1e-4);
		CDESprite button = CDESprite.sprite_2("btn_start");
		// btn_start is anchored at its centre, so x is 10 plus half of 128, and y is 320 minus 20
		// minus half of 44.
		Common.setPositionFromLT(layer, button, 10, 20);
		assertEquals(10 + 64, button.getPosition().x, 1e-4);
		assertEquals(320 - 20 - 22, button.getPosition().y, 1e-4);
	}

	@Test
	public void buttonsClickOnlyInEnabledLayerUnderVisibleParentsAndCheckButtonToggles() {
		Panel layer = new Panel();
		CCNode group = CCNode.node();
		layer.addChild(group);
		CDEButton button = new CDEButton("btn_start");	// 128x44
		Common.setPositionFromLT(layer, button, 20, 20);
		group.addChild(button);
		// The button sits under a plain node rather than being added as a control, so its delegate
		// is wired to the layer's handler here. The check button goes through addChildControl
		// instead.
		button.setDelegate(layer.getControlHandler());
		CDECheckButton check = CDECheckButton.button_2("option_bgm_off", "option_bgm_on");
		Common.setPositionFromLT(layer, check, 200, 100);
		layer.addChildControl(check);
		CCScene scene = new CCScene();
		scene.addChild(layer);
		CCDirector.sharedDirector().runWithScene(scene);
		layer.setIsTouchEnabled(true);

		// The point 22,22 is 2 px inside the button's top-left corner at 20,20.
		tap(22, 22);
		assertEquals(1, layer.clicks);
		// Released outside: no click.
		touch(MotionEvent.ACTION_DOWN, 22, 22);
		// An x of 300 is past the button's right edge at 20 + 128 = 148.
		touch(MotionEvent.ACTION_MOVE, 300, 22);
		touch(MotionEvent.ACTION_UP, 300, 22);
		assertEquals(1, layer.clicks);
		layer.setIsTouchEnabled(false);
		tap(22, 22);
		assertEquals(1, layer.clicks);
		layer.setIsTouchEnabled(true);
		// Touches are back on, so the missed click must come from the hidden parent.
		group.setVisible(false);
		tap(22, 22);
		assertEquals(1, layer.clicks);

		tap(280, 116);
		assertTrue(check.checked());
		assertEquals(1, layer.checks);
		// The check button's first child shows the on image once it is checked.
		assertEquals("Images/ui/option_bgm_on.png", ((CCSprite) check.getChildren().get(0)).displayedFrame().getTexture());
		tap(280, 116);
		assertFalse(check.checked());
	}

	@Test
	public void csvReaderReadsEveryRowAndColumn() {
		// Rows and columns are indexed from 0, so row 79 is the last of the 80.
		CSVReader reader = CSVReader.reader("0704.csv", Charset.defaultCharset(), ",");
		reader.read();
		assertEquals(80, reader.getRowCount());
		// Row 1: 0,2,115,12,1.05,... (warrior level 2); the last row is the hero's level 10.
		assertEquals(2, reader.getInt(1, 1));
		// This reads the fifth column of the second row.
		assertEquals(1.05f, reader.getFloat(1, 4), 1e-6);
		assertEquals(7, reader.getInt(79, 0));
		assertEquals(10, reader.getInt(79, 1));
	}
}
