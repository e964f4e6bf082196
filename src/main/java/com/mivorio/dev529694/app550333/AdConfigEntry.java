package com.mivorio.dev529694.app550333;

/**
 * An entry of the ad configuration; the parent of its ConfigEntry items.
 */
final class AdConfigEntry {
}
