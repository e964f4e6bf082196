package com.mivorio.dev529694.app550333;

/**
 * Holder for the LeadBoltTracker singleton, created when this class is first loaded.
 */
final class SingletonHolder {
	/** The singleton initialized on demand */
	public static final LeadBoltTracker instance = new LeadBoltTracker((byte) 0);
}
