/*
 * Launches Game through Robolectric's full create, start and resume sequence after setting a
 * download callback on DlCommonUtls. It prints the activity's name, package, title and whether it
 * is finishing, then what the Lua bridge recorded in its calls.
 */
package com.weldator.game;

import com.weldator.game.hallcommon.dl.DlCommonUtls;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts Game under Robolectric, as the launcher icon would, and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {

	@Test
	public void start() {
		DlCommonUtls.setDownCallback(1);
		// Game.onResume calls DlCommonUtls.dlOnResumeDoOther, so the callback has to be set before
		// setup.
		ActivityController<Game> controller = Robolectric.buildActivity(Game.class).setup();
		Game game = controller.get();
		System.out.println("started " + game.getLocalClassName() + " of " + game.getPackageName() + " (\""
				+ game.getTitle() + "\"), resumed: " + !game.isFinishing());
		System.out.println("Lua received: " + Cocos2dxLuaJavaBridge.calls);
	}
}
