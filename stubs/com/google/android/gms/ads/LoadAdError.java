// Stand-in for the Google Mobile Ads SDK (no ad network is reached; nothing is shown).
package com.google.android.gms.ads;

public class LoadAdError {
    private final String message;

    public LoadAdError(String message) { this.message = message; }

    public String getMessage() { return message; }
}
