/*
 * Downloads a JSON price feed on a background task and works out the day's price change and a
 * per-round change summary from its summary text. It stores every value in the "goldUpdate"
 * SharedPreferences and then redraws the screen from those preferences. updateUI reads only the
 * stored preferences, so the screen shows the last saved prices on creation and after each
 * download, and a failed download leaves them as they were. A fetch starts at view creation, on
 * swipe-to-refresh and from the refresh menu item, each only when isOnline reports a network.
 * Buttons open the buying and selling screens or a dialog of the stored change summary, and the
 * menu can share the shown prices as text.
 */
package com.cysavel.doogold.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.cysavel.doogold.R;
import com.cysavel.doogold.activity.BuyingActivity;
import com.cysavel.doogold.activity.SellingActivity;
import com.cysavel.doogold.app.BusProvider;

import java.io.IOException;
import java.util.Locale;
import java.util.Objects;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import timber.log.Timber;

public class GoldTradersFragment extends Fragment {

    private SwipeRefreshLayout refreshLayout;

    private ProgressBar progressBar;
    private TextView tvPrice1buy, tvPrice1sell, tvPrice2buy, tvPrice2sell, tvPriceChange, tvPriceUpdate;
    private ImageButton btnPriceTag;
    private Button btnBuying, btnSelling;

    private SharedPreferences prefConfigGoldUpdate;

    /**
     * Raw "gold-price-change" text from the feed. DownloadText writes it on a background thread,
     * and processPriceChange and processPriceChangeSummary parse it there.
     */
    private String stringSummary;
    private String stringUpdate;
    private String stringPrice1Buy;
    private String stringPrice1Sell;
    private String stringPrice2Buy;
    private String stringPrice2Sell;
    private String stringPriceChange;
    /**
     * One line per bracketed change, joined with newlines, or "N/A" when none can be parsed;
     * stored under "goldSumPriceUpdate".
     */
    private String stringSumPriceUpdate;
    /**
     * Formatted sum of all parsed changes, or "N/A" together with stringSumPriceUpdate; stored
     * under "goldTotalPriceUpdate".
     */
    private String stringTotalPriceUpdate;

    /**
     * The arguments bundle is empty; no argument is read anywhere in this fragment.
     */
    public static GoldTradersFragment newInstance() {

        Bundle args = new Bundle();

        GoldTradersFragment fragment = new GoldTradersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initView(View view) {

        refreshLayout = view.findViewById(R.id.refreshLayout);
        progressBar = view.findViewById(R.id.progressBar);
        tvPrice1buy = view.findViewById(R.id.tvPrice1buy);
        tvPrice1sell = view.findViewById(R.id.tvPrice1sell);
        tvPrice2buy = view.findViewById(R.id.tvPrice2buy);
        tvPrice2sell = view.findViewById(R.id.tvPrice2sell);

        tvPriceChange = view.findViewById(R.id.tvPriceChange);
        tvPriceUpdate = view.findViewById(R.id.tvPriceUpdate);

        btnPriceTag = view.findViewById(R.id.btnPriceTag);
        btnBuying = view.findViewById(R.id.btnBuying);
        btnSelling = view.findViewById(R.id.btnSelling);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_gold_traders, container, false);

        // Must run before setupView, because setupView attaches listeners to the views found here.
        initView(view);

        // Must run before updateUI, because it assigns prefConfigGoldUpdate. Without it, updateUI
        // would hit a NullPointerException that its catch swallows, leaving every price field
        // blank.
        setupView();

        // Without this, onCreateOptionsMenu is never called and the info, refresh and share items
        // do not appear.
        setHasOptionsMenu(true);

        // Shows the previously stored prices straight away; on a first run every key is missing,
        // so the fields show empty strings until the download finishes.
        updateUI();

        // check online
        if (isOnline()) {
            // A new DownloadText is created each time because an AsyncTask instance can be
            // executed only once.
            new DownloadText().execute();
        } else {
            Toast.makeText(getActivity(),
                    "โปรดตรวจสอบการเชื่อมต่อ",
                    Toast.LENGTH_SHORT).show();
        }

        return view;
    }

