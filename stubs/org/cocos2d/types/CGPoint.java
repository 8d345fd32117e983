// Stand-in for the cocos2d engine, written from the game's callers (not the real engine).
package org.cocos2d.types;

/** Mutable 2D point; every factory returns a new instance. */
public class CGPoint {
    public float x, y;

    private CGPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public static CGPoint ccp(float x, float y) {
        return new CGPoint(x, y);
    }

    public static CGPoint make(float x, float y) {
        return new CGPoint(x, y);
    }

    public static CGPoint zero() {
        return new CGPoint(0, 0);
    }

    public static CGPoint getZero() {
        return new CGPoint(0, 0);
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void set(CGPoint p) {
        x = p.x;
        y = p.y;
    }

    public static CGPoint ccpAdd(CGPoint a, CGPoint b) {
        return new CGPoint(a.x + b.x, a.y + b.y);
    }

    public static CGPoint ccpSub(CGPoint a, CGPoint b) {
        return new CGPoint(a.x - b.x, a.y - b.y);
    }

    public static CGPoint ccpMult(CGPoint v, float s) {
        return new CGPoint(v.x * s, v.y * s);
    }

    public static CGPoint ccpNeg(CGPoint v) {
        return new CGPoint(-v.x, -v.y);
    }

    /** v rotated by +90 degrees. */
    public static CGPoint ccpPerp(CGPoint v) {
        return new CGPoint(-v.y, v.x);
    }

    public static CGPoint ccpNormalize(CGPoint v) {
        return ccpMult(v, 1 / ccpLength(v));
    }

    /** (cos r, sin r) */
    public static CGPoint ccpForAngle(float r) {
        return new CGPoint((float) Math.cos(r), (float) Math.sin(r));
    }

    /** Complex multiplication of v by r. */
    public static CGPoint ccpRotate(CGPoint v, CGPoint r) {
        return new CGPoint(v.x * r.x - v.y * r.y, v.x * r.y + v.y * r.x);
    }

    /** atan2(v.y, v.x) in radians. */
    public static float ccpToAngle(CGPoint v) {
        return (float) Math.atan2(v.y, v.x);
    }

    public static float ccpDot(CGPoint a, CGPoint b) {
        return a.x * b.x + a.y * b.y;
    }

    public static float ccpCross(CGPoint a, CGPoint b) {
        return a.x * b.y - a.y * b.x;
    }

    public static float ccpLength(CGPoint v) {
        return (float) Math.sqrt(ccpDot(v, v));
    }

    public static float ccpLengthSQ(CGPoint v) {
        return ccpDot(v, v);
    }

    public static float ccpDistance(CGPoint a, CGPoint b) {
        return ccpLength(ccpSub(a, b));
    }
}
