// Stand-in for the cocos2d engine, written from the game's callers (not the real engine).
package org.cocos2d.config;

import android.util.Log;

public class ccMacros {
    public static void CCLOG(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static float CC_DEGREES_TO_RADIANS(float deg) {
        return (float) Math.toRadians(deg);
    }

    public static float CC_RADIANS_TO_DEGREES(float rad) {
        return (float) Math.toDegrees(rad);
    }
}
