/*
 * Checks the free-slot dialog reached from MainActivity and from ProfilePageActivity. The button
 * fetches the current count from the backend and opens a dialog showing it. Entering 25 sends it
 * and closes the dialog with a toast, while -1, 1.5, a blank and " 3" are refused in place. No
 * dialog opens when the reply is an empty list or when no merchant is stored. The seeded count is
 * 12, and the reset in BackendTestSupport restores it before each test.
 */
package galvitia.in.happyparkingmerchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import galvitia.in.happyparkingmerchant.activities.MainActivity;
import galvitia.in.happyparkingmerchant.activities.ProfilePageActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class FreeSlotsTest extends BackendTestSupport {

    /** Taps the screen's update-slot button and returns the dialog that opens with the fetched value. */
    private static Dialog openDialog(Activity screen) {
        // The dialog shown before the tap is kept so the wait below ends only when a new dialog
        // appears; updatesSlotsFrom reopens the dialog after an earlier one.
        Dialog before = ShadowDialog.getLatestDialog();
        screen.findViewById(R.id.btn_update_slot).performClick();
        // The dialog opens only after the fetch reply arrives, so the test has to wait for it.
        await(() -> ShadowDialog.getLatestDialog() != before);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Update Parking Status", ((Toolbar) dialog.findViewById(R.id.toolbar)).getTitle());
        return dialog;
    }

    private static String available(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.text_available_qty)).getText().toString();
    }

    private static void enter(Dialog dialog, String value) {
        ((EditText) dialog.findViewById(R.id.edit_update_slot)).setText(value);
        dialog.findViewById(R.id.btn_update_slot_avail).performClick();
    }

    /**
     * After 25 is saved, reopening the dialog fetches the count again. The second "25 Slots
     * Available" therefore shows that the backend kept the value, not just the screen.
     */
    private void updatesSlotsFrom(Class<? extends Activity> screenClass) throws Exception {
        signIn();
        Activity screen = Robolectric.buildActivity(screenClass).setup().get();
        Dialog dialog = openDialog(screen);
        assertEquals("12 Slots Available", available(dialog));
        enter(dialog, "25");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Slot Updated Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(!dialog.isShowing());
        assertEquals("25 Slots Available", available(openDialog(screen)));
    }

    @Test
    public void mainScreenUpdatesFreeSlots() throws Exception {
        updatesSlotsFrom(MainActivity.class);
    }

    @Test
    public void profileUpdatesFreeSlots() throws Exception {
        updatesSlotsFrom(ProfilePageActivity.class);
    }

    @Test
    public void improperValueIsRefusedAndCancelCloses() throws Exception {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = openDialog(main);
        // Each value must be refused without closing the dialog or sending anything. The count
        // therefore stays 12 and no toast appears, which the last two checks confirm.
        for (String value : new String[]{"-1", "1.5", "", " 3"}) {
            enter(dialog, value);
            assertEquals("Please Enter Proper Value", ((EditText) dialog.findViewById(R.id.edit_update_slot)).getError());
            assertTrue(dialog.isShowing());
        }
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertTrue(!dialog.isShowing());
        assertEquals("12 Slots Available", available(openDialog(main)));
        // Robolectric clears the toast record for each test, so null means no toast was shown at
        // all.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyRepliesOpenNothing() throws Exception {
        signIn();
        // This must follow signIn, which needs the real backend. From here on, every reply is an
        // empty list.
        answerEmptyLists();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_update_slot).performClick();
        // With no dialog to wait for, the progress bar being gone shows that the reply has been
        // handled.
        await(() -> main.findViewById(R.id.progress).getVisibility() == View.GONE);
        ProfilePageActivity profile = Robolectric.buildActivity(ProfilePageActivity.class).setup().get();
        // The test waits until the profile screen's progress bar is gone before tapping its
        // button.
        await(() -> profile.findViewById(R.id.progress).getVisibility() == View.GONE);
        profile.findViewById(R.id.btn_update_slot).performClick();
        // A short real sleep lets any HTTP thread answer, then one second of looper time runs
        // whatever it posted.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void nothingIsRequestedWithoutMerchant() throws Exception {
        // Without signIn no merchant id is stored, so the tap must not lead to a dialog.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_update_slot).performClick();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
