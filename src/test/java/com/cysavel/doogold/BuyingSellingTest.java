/*
 * Robolectric tests that store 30,400.00 as both the buy and the sell quote in "goldUpdate" before
 * each test, build the table screens and their calculators, and compare the shown text with
 * hand-worked numbers. The calculator tests reach BuyingCalActivity and SellingCalActivity the way
 * a user does, through the custom button, the ad prompt's OK and the intent that follows, then
 * type a weight and press calculate. The last test builds both calculators directly to check that
 * empty or unparsable weights leave the results alone and that clear resets them.
 */
package com.cysavel.doogold;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cysavel.doogold.activity.BuyingActivity;
import com.cysavel.doogold.activity.BuyingCalActivity;
import com.cysavel.doogold.activity.GoldWeightActivity;
import com.cysavel.doogold.activity.SellingActivity;
import com.cysavel.doogold.activity.SellingCalActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The buying and selling tables, their custom calculators and the weight reference screen. */
@RunWith(RobolectricTestRunner.class)
public class BuyingSellingTest {
    @Before
    public void storePrices() {
        // Both keys hold a formatted quote with a thousands comma, which the screens strip before
        // parsing.
        RuntimeEnvironment.getApplication().getSharedPreferences("goldUpdate", Context.MODE_PRIVATE).edit()
                .putString("gold1Buy", "30,400.00").putString("gold1Sell", "30,400.00").commit();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * Pairs ids with expected texts by index; expected needs at least as many entries as ids, and
     * extra entries are ignored.
     */
    static void assertTexts(Activity a, int[] ids, String... expected) {
        for (int i = 0; i < ids.length; i++) assertEquals(expected[i], text(a, ids[i]));
    }

    /** Taps the custom button and OK on the ad prompt; with no ad loaded, the calculator opens. */
    static <T extends Activity> T openCalculator(Activity screen, int button, Class<T> calculator) {
        screen.findViewById(button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs pending main-looper work so the start that follows OK is recorded before
        // getNextStartedActivity reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(calculator.getName(), intent.getComponent().getClassName());
        // The calculator is built with the exact intent the screen sent, so any extras on it reach
        // the new activity.
        return Robolectric.buildActivity(calculator, intent).setup().get();
    }

    @Test
    public void buyingTableFromStoredBuyPrice() {
        // 30,400 less 1.8% over 15.16 is 1,969 a unit; back is 1,900 and pawn 1,600 a unit.
        BuyingActivity a = Robolectric.buildActivity(BuyingActivity.class).setup().get();
        // The expected texts are 0.6, 1.895 and 151.6 times 1,969 (1,181.40, 3,731.26 and
        // 298,500.40); back and pawn follow the same pattern, as in 15.16 x 1,900 = 28,804 and
        // 151.6 x 1,600 = 242,560.
        assertTexts(a, new int[]{R.id.tvPriceBuy, R.id.tvTax0p6, R.id.tvTax1p9, R.id.tvTax152p0,
                        R.id.tvBack1p0, R.id.tvBack15p2, R.id.tvPawn0p6, R.id.tvPawn152p0},
                "30,400.00", "1,181.40", "3,731.26", "298,500.40", "1,900", "28,804", "960", "242,560");
    }

    @Test
    public void sellingTableShowsPricesFeesAndTotals() {
        SellingActivity a = Robolectric.buildActivity(SellingActivity.class).setup().get();
        // 30,400 over 15.2 is 2,000 per gram: 0.6 g costs 1,200 plus a 500 fee for 1,700, 15.2 g
        // costs 30,400 plus 2,000 for 32,400, and 152 g costs 304,000 plus 20,000 for 324,000.
        assertTexts(a, new int[]{R.id.tvPriceSell, R.id.tvPrice0p6, R.id.tvFee0p6, R.id.tvTotal0p6,
                        R.id.tvPrice15p2, R.id.tvFee15p2, R.id.tvTotal15p2,
                        R.id.tvPrice152p0, R.id.tvFee152p0, R.id.tvTotal152p0},
                "30,400.00", "1,200", "500", "1,700", "30,400", "2,000", "32,400", "304,000", "20,000", "324,000");
    }

    @Test
    public void customBuyingCalculatorThroughAdPrompt() {
        BuyingActivity screen = Robolectric.buildActivity(BuyingActivity.class).setup().get();
        BuyingCalActivity cal = openCalculator(screen, R.id.btnCustomBuying, BuyingCalActivity.class);
        type(cal, R.id.edtGoldWeight, "15.2");
        cal.findViewById(R.id.btnCal).performClick();
        // For 15.2 g: 1,969 x 15.2 = 29,928.80 shown with two decimals; back is 30,400 x 0.95 /
        // 15.2 = 1,900 a gram, giving 28,880, and pawn 1,600 a gram gives 24,320.
        assertTexts(cal, new int[]{R.id.tvTax, R.id.tvBack, R.id.tvPawn}, "29,928.80", "28,880", "24,320");
    }

    @Test
    public void customSellingCalculator() {
        SellingActivity screen = Robolectric.buildActivity(SellingActivity.class).setup().get();
        SellingCalActivity cal = openCalculator(screen, R.id.btnCustomSelling, SellingCalActivity.class);
        type(cal, R.id.edtGoldWeight, "7.6");
        type(cal, R.id.edtFee, "1000");
        cal.findViewById(R.id.btnCal).performClick();
        // 30,400 / 15.2 x 7.6 = 15,200, and adding the typed 1,000 fee gives 16,200.
        assertTexts(cal, new int[]{R.id.tvPrice, R.id.tvFee, R.id.tvTotal}, "15,200", "1,000", "16,200");
    }

    @Test
    public void weightScreenFromInfoItem() {
        for (Class<? extends Activity> c : Arrays.asList(BuyingActivity.class, SellingActivity.class)) {
            Activity screen = Robolectric.buildActivity(c).setup().get();
            // The info item on both the buying and the selling table must start
            // GoldWeightActivity.
            shadowOf(screen).clickMenuItem(R.id.action_info);
            assertEquals(GoldWeightActivity.class.getName(),
                    shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
        GoldWeightActivity w = Robolectric.buildActivity(GoldWeightActivity.class).setup().get();
        // The rows are found by position: the content frame's first child wraps a group whose
        // children are the nine weight rows, so reshaping activity_gold_weight breaks these casts
        // and indexes.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) w.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup rows = (ViewGroup) scroll.getChildAt(0);
        assertEquals(9, rows.getChildCount());
        assertEquals("0.6 g", ((TextView) rows.getChildAt(0)).getText().toString());
        assertEquals("3.8 g = 1 salung", ((TextView) rows.getChildAt(3)).getText().toString());
        assertEquals("152 g = 10 baht", ((TextView) rows.getChildAt(8)).getText().toString());
        shadowOf(w).clickMenuItem(android.R.id.home);
        // The up arrow goes through onBackPressed, which finishes the screen.
        assertTrue(w.isFinishing());
    }

    @Test
    public void calculatorsKeepResultsOnBadWeightAndClearResets() {
        BuyingCalActivity buy = Robolectric.buildActivity(BuyingCalActivity.class).setup().get();
        type(buy, R.id.edtGoldWeight, "1");
        buy.findViewById(R.id.btnCal).performClick();
        // An empty weight fails the length check in calculateData, while "." passes it and fails
        // Double.parseDouble, which is caught and logged; in both cases the 1 g results stay.
        for (String bad : new String[]{"", "."}) {
            type(buy, R.id.edtGoldWeight, bad);
            buy.findViewById(R.id.btnCal).performClick();
            // With 1 g, tvTax shows the rounded 1,969 with two decimals, while back and pawn show
            // whole numbers.
            assertTexts(buy, new int[]{R.id.tvTax, R.id.tvBack, R.id.tvPawn}, "1,969.00", "1,900", "1,600");
        }
        buy.findViewById(R.id.btnClear).performClick();
        assertTexts(buy, new int[]{R.id.edtGoldWeight, R.id.tvTax, R.id.tvBack, R.id.tvPawn}, "", "0", "0", "0");

        SellingCalActivity sell = Robolectric.buildActivity(SellingCalActivity.class).setup().get();
        type(sell, R.id.edtGoldWeight, "1");
        type(sell, R.id.edtFee, "100");
        sell.findViewById(R.id.btnCal).performClick();
        for (String bad : new String[]{"", "."}) {
            type(sell, R.id.edtGoldWeight, bad);
            sell.findViewById(R.id.btnCal).performClick();
            // 1 g at 30,400 / 15.2 is 2,000, and the fee of 100 left in its field gives a total of
            // 2,100.
            assertTexts(sell, new int[]{R.id.tvPrice, R.id.tvFee, R.id.tvTotal}, "2,000", "100", "2,100");
        }
        sell.findViewById(R.id.btnClear).performClick();
        // Clear puts "0" back into the fee field rather than leaving it empty, so a later
        // calculate needs only a weight.
        assertTexts(sell, new int[]{R.id.edtGoldWeight, R.id.edtFee, R.id.tvPrice, R.id.tvFee, R.id.tvTotal},
                "", "0", "0", "0", "0");
    }
}
