package com.fenbenia.AvatarOfWar;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.fenbenia.framework.CDEFramework;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.opengl.CCGLSurfaceView;

/**
 * Launcher: hosts the engine's view, hands the context to the framework and starts the game.
 */
public class AvatarOfWarActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		CCGLSurfaceView glView = new CCGLSurfaceView(this);
		((ViewGroup)findViewById(R.id.glLayout)).addView(glView);
		CDEFramework.setContext(this);
		CCDirector.sharedDirector().attachInView(glView);
		
		Helper.initialize();
		GameControl.sharedGameControl().run();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		CCDirector.sharedDirector().onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		CCDirector.sharedDirector().onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The scene exits first: a battle's exit reaches the game logic, which is purged after it.
		CCDirector.sharedDirector().end();
		GameControl.sharedGameControl().willTerminate();
		GameControl.purgeController();
	}
}
