/*
 * Runs the start screen where a plate number is typed, scanned or picked from history, then handed
 * to MainActivity through the NrPlate preference. The default shared preferences hold the shared
 * state. The comma-separated AutoList of past plates feeds both the autocomplete field and the
 * drawer's history list, and the flags CheckBoxState, AutoSoeg, CamSet_AutoSoeg and
 * CamSearcheFinish link keyboard switching, the scanner round trip and onPause. onCreate wires
 * every widget and may show the first-run, what's-new or rating dialog. Opening the drawer
 * rebuilds the history through UpdateLog. ShowAds and ShowTopAd pass ad loading to
 * AdsAdaptiveBanners and AdsMediumRectangle.
 */
package dk.quadero.vehicleinformationnorway;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import dk.quadero.listview.CustomListViewAdapterLog;
import dk.quadero.listview.SwipeDismissListViewTouchListener;
import dk.quadero.vehicleinformationnorway.carfolio.CarFolioMainActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.StringTokenizer;

/**
 * Most settings live in SharedPreferences rather than fields, so values survive restarts and are
 * read again by onCreate, onResume and the dialogs.
 */
public class BilInfoActivity extends AppCompatActivity {

    // App og skærm ting
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * VisBigReklame is static, so its value is visible across activities; StartSoegning and the
     * history click set it to true before opening MainActivity.
     */
    static Boolean Pro = false, VisBigReklame = false;
    /**
     * Static copy of the inflated options menu; the menu handlers use it by index 0 to 2, so the
     * item order in menu_bilinfo_activity must match.
     */
    private static Menu Menu;

    /**
     * Package name of the scanner app, used three ways: the installed check, the explicit launch
     * of its MainActivity, and the store link in DialogInstallPlateScan.
     */
    static String NummerPladeScanApp = "vcam.dk.nummerplade.nummerpladescan";

    /**
     * Kept in step by the drawer toggle callbacks and read by ShowAds to pick which list banner to
     * load.
     */
    static Boolean IsDrawerOpen = false;
    /**
     * TasterBogstaver and TasterTal record which keyboard the fast-entry watcher last set, so the
     * input type changes once per switch and not on every keystroke; TopAdIsShowing stops the
     * touch listener from loading the top banner more than once per cycle.
     */
    private Boolean TasterBogstaver = false, TasterTal = false, TopAdIsShowing = false;

    // Diverse
    private static FirebaseAnalytics mFirebaseAnalytics;
    ProgressDialog dialog = null;
    AlertDialog alert1;
    /**
     * Number of launches counted toward the rating prompt; onCreate stores it back under RateCount
     * after each increment or reset.
     */
    private int RateCount, RateCountDown;
    String Status = "";
    String Webadresse;

    String CopyRight, app_version;
    private static String Banner1ImageLink = "http://www.bannerhost.example/Images/banner1.png";
    private static String Banner2ImageLink = "http://www.bannerhost.example/Images/banner2.png";
    /**
     * Fallback banner link that HttpGetter stores when a banner tag or its end marker is missing
     * from the downloaded text.
     */
    private static String URLReklame = "http://www.bannerhost.example";

    private static String LinkTXT = "http://www.bannerhost.example/Images/BilInfoReklameLinks.txt";

    /**
     * Built in onCreate from a string resource, the app version and ".php", then passed to
     * GetExtDialogAsyncTask.
     */
    private static String LinkTXTDialog = "";

    SharedPreferences preferences;
    /**
     * One editor field reused everywhere; each use calls preferences.edit() again before its puts
     * and ends with apply().
     */
    SharedPreferences.Editor editor1;

    // GUI
    private AutoCompleteTextView editTextPlan;
    private ImageView Clear_editTextPlan, Reklame, Camera_Searche_Image;
    private CheckBox CheckBoxNumber;
    CustomListViewAdapterLog adapterLog;
    /**
     * Holds plate strings first and marker-coded rows next, as UpdateLog and the swipe callback
     * rebuild it.
     */
    String[] NrPlatsArray;
    private static ListView listView;
    public static View actionBarView;



    public static Boolean GlobalShowAds = true;
    /**
     * Containers the adaptive banners load into; fetched again with findViewById before each load.
     */
    private static FrameLayout adContainerViewTop, adContainerViewList;

    private static Context mContext;
    private static Activity mActivity;

    /**
     * Static ad view passed to every loader call and checked through AdsHelper.mAdView in onPause
     * and onDestroy.
     */
    static AdView mAdView;

