/*
 * Shows a table of prices for nine fixed weights, each with a flat service fee and a total, all
 * derived from one stored sell price. A button leads to SellingCalActivity behind a rewarded ad.
 * onCreate binds the views, starts loading the rewarded ad in setupView, fills the table in
 * loadPrice from the goldUpdate preferences, and then requests the banner. The rewarded ad lives
 * in rewardAdSelling and is replaced with a new, loading instance after each one is closed. The
 * info menu opens GoldWeightActivity, and back or up navigation plays a reverse slide.
 */
package com.cysavel.doogold.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.cysavel.doogold.R;

import java.util.Locale;

import timber.log.Timber;

public class SellingActivity extends AppCompatActivity {

    /**
     * Each table row uses one price, fee and total view. loadPrice fills each view from the
     * multiplier that matches its suffix; for example, tvPrice0p6 is filled from 0.600.
     */
    private TextView tvPriceSell, tvPrice0p6, tvPrice1p0, tvPrice3p8, tvPrice7p6, tvPrice15p2, tvPrice30p4, tvPrice76p0, tvPrice152p0, tvPrice1p9;
    private TextView tvFee0p6, tvFee1p0, tvFee3p8, tvFee7p6, tvFee15p2, tvFee30p4, tvFee76p0, tvFee152p0, tvFee1p9;
    private TextView tvTotal0p6, tvTotal1p0, tvTotal3p8, tvTotal7p6, tvTotal15p2, tvTotal30p4, tvTotal76p0, tvTotal152p0, tvTotal1p9;

    private AdView admobBannerSelling;

    private Button btnCustomSelling;

    /**
     * Kept in a field so the close callback can load a new ad with the same unit id.
     */
    String strRewardSelling;

    /**
     * Read at click time, so the handler sees whichever instance the last close callback stored.
     */
    RewardedAd rewardAdSelling;

    private void initView() {
        tvPriceSell  = findViewById(R.id.tvPriceSell);
        tvPrice0p6   = findViewById(R.id.tvPrice0p6);
        tvPrice1p0   = findViewById(R.id.tvPrice1p0);
        tvPrice1p9   = findViewById(R.id.tvPrice1p9);
        tvPrice3p8   = findViewById(R.id.tvPrice3p8);
        tvPrice7p6   = findViewById(R.id.tvPrice7p6);
        tvPrice15p2  = findViewById(R.id.tvPrice15p2);
        tvPrice30p4  = findViewById(R.id.tvPrice30p4);
        tvPrice76p0  = findViewById(R.id.tvPrice76p0);
        tvPrice152p0 = findViewById(R.id.tvPrice152p0);

        tvFee0p6   = findViewById(R.id.tvFee0p6);
        tvFee1p0   = findViewById(R.id.tvFee1p0);
        tvFee1p9   = findViewById(R.id.tvFee1p9);
        tvFee3p8   = findViewById(R.id.tvFee3p8);
        tvFee7p6   = findViewById(R.id.tvFee7p6);
        tvFee15p2  = findViewById(R.id.tvFee15p2);
        tvFee30p4  = findViewById(R.id.tvFee30p4);
        tvFee76p0  = findViewById(R.id.tvFee76p0);
        tvFee152p0 = findViewById(R.id.tvFee152p0);

        tvTotal0p6   = findViewById(R.id.tvTotal0p6);
        tvTotal1p0   = findViewById(R.id.tvTotal1p0);
        tvTotal1p9   = findViewById(R.id.tvTotal1p9);
        tvTotal3p8   = findViewById(R.id.tvTotal3p8);
        tvTotal7p6   = findViewById(R.id.tvTotal7p6);
        tvTotal15p2  = findViewById(R.id.tvTotal15p2);
        tvTotal30p4  = findViewById(R.id.tvTotal30p4);
        tvTotal76p0  = findViewById(R.id.tvTotal76p0);
        tvTotal152p0 = findViewById(R.id.tvTotal152p0);

        admobBannerSelling = findViewById(R.id.admobBannerSelling);
        btnCustomSelling   = findViewById(R.id.btnCustomSelling);
    }

