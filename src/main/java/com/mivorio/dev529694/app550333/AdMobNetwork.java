package com.mivorio.dev529694.app550333;

/**
 * The AdMob ad network. There is no AdMob library here: it never has an ad, so every show call
 * returns false and both ad dimensions are zero.
 */
public final class AdMobNetwork extends AdNetwork {
}
