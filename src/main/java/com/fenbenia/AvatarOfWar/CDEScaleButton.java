/*
 * A button whose display sprite grows to 1.2 times its size with a click sound on an inside touch,
 * and returns to normal size on an outside touch or when touch is disabled. The button overloads
 * return the base CDEButton type, and the numbered variants return CDEScaleButton.
 */
package com.fenbenia.AvatarOfWar;

import android.view.MotionEvent;

import com.fenbenia.framework.CDEButton;
import com.fenbenia.framework.CDESprite;
import com.fenbenia.framework.SoundMgr;

import org.cocos2d.nodes.CCSpriteFrame;

public class CDEScaleButton extends CDEButton
{
	public static CDEButton button(CDESprite sprite)
	{
		return button_3(sprite);
	}
	
	public static CDEButton button(String imageID)
	{
		return button_2(imageID);
	}
	
	public static CDEButton button(CCSpriteFrame spriteFrame)
	{
		return button_4(spriteFrame);
	}
	
	public static CDEScaleButton button_2(String imageID)
	{
		return new CDEScaleButton(imageID);
	}
	
	public static CDEScaleButton button_3(CDESprite sprite)
	{
		return new CDEScaleButton(sprite);
	}
	
	public static CDEScaleButton button_4(CCSpriteFrame spriteFrame)
	{
		// The frame is wrapped in a CDESprite so it can reuse the sprite constructor.
		CDESprite sprite = CDESprite.sprite_3(spriteFrame);
		return new CDEScaleButton(sprite);
	}

	public CDEScaleButton(CDESprite sprite)
	{
		super(sprite);	
	}
	
	public CDEScaleButton(String imageID)
	{
		super(imageID);
	}
	
	@Override
	public void onTouchInside(MotionEvent event)
	{
		sprDisplay_.setScale(1.2f);
		SoundMgr.sharedSoundMgr().playSound(Define.SE_Click);			
	}
	
	@Override
	public void onTouchOutside(MotionEvent event)
	{
		sprDisplay_.setScale(1f);
	}

	@Override
	public void setIsTouchEnabled(boolean enabled)
	{
		super.setIsTouchEnabled(enabled);
		
		// Without this reset, a button disabled while enlarged would stay at 1.2 scale.
		if(!enabled)
			sprDisplay_.setScale(1f);
	}
}
