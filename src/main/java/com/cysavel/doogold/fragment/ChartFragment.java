/*
 * Shows gold charts in an embedded web view, switching between a locally built page of remote
 * chart images and a remote ideas page. The isUrl flag records which of the two is current. The
 * radio buttons set it, and view creation, swipe refresh and the menu refresh action all read it
 * to reload the same source. The web view client drives the progress bar, ends the swipe spinner
 * when a page finishes, and hands link navigations to a custom tab instead of following them in
 * place. Both the swipe colour and the tab toolbar colour come from the theme's primary colour.
 */
package com.cysavel.doogold.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cysavel.doogold.R;

import java.util.Objects;

public class ChartFragment extends Fragment {
    private WebView wvChart;
    private ProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;
    private RadioButton rdoChart, rdoIdeas;
    /**
     * Lives on the fragment rather than on the view, so a recreated view reloads whichever source
     * was chosen last. It starts on the chart page.
     */
    private Boolean isUrl = false;

    public static ChartFragment newInstance() {
        Bundle arg = new Bundle();
        ChartFragment fragment = new ChartFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    private void initView(View v) {
        // initial view
        refreshLayout = v.findViewById(R.id.refreshLayout);
        progressBar = v.findViewById(R.id.progressBar);
        wvChart = v.findViewById(R.id.wvChart);
        rdoChart = v.findViewById(R.id.rdoChart);
        rdoIdeas = v.findViewById(R.id.rdoIdeas);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // setupView must follow initView because it dereferences every bound view. The final load
        // needs the web view client already installed so the progress bar reacts to it.
        View v = inflater.inflate(R.layout.fragment_chart, container, false);

        // initial view
        initView(v);

        // setup view
        setupView();

        // enable the options menu of this fragment
        setHasOptionsMenu(true);

        // load data from website
        if (!isUrl) loadWebContent();
        else loadWebUrl();
        return v;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupView() {
        // JavaScript runs in whichever page is loaded, including the remote ideas page.
        wvChart.getSettings().setJavaScriptEnabled(true);
        wvChart.setWebChromeClient(new WebChromeClient());
        wvChart.setWebViewClient(new WebViewClient() {
            // Shows the progress bar at each load. onPageFinished hides it and stops the swipe
            // spinner, so a reload started from the swipe, the menu or a radio button ends the
            // same way.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);

                refreshLayout.setRefreshing(false);
            }

            // Returning true keeps the web view on its current page while the target opens in a
            // custom tab. Older platforms call this string overload.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                openChromeCustomTabs(url);
                return true;
            }

            // Same handling for API 24 and later, where the platform passes a request object
            // instead of a string.
            @RequiresApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                openChromeCustomTabs(request.getUrl().toString());
                return true;
            }
        });

        // Each radio button sets the flag before loading, so later refreshes reload the same
        // source.
        rdoChart.setOnClickListener(v -> {
            isUrl = false;
            loadWebContent();
        });

        rdoIdeas.setOnClickListener(v -> {
            isUrl = true;
            loadWebUrl();
        });

        // set swipe to refresh color to primary color on themes
        TypedValue typedValue = new TypedValue();
        // Resolves the theme attribute, following references, and uses its raw data as the colour.
        // This needs an attached activity and throws otherwise.
        Objects.requireNonNull(getActivity()).getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        int color = typedValue.data;
        refreshLayout.setColorSchemeColors(color);

