/*
 * Works out the profit on a gold trade from a buy price, a sell price and a count. onCreateView
 * binds the views, attaches one shared listener to both buttons and then fills the form with
 * defaults, so the views must be found before either later step runs. The clear button restores
 * those defaults from the stored prices, and the calculate button reads the three inputs and
 * writes the result into the profit field. Any exception in either path is logged, not raised.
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

public class CalPriceFragment extends Fragment {
    private EditText edtGoldBuy, edtGoldSell, edtGoldCount, edtProfit;
    private Button btnCal, btnClear;

    /**
     * The empty bundle is attached so getArguments returns a non-null bundle for this fragment.
     */
    public static CalPriceFragment newInstance() {
        Bundle arg = new Bundle();
        CalPriceFragment fragment = new CalPriceFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    private void initView(View v) {
        // initial view
        edtGoldBuy = v.findViewById(R.id.edtGoldBuy);
        edtGoldSell = v.findViewById(R.id.edtGoldSell);
        edtGoldCount = v.findViewById(R.id.edtGoldCount);
        edtProfit = v.findViewById(R.id.edtProfit);
        btnCal = v.findViewById(R.id.btnCal);
        btnClear = v.findViewById(R.id.btnClear);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_cal_price, container, false);

        // initial view
        initView(v);

        // setup view
        setupView();

        // clear data
        clearData();

        return v;
    }

    private void setupView() {
        // Both buttons share btnClick, which tells them apart by comparing the clicked view by
        // reference.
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

    /**
     * Shows the last stored buy and sell prices, or empty text when a key is absent, and resets
     * count to 10 and profit to 0. If the fragment has no activity, requireNonNull throws before
     * any field changes, and the catch only logs it.
     */
    public void clearData() {
        try {
            // get gold data from shared preferences
            SharedPreferences sp = Objects.requireNonNull(getActivity()).getSharedPreferences("goldUpdate", MODE_PRIVATE);

            edtGoldBuy.setText(sp.getString("gold1Buy", ""));
            edtGoldSell.setText(sp.getString("gold1Sell", ""));
            edtGoldCount.setText(String.format(Locale.US, "%d", 10));
            edtProfit.setText("0");
        } catch (Exception e) {
            Timber.e(e.toString());
        }
    }

    /**
     * Does nothing unless all three inputs are non-empty. Text that still fails to parse after
     * commas are removed is logged, and the old profit stays.
     */
    public void calculateData() {
        try {
            String gBuy = edtGoldBuy.getText().toString();
            String gSell = edtGoldSell.getText().toString();
            String gCount = edtGoldCount.getText().toString();

            if (gBuy.length() > 0 && gSell.length() > 0 && gCount.length() > 0) {
                // ลบค่า , ออกก่อน ก่อนคำนวณ แล้ว format กลับเป็น 2 ทศนิยม
                float gBuyData = Float.parseFloat(gBuy.replace(",", ""));
                float gSellData = Float.parseFloat(gSell.replace(",", ""));
                float gCountData = Float.parseFloat(gCount.replace(",", ""));

                // Profit is count times (buy minus sell). For example, buy 1,000, sell 900 and
                // count 10 give 10000 - 9000 = 1000, shown as 1,000.00. Float precision limits
                // exactness for large amounts.
                float profitData = (gCountData * gBuyData) - (gCountData * gSellData);

                edtProfit.setText(String.format(Locale.US, "%,.2f", profitData));
            }
        } catch (Exception e) {
            Timber.e(e.toString());
        }
    }
}
