// Stand-in for the cocos2d engine, written from the game's callers (not the real engine).
package org.cocos2d.nodes;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.actions.CCScheduler;
import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.actions.base.CCAction;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

import android.view.MotionEvent;

/** Scene graph node: children by z order, geometry, lifecycle, per-frame update and actions. */
public class CCNode {
    /** Actions of all nodes, stepped by the director. */
    static final List<CCAction> runningActions = new ArrayList<>();

    protected CCNode parent_;
    private final List<CCNode> children = new ArrayList<>();
    private int zOrder, tag;
    private final CGPoint position = CGPoint.zero();
    private final CGPoint anchorPoint = CGPoint.zero();
    private final CGSize contentSize = CGSize.make(0, 0);
    private float rotation, scaleX = 1, scaleY = 1;
    private boolean visible = true, running, relativeAnchorPoint = true, updateScheduled;
    private final UpdateCallback updater = this::update;

    public static CCNode node() {
        return new CCNode();
    }

    public CCNode() {
    }

    public void addChild(CCNode child) {
        addChild(child, 0);
    }

    public void addChild(CCNode child, int z) {
        child.parent_ = this;
        insertChild(child, z);
        if (running)
            child.onEnter();
    }

    /** Keeps children in z order; a child goes after the others with the same z. */
    private void insertChild(CCNode child, int z) {
        child.zOrder = z;
        int i = 0;
        while (i < children.size() && children.get(i).zOrder <= z)
            i++;
        children.add(i, child);
    }

    public void removeChild(CCNode child, boolean cleanup) {
        if (!children.remove(child))
            return;
        if (running)
            child.onExit();
        child.parent_ = null;
        if (cleanup)
            child.stopAllActions();
    }

    public void reorderChild(CCNode child, int z) {
        children.remove(child);
        insertChild(child, z);
    }

    /** Live list in z order. */
    public List<CCNode> getChildren() {
        return children;
    }

    public CCNode getParent() {
        return parent_;
    }

    public void setPosition(CGPoint p) {
        position.set(p);
    }

    public void setPosition(float x, float y) {
        position.set(x, y);
    }

    public CGPoint getPosition() {
        return CGPoint.ccp(position.x, position.y);
    }

    public CGPoint getPositionRef() {
        return position;
    }

    public void setAnchorPoint(float x, float y) {
        anchorPoint.set(x, y);
    }

    public void setAnchorPoint(CGPoint p) {
        anchorPoint.set(p);
    }

    public CGPoint getAnchorPoint() {
        return CGPoint.ccp(anchorPoint.x, anchorPoint.y);
    }

    public CGPoint getAnchorPointInPixels() {
        return CGPoint.ccp(anchorPoint.x * contentSize.width, anchorPoint.y * contentSize.height);
    }

    /** When false the node sits at its position without the anchor offset. */
    public void setIsRelativeAnchorPoint(boolean relative) {
        relativeAnchorPoint = relative;
    }

    public void setContentSize(CGSize size) {
        setContentSize(size.width, size.height);
    }

    public void setContentSize(float w, float h) {
        contentSize.width = w;
        contentSize.height = h;
    }

    public CGSize getContentSize() {
        return CGSize.make(contentSize.width, contentSize.height);
    }

    public CGSize getContentSizeRef() {
        return contentSize;
    }

    public void setScale(float s) {
        scaleX = s;
        scaleY = s;
    }

    public void setScaleX(float s) {
        scaleX = s;
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleY(float s) {
        scaleY = s;
    }

    public float getScaleY() {
        return scaleY;
    }

    /** Degrees, clockwise. */
    public void setRotation(float deg) {
        rotation = deg;
    }

    public float getRotation() {
        return rotation;
    }

    public void setVisible(boolean v) {
        visible = v;
    }

    public boolean getVisible() {
        return visible;
    }

    public void setTag(int t) {
        tag = t;
    }

    public boolean isRunning() {
        return running;
    }

    /** Called when the node joins the running scene; reaches every child. */
    public void onEnter() {
        running = true;
        for (CCNode child : new ArrayList<>(children))
            child.onEnter();
        if (updateScheduled)
            CCScheduler.sharedScheduler().schedule(updater, this, 0, false);
    }

    /** Called when the node leaves the running scene; reaches every child. */
    public void onExit() {
        for (CCNode child : new ArrayList<>(children))
            child.onExit();
        running = false;
        CCScheduler.sharedScheduler().unschedule(updater, this);
    }

    /** update(dt) is called every frame while the node is running. */
    public void scheduleUpdate() {
        updateScheduled = true;
        if (running)
            CCScheduler.sharedScheduler().schedule(updater, this, 0, false);
    }

    public void unscheduleUpdate() {
        updateScheduled = false;
        CCScheduler.sharedScheduler().unschedule(updater, this);
    }

    public void update(float dt) {
    }

    /** Never called by the stand-in: nothing is rendered. */
    public void draw(GL10 gl) {
    }

    /** Starts the action afresh on this node; it is stepped from the next director tick. */
    public CCAction runAction(CCAction action) {
        runningActions.remove(action);
        action.startWithTarget(this);
        runningActions.add(action);
        return action;
    }

    public void stopAllActions() {
        for (CCAction a : new ArrayList<>(runningActions)) {
            if (a.getTarget() == this) {
                runningActions.remove(a);
                a.stop();
            }
        }
    }

    /** Steps every running action; actions may be stopped or started meanwhile. */
    static void stepActions(float dt) {
        for (CCAction a : new ArrayList<>(runningActions)) {
            if (!runningActions.contains(a))
                continue;
            a.step(dt);
            if (a.isDone() && runningActions.remove(a))
                a.stop();
        }
    }

    /** GL point to this node's space: the inverse of every ancestor's transform, root first. */
    public CGPoint convertToNodeSpace(CGPoint glPoint) {
        CGPoint p = parent_ == null ? CGPoint.ccp(glPoint.x, glPoint.y) : parent_.convertToNodeSpace(glPoint);
        float dx = p.x - position.x, dy = p.y - position.y;
        double r = Math.toRadians(rotation);
        float c = (float) Math.cos(r), s = (float) Math.sin(r);
        p.set((dx * c - dy * s) / scaleX, (dx * s + dy * c) / scaleY);
        if (relativeAnchorPoint)
            p.set(p.x + anchorPoint.x * contentSize.width, p.y + anchorPoint.y * contentSize.height);
        return p;
    }

    public CGPoint convertTouchToNodeSpace(MotionEvent event) {
        return convertToNodeSpace(CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY())));
    }
}
