/*
 * Checks that launching Game makes it both Game.context and Game.activity, and that a gold
 * callback id set beforehand through DlCommonUtls.setDownCallback is sent to the Lua bridge
 * exactly once during startup, after which the stored id is reset to -1.
 */
package com.weldator.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.weldator.game.hallcommon.dl.DlCommonUtls;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	@Test
	public void startedGameIsTheHallsContextAndItsResumeRunsTheGoldCallbackOnce() {
		Cocos2dxLuaJavaBridge.calls.clear();
		DlCommonUtls.setDownCallback(42);
		Game game = Robolectric.buildActivity(Game.class).setup().get();

		assertSame(game, Game.context);
		assertSame(game, Game.activity);
		assertEquals(1, Cocos2dxLuaJavaBridge.calls.stream().filter(c -> c.equals("call 42 ")).count());
		assertEquals(-1, DlCommonUtls.downGetGoldCallback);
	}
}
