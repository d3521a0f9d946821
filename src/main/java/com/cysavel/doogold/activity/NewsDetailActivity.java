/*
 * Shows one news item passed in through the launching Intent: the title becomes the screen title,
 * the HTML description is filtered and wrapped in a styled page shown in a WebView, and the link
 * opens in a Custom Tab from the options menu. onCreate binds the views and attaches the WebView
 * client before loadNews runs, because loadNews writes into wvDetail and the client drives the
 * progress bar and refresh spinner. A swipe-to-refresh gesture reruns loadNews on the stored
 * description. A banner ad is requested on creation and an event string is posted on the shared
 * bus.
 */
package com.cysavel.doogold.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.cysavel.doogold.R;
import com.cysavel.doogold.app.BusProvider;

public class NewsDetailActivity extends AppCompatActivity {
    private SwipeRefreshLayout refreshLayout;
    private ProgressBar progressBar;

    private WebView wvDetail;
    private String strTitle, strDesc, strLink;

    private AdView admobBannerNewsDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        //Find View
        initView();
        //Setup View
        setupView();

        // The three extras are kept in fields because refresh and the info menu use them again
        // after onCreate has returned.
        strTitle = getIntent().getStringExtra("title");
        strDesc = getIntent().getStringExtra("desc");
        strLink = getIntent().getStringExtra("link");

        setTitle(strTitle);

        loadNews();

        // Load banner Ads
        loadBannerAds();

        // Show Full Screen Ads
        BusProvider.getInstance().post("show-full-ads");
    }

    /**
     * Edits strDesc in place before rendering. Two domain strings and a loader image path are
     * blanked, and fixed widths, heights and a viewBox are zeroed. No replacement text contains
     * its own search text, so running this again on a refresh leaves the string unchanged.
     */
    private void loadNews() {
        strDesc = strDesc.replace("exness.com", "");
        strDesc = strDesc.replace("iqoption.com", "");

        strDesc = strDesc.replace("width: 330px; height: 600px", "width: 0px; height: 0px");
        strDesc = strDesc.replace("viewBox=\"0 0 512 512\"", "viewBox=\"0 0 0 0\"");
        strDesc = strDesc.replace("width=\"1200\" height=\"628\"", "width=\"0\" height=\"0\"");

        strDesc = strDesc.replace("plugins/page-views-count/ajax-loader.gif", "");

        final String mimeType = "text/html";
        final String encoding = "utf-8";
        String htmlText = strDesc;

        // Wraps the description in a full HTML page. The viewport meta sizes it to the device, the
        // stylesheet pads and greys the body text, and the img rule caps images at 100% width so
        // wide pictures scale down instead of scrolling sideways.
        String myData = "<!DOCTYPE HTML><html lang=\"en-US\">\n" +
                new StringBuilder()
                        .append("<head>\n")
                        .append("<meta charset=\"UTF-8\">\n")
                        .append("<meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0;\" />")
                        .append("<style type=\"text/css\">\n")
                        .append("html, body {color:#686868; margin:0px; padding:10px; font-size:120%; }\n")
                        .append("body {}\n")
                        .append("#name {color:#7C4DFF; font-weight:bold; text-align:center;}\n")
                        .append("#topic {color:#6889FF; font-weight:bold; text-align:center;}\n")
                        .append("img { max-width: 100%; width:auto; height: auto;}")
                        .append("</style>")
                        .append("\n<title>DooGold</title>\n" +
                                "</head>")
                        .toString() +
                "\n<body>" + htmlText + "</body>\n" +
                "</html>";
        // With a null base URL, relative links and images in the description have no site to
        // resolve against. The utf-8 argument matches the UTF-8 meta charset in the head.
        wvDetail.loadDataWithBaseURL(null,myData, mimeType, encoding, null);
    }

    private void initView() {
        refreshLayout = findViewById(R.id.refreshLayout);
        progressBar = findViewById(R.id.progressBar);
        wvDetail = findViewById(R.id.wvDetail);
        admobBannerNewsDetail = findViewById(R.id.admobBannerNewsDetail);
    }

    private void setupView() {
        // onPageStarted and onPageFinished bracket every load, refreshes included, so the progress
        // bar and the refresh spinner are cleared only once the page has finished.
        wvDetail.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
            }
        });

        // colorPrimary is resolved from the current theme with references followed, and its data
        // field becomes the spinner colour. The info menu repeats the same lookup for the tab
        // toolbar.
        final TypedValue typedValueRefresh = new TypedValue();
        this.getTheme().resolveAttribute(R.attr.colorPrimary, typedValueRefresh, true);
        final int colorRefresh = typedValueRefresh.data;
        // Configure the refreshing colors
        refreshLayout.setColorSchemeColors(colorRefresh);
        // Refreshing re-renders the cached description; nothing new is fetched.
        refreshLayout.setOnRefreshListener(() -> loadNews());
    }

    private void loadBannerAds() {
        AdRequest adRequest = new AdRequest.Builder().build();
        admobBannerNewsDetail.loadAd(adRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Opens strLink in a Custom Tab styled with the theme colour, slide animations and a
        // back-arrow close icon.
        if (id == R.id.action_info) {
            final TypedValue typedValue = new TypedValue();
            this.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
            final int color = typedValue.data;

            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setShowTitle(true);
            builder.setToolbarColor(color);
            builder.setStartAnimations(this, R.anim.slide_in_right, R.anim.slide_out_left);
            builder.setExitAnimations(this, R.anim.slide_in_left, R.anim.slide_out_right);
            builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_arrow_back));
            CustomTabsIntent customTabsIntent = builder.build();
            Uri uri = Uri.parse(strLink);
            customTabsIntent.launchUrl(NewsDetailActivity.this, uri);
            return true;
        } else if (id == android.R.id.home) {
            // The up arrow goes through onBackPressed so it gets the same exit animation.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse slide of the one used when screens are opened.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

}
