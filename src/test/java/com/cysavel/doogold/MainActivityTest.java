/*
 * Drives MainActivity's navigation: bottom bar switching, which tabs request banners, the language
 * dialog, drawer links, launching an installed sister app, the interstitial request and exiting on
 * a double back press. Every test first serves an empty feed folder, so the startup download finds
 * no feed files. Drawer items are driven by calling onNavigationItemSelected directly, and started
 * intents are read from the shadow activity.
 */
package com.cysavel.doogold;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.cysavel.doogold.app.BusProvider;
import com.cysavel.doogold.app.MainActivity;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Replaced on each start; the language test starts twice, and its later steps use the second
     * activity.
     */
    private MainActivity activity;

    @Before
    public void serve() throws Exception {
        Feeds.serve();
    }

    private MainActivity start() throws Exception {
        activity = Feeds.startMain();
        return activity;
    }

    private Fragment await(String tag) throws Exception {
        return Feeds.awaitDownload(activity, tag);
    }

    /**
     * Selects the item through the activity's listener without opening the drawer, then idles the
     * main looper so posted work such as dialogs and activity starts has happened.
     */
    private void drawer(int id) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Does not idle; callers follow with await, which idles before looking up the fragment.
     */
    private void tab(int id) {
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(id);
    }

    @Test
    public void opensOnAssociationPricesAndBottomBarSwitchesScreens() throws Exception {
        start();
        Fragment last = activity.getSupportFragmentManager().findFragmentByTag("GoldTradersFragment");
        assertTrue(last.isVisible());
        // The walk ends back on the price screen; every switch must hide the kept previous
        // fragment, and the chat tab shows LoginFragment.
        int[] tabs = {R.id.navigation_news, R.id.navigation_chart, R.id.navigation_history,
                R.id.navigation_chat, R.id.navigation_price};
        String[] tags = {"NewsFragment", "ChartFragment", "HistoryFragment", "LoginFragment",
                "GoldTradersFragment"};
        for (int i = 0; i < tabs.length; i++) {
            tab(tabs[i]);
            Fragment shown = await(tags[i]);
            assertTrue(tags[i], shown.isVisible());
            assertTrue(tags[i], last.isHidden());
            last = shown;
        }
    }

    @Test
    public void bannersAreRequestedOnTheTabsThatShowThem() throws Exception {
        start();
        AdView home = activity.findViewById(R.id.admobBannerHome);
        AdView graph = activity.findViewById(R.id.admobBannerGhaph);
        AdView chat = activity.findViewById(R.id.admobBannerChatLogin);
        // Only the home banner loads on start; the chart tab then loads the graph banner and hides
        // the home one, and the news tab loads and shows the chat-login banner.
        assertTrue(home.isLoading());
        assertFalse(graph.isLoading());
        assertFalse(chat.isLoading());
        tab(R.id.navigation_chart);
        await("ChartFragment");
        assertTrue(graph.isLoading());
        assertEquals(View.VISIBLE, graph.getVisibility());
        assertEquals(View.GONE, home.getVisibility());
        tab(R.id.navigation_news);
        await("NewsFragment");
        assertTrue(chat.isLoading());
        assertEquals(View.VISIBLE, chat.getVisibility());
    }

    @Test
    public void languageChoiceShowsOnNextStart() throws Exception {
        start();
        assertEquals("สมาคมฯ", ((TextView) activity.findViewById(R.id.rdoGTA)).getText().toString());
        // The dialog's negative button stores "en" under lang in the default preferences and
        // finishes the activity; the second start reads it and shows the English radio label.
        drawer(R.id.nav_lang);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals("en", PreferenceManager.getDefaultSharedPreferences(activity).getString("lang", ""));
        start();
        assertEquals("Traders", ((TextView) activity.findViewById(R.id.rdoGTA)).getText().toString());
    }

    @Test
    public void drawerLinksOpenTheirPages() throws Exception {
        start();
        // Each row pairs a drawer item with the data URI it must open; the one with a package
        // scheme opens the app details settings, and every other one uses ACTION_VIEW.
        Object[][] links = {
                {R.id.nav_notifications, "package:com.cysavel.doogold"},
                {R.id.nav_rate_this_app, "market://details?id=com.cysavel.doogold"},
                {R.id.nav_more_apps, "market://developer?id=ExampleDeveloper"},
                {R.id.nav_gold_currency, "market://details?id=com.cysavel.doocurrency"},
                {R.id.nav_gold_stock, "market://details?id=com.cysavel.doostock"},
                {R.id.nav_lazada, "https://www.lazada.co.th//example_shop"},
                {R.id.nav_shopee, "https://shopee.co.th/example_shop"},
                {R.id.nav_facebook, "https://facebook.com/example_account"},
                {R.id.nav_twitter, "https://twitter.com/example_account"},
                {R.id.nav_instagram, "https://instagram.com/example_account"},
                {R.id.nav_tiktok, "https://tiktok.com/@example_account"},
                {R.id.nav_line, "https://line.me/R/ti/p/@example_line"},
        };
        for (Object[] link : links) {
            drawer((Integer) link[0]);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(link[1], intent.getDataString());
            assertEquals(link[1].toString().startsWith("package:")
                    ? Settings.ACTION_APPLICATION_DETAILS_SETTINGS : Intent.ACTION_VIEW, intent.getAction());
        }
        drawer(R.id.nav_feedback);
        // Feedback starts a chooser-style intent whose EXTRA_INTENT holds an ACTION_SEND mail
        // intent with a single recipient.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void installedSisterAppIsLaunched() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.cysavel.doostock");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.cysavel.doostock";
        info.activityInfo.name = "com.cysavel.doostock.MainActivity";
        start();
        // Registering the sister app's launcher after start and before the tap makes the gold
        // stock item launch it in a new task instead of opening its store page.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launcher, info);
        drawer(R.id.nav_gold_stock);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.cysavel.doostock", intent.getComponent().getPackageName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    // The real SDK never loads an interstitial here, so only the load request and the unchanged
    // timestamp after a "show-full-ads" event can be seen.
    @Test
    public void interstitialIsRequestedOnlyOutsideThe24HourWindow() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // With nothing stored under admobLast24h no interstitial is requested, while a stored "1"
        // makes the next start request one.
        assertFalse(interstitial(start()).isLoading());
        prefs.edit().putString("admobLast24h", "1").commit();
        assertTrue(interstitial(start()).isLoading());
        BusProvider.getInstance().post("show-full-ads");
        assertEquals("1", prefs.getString("admobLast24h", ""));
    }

    /**
     * Reads the private interstitial field by reflection, since no accessor is shown; renaming
     * that field breaks this helper.
     */
    private static InterstitialAd interstitial(MainActivity activity) throws Exception {
        Field field = MainActivity.class.getDeclaredField("interstitial");
        field.setAccessible(true);
        return (InterstitialAd) field.get(activity);
    }

    @Test
    public void secondBackPressWithinThreeSecondsExits() throws Exception {
        start();
        activity.onBackPressed();
        assertEquals("กดอีกครั้ง ถ้าต้องการออกจากแอพ", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Waiting 3 seconds closes the exit window, so the next press only warns again; a third
        // press straight after exits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
