/*
 * Robolectric tests of the spot-price and profit calculator fragments, each reached by starting
 * MainActivity, writing a spot price, exchange rate, buy and sell quote into "ncUpdate" and
 * "goldUpdate", and calling the activity's drawer handler. Each test reads the fragment's fields
 * by id and checks the inputs filled from those preferences, the result of btnCal, that an empty
 * or "." input keeps the last results, and that clear brings back the stored inputs with zeroed
 * results.
 */
package com.cysavel.doogold;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.cysavel.doogold.app.MainActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The spot and profit calculators, opened from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {
    /** Opens the app, stores the prices once its first download is done, and picks a drawer item. */
    private static View open(int item, String tag) throws InterruptedException {
        MainActivity main = Feeds.startMain();
        Context app = RuntimeEnvironment.getApplication();
        // These writes happen before the drawer item is chosen, so the fragment, created
        // afterwards, starts from these values.
        app.getSharedPreferences("ncUpdate", Context.MODE_PRIVATE).edit()
                .putString("ncGoldSpot", "1800.5").putString("ncCurrency", "31.25").commit();
        app.getSharedPreferences("goldUpdate", Context.MODE_PRIVATE).edit()
                .putString("gold1Buy", "30,000.00").putString("gold1Sell", "29,900.00").commit();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // The drawer handler is called directly instead of tapping the drawer; idling the looper
        // lets the fragment transaction commit before the fragment is looked up by tag.
        main.onNavigationItemSelected(drawer.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
        // A wrong tag gives null here and the test fails with a NullPointerException rather than
        // an assertion message.
        return main.getSupportFragmentManager().findFragmentByTag(tag).requireView();
    }

    private static void type(View v, int id, String s) {
        ((EditText) v.findViewById(id)).setText(s);
    }

    private static void assertTexts(View v, int[] ids, String... expected) {
        for (int i = 0; i < ids.length; i++) {
            assertEquals(expected[i], ((EditText) v.findViewById(ids[i])).getText().toString());
        }
    }

    /**
     * The three result fields of the spot calculator: computed price, buy price and sell price.
     */
    private static final int[] SPOT = {R.id.edtPriceCal, R.id.edtPriceBuy, R.id.edtPriceSell};

    @Test
    public void spotCalculator() throws InterruptedException {
        View v = open(R.id.nav_gold_cal_spot, "CalSpotFragment");
        // The stored "1800.5" is shown reformatted as "1,800.50", while "31.25" appears as stored.
        assertTexts(v, new int[]{R.id.edtGoldSpot, R.id.edtCurrency}, "1,800.50", "31.25");
        v.findViewById(R.id.btnCal).performClick();
        // 1,800.50 x 31.25 x 0.4729 = 26,608.01, shown cut to 26,608.00; buy is 26,600, the
        // multiple of 50 at or below it, and sell is 100 above buy.
        assertTexts(v, SPOT, "26,608.00", "26,600.00", "26,700.00");
    }

    @Test
    public void spotEstimateRoundsDownToFiftyAndKeepsResultsOnBadInput() throws InterruptedException {
        View v = open(R.id.nav_gold_cal_spot, "CalSpotFragment");
        // 1,903 x 33 x 0.4729 = 29,697.65: the fraction is cut, and 47 over 29,650 rounds down.
        type(v, R.id.edtGoldSpot, "1,903.00");
        type(v, R.id.edtCurrency, "33");
        v.findViewById(R.id.btnCal).performClick();
        assertTexts(v, SPOT, "29,697.00", "29,650.00", "29,750.00");
        // An empty currency and then a lone "." must both leave the results of the 1,903 x 33 run
        // untouched.
        type(v, R.id.edtCurrency, "");
        v.findViewById(R.id.btnCal).performClick();
        type(v, R.id.edtCurrency, ".");
        v.findViewById(R.id.btnCal).performClick();
        assertTexts(v, SPOT, "29,697.00", "29,650.00", "29,750.00");
        v.findViewById(R.id.btnClear).performClick();
        // Clear restores the stored spot and currency, not the typed 1,903.00 and 33, and sets the
        // three results to "0".
        assertTexts(v, new int[]{R.id.edtGoldSpot, R.id.edtCurrency, R.id.edtPriceCal, R.id.edtPriceBuy,
                R.id.edtPriceSell}, "1,800.50", "31.25", "0", "0", "0");
    }

    @Test
    public void profitCalculator() throws InterruptedException {
        View v = open(R.id.nav_gold_cal_price, "CalPriceFragment");
        // Buy and sell start from the stored quotes and the count starts at 10.
        assertTexts(v, new int[]{R.id.edtGoldBuy, R.id.edtGoldSell, R.id.edtGoldCount}, "30,000.00", "29,900.00", "10");
        v.findViewById(R.id.btnCal).performClick();
        // 10 x 30,000 - 10 x 29,900 = 1,000.00.
        assertTexts(v, new int[]{R.id.edtProfit}, "1,000.00");
    }

    @Test
    public void profitFormulaAndBadInput() throws InterruptedException {
        View v = open(R.id.nav_gold_cal_price, "CalPriceFragment");
        // 2.5 x 20,000 - 2.5 x 20,400: a fractional count and a loss.
        type(v, R.id.edtGoldBuy, "20,000");
        type(v, R.id.edtGoldSell, "20,400");
        type(v, R.id.edtGoldCount, "2.5");
        v.findViewById(R.id.btnCal).performClick();
        assertTexts(v, new int[]{R.id.edtProfit}, "-1,000.00");
        type(v, R.id.edtGoldCount, "");
        v.findViewById(R.id.btnCal).performClick();
        type(v, R.id.edtGoldCount, ".");
        v.findViewById(R.id.btnCal).performClick();
        assertTexts(v, new int[]{R.id.edtProfit}, "-1,000.00");
        v.findViewById(R.id.btnClear).performClick();
        // Clear restores the stored quotes and the count of 10 and sets profit to "0".
        assertTexts(v, new int[]{R.id.edtGoldBuy, R.id.edtGoldSell, R.id.edtGoldCount, R.id.edtProfit},
                "30,000.00", "29,900.00", "10", "0");
    }
}