    /**
     * Sets up the screen, then decides which startup dialog to show, counts toward the rating
     * prompt and loads past plates into autocomplete; the listeners wired here send every search
     * path to StartSoegning.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Static context and activity used by dialogs, ad loaders and the history adapter; they
        // point at the newest instance after each onCreate.
        mContext = this;

        mActivity = this;

        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        try {
            // On a failed lookup app_version stays null; later code strips dots from it and parses
            // it as a number.
            app_version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {}

        CopyRight = Default.CopyRight(mContext);

        LinkTXTDialog = getString(R.string.Txt_LinkTXTDialog) + app_version + ".php";

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);

        // Starts the background fetch from the versioned address built just above, so the request
        // includes the running app version.
        GetExtDialogAsyncTask TaskExt = new GetExtDialogAsyncTask(mContext);
        TaskExt.execute(LinkTXTDialog);
        listView = findViewById(R.id.list);

        CheckBoxNumber = findViewById(R.id.checkBox1);
        // Fast entry defaults to on (true) when nothing is stored yet.
        CheckBoxNumber.setChecked(preferences.getBoolean("CheckBoxState", true));

        // Before ICE_CREAM_SANDWICH the checkbox gets its own background and button drawables.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            CheckBoxNumber.setBackgroundResource(R.drawable.checkboxbackground);
            CheckBoxNumber.setButtonDrawable(R.drawable.checkbox);
        }

        // The toggle below ties the drawer to the toolbar icon; its callbacks also keep
        // IsDrawerOpen current for ShowAds.
        mDrawerLayout = findViewById(R.id.drawer_layout);

        // Bygger menuen
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerClosed(View view) {
                // Set before ShowAds so it loads the banner variant for a closed drawer.
                IsDrawerOpen = false;
                ShowAds(true);
            }
            @Override
            public void onDrawerOpened(View drawerView) {
                IsDrawerOpen = true;
                ShowAds(true);

                // The history list is rebuilt from AutoList on every open, so searches, swipes and
                // clears made since the last open show up.
                UpdateLog();
                try {
                    // Hides the keyboard so it does not cover the drawer; any failure here is
                    // ignored.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editTextPlan.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception ignored) {}
            }
        };

        // Registers the toggle so drawer slide and open events reach the callbacks above.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // Custom action bar layout, kept in a static field for access from elsewhere.
        actionBarView = getLayoutInflater().inflate(R.layout.actionbar, null);
        getSupportActionBar().setCustomView(actionBarView);

        findViewById(R.id.imageViewClearAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogClearLog();
            }
        });

        findViewById(R.id.imageViewIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInfo();
            }
        });

        findViewById(R.id.textViewMail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInfo();
            }
        });

        CheckBoxNumber.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning fast entry on stores the state and asks, through DialogInfoHurtigTast,
                // whether to search automatically; turning it off also clears AutoSoeg and returns
                // the field to a letter keyboard.
                editor1 = preferences.edit();
                // This listener also runs when code calls setChecked with a new value, as StartCam
                // does, so that path clears AutoSoeg as well.
                if (CheckBoxNumber.isChecked()) {
                    editor1.putBoolean("CheckBoxState", true);
                    DialogInfoHurtigTast();
                } else {
                    editor1.putBoolean("AutoSoeg", false);
                    editor1.putBoolean("CheckBoxState", false);
                    editTextPlan.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                }
                editor1.apply();
            }
        });

        // ********** Viser Kryds i søgetekst boksen *******************
        Clear_editTextPlan = findViewById(R.id.imageButton_Clear_editText);
        Clear_editTextPlan.setBackgroundResource(R.drawable.button_clear);

        Clear_editTextPlan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing the text runs the watcher, which hides this cross and shows the camera
                // button again.
                editTextPlan.setText("");
            }
        });

        Camera_Searche_Image = findViewById(R.id.imageButton_Camera);
        Camera_Searche_Image.setBackgroundResource(R.drawable.button_clear);

        Camera_Searche_Image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StartCam();
            }
        });
        editTextPlan = findViewById(R.id.editTextPlate);
        // Touching the field loads the top banner once; ShowTopAd(false) clears TopAdIsShowing, so
        // the next touch after that loads it again.
        editTextPlan.clearFocus();
        editTextPlan.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (!TopAdIsShowing) {
                    ShowTopAd(true);
                    TopAdIsShowing = true;
                }
                return false;
            }
        });
        editTextPlan.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter starts a search, so one press gives one search and
                // the key-up goes to the default handling.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    StartSoegning();
                    return true;
                }
                return false;
            }
        });

        editTextPlan.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        // This second call replaces the phone type set just above, so the field starts with a
        // letter keyboard.
        editTextPlan.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);

        editTextPlan.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // The cross and the camera button swap: any text shows the cross, an empty field
                // shows the camera button.
                if (editTextPlan.length() >= 1) {
                    Clear_editTextPlan.setVisibility(View.VISIBLE);
                    Camera_Searche_Image.setVisibility(View.GONE);
                } else {
                    Clear_editTextPlan.setVisibility(View.GONE);
                    Camera_Searche_Image.setVisibility(View.VISIBLE);
                }

                // Skifter tastaturet mellem bogstaver og tal under indtastning
                if (CheckBoxNumber.isChecked()) {
                    // With fast entry on, the keyboard follows the typed length. Typing "AB12345":
                    // A (length 1) sets letters; B (length 2) sets the phone keyboard; at the
                    // seventh character the keyboard hides and, if AutoSoeg is true, the search
                    // starts. Length 7 is tested before the length-2 case, so it never resets the
                    // keyboard type.
                    if (s.length() <= 1 && TasterBogstaver == false) {
                        try {
                            editTextPlan.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
                            TasterBogstaver = true;
                            TasterTal = false;
                            editTextPlan.setSelection(editTextPlan.length());
                        } catch (Exception e) {
                            // If changing the input type fails, fast entry is switched off in
                            // preferences only; the checkbox on screen keeps its state until the
                            // next onCreate.
                            editor1 = preferences.edit();
                            editor1.putBoolean("CheckBoxState", false);
                            editor1.apply();
                        }
                    } else if (s.length() == 7) {
                        try {
                            // At seven characters the keyboard is hidden before the search,
                            // whether or not AutoSoeg then starts one.
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(editTextPlan.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        } catch (Exception e) {
                            editor1 = preferences.edit();
                            editor1.putBoolean("CheckBoxState", false);
                            editor1.apply();
                        }
                        // AutoSoeg defaults to true, so a missing value still searches
                        // automatically at seven characters.
                        if (preferences.getBoolean("AutoSoeg", true)) {
                            StartSoegning();
                        }
                    } else if (editTextPlan.length() >= 2 && TasterTal == false) {
                        try {
                            // Phone class gives a number keyboard after the first two characters;
                            // setSelection puts the cursor back at the end after the type change.
                            editTextPlan.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
                            TasterBogstaver = false;
                            TasterTal = true;
                            editTextPlan.setSelection(editTextPlan.length());
                        } catch (Exception e) {
                            editor1 = preferences.edit();
                            editor1.putBoolean("CheckBoxState", false);
                            editor1.apply();
                        }
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
        // ********** Viser Kryds i søgetekst boksen SLUT*******************

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StartSoegning();
            }
        });

        // RunOne is 0 until the terms are accepted, so the terms dialog comes back on every launch
        // until then. Otherwise the version with dots removed, for example "2.4.1" giving 241, is
        // compared with the last version whose change log was shown.
        if (preferences.getInt("RunOne", 0) == 0) {
            DialogFirstrun();
        } else if (preferences.getInt("OldLogChange", 0) < Integer.parseInt(app_version.replace(".", ""))) {
            // The change log also depends on the ShowLog string resource being exactly "true".
            if(getString(R.string.ShowLog).equals("true")){
                DialogRunChange();
            }
        }

        // The counter goes up once per onCreate until RateDone is set. Starting from 4 stored, the
        // next launch reaches 5, shows the rating dialog through Default and stores 0, so the
        // prompt returns every fifth launch.
        RateCount = preferences.getInt("RateCount", 0);
        if (!preferences.getBoolean("RateDone", false)) {
            RateCount++;

            if (RateCount >= 5) {
                RateCount = 0;
                Default.DialogRatemNowV2(mContext, mActivity);
            }

            editor1 = preferences.edit();
            editor1.putInt("RateCount", RateCount);
            editor1.apply();
        }

        String autoListString = preferences.getString("AutoList", "");
        // AutoList is stored as "PLATE1,PLATE2," with a comma after every entry; split drops the
        // empty piece after the last comma.
        String[] AutoListArrays = autoListString.split(",");
        ArrayAdapter<String> autoListAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, AutoListArrays);
        editTextPlan.setAdapter(autoListAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_bilinfo_activity, menu);
        // Saved statically so onOptionsItemSelected and onPrepareOptionsMenu can change item
        // visibility by index.
        Menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Always returns true, so selections reach no default handling, including ids not listed
        // here.
        switch (item.getItemId()) {
            case R.id.MenuCancel:
                // Cancel shows item 0 again, hides items 1 and 2, and moves focus back to the
                // plate field.
                if (Menu != null) {
                    Menu.getItem(0).setVisible(true);
                    Menu.getItem(1).setVisible(false);
                    Menu.getItem(2).setVisible(false);
                }
                editTextPlan.requestFocus();
                break;
            case R.id.MenuCheckModel:
                startActivity(new Intent(this, CarFolioMainActivity.class));
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared, so items 1 and 2 are hidden on every show, whatever
        // was set before.
        if (Menu != null) {
            Menu.getItem(1).setVisible(false);
            Menu.getItem(2).setVisible(false);
        }
        return true;
    }

    @Override
    public void onPause() {
        // The shared ad view is paused before the activity pauses and destroyed in onDestroy.
        if (AdsHelper.mAdView != null) {
            AdsHelper.mAdView.pause();
        }
        super.onPause();

        // Ends the scanner round trip. StartCam sets CamSet_AutoSoeg and turns fast entry off; the
        // scan result or a failed launch sets CamSearcheFinish. The pause after that turns
        // CheckBoxState and AutoSoeg on and clears both flags, so the restore happens only once.
        // Launching the scanner also pauses this activity, but CamSearcheFinish is still false
        // then, so nothing is restored.
        if (preferences.getBoolean("CamSet_AutoSoeg", false) && preferences.getBoolean("CamSearcheFinish", false)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("CheckBoxState", true);
            editor.putBoolean("AutoSoeg", true);
            editor.putBoolean("CamSet_AutoSoeg", false);
            editor.putBoolean("CamSearcheFinish", false);
            editor.apply();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads autocomplete because a search, a swipe or a clear may have changed AutoList
        // while the activity was away.
        String autoListString = preferences.getString("AutoList", "");
        String[] AutoListArrays = autoListString.split(",");
        ArrayAdapter<String> autoListAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, AutoListArrays);
        editTextPlan.setAdapter(autoListAdapter);

        // false loads the top and medium-rectangle ads only; list banners load when the drawer
        // opens or closes.
        ShowAds(false);
    }


    /**
     * Reloads the ads for the new configuration and forwards it to the toggle so the drawer icon
     * updates.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ShowAds(false);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle icon with the drawer state restored during creation.
        mDrawerToggle.syncState();
    }

    @Override
    public void onBackPressed() {
        final DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);

        // Back closes an open drawer first; only with the drawer closed does it leave the
        // activity.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (AdsHelper.mAdView != null) {
            AdsHelper.mAdView.destroy();
        }
        super.onDestroy();
    }


    // ---------------------------------------------------------------------------------------------
    // Egne modulfunktioner
    // ---------------------------------------------------------------------------------------------

    //**********************************************************************************************
    // *********** Cmd ált som har med at søge *****************
    private void StartSoegning() {
        // Single exit point for every search: typed Enter, the floating button and the seventh
        // typed character in fast-entry mode. It stores the plate, records it in history, counts
        // toward the full-size ad and opens MainActivity.
        editor1 = preferences.edit();
        // Only spaces are stripped, so "AB 12 345" becomes "AB12345".
        String NrPlate = removeSpaces(editTextPlan.getText().toString());
        // Search Register number ------------------------------------------
        // A field of spaces alone holds no plate.
        if (editTextPlan.length() > 1 && NrPlate.length() > 0) {
            // AutoList may be empty; the check below then compares against a lone comma and always
            // adds the plate.
            String AutoList = preferences.getString("AutoList", "");

            // The duplicate check looks for the whole entry between commas. New plates are put in
            // front, so the autocomplete list is newest first.
            if (("," + AutoList).contains("," + UpperCase(NrPlate) + ",") == false) {
                // Example: AutoList "AB12345," and input "cd 678" give NrPlate "cd678";
                // ",AB12345," lacks ",CD678,", so AutoList becomes "CD678,AB12345,". NrPlate
                // itself is stored as typed, without upper-casing.
                editor1.putString("AutoList", UpperCase(NrPlate + ",") + AutoList);
            }
            editor1.putString("NrPlate", NrPlate);

            // Analytics logs the plate only when the LinkInfoAnalytics string preference is
            // exactly "true"; it defaults to "false".
            if (preferences.getString("LinkInfoAnalytics", "false").equals("true")) {
                Bundle params = new Bundle();
                params.putString("StartSoegningen", NrPlate);
                mFirebaseAnalytics.logEvent("StartSoegningen", params);
            }

            // The flag and the stored counter are set here and read outside this activity.
            VisBigReklame = true;
            int VisBigReklameCount = preferences.getInt("VisBigReklameCount", 0);
            VisBigReklameCount++;
            editor1.putInt("VisBigReklameCount", VisBigReklameCount);
            editor1.apply();

            // The single apply above must run before this launch so MainActivity reads the new
            // NrPlate.
            startActivity(new Intent(this, MainActivity.class));
        } else {
            // advarsel melding
            DialogValidPlate();
        }

        // Nulstil editTextBox
        editTextPlan.setText("");
        // Runs after both valid and rejected input. Clearing the text runs the watcher, which
        // resets the fast-entry keyboard for the next plate, and the input type returns to
        // letters.
        editTextPlan.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
    }

    // advarsel melding
    private void DialogValidPlate() {
        // Warning shown when the field has under two characters or only spaces.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            builder.setIconAttribute(android.R.attr.alertDialogIcon);
        } else {
            builder.setIcon(android.R.drawable.ic_dialog_alert);
        }
        builder.setTitle("Advarsel");

        builder.setMessage("Det er ikke noe gyldig nummer i søkeboksen!!\n\nVennligst skriv inn et gyldig nummer og prøv igjen")
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog vDialog = builder.create();
        vDialog.show();
    }

    private void DialogInfo() {

        // Any exception while building or showing the info dialog is swallowed, so on failure
        // nothing appears.
        try {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.dialog_info, null);

            TextView textViewAppVersion = view.findViewById(R.id.textViewAppVersion);
            textViewAppVersion.setText(app_version);
            TextView textViewDialog = view.findViewById(R.id.textCopyRight);
            textViewDialog.setText(Html.fromHtml(CopyRight));

            AlertDialog.Builder dialogInfo = new AlertDialog.Builder(mContext);
            dialogInfo.setIcon(R.mipmap.ic_launcher);
            dialogInfo.setTitle(getString(R.string.app_name));
            dialogInfo.setView(view);

            dialogInfo.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            }).setNeutralButton("Lisensiering", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Default.ShowLicensDialog(mContext);
                    dialog.cancel();
                }
            }).setNegativeButton("Kontakt", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Contact sends an email intent with the developer address, the app name as
                    // subject and a body of device and app version details, offered through a
                    // chooser.
                    Intent i = new Intent(android.content.Intent.ACTION_SEND);

                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.dev_email), ""});
                    i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));

                    String body = "\n" + "AndroidSDK: " + android.os.Build.VERSION.SDK_INT
                            + "\nAndroidVersion: " + Build.VERSION.RELEASE
                            + "\nModel: " + Build.MODEL
                            + "\nDisplay: " + Build.DISPLAY
                            + "\nVersion: " + app_version
                            + "\n\n";
                    i.putExtra(Intent.EXTRA_TEXT, body);
                    i.setType("image/jpeg");

                    startActivity(Intent.createChooser(i, "Velg ditt mailprogram..."));

                    dialog.cancel();
                }
            });

            AlertDialog infoDialog = dialogInfo.create();
            infoDialog.show();

            // Looked up only after show, once the dialog's view holds the inflated layout.
            TextView tvVer = infoDialog.findViewById(R.id.textCopyRight);
            tvVer.setMovementMethod(LinkMovementMethod.getInstance());

        } catch (Exception e) {
        }
    }

    // DialogInfoHurtigTast for at start Checkbox
    private void DialogInfoHurtigTast() {
        // Asked when fast entry is turned on; closing it without a button leaves AutoSoeg as it
        // was, and the watcher reads a missing value as true.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setIcon(android.R.drawable.ic_menu_help);
        builder.setTitle("Automatisk søk?");
        builder.setMessage("Rask oppføring av nummerskilt er nå aktivert.\n- Tastaturet skifter automatisk fra bokstaver til tall.\n- Ønsker du å starte søket så snart registreringsplaten er angitt?")
        .setPositiveButton("Ja", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                editor1 = preferences.edit();
                editor1.putBoolean("AutoSoeg", true);
                editor1.apply();
                dialog.cancel();
            }
        }).setNegativeButton("Nei", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                editor1 = preferences.edit();
                editor1.putBoolean("AutoSoeg", false);
                editor1.apply();
                dialog.cancel();
            }
        });

        AlertDialog aDialog = builder.create();
        aDialog.show();

    }

    private void DialogRunChange() {
        // The version is stored before the dialog appears, so the change log shows once per
        // version even if it is dismissed.
        editor1 = preferences.edit();
        editor1.putInt("OldLogChange", Integer.parseInt(app_version.replace(".", "")));
        editor1.apply();

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setIcon(android.R.drawable.ic_menu_info_details);

        builder.setTitle("Hvad er Nyt!");
        builder.setMessage(R.string.log)
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).setNegativeButton("Bedøm", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Opens the app's own rating dialog, which can set RateDone.
                DialogBedomNow();
            }
        });

        AlertDialog aDialog = builder.create();
        aDialog.show();

    }

    private void DialogFirstrun() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so only the three buttons close it. Only Accept sets RunOne, so Ads and
        // Exit both bring the dialog back on the next launch.
        builder.setCancelable(false);
        builder.setIcon(R.drawable.ic_verified_user);

        builder.setTitle("Vilkår !");
        builder.setMessage(Html.fromHtml(getString(R.string.app_Info_Accept) + getString(R.string.app_Info) + getString(R.string.Dialog_law_ads_Message) + CopyRight))
        .setPositiveButton("Accepter", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                editor1 = preferences.edit();
                editor1.putInt("RunOne", 1);
                // Also stores the current version so the what's-new dialog does not follow right
                // after first acceptance.
                editor1.putInt("OldLogChange", Integer.parseInt(app_version.replace(".", "")));
                editor1.apply();

                dialog.cancel();
            }
        }).setNeutralButton("Ads", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Ads opens the system ad privacy settings if any activity handles that action,
                // then ends this screen either way.
                Intent intent = new Intent("com.google.android.gms.settings.ADS_PRIVACY");

                try {
                    mContext.startActivity(intent);
                } catch (Exception e) {}
                finish();
                dialog.cancel();

            }
        }).setNegativeButton("Exit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Exit closes the activity without storing anything.
                BilInfoActivity.this.finish();
                dialog.cancel();
            }
        });

        alert1 = builder.create();
        alert1.show();
        TextView tvVer = alert1.findViewById(android.R.id.message);
        tvVer.setMovementMethod(LinkMovementMethod.getInstance());
    }

    void DialogBedomNow() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Rate now and No thanks both set RateDone, which stops the launch counter in onCreate;
        // Later leaves it, so the prompt returns after five more launches.
        builder.setCancelable(false);
        builder.setIcon(android.R.drawable.btn_star_big_on);
        builder.setTitle(getString(R.string.Dialog_Rate_Title) + " " + getString(R.string.app_name));
        builder.setMessage(getString(R.string.Dialog_Rate_Message))
        .setPositiveButton(getString(R.string.Dialog_Rate_RateNow), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                editor1 = preferences.edit();
                editor1.putBoolean("RateDone", true);
                editor1.apply();

                // Opens the store page for this package; with no handler for market links a toast
                // is shown instead.
                Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    mContext.startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(mContext, "Error Launch Google Play", Toast.LENGTH_LONG).show();
                }

                dialog.cancel();
            }
        }).setNeutralButton(getString(R.string.Dialog_Rate_Later), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).setNegativeButton(getString(R.string.Dialog_Rate_NoThanks), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                editor1 = preferences.edit();
                editor1.putBoolean("RateDone", true);
                editor1.apply();
                dialog.cancel();
            }
        });
        AlertDialog dialogExitApp = builder.create();
        dialogExitApp.show();
    }

    // Fjern mellenrum fra bilnavnet
    public String removeSpaces(String s) {
        // Splits on spaces only, with spaces not returned as tokens, and joins the rest; tabs and
        // other whitespace stay.
        StringTokenizer st = new StringTokenizer(s, " ", false);
        String t = "";
        while (st.hasMoreElements())
            t += st.nextElement();
        return t;
    }

    // Forstort alle bogstaver
    public String UpperCase(String s) {
        // Upper-cases one character per pass. indexOf("" , i) returns i, so each pass moves on by
        // one. For "ab1," the passes at 0, 1, 2 and 3 give "AB1,". Callers here always pass
        // non-empty text.
        StringBuilder str = new StringBuilder(s);
        int newSpace = 0;

        do {
            int i = newSpace;
            newSpace = i + 1;
            String sString = str.substring(i, newSpace);
            str.replace(i, newSpace, sString.toUpperCase());
            newSpace = str.indexOf("", i) + 1;
        } while (newSpace > 0 && newSpace < str.length());
        return str.toString();
    }

    private boolean appInstalledOrNot(String uri) {
        // Treats a package as installed when the package manager finds its info;
        // NameNotFoundException means absent.
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            // GET_ACTIVITIES only asks for more detail; the result serves here only as a found or
            // not found test.
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    public void UpdateLog() {
        String AutoListLog = "";

        // Rebuilds the drawer history from AutoList. Each plate becomes one marker-coded row with
        // brand and model read from keys of the form plate + "Brand" and plate + "Model". The rows
        // are joined with "%%!!%%", split back into an array for CustomListViewAdapterLog, and
        // click and swipe handlers are attached. The swipe callback repeats this row format, so
        // both places must change together.
        NrPlatsArray = preferences.getString("AutoList", "").split(",");
        int x = 0;
        for (String elem : NrPlatsArray) {
            // Plates never looked up have no brand or model entries and show "IngenInfo".
            String Merk = preferences.getString(elem + "Brand", "IngenInfo");
            String Model = preferences.getString(elem + "Model", "IngenInfo");
            AutoListLog += "%%REGstart%%" + elem + "%%REGslut%%%%MARKEStart%%" + Merk + "%%MARKESlut%%%%MODELstart%%" + Model + "%%MODELlut%%%%!!%%";
            x++;
        }

        editor1 = preferences.edit();
        editor1.putInt("AutoListLogCount", x);
        editor1.apply();

        // Splitting on the row separator drops the empty piece after the last row, leaving one
        // array element per plate.
        NrPlatsArray = AutoListLog.split("%%!!%%");
        adapterLog = new CustomListViewAdapterLog(mContext, R.layout.list_item_log, NrPlatsArray);

        listView.setAdapter(adapterLog);

        // Handlers are set again on each rebuild, replacing the previous ones on the same list
        // view.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {

                final DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);

                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                }
                // The row text carries the plate between %%REGstart%% and %%REGslut%%; a row
                // without the end marker throws inside the try and leaves RegNr empty.
                String StringInputText = arg0.getItemAtPosition(arg2).toString();
                String RegNr = "";

                if (StringInputText.contains("%%REGstart%%")) {
                    try {
                        String part1 = StringInputText.substring(StringInputText.indexOf("%%REGstart%%") + "%%REGstart%%".length());
                        RegNr = part1.substring(0, part1.indexOf("%%REGslut%%")).trim();
                    } catch (Exception e) {
                    }
                }
                // Same handoff as StartSoegning: count toward the full-size ad, store the plate
                // and open MainActivity.
                VisBigReklame = true;
                editor1 = preferences.edit();
                int VisBigReklameCount = preferences.getInt("VisBigReklameCount", 0);
                VisBigReklameCount++;
                editor1.putInt("VisBigReklameCount", VisBigReklameCount);

                editor1.putString("NrPlate", RegNr);
                editor1.apply();
                Intent i = new Intent(mContext, MainActivity.class);
                startActivity(i);
            }
        });

        // Every row may be swiped away; positions arrive highest first, so removing one does not
        // shift the ones still to handle.
        SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(listView, new SwipeDismissListViewTouchListener.DismissCallbacks() {
            public boolean canDismiss(int position) {

                return true;

            }

            public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                for (int position : reverseSortedPositions) {
                    // The plate is taken from the row's markers the same way as in the click
                    // handler.
                    String e = adapterLog.getItem(position).toString();
                    String RegPlate = "";
                    if (e.contains("%%REGstart%%")) {
                        try {
                            String s2 = e.substring(e.indexOf("%%REGstart%%") + "%%REGstart%%".length());
                            RegPlate = s2.substring(0, s2.indexOf("%%REGslut%%")).trim();
                        } catch (Exception ignored) {
                        }
                    }
                    // AutoList is changed at the source, so autocomplete and the next UpdateLog
                    // see the removal.
                    String RestoredText = preferences.getString("AutoList", "");
                    // Removes the whole entry "plate," from the comma-separated list, so the trailing
                    // comma that every entry carries is removed with it and no longer plate is cut.
                    RestoredText = ("," + RestoredText).replace("," + RegPlate + ",", ",").substring(1);

                    // Saved before the rows are rebuilt; the stored count feeds the clear-log
                    // dialog.
                    editor1 = preferences.edit();
                    editor1.putString("AutoList", RestoredText);
                    editor1.apply();

                    int x = 0;
                    String AutoListLog = "";
                    // Rebuild of the rows in the same format as the top of UpdateLog, using the
                    // reduced list.
                    NrPlatsArray = RestoredText.split(",");
                    for (String elem : NrPlatsArray) {

                        String Merk = preferences.getString(elem + "Brand", "IngenInfo");
                        String Model = preferences.getString(elem + "Model", "IngenInfo");
                        AutoListLog += "%%REGstart%%" + elem + "%%REGslut%%%%MARKEStart%%" + Merk + "%%MARKESlut%%%%MODELstart%%" + Model + "%%MODELlut%%%%!!%%";
                        x++;
                    }

                    editor1 = preferences.edit();
                    editor1.putInt("AutoListLogCount", x);
                    editor1.apply();

                    // ******************SlutUpdater********************

                    Parcelable state = listView.onSaveInstanceState();
                    // The scroll state is saved before setAdapter and restored after, so the list
                    // keeps its position after the swipe.
                    NrPlatsArray = AutoListLog.split("%%!!%%");
                    adapterLog = new CustomListViewAdapterLog(mContext, R.layout.list_item_log, NrPlatsArray);
                    listView.setAdapter(adapterLog);
                    listView.onRestoreInstanceState(state);
                    adapterLog.notifyDataSetChanged();
                }
            }
        });
        // The swipe listener reads touch events on the list to detect dismiss gestures.
        listView.setOnTouchListener(touchListener);
        adapterLog.notifyDataSetChanged();
    }

    private void DialogClearLog() {

        // The message shows the count saved by UpdateLog or the swipe handler, which reflects the
        // list at its last rebuild.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            builder.setIconAttribute(android.R.attr.alertDialogIcon);
        } else {
            builder.setIcon(android.R.drawable.ic_dialog_alert);
        }

        builder.setTitle("Slett logg");
        builder.setMessage("Er du sikker på at du vil slette loggen din " + preferences.getInt("AutoListLogCount", 0) + " nummerskilt?")
        .setPositiveButton("Ja", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // The drawer closes, so its list is rebuilt from the emptied AutoList by UpdateLog
                // on the next open.
                final DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);

                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                }
                // Clears the plate list, the log string and the count; per-plate Brand and Model
                // entries remain.
                editor1 = preferences.edit();
                editor1.putString("AutoListLog", "");
                editor1.putString("AutoList", "");
                editor1.putInt("AutoListLogCount", 0);
                editor1.apply();
                dialog.cancel();
            }
        }).setNegativeButton("Avbryt", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Background task that downloads a text through GetExtDialogAsyncTask.readInputStreamToString
     * and stores the two banner links in preferences as Banner1 and Banner2.
     */
    private class HttpGetter extends AsyncTask<String, Void, Void> {
        String Tilbud = "";
        String Banner1 = "";
        String Banner2 = "";

