package dk.quadero.vehicleinformationnorway;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import dk.quadero.vehicleinformationnorway.Bilinfo.Oplysninger_Fragment;

// Reklamer: banner i web-fanerne og den store reklame (interstitial)
public class AdsHelper {

    /** The banner last made, paused, resumed and destroyed by both activities. */
    public static AdView mAdView;

    // Henter den store reklame til MainActivity.mInterstitialAd
    public static void InitBigAds(Context context, String adUnitId) {
        InterstitialAd.load(context, adUnitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                MainActivity.mInterstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                MainActivity.mInterstitialAd = null;
            }
        });
    }

    // Viser den store reklame, hvis den er hentet
    public static void ShowBigAds(Activity activity) {
        if (MainActivity.mInterstitialAd != null) {
            MainActivity.mInterstitialAd.show(activity);
            MainActivity.mInterstitialAd = null;
        }
    }

    /**
     * Puts a banner of the named size into the layout; it is loaded only when LoadAd is true. A
     * click on it stores TimeLastClick = now + LinkInfoReklameDismissTime hours, and the web tabs
     * load no ads until then.
     */
    public static void InitAds(boolean LoadAd, RelativeLayout layout, String adUnitId, String size, final SharedPreferences preferences, Context context) {
        mAdView = Place(context, layout, adUnitId, size.equals("SMART_BANNER") ? AdSize.SMART_BANNER : AdSize.BANNER);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                // The server's fallback of 6 hours also covers a dismiss time never fetched ("").
                String DismissTime = preferences.getString("LinkInfoReklameDismissTime", "");
                float Hours = Oplysninger_Fragment.isNumber(DismissTime) ? Float.parseFloat(DismissTime) : 6;
                SharedPreferences.Editor editor = preferences.edit();
                editor.putLong("TimeLastClick", System.currentTimeMillis() + (long) (Hours * 60 * 60 * 1000));
                editor.apply();
            }
        });
        if (LoadAd) {
            mAdView.loadAd(new AdRequest.Builder().build());
        }
    }

    // Et nyt banner af den givne størrelse, som eneste view i containeren
    static AdView Place(Context context, ViewGroup container, String adUnitId, AdSize size) {
        AdView adView = new AdView(context);
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(size);
        container.removeAllViews();
        container.addView(adView);
        return adView;
    }
}
