package com.google.ads;

/**
 * STAND-IN for the ads SDK's ad view, which no registry serves. Ads are off in this build: the
 * game only holds references of this type.
 */
public class GoogleAdView {
}
