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
 * Sell price for a weight in grams that the user enters, from the stored "gold1Sell" as
 * SellingActivity computes it, plus the service fee the user enters, and the total.
 */
public class SellingCalActivity extends AppCompatActivity {
    private EditText edtGoldWeight, edtFee;
    private TextView tvPrice, tvFee, tvTotal;
    private Button btnCal, btnClear;

    private void initView() {
        edtGoldWeight = findViewById(R.id.edtGoldWeight);
        edtFee = findViewById(R.id.edtFee);
        tvPrice = findViewById(R.id.tvPrice);
        tvFee = findViewById(R.id.tvFee);
        tvTotal = findViewById(R.id.tvTotal);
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
        setContentView(R.layout.activity_selling_cal);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.title_selling_cal);

        initView();
        setupView();
        clearData();
    }

    public void clearData() {
        edtGoldWeight.setText("");
        edtFee.setText("0");
        tvPrice.setText("0");
        tvFee.setText("0");
        tvTotal.setText("0");
    }

    /**
     * Does nothing when a field or the stored price is empty, so the results keep their last
     * values. Unparsable input is caught and only logged.
     */
    public void calculateData() {
        try {
            String strSell = getSharedPreferences("goldUpdate", MODE_PRIVATE).getString("gold1Sell", "");
            String gWeight = edtGoldWeight.getText().toString();
            String gFee = edtFee.getText().toString();

            if (strSell.length() > 0 && gWeight.length() > 0 && gFee.length() > 0) {
                double sell15p2 = Double.parseDouble(strSell.replace(",", ""));
                double weight = Double.parseDouble(gWeight.replace(",", ""));
                double fee = Double.parseDouble(gFee.replace(",", ""));

                // The stored quote is the price for 15.2 grams, as in SellingActivity.
                double price = sell15p2 / 15.200 * weight;

                tvPrice.setText(String.format(Locale.US, "%,.0f", price));
                tvFee.setText(String.format(Locale.US, "%,.0f", fee));
                tvTotal.setText(String.format(Locale.US, "%,.0f", price + fee));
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
