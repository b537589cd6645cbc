package com.lf.commons.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out handles, numbers unique within the running program.
 */
public final class HandleFactory {

	private static final AtomicInteger LAST = new AtomicInteger();

	private HandleFactory() {
	}

	/** the next handle: 1, 2, 3, ... */
	public static int nextHandle() {
		// The counter is atomic, so two threads never get the same handle; after Integer.MAX_VALUE
		// it wraps to negative numbers.
		return LAST.incrementAndGet();
	}
}
