package com.fenbenia.framework;

import android.view.MotionEvent;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

/**
 * A touchable node that tracks a press on its content rect and clicks on a release inside.
 * Touch is on by default. It swallows the touches it claims only when exclusive.
 */
public class CDEControl extends CCLayer {

    CDEUILayer delegate_;
    boolean isTouchExclusive_;
    boolean isTracking_, isInside_;

    public CDEControl() {
        setIsRelativeAnchorPoint(true);
        setAnchorPoint(0.5f, 0.5f);
        // CCLayer's own method: a subclass override may not be ready yet.
        super.setIsTouchEnabled(true);
    }

    public void setDelegate(CDEUILayer delegate) {
        delegate_ = delegate;
    }

    public void setIsTouchExclusive(boolean exclusive) {
        isTouchExclusive_ = exclusive;
    }

    /**
     * Disabling cancels a press.
     */
    @Override
    public void setIsTouchEnabled(boolean enabled) {
        super.setIsTouchEnabled(enabled);
        if (!enabled)
            isTracking_ = false;
    }

    /**
     * A press goes down inside or comes back inside.
     */
    public void onTouchInside(MotionEvent event) {
    }

    /**
     * A press leaves, ends or is cancelled.
     */
    public void onTouchOutside(MotionEvent event) {
    }

    void onClick() {
        delegate_.onControlClicked(this);
    }

    /**
     * The delegate layer is touch-enabled and this control and its parents are visible.
     */
    boolean isActive() {
        if (delegate_ == null || !delegate_.isTouchEnabled())
            return false;
        for (CCNode node = this; node != null; node = node.getParent()) {
            if (!node.getVisible())
                return false;
        }
        return true;
    }

    boolean isHit(MotionEvent event) {
        CGPoint p = convertTouchToNodeSpace(event);
        CGSize size = getContentSize();
        return p.x >= 0 && p.y >= 0 && p.x <= size.width && p.y <= size.height;
    }

    @Override
    public boolean ccTouchesBegan(MotionEvent event) {
        if (!isActive() || !isHit(event))
            return false;
        isTracking_ = true;
        isInside_ = true;
        onTouchInside(event);
        return isTouchExclusive_;
    }

    @Override
    public boolean ccTouchesMoved(MotionEvent event) {
        if (!isTracking_)
            return false;
        boolean inside = isHit(event);
        if (inside != isInside_) {
            isInside_ = inside;
            if (inside)
                onTouchInside(event);
            else
                onTouchOutside(event);
        }
        return isTouchExclusive_;
    }

    @Override
    public boolean ccTouchesEnded(MotionEvent event) {
        if (!isTracking_)
            return false;
        isTracking_ = false;
        onTouchOutside(event);
        if (isHit(event) && isActive())
            onClick();
        return isTouchExclusive_;
    }

    @Override
    public boolean ccTouchesCancelled(MotionEvent event) {
        if (!isTracking_)
            return false;
        isTracking_ = false;
        onTouchOutside(event);
        return isTouchExclusive_;
    }
}