        refreshLayout.setOnRefreshListener(() -> {
            if (!isUrl) loadWebContent();
            else loadWebUrl();
        });
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Adds the refresh item handled in onOptionsItemSelected. It appears because onCreateView
        // enabled the options menu.
        inflater.inflate(R.menu.refresh, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // when refresh is pressed
        if (item.getItemId() == R.id.action_refresh) {
            // Reloads whichever source the flag selects, matching the swipe refresh.
            if (!isUrl) loadWebContent();
            else loadWebUrl();

            // Consumes the refresh item. Any other item falls through to the default handling.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void loadWebUrl() {
        wvChart.loadUrl("https://th.tradingview.com/symbols/XAUUSD/ideas/");
    }

    /**
     * Builds one HTML page of chart images, with the first two wrapped in links to their own
     * image. Tapping either goes through shouldOverrideUrlLoading and opens the full image in a
     * custom tab.
     */
    public void loadWebContent() {
        String linkGold1 = "https://www.kitco.com/images/live/gold.gif";
        String linkGold2 = "https://www.kitco.com/images/live/nygold.gif";
        String html = "<html><head><title>Chart</title></head><body style=\"background-color:rgb(255,255,255)\"><div align=\"center\">"
                + "<a href=\"" + linkGold1 + "\"><img style=\"height:auto; width:auto;max-width:100%;max-height:100%;\" " +
                "src=\"" + linkGold1 + "\" /></a><br><br>"
                + "<a href=\"" + linkGold2 + "\"><img style=\"height:auto; width:auto;max-width:100%;max-height:100%;\" " +
                "src=\"" + linkGold2 + "\" /></a><br><br>"
                + "<img src=\"http://www.kitconet.com/charts/metals/gold/t24_au_en_usoz_2.gif\" /><br><br>"
                + "<img src=\"http://www.kitconet.com/charts/metals/gold/tny_au_en_usoz_2.gif\" /><br><br>"
                + "<img src=\"https://www.kitco.com/LFgif/au0030lns.gif\" /><br><br>"
                + "<img src=\"https://www.kitco.com/LFgif/au0060lns.gif\" /><br><br>"
                + "<img src=\"https://www.kitco.com/LFgif/au0182nys.gif\" /><br><br>"
                + "<img src=\"https://www.kitco.com/LFgif/au0365nys.gif\" /><br><br>"
                + "<img src=\"https://www.kitco.com/LFgif/au1825nys.gif\" /><br><br>"
                + "<img src=\"https://www.kitco.com/LFgif/au3650nys.gif\" /><br><br>"
                + "<img src=\"http://www.24hgold.com/chartimages/Usdeur.png\" /><br><br>"
                + "<img src=\"http://www.24hgold.com/chartimages/Eurusd.png\" /><br><br>"
                + "<img src=\"http://www.kitconet.com/images/live/s_gold.gif\" /><br><br>"
                + "<img src=\"http://www.kitconet.com/images/live/s_silv.gif\" /><br><br>"
                + "<img src=\"http://www.kitconet.com/images/live/s_plat.gif\" /><br><br>"
                + "<img src=\"http://www.kitconet.com/images/live/s_plad.gif\" /><br><br>"
                + "<img style=\"height:auto; width:auto;max-width:100%;max-height:100%;\" " +
                "src=\"http://www.kitconet.com/images/sp_en_8.gif\" /><br><br>"
                + "</div></body></html>";

        // With a null base URL the page has no origin to resolve against, so every image address
        // in the HTML must be absolute.
        wvChart.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    /**
     * Opens url in a custom tab styled like the app: title shown, toolbar in the primary colour,
     * slide animations on open and close, and a back arrow as the close button.
     */
    private void openChromeCustomTabs(String url) {
        // set primary color to chrome tab
        TypedValue typedValue = new TypedValue();
        // An attached activity is needed here and again for the animations and launch. A detached
        // fragment throws before anything opens.
        Objects.requireNonNull(getActivity()).getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        int color = typedValue.data;

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setShowTitle(true);
        builder.setToolbarColor(color);
        builder.setStartAnimations(getActivity(), R.anim.slide_in_right, R.anim.slide_out_left);
        builder.setExitAnimations(getActivity(), R.anim.slide_in_left, R.anim.slide_out_right);
        builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_arrow_back));
        CustomTabsIntent customTabsIntent = builder.build();

        // launch url in chrome custom tabs
        customTabsIntent.launchUrl(getActivity(), Uri.parse(url));
    }
}
