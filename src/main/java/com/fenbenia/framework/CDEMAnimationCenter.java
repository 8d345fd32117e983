/*
 * Separate singleton reusing CDEMObjectCenter's loading and top-level key map, so animations live
 * apart from mObjects.
 */
package com.fenbenia.framework;

/**
 * Animation ID -> MAnimation, loaded like CDEMObjectCenter.
 */
public class CDEMAnimationCenter extends CDEMObjectCenter {

    private static final CDEMAnimationCenter sharedInstance = new CDEMAnimationCenter();

    public static CDEMAnimationCenter sharedMAnimationCenter() {
        return sharedInstance;
    }
}
