package com.mivorio.dev529694.app550333;

/**
 * The instance is created once, when this class is first loaded.
 */
final class NoOpTrackerHolder {
	/** The singleton initialized on demand */
	public static final NoOpTracker instance = new NoOpTracker((byte) 0);
}
