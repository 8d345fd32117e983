/*
 * Models a polygon collision outline whose vertices are stored relative to an owning object's
 * centre and checks it against circle and polygon outlines, clicks and movement rays. Vertices
 * must be set in ascending index order; this builds each side's unit direction, its length, the
 * longest side and a running centre. UpdateWithDirectionVector re-rotates the current vertex, side
 * and centre values from the unrotated originals. The collision and ray methods offset the current
 * vertices by the caller's object centre, so rotation must be applied first.
 */
package com.fenbenia.AvatarOfWar.GameObject;

import com.fenbenia.framework.GeometryMethod;

import java.util.concurrent.atomic.AtomicReference;

import org.cocos2d.types.CGPoint;

public class PolygonBoundary extends BoundaryObject
{
	/**
	 * Vertex count; it fixes the size of every array below.
	 */
	int numVertex;
	/**
	 * Current vertices after the latest rotation, relative to the object centre.
	 */
	CGPoint[] vertexArray;
	CGPoint[] oriVertexArray;
	/**
	 * Unit direction of side i, pointing from vertex i to vertex (i+1) % numVertex.
	 */
	CGPoint[] sideArray;
	CGPoint[] oriSideArray;
	float[] sideLengthArray;
	/**
	 * Longest side length, taken from the unrotated sides.
	 */
	float maxLength;
	
