/*
 * Shows a public register page for the number plate stored in the default shared preferences
 * inside a WebView, then rewrites the loaded page so that only its main content column remains.
 * onCreateView stores its views in static fields, sets up the WebView and calls LoadHP. The page
 * client's onPageFinished then runs LoadScriptHP, which swaps the progress layout for the WebView.
 * Refresh is reached from both the refresh button and the swipe gesture: it hides the page and the
 * retry menu and loads again. A load error sets an "ErrorLoad" flag in preferences, shows a local
 * error page and reveals the retry menu.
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
 * This fragment shows the registered liens of the vehicle.
 */

public class Heftelser_Fragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static Context mContext;
    private static Activity mActivity;
    /**
     * Static so that the static methods and the inner client reach it; each onCreateView
     * overwrites it with the newest view.
     */
    private static WebView mWebView;
    private static LinearLayout mLinearLayoutMenu;
    ProgressBar progressBar = null;
    private ImageButton RefreshImageButton;
    TextView ProgressTextWiew;
    static TextView ProgressTextWiewWebNr;
    static RelativeLayout ProgressLayout;
    /**
     * Read again by LoadHP on every load, so a plate changed in preferences takes effect on the
     * next Refresh.
     */
    static String NrPlate;
    private SwipeRefreshLayout mSwipeLayout;
    static SharedPreferences preferences;
    /**
     * Assigned only in onReceivedError.
     */
    static SharedPreferences.Editor editor;


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.mainweb_bilbogen, container, false);

        mContext = MainActivity.mainContext;
        mActivity = MainActivity.mainActivity;

        mSwipeLayout = view.findViewById(R.id.swipelayout);
        mSwipeLayout.setOnRefreshListener(this);

        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        // InitAds is not called at all unless this preference holds exactly the string "true".
        if (preferences.getString("LinkInfoReklameLoadOnPageShift", "false").equals("true"))
        {
            // InitAds gets true when LinkInfoReklame is "true" (also its default when unset) or
            // "Speedingtrue", and the stored TimeLastClick lies before now; its default of 0
            // always passes. A TimeLastClick set in the future selects the false branch.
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
        // JavaScript must be on for LoadScriptHP, and the interface object is reachable from page
        // scripts under the name "HtmlViewer".
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(new MyJavaScriptInterface(mContext), "HtmlViewer");
        mWebView.getSettings().setDomStorageEnabled(true);

        mWebView.getSettings().setBuiltInZoomControls(true);
        // setDisplayZoomControls exists only from API 11, so pinch zoom stays on while the
        // on-screen zoom buttons are hidden there.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            mWebView.getSettings().setDisplayZoomControls(false);
        }

        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Images are neither fetched from the network nor loaded automatically in this view.
        mWebView.getSettings().setBlockNetworkImage(true);
        mWebView.getSettings().setLoadsImagesAutomatically(false);

        mWebView.getSettings().setAllowFileAccess(true);

        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        mWebView.setWebViewClient(new HelloBilBogWebViewClient());

        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // Progress runs 0 to 100 and is mirrored into both the bar and the text, e.g. 42
                // becomes "42%".
                progressBar.setProgress(progress);
                ProgressTextWiew.setText(progress + "%");
            }});

        LoadHP();

        return view;
    }

    @Override
    public void onRefresh() {
        // Refresh only starts an asynchronous load, so the swipe spinner is cleared at once and
        // not when the page finishes.
        Refresh();
        mSwipeLayout.setRefreshing(false);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        // The static mWebView still refers to this destroyed view until the next onCreateView
        // assigns a new one.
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
        // The counter always reads "1/1" because only one page is shown.
        ProgressTextWiewWebNr.setText("1/1");

        // The retry menu and the page stay hidden behind the progress layout until LoadScriptHP or
        // onReceivedError swaps them back.
        mLinearLayoutMenu.setVisibility(View.GONE);
        ProgressLayout.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.GONE);

        LoadHP();
    }

    /**
     * Returns true for anything Float.parseFloat accepts, e.g. "12.5" or "NaN", and false for
     * "AB123"; a null argument throws NullPointerException, which is not caught.
     */
    public static boolean isNumber(String num) {
        try {
            Float.parseFloat(num);
        } catch(NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    // Javacript interface to access the HTML in the webview.
    class MyJavaScriptInterface {
        private Context ctx;

        MyJavaScriptInterface(Context ctx) {
            this.ctx = ctx;
        }

        @JavascriptInterface
        public void showHTML(String html) {
        }
    }

    // Not good approach ! We cut a part of the HTML
    public static void LoadScriptHP()
    {
        // evaluateJavascript exists only from API 19; older devices run the same script through a
        // javascript: URL. The script replaces the body with the first col-lg-12 element and then
        // hides the first buorg element, so if no col-lg-12 element exists the first statement
        // throws and the second never runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            mWebView.evaluateJavascript(
                    "javascript: {" +
                            "document.body.innerHTML = '<div id=\"pagecontent\">'+ document.getElementsByClassName('col-lg-12')[0].innerHTML+'</div>';" +
                            "document.getElementsByClassName('buorg')[0].style.display='none';" +
                            " };", null);

        }
        else {
            mWebView.loadUrl(
                    "javascript: {" +
                            "document.body.innerHTML = '<div id=\"pagecontent\">'+ document.getElementsByClassName('col-lg-12')[0].innerHTML+'</div>';" +
                            "document.getElementsByClassName('buorg')[0].style.display='none';" +
                            " };");
        }

        // This swap runs right after the script is dispatched, not after it has finished in the
        // page.
        mWebView.setVisibility(View.VISIBLE);
        ProgressLayout.setVisibility(View.GONE);

        ProgressTextWiewWebNr.setText("1/1");
    }

    // Load front page and put nr. plate into the link
    public static void LoadHP()
    {
        NrPlate = preferences.getString("NrPlate", "");
        mWebView.loadUrl("https://w2.brreg.no/motorvogn/heftelser_motorvogn.jsp?regnr=" + NrPlate);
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

        /**
         * Also runs after the local error page from onReceivedError has loaded.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            // Run Javascript
            LoadScriptHP();
        }

        // Opens every clicked link outside the app
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation the page starts is sent to an external app, and returning true
            // keeps the WebView from loading it.
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The flag is read in onPageStarted; nothing in this class sets it back to false.
            editor = preferences.edit();
            editor.putBoolean("ErrorLoad", true);
            editor.apply();

            // Replaces the failed page with a local HTML message and shows the retry menu, so the
            // user can call Refresh.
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
