package com.fenbenia.AvatarOfWar.GameObject;

import org.cocos2d.types.CGPoint;

/**
 * 2D intersection tests. Each returns an iResult whose across flag tells whether a hit was found.
 */
public class Intersection {
	
	/**
	 * Infinite-line intersection. across is always false here; only p is set. When the lines are
	 * parallel, p is left untouched.
	 */
	public static iResult Intersection_Lines (CGPoint p1,CGPoint p2,CGPoint p3,CGPoint p4)
	{
		iResult result = new iResult();
		result.across = false;
		
		// numerator of the parameter ua along line p1-p2, and the denominator, 0 for parallel lines
		double w = (p4.x - p3.x) * (p1.y - p3.y) - (p4.y - p3.y) * (p1.x - p3.x);
		double d = (p4.y - p3.y) * (p2.x - p1.x) - (p4.x - p3.x) * (p2.y - p1.y);
		if (d != 0) 
		{
			double ua = w / d;

			result.p = CGPoint.ccp((float)(p1.x+(p2.x-p1.x)*ua), (float)(p1.y+(p2.y-p1.y)*ua));
		}
		
		return result;
	}
	
	/**
	 * across is true only when ua and ub both fall in [0,1], endpoints included.
	 */
	public static iResult Intersection_LineSegments(CGPoint p1,CGPoint p2,CGPoint p3,CGPoint p4)
	{		
		iResult result = new iResult();
		result.across = false;
		
		// numerator of the parameter ua along segment p1-p2, and the denominator, 0 for parallel
		// segments
		double w = (p4.x - p3.x) * (p1.y - p3.y) - (p4.y - p3.y) * (p1.x - p3.x);
		double d = (p4.y - p3.y) * (p2.x - p1.x) - (p4.x - p3.x) * (p2.y - p1.y);
		if (d != 0) 
		{
			double ua = w / d;
			
			// test if the intersection lies on segment p1-p2
			if (ua<0 || ua>1)
				return result;
			
			// numerator of the parameter ub along segment p3-p4
			w = (p2.x - p1.x) * (p1.y - p3.y) - (p2.y - p1.y) * (p1.x - p3.x);
			double ub = w / d;
			if (ub<0 || ub>1)
				return result;
			
			result.p = CGPoint.ccp((float)(p1.x+(p2.x-p1.x)*ua), (float)(p1.y+(p2.y-p1.y)*ua));
			result.across = true;
		}
		
		return result;
	}
	
	/**
	 * Tests edges r1-r2, r2-r3, r3-r4 and r4-r1 in that order and returns the first hit. The
	 * corners must be given in order around the rectangle.
	 */
	public static iResult Intersection_LineSegment_Rect(CGPoint p1, CGPoint p2, CGPoint r1, CGPoint r2, CGPoint r3, CGPoint r4)
	{
		iResult result = Intersection_LineSegments(p1, p2, r1, r2);
		if (!result.across)
		{
			result = Intersection_LineSegments(p1, p2, r2, r3);
			if (!result.across)
			{
				result = Intersection_LineSegments(p1, p2, r3, r4);
				if (!result.across)
				{
					result = Intersection_LineSegments(p1, p2, r4, r1);
					if (!result.across)
						return result;
				}
			}
		}
		return result;
	}
	
	/**
	 * Solves a*mu^2 + b*mu + c = 0 for points along p1-p2 at distance radius from p3.
	 */
	public static iResult Intersection_LineSegment_Circle(CGPoint p1, CGPoint p2, CGPoint p3, double radius)
	{
		iResult result = new iResult();
		result.across = false;
		result.p = CGPoint.zero();
		
		double	x1, x2, x3, y1, y2, y3, r,
				mu, a, b, c, ans;
		x1 = p1.x;
		x2 = p2.x;
		x3 = p3.x;
		y1 = p1.y;
		y2 = p2.y;
		y3 = p3.y;
		r = radius;
		
		// Puts the end with the larger x first, swapping whole points so the segment keeps its
		// direction. The range checks below test x1>=x>=x2 and y between y1 and y2.
		if ( x1 < x2 ) 
		{
			double temp;
			temp = x1;
			x1 = x2;
			x2 = temp;
			temp = y1;
			y1 = y2;
			y2 = temp;
		}
		
		a = Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2);
		b = 2 * ( (x2 - x1) * (x1 - x3) + (y2 - y1) * (y1 - y3) );
		c = Math.pow(x3, 2) + Math.pow(y3, 2) + Math.pow(x1, 2) + Math.pow(y1, 2) -
			2 * (x3 * x1 + y3 * y1) - Math.pow(r, 2);
		// Discriminant: 0 means one touching point, above 0 means two points, below 0 means no
		// hit.
		ans = b * b - 4 * a * c;
		if (ans == 0)
		{// intersection at one point
			mu = -b / (2 * a);
			result.p.x = (float)((x2 - x1) * mu + x1);
			result.p.y = (float)((y2 - y1) * mu + y1);
			if ((x1>=result.p.x) && (result.p.x>=x2) && (Math.max(y1, y2)>=result.p.y) && (result.p.y>=Math.min(y1, y2)))
				result.across = true;
		}
		else if (ans > 0)
		{// intersection at two point
			// Tries the + root first and falls back to the - root only if that point is outside
			// the range.
			mu = (-b + Math.sqrt( Math.pow(b, 2) - 4*a*c )) / (2 * a);
			result.p.x = (float)((x2 - x1) * mu + x1);
			result.p.y = (float)((y2 - y1) * mu + y1);
			if ((x1>=result.p.x) && (result.p.x>=x2) && (Math.max(y1, y2)>=result.p.y) && (result.p.y>=Math.min(y1, y2)))
			{
				result.across = true;
			}
			else 
			{
				mu = (-b - Math.sqrt( Math.pow(b, 2) - 4*a*c )) / (2 * a);
				result.p.x = (float)((x2 - x1) * mu + x1);
				result.p.y = (float)((y2 - y1) * mu + y1);
				if ((x1>=result.p.x) && (result.p.x>=x2) && (Math.max(y1, y2)>=result.p.y) && (result.p.y>=Math.min(y1, y2)))
					result.across = true;
			}
		}
		return result;
	}
	
	/**
	 * Checks the four edges in order and stops at the first edge that touches the circle.
	 */
	public static iResult Intersection_Rect_Circle(CGPoint r1, CGPoint r2, CGPoint r3, CGPoint r4, CGPoint c, double r)
	{
		iResult result = Intersection_LineSegment_Circle(r1, r2, c, r);
		if (!result.across)
		{
			result = Intersection_LineSegment_Circle(r2, r3, c, r);
			if (!result.across)
			{
				result = Intersection_LineSegment_Circle(r3, r4, c, r);
				if (!result.across)
				{
					result = Intersection_LineSegment_Circle(r4, r1, c, r);
					if (!result.across)
						return result;
				}
			}
		}
		return result;
	}
}
