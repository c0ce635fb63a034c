/*
 * Shows a public vehicle-information page for the plate stored in the default shared preferences
 * inside a WebView. It hides the page's surrounding parts and copies the brand and model out of
 * the HTML into preferences under keys built from the plate. onCreateView sets up the WebView,
 * starts in the progress state and calls LoadHP. Each finished load waits 2000 ms, sends the page
 * HTML to showHTML through the "HtmlViewer" bridge, then runs LoadScriptHP, which hides page
 * elements and reveals the WebView. Refresh, the swipe gesture and the error path work as they do
 * in Heftelser_Fragment, through static fields holding the newest instance's views.
 */
package dk.quadero.vehicleinformationnorway.Bilinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import dk.quadero.vehicleinformationnorway.AdsHelper;
import dk.quadero.vehicleinformationnorway.MainActivity;
import dk.quadero.vehicleinformationnorway.R;

/**
 *
 * This fragment shows Info about the vehicle
 * and stores the brand and model read from the page.
 */

public class Oplysninger_Fragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static Context mContext;
    private static Activity mActivity;
    /**
     * Static so that the static methods, the inner client and the delayed runnable reach it; each
     * onCreateView overwrites it.
     */
    private static WebView mWebView;
    private static LinearLayout mLinearLayoutMenu;
    ProgressBar progressBar = null;
    private ImageButton RefreshImageButton;
    TextView ProgressTextWiew;
    static TextView ProgressTextWiewWebNr;
    static RelativeLayout ProgressLayout;
    /**
     * Rewritten by both LoadHP and showHTML, which read it from preferences each time.
     */
    static String NrPlate;
    private SwipeRefreshLayout mSwipeLayout;
    static SharedPreferences preferences;
    static SharedPreferences.Editor editor;


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.mainweb_bilbogen, container, false);

        mContext = MainActivity.mainContext;
        mActivity = MainActivity.mainActivity;

        mSwipeLayout = view.findViewById(R.id.swipelayout);
        mSwipeLayout.setOnRefreshListener(this);

        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        // InitAds is called only when this preference is exactly "true"; the branch below passes
        // true when LinkInfoReklame is "true" or "Speedingtrue" and TimeLastClick lies before now.
        if (preferences.getString("LinkInfoReklameLoadOnPageShift", "false").equals("true"))
        {
            if ((preferences.getString("LinkInfoReklame", "true").equals("true") || preferences.getString("LinkInfoReklame", "").equals("Speedingtrue")) &&
                    preferences.getLong("TimeLastClick", 0) < System.currentTimeMillis())
            {
                AdsHelper.InitAds(true, view.findViewById(R.id.adViewWeb), preferences.getString("LinkInfoadUnitId", "ca-app-pub-0000000000000000/0000000000"), "SMART_BANNER", preferences, mContext);
            }
            else
            {
                AdsHelper.InitAds(false, view.findViewById(R.id.adViewWeb), preferences.getString("LinkInfoadUnitId", "ca-app-pub-0000000000000000/0000000000"), "SMART_BANNER", preferences, mContext);
            }
        }

        ProgressLayout = view.findViewById(R.id.ProgressLayout);
        progressBar = view.findViewById(R.id.WebprogressBar);
        ProgressTextWiew = view.findViewById(R.id.WebProgess);
        ProgressTextWiewWebNr = view.findViewById(R.id.WebPageNr);
        mLinearLayoutMenu = view.findViewById(R.id.LinearLayoutRefresh);
        RefreshImageButton = view.findViewById(R.id.imageButtonRefresh);

        RefreshImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Refresh();
            }
        });

        // The WebView of the Activity
        mWebView = view.findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Unlike in Heftelser_Fragment, showHTML here parses the HTML it receives; the delayed
        // runnable in onPageFinished calls it.
        mWebView.addJavascriptInterface(new MyJavaScriptInterface(mContext), "HtmlViewer");
        mWebView.getSettings().setDomStorageEnabled(true);

        mWebView.getSettings().setBuiltInZoomControls(true);
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            mWebView.getSettings().setDisplayZoomControls(false);
        }

        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Every request sends this fixed mobile user-agent string instead of the WebView's own
        // default.
        mWebView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 4.0.2; en-us; Galaxy Nexus Build/ICL53F) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");
        // Unlike the liens page, network images load on this page.
        mWebView.getSettings().setBlockNetworkImage(false);
        mWebView.getSettings().setLoadsImagesAutomatically(true);

        mWebView.getSettings().setAllowFileAccess(true);

        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.setWebViewClient(new HelloBilBogWebViewClient());

        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
                ProgressTextWiew.setText(progress + "%");
            }});

        // The page starts hidden behind the progress layout, and LoadScriptHP reveals it after the
        // delayed step.
        mWebView.setVisibility(View.GONE);
        ProgressLayout.setVisibility(View.VISIBLE);

        ProgressTextWiewWebNr.setText("1/1");

        LoadHP();

        return view;
    }

    @Override
    public void onRefresh() {
        Refresh();
        // The spinner is cleared at once, because Refresh only starts the load.
        mSwipeLayout.setRefreshing(false);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        // The static mWebView keeps referring to this destroyed view until the next onCreateView.
        mWebView.stopLoading();
        mWebView.removeAllViews();
        mWebView.destroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        MainActivity.SetMenu();
    }

    // Shows the progress view and reloads the page
    public static void Refresh()
    {
        ProgressTextWiewWebNr.setText("1/1");

        mLinearLayoutMenu.setVisibility(View.GONE);
        ProgressLayout.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.GONE);

        LoadHP();
    }

    /**
     * Accepts whatever Float.parseFloat accepts; a null argument throws NullPointerException,
     * which is not caught.
     */
    public static boolean isNumber(String num) {
        try {
            Float.parseFloat(num);
        } catch(NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    // Not good approach ! We hide parts of the HTML
    public static void LoadScriptHP()
    {
        // Each statement hides only the first element with the given class. A class missing from
        // the page throws a TypeError at that statement, so the elements listed after it stay
        // visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            mWebView.evaluateJavascript(
                    "javascript: {" +
                            "document.getElementsByClassName('header-global')[0].style.display='none'; " +
                            "document.getElementsByClassName('brodsmule-wrapper')[0].style.display='none'; " +
                            "document.getElementsByClassName('col-lg-3 col-md-4')[0].style.display='none'; " +
                            "document.getElementsByClassName('bottom-spacing-large')[0].style.display='none'; " +
                            "document.getElementsByClassName('util-tekst-sentrert')[0].style.display='none'; " +
                            "document.getElementsByClassName('sidebar-avstand col-lg-3 col-lg-offset-0 col-md-8 col-md-offset-4')[0].style.display='none'; " +
                            "document.getElementsByClassName('footer-global footer-global-avstand')[0].style.display='none';" +
                            " };", null);

        }
        else {
            mWebView.loadUrl(
                    "javascript: {" +
                            "document.getElementsByClassName('header-global')[0].style.display='none'; " +
                            "document.getElementsByClassName('brodsmule-wrapper')[0].style.display='none'; " +
                            "document.getElementsByClassName('col-lg-3 col-md-4')[0].style.display='none'; " +
                            "document.getElementsByClassName('bottom-spacing-large')[0].style.display='none'; " +
                            "document.getElementsByClassName('util-tekst-sentrert')[0].style.display='none'; " +
                            "document.getElementsByClassName('sidebar-avstand col-lg-3 col-lg-offset-0 col-md-8 col-md-offset-4')[0].style.display='none'; " +
                            "document.getElementsByClassName('footer-global footer-global-avstand')[0].style.display='none';" +
                            " };");
        }

        // Runs right after the script is dispatched, not when it has finished in the page.
        mWebView.setVisibility(View.VISIBLE);
        ProgressLayout.setVisibility(View.GONE);

        ProgressTextWiewWebNr.setText("1/1");
    }

    // Load front page and put nr. plate into the link
    public static void LoadHP()
    {
        NrPlate = preferences.getString("NrPlate", "");
        // The plate is read again on every load, so a change in preferences shows on the next
        // Refresh.
        mWebView.loadUrl("https://www.vegvesen.no/kjoretoy/kjop+og+salg/kj%C3%B8ret%C3%B8yopplysninger?registreringsnummer=" + NrPlate);
    }

    // Javacript interface to access the HTML in the webview.
    class MyJavaScriptInterface {
        private Context ctx;

        MyJavaScriptInterface(Context ctx) {
            this.ctx = ctx;
        }

        @JavascriptInterface
        public void showHTML(String html) {
            String Brand = "";
            try {
                // 29 is the length of the span marker. If the marker is missing, indexOf gives -1
                // and the text is cut from index 28, but the second search then also returns -1
                // and substring(0, -1) throws, leaving Brand empty.
                String NewMessage = html.substring(html.indexOf("<span class=\"util-ordgruppe\">") + 29);
                Brand = NewMessage.substring(0, NewMessage.indexOf("<span class=\"util-ordgruppe\">"));
                Brand = Brand.trim();
            } catch (IndexOutOfBoundsException e1) {
                // Marker not found
            }

            String Model2 = "";
            try {
                // 24 is the length of the dt marker. The cut ends at "d><dt>", so "<dd>Volvo
                // V70</dd><dt>..." yields "<dd>Volvo V70</d", and the replaces below turn that
                // into "Volvo V70".
                String NewMessage = html.substring(html.indexOf("<dt>Merke og modell</dt>") + 24);
                Model2 = NewMessage.substring(0, NewMessage.indexOf("d><dt>"));
                Model2 = Model2.trim();
            } catch (IndexOutOfBoundsException e1) {
                // Marker not found
            }

            // showHTML runs on the JavaScript bridge thread, so the plate is read from preferences
            // here and not taken from the field LoadHP set.
            NrPlate = preferences.getString("NrPlate", "");

            // A local editor: onReceivedError assigns the static one on the main thread.
            SharedPreferences.Editor editor = preferences.edit();
            // A page without the marker, such as the local error page, keeps any stored brand.
            if (!Brand.contains("\"") && !Brand.equals("")) {
                editor.putString(NrPlate + "Brand", Brand);
            }
            // Removes the "<dd>" left at the start and the "</d" left at the end by the cut above.
            String Model = Model2.replace("<dd>", "").replace("</d", "");

            // The cleaned model is stored only when the raw one passes the quote filter.
            if (!Model2.equals("") && (!Model2.contains("\"") || !Model2.contains(" ")))
            {
                editor.putString(NrPlate + "Model", Model);
            }
            // apply writes to disk asynchronously and returns at once, and both keys land in one
            // commit.
            editor.apply();
        }
    }

    private class HelloBilBogWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (!preferences.getBoolean("ErrorLoad", false)) {
                ProgressLayout.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
                ProgressLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // After a short delay, pass the page HTML to the interface and hide page parts
            final Handler handler = new Handler(Looper.getMainLooper());
            // The 2000 ms delay runs on the main looper, and the HTML reaches showHTML before any
            // parts are hidden. This also runs after the local error page, which has neither
            // marker, so brand and model stay as stored.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The live DOM is serialized when the delay ends and passed as a JavaScript
                    // string, so showHTML sees whatever the page's scripts have added by then.
                    mWebView.loadUrl("javascript:HtmlViewer.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                    LoadScriptHP();
                }
            }, 2000);
        }

        // Opens links to other sites than vegvesen.no, such as tinglysning.dk, outside the app
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only vegvesen.no pages load inside the WebView, which holds the HtmlViewer bridge. A
            // null URL returns false as well. A missing handler app makes startActivity throw, and
            // that is not caught.
            if (url != null && !url.startsWith("https://www.vegvesen.no/")) {
                // The outside app gets the URL through an ACTION_VIEW intent, and returning true
                // keeps the WebView on the current page.
                view.getContext().startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Sets the flag that onPageStarted reads; nothing in this class sets it back to false.
            editor = preferences.edit();
            editor.putBoolean("ErrorLoad", true);
            editor.apply();

            // Loading this page fires onPageFinished again, so the 2000 ms step runs against it
            // and the hiding script finds none of its target classes.
            mWebView.loadDataWithBaseURL("http://nada", "<html><head></head><body>" +
                    "<center><H2>Fejl i hentningen!</H2></center><br>" +
                    "<br> - Kontroller, at dit udstyr har signal- og dataforbindelse" +
                    "<br><br> - Genindlæs herefter websiden</body></html>", "text/html", "utf8", "");
            mWebView.setVisibility(View.VISIBLE);
            ProgressLayout.setVisibility(View.GONE);
            mLinearLayoutMenu.setVisibility(View.VISIBLE);
        }
    }
}
