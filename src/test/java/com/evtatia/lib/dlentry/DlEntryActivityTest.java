/*
 * Drives DlEntryActivity under Robolectric with a DlLoadingInter registered through DLEntryHelper,
 * which records every page and DlDownInfo it is handed. The tests check how the intent extras map
 * onto DlDownInfo, that each resume reports again, and that label updates and closeEntry reach the
 * page. The listener is static state shared by every activity built here, so each test registers
 * it before building a page, and the first test clears it at the end.
 */
package com.evtatia.lib.dlentry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evtatia.lib.dlconfig.DlDownConfig;
import com.evtatia.lib.dlinter.DlLoadingInter;
import com.evtatia.lib.dlinter.DlLoadingStateInter;
import com.evtatia.lib.model.DlDownInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DlEntryActivityTest {

	/**
	 * Filled in step with infos, so index i in both lists belongs to the same listener call.
	 */
	private final List<DlLoadingStateInter> pages = new ArrayList<>();
	private final List<DlDownInfo> infos = new ArrayList<>();
	/**
	 * Records arguments only; the method name is the interface's own spelling.
	 */
	private final DlLoadingInter listener = new DlLoadingInter() {
		@Override
		public void startLaoding(DlLoadingStateInter in, DlDownInfo down) {
			pages.add(in);
			infos.add(down);
		}
	};

	@Test
	public void pageHandsItselfAndTheDownloadToTheListenerOnEveryResume() {
		// Must come before the activity is built, because the first report arrives during setup().
		DLEntryHelper.setLoadingListen(listener);
		Intent intent = new Intent().putExtra(DlDownConfig.downLoadUrl, "http://127.0.0.1/p.dex")
				.putExtra(DlDownConfig.md5Str, "abc").putExtra(DlDownConfig.pkgName, "com.p")
				.putExtra(DlDownConfig.versionName, "2.0").putExtra(DlDownConfig.progressCabk, 1)
				.putExtra(DlDownConfig.successCabk, 2).putExtra(DlDownConfig.cleanCabk, 3);
		// setup() runs create, start and resume, which gives the first report.
		ActivityController<DlEntryActivity> controller = Robolectric.buildActivity(DlEntryActivity.class, intent).setup();
		// A second resume gives a second report, so the size below is 2 and not 1.
		controller.pause().resume();

		assertEquals(2, pages.size());
		assertSame(controller.get(), pages.get(0));
		DlDownInfo info = infos.get(0);
		// Joins all seven fields with "|" so one assertion checks each extra against its getter,
		// e.g. progressCabk 1 must come back from getProgressCallback as 1.
		assertEquals("http://127.0.0.1/p.dex|abc|com.p|2.0|1|2|3", info.getUrl() + "|" + info.getMd5Str() + "|"
				+ info.getPkgName() + "|" + info.getVersion() + "|" + info.getProgressCallback() + "|"
				+ info.getSuccessCallback() + "|" + info.getCleanCallback());

		// A page started with no extras still reports, and its download info at index 2 is null.
		Robolectric.buildActivity(DlEntryActivity.class).setup();
		assertNull(infos.get(2));
		// Clearing the listener also keeps this static registration from leaking into other tests.
		DLEntryHelper.setLoadingListen(null);
		Robolectric.buildActivity(DlEntryActivity.class).setup();
		// The count stays at 3, so a page with no listener registered reports nothing.
		assertEquals(3, pages.size());
	}

	@Test
	public void labelChangesFromAnyThreadAndClosingFinishesThePage() throws Exception {
		DLEntryHelper.setLoadingListen(listener);
		final DlEntryActivity page = Robolectric.buildActivity(DlEntryActivity.class).setup().get();
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				// Called off the main thread; the label is read only after the main looper has
				// run, so the update is expected to be posted there.
				page.setTvText("50%");
				// An empty text must leave "50%" in place, as the assertion below requires.
				page.setTvText("");
			}
		});
		worker.start();
		// join() ensures both calls are queued before the main looper is drained.
		worker.join();
		shadowOf(Looper.getMainLooper()).idle();
		// The label is the view with id 1 in the page's layout.
		assertEquals("50%", ((TextView) page.findViewById(1)).getText().toString());

		// Closes through the interface reference the listener received, which is the same object
		// as page.
		pages.get(0).closeEntry();
		assertTrue(page.isFinishing());
	}
}
