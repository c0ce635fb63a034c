/*
 * Downloads a text page on a background thread, pulls values out of it marked as
 * "<Tag>value<end>", saves them in the default SharedPreferences, and may then show a dialog that
 * the user must answer. doInBackground calls GetInfoToDialog, which gets the text from
 * readInputStreamToString and fills the instance fields. onPostExecute then reads those same
 * fields on the UI thread to decide whether to call DialogMessage, so the fields carry the data
 * between the two threads. Any tag missing from the page leaves its field at the value it started
 * with.
 */
package dk.quadero.vehicleinformationnorway;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

// Henter oplysninger fra Server. ( vis evt nye meddelelser )
public class GetExtDialogAsyncTask extends AsyncTask<String, Void, String> {

    /**
     * Used for preferences, string resources, building the dialog and starting activities.
     * DialogMessage casts it to Activity to finish it, so that path needs an Activity here.
     */
    private Context mContext;

    /**
     * Holds the last text returned by readInputStreamToString. This may be an error message rather
     * than page content, because that method returns its error text in place of the page.
     */
    private String response = "";


    /**
     * onPostExecute acts on "on", on values containing "slut" and on values containing "opdater".
     * "off" is set when the tag has no "<end>" after it.
     */
    String LinkInfoOnOff = "";
    String LinkInfoTitle = "";
    String LinkInfoMsg = "";
    String LinkInfoMarketLink = "";
    /**
     * Kept as a decimal integer string because onPostExecute parses it and compares it with the
     * "LinkInfoNr" preference. That preference is written only by the dialog's OK button.
     */
    String LinkInfoNr =  "0";   // tjek om det er nyere "nr" der skal vises.
    String LinkInfoReklame =  "true";
    /**
     * Default kept when the tag is absent; the parse fallback below writes the same value.
     */
    String LinkInfoadUnitId =  "ca-app-pub-0000000000000000/0000000000";
    String LinkInfoReklameBig =  "true";
    String LinkInfoadUnitIdBig =  "ca-app-pub-0000000000000000/0000000000";
    String LinkInfoReklameBigBreakeCount =  "4";
    /**
     * Stays "" when the tag is absent, but becomes "6" when the tag is present and its value is
     * not a number.
     */
    String LinkInfoReklameDismissTime =  "";
    String LinkInfoReklameLoadOnPageShift =  "false";
    /**
     * Starts as "", yet the fallback for a tag without "<end>" writes "false", so the two failure
     * cases save different values.
     */
    String LinkInfoAnalytics =  "";

    /**
     * Read in onPostExecute and written both by GetInfoToDialog and by the dialog's OK button.
     */
    SharedPreferences preferences;

