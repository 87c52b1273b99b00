/*
 * Drives MainActivity through its device list: chairs appear, a row tap starts a connection, and
 * the tests read the status text before and after the main looper runs. Reports sent by the chair
 * are then checked against buttons, texts and stored preferences. Every test calls start() before
 * touching the activity, and most link through connect(running()) before acting. The chosen name
 * and address are read back through DatabaseHelper. fade advances the main looper's clock so the
 * list's timed hide can finish.
 */
package prirefen.rt6620;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Finding and connecting to a chair, and showing the chair's state: through MainActivity's
 * device list and the chair stand-in.
 */
public class BluetoothTest extends AppTest {

    @Test
    public void listsEachNamedChairOnceAndATapConnectsAndStoresIt() throws Exception {
        start();
        ListView list = openDeviceList();
        chair.appear();
        // A second advertiser with a null name and its own address; the row count of 1 that
        // follows shows it gets no row.
        new ChairStandIn(null, "00:11:22:33:44:55").appear();
        idle();
        assertEquals(1, list.getCount());
        assertEquals("RT6620", list.getItemAtPosition(0));

        // getView builds a row view to pass as the clicked view; position 0 is the only row.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Right after the click, before idle() runs the queued work, the status still reads
        // connecting.
        assertEquals("RT6620 " + activity.getString(R.string.status_connecting), status());
        idle();
        assertEquals("RT6620 " + activity.getString(R.string.status_connected), status());
        assertTrue(chair.isLinked());
        // The list hides by a fade, so it stays visible until the 800 ms have run.
        fade();
        assertEquals(View.INVISIBLE, activity.deviceListPopupWindow.getVisibility());
        // The picked chair's name and the ADDRESS constant must both end up in the single-value
        // table.
        assertStored("RT6620", ADDRESS);
    }

    @Test
    public void tappingTheConnectedChairAgainKeepsTheLink() throws Exception {
        start();
        connect(running());
        fade();
        // Row 0 is the chair already linked; tapping it only sets the literal status message below
        // and leaves the link in place.
        tapRow(openDeviceList(), 0);
        assertEquals("请勿重复连接", status());
        assertTrue(chair.isLinked());
    }

    @Test
    public void tappingAnotherChairDropsTheFirstAndConnectsIt() throws Exception {
        // A second named chair at another address; it appears only after the first is linked, so
        // it takes row 1.
        ChairStandIn other = new ChairStandIn("RT6620B", "00:11:22:AA:BB:DD");
        start();
        connect(running());
        fade();
        ListView list = openDeviceList();
        other.appear();
        idle();
        tapRow(list, 1);
        // Linking the second chair must drop the first, and the stored name and address switch to
        // the new one.
        assertFalse(chair.isLinked());
        assertTrue(other.isLinked());
        assertEquals("RT6620B " + activity.getString(R.string.status_connected), status());
        assertStored("RT6620B", "00:11:22:AA:BB:DD");
    }

    @Test
    public void aRefusedAttemptSaysUnableToConnect() throws Exception {
        // Set before start() so that the very first attempt fails; the failure text shows only
        // after a tick.
        chair.refuseConnections();
        start();
        tapRow(openDeviceList(), 0);
        tick(1);
        assertEquals(activity.getString(R.string.unable_to_connect), status());
        assertFalse(chair.isLinked());
    }

    @Test
    public void cancelStopsAnAttemptInProgress() throws Exception {
        // With connections ignored, the attempt never completes and stays in the connecting state
        // until cancelled.
        chair.ignoreConnections();
        start();
        tapRow(openDeviceList(), 0);
        assertEquals("RT6620 " + activity.getString(R.string.status_connecting), status());
        String cancel = activity.getString(R.string.alert_dialog_cancel);
        // The Cancel button is found by its text inside the list window, not by id.
        find(activity.deviceListPopupWindow,
                v -> v instanceof Button && cancel.equals(((Button) v).getText().toString()))
                .performClick();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.connect_view).getVisibility());
        // Robolectric's shadow keeps every GATT client opened on the chair's device; the cancel
        // must close each one.
        for (BluetoothGatt gatt : shadowOf(chair.device).getBluetoothGatts()) {
            assertTrue(shadowOf(gatt).isClosed());
        }
        // A tick later the connect view must still be hidden, so no leftover attempt brings it
        // back.
        tick(1);
        assertEquals(View.GONE, activity.findViewById(R.id.connect_view).getVisibility());
        // No attempt is left in progress, so the next tap connects.
        chair.acceptConnections();
        tapRow(openDeviceList(), 0);
        assertTrue(chair.isLinked());
    }

    @Test
    public void aReportInSeveralNotificationsShowsAfterTheTicks() throws Exception {
        start();
        connect(running());
        // A separate state object is changed here, while the first frame below is built from an
        // unchanged running() state.
        BluetoothTransfer state = running();
        state.nBackSubRunMode = 1;
        state.bKeyWaistHeat = 1;
        // Expected to show as "3" plus the time unit text in the time view.
        state.timeSecond = 125;
        state.bIs3D = 1;
        state.bIsNewProc = 1;
        // Two frames in one run of 20-byte notifications: the second starts inside the third.
        byte[] first = ChairStandIn.frame(running());
        byte[] second = ChairStandIn.frame(state);
        // The two frames are joined into one array so that sendBytes splits them with no gap at
        // the frame boundary.
        byte[] both = new byte[first.length + second.length];
        System.arraycopy(first, 0, both, 0, first.length);
        System.arraycopy(second, 0, both, first.length, second.length);
        chair.sendBytes(both);
        // Four ticks pass before checking; the values shown come from the second frame.
        tick(4);
        assertEquals(1, button(R.id.a_recover_button).value);
        assertEquals(1, button(R.id.a_heat_button).value);
        assertEquals("3" + activity.getString(R.string.time_text), text(R.id.timeView));
        assertTrue(text(R.id.debug_text).contains("程序 1 加热 1 "));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mode_3d_button).getVisibility());
        // The 3D and new-program flags from the report are kept in this preferences file.
        SharedPreferences pf = activity.getSharedPreferences("massage.prefer.xml", 0);
        assertTrue(pf.getBoolean("Enable3D", false));
        assertTrue(pf.getBoolean("IsNewProc", false));
    }

    @Test
    public void aZeroGravityChangeSkipsTheRestOfThatRefresh() throws Exception {
        start();
        BluetoothTransfer state = running();
        state.zeroLocate = 1;
        state.bKeyWaistHeat = 1;
        connect(state);
        // Right after connecting, the debug text already shows zero gravity 1, yet the zero and
        // heat buttons are still 0: that refresh stopped after the zero-gravity change.
        assertTrue(text(R.id.debug_text).endsWith("零重力 1 "));
        assertEquals(0, button(R.id.menu_zero_button).value);
        assertEquals(0, button(R.id.a_heat_button).value);
        // The following ticks fill in both buttons.
        tick(4);
        assertEquals(1, button(R.id.menu_zero_button).value);
        assertEquals(1, button(R.id.a_heat_button).value);
    }

    /** Runs the list's 800 ms fade-out. */
    static void fade() {
        // Moves the main looper's clock forward by 800 ms, running every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void assertStored(String name, String address) {
        // A fresh helper on the test application reads the one stored device name and address.
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        assertEquals(name, db.querySingle("deviceName"));
        assertEquals(address, db.querySingle("deviceAddress"));
    }
}
