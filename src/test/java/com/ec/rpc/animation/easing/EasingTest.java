/*
 * Checks the endpoints of four easing curves with start 10, change 90 and duration 500: at time 0,
 * easeIn, easeOut and easeInOut must each give 10, and at time 500 they must give 10 + 90 = 100.
 */
package com.ec.rpc.animation.easing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EasingTest {

	/** Every curve starts at the start value and ends at start + change. */
	@Test
	public void curvesStartAtStartAndEndAtTheEnd() {
		Easing[] curves = { new Bounce(), new Circ(), new Cubic(), new Elastic() };
		for (Easing e : curves) {
			String name = e.getClass().getSimpleName();
			// The arguments are time, start, change and duration; the 1e-6 delta allows for
			// floating-point rounding.
			assertEquals(name + " in, start", 10, e.easeIn(0, 10, 90, 500), 1e-6);
			assertEquals(name + " in, end", 100, e.easeIn(500, 10, 90, 500), 1e-6);
			assertEquals(name + " out, start", 10, e.easeOut(0, 10, 90, 500), 1e-6);
			assertEquals(name + " out, end", 100, e.easeOut(500, 10, 90, 500), 1e-6);
			assertEquals(name + " in-out, start", 10, e.easeInOut(0, 10, 90, 500), 1e-6);
			assertEquals(name + " in-out, end", 100, e.easeInOut(500, 10, 90, 500), 1e-6);
		}
	}
}
