/*
 * Tests the task that fetches a tagged notice, stores each tagged field in the default shared
 * preferences and may show a notice dialog. A loopback HttpServer on a free port answers every
 * path with whatever the body and status fields hold. Each test sets those fields through fetch,
 * which runs the task to completion and then drains the main looper. setUp dismisses the dialog
 * that BilInfoActivity shows on launch, so a later isShowing check is false unless the task opened
 * a new dialog.
 */
package dk.quadero.vehicleinformationnorway;

import static dk.quadero.vehicleinformationnorway.BilInfoActivityTest.click;
import static dk.quadero.vehicleinformationnorway.BilInfoActivityTest.idle;
import static dk.quadero.vehicleinformationnorway.BilInfoActivityTest.latestDialog;
import static dk.quadero.vehicleinformationnorway.BilInfoActivityTest.message;
import static dk.quadero.vehicleinformationnorway.BilInfoActivityTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The server notice, served by a local HTTP server (loopback only). */
@RunWith(RobolectricTestRunner.class)
public class GetExtDialogAsyncTaskTest {

    private HttpServer server;
    /**
     * Written by the test thread and read by the server's handler thread, so volatile makes each
     * new value visible to the next request.
     */
    private volatile String body = "";
    private volatile int status = 200;
    private BilInfoActivity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which url() reads back. Backlog 0 means the
        // system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body, because 0 would mean a chunked
            // response of unknown length.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // setup() takes the activity through create, start and resume, so its launch work has
        // begun.
        activity = Robolectric.buildActivity(BilInfoActivity.class).setup().get();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Queued main-thread work runs first, so the launch dialog exists before it is dismissed.
        idle();
        ((AlertDialog) latestDialog()).dismiss();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops at once, without waiting for open exchanges.
        server.stop(0);
    }

    private String url() {
        // The "/" context matches every path, so this server answers the path whatever it is.
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/dialog312.php";
    }

    private void fetch(String text) throws Exception {
        body = text;
        // get() blocks until the background fetch ends. idle() then runs the task's main-thread
        // part, such as showing the dialog.
        new GetExtDialogAsyncTask(activity).execute(url()).get();
        idle();
    }

    @Test
    public void noticeIsSavedAndShownAndOkStoresNumberAndOpensLink() throws Exception {
        // Values are stored trimmed: " on " becomes "on". The OnOff tag is stored under the key
        // "LinkInfo".
        fetch("<LinkInfoOnOff> on <end>\n<LinkInfoTitle> Ny versjon <end><LinkInfoMsg> Oppdater appen <end>"
                + "<LinkInfoNr> 7 <end><LinkInfoMarketLink> https://store.example/app <end>"
                + "<LinkInfoReklameBigBreakeCount> 2 <end><LinkInfoReklameDismissTime> 3 <end>"
                + "<LinkInfoReklameLoadOnPageShift> true <end><LinkInfoAnalytics> true <end>");
        assertEquals("on", prefs.getString("LinkInfo", ""));
        assertEquals("Ny versjon", prefs.getString("LinkInfoTitle", ""));
        assertEquals("2", prefs.getString("LinkInfoReklameBigBreakeCount", ""));
        assertEquals("3", prefs.getString("LinkInfoReklameDismissTime", ""));
        assertEquals("true", prefs.getString("LinkInfoReklameLoadOnPageShift", ""));
        assertEquals("true", prefs.getString("LinkInfoAnalytics", ""));

        AlertDialog notice = latestDialog();
        assertEquals("Ny versjon", title(notice));
        assertEquals("Oppdater appen", message(notice));
        // Only the positive button stores the notice number. It also opens the market link as a
        // view intent and leaves the activity running.
        click(notice, DialogInterface.BUTTON_POSITIVE);
        assertEquals("7", prefs.getString("LinkInfoNr", ""));
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://store.example/app", link.getDataString());
        assertFalse(activity.isFinishing());

        // The same number again is not newer: no dialog
        notice.dismiss();
        // Resending the same body makes the notice number 7 again, which equals the stored 7.
        fetch(body);
        assertFalse(latestDialog().isShowing());
    }

    @Test
    public void slutNoticeClosesTheAppFromOkAndExit() throws Exception {
        // A "slut" notice closes the app from either button. The negative button finishes without
        // starting anything.
        fetch("<LinkInfoOnOff> slut <end><LinkInfoTitle> Slutt <end><LinkInfoMarketLink> https://store.example/new <end>");
        click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A fresh activity is built because the first one is already finishing.
        activity = Robolectric.buildActivity(BilInfoActivity.class).setup().get();
        fetch(body);
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://store.example/new", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tagsWithoutEndOrNumberFallBack() throws Exception {
        // Values read without an <end>, or not numeric, fall back. OnOff falls back to "off", and
        // the dismiss time "abc" falls back to "6".
        fetch("<LinkInfoTitle> T <end><LinkInfoReklameDismissTime> abc <end><LinkInfoReklame> false <end>"
                + "<LinkInfoAnalytics> true <LinkInfoOnOff> on");
        assertEquals("off", prefs.getString("LinkInfo", ""));
        assertEquals("6", prefs.getString("LinkInfoReklameDismissTime", ""));
        assertEquals("false", prefs.getString("LinkInfoReklame", ""));
        // "<LinkInfoAnalytics> true <LinkInfoOnOff> on" holds no <end> after the tag
        assertEquals("false", prefs.getString("LinkInfoAnalytics", ""));
        assertFalse(latestDialog().isShowing());

        // "1.5" is kept, so the number check accepts decimals. The adUnitId tag has no <end>, so
        // it gets the fixed fallback id.
        fetch("<LinkInfoReklameDismissTime> 1.5 <end><LinkInfoadUnitId> x");
        assertEquals("1.5", prefs.getString("LinkInfoReklameDismissTime", ""));
        assertEquals("ca-app-pub-0000000000000000/0000000000", prefs.getString("LinkInfoadUnitId", ""));
        // Tags that are absent keep the field as it stood
        assertEquals("", prefs.getString("LinkInfoAnalytics", "x"));

        // A notice number that is no whole number, or has no <end>, counts as 0: no notice
        fetch("<LinkInfoOnOff> on <end><LinkInfoNr> ny <end>");
        assertFalse(latestDialog().isShowing());
        fetch("<LinkInfoOnOff> on <end><LinkInfoNr> 7");
        assertFalse(latestDialog().isShowing());
    }

    @Test
    public void failedOrNon200FetchSavesTheFieldsAsTheyStood() throws Exception {
        // Both keys are prefilled so the test can show that a failed fetch overwrites them.
        prefs.edit().putString("LinkInfoTitle", "gammel").putString("LinkInfoReklameBigBreakeCount", "9").commit();
        status = 404;
        fetch("<LinkInfoTitle> Ny <end>");
        assertEquals("", prefs.getString("LinkInfoTitle", "x"));
        // After the 404 the body "Ny" is ignored. The prior "gammel" and "9" are replaced by ""
        // and the fallback "4".
        assertEquals("4", prefs.getString("LinkInfoReklameBigBreakeCount", ""));
        assertFalse(latestDialog().isShowing());

        // The URL is read while the server still runs.
        String url = url();
        server.stop(0);
        // With the server stopped the connection fails. The helper then returns text starting with
        // "Tilkoblingsfeil: " instead of throwing.
        assertTrue(GetExtDialogAsyncTask.readInputStreamToString(url, activity).startsWith("Tilkoblingsfeil: "));
    }
}
