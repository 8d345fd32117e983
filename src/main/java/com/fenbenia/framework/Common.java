package com.fenbenia.framework;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

/**
 * Layout helpers. x and y are measured from the container's top-left, y downward; a node is placed
 * by its edges, whatever its anchor. Widths and heights are the content sizes.
 */
public class Common {

    /**
     * Puts the node's bottom-left corner at (left, bottom) of the container's space.
     */
    private static void setBottomLeft(CCNode node, float left, float bottom) {
        CGSize s = node.getContentSize();
        CGPoint a = node.getAnchorPoint();
        node.setPosition(left + a.x * s.width, bottom + a.y * s.height);
    }

    /**
     * The node's top-left corner at (x, y).
     */
    public static void setPositionFromLT(CCNode container, CCNode node, float x, float y) {
        setBottomLeft(node, x, container.getContentSize().height - y - node.getContentSize().height);
    }

    /**
     * The node's anchor point at (x, y).
     */
    public static void setPositionFromLTAnchored(CCNode container, CCNode node, float x, float y) {
        node.setPosition(x, container.getContentSize().height - y);
    }

    /**
     * The node's top-left corner x from the right and y from the top.
     */
    public static void setPositionFromRT(CCNode container, CCNode node, float x, float y) {
        CGSize c = container.getContentSize();
        setBottomLeft(node, c.width - x, c.height - y - node.getContentSize().height);
    }

    /**
     * The node's bottom-left corner x from the right and y from the bottom.
     */
    public static void setPositionFromRB(CCNode container, CCNode node, float x, float y) {
        setBottomLeft(node, container.getContentSize().width - x, y);
    }

    public static void setPositionAlignCenterTop(CCNode container, CCNode node) {
        setPositionAlignCenterYFromTop(container, node, 0);
    }

    public static void setPositionAlignCenterBottom(CCNode container, CCNode node) {
        CGSize c = container.getContentSize();
        setBottomLeft(node, (c.width - node.getContentSize().width) / 2, 0);
    }

    public static void setPositionAlignCenterMiddle(CCNode container, CCNode node) {
        CGSize c = container.getContentSize();
        CGSize s = node.getContentSize();
        setBottomLeft(node, (c.width - s.width) / 2, (c.height - s.height) / 2);
    }

    /**
     * Centred horizontally, the top edge y below the container's top.
     */
    public static void setPositionAlignCenterYFromTop(CCNode container, CCNode node, float y) {
        CGSize c = container.getContentSize();
        CGSize s = node.getContentSize();
        setBottomLeft(node, (c.width - s.width) / 2, c.height - y - s.height);
    }

    public static void setPositionAlignRightBottom(CCNode container, CCNode node) {
        setBottomLeft(node, container.getContentSize().width - node.getContentSize().width, 0);
    }

    /**
     * The x that puts the node's left edge at the container's left.
     */
    public static float getXAlignLeft(CCNode container, CCNode node) {
        return node.getAnchorPoint().x * node.getContentSize().width;
    }

    /**
     * The x that puts the node's right edge at the container's right.
     */
    public static float getXAlignRight(CCNode container, CCNode node) {
        return container.getContentSize().width - (1 - node.getAnchorPoint().x) * node.getContentSize().width;
    }

    /**
     * The y that centres the node vertically.
     */
    public static float getYAlignMiddle(CCNode container, CCNode node) {
        CGSize s = node.getContentSize();
        return (container.getContentSize().height - s.height) / 2 + node.getAnchorPoint().y * s.height;
    }

    /**
     * The y that puts the node's top edge y below the container's top.
     */
    public static float getYFromTop(CCNode container, CCNode node, float y) {
        return container.getContentSize().height - y - (1 - node.getAnchorPoint().y) * node.getContentSize().height;
    }

    /**
     * Parses "{x,y}" or "x,y".
     */
    public static CGPoint pointWithString(String str) {
        String[] v = str.replaceAll("[{}\\s]", "").split(",");
        return CGPoint.ccp(Float.parseFloat(v[0]), Float.parseFloat(v[1]));
    }

    /**
     * Parses "{w,h}" or "w,h".
     */
    public static CGSize sizeWithString(String str) {
        CGPoint p = pointWithString(str);
        return CGSize.make(p.x, p.y);
    }
}
