/*
 * Tests MainActivity's three-tab pager of two web pages and an info page, together with its menu,
 * interstitial counting, note dialog and banners. Every page builds its URL or storage keys from
 * the "NrPlate" preference. setUp stores AB12345 there and resets the static ad flags on
 * BilInfoActivity and the analytics recording lists, so each test starts from the same state. The
 * helpers find a page by its fragment type and read its WebView through Robolectric's shadow.
 * callBridge invokes the "HtmlViewer" JavaScript interface by reflection, in place of the page's
 * own script.
 */
package dk.quadero.vehicleinformationnorway;

import static dk.quadero.vehicleinformationnorway.BilInfoActivityTest.click;
import static dk.quadero.vehicleinformationnorway.BilInfoActivityTest.idle;
import static dk.quadero.vehicleinformationnorway.BilInfoActivityTest.latestDialog;
import static dk.quadero.vehicleinformationnorway.BilInfoActivityTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;

import dk.quadero.vehicleinformationnorway.Bilinfo.BilInfoWebCarInfo_Fragment;
import dk.quadero.vehicleinformationnorway.Bilinfo.Heftelser_Fragment;
import dk.quadero.vehicleinformationnorway.Bilinfo.Oplysninger_Fragment;
import dk.quadero.vehicleinformationnorway.carfolio.CarFolioMainActivity;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * FirebaseAnalytics calls go to RecordingAnalytics. Its package must be instrumented, because
 * Robolectric applies shadows only to instrumented classes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingAnalytics.class, instrumentedPackages = "com.google.firebase.analytics")
public class MainActivityTest {

