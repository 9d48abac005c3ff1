// Stand-in for Google Mobile Ads' RewardItem (no video plays, so none is ever handed out).
package com.google.android.gms.ads.reward;

/**
 * Lacks the real interface's getType and getAmount.
 */
public interface RewardItem {
}
