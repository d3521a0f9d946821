/*
 * Covers the news list from two RSS sources and its offline cached copy, the detail screen's HTML
 * and info link, and the chart tab's two pages and tapped-link handling. Each feed holds a single
 * item built by rss(), and first() reads that item's title from the list adapter. open(), shared
 * with HistoryTest, waits for no download, so callers poll with Feeds.waitUntil.
 */
package com.cysavel.doogold;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ListView;

import com.cysavel.doogold.activity.NewsDetailActivity;
import com.cysavel.doogold.app.MainActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news list and detail (jobs 14, 15) and the chart page (job 16). */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /** Starts MainActivity and switches the bottom bar to a tab. */
    static MainActivity open(int tab) {
        // Unlike Feeds.startMain, no progress bar is awaited here.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(tab);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String rss(String title, String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\">"
                + "<channel><title>feed</title><item><title>" + title + "</title><link>https://www.gold.in.th/n1/</link>"
                + "<content:encoded><![CDATA[" + body + "]]></content:encoded></item></channel></rss>\n";
    }

    /**
     * Returns "" while the adapter is missing or empty, so waitUntil can poll before the first
     * download without failing.
     */
    private static String first(ListView list) {
        return list.getAdapter() == null || list.getAdapter().getCount() == 0 ? "" : (String) list.getAdapter().getItem(0);
    }

    @Test
    public void newsListFromBothSourcesAndCachedCopyOffline() throws Exception {
        File feeds = Feeds.serve();
        Feeds.write(feeds, "www.gold.in.th/feed", rss("ทองขึ้น 50", "<p>a</p>"));
        Feeds.write(feeds, "www.goldresearchcenter.com/feed", rss("บทวิเคราะห์ทอง", "<p>b</p>"));
        MainActivity activity = open(R.id.navigation_news);
        ListView list = activity.findViewById(R.id.listViewNews);
        Feeds.waitUntil(() -> first(list).equals("ทองขึ้น 50"));
        activity.findViewById(R.id.rdoGoldResearch).performClick();
        Feeds.waitUntil(() -> first(list).equals("บทวิเคราะห์ทอง"));

        // With no network the newly written item must not load; switching back to the first source
        // shows the earlier single-item list from the cached copy.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Feeds.write(feeds, "www.gold.in.th/feed", rss("ข่าวใหม่", "<p>c</p>"));
        activity.findViewById(R.id.rdoGoldTH).performClick();
        Feeds.waitUntil(() -> first(list).equals("ทองขึ้น 50"));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void newsDetailShowsHtmlAndInfoOpensLink() throws Exception {
        Feeds.write(Feeds.serve(), "www.gold.in.th/feed", rss("ข่าวทอง", "<p>ราคา <b>28,050</b> exness.com</p>"));
        MainActivity activity = open(R.id.navigation_news);
        ListView list = activity.findViewById(R.id.listViewNews);
        Feeds.waitUntil(() -> first(list).equals("ข่าวทอง"));
        // The tap starts NewsDetailActivity, which the test then builds with that same intent.
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), intent.getComponent().getClassName());

        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        assertEquals("ข่าวทอง", detail.getTitle().toString());
        // The body is wrapped in a body element styled for larger text and images no wider than
        // the screen, and one domain name in it is stripped.
        String html = shadowOf((WebView) detail.findViewById(R.id.wvDetail)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<body><p>ราคา <b>28,050</b> </p></body>"));
        assertFalse(html.contains("exness.com"));
        assertTrue(html, html.contains("font-size:120%;") && html.contains("max-width: 100%;"));
        shadowOf(detail).clickMenuItem(R.id.action_info);
        assertEquals("https://www.gold.in.th/n1/", shadowOf(detail).getNextStartedActivity().getDataString());
    }

    @Test
    public void chartAndIdeasPagesAndTappedLinkOpensCustomTab() {
        MainActivity activity = open(R.id.navigation_chart);
        WebView web = activity.findViewById(R.id.wvChart);
        String link = "https://www.kitco.com/images/live/gold.gif";
        // The chart tab loads inline HTML whose anchor points at a chart image; the ideas button
        // loads a page URL instead.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<a href=\"" + link + "\">"));
        activity.findViewById(R.id.rdoIdeas).performClick();
        assertEquals("https://th.tradingview.com/symbols/XAUUSD/ideas/", shadowOf(web).getLastLoadedUrl());

        // The dynamic proxy answers every WebResourceRequest method with the link's Uri, which
        // covers getUrl. The client must claim the tap and open the link with ACTION_VIEW.
        WebResourceRequest tap = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(link));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, tap));
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals(link, tab.getDataString());
    }
}
