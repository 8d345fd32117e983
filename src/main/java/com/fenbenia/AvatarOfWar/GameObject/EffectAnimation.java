/*
 * A static holder for shared effect animations. initAnimation builds four of them from named
 * sprite frames, and the getters hand the same objects to every caller.
 */
package com.fenbenia.AvatarOfWar.GameObject;

import com.fenbenia.framework.CDESpriteFrame;

import org.cocos2d.nodes.CCAnimation;

public class EffectAnimation {
	static CCAnimation stoneAnimation;
	static CCAnimation skullAnimation;
	static CCAnimation nIconAnimation;
	static CCAnimation iconAnimation;
	
	static CCAnimation fireAnimation;
	static CCAnimation fireballAnimation;
	static CCAnimation electricAnimation;
	static CCAnimation electricGriffonAnimation;
	static CCAnimation electricKnightAnimation;
	static CCAnimation soulAnimation;
	static CCAnimation faintAnimation;
	
	
	/**
	 * Must run before the stone, fire, fireball and faint getters return an animation, and calling
	 * it again replaces those four with new objects. The other fields are not set here.
	 */
	public static void initAnimation(){
		// Four frames at 0.03 s each make one cycle of 0.12 s.
		stoneAnimation = CCAnimation.animation("stone", 0.03f);
		stoneAnimation.addFrame(CDESpriteFrame.spriteFrame("stone_01"));
		stoneAnimation.addFrame(CDESpriteFrame.spriteFrame("stone_02"));
		stoneAnimation.addFrame(CDESpriteFrame.spriteFrame("stone_03"));
		stoneAnimation.addFrame(CDESpriteFrame.spriteFrame("stone_04"));
		
		// Three frames at 0.15 s each make one cycle of 0.45 s.
		fireAnimation = CCAnimation.animation("fire", 0.15f);
		fireAnimation.addFrame(CDESpriteFrame.spriteFrame("fire_1"));
		fireAnimation.addFrame(CDESpriteFrame.spriteFrame("fire_2"));
		fireAnimation.addFrame(CDESpriteFrame.spriteFrame("fire_3"));
		
		// Six frames at 0.1 s each make one cycle of 0.6 s.
		fireballAnimation = CCAnimation.animation("fireball", 0.1f);
		fireballAnimation.addFrame(CDESpriteFrame.spriteFrame("NF01"));
		fireballAnimation.addFrame(CDESpriteFrame.spriteFrame("NF02"));
		fireballAnimation.addFrame(CDESpriteFrame.spriteFrame("NF03"));
		fireballAnimation.addFrame(CDESpriteFrame.spriteFrame("NF04"));
		fireballAnimation.addFrame(CDESpriteFrame.spriteFrame("NF05"));
		fireballAnimation.addFrame(CDESpriteFrame.spriteFrame("NF06"));
		
		
		// The two frames alternate every 0.3 s, with star_2 shown first.
		faintAnimation = CCAnimation.animation("faint", 0.3f);
		faintAnimation.addFrame(CDESpriteFrame.spriteFrame("star_2"));
		faintAnimation.addFrame(CDESpriteFrame.spriteFrame("star_1"));
		
	}
	/**
	 * Returns whatever is stored; nothing in this class assigns the skull, icon, electric or soul
	 * fields.
	 */
	public static CCAnimation getSkullAnimation(){
		return skullAnimation;
	}
	public static CCAnimation getStoneAnimation(){
		return stoneAnimation;
	}
	public static CCAnimation getIconAnimation(){
		return iconAnimation;
	}
	public static CCAnimation getNIconAnimation(){
		return nIconAnimation;
	}
	public static CCAnimation getFireAnimation(){
		return fireAnimation;
	}
	public static CCAnimation getFireBallAnimation(){
		return fireballAnimation;
	}
	public static CCAnimation getElectricAnimation(){
		return electricAnimation;
	}
	public static CCAnimation getElectricKnightAnimation(){
		return electricKnightAnimation;
	}
	public static CCAnimation getElectricGriffonAnimation(){
		return electricGriffonAnimation;
	}
	public static CCAnimation getSoulAnimation(){
		return soulAnimation;
	}
	public static CCAnimation getFaintAnimation(){
		return faintAnimation;
	}
}