    private void setupView() {

        strRewardSelling = "ca-app-pub-0000000000000000/0000000000";
        // Loading starts here so the ad has time to finish before the button is pressed. isLoaded
        // is checked only when the user confirms.
        rewardAdSelling = createAndLoadRewardedAd(strRewardSelling);

        // The button first shows a confirm dialog. Its positive button shows the ad, or, if no ad
        // has finished loading, opens SellingCalActivity straight away, so the calculator can
        // still be reached without an ad.
        btnCustomSelling.setOnClickListener(v -> {
            new AlertDialog.Builder(this, R.style.AlertDialogGrayButton)
                    .setMessage("คุณต้องรับชม โฆษณา เพื่อใช้งาน\n\nกด ตกลง เพื่อดำเนินการ\n")
                    .setPositiveButton("ตกลง", (dialog, which) -> {
                        if (rewardAdSelling.isLoaded()) {
                            RewardedAdCallback adCallback = new RewardedAdCallback() {
                                @Override
                                public void onRewardedAdOpened() {
                                    // Ad opened.
                                }

                                // After the ad closes, the field points to a new RewardedAd that
                                // loads in the background, and the next tap checks that new
                                // instance.
                                @Override
                                public void onRewardedAdClosed() {
                                    // Ad closed.
                                    rewardAdSelling = createAndLoadRewardedAd(strRewardSelling);
                                }

                                // Navigation happens only when the reward is granted. If the ad is
                                // closed before the reward is earned, the user stays on this
                                // screen.
                                @Override
                                public void onUserEarnedReward(@NonNull RewardItem reward) {
                                    // User earned reward.
                                    Intent intent = new Intent(SellingActivity.this, SellingCalActivity.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                }

                                // If showing fails, the user stays here and the same ad object is
                                // kept.
                                @Override
                                public void onRewardedAdFailedToShow(int errorCode) {
                                    // Ad failed to display.
                                }
                            };
                            rewardAdSelling.show(this, adCallback);
                        } else {
                            Timber.d("The rewarded ad wasn't loaded yet.");
                            Intent intent = new Intent(SellingActivity.this, SellingCalActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }

                    })
                    .setNegativeButton("ยกเลิก", (dialog, which) -> {
                        // Close dialog
                    })
                    .show();
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selling);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.title_selling);

        //Find View
        initView();
        setupView();
        loadPrice();

        loadBannerAds();

    }

    private void loadBannerAds() {
        AdRequest adRequest = new AdRequest.Builder().build();
        admobBannerSelling.loadAd(adRequest);
    }

    /**
     * Creates an ad bound to this activity, starts an asynchronous load and returns at once, so
     * callers must check isLoaded before show. Both load callbacks are empty, so a failed load
     * just leaves isLoaded false.
     */
    public RewardedAd createAndLoadRewardedAd(String id) {
        RewardedAd rewardedAd = new RewardedAd(this, id);
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded.
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                // Ad failed to load.
            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
        return rewardedAd;
    }

    private void loadPrice() {
        // The sell price is read as text from the goldUpdate preferences and routed through
        // tvPriceSell, so the string that is parsed is exactly the one on screen.
        SharedPreferences goldUpdatePreferences = getSharedPreferences("goldUpdate", Context.MODE_PRIVATE);
        tvPriceSell.setText(goldUpdatePreferences.getString("gold1Sell", ""));

        String strSell = tvPriceSell.getText().toString();

        // When no price is stored, the empty default skips the whole table and none of the row
        // views are set.
        if (strSell.length() > 0) {
            double sell15p2;

            try {
                // Thousands separators are removed before parsing, and any text that still fails
                // to parse falls back to 20000.00.
                sell15p2 = Double.parseDouble(strSell.replace(",", ""));
            } catch (Exception e) {
                sell15p2 = 20000.00;
            }

            // The stored price is divided by 15.200 to get a per-unit price. For example, 30,400
            // gives 2,000 per unit.
            double buy1g = (sell15p2 / 15.200);

            //CALCULATE BUY
            double buy0p6 = 0.600 * buy1g;
            double buy1p0 = 1.000 * buy1g;
            double buy1p9 = 1.900 * buy1g;
            double buy3p8 = 3.800 * buy1g;
            double buy7p6 = 7.600 * buy1g;
            // Multiplying back by 15.200 makes buy15p2 equal the parsed sell price.
            double buy15p2 = 15.200 * buy1g;
            double buy30p4 = 30.400 * buy1g;
            double buy76p0 = 76.000 * buy1g;
            double buy152p0 = 152.000 * buy1g;

            //SERVICE FEE PER WEIGHT
            double price0p6 = 500.00;
            // Fees are fixed amounts per weight and do not depend on the parsed price.
            double price1p0 = 600.00;
            double price1p9 = 700.00;
            double price3p8 = 800.00;
            double price7p6 = 1000.00;
            double price15p2 = 2000.00;
            double price30p4 = 4000.00;
            double price76p0 = 10000.00;
            double price152p0 = 20000.00;


            //CALCULATE TOTAL
            double total0p6 = buy0p6 + price0p6;
            // Each total is the weight's price plus its fee. With 2,000 per unit, the 0.6 row
            // gives 1,200 + 500 = 1,700.
            double total1p0 = buy1p0 + price1p0;
            double total1p9 = buy1p9 + price1p9;
            double total3p8 = buy3p8 + price3p8;
            double total7p6 = buy7p6 + price7p6;
            double total15p2 = buy15p2 + price15p2;
            double total30p4 = buy30p4 + price30p4;
            double total76p0 = buy76p0 + price76p0;
            double total152p0 = buy152p0 + price152p0;


            //SET PRICE
            tvPrice0p6.setText(String.format(Locale.US, "%,.0f", buy0p6));
            // "%,.0f" with Locale.US rounds to whole numbers and uses comma grouping whatever the
            // device locale, so 1700.0 shows as 1,700.
            tvPrice1p0.setText(String.format(Locale.US, "%,.0f", buy1p0));
            tvPrice1p9.setText(String.format(Locale.US, "%,.0f", buy1p9));
            tvPrice3p8.setText(String.format(Locale.US, "%,.0f", buy3p8));
            tvPrice7p6.setText(String.format(Locale.US, "%,.0f", buy7p6));
            tvPrice15p2.setText(String.format(Locale.US, "%,.0f", buy15p2));
            tvPrice30p4.setText(String.format(Locale.US, "%,.0f", buy30p4));
            tvPrice76p0.setText(String.format(Locale.US, "%,.0f", buy76p0));
            tvPrice152p0.setText(String.format(Locale.US, "%,.0f", buy152p0));

            //SET FEE
            tvFee0p6.setText(String.format(Locale.US, "%,.0f", price0p6));
            // Fees go through the same format, so 10000.00 shows as 10,000.
            tvFee1p0.setText(String.format(Locale.US, "%,.0f", price1p0));
            tvFee1p9.setText(String.format(Locale.US, "%,.0f", price1p9));
            tvFee3p8.setText(String.format(Locale.US, "%,.0f", price3p8));
            tvFee7p6.setText(String.format(Locale.US, "%,.0f", price7p6));
            tvFee15p2.setText(String.format(Locale.US, "%,.0f", price15p2));
            tvFee30p4.setText(String.format(Locale.US, "%,.0f", price30p4));
            tvFee76p0.setText(String.format(Locale.US, "%,.0f", price76p0));
            tvFee152p0.setText(String.format(Locale.US, "%,.0f", price152p0));

            //SET TOTAL
            tvTotal0p6.setText(String.format(Locale.US, "%,.0f", total0p6));
            // Totals use the same format, so the 0.6 row from the example above shows 1,700.
            tvTotal1p0.setText(String.format(Locale.US, "%,.0f", total1p0));
            tvTotal1p9.setText(String.format(Locale.US, "%,.0f", total1p9));
            tvTotal3p8.setText(String.format(Locale.US, "%,.0f", total3p8));
            tvTotal7p6.setText(String.format(Locale.US, "%,.0f", total7p6));
            tvTotal15p2.setText(String.format(Locale.US, "%,.0f", total15p2));
            tvTotal30p4.setText(String.format(Locale.US, "%,.0f", total30p4));
            tvTotal76p0.setText(String.format(Locale.US, "%,.0f", total76p0));
            tvTotal152p0.setText(String.format(Locale.US, "%,.0f", total152p0));
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_info) {
            // The info item opens GoldWeightActivity with a forward slide.
            Intent intent = new Intent(SellingActivity.this, GoldWeightActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }  else if (id == android.R.id.home) {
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
