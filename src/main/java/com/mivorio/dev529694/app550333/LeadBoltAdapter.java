package com.mivorio.dev529694.app550333;

/**
 * The LeadBolt ad network. There is no LeadBolt library here: it never has an ad, so every show call
 * returns false and both ad dimensions are zero.
 */
public final class LeadBoltAdapter extends AdNetwork {
}
