package com.cysavel.doogold.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cysavel.doogold.R;

import java.util.Locale;

import timber.log.Timber;

/**
 * Buy, back and pawn prices for a weight in grams that the user enters, from the stored "gold1Buy"
 * as BuyingActivity computes its rows.
 */
public class BuyingCalActivity extends AppCompatActivity {
    private EditText edtGoldWeight;
    private TextView tvTax, tvBack, tvPawn;
    private Button btnCal, btnClear;

    private void initView() {
        edtGoldWeight = findViewById(R.id.edtGoldWeight);
        tvTax = findViewById(R.id.tvTax);
        tvBack = findViewById(R.id.tvBack);
        tvPawn = findViewById(R.id.tvPawn);
        btnCal = findViewById(R.id.btnCal);
        btnClear = findViewById(R.id.btnClear);
    }

    private void setupView() {
        btnCal.setOnClickListener(btnClick);
        btnClear.setOnClickListener(btnClick);
    }

    // button on click
    View.OnClickListener btnClick = view -> {
        if (view == btnCal) {
            calculateData();
        } else if (view == btnClear) {
            clearData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buying_cal);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.title_buying_cal);

        initView();
        setupView();
        clearData();
    }

    public void clearData() {
        edtGoldWeight.setText("");
        tvTax.setText("0");
        tvBack.setText("0");
        tvPawn.setText("0");
    }

    /**
     * Does nothing when the weight or the stored price is empty, so the results keep their last
     * values. Unparsable input is caught and only logged.
     */
    public void calculateData() {
        try {
            String priceBuy = getSharedPreferences("goldUpdate", MODE_PRIVATE).getString("gold1Buy", "");
            String gWeight = edtGoldWeight.getText().toString();

            if (priceBuy.length() > 0 && gWeight.length() > 0) {
                double p1Weight = Double.parseDouble(priceBuy.replace(",", ""));
                double weight = Double.parseDouble(gWeight.replace(",", ""));

                // Same steps as BuyingActivity.loadPrice: 1.8% VAT off, 15.16 per unit, rounded
                // to whole baht; back is 95% and pawn 80% of the price over 15.2.
                double PriceVat = ((p1Weight * 1.8f) / 100);
                double PriceWeight = (p1Weight - PriceVat) / 15.16f;
                double PriceTax = Double.parseDouble(String.format(Locale.US, "%,.0f", PriceWeight).replace(",", ""));
                double priceBack = p1Weight * 0.95 / 15.2;
                double priceReSell = p1Weight * 0.8 / 15.2;

                tvTax.setText(String.format(Locale.US, "%,.2f", PriceTax * weight));
                tvBack.setText(String.format(Locale.US, "%,.0f", priceBack * weight));
                tvPawn.setText(String.format(Locale.US, "%,.0f", priceReSell * weight));
            }
        } catch (Exception e) {
            Timber.e(e.toString());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
