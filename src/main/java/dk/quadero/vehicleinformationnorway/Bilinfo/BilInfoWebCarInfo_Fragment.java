/*
 * Shows vehicle lookup links and a WebView car info view for the plate stored under the "NrPlate"
 * preference. onCreateView reads that plate and resets the "FirstSiteLoaded" and "ErrorLoad"
 * flags. It wires buttons that open a finn.no search, open the Carfolio activity, open a road
 * authority page or copy an SMS query to the clipboard, and it sets up the WebView with a
 * JavaScript bridge named HtmlViewer. HelloWebViewClient switches between the progress layout, the
 * price info scroll view and the WebView as pages start, finish or fail, and uses "ErrorLoad" to
 * keep an error page in view. When the Thansen flag is set, a finished page sends its HTML through
 * the bridge to MyJavaScriptInterface.Thansen, which cuts it down to two blocks and passes the
 * result to Refresh for loading on the UI thread.
 */
package dk.quadero.vehicleinformationnorway.Bilinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import dk.quadero.vehicleinformationnorway.AdsHelper;
import dk.quadero.vehicleinformationnorway.MainActivity;
import dk.quadero.vehicleinformationnorway.R;
import dk.quadero.vehicleinformationnorway.carfolio.CarFolioMainActivity;

public class BilInfoWebCarInfo_Fragment extends Fragment{

