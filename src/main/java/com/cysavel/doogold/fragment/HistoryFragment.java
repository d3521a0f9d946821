/*
 * Downloads two pages of a gold price history table, caches each as a private text file, then
 * parses the cached HTML into rows for a list. DownloadText runs off the UI thread and calls
 * getTextFromUrl for each page, but only when online; it then always reads both files back, so a
 * failed or skipped download falls back to the last saved copy. Parsed dates, prices and spot
 * values collect in parallel lists, setPriceChange derives each row's change from its neighbour,
 * and onPostExecute binds the rows to the ListView and stops both progress indicators. A task
 * starts when the view is created, on swipe-to-refresh and from the refresh menu item.
 */
package com.cysavel.doogold.fragment;

import android.content.Context;
import android.net.ConnectivityManager;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.cysavel.doogold.R;
import com.cysavel.doogold.adapter.HistoryListAdapter;
import com.cysavel.doogold.model.HistoryListModel;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Objects;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HistoryFragment extends Fragment {

    // History listview variable
    private ProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;
    private ListView lvHistory;
    /**
     * Shared by the UI thread and DownloadText's background thread through isOnline.
     */
    private ConnectivityManager connectivityManager;

    /**
     * The arguments bundle is always empty; the fragment reads nothing from it.
     */
    public static HistoryFragment newInstance() {
        Bundle args = new Bundle();
        HistoryFragment fragment = new HistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initView(View view) {
        refreshLayout = view.findViewById(R.id.refreshLayout);
        progressBar = view.findViewById(R.id.progressBar);
        lvHistory = view.findViewById(R.id.lvHistory);
        // requireNonNull throws if the fragment is not attached to an activity.
        connectivityManager = (ConnectivityManager) Objects.requireNonNull(getActivity()).getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        initView(view);
        // Must follow initView, because it configures the refreshLayout found there.
        setupView();

        setHasOptionsMenu(true);

        // Run History downloader
        new DownloadText().execute();
        return view;
    }

    private void setupView() {
        TypedValue typedValue = new TypedValue();
        // Resolves the theme's colorPrimary so the refresh spinner takes the theme colour.
        Objects.requireNonNull(getActivity()).getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        int primaryColor = typedValue.data;
        refreshLayout.setColorSchemeColors(primaryColor);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isOnline()) {
                    // Run History downloader
                    new DownloadText().execute();
                } else {
                    Toast.makeText(getActivity(), "โปรดตรวจสอบการเชื่อมต่อ", Toast.LENGTH_SHORT).show();
                    // No task is started here, so the spinner is stopped directly; otherwise
                    // onPostExecute would stop it.
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.refresh, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // action with ID action_refresh was selected
            case R.id.action_refresh:
                // Run History downloader
                new DownloadText().execute();
                // Returning true marks the item as handled. This path skips the isOnline check,
                // but doInBackground still skips the download when offline.
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    // Check network connection
    public boolean isOnline() {
        // Counts a network that is still connecting as online.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    // History downloader
    public class DownloadText extends AsyncTask<Void, Void, Void> {
        /**
         * The four numbered lists hold one file's raw columns and are cleared for each file. The
         * date, price, spot and change lists accumulate across both files, so page 0's rows come
         * before page 1's.
         */
        ArrayList<String> goldList1 = new ArrayList<>();
        ArrayList<String> goldList2 = new ArrayList<>();
        ArrayList<String> goldList3 = new ArrayList<>();
        ArrayList<String> goldList4 = new ArrayList<>();
        ArrayList<String> goldListDate = new ArrayList<>();
        ArrayList<String> goldListPrice = new ArrayList<>();
        ArrayList<String> goldListSpot = new ArrayList<>();
        ArrayList<String> goldListChange = new ArrayList<>();
        /**
         * Built in doInBackground and read in onPostExecute, which runs after it.
         */
        HistoryListModel[] histories;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Download the files
            if (isOnline()) {
                // Page 0 and page 1 map to offsets 0 and 20 and to files gold_history_0.txt and
                // gold_history_1.txt.
                getTextFromUrl(0);
                getTextFromUrl(1);
            }
            // Read text from 2 files
            addArrayFromFile(0);
            addArrayFromFile(1);
            // Must run after both files are read, because it pairs each price with the next row's
            // price, including across the page boundary.
            setPriceChange();
            // Add new value to array
            histories = new HistoryListModel[goldListDate.size()];
            try {
                for (int i = 0; i < goldListDate.size(); i++) {
                    histories[i] = new HistoryListModel(goldListDate.get(i),
                            goldListChange.get(i),
                            goldListSpot.get(i));
                }
            } catch (Exception ex) {
                // A failure leaves the remaining array slots null.
                Log.d("Exception", ex.toString());
            }
            return null;
        }

        // Add data to array
        private void addArrayFromFile(int filecount) {
            goldList1.clear();
            goldList2.clear();
            goldList3.clear();
            goldList4.clear();

            try {
                // Load the saved file
                String result = readFromTextFile("gold_history_" + filecount + ".txt");
                // Extract table cells from html string
                Document doc = Jsoup.parse(result);
                // td:eq(n) matches the cell at zero-based index n in each table row, so each
                // select yields one column.
                Elements tds1 = doc.select("table tr td:eq(0)");
                Elements tds2 = doc.select("table tr td:eq(1)");
                Elements tds3 = doc.select("table tr td:eq(2)");
                Elements tds4 = doc.select("table tr td:eq(3)");
                for (Element td : tds1) {
                    goldList1.add(td.text());
                }
                for (Element td : tds2) {
                    goldList2.add(td.text());
                }
                for (Element td : tds3) {
                    goldList3.add(td.text());
                }
                for (Element td : tds4) {
                    goldList4.add(td.text());
                }

                // Remove table header
                goldList1.remove(0);
                goldList2.remove(0);
                goldList3.remove(0);
                goldList4.remove(0);
                String str;
                // Rows are counted by the first column; the other columns are read at the same
                // index.
                for (int i = 0; i < goldList1.size(); i++) {
                    // Puts a line break after the year, e.g. "3 Mar 2019 10:30" becomes "3 Mar
                    // 2019\n10:30". Only the years 2016 to 2021 are handled; other dates stay on
                    // one line.
                    str = goldList1.get(i).replace("2016 ", "2016\n");
                    str = str.replace("2017 ", "2017\n");
                    str = str.replace("2018 ", "2018\n");
                    str = str.replace("2019 ", "2019\n");
                    str = str.replace("2020 ", "2020\n");
                    str = str.replace("2021 ", "2021\n");
                    goldListDate.add(str);

                    // The slash is the separator that setPriceChange splits on.
                    str = goldList2.get(i).replace("-", "/");
                    goldListPrice.add(str);

                    // Joins the third and fourth columns on two lines, with the baht sign before
                    // the second value.
                    str = goldList3.get(i) + "\n฿" + goldList4.get(i);
                    goldListSpot.add(str);
                }
            } catch (Exception ex) {
                // If the file is missing or has no table, removing the header throws, and this
                // catch leaves that file contributing no rows.
                Log.d("Exception", "addArrayFromFile: ");
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            // set adapter for listview
            HistoryListAdapter adapter = new HistoryListAdapter(lvHistory.getContext(), R.layout.listview_history, histories);
            // Runs on the UI thread, so the views can be touched here.
            lvHistory.setAdapter(adapter);
            progressBar.setVisibility(View.GONE);
            // Stops the swipe spinner whichever way the task was started.
            refreshLayout.setRefreshing(false);
        }

        // Calculate price changed
        private void setPriceChange() {
            // With no prices, no change entries are added.
            if (goldListPrice.size() > 1) {
                for (int i = 0; i < goldListPrice.size() - 1; i++) {
                    // Row i is compared with row i + 1; only the part after the slash is used.
                    String[] currSplit = goldListPrice.get(i + 1).split("/");
                    String[] nextSplit = goldListPrice.get(i).split("/");
                    if (currSplit.length == 2 && nextSplit.length == 2) {
                        try {
                            String curr2Str = currSplit[1];
                            String next2Str = nextSplit[1];
                            curr2Str = curr2Str.replaceAll(" ", "");
                            next2Str = next2Str.replaceAll(" ", "");
                            // E.g. "20,400/20500" against "20,450/20450": the spaceless second
                            // parts give 20500 - 20450 = 50, stored as "20,400/20500\n(+50)". A
                            // zero or negative result gets no plus sign, e.g. "(-50)". A value
                            // that does not parse, such as one with a comma, gives "N/A".
                            int price = Integer.parseInt(next2Str) - Integer.parseInt(curr2Str);
                            if (price > 0) {
                                goldListChange.add(goldListPrice.get(i) + "\n(+" + price + ")");
                            } else {
                                goldListChange.add(goldListPrice.get(i) + "\n(" + price + ")");
                            }
                        } catch (Exception ex) {
                            goldListChange.add(goldListPrice.get(i) + "\nN/A");
                        }
                    } else {
                        goldListChange.add(goldListPrice.get(i) + "\nN/A");
                    }
                }
                // The last row has no following row to compare with, so its change is always N/A.
                goldListChange.add(goldListPrice.get(goldListPrice.size() - 1) + "\nN/A");
            } else if (goldListPrice.size() == 1) {
                goldListChange.add(goldListPrice.get(goldListPrice.size() - 1) + "\nN/A");
            }
        }
    }

    // Download page from website and save it to file
    public void getTextFromUrl(int selectpage) {
        try {
            // Each page is 20 rows further along than the previous one.
            URL url = new URL("http://taradthong.com/webadmin/price_list.php?offset=" + (selectpage * 20));
            String line;
            StringBuilder result = new StringBuilder();
            // The reader closes the network stream even if reading fails.
            try (BufferedReader input = new BufferedReader(new InputStreamReader(FirebasePerfUrlConnection.openStream(url), StandardCharsets.UTF_8))) {
                while ((line = input.readLine()) != null) {
                    result.append(line);
                    result.append("\n");
                }
            }
            String str = result.toString();
            // MODE_PRIVATE overwrites any earlier copy. On any failure above, the old file is
            // kept.
            writeToTextFile("gold_history_" + selectpage + ".txt", str);
        } catch (IOException e) {
            Log.e("IOException", "getTextFromUrl failed: " + e.toString());
        } catch (Exception ex) {
            Log.e("Exception", "getTextFromUrl failed: " + ex.toString());
        }
    }

    // Write text to file
    private void writeToTextFile(String filename, String sBody) {
        // getActivity is used without a null check; if the fragment has been detached, the
        // resulting exception is caught and logged.
        try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(getActivity().openFileOutput(filename, Context.MODE_PRIVATE)))
        {
            outputStreamWriter.write(sBody);
        }
        catch (Exception ex)
        {
            Log.e("Exception", "File write failed: " + ex.toString());
        }
    }

    // Read text from file
    private String readFromTextFile(String filename) {
        String ret = "";
        try
        {
            // Reads from the app's private storage, where writeToTextFile saved the page.
            InputStream inputStream = Objects.requireNonNull(getActivity()).openFileInput(filename);
            if ( inputStream != null )
            {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString;
                StringBuilder stringBuilder = new StringBuilder();
                while ( (receiveString = bufferedReader.readLine()) != null )
                {
                    // Lines are joined without separators, which is enough for Jsoup to parse the
                    // HTML.
                    stringBuilder.append(receiveString);
                }
                inputStream.close();
                ret = stringBuilder.toString();
            }
        }
        catch (FileNotFoundException e)
        {
            Log.e("login activity", "File not found: " + e.toString());
        }
        catch (IOException e)
        {
            Log.e("login activity", "Can not read file: " + e.toString());
        }
        catch (Exception ex)
        {
            Log.e("Exception", "Can not read file: " + ex.toString());
        }

        // Returns an empty string when the file cannot be read.
        return ret;
    }

}
