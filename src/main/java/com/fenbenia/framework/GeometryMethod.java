/*
 * Static 2D geometry helpers on cocos2d CGPoint values: orientation tests by cross product,
 * point-in-triangle, projection and perpendicular distance, line and segment intersection, and
 * rebound reflection. GetIntersectPointWithVector solves for where two infinite lines meet, and
 * the segment, ray and distance checks wrap it with their own acceptance tests. Wherever a dot
 * product is read as a length, the direction argument must have length 1. Nothing is stored
 * between calls.
 */
package com.fenbenia.framework;

import java.util.concurrent.atomic.AtomicReference;

import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

public abstract class GeometryMethod {
	
	public GeometryMethod(){
		
	}
	
	/**
	 * True when CheckVector passes both half-plane tests against the two bounds. Lying along the
	 * anticlockwise bound counts as inside. Lying along the clockwise bound gives a zero cross
	 * product there, and the negation turns that into outside.
	 */
	public static boolean CheckVectorBoundedByTwoVector(CGPoint CheckVector, CGPoint AnticlockwiseBoundVector, CGPoint ClockwiseBoundVector){
		//Make sure the direction is anticlockwise on left
		//Make sure the direction is clockwise on right
		boolean isFitAnticlockwiseBound = CheckVectorInClockwiseSide(CheckVector, AnticlockwiseBoundVector);
		boolean isFitClockwiseBound = !CheckVectorInClockwiseSide(CheckVector, ClockwiseBoundVector);
		return  isFitAnticlockwiseBound && isFitClockwiseBound;		
	}
	
	/**
	 * ccpCross(CheckVector, LineVector) is Check.x*Line.y - Check.y*Line.x. For example, Check
	 * (1,0) and Line (0,1) give 1, so the result is true; a collinear vector gives 0 and is also
	 * true.
	 */
	public static boolean CheckVectorInClockwiseSide(CGPoint CheckVector, CGPoint LineVector){
		// Check if the CheckVector is on clockwise of LineVector
		return CGPoint.ccpCross(CheckVector,LineVector) >= 0? true:false;
	}
	
	/**
	 * Shifts both points so that LinePoint1 sits at the origin, which lets the vector test apply;
	 * a point exactly on the line counts as the clockwise side.
	 */
	public static boolean CheckPointInClockwiseSide(CGPoint CheckPoint, CGPoint LinePoint1, CGPoint LinePoint2){
		// Make sure from LinePoint1 to LinePoint2 is clockwise
		CGPoint SideVector = CGPoint.ccpSub(LinePoint2, LinePoint1);
		CGPoint CheckVector = CGPoint.ccpSub(CheckPoint, LinePoint1);
		return CheckVectorInClockwiseSide(CheckVector, SideVector);
	}
	
	/**
	 * The vertices must be listed clockwise, because the point has to pass the side test on all
	 * three edges. For example, (0,0),(0,1),(1,0) with point (0.25,0.25) give crosses 0.25, 0.5
	 * and 0.25, so the result is true. The same triangle in anticlockwise order rejects interior
	 * points, and points on an edge count as inside.
	 */
	public static boolean PointInTriangle(CGPoint Point1, CGPoint Point2, CGPoint Point3, CGPoint CheckPoint){
		return (CheckPointInClockwiseSide(CheckPoint,Point1,Point2))&&
				(CheckPointInClockwiseSide(CheckPoint,Point2,Point3))&&
				(CheckPointInClockwiseSide(CheckPoint,Point3,Point1));
	}
	
