/*
 * Shows an estimated gold buy and sell price, the spot price and an exchange rate, keeping each
 * successful fetch in a private SharedPreferences file and drawing the price views only from that
 * file. When the view is created, the stored values appear first. An AsyncTask then downloads a
 * JSON array, derives and formats the prices on a worker thread and writes all seven strings to
 * preferences. Back on the main thread it redraws and hides the progress indicators.
 * Swipe-to-refresh and the refresh menu item start the same task, and the String fields only carry
 * values from parsing to saving within one run.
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;

import timber.log.Timber;

public class GoldFutureFragment extends Fragment {
    private TextView tvGfGoldBuy;
    private TextView tvGfGoldSell;
    private TextView tvGfGoldSpot;
    private TextView tvGfGoldSpotChange;
    private TextView tvGfCurrency;
    private TextView tvGfCurrencyChange;
    private TextView tvGfGoldUpdate;

    private String gfGoldBuy;
    private String gfGoldSell;
    private String gfGoldSpot;
    private String gfGoldSpotChange;
    private String gfCurrency;
    private String gfCurrencyChange;
    private String gfUpdate;

    /**
     * Preferences file "gfUpdate" is the only source updateUI reads, so it holds the last
     * successful fetch across restarts.
     */
    private SharedPreferences prefConfigGfUpdate;

    private ProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;


    /**
     * The arguments bundle is empty because the fragment takes no parameters.
     */
    public static GoldFutureFragment newInstance() {
        Bundle args = new Bundle();
        GoldFutureFragment fragment = new GoldFutureFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must run before setupView and updateUI, which use refreshLayout and the preferences field
     * set here, and getActivity() must be non-null, so it only works while the fragment is
     * attached.
     */
    private void initView(View view) {
        refreshLayout = view.findViewById(R.id.refreshLayout);
        progressBar = view.findViewById(R.id.progressBar);
        tvGfGoldBuy = view.findViewById(R.id.tvGfGoldBuy);
        tvGfGoldSell = view.findViewById(R.id.tvGfGoldSell);
        tvGfGoldSpot = view.findViewById(R.id.tvGfGoldSpot);
        tvGfGoldSpotChange = view.findViewById(R.id.tvGfGoldSpotChange);
        tvGfCurrency = view.findViewById(R.id.tvGfCurrency);
        tvGfCurrencyChange = view.findViewById(R.id.tvGfCurrencyChange);
        tvGfGoldUpdate = view.findViewById(R.id.tvGfGoldUpdate);

        prefConfigGfUpdate = Objects.requireNonNull(getActivity()).getSharedPreferences("gfUpdate", Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gold_future, container, false);
        initView(view);
        setupView();
        setHasOptionsMenu(true);

        // Fills the screen from stored values before any download finishes; with nothing stored
        // the views keep their layout text.
        updateUI();

        // When offline no fetch starts and the stored values stay on screen with no message.
        if (isOnline()) {
            new DownloadText().execute();
        }
        return view;
    }

    private void setupView() {
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, typedValue.data ends up holding the theme's primary color value,
        // which tints the refresh spinner.
        Objects.requireNonNull(getActivity()).getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        int color = typedValue.data;
        refreshLayout.setColorSchemeColors(color);

        // Each swipe posts the "show-full-ads" event on the bus before checking the network. When
        // offline it shows a short toast and stops the spinner itself, since no task will run to
        // stop it.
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

        // Unlike a swipe, the menu refresh shows no toast when offline, but it still posts the ads
        // event and consumes the click.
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
        // getActiveNetworkInfo returns null when no network is active, and that is checked before
        // its state is asked.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * A blocking call meant for doInBackground. It returns "" when the response is unsuccessful or
     * an IOException occurs, and the JSON parse then rejects that.
     */
    public String getTextFromUrl() {
        String response = "";
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url("http://www.thaigold.info/RealTimeDataV2/gtdata_.txt")
                .build();

        // Try-with-resources closes the response whether or not the body was read.
        try (Response httpResponse = FirebasePerfOkHttpClient.execute(client.newCall(request))) {
            if (httpResponse.isSuccessful()) {
                response = Objects.requireNonNull(httpResponse.body()).string();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * A non-static inner task that uses the fragment's views and fields. onPreExecute and
     * onPostExecute run on the main thread and doInBackground runs on a worker. Each refresh
     * creates a new instance because an AsyncTask can execute only once.
     */
    public class DownloadText extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Hidden again in onPostExecute, which runs after both success and failure because
            // doInBackground always returns normally.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {

            String response = getTextFromUrl();

            try {
                // Entry 0 holds the update time, entry 1 the spot price and entry 3 the exchange
                // rate. Entry 2 is not read. An empty response or a missing entry or key jumps to
                // the catch, which stores nothing.
                JSONArray priceData = new JSONArray(response);

                // If a later step throws, the fields set so far keep their new values, but
                // setPrefConfig is skipped, so neither preferences nor the screen change.
                gfUpdate = priceData.getJSONObject(0).getString("bid");
                gfGoldSpot = priceData.getJSONObject(1).getString("bid");
                gfGoldSpotChange = priceData.getJSONObject(1).getString("diff");
                gfCurrency = priceData.getJSONObject(3).getString("bid");
                gfCurrencyChange = priceData.getJSONObject(3).getString("diff");

                // Estimated Thai gold price, rounded down to a multiple of 50
                int priceCal = (int) (Float.parseFloat(gfGoldSpot) * Float.parseFloat(gfCurrency) * .4729);
                // With spot 1950 and rate 36.5, priceCal is 71175 × 0.4729 = 33658.66, truncated
                // to 33658. priceBuy is then 33650, so buy is "33650.00" and sell is "33750.00".
                int priceBuy = priceCal - (priceCal % 50);
                // Locale.US gives a dot decimal and no grouping, so updateUI can read the stored
                // text back with Float.parseFloat.
                gfGoldBuy = String.format(Locale.US, "%.2f", (float) priceBuy);
                gfGoldSell = String.format(Locale.US, "%.2f", priceBuy + 100.0F);

                // This formatting comes after the price calculation, which needs the raw spot and
                // rate strings.
                gfGoldSpot = String.format(Locale.US, "%.2f", Float.parseFloat(gfGoldSpot));
                gfCurrency = String.format(Locale.US, "%.2f", Float.parseFloat(gfCurrency));

                // The entry-0 bid is read as Unix seconds and multiplied by 1000 for Date's
                // milliseconds. A non-integer value throws and ends the run through the catch.
                long timeStamp = Long.parseLong(gfUpdate);
                Date date = new Date(timeStamp * 1000);
                // Uses the device locale and default time zone, so the stored time reads in the
                // user's local clock.
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
                gfUpdate = formatter.format(date);

            } catch (Exception e) {
                e.printStackTrace();
                // Nothing is stored, so the previous prices stay.
                return null;
            }

            // Runs on the worker thread and is only reached when every parse and format step
            // succeeded.
            setPrefConfig();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Redraws from preferences, not from the fields. Because apply in setPrefConfig
            // updates the in-memory preferences at once, the new values are already readable here.
            updateUI();
            progressBar.setVisibility(View.GONE);
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * An empty or non-numeric stored price makes parseFloat throw before any setText, so a failed
     * read leaves every view unchanged instead of half-updated.
     */
    public void updateUI() {
        String gfGoldBuyPref = prefConfigGfUpdate.getString("gfGoldBuy", "");
        String gfGoldSellPref = prefConfigGfUpdate.getString("gfGoldSell", "");
        String gfGoldSpotPref = prefConfigGfUpdate.getString("gfGoldSpot", "");
        String gfCurrencyPref = prefConfigGfUpdate.getString("gfCurrency", "");
        String gfGoldSpotChangePref = prefConfigGfUpdate.getString("gfGoldSpotChange", "");
        String gfCurrencyChangePref = prefConfigGfUpdate.getString("gfCurrencyChange", "");
        String gfUpdatePref = prefConfigGfUpdate.getString("gfUpdate", "");

        try {
            // "%,.2f" adds grouping, so a stored "33650.00" shows as "33,650.00". The change
            // values are shown exactly as stored.
            gfGoldBuyPref = String.format(Locale.US, "%,.2f", Float.parseFloat(gfGoldBuyPref));
            gfGoldSellPref = String.format(Locale.US, "%,.2f", Float.parseFloat(gfGoldSellPref));
            gfGoldSpotPref = String.format(Locale.US, "%,.2f", Float.parseFloat(gfGoldSpotPref));
            gfCurrencyPref = String.format(Locale.US, "%,.2f", Float.parseFloat(gfCurrencyPref));

            tvGfGoldBuy.setText(gfGoldBuyPref);
            tvGfGoldSell.setText(gfGoldSellPref);
            tvGfGoldSpot.setText(gfGoldSpotPref);
            tvGfCurrency.setText(gfCurrencyPref);
            tvGfGoldSpotChange.setText(gfGoldSpotChangePref);
            tvGfCurrencyChange.setText(gfCurrencyChangePref);
            tvGfGoldUpdate.setText(String.format("%s %s", getString(R.string.title_update), gfUpdatePref));

        } catch (Exception e) {
            Timber.d(e.toString());
        }
    }

    /**
     * Clears the file and rewrites all seven keys, so it holds one fetch's values only; apply
     * writes to disk asynchronously.
     */
    public void setPrefConfig() {
        SharedPreferences.Editor editor = prefConfigGfUpdate.edit();

        editor.clear();
        editor.putString("gfGoldBuy", gfGoldBuy);
        editor.putString("gfGoldSell", gfGoldSell);
        editor.putString("gfGoldSpot", gfGoldSpot);
        editor.putString("gfGoldSpotChange", gfGoldSpotChange);
        editor.putString("gfCurrency", gfCurrency);
        editor.putString("gfCurrencyChange", gfCurrencyChange);
        editor.putString("gfUpdate", gfUpdate);

        editor.apply();
    }
}
