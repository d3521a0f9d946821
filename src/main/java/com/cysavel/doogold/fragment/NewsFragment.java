/*
 * Shows the headlines from one of two RSS feeds and opens a detail screen for the tapped item.
 * Every load runs a DownloadText task. When a network is active, getTextFromUrl first downloads
 * the feed at strNewsUrl and overwrites the private file strNewsFile. The task then parses that
 * file on every run, so an offline load shows the last saved copy. The radio buttons,
 * pull-to-refresh and the refresh menu item all start the task, and the radio buttons first switch
 * the URL and file pair, which the task reads from these shared fields when it runs.
 */
package com.cysavel.doogold.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.cysavel.doogold.R;
import com.cysavel.doogold.activity.NewsDetailActivity;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import nl.matshofman.saxrssreader.RssItem;
import nl.matshofman.saxrssreader.RssReader;

import org.xml.sax.SAXException;

public class NewsFragment extends Fragment {

    private RadioButton rdoGoldTH, rdoGoldResearch;
    private SwipeRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    private ListView lvNews;
    /**
     * strNewsUrl and strNewsFile always change together, and each feed keeps its own cache file,
     * so switching feeds offline still shows that feed's last saved copy.
     */
    private String strNewsUrl, strNewsFile;
    private ConnectivityManager connectivityManager;

