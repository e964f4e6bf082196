/*
 * Builds two lookup arrays when the class loads. Each array is sized to its enum's current
 * constant count, so every ordinal is a valid index. Each assignment has its own try block, so a
 * constant missing at run time only leaves its slot at 0 instead of failing the static
 * initializer.
 */
package com.mivorio.dev529694.app550333;

/**
 * Tables from PlaylistStatus and RepeatMode ordinals to fixed case numbers 1 to 3. Switches that
 * use them keep working if constants are reordered, and unmapped ordinals read 0.
 */
final class EnumSwitchMaps {

	/**
	 * Indexed by PlaylistStatus.ordinal(): ERROR_SAVING gives 1, ERROR_LOADING gives 2,
	 * ERROR_EXPANDING gives 3, and every other status stays 0.
	 */
	static final int[] $SwitchMap$com$mivorio$dev529694$app550333$PlaylistStatus = new int[PlaylistStatus.values().length];
	static final int[] $SwitchMap$com$mivorio$dev529694$app550333$RepeatMode;

	static {
		try {
			$SwitchMap$com$mivorio$dev529694$app550333$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError localNoSuchFieldError) {
		}
		try {
			$SwitchMap$com$mivorio$dev529694$app550333$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError localNoSuchFieldError) {
		}
		try {
			$SwitchMap$com$mivorio$dev529694$app550333$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError localNoSuchFieldError) {
		}
		// Created inside the static block after the PlaylistStatus table and filled the same way:
		// OFF gives 1, ONE_TRACK gives 2 and ALL_TRACKS gives 3.
		$SwitchMap$com$mivorio$dev529694$app550333$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$mivorio$dev529694$app550333$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError localNoSuchFieldError) {
		}
		try {
			$SwitchMap$com$mivorio$dev529694$app550333$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError localNoSuchFieldError) {
		}
		try {
			$SwitchMap$com$mivorio$dev529694$app550333$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError localNoSuchFieldError) {
		}
	}
}