    private SharedPreferences prefs;
    private MainActivity activity;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putString("NrPlate", "AB12345").commit();
        RecordingAnalytics.events.clear();
        RecordingAnalytics.params.clear();
        BilInfoActivity.VisBigReklame = false;
        BilInfoActivity.GlobalShowAds = true;
    }

    /**
     * Each call builds a new activity, which reads the preferences as they stand at that moment.
     * Tests call it again after changing them.
     */
    private MainActivity start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Searches every fragment the support manager holds and returns the first of the given type.
     * If none is found the test fails.
     */
    private Fragment fragment(Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not in the pager");
    }

    private View page(Class<? extends Fragment> type) {
        return fragment(type).getView();
    }

    private WebView web(Class<? extends Fragment> type) {
        return page(type).findViewById(R.id.webview);
    }

    private String loaded(Class<? extends Fragment> type) {
        return shadowOf(web(type)).getLastLoadedUrl();
    }

    private static void showHTML(WebView webView, String html) throws Exception {
        callBridge(webView, "showHTML", html);
    }

    /**
     * getMethod finds only public methods. setAccessible lets invoke reach the method even when
     * the bridge's own class is not public.
     */
    private static void callBridge(WebView webView, String name, String html) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface("HtmlViewer");
        Method method = bridge.getClass().getMethod(name, String.class);
        method.setAccessible(true);
        method.invoke(bridge, html);
    }

    @Test
    public void tabsOverPagerRefreshReloadsTabZeroOrOneAndBackCloses() {
        // Tab 0 holds the vehicle data page, tab 1 the liens page and tab 2 the info page.
        start();
        assertEquals(3, MainActivity.tabLayout.getTabCount());
        assertEquals("Heftelser", MainActivity.tabLayout.getTabAt(1).getText().toString());
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(loaded(Oplysninger_Fragment.class).endsWith("registreringsnummer=AB12345"));
        assertTrue(loaded(Heftelser_Fragment.class).endsWith("heftelser_motorvogn.jsp?regnr=AB12345"));
        assertNotNull(page(BilInfoWebCarInfo_Fragment.class));

        prefs.edit().putString("NrPlate", "CD67890").commit();
        // Refresh reloads only the current tab. Tab 0 now uses CD67890, while the liens page keeps
        // AB12345 until its tab is selected and refreshed.
        shadowOf(activity).clickMenuItem(R.id.Refresh);
        assertTrue(loaded(Oplysninger_Fragment.class).endsWith("=CD67890"));
        assertTrue(loaded(Heftelser_Fragment.class).endsWith("=AB12345"));

        MainActivity.tabLayout.getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());
        shadowOf(activity).clickMenuItem(R.id.Refresh);
        assertTrue(loaded(Heftelser_Fragment.class).endsWith("=CD67890"));

        // The home button finishes the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void interstitialComesAfterTheSavedBreakCountOfSearches() {
        BilInfoActivity.VisBigReklame = true;
        prefs.edit().putInt("VisBigReklameCount", 3).commit();
        // A launch only compares the stored count and does not add to it. 3 stays 3, and the flag
        // stays on.
        start();
        assertEquals(3, prefs.getInt("VisBigReklameCount", 0));
        assertTrue(BilInfoActivity.VisBigReklame);

        prefs.edit().putInt("VisBigReklameCount", 4).commit();
        start();
        // At 4 the count is reset to 0 and the flag is cleared. With no fetched break count, 4
        // reaches the threshold and 3 does not.
        assertEquals(0, prefs.getInt("VisBigReklameCount", -1));
        assertFalse(BilInfoActivity.VisBigReklame);
        // The ads stand-in never delivers an interstitial, so there is none to show
        assertNull(MainActivity.mInterstitialAd);

        BilInfoActivity.VisBigReklame = true;
        // A fetched break count of "2" lowers the threshold, so a stored 2 is reset.
        prefs.edit().putString("LinkInfoReklameBigBreakeCount", "2").putInt("VisBigReklameCount", 2).commit();
        start();
        assertEquals(0, prefs.getInt("VisBigReklameCount", -1));

        BilInfoActivity.VisBigReklame = true;
        // With "LinkInfoReklameBig" set to "false" nothing is counted down, and 5 stays 5.
        prefs.edit().putString("LinkInfoReklameBig", "false").putInt("VisBigReklameCount", 5).commit();
        start();
        assertEquals(5, prefs.getInt("VisBigReklameCount", -1));
    }

    @Test
    public void vehicleDataSavesBrandAndModelFromThePageAndShowsErrorPage() throws Exception {
        start();
        WebView webView = web(Oplysninger_Fragment.class);
        // The brand comes from the text before the first nested util-ordgruppe span. The model
        // comes from the dd after "Merke og modell". Both are stored under the plate plus "Brand"
        // or "Model".
        showHTML(webView, "<html><span class=\"util-ordgruppe\">VOLVO <span class=\"util-ordgruppe\">x</span>"
                + "<dl><dt>Merke og modell</dt><dd>VOLVO V70 2.4</dd><dt>Farge</dt></dl></html>");
        assertEquals("VOLVO", prefs.getString("AB12345Brand", ""));
        assertEquals("VOLVO V70 2.4", prefs.getString("AB12345Model", ""));

        // A page without the markers, such as the error page, keeps the stored brand and model,
        // and a model that the quote filter turns away is not stored
        showHTML(webView, "<html><body>ingen</body></html>");
        showHTML(webView, "<html><dt>Merke og modell</dt><dd class=\"m\">SAAB 900</dd><dt></html>");
        assertEquals("VOLVO", prefs.getString("AB12345Brand", ""));
        assertEquals("VOLVO V70 2.4", prefs.getString("AB12345Model", ""));

        // Links to other sites, which would reach the bridge, open outside the app
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Returning false keeps the vegvesen.no link in the WebView. Returning true means the app
        // handled the link itself by starting a view intent.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://www.vegvesen.no/kjoretoy/"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.org/"));
        assertEquals("https://example.org/", shadowOf(activity).getNextStartedActivity().getDataString());
        // A load error replaces the page with a local error page, shows the refresh panel and
        // records ErrorLoad in the preferences.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", loaded(Oplysninger_Fragment.class));
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Fejl i hentningen!"));
        assertEquals(View.VISIBLE, page(Oplysninger_Fragment.class).findViewById(R.id.LinearLayoutRefresh).getVisibility());
        assertTrue(prefs.getBoolean("ErrorLoad", false));

        // Swiping down reloads the page and hides the refresh panel
        prefs.edit().putString("NrPlate", "CD67890").commit();
        ((SwipeRefreshLayout.OnRefreshListener) fragment(Oplysninger_Fragment.class)).onRefresh();
        assertTrue(loaded(Oplysninger_Fragment.class).endsWith("=CD67890"));
        assertEquals(View.GONE, page(Oplysninger_Fragment.class).findViewById(R.id.LinearLayoutRefresh).getVisibility());
    }

    @Test
    public void liensOpenLinksOutsideAndShowErrorPageWithReload() {
        start();
        WebView webView = web(Heftelser_Fragment.class);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Unlike the vehicle data tab, the liens tab sends even a brreg.no link out of the app.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://w2.brreg.no/motorvogn/detaljer.jsp"));
        assertEquals("https://w2.brreg.no/motorvogn/detaljer.jsp", shadowOf(activity).getNextStartedActivity().getDataString());

        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "offline", loaded(Heftelser_Fragment.class));
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Fejl i hentningen!"));
        View refresh = page(Heftelser_Fragment.class).findViewById(R.id.imageButtonRefresh);
        prefs.edit().putString("NrPlate", "CD67890").commit();
        // The refresh button reloads with the plate as it now stands.
        refresh.performClick();
        assertTrue(loaded(Heftelser_Fragment.class).endsWith("=CD67890"));
    }

    @Test
    public void infoTabButtonsOpenFinnCarfolioSmsPageAndCopySmsText() throws Exception {
        prefs.edit().putString("AB12345Brand", "VOLVO").putString("AB12345Model", "V70 2.4").commit();
        start();
        View info = page(BilInfoWebCarInfo_Fragment.class);

        info.findViewById(R.id.ButtonBilbasen).performClick();
        // The finn.no query joins the brand with only the first word of the model: "VOLVO" and
        // "V70 2.4" give "VOLVO+V70".
        assertEquals("https://www.finn.no/car/used/search.html?q=VOLVO+V70", shadowOf(activity).getNextStartedActivity().getDataString());

        info.findViewById(R.id.ButtonCarfolio).performClick();
        // The same two words are stored URL-encoded for CarFolioMainActivity before it is started.
        assertEquals("VOLVO%20V70", prefs.getString("CarModel", ""));
        Intent carfolio = shadowOf(activity).getNextStartedActivity();
        assertEquals(CarFolioMainActivity.class.getName(), carfolio.getComponent().getClassName());

        info.findViewById(R.id.ButtonStatensInfo).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("/SMS+tjeneste"));

        info.findViewById(R.id.ButtonStatensSok).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The SMS search text is "REGNR " plus the plate. It is put on the clipboard and repeated
        // in a toast.
        assertEquals("REGNR AB12345", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("REGNR AB12345"));

        // Without a brand only the model is searched
        prefs.edit().remove("AB12345Brand").commit();
        info.findViewById(R.id.ButtonBilbasen).performClick();
        assertEquals("https://www.finn.no/car/used/search.html?q=V70", shadowOf(activity).getNextStartedActivity().getDataString());

        info.findViewById(R.id.scrollViewPrisInfo).setVisibility(View.GONE);
        // The refresh button brings the price panel back and hides the web view.
        info.findViewById(R.id.imageButtonRefresh).performClick();
        assertEquals(View.VISIBLE, info.findViewById(R.id.scrollViewPrisInfo).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.webview).getVisibility());

        // The page's selected car is shown with its info table; links to other sites, which
        // would reach the bridge, open outside the app, and the page reads no files
        WebView webView = info.findViewById(R.id.webview);
        // The bridge keeps the selected-car heading and the car-info table from the page.
        callBridge(webView, "Thansen", "<head><div class=\"selected-carinfo\">VOLVO V70<script></script>"
                + "<div class=\"car-info col-md-7\"><table><tr><td>2.4 D5</td></tr></table></head>");
        // Any main-thread work the bridge queued runs first, so getLastLoadData reads what it
        // loaded.
        idle();
        String shown = shadowOf(webView).getLastLoadData().data;
        assertTrue(shown.contains("VOLVO V70") && shown.contains("2.4 D5"));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://example.org/"));
        assertEquals("http://example.org/", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(webView.getSettings().getAllowFileAccess());
    }

    @Test
    public void noteIsShownSavedUnderPlateAndLogged() {
        prefs.edit().putString("AB12345BilNote", "Ny bremser").commit();
        start();
        // The note dialog is titled with the plate and prefilled from the plate plus "BilNote".
        shadowOf(activity).clickMenuItem(R.id.Note);
        AlertDialog note = latestDialog();
        assertEquals("AB12345", title(note));
        EditText input = findEditText(note.getWindow().getDecorView());
        assertEquals("Ny bremser", input.getText().toString());

        input.setText("Skiftet dekk");
        // Cancelling discards the edit and logs nothing.
        click(note, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Ny bremser", prefs.getString("AB12345BilNote", ""));
        assertTrue(RecordingAnalytics.events.isEmpty());

        shadowOf(activity).clickMenuItem(R.id.Note);
        note = latestDialog();
        findEditText(note.getWindow().getDecorView()).setText("Skiftet dekk");
        // Saving stores the text under the same key and logs a "NoteToCar" event with the text as
        // "Text".
        click(note, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Skiftet dekk", prefs.getString("AB12345BilNote", ""));
        assertEquals("NoteToCar", RecordingAnalytics.events.get(0));
        assertEquals("Skiftet dekk", RecordingAnalytics.params.get(0).getString("Text"));
    }

    /**
     * Depth-first search of the dialog's view tree. It returns the first EditText found, or null
     * if there is none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void bannersArePlacedAndAnAdClickPausesWebTabAdsForTheDismissTime() {
        // Setting LoadOnPageShift to "true" puts banners in the web tabs. A dismiss time of "2" is
        // in hours.
        prefs.edit().putString("LinkInfoReklameLoadOnPageShift", "true").putString("LinkInfoReklameDismissTime", "2").commit();
        start();
        assertTrue(((FrameLayout) activity.findViewById(R.id.ad_view_containerTabs)).getChildAt(0) instanceof AdView);
        RelativeLayout web = page(Heftelser_Fragment.class).findViewById(R.id.adViewWeb);
        AdView banner = (AdView) web.getChildAt(0);

        long before = System.currentTimeMillis();
        banner.performClick();
        long until = prefs.getLong("TimeLastClick", 0);
        // The click stores now plus 2 × 3,600,000 ms as TimeLastClick. The bounds bracket the
        // moment of the click.
        assertTrue(until >= before + 2 * 3600_000L && until <= System.currentTimeMillis() + 2 * 3600_000L);

        // Without a fetched dismiss time the server's fallback of 6 hours applies
        prefs.edit().putString("LinkInfoReklameDismissTime", "").commit();
        banner.performClick();
        // An empty dismiss time counts as 6 hours, so TimeLastClick is at least 21,600,000 ms past
        // the start.
        assertTrue(prefs.getLong("TimeLastClick", 0) >= before + 6 * 3600_000L);

        // With the tabs' ads off, no web tab gets a banner
        prefs.edit().putString("LinkInfoReklameLoadOnPageShift", "false").commit();
        start();
        assertEquals(0, ((RelativeLayout) page(Oplysninger_Fragment.class).findViewById(R.id.adViewWeb)).getChildCount());

        // With ads off, a configuration change such as a rotation puts no banner in the tabs
        BilInfoActivity.GlobalShowAds = false;
        start();
        // A configuration change rebuilds the tabs' banner area. With GlobalShowAds false it stays
        // empty.
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        idle();
        assertEquals(0, ((FrameLayout) activity.findViewById(R.id.ad_view_containerTabs)).getChildCount());
    }
}
