/*
 * Hosts the app's main screen: a toolbar with a side drawer, a bottom navigation bar, three banner
 * ad slots and a price-source radio group, above a container where content fragments are swapped.
 * Tab, drawer and radio selections all end in replaceFragmentContent, which hides the fragment
 * whose tag is kept in strCurrentFragment and adds or re-shows the requested one, so visited
 * fragments stay alive. Most content switches also call showFullAds, which uses isShowFullAds and
 * a timestamp in default shared preferences to show the interstitial at most once per 24 hours.
 * The saved language is applied in onCreate before inflation, and the activity listens on an Otto
 * bus from onCreate to onDestroy so other code can ask for the interstitial.
 */
package com.cysavel.doogold.app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.cysavel.doogold.BuildConfig;
import com.cysavel.doogold.R;
import com.cysavel.doogold.fragment.CalPriceFragment;
import com.cysavel.doogold.fragment.CalSpotFragment;
import com.cysavel.doogold.fragment.ChartFragment;
import com.cysavel.doogold.fragment.GoldFutureFragment;
import com.cysavel.doogold.fragment.GoldNamchiangFragment;
import com.cysavel.doogold.fragment.GoldTradersFragment;
import com.cysavel.doogold.fragment.HistoryFragment;
import com.cysavel.doogold.fragment.LoginFragment;
import com.cysavel.doogold.fragment.NewsFragment;
import com.squareup.otto.Subscribe;

import java.util.Locale;

import org.codechimp.apprater.AppRater;