    private void setupView() {

        // SwipeRefreshLayout
        final TypedValue typedValue = new TypedValue();
        // resolveRefs is true, so typedValue.data holds the final colour value rather than a
        // reference to another attribute.
        getActivity().getTheme().resolveAttribute(R.attr.colorPrimary, typedValue,
                true);
        final int colorPrimary = typedValue.data;
        refreshLayout.setColorSchemeColors(colorPrimary);
        refreshLayout.setOnRefreshListener(() -> {
            // The "show-full-ads" event is posted before the online check, so it goes out even
            // when no refresh follows.
            BusProvider.getInstance().post("show-full-ads");
            // check online
            if (isOnline()) {
                new DownloadText().execute();
            } else {
                Toast.makeText(getActivity(),
                        "โปรดตรวจสอบการเชื่อมต่อ",
                        Toast.LENGTH_SHORT).show();
                // The swipe indicator has to be stopped here, because no DownloadText runs whose
                // onPostExecute would stop it.
                refreshLayout.setRefreshing(false);
            }
        });

        // set SharedPreferences
        prefConfigGoldUpdate = getActivity().getSharedPreferences("goldUpdate", Context.MODE_PRIVATE);

        btnPriceTag.setOnClickListener(v -> {
            // Joins the per-round lines and the total. With nothing stored, both defaults are
            // empty and the message is just a newline.
            String s = String.format("%s\n%s",
                    prefConfigGoldUpdate.getString("goldSumPriceUpdate", ""),
                    prefConfigGoldUpdate.getString("goldTotalPriceUpdate", ""));

            // processPriceChangeSummary sets both parts to "N/A" together, so finding "N/A"
            // anywhere in the text means parsing failed, and the raw summary is shown instead.
            if (s.indexOf("N/A") != -1) {
                s = prefConfigGoldUpdate.getString("goldSummary", "");
            }

            new AlertDialog.Builder(getActivity())
                    .setTitle("การเปลี่ยนแปลงราคาระหว่างวัน")
                    .setMessage(s).setPositiveButton("ตกลง",
                    (dialog, which) -> {
                    }).show();
        });

        btnBuying.setOnClickListener(v -> {
            BusProvider.getInstance().post("show-full-ads");
            Intent intent = new Intent(getActivity(), BuyingActivity.class);
            startActivity(intent);
            // Called right after startActivity so the slide animations replace the default
            // transition for this launch.
            getActivity().overridePendingTransition(R.anim.slide_in_right,
                    R.anim.slide_out_left);
        });

        btnSelling.setOnClickListener(v -> {
            BusProvider.getInstance().post("show-full-ads");
            Intent intent = new Intent(getActivity(), SellingActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_right,
                    R.anim.slide_out_left);
        });
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.gta, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_info:
                BusProvider.getInstance().post("show-full-ads");
                // Custom tab with themed toolbar color
                TypedValue typedValue = new TypedValue();
                // Same theme colour lookup as the refresh spinner, so the custom tab toolbar
                // matches the app.
                getActivity().getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
                // get color coding
                final int colorPrimary = typedValue.data;
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                // show the page title
                builder.setShowTitle(true);
                builder.setToolbarColor(colorPrimary);
                builder.setStartAnimations(getActivity(), R.anim.slide_in_right, R.anim.slide_out_left);
                builder.setExitAnimations(getActivity(), R.anim.slide_in_left, R.anim.slide_out_right);
                builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(),
                        R.drawable.ic_arrow_back));

                // create custom tab intent
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(getActivity(), Uri.parse("http://www.goldtraders.or.th/"));
                return true;
            case R.id.action_refresh:
                BusProvider.getInstance().post("show-full-ads");
                // Unlike a swipe, this does not start the swipe indicator. Only the progress bar
                // shown by onPreExecute marks the fetch.
                if (isOnline()) {
                    new DownloadText().execute();
                } else {
                    Toast.makeText(getActivity(),
                            "โปรดตรวจสอบการเชื่อมต่อ",
                            Toast.LENGTH_SHORT).show();
                }
                return true;
            case R.id.action_share:
                // Built from the TextViews, not the preferences, so it shares exactly what is on
                // screen, including the update title and any newline updateUI put in it.
                String shareBody = String.format("ราคาทองคำแท่ง ขาย %s บาท, " +
                                "รับซื้อ %s บาท, เปลี่ยนแปลง %s บาท %s " +
                                "#DooGold",
                        tvPrice1sell.getText().toString(),
                        tvPrice1buy.getText().toString(),
                        tvPriceChange.getText().toString(),
                        tvPriceUpdate.getText().toString());

                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sharingIntent.setType("text/plain");
                startActivity(sharingIntent);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * @return true : online, false : offline
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) Objects.requireNonNull(getActivity()).getSystemService(Context.CONNECTIVITY_SERVICE);

        // Returns false when there is no active network. requireNonNull throws if the fragment is
        // no longer attached to an activity.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Update UI from the stored prices
     */
    public void updateUI() {
        try {
            // Stored "gold-price-update" text. The replace below inserts a newline before its
            // round marker so that part wraps onto its own line.
            String fixUpdate = prefConfigGoldUpdate.getString("goldUpdate", "");
            tvPrice1buy.setText(prefConfigGoldUpdate.getString("gold1Buy", ""));
            tvPrice1sell.setText(prefConfigGoldUpdate.getString("gold1Sell", ""));
            tvPrice2buy.setText(prefConfigGoldUpdate.getString("gold2Buy", ""));
            tvPrice2sell.setText(prefConfigGoldUpdate.getString("gold2Sell", ""));

            tvPriceChange.setText(prefConfigGoldUpdate.getString("goldChange", ""));

            // put the round number on its own line
            tvPriceUpdate.setText(String.format("%s %s",
                    getString(R.string.title_update),
                    fixUpdate.replace("(ครั้งที่", "\n(ครั้งที่"))
            );
        } catch (Exception e) {
            // Any failure, such as missing preferences, is only logged, and the fields keep
            // whatever they showed before.
            Timber.d("updateUI: ");
        }
    }

    /**
     * Takes the text inside the last square-bracket pair, or inside the last round-bracket pair if
     * the summary has no "[". For example, "a [50] b [-100]" splits on "[" into "a ", "50] b " and
     * "-100]", and the last piece gives "-100". If that last piece has no closing "]", the result
     * is "N/A" without trying round brackets. A null summary throws and is caught as "N/A".
     */
    public void processPriceChange() {
        try {
            String[] dataLine = stringSummary.split("\\[");
            if (dataLine.length >= 2) {
                int endIndexLine = dataLine[dataLine.length - 1].indexOf("]");
                if (endIndexLine != -1) {
                    stringPriceChange = dataLine[dataLine.length - 1].substring(0, endIndexLine);
                } else {
                    stringPriceChange = "N/A";
                }
            } else {
                try {
                    String[] dataLine2 = stringSummary.split("\\(");
                    if (dataLine2.length >= 2) {
                        int endIndexLine2 = dataLine2[dataLine2.length - 1].indexOf(")");
                        if (endIndexLine2 != -1) {
                            stringPriceChange = dataLine2[dataLine2.length - 1].substring(0, endIndexLine2);
                        } else {
                            stringPriceChange = "N/A";
                        }
                    } else {
                        stringPriceChange = "N/A";
                    }
                } catch (Exception e) {
                    stringPriceChange = "N/A";
                }
            }
        } catch (Exception e) {
            stringPriceChange = "N/A";
        }
    }

    /**
     * Reads the price changes given as [n] or (n) in the summary and builds
     * one line per change plus the total change.
     */
    public void processPriceChangeSummary() {

        // Reset first because the loops below append with +=, and values from the previous
        // download would otherwise pile up.
        stringSumPriceUpdate = "";
        stringTotalPriceUpdate = "";

        int dataInt = 0;
        try {
            String[] dataLine = stringSummary.split("\\[");

            if (dataLine.length >= 2) {
                // Numbering follows the split index, starting at 1. A piece with no closing
                // bracket is skipped, but its number is still used up, so the numbers shown can
                // have gaps.
                for (int i = 1; i < dataLine.length; i++) {

                    int endIndexLine = dataLine[i].indexOf("]");

                    if (endIndexLine != -1) {
                        stringSumPriceUpdate += ("ครั้งที่ " + i + ": " +
                                dataLine[i].substring(0, endIndexLine) + " บาท" + "\n");

                        dataInt += Integer.parseInt(dataLine[i].substring(0, endIndexLine));
                    }
                }

                // Only a positive total gets an explicit "+". Zero prints as 0, and a negative
                // total keeps its own minus sign from %d. Locale.US keeps the digits ASCII.
                if (dataInt > 0) {
                    stringTotalPriceUpdate = String.format(Locale.US,
                            "สรุปการเปลี่ยนแปลงราคา +%d บาท", dataInt);
                } else {
                    stringTotalPriceUpdate = String.format(Locale.US,
                            "สรุปการเปลี่ยนแปลงราคา %d บาท", dataInt);
                }

            } else {
                // Round brackets are used only when the summary has no "[". Parse failures here
                // are caught by this inner try and give the same "N/A" pair.
                try {
                    String[] dataLine2 = stringSummary.split("\\(");

                    if (dataLine2.length >= 2) {
                        for (int i = 1; i < dataLine2.length; i++) {
                            int endIndexLine2 = dataLine2[i].indexOf(")");

                            if (endIndexLine2 != -1) {
                                stringSumPriceUpdate += ("ครั้งที่ " + i + ": " +
                                        dataLine2[i].substring(0, endIndexLine2) + " บาท" + "\n");

                                dataInt += Integer.parseInt(dataLine2[i].substring(0, endIndexLine2));
                            }
                        }

                        if (dataInt > 0) {
                            stringTotalPriceUpdate = String.format(Locale.US,
                                    "สรุปการเปลี่ยนแปลงราคา +%d บาท", dataInt);
                        } else {
                            stringTotalPriceUpdate = String.format(Locale.US,
                                    "สรุปการเปลี่ยนแปลงราคา %d บาท", dataInt);
                        }
                    } else {
                        stringSumPriceUpdate = "N/A";
                        stringTotalPriceUpdate = "N/A";
                    }
                } catch (Exception e) {
                    stringSumPriceUpdate = "N/A";
                    stringTotalPriceUpdate = "N/A";
                }
            }
        } catch (Exception e) {
            stringSumPriceUpdate = "N/A";
            stringTotalPriceUpdate = "N/A";
        }
    }

    /**
     * Return value from URL
     */
    public String getTextFromUrl() {
        String server_response = "";

        // A new client per call. The request runs synchronously on the caller's thread, so this
        // must only be called off the main thread, as doInBackground does.
        OkHttpClient okHttpClient = new OkHttpClient();

        Request request = new Request.Builder()
                .url("https://price-feed.example/gold/goldtraders.json")
                .build();

        // FirebasePerfOkHttpClient.execute runs the call and records it for Firebase Performance.
        // Try-with-resources closes the response body afterwards.
        try (Response response = FirebasePerfOkHttpClient.execute(okHttpClient.newCall(request))) {

            if (response.isSuccessful()) {
                server_response = response.body().string();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // An empty string here means a non-2xx response or an IOException. No error is passed to
        // the caller.
        return server_response;
    }

    public void setPrefConfig() {
        //set SharedPreferences
        SharedPreferences.Editor prefConfigEditor = prefConfigGoldUpdate.edit();
        // Clearing first removes any keys not written below, so the file holds exactly these nine
        // values after each successful download.
        prefConfigEditor.clear();
        prefConfigEditor.putString("gold1Buy", stringPrice1Buy);
        prefConfigEditor.putString("gold1Sell", stringPrice1Sell);
        prefConfigEditor.putString("gold2Buy", stringPrice2Buy);
        prefConfigEditor.putString("gold2Sell", stringPrice2Sell);
        prefConfigEditor.putString("goldChange", stringPriceChange);
        prefConfigEditor.putString("goldUpdate", stringUpdate);
        prefConfigEditor.putString("goldSumPriceUpdate", stringSumPriceUpdate);
        prefConfigEditor.putString("goldTotalPriceUpdate", stringTotalPriceUpdate);
        prefConfigEditor.putString("goldSummary", stringSummary);
        // apply updates the in-memory preferences at once and writes to disk later, so the
        // updateUI call in onPostExecute already reads the new values.
        prefConfigEditor.apply();
    }

    /**
     * Inner (non-static) class, so it reads and writes the enclosing fragment's fields and calls
     * its methods directly.
     */
    public class DownloadText extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background work, so touching the view here is
            // allowed.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            String resultServer = getTextFromUrl();

            try {
                JSONObject json = new JSONObject(resultServer); //Convert String to JSON Object

                // getString throws when a key is missing. Fields assigned before that key keep
                // their new values in memory, but the early return means none of them are stored.
                stringSummary = json.getString("gold-price-change");
                stringUpdate = json.getString("gold-price-update");
                stringPrice1Buy = json.getString("gold-price-1-buy");
                stringPrice1Sell = json.getString("gold-price-1-sell");
                stringPrice2Buy = json.getString("gold-price-2-buy");
                stringPrice2Sell = json.getString("gold-price-2-sell");

            } catch (Exception e) {
                e.printStackTrace();
                // A failed fetch shows up here as a JSON error, because getTextFromUrl returns ""
                // rather than null. Nothing is stored, so the previous prices stay.
                return null;
            }

            // Both parsers read stringSummary, so they must run after it is assigned above and
            // before setPrefConfig stores their results.
            processPriceChange();
            processPriceChangeSummary();

            setPrefConfig();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Runs after both success and failure, so the progress bar and swipe indicator are
            // always cleared. After a failure, updateUI simply reloads the unchanged stored
            // prices.
            updateUI();

            progressBar.setVisibility(View.GONE);
            refreshLayout.setRefreshing(false);
        }
    }
}
