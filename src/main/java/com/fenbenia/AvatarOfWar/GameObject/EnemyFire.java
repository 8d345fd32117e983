/*
 * Keeps a pool of ten fire effects, each pairing a fireball sprite with a looping flame sprite,
 * and launches them at points chosen either from a traced stroke or at random near a given
 * position. addPoint gathers stroke points and endPoint fires at the centre of their bounding box,
 * while StartFire jitters a position and fires there directly. showFire claims the first free slot
 * and schedules showExplode, then hideFireBall, on the ball sprite. update burns soldiers near
 * each exploding flame and frees its slot after three seconds. Both endPoint and StartFire set
 * isEnd, so the next addPoint starts a fresh stroke.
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

public class EnemyFire {
	

	/**
	 * When all ten slots are on, showFire finds no free slot and the request is dropped.
	 */
	private static final int MAX_FIRE = 10;
	class EnemyFireEffect
	{
		CDESprite 	sprite;
		CDESprite 	ballSprite;
		boolean		isOn;
		boolean		isExplode;
		float		interval;
	};
	
	EnemyFireEffect[] 		fireEffect = new EnemyFireEffect[MAX_FIRE];
	float 		interval = 0.0f; 

	static final int MAX_POINT = 1000;
	CGPoint[] points = new CGPoint[MAX_POINT];

	/**
	 * Never exceeds MAX_POINT - 1, so once the buffer is full each new point overwrites the last
	 * slot.
	 */
	int numPoint = 0;
	/**
	 * Set by update once more than 0.01 seconds have accumulated; addPoint records points only
	 * while it is true.
	 */
	boolean canMark = false;

	MainGameLayer _layer;

	public EnemyFire(MainGameLayer layer)
	{
		for (int i=0; i<MAX_FIRE; i++) {
			fireEffect[i] = new EnemyFireEffect();
			fireEffect[i].isOn = false;
			fireEffect[i].isExplode = false;
			fireEffect[i].interval = 0.0f;
			fireEffect[i].sprite = CDESprite.sprite_2("fire_1");
			layer.gameNode.addChild(fireEffect[i].sprite, 10);
			// The flame uses premultiplied-alpha blending, while the ball below uses additive
			// blending so it brightens what lies under it.
			fireEffect[i].sprite.setBlendFunc(new ccBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA));
			fireEffect[i].ballSprite = CDESprite.sprite_2("NF01");
			layer.gameNode.addChild(fireEffect[i].ballSprite, 300);
			fireEffect[i].ballSprite.setScaleX(-1);
			fireEffect[i].ballSprite.setBlendFunc(new ccBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE));
		}
		// Must run after the loop, because hide touches every sprite the loop creates.
		hide();
		_layer = layer;
	}
	
	public void update(float dt)
	{
		interval += dt;
		if (interval > 0.01f) {
			interval = 0.0f;
			canMark = true;
		}
		for (int i=0; i<MAX_FIRE; ++i) {
			if (fireEffect[i].isExplode) {
				fireEffect[i].interval += dt;
				// A flame burns for three seconds of accumulated dt, then its slot becomes free
				// for showFire again.
				if (fireEffect[i].interval > 3.0f) {
					fireEffect[i].interval = 0.0f;
					fireEffect[i].isOn = false;
					fireEffect[i].isExplode = false;
					fireEffect[i].sprite.setVisible(false);
					fireEffect[i].sprite.stopAllActions();
				} else {
					for (int j=0; j<Define.MAX_SOLDIER_COUNT; ++j) {
						SoldierLayer soldier = _layer.GetSoldier(j);
						// Soldiers with no type, hidden or disappearing soldiers, and those whose
						// isFiring flag is set are skipped.
						if (soldier.GetType() != null && soldier.state != SoldierLayer.SoldierState.SOLDIER_HIDE && soldier.state != SoldierLayer.SoldierState.SOLDIER_DISAPPEAR && !soldier.isFiring) {
							float len = fireEffect[i].sprite.getPosition().x - soldier.GetPosition().x;
							// Only horizontal distance counts: a flame at x=200 and a soldier at
							// x=230 give len=-30, which burns the soldier if FireRange is above
							// 30.
							if (len < Define.FireRange && len > -Define.FireRange) {
								soldier.startBurn();
							}
						}
					}
				}
			}
		}
	}
	public void hide()
	{
		numPoint = 0;
		for (int i=0; i<MAX_FIRE; i++) {
			fireEffect[i].isOn = false;
			fireEffect[i].isExplode = false;
			fireEffect[i].sprite.setVisible(false);
			fireEffect[i].ballSprite.setVisible(false);
			fireEffect[i].sprite.stopAllActions();
			fireEffect[i].ballSprite.stopAllActions();
		}
	}

	void addPoint(CGPoint point)
	{
		// The first point after a finished stroke clears the buffer.
		if (isEnd) {
			isEnd = false;
			numPoint = 0;
		}
		if (canMark) {
			if (numPoint > 0) {
				// A point closer than 10 units to the previous one is ignored, so a slow drag does
				// not fill the buffer.
				if (CGPoint.ccpLength(CGPoint.ccpSub(points[numPoint-1], point)) < 10) {
					return;
				}
			}
			points[numPoint] = point;
			numPoint++;
			if (numPoint >= MAX_POINT) {
				numPoint = MAX_POINT -1;
			}
		}
	}

	// 返回记录点外接矩形的中心
	CGPoint isCircle()
	{
		// Min and max start at the first point; points (10,20) and (50,60) give a centre of
		// (30,40).
		CGPoint minP = CGPoint.make(points[0].x, points[0].y);
		CGPoint maxP = CGPoint.make(points[0].x, points[0].y);
		CGPoint pos = CGPoint.zero();
		for (int i=0; i<numPoint; i++) {
			if (minP.x > points[i].x) {
				minP.x = points[i].x;
			}
			if (minP.y > points[i].y) {
				minP.y = points[i].y;
			}
			if (maxP.x < points[i].x) {
				maxP.x = points[i].x;
			}
			if (maxP.y < points[i].y) {
				maxP.y = points[i].y;
			}
		}
		pos.set((maxP.x + minP.x) / 2.0f, (maxP.y + minP.y) / 2.0f);
		return pos;
	}
	
	//手在屏幕上移动的时候会累积坐标点最终计算出一个圈的位置.
	boolean isEnd = false;
	void endPoint(CGPoint point)
	{
		points[numPoint] = point;
		numPoint++;
		if (numPoint >= MAX_POINT) {
			numPoint = MAX_POINT -1;
		}
		
		CGPoint pos = isCircle();
		// A centre with x equal to zero is treated as no target, and nothing is launched.
		if (pos.x != 0) {
			showFire(pos);
		}
		
		isEnd = true;
	}
	
	public void showExplode(Object node, Object d) {
		// d is the slot index that showFire boxed into the callback.
		int i = (Integer)d;
		
		// Guards against restarting the flame loop and sound if the callback fires again for a
		// slot that is already exploding.
		if (!fireEffect[i].isExplode) {
			SoundMgr.sharedSoundMgr().playSound(Define.SE_Explode);
			
			fireEffect[i].isExplode = true;
			fireEffect[i].interval = 0;
			fireEffect[i].sprite.setVisible(true);
			CCAction action = CCRepeatForever.action(CCAnimate.action(EffectAnimation.getFireAnimation()));
			fireEffect[i].sprite.runAction(action);
		}
	}
	
	public void hideFireBall(Object node, Object d) {
		int i = (Integer)d;
		
		fireEffect[i].ballSprite.setVisible(false);
		fireEffect[i].ballSprite.stopAllActions();
	}
	
	void showFire(CGPoint pos)
	{
		for (int i=0; i<MAX_FIRE; i++) {
			if (!fireEffect[i].isOn) {
				SoundMgr.sharedSoundMgr().playSound(Define.SE_Fireball);
				fireEffect[i].isOn = true;
				fireEffect[i].isExplode = false;
				fireEffect[i].interval = 0;
				fireEffect[i].sprite.setVisible(false);
				fireEffect[i].sprite.setPosition(pos);
				// Lower y gets a higher z-order, so nearer flames draw in front; y=100 gives z
				// 221.
				_layer.gameNode.reorderChild(fireEffect[i].sprite, (int)(320-pos.y+1));
				fireEffect[i].ballSprite.setVisible(true);
				fireEffect[i].ballSprite.setPosition(pos);
				// The ball explodes at 0.4 s and disappears at 0.6 s, while its own animation runs
				// alongside this sequence.
				fireEffect[i].ballSprite.runAction(
						CCSequence.actions(CCDelayTime.action_3(0.4f), CCCallFuncND.action(this, "showExplode", Integer.valueOf(i)), 
										 CCDelayTime.action_3(0.2f), CCCallFuncND.action(this, "hideFireBall", Integer.valueOf(i))));
				CCAction action = CCAnimate.action(EffectAnimation.getFireBallAnimation());
				fireEffect[i].ballSprite.runAction(action);
				// Only one slot is launched per call.
				break;
			}
		}
	}
	
	public void StartFire(CGPoint pos) {
		// randScale lies from 10 to 29 for non-negative rand; with mode 15 and randScale 12, both
		// x and y grow by 0 to 11, and mode 0 to 10 leaves pos unchanged.
		int mode = Define.rand() % 50;
		int randScale = Define.rand() % 20 + 10;
		if (mode > 10 && mode <= 20) {
			// The caller's point object itself is moved, not a copy.
			pos.x += Define.rand() % randScale;
			pos.y += Define.rand() % randScale;
		} else if (mode > 20 && mode <= 30) {
			pos.x -= Define.rand() % randScale;
			pos.y -= Define.rand() % randScale;
		} else if (mode > 30 && mode <= 40) {
			pos.x += Define.rand() % randScale;
			pos.y -= Define.rand() % randScale;
		} else if (mode > 40 && mode <= 50) {
			pos.x -= Define.rand() % randScale;
			pos.y += Define.rand() % randScale;
		}
		if (pos.x != 0) {
			// x is clamped between the two castle x limits before launching.
			if (pos.x > Define.ENEMY_CASTLE_TOP_X)
				pos.x = Define.ENEMY_CASTLE_TOP_X;
			else if (pos.x < Define.PLAYER_CASTLE_TOP_X)
				pos.x = Define.PLAYER_CASTLE_TOP_X;
			showFire(pos);
		}
		isEnd = true;
	}
}
