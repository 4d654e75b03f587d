/*
 * Stand-in for the Cocos2d-x engine's activity: no renderer, a plain GLSurfaceView as content and
 * the UI thread in place of the GL thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
	private GLSurfaceView mGLSurfaceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout frame = new FrameLayout(this);
		mGLSurfaceView = new GLSurfaceView(this);
		// The engine's GL view takes key input, so it can hold focus.
		mGLSurfaceView.setFocusableInTouchMode(true);
		frame.addView(mGLSurfaceView);
		setContentView(frame);
	}

	public GLSurfaceView getGLSurfaceView() {
		return mGLSurfaceView;
	}

	public void runOnGLThread(Runnable runnable) {
		runOnUiThread(runnable);
	}

	public void setKeepScreenOn(boolean value) {
		mGLSurfaceView.setKeepScreenOn(value);
	}
}
