/*
 * Tracker type with no fields or methods; instances come only from the package-private
 * constructor.
 */
package com.mivorio.dev529694.app550333;

public final class NoOpTracker {
	
	private NoOpTracker() {
	}

	NoOpTracker(byte ignored) {
		this();
	}

}
