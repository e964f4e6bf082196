package com.mivorio.dev529694.app550333;

/**
 * Settings for an ad shown in a container (AdNetwork.showInContainer). No network here reads any.
 */
final class AdConfig {
}
