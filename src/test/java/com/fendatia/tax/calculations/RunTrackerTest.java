/*
 * RunTracker is a singleton whose counts live in storage, so init reloads them. countRun returns
 * how many runs have used an id and sets changed to whether this call added one.
 */
package com.fendatia.tax.calculations;

import static org.junit.Assert.*;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** RunTracker's counting: one count per id per run, kept between starts. */
@RunWith(RobolectricTestRunner.class)
public class RunTrackerTest {

	private final RunTracker tracker = RunTracker.INSTANCE;

	private final AtomicReference<Boolean> changed = new AtomicReference<>();

	@Before
	public void init() {
		tracker.init(Robolectric.buildActivity(Activity.class).get());
	}

	@Test
	public void eachIdIsCountedOncePerRun() {
		tracker.recordRun();
		assertEquals(1, tracker.countRun("a", changed));
		assertTrue(changed.get());
		// The same id again in the same run adds nothing.
		assertEquals(1, tracker.countRun("a", changed));
		assertFalse(changed.get());
		assertEquals(1, tracker.countRun("b", changed));
		assertTrue(changed.get());

		tracker.recordRun();
		assertEquals(2, tracker.countRun("a", changed));
		assertTrue(changed.get());
		tracker.recordRun();
		tracker.recordRun();
		// b was used in runs 1 and 4 only, so its count is 2; runs without a use add nothing.
		assertEquals(2, tracker.countRun("b", changed));
	}

	@Test
	public void runsAndCountsAreKeptBetweenStarts() {
		tracker.recordRun();
		tracker.countRun("a", changed);
		tracker.recordRun();

		// Reloading keeps both runs and a's count. Using a in run 2 raises it to 2, and the repeat
		// in the same run leaves it at 2.
		init();
		assertEquals(2, tracker.getRunCount());
		assertEquals(2, tracker.countRun("a", changed));
		assertEquals(2, tracker.countRun("a", changed));
	}
}
