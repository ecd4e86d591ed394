/*
 * Checks the past-transactions screen after signIn(). The first page fills the list with five rows
 * and their fields. Scrolling to the end loads further pages until twelve rows are shown, and then
 * loads no more. A merchant with no transactions gets the error text instead.
 */
package galvitia.in.happyparkingmerchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import galvitia.in.happyparkingmerchant.activities.PastTransactionActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Installs DeviceGeocoder as a Robolectric shadow for every test here, so the address text in each
 * row is produced with it in place.
 */
@Config(shadows = DeviceGeocoder.class)
public class PastTransactionTest extends BackendTestSupport {

    /**
     * Reads a row's text view by id as a plain String, so that assertEquals compares contents
     * rather than CharSequence objects.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void pagesLoadAsListIsScrolledToItsEnd() throws Exception {
        signIn();
        PastTransactionActivity past = Robolectric.buildActivity(PastTransactionActivity.class).setup().get();
        ListView list = past.findViewById(R.id.list_past);
        await(() -> list.getAdapter() != null);
        assertEquals(5, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("T1001", text(row, R.id.text_transaction_id));
        assertEquals("Street 900, Bengaluru", text(row, R.id.text_address));
        // The three charge views are joined with spaces so one assertion covers them all, giving
        // "100 90 10" for the first row.
        assertEquals("100 90 10", text(row, R.id.text_mCharge) + " " + text(row, R.id.text_uCharge) + " " + text(row, R.id.text_pCharge));
        assertEquals("2026-11-01 10:00", text(row, R.id.text_stamp));

        // Each pass selects the last row to ask for the next page. The count goes from 5 to 10 and
        // then from 10 to 12, so the second page holds five rows and the third only two.
        for (int loaded : new int[]{10, 12}) {
            list.setSelection(list.getCount() - 1);
            await(() -> list.getCount() == loaded);
            // Idling the main looper lets the list lay out its new rows; a first visible position
            // above 0 then shows that the selection really scrolled the list.
            ShadowLooper.idleMainLooper();
            assertTrue(list.getFirstVisiblePosition() > 0);
        }
        // All 12 are shown: scrolling to the end asks for no more.
        list.setSelection(11);
        // There is no count change to wait for here, so the test sleeps and then runs a second of
        // main-looper time to let any further load land before the count is checked.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The list cannot scroll past its end, so selecting row 11 of 12 leaves row 9 first on
        // screen.
        assertEquals(9, list.getFirstVisiblePosition());
        assertEquals(12, list.getCount());
        assertEquals("T1012", text(list.getAdapter().getView(11, null, list), R.id.text_transaction_id));
    }

    @Test
    public void noTransactionsShowsErrorText() {
        // Merchant id 999 is written straight into preferences without signIn(); the test expects
        // that id to have no transactions.
        prefs.setSharedPreferences("mid", "999");
        PastTransactionActivity past = Robolectric.buildActivity(PastTransactionActivity.class).setup().get();
        // The progress bar turning GONE is taken as the end of the load.
        await(() -> past.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, past.findViewById(R.id.text_error).getVisibility());
    }
}