	/**
	 * Writes both results into the AtomicReference holders. ProjectionDistance is the signed
	 * length of (CalculationPoint - VectorStartPoint) along Direction, and PerpendicularDistance
	 * is the point's distance off that line; both assume a unit Direction. For example, start
	 * (0,0), Direction (1,0) and point (3,4) give projection 3 and perpendicular 4, and a point
	 * behind the start gives a negative projection.
	 */
	public static void PerpendicularDistanceForPointVector(CGPoint VectorStartPoint, CGPoint Direction, CGPoint CalculationPoint, AtomicReference<Float>PerpendicularDistance, AtomicReference<Float>ProjectionDistance){
		/*按照 偏移向量 + 单位方向向量 * 长度 = 需要计算的点的位置向量
		 * => 单位方向向量 * 长度 = 需要计算的点的位置向量 - 偏移向量
		 * => 长度 = 期望距离
		 * 
		 *  = ( 需要计算的点的位置向量 - 偏移向量) * 单位方向向量
		 * = | 需要计算的点的位置向量 - 偏移向量 | * | 单位方向向量 | * cos(顶角)
		 * = | 需要计算的点的位置向量 - 偏移向量 | * cos(顶角)
		 * = 两个需要求得距离的点的长度 * cos(顶角)
		 * => cos( 顶角 ) = 期望距离 / 两个需要求得距离的点的长度
		 * 
		 * 计算出期望距离 cos( 顶角 ) * 单位方向向量 * | 需要计算的点的位置向量 - 偏移向量 | = 需要计算的点的位置向量 - 偏移向量 - cos( 顶角 ) * 单位方向向量 * 期望距离
		 * 
		 */
		
		CGPoint Diff = CGPoint.ccpSub(CalculationPoint , VectorStartPoint);
		
		ProjectionDistance.set(CGPoint.ccpDot(Diff, Direction));
		
		
		// Direction scaled by the projection is the foot of the perpendicular, relative to the
		// start. Subtracting Diff leaves the offset between the point and that foot, and the
		// length of that offset is the distance.
		CGPoint DirectionVector = CGPoint.ccpMult(Direction, ProjectionDistance.get());
		CGPoint Perpendicular = CGPoint.ccpSub(DirectionVector, Diff);
		
		// An exact zero offset means the point lies on the line, so 0 is stored directly.
		if( Perpendicular.x == 0.0f && Perpendicular.y == 0.0f )
		{
			PerpendicularDistance.set(0.0f);
		}
		else
		{
			PerpendicularDistance.set(CGPoint.ccpLength(Perpendicular));
		}
	}
	
	/**
	 * Gives the distance from StartPoint along a unit Direction to the far crossing of the circle.
	 * For example, centre (0,0), radius 5, start (-3,0) and Direction (1,0) give b -3, h 0 and
	 * half-chord 5, so the result is 8 (from x -3 to x 5). When the line misses the circle, |h|
	 * exceeds Radius and Math.sqrt yields NaN.
	 */
	public static float GetVectorLengthInCircle(CGPoint CircleCentre, float Radius, CGPoint StartPoint, CGPoint Direction){
		
		//1. Calculate the vector perpendicular to the direction
		//2. Calculate the distance on P1 project on the direction and on the perpendicular vector
		//3. Get d = sqrt(r*r - h*h)
		//	h represent the projection of P1->P0 on the perpendicular vector
		//	b represent the projection of P1->P0 on the direction
		//4. Result = d - b

		CGPoint PointDiffVector = CGPoint.ccpSub(StartPoint, CircleCentre);
		// ccpPerp rotates Direction a quarter turn, taking (x,y) to (-y,x), so the dot product
		// below measures the sideways offset h; its sign is irrelevant because h is squared.
		CGPoint PrepVector = CGPoint.ccpPerp(Direction);
		float ProjectLength = CGPoint.ccpDot(PointDiffVector, Direction);
		float PrepProjectLength = CGPoint.ccpDot(PointDiffVector, PrepVector);
		float ChordLength = (float) Math.sqrt((Radius*Radius-PrepProjectLength*PrepProjectLength));
	
		return ChordLength - ProjectLength;				
	}
	
	/**
	 * Returns 0 when the lines are parallel, and -1 when the meeting point lies behind
	 * CheckStartPoint along CheckVector. Otherwise it returns the unsigned distance from
	 * StartPoint to the meeting point, on whichever side of StartPoint that point lies. For
	 * example, CheckStartPoint (0,0) with CheckVector (1,1), and StartPoint (0,2) with Direction
	 * (1,-1), meet at (1,1); the dot product there is 2, so the result is √2 ≈ 1.414.
	 */
	public static float GetVectorLengthIntersectVector(CGPoint CheckStartPoint, CGPoint CheckVector, CGPoint StartPoint, CGPoint Direction)
	{
		// First get the intersect point with the two vectors
		// calculate result vector to get the length of the vector
		// to check if is in the same direction to check the direction
		
		float Result = 0;
		
		CGPoint IntersectPoint = GetIntersectPointWithVector(CheckStartPoint, CheckVector, StartPoint, Direction);
		
		if( IntersectPoint != null )
		{
			CGPoint ResultVector = CGPoint.ccp(IntersectPoint.x - StartPoint.x, IntersectPoint.y - StartPoint.y);
			CGPoint CheckResultVector = CGPoint.ccp(IntersectPoint.x - CheckStartPoint.x, IntersectPoint.y - CheckStartPoint.y);
			
			// A negative dot product means the meeting point lies on the opposite side of
			// CheckStartPoint from where CheckVector points; a meeting point exactly at
			// CheckStartPoint passes.
			if(CGPoint.ccpDot(CheckVector,CheckResultVector) < 0)
			{
				Result = -1;
			}
			else
			{
				Result = CGPoint.ccpLength(ResultVector);
			}
			
		}
		
		return Result;
	}
	
