package com.mivorio.dev529694.app550333;

/**
 * A further ad network slot of the ad managers. It never has an ad: every show call returns
 * false and both ad dimensions are zero.
 */
public final class AdNetworkAdapterThree extends AdNetwork {
}
