/*
 * Shows a gold price table: loadPrice reads a stored price string from the "goldUpdate"
 * preferences, derives three per-unit prices from it, multiplies each by nine fixed weight factors
 * and fills a 9-by-3 grid of text views. onCreate runs initView, setupView, loadPrice and the
 * banner load in that order, because each later step uses views that initView binds. The custom
 * button asks for confirmation, then shows the rewarded ad held in rewardAdBuying and opens
 * BuyingCalActivity once a reward is earned, or opens it straight away if no ad has loaded.
 * Forward navigation slides in from the right and back navigation plays the reverse slide.
 */
package com.cysavel.doogold.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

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

public class BuyingActivity extends AppCompatActivity {
    /**
     * Price grid cells: each tvTax, tvBack and tvPawn field with the same suffix forms one row,
     * filled by loadPrice using the taxN multiplier of that suffix.
     */
    private TextView tvPriceBuy;
    private TextView tvTax0p6;
    private TextView tvBack0p6;
    private TextView tvPawn0p6;
    private TextView tvTax1p0;
    private TextView tvBack1p0;
    private TextView tvPawn1p0;
    private TextView tvTax1p9;
    private TextView tvBack1p9;
    private TextView tvPawn1p9;
    private TextView tvTax3p8;
    private TextView tvBack3p8;
    private TextView tvPawn3p8;
    private TextView tvTax7p6;
    private TextView tvBack7p6;
    private TextView tvPawn7p6;
    private TextView tvTax15p2;
    private TextView tvBack15p2;
    private TextView tvPawn15p2;
    private TextView tvTax30p4;
    private TextView tvBack30p4;
    private TextView tvPawn30p4;
    private TextView tvTax76p0;
    private TextView tvBack76p0;
    private TextView tvPawn76p0;
    private TextView tvTax152p0;
    private TextView tvBack152p0;
    private TextView tvPawn152p0;
    private AdView admobBannerBuying;

    private Button btnCustomBuying;

    /**
     * Rewarded ad waiting to be shown; it is replaced by a newly loading one each time a shown ad
     * is closed.
     */
    RewardedAd rewardAdBuying;
    /**
     * Ad unit id passed to every createAndLoadRewardedAd call, so each reload uses the same unit.
     */
    String strRewardBuying;

    /**
     * Binds every view field; it must run after setContentView, or findViewById returns null and
     * the later setText, loadAd and listener calls fail.
     */
    private void initView() {
        tvPriceBuy = findViewById(R.id.tvPriceBuy);

        tvTax0p6 = findViewById(R.id.tvTax0p6);
        tvTax1p0 = findViewById(R.id.tvTax1p0);
        tvTax1p9 = findViewById(R.id.tvTax1p9);
        tvTax3p8 = findViewById(R.id.tvTax3p8);
        tvTax7p6 = findViewById(R.id.tvTax7p6);
        tvTax15p2 = findViewById(R.id.tvTax15p2);
        tvTax30p4 = findViewById(R.id.tvTax30p4);
        tvTax76p0 = findViewById(R.id.tvTax76p0);
        tvTax152p0 = findViewById(R.id.tvTax152p0);

        tvBack0p6 = findViewById(R.id.tvBack0p6);
        tvBack1p0 = findViewById(R.id.tvBack1p0);
        tvBack1p9 = findViewById(R.id.tvBack1p9);
        tvBack3p8 = findViewById(R.id.tvBack3p8);
        tvBack7p6 = findViewById(R.id.tvBack7p6);
        tvBack15p2 = findViewById(R.id.tvBack15p2);
        tvBack30p4 = findViewById(R.id.tvBack30p4);
        tvBack76p0 = findViewById(R.id.tvBack76p0);
        tvBack152p0 = findViewById(R.id.tvBack152p0);

        tvPawn0p6 = findViewById(R.id.tvPawn0p6);
        tvPawn1p0 = findViewById(R.id.tvPawn1p0);
        tvPawn1p9 = findViewById(R.id.tvPawn1p9);
        tvPawn3p8 = findViewById(R.id.tvPawn3p8);
        tvPawn7p6 = findViewById(R.id.tvPawn7p6);
        tvPawn15p2 = findViewById(R.id.tvPawn15p2);
        tvPawn30p4 = findViewById(R.id.tvPawn30p4);
        tvPawn76p0 = findViewById(R.id.tvPawn76p0);
        tvPawn152p0 = findViewById(R.id.tvPawn152p0);

        admobBannerBuying = findViewById(R.id.admobBannerBuying);

        btnCustomBuying = findViewById(R.id.btnCustomBuying);
    }

