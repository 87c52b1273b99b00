/*
 * Pauses and closes MainActivity through the Robolectric controller. Pausing must shut the open
 * popover and the device list and stop the timer. Resuming must start a new timer while the link
 * stays. Closing through pause, stop and destroy must drop the link and clear
 * BluetoothTransfer.connectedAddr.
 */
package prirefen.rt6620;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

/** Pause, resume and close. */
public class LifecycleTest extends AppTest {

    @Test
    public void pauseClosesThePopoverAndTheListAndResumeRestartsTheTimer() throws Exception {
        start();
        connect(running());
        button(R.id.a_airbag_strength_button).performClick();
        assertTrue(PopOverController.currentPop.isShowing);
        openDeviceList();
        // The old timer is kept so the check after resume can show it was replaced, not restarted.
        MyTimer timer = activity.myTimer;
        controller.pause();
        assertNull(PopOverController.currentPop);
        assertEquals(View.INVISIBLE, activity.deviceListPopupWindow.getVisibility());
        assertFalse(timer.isRunningFlg);
        controller.resume();
        assertNotSame(timer, activity.myTimer);
        assertTrue(activity.myTimer.isRunningFlg);
        assertTrue(chair.isLinked());
    }

    @Test
    public void closeDropsTheLink() throws Exception {
        start();
        connect(running());
        assertTrue(chair.isLinked());
        controller.pause().stop().destroy();
        assertFalse(chair.isLinked());
        assertEquals("", BluetoothTransfer.connectedAddr);
    }
}