	void arrayVertice(CGPoint ... args)
	{
		int Index = 0;
		for(CGPoint arg: args)
		{
			SetVertexWithIndex(arg.x, arg.y, Index);
			Index++;
		}
	}
	public PolygonBoundary(int NumberVertex, CGPoint ... args)
	{
		// The arrays must exist before the vertices are stored, so the other constructor runs
		// first.
		this(NumberVertex);
		arrayVertice(args);
	}
	public PolygonBoundary(int NumberVertex)
	{
		numVertex = NumberVertex;
		
		vertexArray = new CGPoint[numVertex];
		oriVertexArray = new CGPoint[numVertex];
		sideArray = new CGPoint[numVertex];
		oriSideArray = new CGPoint[numVertex];
		sideLengthArray = new float[numVertex];
		centre = CGPoint.ccp(0, 0);
		oriCentre = centre;
		maxLength = 0;
	}
	void SetVertexWithIndex(float x, float y, int Index)
	{
		vertexArray[Index] = CGPoint.ccp(x, y);
		oriVertexArray[Index] = CGPoint.ccp(x, y);
		// Adds each vertex divided by the count, so centre is the vertex average only after every
		// index is set once. For the square (0,0),(2,0),(2,2),(0,2), the steps add
		// (0,0),(0.5,0),(0.5,0.5),(0,0.5), giving (1,1).
		centre = CGPoint.ccpAdd(centre, CGPoint.ccp(x/numVertex, y/numVertex));
		oriCentre = centre;
		// A side needs its previous vertex, so index 0 adds no side until the last index closes
		// the loop.
		if(Index > 0)
		{
			CGPoint Vector = CGPoint.ccpSub(vertexArray[Index], vertexArray[Index - 1]);
			oriSideArray[Index - 1] = CGPoint.ccpNormalize(Vector);
			sideArray[Index - 1] = oriSideArray[Index - 1];
			sideLengthArray[Index - 1] = CGPoint.ccpLength(Vector);
			if(maxLength < sideLengthArray[Index - 1])
				maxLength = sideLengthArray[Index - 1];
			// The last vertex also closes the polygon back to vertex 0. For the square this gives
			// side 3 = (0,-1) with length 2.
			if(Index == numVertex - 1)
			{
				Vector = CGPoint.ccpSub(vertexArray[0], vertexArray[Index]);
				oriSideArray[Index] = CGPoint.ccpNormalize(Vector);
				sideArray[Index] = oriSideArray[Index];
				sideLengthArray[Index] = CGPoint.ccpLength(Vector);
				if(maxLength < sideLengthArray[Index])
					maxLength = sideLengthArray[Index];
			}
		}
	}
	boolean CheckCollision(CGPoint SelfObjectCentre, BoundaryObject TargetBoundary, CGPoint TargetObjectCentre)
	{
		if(TargetBoundary instanceof CircleBoundary)
		{
			// The circle's world centre is its owner's centre plus its local centre.
			CGPoint selfPos = CGPoint.ccpAdd(TargetObjectCentre, ((CircleBoundary) TargetBoundary).centre);
			AtomicReference<Float>PerpendicularDistance = new AtomicReference<Float>();
			AtomicReference<Float>ProjectionDistance = new AtomicReference<Float>();
			
			for(int i = 0; i < numVertex; i++)
			{
				CGPoint targetPos = CGPoint.ccpAdd(SelfObjectCentre, vertexArray[i]); 
				GeometryMethod.PerpendicularDistanceForPointVector(targetPos, sideArray[i], selfPos, PerpendicularDistance, ProjectionDistance);
				// A hit needs the circle centre within radius of a side's line and its projection
				// inside the side's span [0, length].
				if(PerpendicularDistance.get() <= ((CircleBoundary) TargetBoundary).radius && 
					ProjectionDistance.get() >= 0 && 
					ProjectionDistance.get() <= sideLengthArray[i])
				{
					slideDirection = sideArray[i];
					return true;
				}
			}
		}
		else if(TargetBoundary instanceof PolygonBoundary)
		{
			int IntersectCount = 0;
			int TarNumVertex = ((PolygonBoundary) TargetBoundary).numVertex;
			CGPoint IntersectVectorSum = CGPoint.getZero();
			for(int i = 0; i < numVertex; i++)
			{
				CGPoint Point01 = CGPoint.ccpAdd(SelfObjectCentre, vertexArray[i]);
				CGPoint Point02 = CGPoint.ccpAdd(SelfObjectCentre, vertexArray[(i + 1)%numVertex]);
				for(int j = 0; j < TarNumVertex; j++)
				{
					CGPoint Point03 = CGPoint.ccpAdd(TargetObjectCentre, ((PolygonBoundary) TargetBoundary).vertexArray[j]);
					CGPoint Point04 = CGPoint.ccpAdd(TargetObjectCentre, ((PolygonBoundary) TargetBoundary).vertexArray[(j + 1)%TarNumVertex]);
					boolean isIntersect = GeometryMethod.CheckIntersectWithTwoLineWithVector(Point01, Point02, sideArray[i], Point03, Point04, ((PolygonBoundary) TargetBoundary).sideArray[j]);
					if(isIntersect)
					{
						IntersectCount ++;
						// Sums the unit directions of the target sides that are hit, so the slide
						// follows their average heading.
						IntersectVectorSum = CGPoint.ccpAdd(IntersectVectorSum, ((PolygonBoundary) TargetBoundary).sideArray[j]);
					}
				}
			}
			if(IntersectCount > 0)
			{
				// Opposite hits such as (1,0) and (-1,0) cancel, and normalizing a zero vector is
				// avoided.
				if(IntersectVectorSum.x == 0 && IntersectVectorSum.y == 0)
				{
					slideDirection = CGPoint.getZero();
				}
				else
					slideDirection = CGPoint.ccpNormalize(IntersectVectorSum);
				return true;
			}
		}
		return false;
	}
	public boolean CheckClick(CGPoint SelfObjectCentre, CGPoint Position)
	{
		boolean clicked = false;
		
		// Splits the polygon into a fan of numVertex-2 triangles from vertex 0; fewer than three
		// vertices means no triangle, so the result is false.
		CGPoint selfPos = CGPoint.ccpAdd(SelfObjectCentre, vertexArray[0]);
		for(int i = 0; i < numVertex - 2; i++) // divide to triangles and check inside
		{
			CGPoint targetPos01 = CGPoint.ccpAdd(SelfObjectCentre, vertexArray[i + 1]); 
			CGPoint targetPos02 = CGPoint.ccpAdd(SelfObjectCentre, vertexArray[i + 2]);
			if(BoundaryControl.CheckInsideTriangle (selfPos, targetPos01, targetPos02, Position))
			{
				clicked = true;
				break;
			}
		}
		
		return clicked;
	}
	boolean CheckMoveAwayBoundary(CGPoint SelfObjectCentre, CGPoint MovingPosition, CGPoint MovingVelocity)
	{
		CGPoint Direction = CGPoint.ccpSub(CGPoint.ccpAdd(SelfObjectCentre, centre), MovingPosition);
		
		// True when the velocity does not point toward the polygon's world centre, so zero
		// velocity also counts as moving away.
		return !( CGPoint.ccpDot(MovingVelocity, Direction) > 0);
	}
	public void UpdateWithDirectionVector(CGPoint Direction)
	{
		for(int i = 0; i < numVertex; i++)
		{
			// Starts from the originals each time, so rotations never pile up. ccpRotate
			// multiplies the points as complex numbers, so a Direction that is not unit length
			// also scales them. Side lengths and maxLength stay unchanged.
			vertexArray[i] = CGPoint.ccpRotate(oriVertexArray[i], Direction);
			sideArray[i] = CGPoint.ccpRotate(oriSideArray[i], Direction);
		}
		centre = CGPoint.ccpRotate(oriCentre, Direction);
	}
	PolygonBoundary copy()
	{
		PolygonBoundary copy = new PolygonBoundary(numVertex);
		for(int i = 0; i < numVertex; i++)
		{
			// Rebuilds from the unrotated vertices, so the copy has no rotation.
			copy.SetVertexWithIndex(oriVertexArray[i].x, oriVertexArray[i].y, i);
		}
		return copy;
	}
	boolean CheckVectorIntersectBoundary(CGPoint SelfObjectCentre, CGPoint StandPosition, CGPoint VectorDirection)
	{
		for(int i = 0; i < numVertex; i++)
		{
			CGPoint Point01 = CGPoint.ccpAdd(SelfObjectCentre, vertexArray[i]);
			CGPoint Point02 = CGPoint.ccpAdd(SelfObjectCentre, vertexArray[(i + 1)%numVertex]);
			boolean isIntersect = GeometryMethod.CheckIntersectWithLineAndVector(Point01, Point02, sideArray[i], StandPosition, VectorDirection);
			if(isIntersect)
			{
				return true;
			}
		}
		return false;
	}
	void GetBoundaryMovementTangent(CGPoint SelfObjectCentre, CGPoint StandPosition, CGPoint VectorDirection, CGPoint ClockwiseVector, CGPoint AnticlockwiseVector)
	{
		boolean isTangentVertex = false;
		CGPoint[] TangentVector = new CGPoint[2];
		int TangentIndex = 0;
		for(int i = 0; i < numVertex; i++)
		{
			CGPoint SelfPos = CGPoint.ccpAdd(SelfObjectCentre, vertexArray[i]);
			CGPoint CheckVector = CGPoint.ccpSub(SelfPos, StandPosition);
			CGPoint VectorBound01 = sideArray[i];
			CGPoint VectorBound02;
			if(i == 0) VectorBound02 = CGPoint.ccpNeg(sideArray[numVertex - 1]);
			else VectorBound02 = CGPoint.ccpNeg(sideArray[i - 1]);
			// Adds the outgoing side to the reversed incoming side, giving a vector inside the
			// vertex's corner.
			CGPoint MidBound = CGPoint.ccp(VectorBound01.x + VectorBound02.x, VectorBound01.y + VectorBound02.y);
			float CheckDirectionValue = CGPoint.ccpDot(CheckVector, MidBound);
			if(CheckDirectionValue == 0)
			{
				isTangentVertex = true;
			}
			else if(CheckDirectionValue < 0)
			{
				CGPoint NewCheckVector = CGPoint.ccpNeg(CheckVector);
				// A vertex is a tangent when the sight line from StandPosition does not point into
				// the corner between its two sides.
				if( GeometryMethod.CheckVectorBoundedByTwoVector(NewCheckVector, VectorBound01, VectorBound02) )
					isTangentVertex = false;
				else isTangentVertex = true;
			}
			else if (CheckDirectionValue > 0)
			{
				if( GeometryMethod.CheckVectorBoundedByTwoVector(CheckVector, VectorBound01, VectorBound02) )
					isTangentVertex = false;
				else isTangentVertex = true;
			}
			if(isTangentVertex)
			{
				TangentVector[TangentIndex] = CheckVector;
				// Stops after two tangents; fewer than two leaves a null slot, which the angle
				// step needs.
				if(++TangentIndex >= 2) break;
			}
		}
		float[] TangentAngle = new float[2];
		TangentAngle[0] = CGPoint.ccpToAngle(TangentVector[0]);
		TangentAngle[1] = CGPoint.ccpToAngle(TangentVector[1]);
		float DirectionAngle = CGPoint.ccpToAngle(VectorDirection);
		TangentAngle[0] -= DirectionAngle;
		// Wraps the angle to [-π, π]. For example, a tangent at 3.0 against a direction of -3.0
		// gives 6.0, which wraps to about -0.28, so it counts as clockwise.
		if(TangentAngle[0] > Math.PI) 
			TangentAngle[0] -= Math.PI*2;
		else if (TangentAngle[0] < -Math.PI) 
			TangentAngle[0] += Math.PI*2;
		TangentAngle[1] -= DirectionAngle;
		if(TangentAngle[1] > Math.PI) 
			TangentAngle[1] -= Math.PI*2;
		else if (TangentAngle[1] < -Math.PI) 
			TangentAngle[1] += Math.PI*2;
		// The results are written into the caller's points. If both tangents fall on one side, the
		// second one wins and the other output is left unchanged.
		if(TangentAngle[0] > 0)
		{
			AnticlockwiseVector.x = TangentVector[0].x;
			AnticlockwiseVector.y = TangentVector[0].y;
		}
		else
		{
			ClockwiseVector.x = TangentVector[0].x;
			ClockwiseVector.y = TangentVector[0].y;
		}
		if(TangentAngle[1] > 0)
		{
			AnticlockwiseVector.x = TangentVector[1].x;
			AnticlockwiseVector.y = TangentVector[1].y;
		}
		else
		{
			ClockwiseVector.x = TangentVector[1].x;
			ClockwiseVector.y = TangentVector[1].y;
		}		
	}
	float CheckShortestDistance(CGPoint SelfObjectCentre, CGPoint CheckPosition)
	{
		float Distance;
		// Casts a ray from CheckPosition toward the object centre and returns the first
		// non-negative value a side reports, or -1.
		CGPoint DiffVector = CGPoint.ccpNormalize(CGPoint.ccpSub(SelfObjectCentre, CheckPosition));
		for (int i = 0; i < numVertex; i++)
		{
			CGPoint Vertex1 = CGPoint.ccpAdd(SelfObjectCentre, vertexArray[i]);
			CGPoint Vertex2 = CGPoint.ccpAdd(SelfObjectCentre, vertexArray[(i + 1) % numVertex]);
			Distance = GeometryMethod.GetIntersectWithTwoLineWithVector(Vertex1, Vertex2, sideArray[i], CheckPosition, SelfObjectCentre, DiffVector);
			if(Distance >= 0)
			{
				return Distance;
			}
		}
		return -1;
	}
	float GetMaxLengthSide()
	{
		return maxLength;
	}
}
