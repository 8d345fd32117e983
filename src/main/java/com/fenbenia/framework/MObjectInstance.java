/*
 * Builds one sprite per part from an MObject definition, then poses them from an MAnimation:
 * setAnimation resets parts to rest and poses time 0, and each update advances the clock, fires
 * crossed event times, wraps or clamps at the duration and re-poses. update does nothing until
 * setAnimation finds an animation.
 */
package com.fenbenia.framework;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCNode;

/**
 * A live multi-part character: one sprite per MPart under a root node, posed by an MAnimation
 * that the game advances with update(). Part or animation names the object lacks are ignored.
 */
public class MObjectInstance {

    final CCNode node = CCNode.node();
    final HashMap<String, CDESprite> parts = new HashMap<String, CDESprite>();
    MObject def;
    MAnimation anim;
    float time;
    boolean loop;
    Object target;
    Method callback;

    public static MObjectInstance initWithName(String mObjectID) {
        MObjectInstance instance = new MObjectInstance();
        // An unknown ID leaves def null and the loop below throws.
        instance.def = (MObject) CDEMObjectCenter.sharedMObjectCenter().objects.get(mObjectID);
        for (MPart p : instance.def.parts) {
            CDESprite sprite = CDESprite.sprite_2(p.image);
            // Later parts are added later, so at equal z they draw on top.
            sprite.setPosition(p.x, p.y);
            instance.node.addChild(sprite);
            instance.parts.put(p.name, sprite);
        }
        return instance;
    }

    public CCNode getNode() {
        return node;
    }

    /**
     * Starts from the beginning with the parts back at rest. Blending is not used.
     */
    public void setAnimation(String animID, boolean loop, boolean blending) {
        MAnimation a = (MAnimation) CDEMAnimationCenter.sharedMAnimationCenter().objects.get(animID);
        // An unknown ID keeps the current animation and time.
        if (a == null)
            return;
        anim = a;
        this.loop = loop;
        time = 0;
        for (MPart p : def.parts) {
            CDESprite sprite = parts.get(p.name);
            sprite.setPosition(p.x, p.y);
            // Rest pose first, so parts the new animation doesn't track lose the old animation's
            // offsets.
            sprite.setRotation(0);
        }
        pose();
    }

    /**
     * target.methodName() is called when the animation passes an event keyframe.
     */
    public void setEventCallback(Object target, String methodName) {
        this.target = target;
        try {
            // Needs a public no-argument method; a missing one fails here, not at the event.
            callback = target.getClass().getMethod(methodName);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
    }

    public void flip() {
        // Mirrors every part about the node's origin; calling again restores it.
        node.setScaleX(-node.getScaleX());
    }

    public void update(float dt) {
        if (anim == null)
            return;
        float t = time + dt;
        // Events fire in (time, t], then after a wrap in (0, t]: duration 1, time 0.9, dt 0.3
        // fires (0.9,1.2] then (0,0.2].
        fireEvents(time, t);
        if (t >= anim.duration) {
            if (loop) {
                t %= anim.duration;
                fireEvents(0, t);
            } else {
                t = anim.duration;
            }
        }
        time = t;
        pose();
    }

    void fireEvents(float from, float to) {
        if (callback == null)
            return;
        for (float e : anim.events) {
            // The half-open range fires a boundary event in only one update; an event at time 0
            // never fires.
            if (e > from && e <= to) {
                try {
                    callback.invoke(target);
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
            }
        }
    }

    /**
     * Sets the named properties of each animated part, between its keyframes around time.
     */
    void pose() {
        for (Map.Entry<String, ArrayList<MKeyFrame>> e : anim.tracks.entrySet()) {
            CDESprite sprite = parts.get(e.getKey());
            if (sprite == null)
                continue;
            ArrayList<MKeyFrame> track = e.getValue();
            int i = 0;
            // Picks the last keyframe at or before time, relying on time order; before the first
            // keyframe index 0 is used.
            while (i + 1 < track.size() && track.get(i + 1).time <= time)
                i++;
            MKeyFrame a = track.get(i), b = i + 1 < track.size() ? track.get(i + 1) : a;
            // a at 0.2, b at 0.6, time 0.5 gives f = 0.75; past the last keyframe b is a and f is
            // 0.
            float f = b.time > a.time ? (time - a.time) / (b.time - a.time) : 0;
            // Only properties the earlier keyframe sets are written.
            if (!Float.isNaN(a.x))
                sprite.setPosition(lerp(a.x, b.x, f), lerp(a.y, b.y, f));
            if (!Float.isNaN(a.r))
                sprite.setRotation(lerp(a.r, b.r, f));
        }
    }

    static float lerp(float a, float b, float f) {
        // An unset later value holds the earlier one.
        return Float.isNaN(b) ? a : a + (b - a) * f;
    }

    public void setPartVisible(String part, boolean visible) {
        CDESprite sprite = parts.get(part);
        if (sprite != null)
            sprite.setVisible(visible);
    }

    public void setPartOpacity(String part, int opacity) {
        CDESprite sprite = parts.get(part);
        if (sprite != null)
            sprite.setOpacity(opacity);
    }

    public void setPartScale(String part, float scale) {
        CDESprite sprite = parts.get(part);
        if (sprite != null)
            sprite.setScale(scale);
    }

    public void setPartAction(String part, CCAction action) {
        CDESprite sprite = parts.get(part);
        if (sprite != null)
            sprite.runAction(action);
    }

    public void setWholeOpacity(int opacity) {
        for (CDESprite sprite : parts.values())
            sprite.setOpacity(opacity);
    }
}
