package com.mivorio.dev529694.app550333;

/**
 * State of the player; its names travel in broadcasts and preferences.
 */
public enum PlayerState {
	Preparing, Playing, Paused, Stopped
}