    View view;
    String RegNumber;
    String NrPlate;
    ProgressBar progressBar = null;
    TextView ProgressTextWiew;
    TextView ProgressTextWiewWebNr;
    /**
     * Static, so every instance of this fragment shares one reference: each onCreateView
     * overwrites it, and onDestroy acts on whichever WebView was assigned last.
     */
    static WebView mWebView;
    private static final int mPermission = 1;
    /**
     * Both are copied from MainActivity's static fields in onCreateView rather than taken from
     * this fragment's own host, so MainActivity must have set them before this view is built.
     */
    private static Context mContext;
    private static Activity mActivity;
    /**
     * onPageFinished reads these flags to decide which script to inject into the loaded page.
     * Thansen is cleared as soon as it has been handled.
     */
    Boolean Biltorvet = false;
    Boolean Thansen = false;
    RelativeLayout ProgressLayout;
    private Button CarfolioButton;
    private Button StatensInfoButton;
    private Button StatensSoekButton;
    private Button BilbasenButton;
    ScrollView PrisInfoLayout;
    private LinearLayout mLinearLayoutMenu;
    private ImageButton RefreshImageButton;
    AlertDialog alert1;
    String Stelnummer;
    String width;
    int widthInt;
    /**
     * X position of the last ACTION_DOWN. The touch listener writes it back into later events.
     */
    float m_downX;
    /**
     * Public static copy of the Carfolio query, in the form "make%20model", set by the Carfolio
     * button just before it starts CarFolioMainActivity.
     */
    public static String CarfolioCarmodel = "";
    SharedPreferences preferences;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mainweb_carinfo, container, false);

        mContext = MainActivity.mainContext;
        mActivity = MainActivity.mainActivity;

        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The plate is empty when no value was stored, and the per-plate keys below then become
        // plain "Brand" and "Model".
        NrPlate = preferences.getString("NrPlate", "");

        // Both flags are reset every time the view is built, so an error from an earlier load does
        // not stop onPageStarted from showing the progress layout.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("FirstSiteLoaded", false);
        editor.putBoolean("ErrorLoad", false);
        editor.apply();

        ProgressLayout = rootView.findViewById(R.id.ProgressLayout);
        progressBar = rootView.findViewById(R.id.WebprogressBar);
        ProgressTextWiew = rootView.findViewById(R.id.WebProgess);
        ProgressTextWiewWebNr = rootView.findViewById(R.id.WebPageNr);
        ProgressTextWiewWebNr.setText("1/2");
        PrisInfoLayout  = rootView.findViewById(R.id.scrollViewPrisInfo);


        BilbasenButton = rootView.findViewById(R.id.ButtonBilbasen);
        BilbasenButton.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the first word of the stored brand and model is kept, and "IngenInfo" is
                // used when the key is missing. For example, a brand of "Mercedes-Benz AG" becomes
                // "Mercedes-Benz".
                String make = preferences.getString(NrPlate +"Brand","IngenInfo");
                if (make.contains(" "))
                {
                    make=make.substring(0, make.indexOf(" ")).trim();
                }

                String model = preferences.getString(NrPlate+"Model","IngenInfo");
                if (model.contains(" "))
                {
                    model=model.substring(0, model.indexOf(" ")).trim();
                }

                String uri =null;

                // With make "Volvo" and model "V70" the query is q=Volvo+V70. When make is missing
                // or blank, the search uses the model alone, which may itself be "IngenInfo".
                if (!make.equals("IngenInfo") && !make.equals("") && !make.equals(" "))
                {
                    uri = "https://www.finn.no/car/used/search.html?q=" + make + "+" + model;
                }
                else
                {
                    uri = "https://www.finn.no/car/used/search.html?q=" + model;
                }

                // Started through mContext, the activity taken from MainActivity, so the search
                // opens outside this fragment.
                Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(uri));
                mContext.startActivity(intent);
            }

        });

        CarfolioButton = rootView.findViewById(R.id.ButtonCarfolio);
        CarfolioButton.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String make = preferences.getString(NrPlate +"Brand","IngenInfo");
                if (make.contains(" "))
                {
                    make=make.substring(0, make.indexOf(" ")).trim();
                }

                String model = preferences.getString(NrPlate+"Model","IngenInfo");
                if (model.contains(" "))
                {
                    model=model.substring(0, model.indexOf(" ")).trim();
                }

                SharedPreferences.Editor editor = preferences.edit();
                // The query is stored under "CarModel" and in the static CarfolioCarmodel before
                // the activity starts, with %20 standing for a space. For example, "Volvo" and
                // "V70" give "Volvo%20V70".
                editor.putString("CarModel", make + "%20" + model);
                editor.apply();

                CarfolioCarmodel = make + "%20" + model;

                Intent intent = new Intent(mContext, CarFolioMainActivity.class);
                startActivity(intent);
            }

        });

        StatensInfoButton = rootView.findViewById(R.id.ButtonStatensInfo);
        StatensInfoButton.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens a fixed road authority page in an external viewer. No plate data is passed
                // to it.
                String uri = "https://www.vegvesen.no/kjoretoy/Kjop+og+salg/Kj%C3%B8ret%C3%B8yopplysninger/SMS+tjeneste";
                Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(uri));
                mContext.startActivity(intent);
            }

        });

        StatensSoekButton = rootView.findViewById(R.id.ButtonStatensSok);
        StatensSoekButton.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Copies "REGNR " plus the plate, e.g. "REGNR AB12345", and the toast tells the
                // user to paste it into an SMS. Nothing is sent from here.
                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("N", "REGNR " + NrPlate);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(mContext, "Text CopyREGNR " + NrPlate + " past to your SMS program and send to +47 2282",  Toast.LENGTH_LONG).show();
            }

        });

        // Looks for AdMob ad to load
        if (preferences.getString("LinkInfoReklameLoadOnPageShift","false").equals("true"))
        {
            // Ads are set up only when "LinkInfoReklameLoadOnPageShift" is "true". The default of
            // "true" in the first check means a missing "LinkInfoReklame" key still passes.
            if(preferences.getString("LinkInfoReklame","true").equals("true") || preferences.getString("LinkInfoReklame","").equals("Speedingtrue"))
            {
                // Load banner ad once the stored last click time has passed
                if(preferences.getLong("TimeLastClick", 0) < System.currentTimeMillis())
                {
                    // Across the three InitAds calls, only the first argument changes. A missing
                    // "TimeLastClick" reads as 0, which counts as already passed.
                    AdsHelper.InitAds(true, rootView.findViewById(R.id.adViewWeb), preferences.getString("LinkInfoadUnitId","ca-app-pub-0000000000000000/0000000000") ,"SMART_BANNER",preferences, mContext);
                }
                else
                {
                    AdsHelper.InitAds(false, rootView.findViewById(R.id.adViewWeb), preferences.getString("LinkInfoadUnitId","ca-app-pub-0000000000000000/0000000000") ,"SMART_BANNER",preferences, mContext);
                }
            }
            else
            {
                AdsHelper.InitAds(false, rootView.findViewById(R.id.adViewWeb), preferences.getString("LinkInfoadUnitId","ca-app-pub-0000000000000000/0000000000") ,"SMART_BANNER",preferences, mContext);
            }
        }


        mLinearLayoutMenu = rootView.findViewById(R.id.LinearLayoutRefresh);
        // The refresh menu stays hidden until onPageFinished or onReceivedError shows it.
        mLinearLayoutMenu.setVisibility(View.GONE);

        RefreshImageButton = rootView.findViewById(R.id.imageButtonRefresh);
        RefreshImageButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The plate is read again in case it changed after the view was built. Clearing
                // "ErrorLoad" lets onPageStarted show progress on the next load. The handler loads
                // nothing; it only hides the WebView and returns to the price info view.
                NrPlate = preferences.getString("NrPlate", "");
                Stelnummer = preferences.getString(NrPlate +"BilInfo2", "IngenInfo");

                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("FirstSiteLoaded", false);
                editor.putBoolean("ErrorLoad", false);

                editor.apply();

                mLinearLayoutMenu.setVisibility(View.GONE);
                ProgressLayout.setVisibility(View.GONE);
                mWebView.setVisibility(View.GONE);
                PrisInfoLayout.setVisibility(View.VISIBLE);
            }
        });

        mWebView = rootView.findViewById(R.id.webview);

        mWebView.getSettings().setJavaScriptEnabled(true);
        // Exposes the public @JavascriptInterface methods of MyJavaScriptInterface to page scripts
        // as window.HtmlViewer. onPageFinished calls its Thansen method through this name.
        mWebView.addJavascriptInterface(new MyJavaScriptInterface(mContext),"HtmlViewer");
        // Enable HTML5 'web storage' API
        mWebView.getSettings().setDomStorageEnabled(true);

        // allows the ability to zoom in and zoom out of the Web View
        mWebView.getSettings().setBuiltInZoomControls(true);

        // hide the on-screen zoom buttons where supported
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            mWebView.getSettings().setDisplayZoomControls(false);
        }

        mWebView.getSettings().setLoadWithOverviewMode(true);

        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);


        WebSettings webSettings = mWebView.getSettings();
        // Sends a desktop Chrome user agent instead of the WebView default.
        webSettings.setUserAgentString("Mozilla/5.0 (Windows NT 6.2; WOW64) AppleWebKit/537.17 (KHTML, like Gecko) Chrome/20 Safari/537.17");
        webSettings.setBlockNetworkImage(false);
        webSettings.setLoadsImagesAutomatically(true);

        // Pages in this view cannot read local files, even though JavaScript and the bridge are
        // enabled.
        webSettings.setAllowFileAccess(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        mWebView.setHorizontalScrollBarEnabled(false); // no horizontal scrollbar

        // Keep the X coordinate fixed so the page cannot be swiped sideways
        mWebView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        // save X coordinate
                        m_downX = event.getX();
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_MOVE:
                        // Restore X coordinate
                        event.setLocation(m_downX, event.getY());

                        break;
                }

                // Returning false lets the WebView still handle each event, but with its X fixed
                // at the ACTION_DOWN value, so only vertical movement reaches the page.
                return false;
            }
        });


        // create the web client and chrome clients
        mWebView.setWebViewClient(new HelloWebViewClient());

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {

                // progress runs from 0 to 100 and is shown as, e.g., "45%".
                progressBar.setProgress(progress);
                ProgressTextWiew.setText(progress + "%");

            }
        });

        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // The WebView must not be used after destroy(). A later onCreateView assigns a fresh one
        // to the static field.
        mWebView.stopLoading();
        mWebView.removeAllViews();
        mWebView.destroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // MainActivity.SetMenu runs on every resume, not only on the first display.
        MainActivity.SetMenu();
    }

    /**
     * content is either the exact marker "Load Thansen HP", which loads the Thansen page for
     * RegNumber, or a full HTML document. The work is posted to the WebView because bridge methods
     * run on a WebView background thread, not the UI thread.
     */
    private void Refresh(final String content)
    {

        mWebView.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (content.equals("Load Thansen HP"))
                {
                    String url = "https://www.thansen.dk/bil/autoreservedele/n360195032/?regnr=" + RegNumber;
                    mWebView.loadUrl(url);
                }
                else
                {
                    // The HTML built by MyJavaScriptInterface.Thansen is shown directly, with no
                    // base URL.
                    mWebView.loadData(content, "text/html; charset=utf-8", "UTF-8");
                }
            }
        });
    }

    class MyJavaScriptInterface
    {

        private Context ctx;

        MyJavaScriptInterface(Context ctx)
        {
            this.ctx = ctx;
        }

        /**
         * Receives the page markup wrapped as "<head>...</head>" by the script in onPageFinished.
         * It keeps the text from the selected-carinfo div up to the first "<script" after it, and
         * from the car-info div up to, but not including, the first "</table>" after it.
         */
        @JavascriptInterface
        public void Thansen(String html)
        {
            String InnerCode="";
            String htmlAll = null;

            String RestorHtml = "";
            String RestorCarInfo = "";

            if ((html.contains("<div class=\"selected-carinfo\">")))
            {
                try
                {
                    InnerCode = html.substring(html.indexOf("<div class=\"selected-carinfo\">"));
                    // When no "<script" follows, indexOf gives -1 and substring throws. RestorHtml
                    // then stays "".
                    InnerCode = InnerCode.substring(0, InnerCode.indexOf("<script")).trim();
                    RestorHtml = InnerCode;
                }
                catch (IndexOutOfBoundsException IOE)
                {
                    // markup not as expected; leave the part empty
                }
            }

            String RestorCarInfoTmp = "";

            if ((html.contains("<div class=\"car-info col-md-7\">")))
            {
                try
                {
                    RestorCarInfoTmp = html.substring(html.indexOf("<div class=\"car-info col-md-7\">"));
                    // The cut ends before "</table>", so the closing table tag is not part of
                    // RestorCarInfo.
                    RestorCarInfo = RestorCarInfoTmp.substring(0, RestorCarInfoTmp.indexOf("</table>")).trim();
                }
                catch (IndexOutOfBoundsException IOE)
                {
                    // markup not as expected; leave the part empty
                }
            }
            else
            {
                RestorCarInfo = "";
            }

            // Styles the table with id t01 with alternating row colours, and every table with
            // full-width collapsed borders.
            String head = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><html>" +
                    "<head><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />" +
                    "<style>" +
                    "table {width:100%;}" +
                    "table, th, td {border: 1px solid black;border-collapse: collapse;}" +
                    "th, td {padding: 5px;text-align: left;}" +
                    "table#t01 tr:nth-child(even) {background-color: #eee;}" +
                    "table#t01 tr:nth-child(odd) {background-color:#fff;}" +
                    "</style>";
            head = head + "<head>";

            html = html.replace("<table class=\"carspecs table table-bordered table-striped table-condensed table-responsive\">", "<table id=\"t01\" class=\"carspecs table table-bordered table-striped table-condensed table-responsive\">");

            // Without car info, load the Thansen page itself
            if (RestorCarInfo.equals(""))
            {
                // Refresh compares against this exact string, so both places must change together.
                htmlAll = "Load Thansen HP";
            }
            else
            {
                // The result is the styled head followed by a body holding the selected-car block
                // and then the car-info block. Either block may be empty, but the car-info block
                // is not empty on this branch.
                htmlAll = head;
                htmlAll = htmlAll + "<body>" + RestorHtml + RestorCarInfo + "</body>" + "</html>";
            }
            Refresh(htmlAll);
        }
    }

    private class HelloWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // "ErrorLoad" is set by onReceivedError, so the error page's own load does not cover
            // the message with the progress layout. It is cleared again by the refresh button or a
            // new onCreateView.
            if (!preferences.getBoolean("ErrorLoad", false))
            {
                ProgressLayout.setVisibility(View.VISIBLE);
                PrisInfoLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Every finished load, the error page included, shows the WebView and the refresh
            // menu.
            ProgressLayout.setVisibility(View.GONE);
            mLinearLayoutMenu.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.VISIBLE);

            if (Biltorvet)
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                {
                    // Replaces the body with the content of the 'background' element, then hides
                    // 'inputArea'. evaluateJavascript exists from KITKAT on, and older versions
                    // run the same code as javascript: URLs.
                    mWebView.evaluateJavascript("javascript: {document.body.innerHTML=document.getElementById('background').innerHTML; };",null);
                    mWebView.evaluateJavascript("javascript: {document.getElementById('inputArea').style.display = 'none';};", null);
                }
                else
                {
                    // API 18 and earlier
                    mWebView.loadUrl("javascript: {document.body.innerHTML=document.getElementById('background').innerHTML; };");
                    mWebView.loadUrl("javascript: {document.getElementById('inputArea').style.display = 'none';};");

                }
            }

            if (Thansen)
            {
                // Cleared before the script runs, so the page that Refresh later loads does not
                // call the bridge again.
                Thansen = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                {
                    //no evaluateJavascript when  Android API level 18 and below
                    mWebView.evaluateJavascript("javascript:window.HtmlViewer.Thansen('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');",null);
                }
                else
                {
                    // API 18 and earlier
                    mWebView.loadUrl("javascript:window.HtmlViewer.Thansen('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only Thansen's own pages load in this WebView, which holds the HtmlViewer bridge;
            // other links open outside the app
            if (url.startsWith("https://www.thansen.dk/")) {
                view.loadUrl(url);
            } else {
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }

            // Returning true stops the WebView from loading the URL by itself. Only the thansen.dk
            // branch loads it, explicitly.
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl)
        {
            // The flag is set before the error page loads, so the onPageStarted for that page
            // skips the progress layout.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("ErrorLoad", true);
            editor.apply();


            String ResponCodeError = "<html><head></head><body><center><H2>Fejl i hentningen!</H2></center><br><br> -" +
                    " Kontroller, at dit udstyr har signal- og dataforbindelse<br><br>" +
                    " - Genindlæs herefter websiden</body></html>";

            // The failed content is replaced with a fixed HTML message. The WebView and menu are
            // then shown directly, without waiting for onPageFinished.
            mWebView.loadDataWithBaseURL("http://nada", ResponCodeError, "text/html", "utf8", "");

            mWebView.setVisibility(View.VISIBLE);

            ProgressLayout.setVisibility(View.GONE);
            mLinearLayoutMenu.setVisibility(View.VISIBLE);
        }
    }
}
