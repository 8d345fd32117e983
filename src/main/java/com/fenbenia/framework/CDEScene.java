/*
 * Plain CCScene subclass adding no members or behaviour.
 */
package com.fenbenia.framework;

import org.cocos2d.layers.CCScene;

public class CDEScene extends CCScene {
}
