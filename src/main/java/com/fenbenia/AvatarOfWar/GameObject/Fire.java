/*
 * Turns a drawn touch stroke into fireball strikes and burns enemies near each blast. addPoint
 * filters touch points into the point list, and endPoint or StartFire turns the stroke's
 * bounding-box centre into a target for showFire, which claims a free slot from the effect pool.
 * Each slot's ball sprite plays its animation while timed callbacks start the explosion and then
 * hide the ball. update then times each explosion and burns enemies within range along x until the
 * explosion expires after three seconds.
 */
package com.fenbenia.AvatarOfWar.GameObject;

import javax.microedition.khronos.opengles.GL10;

import com.fenbenia.AvatarOfWar.Define;
import com.fenbenia.AvatarOfWar.MainGameLayer;
import com.fenbenia.framework.CDESprite;
import com.fenbenia.framework.SoundMgr;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.instant.CCCallFuncND;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccBlendFunc;

public class Fire {
	private static final int MAX_FIRE = 10;
	
	static final int MAX_POINT = 1000;
	/**
	 * Stroke points in capture order; only the first numPoint entries count, and once the array is
	 * full the last slot keeps being overwritten.
	 */
	CGPoint p[] = new CGPoint[MAX_POINT];
	
	/**
	 * One pooled strike: isOn holds the slot from showFire until expiry, isExplode marks the
	 * burning phase, and interval counts seconds since that phase began.
	 */
	class FireEffect {
		boolean isOn;
		boolean isExplode;
		float interval;
		CDESprite sprite;
		CDESprite ballSprite;
	}
	
	FireEffect fireEffect[] = new FireEffect[MAX_FIRE]; 
	
	/**
	 * Accumulator for raising canMark, separate from each effect's own interval.
	 */
	float interval = 0;
	int numPoint = 0;
	boolean canMark = false;
	boolean isEnd = false;
	