        @Override
        protected Void doInBackground(String... params2) {
            try {
                // If the download throws, both links stay empty strings and are stored that way
                // below.
                Tilbud = GetExtDialogAsyncTask.readInputStreamToString(params2[0], mContext);

                // Takes the text between the tag and the next "<end>", trimmed: "<LinkBanner1> x
                // <end>" gives "x". A missing tag or end marker stores URLReklame.
                if (Tilbud.contains("<LinkBanner1>")) {
                    try {
                        String s2 = Tilbud.substring(Tilbud.indexOf("<LinkBanner1>") + "<LinkBanner1>".length());
                        Banner1 = s2.substring(0, s2.indexOf("<end>")).trim();
                    } catch (IndexOutOfBoundsException e) {
                        Banner1 = URLReklame; // Hvis fejl,sættes reklame banner
                    }
                } else {
                    Banner1 = URLReklame; // Hvis fejl,sættes reklame banner
                }

                if (Tilbud.contains("<LinkBanner2>")) {
                    try {
                        String s2 = Tilbud.substring(Tilbud.indexOf("<LinkBanner2>") + "<LinkBanner2>".length());
                        Banner2 = s2.substring(0, s2.indexOf("<end>")).trim();
                    } catch (IndexOutOfBoundsException e) {
                        Banner2 = URLReklame; // Hvis fejl,sættes reklame banner
                    }
                } else {
                    Banner2 = URLReklame; // Hvis fejl,sættes reklame banner
                }

            } catch (Exception e) {
            }

            // Runs after the try block, so the links are saved on every path, including a failed
            // download.
            editor1 = preferences.edit();
            editor1.putString("Banner1", Banner1);
            editor1.putString("Banner2", Banner2);
            editor1.apply();

            return null;
        }
    }