    /**
     * Attaches an empty arguments bundle; nothing here reads arguments back.
     */
    public static NewsFragment newInstance() {
        Bundle args = new Bundle();
        NewsFragment fragment = new NewsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initView(View view) {
        rdoGoldTH = view.findViewById(R.id.rdoGoldTH);
        rdoGoldResearch = view.findViewById(R.id.rdoGoldResearch);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        progressBar = view.findViewById(R.id.progressBar);
        lvNews = view.findViewById(R.id.listViewNews);
        // requireNonNull throws if the fragment has no host activity; this runs from onCreateView,
        // while the fragment is attached.
        connectivityManager = (ConnectivityManager) Objects.requireNonNull(getActivity()).getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        // initView must run before setupView, which attaches listeners to the views found here.
        initView(view);
        setupView();
        setHasOptionsMenu(true);
        // The default feed is set before the first download, so the first task loads the first
        // radio button's feed.
        strNewsFile = "gold_news.txt";
        strNewsUrl = "https://www.gold.in.th/feed/";
        new DownloadText().execute();
        return view;
    }

    private void setupView() {
        rdoGoldTH.setSelected(true);
        rdoGoldTH.setOnClickListener(v -> {
            strNewsFile = "gold_news.txt";
            strNewsUrl = "https://www.gold.in.th/feed";
            new DownloadText().execute();
        });
        rdoGoldResearch.setOnClickListener(v -> {
            strNewsFile = "gold_research.txt";
            strNewsUrl = "https://www.goldresearchcenter.com/feed";
            new DownloadText().execute();
        });
        TypedValue typedValue = new TypedValue();
        // Resolves the theme's colorPrimary so the refresh spinner matches the app colors; passing
        // true follows attribute references down to the final color value.
        Objects.requireNonNull(getActivity()).getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        int color = typedValue.data;
        refreshLayout.setColorSchemeColors(color);
        refreshLayout.setOnRefreshListener(() -> {
            // Offline, no task starts, so the spinner has to be stopped here or it would keep
            // turning; the menu refresh below skips this check and lets the task fall back to the
            // cached file.
            if (isOnline()) {
                new DownloadText().execute();
            } else {
                Toast.makeText(getActivity(), "โปรดตรวจสอบการเชื่อมต่อ", Toast.LENGTH_SHORT).show();
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // This item appears only because onCreateView called setHasOptionsMenu(true).
        inflater.inflate(R.menu.refresh, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            new DownloadText().execute();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public boolean isOnline() {
        // getActiveNetworkInfo returns null when there is no active network;
        // isConnectedOrConnecting also counts a link that is still being set up as online.
        return connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    public class DownloadText extends AsyncTask<Void, Void, Void> {
        /**
         * Parallel lists: index i in each list holds the title, content and link of the same feed
         * item, and the click handler relies on this.
         */
        List<String> rssTitle, rssDesc, rssLink;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each run gets fresh lists, so a reload replaces the previous items rather than
            // appending to them.
            rssTitle = new ArrayList<String>();
            rssDesc = new ArrayList<String>();
            rssLink = new ArrayList<String>();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // If the download fails, the earlier file stays in place, so the parse below still
            // shows the last saved copy.
            if (isOnline()) {
                getTextFromUrl();
            }
            try {
                // A failed read or parse throws before the loop, which leaves all three lists
                // empty, so the list view is cleared.
                List<RssItem> rssItems = RssReader.read(readFromTextFile(strNewsFile)).getRssItems();
                for (RssItem rssItem : rssItems) {
                    rssTitle.add(rssItem.getTitle());
                    rssDesc.add(rssItem.getContent());
                    rssLink.add(rssItem.getLink());
                }
            } catch (IOException e) {
            } catch (SAXException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // This runs on the main thread, so it may touch the views; a new adapter over rssTitle
            // replaces whatever the previous run showed.
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(lvNews.getContext(), R.layout.listview_news, rssTitle);
            lvNews.setAdapter(arrayAdapter);
            lvNews.setOnItemClickListener((parent, view, position, id) -> {
                // position indexes all three parallel lists, so they must stay the same length.
                String title = rssTitle.get(position);
                String desc = rssDesc.get(position);
                String link = rssLink.get(position);
                Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("desc", desc);
                intent.putExtra("link", link);
                startActivity(intent);
                Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            });
            // Both loading indicators are cleared here, whichever control started the run.
            progressBar.setVisibility(View.GONE);
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Reads the whole response line by line and puts back the line breaks that readLine strips.
     * The file is written only after the full read succeeds, so any IOException skips the write
     * and keeps the previous copy.
     */
    public void getTextFromUrl() {
        try {
            URL url = new URL(strNewsUrl);
            String line;
            StringBuilder sb = new StringBuilder();
            try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(FirebasePerfUrlConnection.openStream(url)))) {
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line);
                    sb.append("\n");
                }
            }
            String content = sb.toString();
            writeToTextFile(strNewsFile, content);
        } catch (IOException ignored) {
        }
    }

    private void writeToTextFile(String path, String data) {
        // MODE_PRIVATE replaces any existing file of that name in the app's internal storage
        // rather than appending to it.
        try (FileOutputStream fOut = Objects.requireNonNull(getActivity()).openFileOutput(path, Context.MODE_PRIVATE);
             OutputStreamWriter outWriter = new OutputStreamWriter(fOut)) {
            outWriter.write(data);
        } catch (IOException e) {
            // Errors are only logged; the caller does not learn that the write failed.
            Log.e("Exception", "File write failed: " + e.toString());
        } catch (Exception e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * readLine strips line breaks, so each line gets its own back. Returns "" if the file is
     * missing or unreadable, e.g. a first run while offline.
     */
    private String readFromTextFile(String path) {
        String ret = "";
        try {
            InputStream inputStream = Objects.requireNonNull(getActivity()).openFileInput(path);
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();
                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                    stringBuilder.append("\n");
                }
                inputStream.close();
                ret = stringBuilder.toString();
                return ret;
            }
        } catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        } catch (Exception e) {
            Log.e("Exception", "Can not read file: " + e.toString());
        }
        return ret;
    }

    /**
     * Opens url in a Custom Tab styled with the theme's primary color, with slide animations on
     * entry and exit and a back-arrow close icon; getActivity() must be non-null here.
     */
    private void openChromeCustomTabs(final String url) {
        TypedValue typedValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        int color = typedValue.data;
        CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
        // set title and toolbar color
        intentBuilder.setShowTitle(true);
        intentBuilder.setToolbarColor(color);
        // set start and exit animations
        intentBuilder.setStartAnimations(getActivity(), R.anim.slide_in_right, R.anim.slide_out_left);
        intentBuilder.setExitAnimations(getActivity(), R.anim.slide_in_left, R.anim.slide_out_right);
        // close button
        intentBuilder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_arrow_back));
        // build custom tabs intent
        CustomTabsIntent customTabsIntent = intentBuilder.build();
        // launch the url
        customTabsIntent.launchUrl(getActivity(), Uri.parse(url));
    }
}
