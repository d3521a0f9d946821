/*
 * Checks the price history list. Two HTML table pages, fetched for offsets 0 and 20, become one
 * six-row list. Each row's price cell shows buy/sell and the sell change against the next row,
 * coloured by its sign.
 */
package com.cysavel.doogold;

import android.graphics.Color;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cysavel.doogold.app.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;

/** Price history (job 17) and the change per row that it rests on. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Every data row shares the same date, spot and baht cells. The header row is not listed, so
     * two pages of three prices give 6 rows.
     */
    private static String page(String... prices) {
        StringBuilder html = new StringBuilder("<html><body><table>\n<tr><td>วันที่/เวลา</td><td>ซื้อ-ขาย</td><td>Spot</td><td>บาท</td></tr>\n");
        for (String price : prices) {
            html.append("<tr><td>08/06/2021 15:25</td><td>").append(price).append("</td><td>1897.35</td><td>31.16</td></tr>\n");
        }
        return html.append("</table></body></html>\n").toString();
    }

    @Test
    public void twoPagesWithChangePerRowAndColour() throws Exception {
        File feeds = Feeds.serve();
        Feeds.write(feeds, "taradthong.com/webadmin/price_list.php?offset=0", page("27900-28050", "27950-28000", "28000 - 28100"));
        Feeds.write(feeds, "taradthong.com/webadmin/price_list.php?offset=20", page("28000-28100", "28,000-28,100", "28100"));
        MainActivity activity = NewsTest.open(R.id.navigation_history);
        ListView list = activity.findViewById(R.id.lvHistory);
        Feeds.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);

        // Each row's sell is compared with the next row's: 28050 - 28000 = +50 (green), 28000 -
        // 28100 = -100 (red), 28100 - 28100 = 0 (grey). Row 4, whose neighbour has commas, row 5,
        // which has them, and the dash-less last row give N/A in grey. The dash is shown as a
        // slash, and spaces around it are kept.
        String[] prices = {"27900/28050\n(+50)", "27950/28000\n(-100)", "28000 / 28100\n(0)", "28000/28100\nN/A", "28,000/28,100\nN/A", "28100\nN/A"};
        String[] colours = {"#2ecc71", "#e74c3c", "#555555", "#555555", "#555555", "#555555"};
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < prices.length; i++) {
            View row = adapter.getView(i, null, list);
            TextView price = row.findViewById(R.id.textViewHistory2);
            assertEquals(prices[i], price.getText().toString());
            assertEquals(Color.parseColor(colours[i]), price.getCurrentTextColor());
        }
        View row = adapter.getView(0, null, list);
        assertEquals("08/06/2021\n15:25", ((TextView) row.findViewById(R.id.textViewHistory1)).getText().toString());
        assertEquals("1897.35\n฿31.16", ((TextView) row.findViewById(R.id.textViewHistory3)).getText().toString());
    }
}
