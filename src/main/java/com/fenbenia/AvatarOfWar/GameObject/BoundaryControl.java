/*
 * Keeps one shared registry that maps unit names to collision boundary shapes, plus static
 * point-in-triangle helpers built on 2D cross products. The registry is filled once in the
 * constructor and is then only read through GetBoundary.
 */
package com.fenbenia.AvatarOfWar.GameObject;

import java.util.HashMap;

import org.cocos2d.types.CGPoint;

public class BoundaryControl {
	
	static BoundaryControl sharedBoundaryControl = null;

    /**
     * Lazily creates the single instance under the class lock, so concurrent first calls build
     * only one registry.
     */
    public static BoundaryControl sharedBoundaryControl()       
    {
        synchronized(BoundaryControl.class)
        {
            if (sharedBoundaryControl == null)
            {
            	sharedBoundaryControl = new BoundaryControl();
            }
            return sharedBoundaryControl;
        }
    }
    
    // return true if the cross product of (Point1 - Point2) and (Point3 - Point2) is not negative,
    // so all points checked against the sides of a shape in the same winding order lie on the same side
    static public boolean CrossProductIsPositive(CGPoint Point1, CGPoint Point2, CGPoint Point3)
    {
		CGPoint SideVector = CGPoint.ccpSub(Point3, Point2);
		CGPoint CheckVector = CGPoint.ccpSub(Point1, Point2);
		float R = CGPoint.ccpCross(CheckVector, SideVector);
    	return ( R>=0 );
    }

	 /**
	  * A point is inside when all three cross products are at least 0, so points on an edge count
	  * as inside and the vertices must run clockwise in y-up coordinates: for (0,0),(0,1),(1,0)
	  * and the point (0.2,0.2), the products are 0.2, 0.6 and 0.2.
	  */
	 static public boolean CheckInsideTriangle(CGPoint Point1, CGPoint Point2, CGPoint Point3, CGPoint CheckPoint)
	 {
		return (CrossProductIsPositive(CheckPoint,Point1,Point2) && CrossProductIsPositive(CheckPoint,Point2,Point3) && CrossProductIsPositive(CheckPoint,Point3,Point1));
	 }
	 
	 HashMap<String,BoundaryObject> boundaryDictionary;
    public BoundaryControl()
    {
    	synchronized(BoundaryControl.class)
        {
    		boundaryDictionary = new HashMap<String, BoundaryObject>();  
    		InitData();
        }
    }
    
    void InitData()
    {
    	BoundaryObject tempBoundaryObject;
    	
    	tempBoundaryObject = new PolygonBoundary(4, CGPoint.ccp(-75, 100), CGPoint.ccp(75, 100), CGPoint.ccp(75, -100), CGPoint.ccp(-75, -100));
    	boundaryDictionary.put("Blue_Cannon", tempBoundaryObject);
    	
    	tempBoundaryObject = new PolygonBoundary(4, CGPoint.ccp(-50, 50), CGPoint.ccp(50, 50), CGPoint.ccp(50, -50), CGPoint.ccp(-50, -50));
    	boundaryDictionary.put("Gryphon", tempBoundaryObject);
    }
    
    /**
     * Every call returns the same shared object, so turning it affects every user, and an unknown
     * key gives null.
     */
    public BoundaryObject GetBoundary(String key)
    {
    	return boundaryDictionary.get(key);
    }
}
