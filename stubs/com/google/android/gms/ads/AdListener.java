// Stand-in for the Google Mobile Ads SDK (no ad network is reached; nothing is shown).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {}
}
