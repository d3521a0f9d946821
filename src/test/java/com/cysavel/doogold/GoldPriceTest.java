/*
 * Runs the price screens end to end under Robolectric, against feed files that FeedServer serves
 * from a fresh temporary folder. Each test writes the feeds it needs and starts MainActivity
 * through Feeds.startMain, which waits for the association screen's first download. It then checks
 * shown text, dialogs, toasts, started intents or SharedPreferences. A later writeTraders followed
 * by refresh changes what the next download reads, so one activity can run several cases.
 */
package com.cysavel.doogold;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;

import com.cysavel.doogold.app.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoldPriceTest {
    /**
     * Host-and-path key of the association JSON under the feed folder; the server answers the
     * app's request for that address with this file.
     */
    private static final String TRADERS = "price-feed.example/gold/goldtraders.json";
    private File feeds;
    private MainActivity activity;

    @Before
    public void serve() throws Exception {
        feeds = Feeds.serve();
    }

    /**
     * Only the change summary and the first buy price vary; the first sell (28,050.00), the second
     * pair and the update stamp stay fixed. Both arguments are pasted between quotes unescaped, so
     * neither may hold a double quote.
     */
    private void writeTraders(String change, String barBuy) throws Exception {
        Feeds.write(feeds, TRADERS, "{\"gold-price-change\": \"" + change + "\","
                + " \"gold-price-update\": \"08/06/2564 เวลา 15:25 น. (ครั้งที่ 2)\","
                + " \"gold-price-1-buy\": \"" + barBuy + "\", \"gold-price-1-sell\": \"28,050.00\","
                + " \"gold-price-2-buy\": \"27,446.92\", \"gold-price-2-sell\": \"28,550.00\"}");
    }

    private void start() throws Exception {
        activity = Feeds.startMain();
    }

    private void awaitDownload(String tag) throws Exception {
        Feeds.awaitDownload(activity, tag);
    }

    /**
     * Waits for the price screen to hide its progress bar, so the next assertion sees the newly
     * written feed and not the previous values.
     */
    private void refresh() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        awaitDownload("GoldTradersFragment");
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String priceChangeDialog() {
        activity.findViewById(R.id.btnPriceTag).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void associationPricesAreFetchedStoredAndShown() throws Exception {
        // Prices appear as written. The shown change is the last bracketed value of the summary,
        // -100 here and not +50. The update stamp gets a line break before its round marker, and
        // the first sell price is kept in the goldUpdate preferences.
        writeTraders("ครั้งที่ 1 [+50] ครั้งที่ 2 [-100]", "27,950.00");
        start();
        assertEquals("27,950.00", text(R.id.tvPrice1buy));
        assertEquals("28,050.00", text(R.id.tvPrice1sell));
        assertEquals("27,446.92", text(R.id.tvPrice2buy));
        assertEquals("28,550.00", text(R.id.tvPrice2sell));
        assertEquals("-100", text(R.id.tvPriceChange));
        assertTrue(text(R.id.tvPriceUpdate).endsWith("15:25 น. \n(ครั้งที่ 2)"));
        assertEquals("28,050.00", activity.getSharedPreferences("goldUpdate", 0).getString("gold1Sell", ""));
    }

    @Test
    public void offlineRefreshShowsMessageAndKeepsPrices() throws Exception {
        writeTraders("[+50]", "27,950.00");
        start();
        writeTraders("[+100]", "28,000.00");
        // With no active network the refresh must not download, so the values written just before
        // (28,000.00 and +100) must never appear; only the looper is idled, as no download is
        // awaited.
        shadowOf(activity.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("โปรดตรวจสอบการเชื่อมต่อ", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals("27,950.00", text(R.id.tvPrice1buy));
        assertEquals("+50", text(R.id.tvPriceChange));
    }

    @Test
    public void priceChangeDialogShowsEachRoundAndTotal() throws Exception {
        // The dialog lists each bracketed value on its own numbered line, then the total: +50 -
        // 100 + 150 = +100.
        writeTraders("ครั้งที่ 1 [+50] ครั้งที่ 2 [-100] ครั้งที่ 3 [+150]", "27,950.00");
        start();
        assertEquals("ครั้งที่ 1: +50 บาท\nครั้งที่ 2: -100 บาท\nครั้งที่ 3: +150 บาท\n\n"
                + "สรุปการเปลี่ยนแปลงราคา +100 บาท", priceChangeDialog());
    }

    @Test
    public void priceChangeSummaryParsing() throws Exception {
        // Round brackets alone are parsed (+50 - 20 = +30), but square ones win when both occur:
        // (+10) is dropped and +50 - 50 totals 0. A closed value before an unclosed one gives N/A
        // yet lists the closed one. A non-numeric value is shown as is, with the raw summary in
        // the dialog. No brackets gives N/A and the raw summary, while only an unclosed one gives
        // an empty list totalling 0.
        String[][] cases = {
                // summary, shown change, dialog
                {"ครั้งที่ 1 (+50) ครั้งที่ 2 (-20)", "-20",
                        "ครั้งที่ 1: +50 บาท\nครั้งที่ 2: -20 บาท\n\nสรุปการเปลี่ยนแปลงราคา +30 บาท"},
                {"(+10) [+50] [-50]", "-50", "ครั้งที่ 1: +50 บาท\nครั้งที่ 2: -50 บาท\n\nสรุปการเปลี่ยนแปลงราคา 0 บาท"},
                {"[-50] ครั้งที่ 2 [+100", "N/A", "ครั้งที่ 1: -50 บาท\n\nสรุปการเปลี่ยนแปลงราคา -50 บาท"},
                {"[+50] [ขึ้น]", "ขึ้น", "[+50] [ขึ้น]"},
                {"(+50) (ขึ้น)", "ขึ้น", "(+50) (ขึ้น)"},
                {"ราคาไม่เปลี่ยนแปลง", "N/A", "ราคาไม่เปลี่ยนแปลง"},
                {"ครั้งที่ 1 (+50", "N/A", "\nสรุปการเปลี่ยนแปลงราคา 0 บาท"},
        };
        writeTraders("[+50]", "27,950.00");
        start();
        for (String[] c : cases) {
            writeTraders(c[0], "27,950.00");
            refresh();
            // Passing the summary as the message names the failing case.
            assertEquals(c[0], c[1], text(R.id.tvPriceChange));
            assertEquals(c[0], c[2], priceChangeDialog());
        }
    }

    @Test
    public void shareSendsShownPrices() throws Exception {
        writeTraders("[+50] [-100]", "27,950.00");
        start();
        // The shared text starts with the first sell and buy prices and the shown change (-100,
        // the last bracketed value), and carries the update's round marker before the app hashtag.
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("text/plain", intent.getType());
        String body = intent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.startsWith("ราคาทองคำแท่ง ขาย 28,050.00 บาท, รับซื้อ 27,950.00 บาท, เปลี่ยนแปลง -100 บาท "));
        assertTrue(body, body.contains("(ครั้งที่ 2) #DooGold"));
    }

    @Test
    public void infoOpensAssociationPageInCustomTab() throws Exception {
        writeTraders("[+50]", "27,950.00");
        start();
        // The EXTRA_SESSION key, which CustomTabsIntent.Builder sets, shows the page was opened
        // through Custom Tabs.
        shadowOf(activity).clickMenuItem(R.id.action_info);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.goldtraders.or.th/", intent.getDataString());
        assertTrue(intent.hasExtra(CustomTabsIntent.EXTRA_SESSION));
    }

    @Test
    public void backupPricesFromXmlFeed() throws Exception {
        // The backup XML carries plain numbers: prices get thousands separators and two decimals
        // (27950 to 27,950.00, 1897.35 to 1,897.35), while changes and the exchange rate are shown
        // as sent.
        Feeds.write(feeds, "namchiang.com/GoldPriceToday.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<GoldPriceToday><buyprice>27950</buyprice><buypricechg>+50</buypricechg>"
                + "<saleprice>28050</saleprice><usdthb>31.16</usdthb><usdthbchg>-0.02</usdthbchg>"
                + "<goldspot>1897.35</goldspot><goldspotchg>+4.65</goldspotchg><update>08/06/21 15:26</update>"
                + "</GoldPriceToday>");
        start();
        activity.findViewById(R.id.rdoBackup).performClick();
        awaitDownload("GoldNamchiangFragment");
        assertEquals("27,950.00", text(R.id.tvNcGoldBuy));
        assertEquals("28,050.00", text(R.id.tvNcGoldSell));
        assertEquals("+50", text(R.id.tvNcGoldChange));
        assertEquals("1,897.35", text(R.id.tvNcGoldSpot));
        assertEquals("+4.65", text(R.id.tvNcGoldSpotChange));
        assertEquals("31.16", text(R.id.tvNcCurrency));
        assertEquals("-0.02", text(R.id.tvNcCurrencyChange));
        assertTrue(text(R.id.tvNcGoldUpdate).endsWith(" 08/06/21 15:26"));
    }

    // A failed first download (404, or a body that can't be read) keeps each screen's stored prices.
    @Test
    public void failedDownloadsKeepStoredPrices() throws Exception {
        // Seeds a stored buy price for all three screens before the first start, through the
        // application's preferences files.
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("goldUpdate", 0).edit().putString("gold1Buy", "27,950.00").apply();
        app.getSharedPreferences("ncUpdate", 0).edit().putString("ncGoldBuy", "27950").apply();
        app.getSharedPreferences("gfUpdate", 0).edit().putString("gfGoldBuy", "32700.00").apply();
        // Only the world feed is written, cut off mid-object so it can't be parsed; the other two
        // feeds have no file.
        Feeds.write(feeds, "www.thaigold.info/RealTimeDataV2/gtdata_.txt", "[{\"name\":\"Update\"");
        start();
        assertEquals("27,950.00", text(R.id.tvPrice1buy));
        activity.findViewById(R.id.rdoBackup).performClick();
        awaitDownload("GoldNamchiangFragment");
        activity.findViewById(R.id.rdoWorld).performClick();
        awaitDownload("GoldFutureFragment");
        assertEquals("27950", app.getSharedPreferences("ncUpdate", 0).getString("ncGoldBuy", ""));
        assertEquals("32700.00", app.getSharedPreferences("gfUpdate", 0).getString("gfGoldBuy", ""));
    }

    // 1897.35 * 36.5 * 0.4729 = 32749.x: rounded down to 32700, not to the nearer 32750.
    @Test
    public void worldPricesAndEstimateRoundedDownToFifty() throws Exception {
        // GoldSpot and THB feed the estimate; Silver is present but not asserted, and the Update
        // entry is checked below only for month and year.
        Feeds.write(feeds, "www.thaigold.info/RealTimeDataV2/gtdata_.txt",
                "[{\"name\":\"Update\",\"bid\":1623140760},\n"
                        + "{\"name\":\"GoldSpot\",\"bid\":1897.35,\"diff\":\"+4.65\"},\n"
                        + "{\"name\":\"Silver\",\"bid\":27.92,\"diff\":\"+0.11\"},\n"
                        + "{\"name\":\"THB\",\"bid\":36.5,\"diff\":\"-0.02\"}]");
        start();
        activity.findViewById(R.id.rdoWorld).performClick();
        awaitDownload("GoldFutureFragment");
        // Buy is the rounded estimate and sell is 100 more (32,800.00); the rate is shown with two
        // decimals, 36.5 to 36.50.
        assertEquals("32,700.00", text(R.id.tvGfGoldBuy));
        assertEquals("32,800.00", text(R.id.tvGfGoldSell));
        assertEquals("1,897.35", text(R.id.tvGfGoldSpot));
        assertEquals("+4.65", text(R.id.tvGfGoldSpotChange));
        assertEquals("36.50", text(R.id.tvGfCurrency));
        assertEquals("-0.02", text(R.id.tvGfCurrencyChange));
        assertTrue(text(R.id.tvGfGoldUpdate).contains("/06/2021 "));
    }
}
