/*
 * Empty layer type; LogoScene adds one as its child.
 */
package com.fenbenia.AvatarOfWar;

import org.cocos2d.layers.CCLayer;

public class LogoLayer extends CCLayer {
}
