/*
 * An axis-aligned segment, placed relative to a node, that a straight ray is tested against to
 * find the hit point and the distance.
 */
package com.fenbenia.AvatarOfWar.GameObject;

import org.cocos2d.types.CGPoint;

public class DetectLine {
	public enum DetectType{
		Vertical,
		Horizontal
	}
	
	DetectType type;
	CGPoint startPoint;
	float length;
	
	public DetectLine(DetectType Type, CGPoint StartPoint, float Length)
	{
		type = Type;
		startPoint = StartPoint;
		length = Length;
	}
	
	// Returns the distance to the intersection with this line, or -1 if there is none
	float CheckIntersect(CGPoint NodePos, CGPoint StartPos, float Direction, CGPoint HittedPos)
	{
		float X_Pos, Y_Pos;
		
		if( type == DetectType.Vertical )
		{
			// Direction is the ray's slope along the segment's axis; for example, a segment at x
			// 10 from y 0 with length 20, and a ray from (0,0) with slope 0.5, give y 5, a hit at
			// (10,5) and a distance of about 11.18.
			Y_Pos = StartPos.y + Direction * (startPoint.x + NodePos.x - StartPos.x);
			Y_Pos -= (startPoint.y + NodePos.y);
			if( Y_Pos >= 0 && Y_Pos <= length )
			{
				HittedPos.set(startPoint.x + NodePos.x, startPoint.y + NodePos.y + Y_Pos);
				return CGPoint.ccpLength(CGPoint.ccp(startPoint.x + NodePos.x - StartPos.x,Y_Pos));
			}
			
		}
		else
		{
			X_Pos = StartPos.x + Direction * (startPoint.y + NodePos.y - StartPos.y);
			X_Pos -= (startPoint.x + NodePos.x);
			if( X_Pos >= 0 && X_Pos <= length )
			{
				HittedPos.set(startPoint.x + NodePos.x + X_Pos, startPoint.y + NodePos.y);
				return CGPoint.ccpLength(CGPoint.ccp(X_Pos, startPoint.y + NodePos.y - StartPos.y));				
			}
		}
		
		return -1;
	}
}
