package dk.quadero.vehicleinformationnorway;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

// Banner i en container: fuld bredde (adaptive) eller lille
public class AdsAdaptiveBanners {

    /**
     * The adView argument is not used: the banner made here is the one AdsHelper.mAdView holds,
     * which the activities pause, resume and destroy.
     */
    public static void loadBanner(boolean FullSize, Context context, Activity activity, AdView adView, FrameLayout container, String adUnitId) {
        AdsHelper.mAdView = AdsHelper.Place(context, container, adUnitId, FullSize ? getAdSize(activity, container) : AdSize.BANNER);
        AdsHelper.mAdView.loadAd(new AdRequest.Builder().build());
    }

    // Bredden af containeren (eller skærmen) i dp
    private static AdSize getAdSize(Activity activity, FrameLayout container) {
        DisplayMetrics outMetrics = activity.getResources().getDisplayMetrics();
        float adWidthPixels = container.getWidth() > 0 ? container.getWidth() : outMetrics.widthPixels;
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, (int) (adWidthPixels / outMetrics.density));
    }
}
