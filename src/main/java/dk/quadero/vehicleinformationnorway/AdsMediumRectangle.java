/*
 * Puts a 300x250 AdView into the container through AdsHelper.Place, which first removes whatever
 * the container held, and requests an ad only when LoadAd is true; otherwise the empty view stays
 * in place unloaded.
 */
package dk.quadero.vehicleinformationnorway;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

// Medium rectangle (300x250) i fl_adplaceholder
public class AdsMediumRectangle {

    public static void load(boolean LoadAd, Context context, Activity activity, AdView adView, FrameLayout container, String adUnitId) {
        AdView mediumRectangle = AdsHelper.Place(context, container, adUnitId, AdSize.MEDIUM_RECTANGLE);
        if (LoadAd) {
            mediumRectangle.loadAd(new AdRequest.Builder().build());
        }
    }
}
