/*
 * Shows gold buy and sell prices with their change, the spot price and an exchange rate read from
 * an XML feed, keeping each successful fetch in a private SharedPreferences file and drawing the
 * price views only from that file. When the view is created, the stored values appear at once. An
 * AsyncTask then downloads the XML on a worker thread, copies the text of known element names into
 * String fields and saves all eight values. Back on the main thread it redraws and hides the
 * progress indicators. Swipe-to-refresh and the refresh menu item start the same task, and the
 * fields only carry values from parsing to saving.
 */
package com.cysavel.doogold.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.cysavel.doogold.R;
import com.cysavel.doogold.app.BusProvider;

import java.io.IOException;
import java.io.StringReader;
import java.util.Locale;
import java.util.Objects;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import timber.log.Timber;

public class GoldNamchiangFragment extends Fragment {

    private TextView tvNcGoldBuy;
    private TextView tvNcGoldSell;
    private TextView tvNcGoldChange;
    private TextView tvNcGoldSpot;
    private TextView tvNcGoldSpotChange;
    private TextView tvNcCurrency;
    private TextView tvNcCurrencyChange;
    private TextView tvNcGoldUpdate;

    private String ncGoldBuy;
    private String ncGoldSell;
    private String ncGoldChange;
    private String ncGoldSpot;
    private String ncGoldSpotChange;
    private String ncCurrency;
    private String ncCurrencyChange;
    private String ncUpdate;

    /**
     * Preferences file "ncUpdate" is the only source updateUI reads, so it keeps the last
     * successful fetch across restarts.
     */
    private SharedPreferences prefConfigNcUpdate;

    private ProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;

