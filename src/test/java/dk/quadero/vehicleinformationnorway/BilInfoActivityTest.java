/*
 * Robolectric tests that drive BilInfoActivity through real clicks, key events, text edits and
 * touch gestures. Each test then checks the default SharedPreferences, the intents started and the
 * latest dialog. Each test seeds the preference keys it needs before starting the activity. The
 * helpers start the activity, run the main looper so posted work finishes, and read a dialog's
 * title, message and buttons. openLog lays out the drawer list at a fixed size so that rows and
 * touch positions exist.
 */
package dk.quadero.vehicleinformationnorway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdView;

import dk.quadero.vehicleinformationnorway.carfolio.CarFolioMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * RecordingAnalytics is installed as a shadow, and instrumentedPackages makes Robolectric
 * instrument the Firebase analytics package so that the shadow can apply to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingAnalytics.class, instrumentedPackages = "com.google.firebase.analytics")
public class BilInfoActivityTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // These are the default preferences the activity reads and writes, so tests both seed and
        // assert through them.
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The recorded events live in static lists, so they are cleared here; otherwise events
        // from earlier tests would leak in.
        RecordingAnalytics.events.clear();
        RecordingAnalytics.params.clear();
    }

    /** A start after the terms were accepted for this version, so no dialog is in the way. */
    private BilInfoActivity startAccepted() {
        // RunOne 1 skips the terms dialog. OldLogChange 312 equals the value that accepting the
        // terms stores, so What's New stays away too.
        prefs.edit().putInt("RunOne", 1).putInt("OldLogChange", 312).commit();
        return start();
    }

    private BilInfoActivity start() {
        // setup runs create, start and resume and makes the activity visible; the idle that
        // follows runs whatever those steps posted to the main looper.
        BilInfoActivity activity = Robolectric.buildActivity(BilInfoActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * The paused main looper queues posted runnables. idle runs the due ones at the current clock
     * time without moving the clock forward.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null when no dialog has been shown in this test, which some tests assert.
     */
    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    /**
     * Presses the real button so that the dialog's listener runs, then idles so that any follow-up
     * dialog or started activity exists before the asserts.
     */
    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    private static AutoCompleteTextView plate(Activity activity) {
        return activity.findViewById(R.id.editTextPlate);
    }

    private static void search(Activity activity, String text) {
        plate(activity).setText(text);
        // The search goes through the fab click, so the activity's own checks and bookkeeping run.
        activity.findViewById(R.id.fab).performClick();
        idle();
    }

    @Test
    public void firstStartShowsTermsAndAcceptStoresRunOneAndVersion() {
        // RunOne is 0 on a fresh start, so the terms dialog shows, and the layout's views already
        // exist behind it.
        BilInfoActivity activity = start();
        AlertDialog terms = latestDialog();
        assertEquals("Vilkår !", title(terms));
        assertTrue(message(terms).contains("Copyright"));
        assertNotNull(activity.findViewById(R.id.tool_bar));
        assertNotNull(activity.findViewById(R.id.list));
        assertNotNull(activity.findViewById(R.id.imageViewIcon));

        // Accepting writes RunOne 1 and OldLogChange 312 and leaves the activity running.
        click(terms, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, prefs.getInt("RunOne", 0));
        assertEquals(312, prefs.getInt("OldLogChange", 0));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void termsExitClosesAndAdsOpensPrivacySettingsAndCloses() {
        BilInfoActivity activity = start();
        // The negative button finishes the activity without recording acceptance.
        click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertEquals(0, prefs.getInt("RunOne", 0));

        // A new activity is needed because the first one is finishing. With RunOne still 0 the
        // terms show again, and the neutral button opens the ad privacy settings and then
        // finishes.
        activity = start();
        click(latestDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals("com.google.android.gms.settings.ADS_PRIVACY", shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newerVersionShowsWhatsNewAndBedomOpensRatingPrompt() {
        // OldLogChange 311 is below 312, so the start counts as an update: What's New appears and
        // the stored value becomes 312 before any button is pressed.
        prefs.edit().putInt("RunOne", 1).putInt("OldLogChange", 311).putInt("RateCount", 1).commit();
        start();
        AlertDialog news = latestDialog();
        assertEquals("Hvad er Nyt!", title(news));
        assertEquals(312, prefs.getInt("OldLogChange", 0));

        // The negative button of What's New leads to the rating prompt, and that prompt's negative
        // button also sets RateDone.
        click(news, DialogInterface.BUTTON_NEGATIVE);
        AlertDialog rate = latestDialog();
        assertEquals("Bedøm Bil Info", title(rate));
        click(rate, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(prefs.getBoolean("RateDone", false));
    }

    @Test
    public void ratingPromptComesOnEveryFifthStartUntilRateDone() {
        // Counter trace: a start from 3 goes to 4 with no prompt. The next start, from 4, shows
        // the prompt and resets the count to 0. Once RateDone is set, a start from 4 leaves it at
        // 4.
        prefs.edit().putInt("RateCount", 3).commit();
        startAccepted();
        assertNull(latestDialog());
        assertEquals(4, prefs.getInt("RateCount", 0));

        BilInfoActivity activity = startAccepted();
        AlertDialog rate = latestDialog();
        assertEquals("Bedøm Bil Info", title(rate));
        assertEquals(0, prefs.getInt("RateCount", 0));

        click(rate, DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean("RateDone", false));
        // The positive button opens the store's market page for the app's package.
        assertEquals("market://details?id=dk.quadero.vehicleinformationnorway", shadowOf(activity).getNextStartedActivity().getDataString());

        prefs.edit().putInt("RateCount", 4).commit();
        startAccepted();
        assertEquals(4, prefs.getInt("RateCount", 0));
    }

    @Test
    public void searchPutsPlatesFirstInAutoListWithoutRepeatAndOpensMainActivity() {
        // With CheckBoxState false, setText alone starts no search; only the button does.
        prefs.edit().putBoolean("CheckBoxState", false).commit();
        BilInfoActivity activity = startAccepted();
        search(activity, "ab 12345");
        search(activity, "CD67890");
        search(activity, "AB12345");

        // Trace: "ab 12345" is stored as AB12345, and CD67890 is put in front of it. The second
        // AB12345 is already listed, so it is not added again and keeps its place. Each entry ends
        // with a comma. Each of the three searches adds one to VisBigReklameCount and empties the
        // field.
        assertEquals("CD67890,AB12345,", prefs.getString("AutoList", ""));
        assertEquals("AB12345", prefs.getString("NrPlate", ""));
        assertEquals(3, prefs.getInt("VisBigReklameCount", 0));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", plate(activity).getText().toString());
    }

    @Test
    public void searchIsLoggedToAnalyticsOnlyWhenLinkInfoAnalyticsIsTrue() throws Exception {
        prefs.edit().putBoolean("CheckBoxState", false).commit();
        BilInfoActivity activity = startAccepted();
        // The start's own notice fetch saves LinkInfoAnalytics as it stood (""); wait for it first
        new GetExtDialogAsyncTask(activity).execute("http://127.0.0.1:1/").get();
        search(activity, "AB12345");
        // LinkInfoAnalytics is still empty, so this search records nothing.
        assertTrue(RecordingAnalytics.events.isEmpty());

        // With the flag "true", the next search logs one event whose name and parameter key are
        // both StartSoegningen, with the plate as the value.
        prefs.edit().putString("LinkInfoAnalytics", "true").commit();
        search(activity, "CD67890");
        assertEquals("StartSoegningen", RecordingAnalytics.events.get(0));
        assertEquals("CD67890", RecordingAnalytics.params.get(0).getString("StartSoegningen"));
    }

    @Test
    public void enterKeySearchesAndOneCharacterOnlyWarns() {
        BilInfoActivity activity = startAccepted();
        plate(activity).setText("XY99999");
        // Only the ACTION_DOWN of Enter is dispatched, and that alone runs the search.
        plate(activity).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
        assertEquals("XY99999", prefs.getString("NrPlate", ""));
        assertNotNull(shadowOf(activity).getNextStartedActivity());

        // A single character brings the Advarsel dialog instead of a search, so no activity
        // starts.
        search(activity, "A");
        assertEquals("Advarsel", title(latestDialog()));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Spaces alone are no plate either
        latestDialog().dismiss();
        // Three spaces also bring a dialog and no start, and AutoList still holds only the plate
        // searched with Enter.
        search(activity, "   ");
        assertTrue(latestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("XY99999,", prefs.getString("AutoList", ""));
    }

    @Test
    public void fastEntrySwitchesKeyboardAndSearchesAtSevenCharactersWhenAutoSoeg() {
        prefs.edit().putBoolean("AutoSoeg", true).commit();
        BilInfoActivity activity = startAccepted();
        AutoCompleteTextView field = plate(activity);
        field.setText("E");
        // Masking with TYPE_MASK_CLASS compares only the input class and ignores any flags or
        // variations the field adds.
        assertEquals(InputType.TYPE_CLASS_TEXT, field.getInputType() & InputType.TYPE_MASK_CLASS);
        // Trace with AutoSoeg on: one character keeps the text keyboard, two switch to the phone
        // keypad, six do nothing, and the seventh searches and switches back to text.
        field.setText("EL");
        assertEquals(InputType.TYPE_CLASS_PHONE, field.getInputType() & InputType.TYPE_MASK_CLASS);
        field.setText("EL1234");
        assertNull(shadowOf(activity).getNextStartedActivity());
        field.setText("EL12345");
        idle();
        assertEquals("EL12345", prefs.getString("NrPlate", ""));
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(InputType.TYPE_CLASS_TEXT, field.getInputType() & InputType.TYPE_MASK_CLASS);
    }

    @Test
    public void fastEntryCheckboxAsksForAutoSearchAndOffTurnsItOff() {
        prefs.edit().putBoolean("CheckBoxState", false).commit();
        BilInfoActivity activity = startAccepted();
        CheckBox box = activity.findViewById(R.id.checkBox1);
        assertFalse(box.isChecked());

        // Checking the box asks first. Yes sets both AutoSoeg and CheckBoxState, and unchecking
        // clears both with no dialog.
        box.performClick();
        AlertDialog ask = latestDialog();
        assertEquals("Automatisk søk?", title(ask));
        click(ask, DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean("AutoSoeg", false));
        assertTrue(prefs.getBoolean("CheckBoxState", false));

        box.performClick();
        assertFalse(prefs.getBoolean("AutoSoeg", true));
        assertFalse(prefs.getBoolean("CheckBoxState", true));
        // Off: typing seven characters neither switches to digits nor searches
        plate(activity).setText("EL12345");
        assertEquals(InputType.TYPE_CLASS_TEXT, plate(activity).getInputType() & InputType.TYPE_MASK_CLASS);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Opens the drawer without animation, then measures and lays out the list at 600 by 800 px, so
     * its rows exist as children at known positions for rowText and gesture.
     */
    private ListView openLog(BilInfoActivity activity) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        idle();
        ListView list = activity.findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 800);
        return list;
    }

    private static String rowText(ListView list, int position, int id) {
        // position is a child index, which equals the adapter position only while the first row is
        // on screen, as it is after openLog.
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void searchLogShowsPlatesClickOpensPlateAndClearEmptiesIt() {
        // The rows show the stored Brand and Model keys where a plate has them; CD67890 has none,
        // so its row shows IngenInfo.
        prefs.edit().putString("AutoList", "AB12345,CD67890,").putString("AB12345Brand", "VOLVO").putString("AB12345Model", "V70").commit();
        BilInfoActivity activity = startAccepted();
        ListView list = openLog(activity);

        assertEquals(2, list.getCount());
        assertEquals("AB12345", rowText(list, 0, R.id.textViewPlate));
        assertEquals("VOLVO", rowText(list, 0, R.id.textViewBrand));
        assertEquals("V70", rowText(list, 0, R.id.textViewModel));
        assertEquals("IngenInfo", rowText(list, 1, R.id.textViewBrand));

        list.performItemClick(list.getChildAt(1), 1, 1);
        idle();
        assertEquals("CD67890", prefs.getString("NrPlate", ""));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Clearing asks first, and confirming empties AutoList and sets AutoListLogCount to 0. The
        // "x" and -1 defaults make the asserts fail if a key was removed instead of written.
        activity.findViewById(R.id.imageViewClearAll).performClick();
        AlertDialog clear = latestDialog();
        assertEquals("Slett logg", title(clear));
        click(clear, DialogInterface.BUTTON_POSITIVE);
        assertEquals("", prefs.getString("AutoList", "x"));
        assertEquals(0, prefs.getInt("AutoListLogCount", -1));
    }

    private static void touch(ListView list, int action, float x, float y, long downTime) {
        // x and y are relative to the list, and every event of one gesture shares the same
        // downTime.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger put down at x 20 on row height y, moved sideways through moves, and lifted. */
    private static void gesture(ListView list, float y, float... moves) {
        // With no moves this is a plain tap, a down and an up at x 20.
        long down = SystemClock.uptimeMillis();
        float x = 20;
        touch(list, MotionEvent.ACTION_DOWN, x, y, down);
        for (float move : moves) {
            x = move;
            touch(list, MotionEvent.ACTION_MOVE, x, y, down);
        }
        touch(list, MotionEvent.ACTION_UP, x, y, down);
    }

    @Test
    public void swipingALogRowRemovesItsPlateWhileATapStillOpensIt() {
        prefs.edit().putString("AutoList", "AB12345,CD67890,EF11111,").commit();
        BilInfoActivity activity = startAccepted();
        ListView list = openLog(activity);
        // Five pixels below the second row's top falls inside that row, so the down event maps to
        // position 1.
        float y = list.getChildAt(1).getTop() + 5;

        // Trace: the move to 200 is 180 px sideways with no vertical change, past the slop, so a
        // swipe starts and the list gets a cancel. Lifting at 500 is 480 px from the down point,
        // more than a third of 600 (200 px), so CD67890 is removed and nothing opens.
        gesture(list, y, 200, 500);
        idle();
        assertEquals("AB12345,EF11111,", prefs.getString("AutoList", ""));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A short sideways move puts the row back and removes nothing
        list = openLog(activity);
        // A move to 120 is 100 px: enough to start a swipe but under 200 px, so the row snaps
        // back.
        gesture(list, y, 120);
        idle();
        assertEquals("AB12345,EF11111,", prefs.getString("AutoList", ""));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A tap still reaches the list's item click
        gesture(list, y);
        // idleFor advances the clock as well, which lets the list run the item click it posts with
        // a delay after a tap's up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("EF11111", prefs.getString("NrPlate", ""));
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void infoDialogShowsVersionAndOpensLicenceAndMail() {
        BilInfoActivity activity = startAccepted();
        activity.findViewById(R.id.imageViewIcon).performClick();
        AlertDialog info = latestDialog();
        // The info dialog shows the version name, and its neutral button opens the licence dialog
        // from Default.ShowLicensDialog.
        assertEquals("3.1.2", ((TextView) info.findViewById(R.id.textViewAppVersion)).getText().toString());
        assertTrue(((TextView) info.findViewById(R.id.textCopyRight)).getText().toString().contains("Copyright"));

        click(info, DialogInterface.BUTTON_NEUTRAL);
        AlertDialog licence = latestDialog();
        assertEquals("Lisensiering", title(licence));
        assertTrue(message(licence).contains("Apache License 2.0"));

        activity.findViewById(R.id.textViewMail).performClick();
        // The mail link asks first, and its negative button sends: a chooser wrapping a send
        // intent whose text includes the version.
        click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("kontakt@bannerhost.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Version: 3.1.2"));
    }

    @Test
    public void cameraScanFillsPlateAndRestoresFastEntryOnNextPause() {
        PackageInfo scanApp = new PackageInfo();
        scanApp.packageName = BilInfoActivity.NummerPladeScanApp;
        // Installing a package under the scan app's name makes the camera button launch it for a
        // result instead of offering the store page.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(scanApp);
        prefs.edit().putBoolean("AutoSoeg", true).commit();
        ActivityController<BilInfoActivity> controller = Robolectric.buildActivity(BilInfoActivity.class);
        // The prefs are seeded before setup because setup runs onCreate; the controller is kept so
        // the test can pause and resume later.
        prefs.edit().putInt("RunOne", 1).putInt("OldLogChange", 312).commit();
        BilInfoActivity activity = controller.setup().get();
        idle();

        activity.findViewById(R.id.imageButton_Camera).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BilInfoActivity.NummerPladeScanApp + ".MainActivity", scan.getComponent().getClassName());
        // Starting a scan turns fast entry off, both the box and AutoSoeg, so the scanned plate
        // fills the field without a search.
        assertFalse(((CheckBox) activity.findViewById(R.id.checkBox1)).isChecked());
        assertFalse(prefs.getBoolean("AutoSoeg", true));

        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("Result", "ZZ12345"));
        assertEquals("ZZ12345", plate(activity).getText().toString());
        assertEquals("", prefs.getString("NrPlate", ""));

        controller.pause();
        // The next pause turns fast entry back on and leaves CamSet_AutoSoeg false.
        assertTrue(prefs.getBoolean("CheckBoxState", false));
        assertTrue(prefs.getBoolean("AutoSoeg", false));
        assertFalse(prefs.getBoolean("CamSet_AutoSoeg", true));

        controller.resume();
        activity.findViewById(R.id.imageButton_Camera).performClick();
        scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A result of the literal text "Null" shows the failure toast.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("Result", "Null"));
        assertEquals("Det var ikke mulig å registrere nummerskiltet.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void typingSwapsCameraForClearAndClearEmptiesTheField() {
        BilInfoActivity activity = startAccepted();
        ImageView camera = activity.findViewById(R.id.imageButton_Camera);
        ImageView clear = activity.findViewById(R.id.imageButton_Clear_editText);
        // getCreatedFromResId tells which drawable resource each image holds. The camera and clear
        // buttons swap visibility as soon as the field has text, and swap back when it is emptied.
        assertEquals(android.R.drawable.ic_menu_camera, shadowOf(camera.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, camera.getVisibility());
        assertEquals(View.GONE, clear.getVisibility());

        plate(activity).setText("A");
        assertEquals(View.GONE, camera.getVisibility());
        assertEquals(View.VISIBLE, clear.getVisibility());
        assertEquals(android.R.drawable.ic_menu_close_clear_cancel, shadowOf(clear.getDrawable()).getCreatedFromResId());

        clear.performClick();
        assertEquals("", plate(activity).getText().toString());
        assertEquals(View.VISIBLE, camera.getVisibility());
        assertEquals(View.GONE, clear.getVisibility());
    }

    @Test
    public void cameraWithoutScanAppOffersItsStorePage() {
        BilInfoActivity activity = startAccepted();
        activity.findViewById(R.id.imageButton_Camera).performClick();
        AlertDialog install = latestDialog();
        // Without the scan app installed, the camera offers the app's store page instead.
        assertEquals("BilInfo Kamera", title(install));
        click(install, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + BilInfoActivity.NummerPladeScanApp, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void checkModelMenuOpensCarfolioForStoredModel() {
        // CarModel is stored already URL-encoded, and CarFolioMainActivity appends it to its
        // search URL unchanged.
        prefs.edit().putString("CarModel", "VOLVO%20V70").commit();
        BilInfoActivity activity = startAccepted();
        shadowOf(activity).clickMenuItem(R.id.MenuCheckModel);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CarFolioMainActivity.class.getName(), intent.getComponent().getClassName());

        CarFolioMainActivity carfolio = Robolectric.buildActivity(CarFolioMainActivity.class, intent).setup().get();
        // The WebView is the content frame's only child, because CarFolioMainActivity sets it as
        // its whole content.
        View content = ((FrameLayout) carfolio.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf((android.webkit.WebView) content).getLastLoadedUrl().endsWith("VOLVO%20V70"));
    }

    @Test
    public void startScreenPlacesBannersThroughTheAdsStandIn() {
        BilInfoActivity activity = startAccepted();
        // Both start-screen containers hold an AdView right after start, and AdsHelper.mAdView is
        // set.
        assertTrue(((FrameLayout) activity.findViewById(R.id.ad_view_containerTop)).getChildAt(0) instanceof AdView);
        assertTrue(((FrameLayout) activity.findViewById(R.id.fl_adplaceholder)).getChildAt(0) instanceof AdView);
        assertNotNull(AdsHelper.mAdView);

        // Opening the drawer puts the full-width banner into the drawer's container
        openLog(activity);
        // The drawer container's banner gets an adaptive size from the container or screen width
        // in dp, so a width above 50 shows that a real size was computed.
        AdView list = (AdView) ((FrameLayout) activity.findViewById(R.id.ad_view_containerList)).getChildAt(0);
        assertTrue(list.getAdSize().getWidth() > 50);
    }
}