    /**
     * Loads the first rewarded ad and wires the custom button to a confirm dialog whose positive
     * button runs the ad-gated navigation; the negative button only closes the dialog.
     */
    private void setupView() {
        strRewardBuying = "ca-app-pub-0000000000000000/0000000000";
        // Loading starts here so the ad has time to become ready before the user taps; the load is
        // asynchronous and may still be pending at tap time.
        rewardAdBuying = createAndLoadRewardedAd(strRewardBuying);
        btnCustomBuying.setOnClickListener(view -> new AlertDialog.Builder(BuyingActivity.this, R.style.AlertDialogGrayButton)
                .setMessage("คุณต้องรับชม โฆษณา เพื่อใช้งาน\n\nกด ตกลง เพื่อดำเนินการ\n")
                .setPositiveButton("ตกลง", (dialog, whichButton) -> {
                    // Readiness is checked at the moment of the tap, because the load callbacks do
                    // nothing and isLoaded is the only signal used.
                    boolean rewardedAdLoaded = rewardAdBuying.isLoaded();

                    if (rewardedAdLoaded) {
                        RewardedAdCallback rewardedCallback = new RewardedAdCallback() {
                            @Override
                            public void onRewardedAdOpened() {
                            }

                            @Override
                            public void onRewardedAdClosed() {
                                // The shown ad is replaced: a new one is created and loaded here
                                // so the next tap has an ad to show.
                                rewardAdBuying = createAndLoadRewardedAd(strRewardBuying);
                            }

                            @Override
                            public void onUserEarnedReward(RewardItem reward) {
                                // The calculator opens only once the reward is earned; closing the
                                // ad before that leaves the user on this screen.
                                Intent activityBuyingCal = new Intent(BuyingActivity.this, BuyingCalActivity.class);
                                BuyingActivity.this.startActivity(activityBuyingCal);
                                BuyingActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            }

                            // If showing fails, nothing opens and the user stays on this screen.
                            @Override
                            public void onRewardedAdFailedToShow(int errorCode) {
                            }
                        };
                        rewardAdBuying.show(BuyingActivity.this, rewardedCallback);
                    } else {
                        // Without a loaded ad the user is not blocked: the calculator opens
                        // directly.
                        Timber.d("The rewarded ad wasn't loaded yet.");
                        Intent activityBuyingCal = new Intent(this, BuyingCalActivity.class);
                        startActivity(activityBuyingCal);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                })
                .setNegativeButton("ยกเลิก", (dialog, whichButton) -> {
                })
                .show());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buying);
        // Set top bar icon as back button
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        this.setTitle(R.string.title_buying);

        // Order matters: setupView and loadPrice use the fields initView binds, and loadBannerAds
        // needs admobBannerBuying.
        initView();
        setupView();
        loadPrice();

        loadBannerAds();
    }

    private void loadBannerAds() {
        AdRequest adRequest = new AdRequest.Builder().build();
        admobBannerBuying.loadAd(adRequest);
    }

