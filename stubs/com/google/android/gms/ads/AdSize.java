// Stand-in for the Google Mobile Ads SDK (no ad network is reached; nothing is shown).
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
    /** Full width (-1), height chosen by the SDK (-2). */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width, height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() { return width; }

    /** A banner as wide as asked, at the SDK's smallest banner height. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, 50);
    }
}