	MainGameLayer _layer;
	public Fire(MainGameLayer layer)
	{
		for (int i=0; i<MAX_FIRE; i++)
		{
			fireEffect[i] = new FireEffect();
			fireEffect[i].isOn = false;
			fireEffect[i].isExplode = false;
			fireEffect[i].interval = 0;
			fireEffect[i].sprite = CDESprite.sprite_2("fire_1");
			layer.gameNode.addChild(fireEffect[i].sprite, 10);
			
			// The flame sprite uses premultiplied-alpha blending.
			fireEffect[i].sprite.setBlendFunc(new ccBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA));
			
			fireEffect[i].ballSprite = CDESprite.sprite_2("NF01");
			layer.gameNode.addChild(fireEffect[i].ballSprite, 300);
			// Mirrors the ball horizontally.
			fireEffect[i].ballSprite.setScaleX(-1.0f);
			// The ball adds its colour onto whatever lies beneath it.
			fireEffect[i].ballSprite.setBlendFunc(new ccBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE));
		}
		
		// Starts with every pooled sprite hidden, so nothing shows until showFire claims a slot.
		hide();
		
		_layer = layer;
	}
	
	public void update(float dt)
	{
		interval += dt;
		if (interval > 0.01f)
		{
			interval = 0;
			canMark = true;
		}
		
		for (int i=0; i<MAX_FIRE; i++)
		{
			// Only exploding slots are timed and checked, so a ball still in flight burns nothing.
			if (fireEffect[i].isExplode)
				fireEffect[i].interval += dt;
			else 
				continue;
			
			// After three seconds of burning the slot is freed for showFire again.
			if (fireEffect[i].interval > 3)
			{
				fireEffect[i].interval = 0;
				fireEffect[i].isOn = false;
				fireEffect[i].isExplode = false;
				fireEffect[i].sprite.setVisible(false);
				fireEffect[i].sprite.stopAllActions();
				continue;
			}
			
			// Detect collision
			for (int j=0; j<Define.MAX_SOLDIER_COUNT; j++)
			{
				EnemyLayer enemy = _layer.GetEnemy(j);
				if (null==enemy.GetType() 
						|| enemy.state == EnemyLayer.EnemyState.ENEMY_HIDE
						|| enemy.state == EnemyLayer.EnemyState.ENEMY_DISAPPEAR
						|| enemy.isFiring)
					continue;
				
				// Only horizontal distance counts, so an enemy at any height within FireRange is
				// hit, and startBurn is called again on every update while it stays in range.
				float len = fireEffect[i].sprite.getPosition().x - enemy.GetPosition().x;	// use distance between x's.
				if ((len < Define.FireRange) && (len > -Define.FireRange))
				{
					enemy.startBurn();
				}
			}
		}

	}
	
	public void hide() {
		numPoint = 0;
		for (int i = 0; i < MAX_FIRE; i++) {
			fireEffect[i].isOn = false;
			fireEffect[i].isExplode = false;
			fireEffect[i].sprite.setVisible(false);
			fireEffect[i].ballSprite.setVisible(false);
			fireEffect[i].sprite.stopAllActions();
			fireEffect[i].ballSprite.stopAllActions();			
		}
	}
	
	public void addPoint(CGPoint point)
	{
		// The first point after a finished stroke discards the old stroke.
		if (isEnd)
		{
			isEnd = false;
			numPoint = 0;
		}
		
		// No points are recorded until update has raised canMark.
		if (false==canMark)
			return;
		
		// Drops points closer than 10 units to the last kept one: after (100,50), the point
		// (106,58) is exactly 10 away and is kept.
		if ((numPoint>0) && (CGPoint.ccpLength(CGPoint.ccpSub(p[numPoint-1], point)) < 10))
			return;
		
		p[numPoint] = point;
		++numPoint;
		// The count is capped, so later points overwrite the final slot.
		if (numPoint >= MAX_POINT)
			numPoint = MAX_POINT-1;
	}
	
	CGPoint isCircle()
	{
		// The target starts at the stroke's bounding-box centre; points (100,50), (160,90) and
		// (130,70) give (130,70).
		CGPoint minP = CGPoint.ccp(p[0].x, p[0].y);
		CGPoint maxP = CGPoint.ccp(p[0].x, p[0].y);
		CGPoint pos = CGPoint.zero();
		for (int i=0; i<numPoint; ++i)
		{
			if (minP.x > p[i].x)
				minP.x = p[i].x;
			if (minP.y > p[i].y)
				minP.y = p[i].y;
			
			if (maxP.x < p[i].x)
				maxP.x = p[i].x;
			if (maxP.y < p[i].y)
				maxP.y = p[i].y;
		}
		
		pos = CGPoint.ccp((maxP.x + minP.x)/2, (maxP.y + minP.y)/2);
		
		// Scatter the target around the center of the stroke.
		int randCalMethod = Define.rand() % 50;
		// randCalMethod picks the direction of the shift in bands of ten; values at or below 10
		// match no branch and leave the centre unshifted.
		int randRange = Define.rand() % 20 + 10;
		if ((randCalMethod>10) && (randCalMethod<=20))
		{
			pos.x += Define.rand() % randRange;
			pos.y += Define.rand() % randRange;
		}
		else if ((randCalMethod>20) && (randCalMethod<=30))
		{
			pos.x -= Define.rand() % randRange;
			pos.y -= Define.rand() % randRange;
		}
		else if ((randCalMethod>30) && (randCalMethod<=40))
		{
			pos.x += Define.rand() % randRange;
			pos.y -= Define.rand() % randRange;
		}
		else if ((randCalMethod>40) && (randCalMethod<=50))
		{
			pos.x -= Define.rand() % randRange;
			pos.y += Define.rand() % randRange;
		}
		
		// Whatever the stroke, the target's y is clamped into 40..115.
		if (pos.y > 115)
			pos.y = 115;
		else if (pos.y < 40)
			pos.y = 40;
		
		return pos;
	}
	
	/**
	 * CCCallFuncND calls this method by the name string given in showFire, so renaming it breaks
	 * the callback; d is the boxed slot index, and the guard stops a second call from restarting
	 * the flame.
	 */
	public void showExplode(Object node, Object d) {
		int idx = ((Integer)d).intValue();
		if (fireEffect[idx].isExplode)
			return;
		
		SoundMgr.sharedSoundMgr().playSound(Define.SE_Explode);
		
		fireEffect[idx].isExplode = true;
		fireEffect[idx].interval = 0;
		fireEffect[idx].sprite.setVisible(true);
		// The flame loops until update expires the slot or hide stops it.
		CCAction action = CCRepeatForever.action(CCAnimate.action(EffectAnimation.getFireAnimation()));
		fireEffect[idx].sprite.runAction(action);
	}
	
	public void hideFireBall(Object node, Object d) {
		int idx = ((Integer)(d)).intValue();
		fireEffect[idx].ballSprite.setVisible(false);
		fireEffect[idx].ballSprite.stopAllActions();	
	}
	
	void showFire(CGPoint pos) {
		// Takes the first free slot; if all ten are busy, the strike is dropped without effect.
		for (int i = 0; i < MAX_FIRE; i++) {
			if (!fireEffect[i].isOn) {
				SoundMgr.sharedSoundMgr().playSound(Define.SE_Fireball);
				
				fireEffect[i].isOn = true;
				fireEffect[i].isExplode = false;
				fireEffect[i].interval = 0;

				// The flame stays hidden until showExplode shows it.
				fireEffect[i].sprite.setVisible(false);
				fireEffect[i].sprite.setPosition(pos);
				// Depth comes from y, so lower targets draw in front; y 100 gives z 221.
				_layer.gameNode.reorderChild(fireEffect[i].sprite, (int)(320 - pos.y + 1));
				
				fireEffect[i].ballSprite.setVisible(true);
				fireEffect[i].ballSprite.setPosition(pos);
				// The ball flies for 0.4 s, then the explosion starts and the ball lingers 0.2 s
				// more before being hidden; this runs alongside the ball animation started below.
				fireEffect[i].ballSprite.runAction(
						CCSequence.actions(
								CCDelayTime.action_3(0.4f),
								CCCallFuncND.action(this, "showExplode", Integer.valueOf(i)),
								CCDelayTime.action_3(0.2f),
								CCCallFuncND.action(this, "hideFireBall", Integer.valueOf(i))));
				CCAction action = CCAnimate.action(EffectAnimation.getFireBallAnimation());
				fireEffect[i].ballSprite.runAction(action);
					
				break;
			}
		}
	}
	
	void endPoint(CGPoint point)
	{
		// The final point is always stored, bypassing the canMark and distance filters.
		p[numPoint] = point;
		++numPoint;
		if (numPoint >= MAX_POINT)
			numPoint = MAX_POINT-1;

		CGPoint pos = isCircle();
		// An x of 0 is treated as no target.
		if (pos.x != 0) {
			showFire(pos);
		}
		// Marks the stroke as finished so the next addPoint starts a new one.
		isEnd = true;
	}

	public void StartFire(){
		CGPoint pos = CGPoint.zero();
		pos = isCircle();
		
		if ( pos.x != 0) {
			// Keeps the strike between the two castles.
			if(pos.x > Define.ENEMY_CASTLE_TOP_X)
				pos.x = Define.ENEMY_CASTLE_TOP_X;
			else if(pos.x < Define.PLAYER_CASTLE_TOP_X)
				pos.x = Define.PLAYER_CASTLE_TOP_X;
			showFire(pos);
		}
		isEnd = true;
	}
	
	public void emptyPointList()
	{
		// Zeroes the coordinates but leaves numPoint unchanged.
		for (int i=0; i<numPoint; i++) {
			p[i].x = 0;
			p[i].y = 0;
		}
	}
	
	/**
	 * The scatter in isCircle is random, so two calls can return different points.
	 */
	public CGPoint GetTargetPosition(){
		CGPoint pos = CGPoint.zero();
		pos = isCircle();
		return pos;
	}
}
