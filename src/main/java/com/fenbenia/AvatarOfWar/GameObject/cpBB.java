package com.fenbenia.AvatarOfWar.GameObject;

/**
 * Axis-aligned bounding box (left, bottom, right, top), after Chipmunk's cpBB.
 */
public class cpBB {
    public float l, b, r, t;

    public static cpBB cpBBNew(float l, float b, float r, float t) {
        cpBB bb = new cpBB();
        bb.l = l;
        bb.b = b;
        bb.r = r;
        bb.t = t;
        return bb;
    }
}
