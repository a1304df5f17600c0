/*
 * Checks that a new slot's request info carries the preroll slot type and publisher id. Only the
 * all-positive size reaches that info. request records that same info object.
 */
package com.baidu.mobads.production.i;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.baidu.a.a.f;
import com.baidu.mobads.interfaces.IXAdConstants4PDK;
import com.weldator.game.TestGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrerollSlotTest {

	@Test
	public void slotRequestsPrerollInfoWithItsIdAndOnlyPositiveSizes() {
		a slot = new a(TestGame.start(), "pub-1");
		com.baidu.mobads.production.h.a info = (com.baidu.mobads.production.h.a) slot.getAdRequestInfo();
		assertEquals(IXAdConstants4PDK.SlotType.SLOT_TYPE_PREROLL, info.getSlotType());
		assertEquals("pub-1", info.getPubId());

		slot.a(new f(640, 360));
		// A zero width or a negative height must leave 640x360 in place.
		slot.a(new f(0, 100));
		slot.a(new f(100, -1));
		assertEquals(640 + "x" + 360, info.getWidth() + "x" + info.getHeight());

		slot.request();
		// assertSame requires the very same object, not an equal copy.
		assertSame(info, slot.requests.get(0));
	}
}
