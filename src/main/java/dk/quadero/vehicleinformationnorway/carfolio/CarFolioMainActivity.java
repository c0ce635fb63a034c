/*
 * Builds a WebView in code as the whole content view, with JavaScript on and links kept inside the
 * view, then loads the site's search results for the model string saved under CarModel.
 */
package dk.quadero.vehicleinformationnorway.carfolio;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the Carfolio data sheet search for the model stored under CarModel ("make%20model").
 */
public class CarFolioMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);

        String CarModel = PreferenceManager.getDefaultSharedPreferences(this).getString("CarModel", "");
        // CarModel is appended without encoding, so it has to be URL-safe already, as in
        // "VOLVO%20V70". An empty value gives a search with no terms.
        webView.loadUrl("https://www.carfolio.com/search/results/?terms=" + CarModel);
    }
}
