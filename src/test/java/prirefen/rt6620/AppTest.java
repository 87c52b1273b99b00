package prirefen.rt6620;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.Predicate;

/**
 * What the tests share: Bluetooth on, a chair stand-in named RT6620, MainActivity started the way
 * its host starts it, and the activity's own tick driven one at a time.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String ADDRESS = "00:11:22:AA:BB:CC";

    ActivityController<MainActivity> controller;
    MainActivity activity;
    ChairStandIn chair;

    @Before
    public void bluetoothOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        PopOverController.currentPop = null;
        ProgramManager.getInstance().cancelProgram();
        chair = new ChairStandIn("RT6620", ADDRESS);
    }

    @After
    public void close() {
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** Starts MainActivity, then stops its timer thread so that the test ticks it by hand. */
    MainActivity start() throws InterruptedException {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.myTimer.isRunningFlg = false;
        activity.myTimer.join();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One tick (message 8) at this timeCount, with the user idle long enough for a full refresh. */
    void tick(int timeCount) {
        MyTimer timer = activity.myTimer;
        timer.timeCount = timeCount;
        timer.userOperationTimePast = 10;
        timer.handler.sendEmptyMessage(8);
        idle();
    }

    XButton button(int id) {
        return (XButton) activity.findViewById(id);
    }

    /** The status line's text (connect_text). */
    String status() {
        return ((TextView) activity.findViewById(R.id.connect_text)).getText().toString();
    }

    void tap(int id) {
        button(id).performClick();
        idle();
    }

    /** Opens the device list from the settings' Bluetooth button and lets the chair appear in it. */
    ListView openDeviceList() {
        button(R.id.s_bluetooth_button).performClick();
        chair.appear();
        idle();
        return (ListView) find(activity.deviceListPopupWindow, v -> v instanceof ListView);
    }

    /** The first view in view's tree, view included, that matches; null when none does. */
    static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** Connects to the chair through the device list and lets it report state. */
    void connect(BluetoothTransfer state) {
        tapRow(openDeviceList(), 0);
        report(state);
    }

    /** The chair reports state and the screen follows it on a full refresh. */
    void report(BluetoothTransfer state) {
        chair.sendReport(state);
        tick(0);
    }

    /** A report of a chair that is on and idle in manual mode. */
    static BluetoothTransfer running() {
        BluetoothTransfer state = new BluetoothTransfer();
        state.nChairRunState = 2;
        return state;
    }
}
