/*
 * Builds a three-tab screen whose pages come from a PagerAdapter inside a ViewPager, and keeps the
 * tabs and the pager in step both ways. It sets the options menu for the selected tab, loads
 * banner and interstitial ads from preference settings, and offers a per-plate note dialog. Its
 * state is held in static fields set in onCreate: the context, the activity, preferences,
 * tabLayout and the menu. The static SetMenu and SetNote use that state, so onCreate must run
 * before either is called.
 */
package dk.quadero.vehicleinformationnorway;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import dk.quadero.vehicleinformationnorway.Bilinfo.Heftelser_Fragment;
import dk.quadero.vehicleinformationnorway.Bilinfo.Oplysninger_Fragment;

public class MainActivity extends AppCompatActivity
{
    /**
     * Assigned in onCreate and overwritten by each new instance, so static helpers and other
     * classes reach the most recently created activity.
     */
    public static AppCompatActivity mainActivity;
    public static Context mainContext;
    /**
     * Stays null until onCreateOptionsMenu runs; SetMenu checks for that before touching items.
     */
    private static Menu Menu; //Menubar
    public static TabLayout tabLayout;
    static SharedPreferences preferences;
    /**
     * Holds a key name for the active tab and is reset to empty on each onCreate. It changes only
     * when the tab listener fires, so it stays empty until a selection event arrives.
     */
    public static String TabNumberActiv = "";
    /**
     * True from onCreate or onResume until onPause or onDestroy.
     */
    public static Boolean MainActivityRunning = false;

    private boolean tab1 = false;
    private boolean tab2 = false;
    private boolean tab3 = false;
    private boolean tab4 = false;
    private boolean tab5 = false;

    static AdView mAdView;
    private static FrameLayout adContainerViewTabs;
    public static InterstitialAd mInterstitialAd; //Google

    private String NrPlate = "";

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below.
        setContentView(R.layout.activity_main_tabs); //Tabs
        mainContext = this;
        mainActivity = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        MainActivityRunning = true;
        TabNumberActiv = "";

        //ToolBar Titel, Back Arrow
        Toolbar toolbar = findViewById(R.id.tool_bar);
        if (toolbar != null)
        {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null)
            {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
        //END ToolBar

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mainContext);

        // The listener is empty, so nothing waits for initialization to finish before the ad loads
        // that follow.
        MobileAds.initialize(this, new OnInitializationCompleteListener()
        {
            @Override public void onInitializationComplete(InitializationStatus initializationStatus)
            {
            }
        });

        // The interstitial unit id comes from preferences, with a built-in default when the key is
        // absent.
        AdsHelper.InitBigAds(mainContext, preferences.getString("LinkInfoadUnitIdBig", "ca-app-pub-0000000000000000/0000000000"));

