package com.mivorio.dev529694.app550333;

/**
 * Progress of a PlaylistBuilder build or a PlaylistStore load or save.
 */
public enum TaskState {
	PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
