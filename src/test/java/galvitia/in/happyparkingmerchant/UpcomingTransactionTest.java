/*
 * Checks the upcoming-transactions screen. Approving the first row after confirming shows the
 * allotted toast, swaps the row's approve button for its approved text, and drops that transaction
 * on the next refresh. Cancelling the confirmation changes nothing, and a merchant with no
 * upcoming transactions sees the error text instead of the list. The helpers share the opened
 * activity and its list through two fields, so open() must run before ids(), refresh() and
 * approveFirst().
 */
package galvitia.in.happyparkingmerchant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import galvitia.in.happyparkingmerchant.activities.UpcomingTransactionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class UpcomingTransactionTest extends BackendTestSupport {
    private UpcomingTransactionActivity upcoming;
    private ListView list;

    private void open() throws Exception {
        signIn();
        upcoming = Robolectric.buildActivity(UpcomingTransactionActivity.class).setup().get();
        list = upcoming.findViewById(R.id.list_upcoming);
        await(() -> list.getAdapter() != null);
    }

    private String ids() {
        // populateItems forces the list to create its child rows, so that getChildCount and
        // getChildAt see them.
        shadowOf(list).populateItems();
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            ids.append(((TextView) list.getChildAt(i).findViewById(R.id.text_transaction_id)).getText()).append(' ');
        }
        // Ids are joined by spaces and the trailing one is trimmed, for example "T2001 T2002
        // T2003"; a list with no children gives "".
        return ids.toString().trim();
    }

    private void refresh() {
        ListAdapter before = list.getAdapter();
        ((Toolbar) upcoming.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_refresh, 0);
        // A refresh counts as done only when the list holds a different adapter object from
        // before, so this relies on each reload setting a new adapter.
        await(() -> list.getAdapter() != before);
    }

    private AlertDialog approveFirst() {
        // Clicks into child 0, so the child rows must already be built by ids(). The confirmation
        // is whichever alert dialog the click opened last.
        list.getChildAt(0).findViewById(R.id.approve_transaction).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are You Sure?", shadowOf(confirm).getMessage().toString());
        return confirm;
    }

    @Test
    public void approvedTransactionIsAllotted() throws Exception {
        open();
        assertEquals("T2001 T2002 T2003", ids());
        // The row view is kept from before the approval so that its buttons can be checked on the
        // same view once the toast appears.
        View row = list.getChildAt(0);
        approveFirst().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Parking Alloted....", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, row.findViewById(R.id.approve_transaction).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.text_approve_transaction).getVisibility());
        // After the refresh T2001 is gone: an allotted transaction is no longer listed as
        // upcoming.
        refresh();
        assertEquals("T2002 T2003", ids());
    }

    @Test
    public void cancelSendsNothing() throws Exception {
        open();
        // Called only to build the child rows that approveFirst() clicks into; its result is not
        // needed here.
        ids();
        // The negative button dismisses the confirmation, and the later refresh must still list
        // all three transactions.
        approveFirst().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        refresh();
        assertEquals("T2001 T2002 T2003", ids());
    }

    @Test
    public void noUpcomingTransactionShowsErrorText() {
        prefs.setSharedPreferences("mid", "999");
        UpcomingTransactionActivity screen = Robolectric.buildActivity(UpcomingTransactionActivity.class).setup().get();
        await(() -> screen.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.text_error).getVisibility());
        // The list itself is hidden, not merely left empty.
        assertEquals(View.GONE, screen.findViewById(R.id.list_upcoming).getVisibility());
    }
}