    /**
     * Called on every resume, configuration change and drawer open or close. It first refreshes
     * the top and medium-rectangle ads; with InitAds true it also loads the drawer list banner,
     * using the variant that matches IsDrawerOpen.
     */
    private void ShowAds(Boolean InitAds) {

        // Initialization is requested on each call, and the completion callback does nothing.
        MobileAds.initialize(mContext, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // false takes the ShowTopAd branch that also clears TopAdIsShowing.
        Boolean AddFullScreenSize = false;
        ShowTopAd(AddFullScreenSize);

        if (InitAds) {
            // With the drawer open the list banner loads with true, and the top ads are refreshed
            // a second time afterwards.
            if (IsDrawerOpen) {

                adContainerViewList = findViewById(R.id.ad_view_containerList);

                // post queues the load on the container's UI message queue, so it runs after the
                // current pass instead of inside it.
                adContainerViewList.post(new Runnable() {
                    @Override
                    public void run() {
                        AdsAdaptiveBanners.loadBanner(true, mContext, mActivity, mAdView, adContainerViewList, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                    }
                });
                AddFullScreenSize = false;
                ShowTopAd(AddFullScreenSize);
            } else {

                adContainerViewList = findViewById(R.id.ad_view_containerList);

                adContainerViewList.post(new Runnable() {
                    @Override
                    public void run() {
                        AdsAdaptiveBanners.loadBanner(false, mContext, mActivity, mAdView, adContainerViewList, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                    }
                });
            }
        }
    }

    /**
     * true loads only the top banner; false resets TopAdIsShowing, loads the medium rectangle into
     * fl_adplaceholder and reloads the top banner with the other flag.
     */
    private void ShowTopAd(Boolean ShowTop) {

        if (ShowTop) {

            adContainerViewTop = findViewById(R.id.ad_view_containerTop);

            adContainerViewTop.post(new Runnable() {
                @Override
                public void run() {
                    AdsAdaptiveBanners.loadBanner(true, mContext, mActivity, mAdView, adContainerViewTop, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                }
            });
        } else {
            // Reset here so the next touch on the plate field loads the top banner again.
            TopAdIsShowing = false;

            AdsMediumRectangle.load(true, mContext, mActivity, mAdView, findViewById(R.id.fl_adplaceholder), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

            adContainerViewTop = findViewById(R.id.ad_view_containerTop);
            adContainerViewTop.post(new Runnable() {
                @Override
                public void run() {
                    AdsAdaptiveBanners.loadBanner(false, mContext, mActivity, mAdView, adContainerViewTop, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                }
            });
        }
    }

    /**
     * Starts the scan round trip. If fast entry is on, it is turned off so a scanned plate does
     * not switch keyboards or search automatically, and CamSet_AutoSoeg marks it for restoring in
     * onPause once CamSearcheFinish is set.
     */
    private void StartCam() {

        // Without the scanner app the user is offered its store page.
        if (appInstalledOrNot(NummerPladeScanApp)) {
            SharedPreferences.Editor SettingsPreferences = preferences.edit();

            if (preferences.getBoolean("CheckBoxState", true)) {
                // Unchecking runs the checkbox listener, which also stores the off state and
                // returns the field to letters.
                CheckBoxNumber.setChecked(false);

                SettingsPreferences.putBoolean("CheckBoxState", false);
                SettingsPreferences.putBoolean("AutoSoeg", false);
                SettingsPreferences.putBoolean("CamSet_AutoSoeg", true);
                SettingsPreferences.putBoolean("CamSearcheFinish", false);
                SettingsPreferences.apply();
            }

            //******Starter CameraApp *********************
            try {
                Intent i = new Intent();
                // Explicit launch of the scanner's activity by package and class name.
                i.setClassName(NummerPladeScanApp, NummerPladeScanApp + ".MainActivity");
                // Request code 100 must match the check in onActivityResult. If the launch fails,
                // the scan counts as finished, so the next pause turns fast entry back on.
                startActivityForResult(i, 100);
            } catch (Exception e) {
                // Marks the scan finished so onPause restores fast entry even though no scan ran.
                preferences.edit().putBoolean("CamSearcheFinish", true).apply();
            }
            //******Starter CameraApp SLUT*********************
        } else {
            DialogInstallPlateScan();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Resultat fra kamera-appen med det genkendte nummerskilt
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {

            // Set before the field changes, so the next onPause restores fast entry.
            SharedPreferences.Editor SettingsPreferences = preferences.edit();
            SettingsPreferences.putBoolean("CamSearcheFinish", true);
            SettingsPreferences.apply();

            // The scanner returns the plate in the "Result" extra; any value containing "Null"
            // means it found none.
            String NrPlate = data.getStringExtra("Result");

            if (NrPlate.contains("Null")) {
                Toast toastAlert = Toast.makeText(getApplicationContext(), "Det var ikke mulig å registrere nummerskiltet.", Toast.LENGTH_LONG);
                toastAlert.setGravity(Gravity.CENTER, 0, 0);
                toastAlert.show();
            } else {
                // Setting the text runs the watcher; fast entry was turned off by StartCam, so no
                // keyboard switch or automatic search follows.
                editTextPlan.setText(NrPlate);
            }
        } else if (requestCode == 100) {
            // A cancelled scan is finished too, so the next pause turns fast entry back on.
            preferences.edit().putBoolean("CamSearcheFinish", true).apply();
        }
    }

    /**
     * Offers to open the scanner app's store page; with no market handler a toast is shown.
     */
    private void DialogInstallPlateScan() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            builder.setIconAttribute(android.R.attr.alertDialogIcon);
        } else {
            builder.setIcon(android.R.drawable.ic_dialog_alert);
        }

        builder.setTitle("BilInfo Kamera");

        builder.setMessage("Det ser ut til at du ikke har installert den nødvendige modulen (BilInfo Kamera), vil du installere det nå?")
                .setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        Uri uri = Uri.parse("market://details?id=" + NummerPladeScanApp);
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        goToMarket.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            mContext.startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(mContext, "Error Launch Google Play", Toast.LENGTH_LONG).show();
                        }
                        dialog.cancel();
                    }
                }).setNegativeButton("Anuller", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog dialogExitApp = builder.create();
        dialogExitApp.show();
    }

    /**
     * Downloads an image off the UI thread and sets it on the given ImageView once done.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap image = null;
            try {
                // Any failure is printed and leaves the bitmap null.
                InputStream in = new URL(urldisplay).openStream();
                image = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return image;
        }

        /**
         * Runs on the UI thread; a null result clears the image view.
         */
        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }

}