	/**
	 * Intersects the infinite lines through CheckStartPoint along CheckVector and through
	 * StartPoint along Direction, without limiting the result to either ray. The zero cross
	 * product test also catches zero-length vectors and two vertical lines, so at most one line
	 * reaching the branches below is vertical.
	 */
	public static CGPoint GetIntersectPointWithVector(CGPoint CheckStartPoint, CGPoint CheckVector, CGPoint StartPoint, CGPoint Direction){
		// Null only for parallel vectors, whose cross product is 0.
		if (CheckVector.x * Direction.y == CheckVector.y * Direction.x)
		{
			return null;
		}
		else
		{
			// Do not require to check intersect point on vector
			
			boolean CheckX = true;

			int WhichCheckX = 0; 
			
			// Checkx = true means checkpointx and y can be referred by slope
			// whichCheckX = 0 mind A is reference with slopeA
			// whichCheckX = 1 mind B is reference with slopeB
		
			float x = 0;			
			float y = 0;
			
			float slopeA = 0;
			float slopeB = 0;
			
			// A vertical CheckVector has no slope, so its x becomes the answer's x and y comes
			// from the other line's slope.
			if( CheckVector.x == 0 )
			{
				x = CheckStartPoint.x;
				
				CheckX = false;
			}
			else
			{
				slopeA = CheckVector.y/CheckVector.x;
				
				WhichCheckX = 0;
			}
			
			// Same for a vertical Direction. When CheckVector is non-vertical, WhichCheckX is
			// still 0 at this point, so y is taken from slopeA.
			if( Direction.x == 0 )
			{
				x = StartPoint.x;
				
				CheckX = false;
			}
			else
			{
				slopeB = Direction.y/Direction.x;
				
				WhichCheckX = 1;
			}
			
			// Function start from here
			if( CheckX )
			{
				// Calculate x and y both 
				
				x = (CheckStartPoint.x * slopeA - StartPoint.x * slopeB + StartPoint.y - CheckStartPoint.y) / (slopeA-slopeB);
				// Setting slopeA·(x - ax) + ay equal to slopeB·(x - bx) + by gives the x above.
				// For example, a line from (0,0) along (1,1) and one from (0,2) along (1,-1) have
				// slopes 1 and -1, so x = 2/2 = 1 and y = 1.
				y = (x - CheckStartPoint.x) * slopeA + CheckStartPoint.y;
				
			}
			else if ( WhichCheckX == 0 )
			{
				// referring case slope A
				
				y = (x - CheckStartPoint.x) * slopeA + CheckStartPoint.y;				
				
			}
			else if ( WhichCheckX == 1 )
			{
				// referring case slope B
				
				y = (x - StartPoint.x) * slopeB + StartPoint.y;
				
			}
			
			return CGPoint.ccp(x, y);
		}
	}
	
	/**
	 * Normalizes each segment's direction and tests whether segments Point01–Point02 and
	 * Point03–Point04 cross.
	 */
	public static boolean CheckIntersectWithTwoLine(CGPoint Point01, CGPoint Point02, CGPoint Point03, CGPoint Point04){
		CGPoint Vector1 = CGPoint.ccpNormalize(CGPoint.ccpSub(Point02,Point01));
		CGPoint Vector2 = CGPoint.ccpNormalize(CGPoint.ccpSub(Point04,Point03));
		return CheckIntersectWithTwoLineWithVector(Point01,Point02,Vector1,Point03,Point04,Vector2);
	}
	