    public GetExtDialogAsyncTask(Context context) {

        this.mContext = context;

        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);

    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... path) {

        // execute must be given at least one string; only the first one is used as the URL.
        String url= path[0];

        GetInfoToDialog(mContext, url);


        // The result is not used: onPostExecute reads the fields that GetInfoToDialog filled.
        return null;
    }

    @Override
    protected void onCancelled() {
    }

    /**
     * Example: with "on", a page number of "3" and a stored "2", 3 > 2 and the dialog shows. If
     * "3" is stored, it does not. "slut" and "opdater" ignore the number and show whenever the
     * market link is non-empty.
     */
    @Override
    protected void onPostExecute(String result) {

        // Hvis der skal skrives noget i Dialog, så gør det.
        if ((LinkInfoOnOff.equals("on") && Integer.parseInt(LinkInfoNr) > Integer.parseInt(preferences.getString("LinkInfoNr", "0")))
                || (LinkInfoOnOff.contains("slut") && !LinkInfoMarketLink.equals(""))
                || (LinkInfoOnOff.contains("opdater")  && !LinkInfoMarketLink.equals("")))
        {
            // Runs on the UI thread, which AlertDialog.show needs.
            DialogMessage(mContext, LinkInfoTitle, LinkInfoMsg, LinkInfoMarketLink);
        }

    }



    // ---------------------------------------------------------------------------------------------
    //
    // Hent html side som oplysninger til dialogen.
    //
    // ---------------------------------------------------------------------------------------------
    public String GetInfoToDialog(final Context context, String url) {

        // Hent indhold fra http side
        try  {

            // A non-200 reply gives "", and a failure gives error text. Neither contains any tag,
            // so every field keeps its default, and those defaults are still saved below.
            response = readInputStreamToString(url, context);

            if (response == null) {

            } else {

                // Check om der er nyheder på serveren.

                // <LinkInfoOnOff> --------------------------------------------------------------------------------------------------------------------------------------------------
                if (response.contains("<LinkInfoOnOff>")) {
                    // Each tag uses its first occurrence. The value is the text after the tag up
                    // to the next "<end>", trimmed. Example: "<LinkInfoTitle> Ny version <end>"
                    // gives "Ny version". Without a later "<end>", indexOf returns -1,
                    // substring(0, -1) throws, and the catch sets the fallback.
                    try {
                        // Substring LinkInfoOnOff og afslutning,
                        String LinkInfoOnOffSplit1 = response.substring(response.indexOf("<LinkInfoOnOff>") + ("<LinkInfoOnOff>").length());
                        LinkInfoOnOff = LinkInfoOnOffSplit1.substring(0, LinkInfoOnOffSplit1.indexOf("<end>")).trim();
                    } catch (IndexOutOfBoundsException ignored) {
                        // "off" matches none of the three cases in onPostExecute, so no dialog is
                        // shown.
                        LinkInfoOnOff = "off";
                    }
                }

                // <LinkInfoTitle> --------------------------------------------------------------------------------------------------------------------------------------------------
                if (response.contains("<LinkInfoTitle>")) {
                    try {
                        // Substring LinkInfoTitle og afslutning,
                        String LinkInfoTitleSplit1 = response.substring(response.indexOf("<LinkInfoTitle>") + ("<LinkInfoTitle>").length());
                        LinkInfoTitle = LinkInfoTitleSplit1.substring(0, LinkInfoTitleSplit1.indexOf("<end>")).trim();
                    } catch (IndexOutOfBoundsException ignored) {
                        LinkInfoTitle = "";
                    }
                }

                // <LinkInfoMsg> ----------------------------------------------------------------------------------------------------------------------------------------------------
                if (response.contains("<LinkInfoMsg>")) {
                    try {
                        // Substring LinkInfoMsg og afslutning,
                        String LinkInfoMsgSplit1 = response.substring(response.indexOf("<LinkInfoMsg>") + ("<LinkInfoMsg>").length());
                        LinkInfoMsg = LinkInfoMsgSplit1.substring(0, LinkInfoMsgSplit1.indexOf("<end>")).trim();
                    } catch (IndexOutOfBoundsException ignored) {
                        LinkInfoMsg = "";
                    }
                }

                // <LinkInfoMarketLink> ---------------------------------------------------------------------------------------------------------------------------------------------
                if (response.contains("<LinkInfoMarketLink>")) {
                    try {
                        // Substring LinkInfoMarketLink og afslutning,
                        String LinkInfoMarketLinkSplit1 = response.substring(response.indexOf("<LinkInfoMarketLink>") + ("<LinkInfoMarketLink>").length());
                        LinkInfoMarketLink = LinkInfoMarketLinkSplit1.substring(0, LinkInfoMarketLinkSplit1.indexOf("<end>")).trim();
                    } catch (IndexOutOfBoundsException ignored) {
                        LinkInfoMarketLink = "";
                    }
                }

                // <LinkInfoNr> -----------------------------------------------------------------------------------------------------------------------------------------------------
                if (response.contains("<LinkInfoNr>")) {
                    // Example: " 07 " parses to 7 and is stored as "7". "abc" falls back to "0",
                    // which never beats a stored number of 0 or more.
                    try {
                        // Substring LinkInfoNr og afslutning,
                        String LinkInfoNrSplit1 = response.substring(response.indexOf("<LinkInfoNr>") + ("<LinkInfoNr>").length());
                        // onPostExecute compares it as a whole number, so one that is not falls back to "0".
                        LinkInfoNr = String.valueOf(Integer.parseInt(LinkInfoNrSplit1.substring(0, LinkInfoNrSplit1.indexOf("<end>")).trim()));
                    } catch (IndexOutOfBoundsException | NumberFormatException ignored) {
                        LinkInfoNr = "0";
                    }
                }

                // <LinkInfoReklame> ---------------------------------------------------------------------------------------------------------------------------------------------
                if (response.contains("<LinkInfoReklame>")) {
                    // The tag includes its closing ">", so "<LinkInfoReklame>" does not match
                    // inside "<LinkInfoReklameBig>". The same holds for the two ad unit id tags.
                    try {
                        // Substring LinkInfoReklame og afslutning,
                        String LinkInfoReklameSplit1 = response.substring(response.indexOf("<LinkInfoReklame>") + ("<LinkInfoReklame>").length());
                        LinkInfoReklame = LinkInfoReklameSplit1.substring(0, LinkInfoReklameSplit1.indexOf("<end>")).trim();
                    } catch (IndexOutOfBoundsException ignored) {
                        // Restores the starting value, so an unterminated tag behaves like a
                        // missing one.
                        LinkInfoReklame = "true";
                    }
                }

                // <LinkInfoadUnitId> ---------------------------------------------------------------------------------------------------------------------------------------------
                if (response.contains("<LinkInfoadUnitId>")) {
                    try {
                        // Substring LinkInfoadUnitId og afslutning,
                        String LinkInfoadUnitIdSplit1 = response.substring(response.indexOf("<LinkInfoadUnitId>") + ("<LinkInfoadUnitId>").length());
                        LinkInfoadUnitId = LinkInfoadUnitIdSplit1.substring(0, LinkInfoadUnitIdSplit1.indexOf("<end>")).trim();
                    } catch (IndexOutOfBoundsException ignored) {
                        LinkInfoadUnitId = "ca-app-pub-0000000000000000/0000000000";
                    }
                }

                // <LinkInfoReklameBig> ---------------------------------------------------------------------------------------------------------------------------------------------
                if (response.contains("<LinkInfoReklameBig>")) {
                    try {
                        // Substring LinkInfoReklameBig og afslutning,
                        String LinkInfoReklameBigSplit1 = response.substring(response.indexOf("<LinkInfoReklameBig>") + ("<LinkInfoReklameBig>").length());
                        LinkInfoReklameBig = LinkInfoReklameBigSplit1.substring(0, LinkInfoReklameBigSplit1.indexOf("<end>")).trim();
                    } catch (IndexOutOfBoundsException ignored) {
                        LinkInfoReklameBig = "true";
                    }
                }

                // <LinkInfoadUnitIdBig> ---------------------------------------------------------------------------------------------------------------------------------------------
                if (response.contains("<LinkInfoadUnitIdBig>")) {
                    try {
                        // Substring LinkInfoadUnitIdBig og afslutning,
                        String LinkInfoadUnitIdBigSplit1 = response.substring(response.indexOf("<LinkInfoadUnitIdBig>") + ("<LinkInfoadUnitIdBig>").length());
                        LinkInfoadUnitIdBig = LinkInfoadUnitIdBigSplit1.substring(0, LinkInfoadUnitIdBigSplit1.indexOf("<end>")).trim();
                    } catch (IndexOutOfBoundsException ignored) {
                        LinkInfoadUnitIdBig = "ca-app-pub-0000000000000000/0000000000";
                    }
                }

                // <LinkInfoReklameBigBreakeCount> ---------------------------------------------------------------------------------------------------------------------------------------------
                if (response.contains("<LinkInfoReklameBigBreakeCount>")) {
                    try {
                        // Substring LinkInfoReklameBigBreakeCount og afslutning,
                        String LinkInfoReklameBigBreakeCountSplit1 = response.substring(response.indexOf("<LinkInfoReklameBigBreakeCount>") + ("<LinkInfoReklameBigBreakeCount>").length());
                        LinkInfoReklameBigBreakeCount = LinkInfoReklameBigBreakeCountSplit1.substring(0, LinkInfoReklameBigBreakeCountSplit1.indexOf("<end>")).trim();
                    } catch (IndexOutOfBoundsException ignored) {
                        LinkInfoReklameBigBreakeCount = "4";
                    }
                }

                // <LinkInfoReklameDismissTime> ---------------------------------------------------------------------------------------------------------------------------------------------
                if (response.contains("<LinkInfoReklameDismissTime>")) {
                    try {
                        // Substring LinkInfoReklameDismissTime og afslutning,
                        String LinkInfoReklameDismissTimeSplit1 = response.substring(response.indexOf("<LinkInfoReklameDismissTime>") + ("<LinkInfoReklameDismissTime>").length());
                        LinkInfoReklameDismissTime = LinkInfoReklameDismissTimeSplit1.substring(0, LinkInfoReklameDismissTimeSplit1.indexOf("<end>")).trim();
                        // isNumber uses Float.parseFloat, so "2.5" is kept unchanged; text such as
                        // "abc", or an empty value, becomes "6".
                        if (!isNumber(LinkInfoReklameDismissTime)) {
                            LinkInfoReklameDismissTime = "6";
                        }
                    } catch (IndexOutOfBoundsException ignored) {
                        LinkInfoReklameDismissTime = "6";
                    }
                }

                // <LinkInfoReklameLoadOnPageShift> ---------------------------------------------------------------------------------------------------------------------------------------------------
                if (response.contains("<LinkInfoReklameLoadOnPageShift>")) {
                    // Catches every Exception, unlike the other tags, but for this substring code
                    // the result is the same fallback.
                    try {
                        // Substring LinkInfoReklameLoadOnPageShift og afslutning,
                        String LinkInfoReklameLoadOnPageShiftSplit1 = response.substring(response.indexOf("<LinkInfoReklameLoadOnPageShift>") + ("<LinkInfoReklameLoadOnPageShift>").length());
                        LinkInfoReklameLoadOnPageShift = LinkInfoReklameLoadOnPageShiftSplit1.substring(0, LinkInfoReklameLoadOnPageShiftSplit1.indexOf("<end>")).trim();
                    } catch (Exception ignored) {
                        LinkInfoReklameLoadOnPageShift = "false";
                    }
                }

                // <LinkInfoAnalytics> ---------------------------------------------------------------------------------------------------------------------------------------------
                if (response.contains("<LinkInfoAnalytics>")) {
                    try {
                        // Substring LinkInfoAnalytics og afslutning,
                        String LinkInfoAnalyticsSplit1 = response.substring(response.indexOf("<LinkInfoAnalytics>") + ("<LinkInfoAnalytics>").length());
                        LinkInfoAnalytics = LinkInfoAnalyticsSplit1.substring(0, LinkInfoAnalyticsSplit1.indexOf("<end>")).trim();
                    } catch (IndexOutOfBoundsException ignored) {
                        // Writes "false", not the starting "", so a later reader can see "" or
                        // "false" depending on how the tag failed.
                        LinkInfoAnalytics = "false";
                    }
                }

            }
        } catch (Exception e) {
            // Ved fejl gemmes intet.
            return LinkInfoOnOff;
        }

        // Gem i SharedPreferences.
        try {
            // LinkInfoOnOff is stored under the key "LinkInfo". LinkInfoNr is not stored here: it
            // counts as seen only once the user presses OK.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("LinkInfo", LinkInfoOnOff);
            editor.putString("LinkInfoTitle", LinkInfoTitle);
            editor.putString("LinkInfoMsg", LinkInfoMsg);
            editor.putString("LinkInfoMarketLink", LinkInfoMarketLink);
            editor.putString("LinkInfoReklame", LinkInfoReklame);
            editor.putString("LinkInfoadUnitId", LinkInfoadUnitId);
            editor.putString("LinkInfoReklameBig", LinkInfoReklameBig);
            editor.putString("LinkInfoadUnitIdBig", LinkInfoadUnitIdBig);
            editor.putString("LinkInfoReklameBigBreakeCount", LinkInfoReklameBigBreakeCount);
            editor.putString("LinkInfoReklameDismissTime", LinkInfoReklameDismissTime);
            editor.putString("LinkInfoReklameLoadOnPageShift", LinkInfoReklameLoadOnPageShift);
            editor.putString("LinkInfoAnalytics", LinkInfoAnalytics);
            // apply updates the in-memory preferences at once and writes to disk asynchronously,
            // so the background thread does not wait for the disk.
            editor.apply();
        } catch (Exception e) {
            // do nothing
        }

        // Also reached after a network failure, with whatever defaults the fields hold.
        return LinkInfoOnOff;
    }

    /**
     * Returns the page with line breaks removed, because readLine strips them and nothing is added
     * between lines. Example: "A\nB" becomes "AB", so a tag and its "<end>" may sit on different
     * lines. Returns "" for a non-200 reply and error text when an exception is thrown.
     */
    public static String readInputStreamToString(String url, Context context) {

        String result = "";
        HttpURLConnection connection = null;
        BufferedInputStream in = null;

        StringBuffer result2 = new StringBuffer();

        try {

            URL url2 = new URL(url);
            connection = (HttpURLConnection) url2.openConnection();

            // Only the read timeout is set, at 10 seconds. Connecting uses the platform's own
            // timeout.
            connection.setReadTimeout(10000);
            connection.connect();

            // Any other status, including a redirect, leaves result as "".
            if (connection.getResponseCode() == 200)
            {
                in = new BufferedInputStream(connection.getInputStream());

                // No charset is given, so the platform default charset decodes the bytes.
                InputStreamReader isReader = new InputStreamReader(in);
                BufferedReader br = new BufferedReader(isReader);

                String inputLine;
                while ((inputLine = br.readLine()) != null) {
                    result2.append(inputLine);
                }

                result = result2.toString();
            }
            else
            {
                connection.disconnect();
            }
        } catch (IOException e) {
            // An exception's string form starts with its class name, so this catches
            // SocketTimeoutException. It returns that text unchanged, for example
            // "java.net.SocketTimeoutException: ...".
            if ((""+e).contains("SocketTimeoutException")) {
                result = ""+e; // TimeOut
            }else {
                // Other I/O errors get a string resource prefix followed by the exception message.
                result = context.getString(R.string.HttpGetError3) + e.getMessage();
            }
        } catch (Exception e) {
            // Reached for example by a URL whose scheme does not give an HttpURLConnection, where
            // the cast throws ClassCastException.
            result = context.getString(R.string.HttpGetError4) + e.getMessage();
        }
        finally
        {
            // connection is still null when the URL could not be built, so the resulting exception
            // is swallowed here.
            try { connection.disconnect(); } catch(Exception ignored) { }
            if (in != null)
            {
                // Closing the buffered stream also closes the connection's input stream beneath
                // it.
                try { in.close(); } catch (IOException ignored) { }
            }
        }

        return result;
    }

    // ---------------------------------------------------------------------------------------------
    //
    // Vis evt dialog
    //
    // ---------------------------------------------------------------------------------------------
    private void DialogMessage(Context context, String title, String msg, final String markLink) {

        // Building and showing a dialog needs a context that can host windows, such as an
        // Activity.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setIcon(android.R.drawable.ic_menu_info_details);
        // Back and touches outside the dialog do not dismiss it, so the user must press OK or
        // Exit.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(title);

        alertDialogBuilder
                .setMessage(msg)
                .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Skriv at meddelse er vist
                        SharedPreferences.Editor editor = preferences.edit();
                        // Stores the shown number, so an "on" message with this number or lower is
                        // not shown again. Exit skips this, so the message returns the next time
                        // the task runs.
                        editor.putString("LinkInfoNr", LinkInfoNr);
                        editor.apply();

                        // An empty link makes OK only close the dialog; for "slut" and "opdater"
                        // onPostExecute has already required a non-empty link.
                        if (!markLink.equals("")) {
                            // Gå til market for at opdatere.
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // The link comes straight from the page; ACTION_VIEW opens it in
                            // whatever app handles its scheme.
                            intent.setData(Uri.parse(markLink));
                            // Only the exact value "slut" finishes the activity. "opdater", or a
                            // longer value containing "slut", leaves it open after the link is
                            // opened.
                            context.startActivity(intent);

                            // Hvis apppen skal lukkes, når der trykkes på knappen.
                            if (LinkInfoOnOff.equals("slut")) {
                                ((Activity) context).finish();
                            }
                        }

                        // Closes the dialog after the link has been started, or alone when there
                        // is no link.
                        dialog.cancel();
                    }
                })

                .setNegativeButton("Exit",new DialogInterface.OnClickListener() {
                    // Nothing is recorded here, and the activity is finished only for the exact
                    // value "slut".
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                        // Hvis apppen skal lukkes, når der trykkes på knappen.
                        if (LinkInfoOnOff.equals("slut")) {
                            ((Activity) context).finish();
                        }
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        // This method is called only from onPostExecute, which runs on the UI thread.
        alertDialog.show();
    }

    // ---------------------------------------------------------------------------------------------
    //
    // Check om det er et tal.
    //
    // ---------------------------------------------------------------------------------------------
    public boolean isNumber(String num) {

        try {
            // Accepts any text that Float.parseFloat accepts, such as "6", "2.5", "1e3" and "NaN".
            // Empty or non-numeric text returns false.
            Float.parseFloat(num);
        } catch (NumberFormatException nfe) {
            return false;
        }

        return true;
    }

}
