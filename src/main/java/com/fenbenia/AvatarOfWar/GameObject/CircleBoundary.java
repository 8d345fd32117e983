/*
 * A circle collision shape set at an offset from its owner's position. It is tested against other
 * circles or polygon sides, against a click point, and against a movement direction. Its offset is
 * worked out again from the unrotated original whenever the owner turns.
 */
package com.fenbenia.AvatarOfWar.GameObject;

import com.fenbenia.framework.GeometryMethod;

import java.util.concurrent.atomic.AtomicReference;

import org.cocos2d.types.CGPoint;

public class CircleBoundary extends BoundaryObject{
	
	float radius;
	float radiusSquare;

	public CircleBoundary(float inputRadius, float x, float y)
	{
		radius = inputRadius;
		radiusSquare = inputRadius * inputRadius;
		centre = CGPoint.ccp(x,y);
		oriCentre = centre;
	}
	
	@Override
	boolean CheckCollision(CGPoint SelfObjectCentre, BoundaryObject TargetBoundary, CGPoint TargetObjectCentre){
		
		if( TargetBoundary instanceof CircleBoundary)
		{
			CGPoint selfPos, targetPos;
			selfPos = CGPoint.ccpAdd(SelfObjectCentre, centre);
			targetPos = CGPoint.ccpAdd(TargetObjectCentre, ((CircleBoundary)TargetBoundary).centre);
			CGPoint Diff = CGPoint.ccpSub(selfPos, targetPos);
			float length = CGPoint.ccpLength(Diff);
			
			// Overlap begins once the distance between the offset centres reaches the sum of the
			// radii.
			if (length > radius + ((CircleBoundary)TargetBoundary).radius)
				return false;
			
			// The slide direction is perpendicular to the vector between the owners' positions,
			// not between the offset centres.
			slideDirection = CGPoint.ccpPerp(CGPoint.ccpSub(TargetObjectCentre, SelfObjectCentre));
			
			float distance = radius + ((CircleBoundary)TargetBoundary).radius - length;
			
			// When the centres coincide there is no push direction, so the hit is reported without
			// moving anything.
			if( length > 0 )
			{
				Diff = CGPoint.ccpNormalize(Diff);
				distance += 1;	// Force to make the circle just slightly there, so the next checking don't detect collision again
				// Moves the caller's point itself by the overlap plus one along the push
				// direction: radii 10 and 10 with centres 15 apart overlap by 5, so the owner
				// moves 6 and ends 21 apart.
				SelfObjectCentre.set(CGPoint.ccpAdd(SelfObjectCentre, CGPoint.ccpMult(Diff, distance)));
			}
			return true;
		}
		else if( TargetBoundary instanceof PolygonBoundary)
		{
			CGPoint selfPos, targetPos;
			selfPos = CGPoint.ccpAdd(SelfObjectCentre, centre);
			
			// Check if any side of the polygon is within the radius of this circle
			int count = ((PolygonBoundary) TargetBoundary).numVertex;
			AtomicReference<Float> PerpendicularDistance = new AtomicReference<Float>();
			AtomicReference<Float> ProjectionDistance = new AtomicReference<Float>();
			for(int i=0; i<count; i++)
			{
				targetPos = CGPoint.ccpAdd(TargetObjectCentre, ((PolygonBoundary)TargetBoundary).vertexArray[i]);
				GeometryMethod.PerpendicularDistanceForPointVector(targetPos, ((PolygonBoundary)TargetBoundary).sideArray[i], selfPos, PerpendicularDistance, ProjectionDistance);
				// A side counts as hit when the first value from GeometryMethod is within the
				// radius and the second lies between 0 and that side's length; in this case the
				// owner is not moved.
				if( PerpendicularDistance.get() <= radius && ProjectionDistance.get() >= 0 && ProjectionDistance.get() <= ((PolygonBoundary)TargetBoundary).sideLengthArray[i] )
				{
					slideDirection = ((PolygonBoundary)TargetBoundary).sideArray[i];
					return true;
				}
			}
			
			
		}

		return false;
	}
	
	@Override
	public boolean CheckClick(CGPoint SelfObjectCentre, CGPoint Position)
	{
		CGPoint selfPos = CGPoint.ccpAdd(SelfObjectCentre, centre);
		CGPoint Diff = CGPoint.ccpSub(Position, selfPos);
		float length = CGPoint.ccpLengthSQ(Diff);
		
		// Comparing squared lengths avoids taking a square root.
		if (length > radiusSquare)
			return false;
		
		return true;
	}
	
	@Override
	boolean CheckMoveAwayBoundary(CGPoint SelfObjectCentre, CGPoint MovingPosition, CGPoint MovingVelocity){
		
		CGPoint Direction = CGPoint.ccpSub(CGPoint.ccpAdd(SelfObjectCentre, centre), MovingPosition);
		// Direction points from the moving point to the circle centre, so a positive dot product
		// means the point is approaching; only zero or receding velocity passes.
		if( CGPoint.ccpDot(MovingVelocity, Direction) > 0 )
			return false;
		return true;
	};
	
	@Override
	public void UpdateWithDirectionVector(CGPoint Direction)
	{
		// Rotating the stored original every time keeps successive turns from adding up.
		centre = CGPoint.ccpRotate(oriCentre, Direction);
	}
	
	CircleBoundary copy() {
		// The copy starts out unrotated.
		return new CircleBoundary(radius, oriCentre.x, oriCentre.y);
	}
}