	/**
	 * Accepts the line intersection only inside the overlap of the two segments' bounding boxes,
	 * widened by 1 unit on each side. Vector1 and Vector2 only steer the intersection, while the
	 * points set the bounds. For example, (0,0)–(2,2) and (0,2)–(2,0) share the box [0,2]×[0,2]
	 * and meet at (1,1), so the result is true.
	 */
	public static boolean CheckIntersectWithTwoLineWithVector(CGPoint Point01, CGPoint Point02, CGPoint Vector1, CGPoint Point03, CGPoint Point04, CGPoint Vector2){
		CGRect Rect01 = CGRect.make(Math.min(Point01.x, Point02.x),Math.min(Point01.y, Point02.y),Math.abs(Point01.x - Point02.x),Math.abs(Point01.y - Point02.y));
		CGRect Rect02 = CGRect.make(Math.min(Point03.x, Point04.x),Math.min(Point03.y, Point04.y),Math.abs(Point03.x - Point04.x),Math.abs(Point03.y - Point04.y));
		
		// The larger left and bottom edges and the smaller right and top edges form the overlap
		// box, which is empty (x greater than maxX) when the boxes don't meet.
		float x = (Rect01.origin.x > Rect02.origin.x) ?Rect01.origin.x:Rect02.origin.x;
		float y = (Rect01.origin.y > Rect02.origin.y) ?Rect01.origin.y:Rect02.origin.y;
		float maxX = (CGRect.maxX(Rect01) < CGRect.maxX(Rect02)) ?CGRect.maxX(Rect01):CGRect.maxX(Rect02);
		float maxY = (CGRect.maxY(Rect01) < CGRect.maxY(Rect02)) ?CGRect.maxY(Rect01):CGRect.maxY(Rect02);
		
		CGPoint IntersectPoint = GetIntersectPointWithVector(Point01, Vector1, Point03, Vector2);
		
		if (IntersectPoint == null)
		{
			return false;
		}
		else if (IntersectPoint.x < x-1||
				IntersectPoint.x > maxX+1||
				IntersectPoint.y < y-1||
				IntersectPoint.y > maxY+1)
		{
			return false;
		}
		else if (Float.isNaN(IntersectPoint.x) || Float.isNaN(IntersectPoint.y) ||
				Float.isInfinite(IntersectPoint.x) || Float.isInfinite(IntersectPoint.y))
		{
			// NaN compares false against every bound, so the range test above cannot reject it;
			// this separate check does.
			return false;
		}
		
		return true;
	}
	
	/**
	 * Applies the same widened overlap-box test, without the NaN check, and returns the
	 * intersection point itself; it returns (-1,-1) when the lines are parallel or the point falls
	 * outside the box.
	 */
	public static CGPoint GetIntersectWithTwoLine(CGPoint Point01, CGPoint Point02, CGPoint Point03, CGPoint Point04){
		
		CGPoint Vector1 = CGPoint.ccpNormalize(CGPoint.ccpSub(Point02, Point01));
		CGPoint Vector2 = CGPoint.ccpNormalize(CGPoint.ccpSub(Point04, Point03));
		
		CGRect Rect01 = CGRect.make(Math.min(Point01.x, Point02.x),Math.min(Point01.y, Point02.y),Math.abs(Point01.x - Point02.x),Math.abs(Point01.y - Point02.y));
		CGRect Rect02 = CGRect.make(Math.min(Point03.x, Point04.x),Math.min(Point03.y, Point04.y),Math.abs(Point03.x - Point04.x),Math.abs(Point03.y - Point04.y));
		
		float x = (Rect01.origin.x > Rect02.origin.x) ?Rect01.origin.x:Rect02.origin.x;
		float y = (Rect01.origin.y > Rect02.origin.y) ?Rect01.origin.y:Rect02.origin.y;
		float maxX = (CGRect.maxX(Rect01) < CGRect.maxX(Rect02)) ?CGRect.maxX(Rect01):CGRect.maxX(Rect02);
		float maxY = (CGRect.maxY(Rect01) < CGRect.maxY(Rect02)) ?CGRect.maxY(Rect01):CGRect.maxY(Rect02);
		
		CGPoint ReturnValue = CGPoint.ccp(-1,-1);
		
		CGPoint IntersectPoint = GetIntersectPointWithVector(Point01, Vector1, Point03, Vector2);
		
		if (IntersectPoint != null && 
				! (IntersectPoint.x < x-1||
				IntersectPoint.x > maxX+1||
				IntersectPoint.y < y-1||
				IntersectPoint.y > maxY+1) )
		{
			ReturnValue = IntersectPoint;
		}
		
		return ReturnValue;
	}
	
