/*
 * Lookup tables from enum ordinals to small case numbers, filled once when the class loads; for
 * example, RepeatMode.ALL_TRACKS maps to 3. Slots that are never assigned stay 0, so unlisted
 * constants fall through to a switch's default branch.
 */
package com.mivorio.dev529694.app550333;

final class EnumSwitchMap {
    static final int[] CACHE_FILE_RESULT;
    static final int[] REPEAT_MODE;

    static {
        CACHE_FILE_RESULT = new int[PlaylistStatus.values().length];
        // Catching NoSuchFieldError means a constant missing at run time only leaves its slot at
        // 0, instead of failing class initialization.
        try {
            CACHE_FILE_RESULT[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }
        try {
            CACHE_FILE_RESULT[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        }
        try {
            CACHE_FILE_RESULT[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {
        }
        REPEAT_MODE = new int[RepeatMode.values().length];
        try {
            REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }
        try {
            REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        }
        try {
            REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {
        }
    }
}
