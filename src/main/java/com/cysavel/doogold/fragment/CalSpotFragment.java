/*
 * Derives a gold price from a spot price and a currency rate, and rounds it into buy and sell
 * figures. Inside onCreateView, the views are bound, the shared listener is attached to both
 * buttons and the inputs are prefilled from stored values, in that order. Clear reloads the stored
 * spot and rate as two-decimal, comma-grouped text and zeroes the three results. Calculate reads
 * that text back, strips the grouping commas and writes the three results. Errors in either path
 * are logged and not raised.
 */
package com.cysavel.doogold.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cysavel.doogold.R;

import java.util.Locale;
import java.util.Objects;

import timber.log.Timber;

import static android.content.Context.MODE_PRIVATE;

public class CalSpotFragment extends Fragment {
    private EditText edtGoldSpot, edtCurrency, edtPriceCal, edtPriceBuy, edtPriceSell;
    private Button btnCal, btnClear;

    public static CalSpotFragment newInstance() {
        Bundle arg = new Bundle();
        CalSpotFragment fragment = new CalSpotFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    private void initView(View v) {
        // initial view
        edtGoldSpot = v.findViewById(R.id.edtGoldSpot);
        edtCurrency = v.findViewById(R.id.edtCurrency);
        edtPriceCal = v.findViewById(R.id.edtPriceCal);
        edtPriceBuy = v.findViewById(R.id.edtPriceBuy);
        edtPriceSell = v.findViewById(R.id.edtPriceSell);
        btnCal = v.findViewById(R.id.btnCal);
        btnClear = v.findViewById(R.id.btnClear);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_cal_spot, container, false);

        // initial view
        initView(v);

        // setup view
        setupView();

        // clear data
        clearData();

        return v;
    }

    private void setupView() {
        btnCal.setOnClickListener(btnClick);
        btnClear.setOnClickListener(btnClick);
    }

    // button on click
    View.OnClickListener btnClick = view -> {
        // One listener serves both buttons, told apart by reference.
        if (view == btnCal) {
            calculateData();
        } else if (view == btnClear) {
            clearData();
        }
    };

    /**
     * Both parses throw on a missing or non-numeric stored value. The result fields are reset
     * first, so only the inputs the catch skips keep their prior text.
     */
    public void clearData() {
        try {
            edtPriceCal.setText("0");
            edtPriceBuy.setText("0");
            edtPriceSell.setText("0");
            // get gold data from shared preferences
            SharedPreferences sp = Objects.requireNonNull(getActivity()).getSharedPreferences("ncUpdate", MODE_PRIVATE);

            // The stored text is parsed as is, so it must carry no grouping commas. The formatted
            // text written here does carry them, and calculateData strips them again before
            // parsing.
            edtGoldSpot.setText(String.format(Locale.US, "%,.2f", Float.parseFloat(Objects.requireNonNull(sp.getString("ncGoldSpot", "")))));
            edtCurrency.setText(String.format(Locale.US,"%,.2f", Float.parseFloat(Objects.requireNonNull(sp.getString("ncCurrency", "")))));
        } catch (Exception e) {
            Timber.e(e.toString());
        }
    }

    public void calculateData() {
        try {
            String gSpot = edtGoldSpot.getText().toString();
            String gCurrency = edtCurrency.getText().toString();

            // Both fields must be non-empty. Otherwise the three results keep their current text.
            if (gSpot.length() > 0 && gCurrency.length() > 0) {
                // ลบค่า , ออกก่อน ก่อนคำนวณ แล้ว format กลับเป็น 2 ทศนิยม
                float gSpotData = Float.parseFloat(gSpot.replace(",", ""));
                float gCurrencyData = Float.parseFloat(gCurrency.replace(",", ""));
                // The float product is widened to double by the literal. For example, spot
                // 1,800.00 and rate 33.00 give 59400 × 0.4729 = 28090.26, cast to 28090. Results
                // beyond the int range saturate at Integer.MAX_VALUE.
                int gCalData = (int) (gSpotData * gCurrencyData * 0.4729); // แปลงเป็น int เพื่อตัด 2 หลัง . ออก
                // For 28090 the remainder is 40, so buy is 28050. For a negative value Java's
                // remainder is negative, so the result moves toward zero instead.
                int gBuyData = gCalData - (gCalData % 50); // ปัดเศษลงเป็นพหุคูณของ 50 เช่น 71825 เป็น 71800 ไม่ปัดขึ้น

                // The three results are whole numbers, so the two decimals always print as .00.
                edtPriceCal.setText(String.format(Locale.US, "%,.2f", (float) gCalData));
                edtPriceBuy.setText(String.format(Locale.US, "%,.2f", (float) gBuyData));
                // Sell is always buy plus 100, e.g. 28150.00 for the example above.
                edtPriceSell.setText(String.format(Locale.US, "%,.2f", (float) gBuyData + 100));
            }
        } catch (Exception e) {
            Timber.e(e.toString());
        }
    }
}