	/**
	 * Applies the same box test with caller-supplied directions and returns the distance from
	 * Point03 to the intersection, or -1 when the lines are parallel or the point is out of
	 * bounds.
	 */
	public static float GetIntersectWithTwoLineWithVector(CGPoint Point01, CGPoint Point02, CGPoint Vector1, CGPoint Point03, CGPoint Point04, CGPoint Vector2){
		
		CGRect Rect01 = CGRect.make(Math.min(Point01.x, Point02.x),Math.min(Point01.y, Point02.y),Math.abs(Point01.x - Point02.x),Math.abs(Point01.y - Point02.y));
		CGRect Rect02 = CGRect.make(Math.min(Point03.x, Point04.x),Math.min(Point03.y, Point04.y),Math.abs(Point03.x - Point04.x),Math.abs(Point03.y - Point04.y));
		
		float x = (Rect01.origin.x > Rect02.origin.x) ?Rect01.origin.x:Rect02.origin.x;
		float y = (Rect01.origin.y > Rect02.origin.y) ?Rect01.origin.y:Rect02.origin.y;
		float maxX = (CGRect.maxX(Rect01) < CGRect.maxX(Rect02)) ?CGRect.maxX(Rect01):CGRect.maxX(Rect02);
		float maxY = (CGRect.maxY(Rect01) < CGRect.maxY(Rect02)) ?CGRect.maxY(Rect01):CGRect.maxY(Rect02);

		CGPoint IntersectPoint = GetIntersectPointWithVector(Point01, Vector1, Point03, Vector2);
		
		if (IntersectPoint == null)
		{
			return -1f;
		}
		else if (IntersectPoint.x < x-1||
				IntersectPoint.x > maxX+1||
				IntersectPoint.y < y-1||
				IntersectPoint.y > maxY+1)
		{
			return -1f;
		}
		else
		{
			//calculate distance
			return CGPoint.ccpDistance(Point03, IntersectPoint);
		}
	}
	
	/**
	 * Normalizes the segment's direction before the segment-versus-ray test.
	 */
	public static boolean CheckIntersectWithLineAndVector(CGPoint Point01, CGPoint Point02, CGPoint Point03, CGPoint Vector){
		CGPoint Vector1 = CGPoint.ccpNormalize(CGPoint.ccpSub(Point02,Point01));
		return CheckIntersectWithLineAndVector(Point01,Point02,Vector1,Point03,Vector);
	}
	
	/**
	 * Treats Point01–Point02 as a segment, with its bounding box widened by 1, and Point03 along
	 * Vector2 as a ray. The intersection must fall inside the box and must not lie behind Point03;
	 * a point exactly at Point03 counts.
	 */
	public static boolean CheckIntersectWithLineAndVector(CGPoint Point01, CGPoint Point02, CGPoint Vector1, CGPoint Point03, CGPoint Vector2){
		
		CGPoint IntersectPoint = GetIntersectPointWithVector(Point01, Vector1, Point03, Vector2);
		
		if( IntersectPoint == null )
		{
			return false;
		}
		else if( IntersectPoint.x < Math.min(Point01.x, Point02.x)-1
				|| IntersectPoint.x > Math.max(Point01.x, Point02.x)+1
				|| IntersectPoint.y < Math.min(Point01.y, Point02.y)-1
				|| IntersectPoint.y > Math.max(Point01.y, Point02.y)+1)
		{
			return false;
		}
		else if( CGPoint.ccpDot(CGPoint.ccpSub(IntersectPoint,Point03),Vector2) < 0 )
		{
			return false;
		}
		
		return true;
	
	}
	
	/**
	 * Mirrors IncomeVector across the line along a unit SlideVector by computing 2(v·s)s - v,
	 * which keeps the component along the slide and reverses the rest. Both branches yield
	 * SlideVector scaled by 2·ProjectLength, since the two negations cancel. For example, Income
	 * (1,-1) against a floor with Slide (1,0) gives p = 1 and 2p·s = (2,0), so the result is
	 * (1,1).
	 */
	public static CGPoint GetReboundVector(CGPoint IncomeVector, CGPoint SlideVector){
		
		float ProjectLength = CGPoint.ccpDot(IncomeVector, SlideVector);
		
		CGPoint OutcomeVector;
		
		if (ProjectLength < 0)
		{
			OutcomeVector = CGPoint.ccpMult(CGPoint.ccpNeg(SlideVector), ProjectLength*2);
			OutcomeVector = CGPoint.ccpNeg(OutcomeVector);
		}
		else
		{
			OutcomeVector = CGPoint.ccpMult(SlideVector, ProjectLength*2); 
		}
		
		return CGPoint.ccpAdd(OutcomeVector,CGPoint.ccpNeg(IncomeVector));
	}
	
	/**
	 * Turns the normal into a slide direction with ccpPerp. The perpendicular's sign does not
	 * matter, because flipping s leaves 2(v·s)s unchanged.
	 */
	public static CGPoint GetReboundVectorWithNormal(CGPoint IncomeVector, CGPoint NormalVector)
	{
		CGPoint SlideVector = CGPoint.ccpPerp(NormalVector);
	
		return GetReboundVector(IncomeVector, SlideVector);
	}
	
}
