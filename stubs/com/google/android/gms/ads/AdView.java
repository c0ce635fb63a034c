// Stand-in for the Google Mobile Ads SDK (no ad network is reached; nothing is shown).
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/** A real, empty view that can be placed; a click on it counts as a click on its ad. */
public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }
        });
    }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }
    public void setAdSize(AdSize adSize) { this.adSize = adSize; }
    public AdSize getAdSize() { return adSize; }
    public void setAdListener(AdListener adListener) { this.adListener = adListener; }

    /** No ad is fetched, so the view stays empty. */
    public void loadAd(AdRequest request) {}

    public void pause() {}
    public void resume() {}
    public void destroy() {}
}