/**
 * Acts as the drawer's own item listener, registered in initToolbarNavDrawer, so drawer taps
 * arrive in onNavigationItemSelected.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    private BottomNavigationView navigation;
    /**
     * Three banner slots share the screen; each tab handler makes one of them visible and hides
     * the other two.
     */
    private AdView admobBannerHome;
    private AdView admobBannerGhaph;
    private AdView admobBannerChatLogin;
    private RadioGroup rdoPriceGroup;
    private RadioButton rdoGTA, rdoBackup, rdoWorld;

    /**
     * One-shot flags: each starts true and is cleared the first time its ad is requested, so each
     * ad request runs at most once per activity instance; the graph flag is shared by the chart
     * and history tabs.
     */
    private boolean isAdMobFullLoad = true;
    private boolean isAdMobBannerGhaph = true;
    private boolean isAdMobBannerChatLogin = true;
    private InterstitialAd interstitial;
    /**
     * Set by the first back press and cleared by a delayed callback three seconds later; a second
     * back press while it is set exits.
     */
    private boolean isExit = false;
    /**
     * Tag of the fragment now shown; the initial value matches no added fragment, so the first
     * replaceFragmentContent call has nothing to hide.
     */
    private String strCurrentFragment = "Fragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // "lang" is written only by the language dialog in onNavigationItemSelected; until then
        // "th" is used.
        String langPref = settings.getString("lang", "th");
        // Apply the saved language before inflating the layout
        setLocale(langPref);
        setContentView(R.layout.activity_main);
        initToolbarNavDrawer();
        initView();
        setupView();
        AppRater.app_launched(this);
        // Only the home banner is requested at start; the graph and chat banners wait until a tab
        // that shows them is first opened.
        loadAds();
        // The interstitial is requested only during creation, and only if isShowFullAds allows it
        // at that moment.
        if (isAdMobFullLoad) {
            isAdMobFullLoad = false;
            loadFullAds();
        }

        // On recreation the FragmentManager restores the added fragments and
        // onRestoreInstanceState restores the tag, so the default price fragment is added only on
        // a fresh start.
        if (savedInstanceState == null) {
            replaceFragmentContent(GoldTradersFragment.newInstance(), "GoldTradersFragment");
        }
        // Registered last and unregistered in onDestroy, so busUpdate receives events only while
        // the views and interstitial it uses exist.
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void busUpdate(String strEvent) {
        if (strEvent.equals("show-full-ads"))
            showFullAds();
    }

    //////////////////////////////////////////////////////////////////////
    ///////////////////////// initToolbarNavDrawer ///////////////////////
    //////////////////////////////////////////////////////////////////////
    private void initToolbarNavDrawer() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle puts the drawer icon on the toolbar and opens or closes the drawer; syncState
        // matches the icon to the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    //////////////////////////////////////////////////////////////////////
    ///////////////////////////////// initView ///////////////////////////
    //////////////////////////////////////////////////////////////////////
    private void initView() {
        navigation = findViewById(R.id.navigation);
        admobBannerHome = findViewById(R.id.admobBannerHome);
        admobBannerGhaph = findViewById(R.id.admobBannerGhaph);
        admobBannerChatLogin = findViewById(R.id.admobBannerChatLogin);
        rdoPriceGroup = findViewById(R.id.rdoPriceGroup);
        rdoGTA = findViewById(R.id.rdoGTA);
        rdoBackup = findViewById(R.id.rdoBackup);
        rdoWorld = findViewById(R.id.rdoWorld);
    }

    //////////////////////////////////////////////////////////////////////
    ///////////////////////////////// setupView //////////////////////////
    //////////////////////////////////////////////////////////////////////
    private void setupView() {
        // FullAds
        interstitial = new InterstitialAd(this);
        // Created here but loaded only through loadFullAds in onCreate; showFullAds can display it
        // only after that load has finished.
        interstitial.setAdUnitId(getString(R.string.admob_ad_interstitial_id));

        BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
                = item -> {
            // Each tab picks the visible banner, shows the radio group only on the price tab,
            // loads its banner on first use, offers the interstitial and then swaps the fragment.
            // Returning true marks the tab selected; an unknown id returns false and leaves the
            // selection as it was.
            switch (item.getItemId()) {
                case R.id.navigation_price:
                    admobBannerHome.setVisibility(View.VISIBLE);
                    admobBannerGhaph.setVisibility(View.GONE);
                    admobBannerChatLogin.setVisibility(View.GONE);
                    rdoPriceGroup.setVisibility(View.VISIBLE);
                    showFullAds();
                    replaceFragmentContent(GoldTradersFragment.newInstance(), "GoldTradersFragment");
                    return true;
                case R.id.navigation_news:
                    admobBannerHome.setVisibility(View.GONE);
                    admobBannerGhaph.setVisibility(View.GONE);
                    admobBannerChatLogin.setVisibility(View.VISIBLE);
                    rdoPriceGroup.setVisibility(View.GONE);
                    // News and chat share the chat/login banner and this flag, so whichever is
                    // opened first loads it.
                    if (isAdMobBannerChatLogin) {
                        isAdMobBannerChatLogin = false;
                        loadAdsBannerChatLogin();
                    }
                    showFullAds();
                    replaceFragmentContent(NewsFragment.newInstance(), "NewsFragment");
                    return true;
                case R.id.navigation_chart:
                    admobBannerHome.setVisibility(View.GONE);
                    admobBannerGhaph.setVisibility(View.VISIBLE);
                    admobBannerChatLogin.setVisibility(View.GONE);
                    rdoPriceGroup.setVisibility(View.GONE);
                    // Chart and history share admobBannerGhaph and this flag, so whichever of the
                    // two is opened first loads the banner and the other reuses it.
                    if (isAdMobBannerGhaph) {
                        isAdMobBannerGhaph = false;
                        loadAdsBannerGraph();
                    }
                    showFullAds();
                    replaceFragmentContent(ChartFragment.newInstance(), "ChartFragment");
                    return true;
                case R.id.navigation_history:
                    admobBannerHome.setVisibility(View.GONE);
                    admobBannerGhaph.setVisibility(View.VISIBLE);
                    admobBannerChatLogin.setVisibility(View.GONE);
                    rdoPriceGroup.setVisibility(View.GONE);
                    if (isAdMobBannerGhaph) {
                        isAdMobBannerGhaph = false;
                        loadAdsBannerGraph();
                    }
                    showFullAds();
                    replaceFragmentContent(HistoryFragment.newInstance(), "HistoryFragment");
                    return true;
                case R.id.navigation_chat:
                    admobBannerHome.setVisibility(View.GONE);
                    admobBannerGhaph.setVisibility(View.GONE);
                    admobBannerChatLogin.setVisibility(View.VISIBLE);
                    rdoPriceGroup.setVisibility(View.GONE);
                    if (isAdMobBannerChatLogin) {
                        isAdMobBannerChatLogin = false;
                        loadAdsBannerChatLogin();
                    }
                    showFullAds();
                    replaceFragmentContent(LoginFragment.newInstance(), "LoginFragment");
                    return true;
            }
            return false;
        };
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // The radio buttons choose among three price sources inside the price tab; each click
        // offers the interstitial and swaps in the matching fragment by its tag.
        rdoGTA.setOnClickListener(v -> {
            showFullAds();
            replaceFragmentContent(GoldTradersFragment.newInstance(), "GoldTradersFragment");
        });
        rdoBackup.setOnClickListener(v -> {
            showFullAds();
            replaceFragmentContent(GoldNamchiangFragment.newInstance(), "GoldNamchiangFragment");
        });
        rdoWorld.setOnClickListener(v -> {
            showFullAds();
            replaceFragmentContent(GoldFutureFragment.newInstance(), "GoldFutureFragment");
        });
    }

    //////////////////////////////////////////////////////////////////////
    ///////////////////////////// loadAds ///////////////////////////
    //////////////////////////////////////////////////////////////////////
    private void loadAds() {
        // A default request with no extra options; each banner is given its own request.
        AdRequest adRequest = new AdRequest.Builder().build();
        admobBannerHome.loadAd(adRequest);
    }

    private void loadAdsBannerGraph() {
        AdRequest adRequest = new AdRequest.Builder().build();
        admobBannerGhaph.loadAd(adRequest);
    }

    private void loadAdsBannerChatLogin() {
        AdRequest adRequest = new AdRequest.Builder().build();
        admobBannerChatLogin.loadAd(adRequest);
    }

    //////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////// loadFullAds ///////
    //////////////////////////////////////////////////////////////////////
    private boolean isShowFullAds() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored value is the epoch time in milliseconds of the last shown interstitial, kept
        // as a string; the default "0" makes the difference exceed a day, so an ad is allowed
        // before any has been shown.
        String admobLast24h = prefs.getString("admobLast24h", "0");
        long tsLong = System.currentTimeMillis();

        // Example: last shown at T; at T + 3,600,000 (one hour) the difference is below 86,400,000
        // and this returns false; at T + 86,400,001 it returns true.
        if ((tsLong - Long.parseLong(admobLast24h)) > 86400000) {
            // 1 Days = 86400000
            return true;
        }
        return false;
    }

    private void loadFullAds() {
        // Skips even requesting the interstitial when one was shown within the last day.
        if (isShowFullAds()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);
        }
    }

    private void showFullAds() {
        if (isShowFullAds()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // Nothing happens if the ad has not finished loading; the timestamp is written only
            // after a real show, so a skipped show leaves the 24-hour window unchanged.
            if (interstitial.isLoaded()) {
                interstitial.show();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("admobLast24h", String.valueOf(System.currentTimeMillis()));
                editor.apply();
            }
        }
    }

    //////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////// onBackPressed ///
    //////////////////////////////////////////////////////////////////////
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer, and that press does not count toward exiting.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (isExit) {
                super.onBackPressed();
                finish();
            } else {
                Toast.makeText(
                        this,
                        "กดอีกครั้ง ถ้าต้องการออกจากแอพ",
                        Toast.LENGTH_SHORT
                ).show();
                isExit = true;
                // Clears the flag after 3000 ms, so two presses more than three seconds apart show
                // the toast again instead of exiting.
                new Handler().postDelayed(() -> isExit = false, 3 * 1000);
            }
        }
    }

    //////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////// replaceFragmentContent ///
    //////////////////////////////////////////////////////////////////////
    private void replaceFragmentContent(Fragment frg, String strCurrent) {
        // Fragments are added once and afterwards only hidden or shown, so each keeps its state
        // when the user returns to it.
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Hide last fragment
        Fragment lastFrg = fragmentManager.findFragmentByTag(strCurrentFragment);
        // Null when nothing has been shown yet, as on the first call with the initial tag.
        if (lastFrg != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.hide(lastFrg);
            fragmentTransaction.commit();
        }

        // Show requested fragment
        Fragment fragment = fragmentManager.findFragmentByTag(strCurrent);
        // Example: showing "NewsFragment" and asking for "ChartFragment" the first time hides News
        // and adds Chart under its tag; asking for "NewsFragment" again finds the hidden one and
        // shows it, and the new frg instance is not added. Asking for the current tag hides and
        // then shows the same fragment, so it ends visible.
        if (fragment == null) {
            // add fragment
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.vFragmentContent, frg, strCurrent);
            fragmentTransaction.show(frg);
            fragmentTransaction.commit();
        } else {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.show(fragment);
            fragmentTransaction.commit();
        }

        // Updated last so the next call hides this fragment.
        strCurrentFragment = strCurrent;
    }

    //////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////// setLocale ////////
    //////////////////////////////////////////////////////////////////////
    private void setLocale(String lang) {
        try {
            // Built from the stored code, "th" by default or "en" after the language dialog.
            Locale myLocale = new Locale(lang);
            Locale.setDefault(myLocale);
            Resources res = getResources();
            Configuration config = res.getConfiguration();
            // Only API levels above N use setLocale; N itself and older set the locale field
            // directly.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N)
                config.setLocale(myLocale);
            else
                config.locale = myLocale;
            createConfigurationContext(config);
            // Pushes the locale into this activity's resources so the following setContentView
            // inflates strings in that language.
            res.updateConfiguration(config, res.getDisplayMetrics());
        } catch (Exception e) {
        }
    }

    //////////////////////////////////////////////////////////////////////
    ////////////////////////////////////// onSaveInstanceState ///////////
    //////////////////////////////////////////////////////////////////////
    @Override
    protected void onSaveInstanceState(Bundle saveInstanceState) {
        super.onSaveInstanceState(saveInstanceState);
        // Saved so that after recreation replaceFragmentContent still knows which restored
        // fragment to hide.
        saveInstanceState.putString("fragment", strCurrentFragment);
    }

    //////////////////////////////////////////////////////////////////////
    ////////////////////////////////////// onRestoreInstanceState ////////
    //////////////////////////////////////////////////////////////////////
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, which has already skipped adding the default fragment because a
        // saved state exists.
        strCurrentFragment = savedInstanceState.getString("fragment");
    }

    //////////////////////////////////////////////////////////////////////
    //////////////////////////////////// onNavigationItemSelected ////////
    //////////////////////////////////////////////////////////////////////
    @Override
    @SuppressWarnings("StatementWithEmptyBody")
    public boolean onNavigationItemSelected(MenuItem item) {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The drawer closes for every item, including those that leave for another screen or app.
        drawer.closeDrawer(GravityCompat.START);

        int id = item.getItemId();

        if (id == R.id.nav_gold_price_gt) {
            // Also switches the bottom bar back to the price tab and shows it again after a
            // calculator item hid it; the lines below apply the price layout directly.
            navigation.setSelectedItemId(R.id.navigation_price);
            navigation.setVisibility(View.VISIBLE);
            admobBannerHome.setVisibility(View.VISIBLE);
            admobBannerGhaph.setVisibility(View.GONE);
            admobBannerChatLogin.setVisibility(View.GONE);
            rdoPriceGroup.setVisibility(View.VISIBLE);
            replaceFragmentContent(GoldTradersFragment.newInstance(), "GoldTradersFragment");
        } else if (id == R.id.nav_gold_cal_spot) {
            // The calculator screens hide the bottom bar and radio group and keep only the home
            // banner.
            navigation.setVisibility(View.GONE);
            admobBannerHome.setVisibility(View.VISIBLE);
            admobBannerGhaph.setVisibility(View.GONE);
            admobBannerChatLogin.setVisibility(View.GONE);
            rdoPriceGroup.setVisibility(View.GONE);
            showFullAds();
            replaceFragmentContent(CalSpotFragment.newInstance(), "CalSpotFragment");
        } else if (id == R.id.nav_gold_cal_price) {
            navigation.setVisibility(View.GONE);
            admobBannerHome.setVisibility(View.VISIBLE);
            admobBannerGhaph.setVisibility(View.GONE);
            admobBannerChatLogin.setVisibility(View.GONE);
            rdoPriceGroup.setVisibility(View.GONE);
            showFullAds();
            replaceFragmentContent(CalPriceFragment.newInstance(), "CalPriceFragment");
        } else if (id == R.id.nav_lang) {
            // Either button stores the language and finishes the activity; the new value takes
            // effect when setLocale reads it in the next onCreate. Closing the dialog any other
            // way leaves the setting unchanged.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.title_lang)
                    .setMessage(R.string.title_lang_restart)
                    .setPositiveButton(R.string.title_lang_th, (dialog, whichButton) -> {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("lang", "th");
                        editor.apply();
                        finish();
                    })
                    .setNegativeButton(R.string.title_lang_en, (dialog, whichButton) -> {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("lang", "en");
                        editor.apply();
                        finish();
                    })
                    .show();
        } else if (id == R.id.nav_notifications) {
            // Opens the system app details screen for this package, from which its notification
            // settings can be reached.
            Intent i = new Intent();
            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            i.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(i);
        } else if (id == R.id.nav_rate_this_app) {
            aboutRateApp();
        } else if (id == R.id.nav_more_apps) {
            aboutMoreApps();
        } else if (id == R.id.nav_feedback) {
            aboutFeedback();
        } else if (id == R.id.nav_gold_currency) {
            // Opens a related app when installed, otherwise its store page, through
            // openPackageName.
            openPackageName("com.cysavel.doocurrency");
        } else if (id == R.id.nav_gold_stock) {
            openPackageName("com.cysavel.doostock");
        } else if (id == R.id.nav_lazada) {
            // Each shop or social item opens its web address with ACTION_VIEW in whichever app
            // handles that URL.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.lazada.co.th//example_shop")));
        } else if (id == R.id.nav_shopee) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://shopee.co.th/example_shop")));
        } else if (id == R.id.nav_facebook) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://facebook.com/example_account")));
        } else if (id == R.id.nav_twitter) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/example_account")));
        } else if (id == R.id.nav_instagram) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/example_account")));
        } else if (id == R.id.nav_tiktok) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://tiktok.com/@example_account")));
        } else if (id == R.id.nav_line) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://line.me/R/ti/p/@example_line")));
        }

        // Returning true shows the tapped item as selected for every id, matched above or not.
        return true;
    }

    //////////////////////////////////////////////////////////////////////
    //////////////////////////////////////// openPackageName /////////////
    //////////////////////////////////////////////////////////////////////
    private void openPackageName(String package_name) {
        PackageManager manager = getPackageManager();
        // Null when the package is not installed or has no launchable activity.
        Intent i = manager.getLaunchIntentForPackage(package_name);
        if (i != null) {
            // NEW_TASK starts the other app in its own task instead of on top of this one.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else {
            // The market: scheme opens the store app; if no app handles it, the https store page
            // is opened instead.
            Uri uri = Uri.parse("market://details?id=" + package_name);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + package_name)));
            }
        }
    }


    //////////////////////////////////////////////////////////////////////
    ///////////////////////////////// aboutRateApp ///////////////////////
    //////////////////////////////////////////////////////////////////////
    private void aboutRateApp() {
        // Same store-then-web fallback as openPackageName, aimed at this app's own listing.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    //////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////// aboutMoreApps ///////////
    //////////////////////////////////////////////////////////////////////
    private void aboutMoreApps() {
        // Opens the developer's store listing with the same store-then-web fallback.
        Uri uri = Uri.parse("market://developer?id=ExampleDeveloper");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper")));
        }
    }

    //////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////// aboutFeedback ////////
    //////////////////////////////////////////////////////////////////////
    private void aboutFeedback() {
        final String AppName = getString(R.string.app_name);
        final String AppVersion = BuildConfig.VERSION_NAME;
        // Device and Android version go into the message body so feedback arrives with the
        // sender's device details.
        final String Device =
                String.format("Device Model: %s %s (%s)", Build.BRAND, Build.MODEL, Build.DEVICE);
        final String AndroidVersion =
                String.format(Locale.US, "Android Version: %s (%d)", Build.VERSION.RELEASE, Build.VERSION.SDK_INT);
        Intent i = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email.
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        i.putExtra(Intent.EXTRA_SUBJECT, AppName + " for Android [" + AppVersion + "]");
        // Ten leading line breaks leave room above the device details for the user's own text.
        i.putExtra(Intent.EXTRA_TEXT, String.format("\n\n\n\n\n\n\n\n\n\n%s\n%s", Device, AndroidVersion));
        try {
            // The chooser asks the user to pick a mail app each time; if no activity can take the
            // intent, a toast is shown instead.
            startActivity(Intent.createChooser(i, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    //////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////// openFacebook ///////
    //////////////////////////////////////////////////////////////////////
    private void openFacebook() {
        // Tries the app's own URI scheme first and falls back to the web address when no installed
        // app handles it.
        final String urlFb = "fb://page/000000000000000";
        Intent fbIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlFb));
        try {
            startActivity(fbIntent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://facebook.com/example_account")));
        }
    }

    //////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////// openTwitter //////
    //////////////////////////////////////////////////////////////////////
    private void openTwitter() {
        // Same app-scheme-then-web fallback as the method above.
        final String urlTwitter = "twitter://user?user_id=000000000000000000";
        Intent twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlTwitter));
        try {
            startActivity(twitterIntent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/example_account")));
        }
    }
}
