package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Stand-in for the Cocos2d-x engine's activity. The engine and its GL thread are not here, so a
 * runnable meant for the GL thread runs at once on the calling thread.
 */
public class Cocos2dxActivity extends Activity {

	public void runOnGLThread(Runnable runnable) {
		// The runnable runs at once on the calling thread, unlike Cocos2d-x, which queues it to
		// run later on the GL thread.
		runnable.run();
	}
}
