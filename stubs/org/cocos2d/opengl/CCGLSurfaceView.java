// Stand-in for the cocos2d engine, written from the game's callers (not the real engine).
package org.cocos2d.opengl;

import org.cocos2d.nodes.CCDirector;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/** The game's view: draws nothing, passes touches to the director scaled to 480x320. */
public class CCGLSurfaceView extends View {
    public CCGLSurfaceView(Context context) {
        super(context);
        CCDirector.theApp = (Activity) context;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float sx = getWidth() > 0 ? 480f / getWidth() : 1, sy = getHeight() > 0 ? 320f / getHeight() : 1;
        MotionEvent scaled = MotionEvent.obtain(event);
        scaled.setLocation(event.getX() * sx, event.getY() * sy);
        CCDirector.sharedDirector().dispatchTouch(scaled);
        scaled.recycle();
        return true;
    }
}