    /**
     * The arguments bundle is empty because the fragment takes no parameters.
     */
    public static GoldNamchiangFragment newInstance() {
        Bundle args = new Bundle();
        GoldNamchiangFragment fragment = new GoldNamchiangFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must run before setupView and updateUI, which need refreshLayout and the preferences field,
     * and it requires an attached activity.
     */
    private void initView(View view) {
        refreshLayout = view.findViewById(R.id.refreshLayout);
        progressBar = view.findViewById(R.id.progressBar);
        tvNcGoldBuy = view.findViewById(R.id.tvNcGoldBuy);
        tvNcGoldSell = view.findViewById(R.id.tvNcGoldSell);
        tvNcGoldChange = view.findViewById(R.id.tvNcGoldChange);
        tvNcGoldSpot = view.findViewById(R.id.tvNcGoldSpot);
        tvNcGoldSpotChange = view.findViewById(R.id.tvNcGoldSpotChange);
        tvNcCurrency = view.findViewById(R.id.tvNcCurrency);
        tvNcCurrencyChange = view.findViewById(R.id.tvNcCurrencyChange);
        tvNcGoldUpdate = view.findViewById(R.id.tvNcGoldUpdate);

        prefConfigNcUpdate = Objects.requireNonNull(getActivity()).getSharedPreferences("ncUpdate", Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gold_namchiang, container, false);
        initView(view);
        setupView();
        setHasOptionsMenu(true);

        // Shows stored values before any download finishes; with nothing stored the views keep
        // their layout text.
        updateUI();

        // When offline no fetch starts and no message is shown.
        if (isOnline()) {
            new DownloadText().execute();
        }
        return view;
    }

    private void setupView() {
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, typedValue.data holds the theme's primary color value used for
        // the spinner.
        Objects.requireNonNull(getActivity()).getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        int color = typedValue.data;
        refreshLayout.setColorSchemeColors(color);

        // The "show-full-ads" event is posted before the network check. When offline the listener
        // stops the spinner itself, since no task will run to stop it.
        refreshLayout.setOnRefreshListener(() -> {
            BusProvider.getInstance().post("show-full-ads");
            if (isOnline()) {
                new DownloadText().execute();
            } else {
                Toast.makeText(getActivity(), "โปรดตรวจสอบการเชื่อมต่อ", Toast.LENGTH_SHORT).show();
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Inflate the menu items for use in the action bar
        menuInflater.inflate(R.menu.refresh, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // When offline the menu refresh does nothing beyond posting the ads event, with no toast,
        // and still consumes the click.
        if (id == R.id.action_refresh) {
            BusProvider.getInstance().post("show-full-ads");
            if (isOnline()) {
                new DownloadText().execute();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) Objects.requireNonNull(getActivity()).getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is active, which is checked before reading
        // its state.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * A blocking call meant for doInBackground. It returns "" on an unsuccessful response or an
     * IOException, and the caller checks for that before parsing.
     */
    public String getTextFromUrl() {
        String response = "";
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url("http://namchiang.com/GoldPriceToday.xml")
                .build();

        // Try-with-resources closes the response whether or not the body was read.
        try (Response httpResponse = FirebasePerfOkHttpClient.execute(client.newCall(request))) {
            if (httpResponse.isSuccessful()) {
                response = httpResponse.body().string();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * A non-static inner task using the fragment's views and fields. The pre and post steps run on
     * the main thread and doInBackground runs on a worker. Each refresh creates a new instance
     * because an AsyncTask executes only once.
     */
    public class DownloadText extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Hidden in onPostExecute, which runs after both success and failure because
            // doInBackground always returns normally.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Holds the name of the element whose text is expected next, or "N/A" after a closing
            // tag.
            String text = "N/A";

            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                // With namespaces on, getName returns the local name without a prefix, so matching
                // uses bare element names.
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();
                String response = getTextFromUrl();
                // A failed request gives "", which the parser reads as an empty document without
                // an error. Nothing is stored then either.
                if (response.isEmpty()) {
                    return null;
                }
                xpp.setInput(new StringReader(response));

                int eventType = xpp.getEventType();

                // Remember the current tag name and pick up the text inside it
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        text = xpp.getName();
                    }
                    // Resetting on a closing tag keeps text between elements out of the fields. In
                    // <buyprice>30100</buyprice>, the TEXT "30100" arrives while text is
                    // "buyprice" and goes to ncGoldBuy, and a newline after the closing tag
                    // arrives under "N/A" and matches nothing.
                    if (eventType == XmlPullParser.END_TAG) {
                        text = "N/A";
                    } else if (eventType == XmlPullParser.TEXT) {
                        // A repeated element overwrites the earlier value, so the last one wins.
                        // An element that never appears leaves its field as it was, from an
                        // earlier run or null on the first.
                        if (text.equals("buyprice")) {
                            ncGoldBuy = xpp.getText();
                        } else if (text.equals("buypricechg")) {
                            ncGoldChange = xpp.getText();
                        } else if (text.equals("saleprice")) {
                            ncGoldSell = xpp.getText();
                        } else if (text.equals("usdthb")) {
                            ncCurrency = xpp.getText();
                        } else if (text.equals("usdthbchg")) {
                            ncCurrencyChange = xpp.getText();
                        } else if (text.equals("goldspot")) {
                            ncGoldSpot = xpp.getText();
                        } else if (text.equals("goldspotchg")) {
                            ncGoldSpotChange = xpp.getText();
                        } else if (text.equals("update")) {
                            ncUpdate = xpp.getText();
                        }
                    }

                    eventType = xpp.next();
                }
            } catch (XmlPullParserException | IOException e) {
                e.printStackTrace();
                // Nothing is stored, so the previous prices stay.
                return null;
            }

            // Only reached when the whole document parsed. ncUpdate is stored as received, with no
            // date conversion.
            setPrefConfig();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Redraws from preferences, which apply has already updated in memory.
            updateUI();
            progressBar.setVisibility(View.GONE);
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * A missing or non-numeric stored price throws before any setText, so the views stay as they
     * were rather than half-updated.
     */
    public void updateUI() {
        try {
            String ncGoldBuyPref = prefConfigNcUpdate.getString("ncGoldBuy", "");
            String ncGoldSellPref = prefConfigNcUpdate.getString("ncGoldSell", "");
            String ncGoldSpotPref = prefConfigNcUpdate.getString("ncGoldSpot", "");
            String ncCurrencyPref = prefConfigNcUpdate.getString("ncCurrency", "");
            String ncGoldChangePref = prefConfigNcUpdate.getString("ncGoldChange", "");
            String ncGoldSpotChangePref = prefConfigNcUpdate.getString("ncGoldSpotChange", "");
            String ncCurrencyChangePref = prefConfigNcUpdate.getString("ncCurrencyChange", "");
            String ncUpdatePref = prefConfigNcUpdate.getString("ncUpdate", "");

            // Float.parseFloat needs a plain number with a dot decimal. "30100" becomes
            // "30,100.00", while a grouped value such as "30,100" throws and skips the whole
            // update.
            ncGoldBuyPref = String.format(Locale.US, "%,.2f", Float.parseFloat(ncGoldBuyPref));
            ncGoldSellPref = String.format(Locale.US, "%,.2f", Float.parseFloat(ncGoldSellPref));
            ncGoldSpotPref = String.format(Locale.US, "%,.2f", Float.parseFloat(ncGoldSpotPref));
            ncCurrencyPref = String.format(Locale.US, "%,.2f", Float.parseFloat(ncCurrencyPref));

            tvNcGoldBuy.setText(ncGoldBuyPref);
            tvNcGoldSell.setText(ncGoldSellPref);
            tvNcGoldSpot.setText(ncGoldSpotPref);
            tvNcCurrency.setText(ncCurrencyPref);
            tvNcGoldChange.setText(ncGoldChangePref);
            tvNcGoldSpotChange.setText(ncGoldSpotChangePref);
            tvNcCurrencyChange.setText(ncCurrencyChangePref);
            tvNcGoldUpdate.setText(String.format("%s %s", getString(R.string.title_update), ncUpdatePref));
        } catch (Exception e) {
            Timber.d(e.toString());
        }
    }

    /**
     * Clears the file and rewrites all eight keys, so it holds one fetch's values only; apply
     * writes to disk asynchronously.
     */
    public void setPrefConfig() {
        SharedPreferences.Editor editor = prefConfigNcUpdate.edit();

        editor.clear();
        editor.putString("ncGoldBuy", ncGoldBuy);
        editor.putString("ncGoldSell", ncGoldSell);
        editor.putString("ncGoldChange", ncGoldChange);
        editor.putString("ncGoldSpot", ncGoldSpot);
        editor.putString("ncGoldSpotChange", ncGoldSpotChange);
        editor.putString("ncCurrency", ncCurrency);
        editor.putString("ncCurrencyChange", ncCurrencyChange);
        editor.putString("ncUpdate", ncUpdate);

        editor.apply();
    }
}
