// Stand-in for the cocos2d engine, written from the game's callers (not the real engine).
package org.cocos2d.types;

public class CGRect {
    public CGPoint origin;
    public CGSize size;

    public static CGRect make(float x, float y, float w, float h) {
        CGRect r = new CGRect();
        r.origin = CGPoint.ccp(x, y);
        r.size = CGSize.make(w, h);
        return r;
    }

    public static float maxX(CGRect r) {
        return r.origin.x + r.size.width;
    }

    public static float maxY(CGRect r) {
        return r.origin.y + r.size.height;
    }
}
