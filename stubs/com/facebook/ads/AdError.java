// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): it serves no ad.
package com.facebook.ads;

/**
 * Carries no code or message, unlike the SDK's getErrorCode and getErrorMessage.
 */
public class AdError {
}