    /**
     * Returns at once with an ad whose load is still in progress; callers check isLoaded before
     * showing it.
     */
    public RewardedAd createAndLoadRewardedAd(String clientRewardedAdId) {
        RewardedAd rewardedAd = new RewardedAd(this, clientRewardedAdId);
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

    /**
     * Derives three per-unit prices and fills the 27 grid cells; each column scales its unit price
     * by the same nine taxN factors.
     */
    private void loadPrice() {
        // Reads the price saved under "gold1Buy"; when nothing is stored the default "" skips all
        // calculation and the grid keeps its layout text.
        SharedPreferences shared = getSharedPreferences("goldUpdate", MODE_PRIVATE);
        tvPriceBuy.setText(shared.getString("gold1Buy", ""));

        // The price is read back from the view, so the formulas work on exactly the text that is
        // displayed.
        String priceBuy = tvPriceBuy.getText().toString();
        if (priceBuy.length() > 0) {
            double PriceWeight;
            double PriceVat;
            double PriceTax;

            double p1Weight = 20000.00;
            float p1Vat = 1.8f;          // ลดค่า Vat 1.8
            float p1Tax = 15.16f;        // น้ำหนักต่อบาท อันนี้จะใช้เป็นตัวหาร

            try {
                // Commas are stripped so a grouped value such as "20,000.00" parses; any parse
                // failure falls back to 20000.
                p1Weight = Double.parseDouble(priceBuy.replace(",", ""));
            } catch (Exception e) {
                p1Weight = 20000.00;
            }

            // Worked example with 20000: PriceVat is 20000 * 1.8 / 100 = 360 and PriceWeight is
            // (20000 - 360) / 15.16, about 1295.51; the float constants widen to double here, so
            // results carry tiny float rounding.
            PriceVat = ((p1Weight * p1Vat) / 100);
            PriceWeight = (p1Weight - PriceVat) / p1Tax;

            // Rounds to a whole number by formatting with no decimals and parsing back: 1295.51
            // becomes "1,296", then 1296. Locale.US fixes the comma as the grouping sign that the
            // replace removes, and every pTax value derives from this rounded figure rather than
            // from PriceWeight.
            PriceTax = Double.parseDouble(String.format(Locale.US, "%,.0f", PriceWeight).replace(",", ""));

            // Weight factors shared by all three columns; each taxN value pairs with the view
            // fields of the same suffix.
            double taxN0p6 = 0.6;
            double taxN1p0 = 1.0;
            double taxN1p9 = 1.895;
            double taxN3p8 = 3.79;
            double taxN7p6 = 7.58;
            double taxN15p2 = 15.16;
            double taxN30p4 = 30.32;
            double taxN76p0 = 75.8;
            double taxN152p0 = 151.6;

            // Example with PriceTax 1296: pTax0p6 = 777.60, pTax1p0 = 1296.00, pTax15p2 =
            // 19647.36.
            double pTax0p6 = PriceTax * taxN0p6;
            double pTax1p0 = PriceTax * taxN1p0;
            double pTax1p9 = PriceTax * taxN1p9;
            double pTax3p8 = PriceTax * taxN3p8;
            double pTax7p6 = PriceTax * taxN7p6;
            double pTax15p2 = PriceTax * taxN15p2;
            double pTax30p4 = PriceTax * taxN30p4;
            double pTax76p0 = PriceTax * taxN76p0;
            double pTax152p0 = PriceTax * taxN152p0;

            // Unlike the tax column, the back price uses the raw input and the divisor 15.2, with
            // no rounding before the multiply: 20000 * 0.95 / 15.2 = 1250, so pBack15p2 = 1250 *
            // 15.16 = 18950.
            double priceBack = p1Weight * 0.95 / 15.2;
            double pBack0p6 = priceBack * taxN0p6;
            double pBack1p0 = priceBack * taxN1p0;
            double pBack1p9 = priceBack * taxN1p9;
            double pBack3p8 = priceBack * taxN3p8;
            double pBack7p6 = priceBack * taxN7p6;
            double pBack15p2 = priceBack * taxN15p2;
            double pBack30p4 = priceBack * taxN30p4;
            double pBack76p0 = priceBack * taxN76p0;
            double pBack152p0 = priceBack * taxN152p0;

            // Same scheme as priceBack with factor 0.8: 20000 * 0.8 / 15.2 is about 1052.63, shown
            // as "1,053" in the 1.0 row.
            double priceReSell = p1Weight * 0.8 / 15.2;
            double pPawn0p6 = priceReSell * taxN0p6;
            double pPawn1p0 = priceReSell * taxN1p0;
            double pPawn1p9 = priceReSell * taxN1p9;
            double pPawn3p8 = priceReSell * taxN3p8;
            double pPawn7p6 = priceReSell * taxN7p6;
            double pPawn15p2 = priceReSell * taxN15p2;
            double pPawn30p4 = priceReSell * taxN30p4;
            double pPawn76p0 = priceReSell * taxN76p0;
            double pPawn152p0 = priceReSell * taxN152p0;

            // The tax column keeps two decimals, while the back and pawn columns below round to
            // whole numbers; Locale.US keeps the grouping and decimal signs independent of the
            // device locale.
            tvTax0p6.setText(String.format(Locale.US, "%,.2f", pTax0p6));  // %,.2f
            tvTax1p0.setText(String.format(Locale.US, "%,.2f", pTax1p0));  // %,.2f
            tvTax1p9.setText(String.format(Locale.US, "%,.2f", pTax1p9));  // %,.2f
            tvTax3p8.setText(String.format(Locale.US, "%,.2f", pTax3p8));  // %,.2f
            tvTax7p6.setText(String.format(Locale.US, "%,.2f", pTax7p6));  // %,.2f
            tvTax15p2.setText(String.format(Locale.US, "%,.2f", pTax15p2));  // %,.2f
            tvTax30p4.setText(String.format(Locale.US, "%,.2f", pTax30p4));  // %,.2f
            tvTax76p0.setText(String.format(Locale.US, "%,.2f", pTax76p0));  // %,.2f
            tvTax152p0.setText(String.format(Locale.US, "%,.2f", pTax152p0));  // %,.2f

            tvBack0p6.setText(String.format(Locale.US, "%,.0f", pBack0p6));  // %,.0f
            tvBack1p0.setText(String.format(Locale.US, "%,.0f", pBack1p0));  // %,.0f
            tvBack1p9.setText(String.format(Locale.US, "%,.0f", pBack1p9));  // %,.0f
            tvBack3p8.setText(String.format(Locale.US, "%,.0f", pBack3p8));  // %,.0f
            tvBack7p6.setText(String.format(Locale.US, "%,.0f", pBack7p6));  // %,.0f
            tvBack15p2.setText(String.format(Locale.US, "%,.0f", pBack15p2));  // %,.0f
            tvBack30p4.setText(String.format(Locale.US, "%,.0f", pBack30p4));  // %,.0f
            tvBack76p0.setText(String.format(Locale.US, "%,.0f", pBack76p0));  // %,.0f
            tvBack152p0.setText(String.format(Locale.US, "%,.0f", pBack152p0));  // %,.0f

            tvPawn0p6.setText(String.format(Locale.US, "%,.0f", pPawn0p6));  // %,.0f
            tvPawn1p0.setText(String.format(Locale.US, "%,.0f", pPawn1p0));  // %,.0f
            tvPawn1p9.setText(String.format(Locale.US, "%,.0f", pPawn1p9));  // %,.0f
            tvPawn3p8.setText(String.format(Locale.US, "%,.0f", pPawn3p8));  // %,.0f
            tvPawn7p6.setText(String.format(Locale.US, "%,.0f", pPawn7p6));  // %,.0f
            tvPawn15p2.setText(String.format(Locale.US, "%,.0f", pPawn15p2));  // %,.0f
            tvPawn30p4.setText(String.format(Locale.US, "%,.0f", pPawn30p4));  // %,.0f
            tvPawn76p0.setText(String.format(Locale.US, "%,.0f", pPawn76p0));  // %,.0f
            tvPawn152p0.setText(String.format(Locale.US, "%,.0f", pPawn152p0));  // %,.0f
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the info action handled in onOptionsItemSelected; returning true makes the menu
        // show.
        getMenuInflater().inflate(R.menu.info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Opens the weight reference screen, then breaks out so the superclass call supplies
            // the return value.
            case R.id.action_info:
                Intent activity_detail = new Intent(this, GoldWeightActivity.class);
                startActivity(activity_detail);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case android.R.id.home:
                // The action bar up arrow reuses onBackPressed so it plays the same reverse slide.
                onBackPressed();   // delete form on stack
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed finishes the activity, so the exit animation slides
        // opposite to the forward transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
