/*
 * Wraps an animated object instance for a character and tracks its facing, hit points and a
 * collision box that follows the position of the instance's node.
 */
package com.fenbenia.AvatarOfWar.GameObject;

import com.fenbenia.framework.MObjectInstance;

import org.cocos2d.types.CGPoint;

public class CharacterLayer {
	public Enum<?> state;	
	MObjectInstance _objectInstance;
	String _curAnimationName;
	
	int dir;
	float _hp;
	float _hpMax;
	float _interval;
	cpBB _bb;			//原始碰撞盒
	cpBB _tbb;			//變形後的碰撞盒
	
	CGPoint _worldPos=CGPoint.zero();
	
	public void setAnimation(String Aname, boolean loop, boolean blending){
		// Forwards the call only when the name differs from the current one, so repeated calls
		// keep the running animation going, and a change to the loop or blending flag alone is
		// ignored.
		boolean IsSetAnimation = false;
		if( _curAnimationName == null )
			IsSetAnimation = true;
		else if( _curAnimationName.compareTo(Aname)!=0 )
			IsSetAnimation = true;
		if( IsSetAnimation )
		{
			_curAnimationName = Aname;
			_objectInstance.setAnimation(Aname, loop, blending);
		}
	};
	
	void flip(){
		dir =-dir;
		if(_objectInstance!=null){
			_objectInstance.flip();
		}
	}; 
	
	void updateBB(){
		// Call this after the node moves, because getBB returns the box from the last call; for
		// example, a left edge of -20 at x 100 gives 80.
		CGPoint pos=_objectInstance.getNode().getPositionRef();
		_tbb.l=_bb.l+pos.x;
		_tbb.r=_bb.r+pos.x;
		_tbb.b=_bb.b+pos.y;
		_tbb.t=_bb.t+pos.y;
		
		
	};
	
	cpBB getBB(){
		return _tbb;
	};
	
	
	void update(float dt){
		_objectInstance.update(dt);
	}
	
	public void animationEnd(){}
	void saveData(int index){}
	void loadData(int index){}
}