        //Init Tabs
        tabLayout = findViewById(R.id.tab_layout);
        // The order in which tabs are added fixes positions 0 to 2, which the listener,
        // onOptionsItemSelected and SetMenu all rely on.
        tabLayout.addTab(tabLayout.newTab().setText("Kjøretøy"));
        tabLayout.addTab(tabLayout.newTab().setText("Heftelser"));
        tabLayout.addTab(tabLayout.newTab().setText("Info"));

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        final ViewPager viewPager = findViewById(R.id.pager);
        final PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());

        viewPager.setAdapter(adapter);
        // A swipe updates the selected tab here, and the tab listener below moves the pager,
        // giving two-way sync.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override public void onTabSelected(TabLayout.Tab tab)
            {
                viewPager.setCurrentItem(tab.getPosition());
                // Selecting any tab other than the first clears the TrafikSynRapLog preference
                // flag.
                if (tab.getPosition() != 0)
                {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("TrafikSynRapLog", false);
                    editor.apply();
                }

                // Each position maps to a key name; for example, tapping "Heftelser" (position 1)
                // sets "BilInfoTrafik".
                if (tab.getPosition() == 0)
                {
                    TabNumberActiv = "BilInfoOverblik";
                }
                else if (tab.getPosition() == 1)
                {
                    TabNumberActiv = "BilInfoTrafik";
                }
                else if (tab.getPosition() == 2)
                {
                    TabNumberActiv = "BilInfoWebSkat";
                }
                else if (tab.getPosition() == 3)
                {
                    TabNumberActiv = "BilInfoWebBilBogen";
                }
                else if (tab.getPosition() == 4)
                {
                    TabNumberActiv = "BilInfoWebBiltorvet";
                }
                // Refreshes menu item visibility for the newly selected tab.
                SetMenu();
            }

            @Override public void onTabUnselected(TabLayout.Tab tab)
            {
            }

            @Override public void onTabReselected(TabLayout.Tab tab)
            {
            }
        });
        // With a limit equal to the tab count (3), every page stays alive, so fragments keep their
        // state when the user switches tabs.
        viewPager.setOffscreenPageLimit(tabLayout.getTabCount());

        //ADS
        if (BilInfoActivity.GlobalShowAds)
        {
            adContainerViewTabs = findViewById(R.id.ad_view_containerTabs);
            // Posting defers the banner load until the container's message queue runs, after the
            // current layout pass.
            adContainerViewTabs.post(new Runnable()
            {
                @Override public void run()
                {
                    AdsAdaptiveBanners.loadBanner(true, mainContext, mainActivity, mAdView, adContainerViewTabs, "ca-app-pub-0000000000000000/0000000000");
                }
            });
            // Shows the interstitial only when it is allowed for this session, enabled in
            // preferences, and the counter has reached the break count. For example, with break
            // count "4" and VisBigReklameCount 5, 4 <= 5 is true and the ad shows; with a count of
            // 3 it does not. A non-numeric break count makes parseInt throw.
            if (BilInfoActivity.VisBigReklame && preferences.getString("LinkInfoReklameBig", "true").equals("true") && Integer.parseInt(preferences.getString("LinkInfoReklameBigBreakeCount", "4")) <= preferences.getInt("VisBigReklameCount", 0))
            {
                // Clearing the flag and resetting the counter to 0 means counting starts over
                // before the next interstitial.
                BilInfoActivity.VisBigReklame = false;
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("VisBigReklameCount", 0);
                editor.apply();
                AdsHelper.ShowBigAds(mainActivity);
            }
        }
        //END ADS
    }

    @Override public boolean onCreateOptionsMenu(Menu menu)
    { //Menubar
        getMenuInflater().inflate(R.menu.menu_main_activity, menu);
        // Keeps the menu for SetMenu and applies visibility at once, so the first display matches
        // the current tab.
        Menu = menu;
        SetMenu();
        return true;
    }

    //Menubar
    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // After finishing, control still falls through to the checks below and to super.
            finish();
        }

        int id = item.getItemId();
        if (id == R.id.Refresh)
        {
            // Refresh reaches only the first two tabs' fragments through their static Refresh
            // methods; on the Info tab it does nothing.
            if (tabLayout.getSelectedTabPosition() == 0)
            {
                Oplysninger_Fragment.Refresh();
            }
            else if (tabLayout.getSelectedTabPosition() == 1)
            {
                Heftelser_Fragment.Refresh();
            }
        }

        else if (item.getItemId() == R.id.Note)
        {
            // The plate comes from the "NrPlate" preference, so an absent value gives an empty
            // title and the note key "BilNote".
            SetNote(preferences.getString("NrPlate", ""), mainContext, preferences);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Reloads the banner after a configuration change such as rotation, using a different ad
        // unit than onCreate. As in onCreate, only while ads are on.
        if (BilInfoActivity.GlobalShowAds)
        {
            adContainerViewTabs = findViewById(R.id.ad_view_containerTabs);
            adContainerViewTabs.post(new Runnable()
            {
                @Override public void run()
                {
                    AdsAdaptiveBanners.loadBanner(true, mainContext, mainActivity, mAdView, adContainerViewTabs,"ca-app-pub-0000000000000000/1111111111");
                }
            });
        }
    }

    @Override public void onPause()
    {
        MainActivityRunning = false;
        // These calls act on AdsHelper's own view, not on this class's mAdView.
        if (AdsHelper.mAdView != null)
        {
            AdsHelper.mAdView.pause();
        }
        super.onPause();
    }

    @Override public void onResume()
    {
        super.onResume();
        MainActivityRunning = true;
        if (AdsHelper.mAdView != null)
        {
            AdsHelper.mAdView.resume();
        }
    }

    @Override public void onDestroy()
    {
        MainActivityRunning = false;
        if (AdsHelper.mAdView != null)
        {
            AdsHelper.mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override public void onStart()
    {
        super.onStart();
    }

    @Override public void onStop()
    {
        super.onStop();
    }

    /**
     * Null until onCreate assigns it.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Shows a modal dialog for editing the note stored under the plate plus "BilNote". For plate
     * "AB12345" the key is "AB12345BilNote". Saving logs an analytics event and writes the text,
     * and cancelling discards it.
     */
    public static void SetNote(final String Nrplade, Context context, final SharedPreferences preferences)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Back presses and outside taps do not close the dialog, so only the two buttons can
        // dismiss it.
        builder.setCancelable(false);
        builder.setIcon(R.drawable.ic_content_edit_light);
        builder.setTitle(Nrplade);
        final EditText input = new EditText(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        input.setHint("Skriv notatene dine her.");
        if (!input.getText().equals(""))
        {
            input.setText(preferences.getString(Nrplade + "BilNote", ""));
        }
        LinearLayout linLayout = new LinearLayout(context);
        LinearLayout.LayoutParams linLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linLayout.setLayoutParams(linLayoutParam);
        linLayout.setOrientation(LinearLayout.VERTICAL);
        linLayout.addView(input);

        builder.setView(linLayout);
        builder.setPositiveButton("Lagre", new DialogInterface.OnClickListener()
        {
            @Override public void onClick(DialogInterface dialog, int which)
            {
                // The text is read when the button is pressed, so edits made in the dialog are
                // what get saved.
                String NewNote = input.getText().toString();
                Bundle params = new Bundle();
                params.putString("Nummerplade", Nrplade);
                params.putString("Text", NewNote);
                // The event carries both the plate and the full note text.
                mFirebaseAnalytics.logEvent("NoteToCar", params);

                SharedPreferences.Editor editor = preferences.edit();
                // An empty field is stored as an empty string rather than removing the key; apply
                // writes in the background.
                editor.putString(Nrplade + "BilNote", NewNote);
                editor.apply();
            }
        });

        builder.setNegativeButton("Anuller", new DialogInterface.OnClickListener()
        {
            @Override public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });
        builder.show();
    }

    //Menubar Visibel?
    public static void SetMenu()
    {
        // Every one of the three tabs hides item 0 and shows items 1 and 2. A position outside 0
        // to 2, such as -1 when no tab is selected, leaves the menu unchanged. Item indexes follow
        // the order in the menu resource.
        if (tabLayout.getSelectedTabPosition() == 0 && Menu != null)
        {
            Menu.getItem(0).setVisible(false);
            Menu.getItem(1).setVisible(true);
            Menu.getItem(2).setVisible(true);
        }
        else if (tabLayout.getSelectedTabPosition() == 1 && Menu != null)
        {
            Menu.getItem(0).setVisible(false);
            Menu.getItem(1).setVisible(true);
            Menu.getItem(2).setVisible(true);
        }
        else if (tabLayout.getSelectedTabPosition() == 2 && Menu != null)
        {
            Menu.getItem(0).setVisible(false);
            Menu.getItem(1).setVisible(true);
            Menu.getItem(2).setVisible(true);
        }
    }

}
