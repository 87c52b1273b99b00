/*
 * Checks how the XButtons turn into command numbers at the chair, when popovers open and shut, and
 * how the back buttons and the back key return from each screen to the menu. The helpers build
 * chair states, press and release a button by touch, send the back key, wait out the 300 ms screen
 * fade and find the popover view as the mask view's first child. PopOverController.currentPop is
 * shared static state: it is null when no popover is open and otherwise holds the sender button.
 * assertOpen and assertShut read it together with the popover view's visibility.
 */
package prirefen.rt6620;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * Taps, holds and popover choices reach the chair; popovers open, send and close; the screens
 * switch and the back key quits.
 */
public class ButtonsTest extends AppTest {

    /**
     * Only the run state is set; 0 serves as a chair that is off, and 3 serves in manual() below.
     */
    static BluetoothTransfer state(int runState) {
        BluetoothTransfer state = new BluetoothTransfer();
        state.nChairRunState = runState;
        return state;
    }

    /** A manual program (7) running with sub mode 1, so velocity may be chosen. */
    static BluetoothTransfer manual() {
        BluetoothTransfer state = state(3);
        state.nBackSubRunMode = 7;
        state.nMaunalSubMode = 1;
        return state;
    }

    /**
     * Sends a down then an up touch, both stamped now at point (1,1), straight to the button, so
     * back_up yields two commands, 100 then 101.
     */
    void hold(int id) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            button(id).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
        }
        idle();
    }

    void backKey() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** Lets a screen's 300 ms fade end. */
    static void fade() {
        // The clock moves 400 ms, past the 300 ms fade, so the fade's end has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    View popOut() {
        // The popover's view is taken as the mask view's first child, so these checks rely on that
        // position.
        return ((ViewGroup) activity.findViewById(R.id.mask_view)).getChildAt(0);
    }

    void assertShut() {
        assertNull(PopOverController.currentPop);
        assertEquals(View.INVISIBLE, popOut().getVisibility());
    }

    void assertOpen(int id) {
        assertSame(button(id), PopOverController.currentPop.senderButton);
        assertEquals(View.VISIBLE, popOut().getVisibility());
    }

    int image(View view) {
        // The drawable resource id the background was created from, so images can be compared by
        // id.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void tapsAndHoldsReachTheChairAsTheirIds() throws Exception {
        start();
        connect(running());
        // Commands sent while connecting are cleared, so the list holds only what the taps send.
        chair.commands.clear();
        tap(R.id.power_button);
        tap(R.id.recover_button);
        hold(R.id.back_up_button);
        // power gives 1, recover gives 16, and the hold on back_up gives 100 and 101, one per
        // touch action.
        assertEquals(asList(1, 16, 100, 101), chair.commands);
    }

    @Test
    public void withoutALinkNothingIsSentAndTheDeviceListOpens() throws Exception {
        start();
        tap(R.id.power_button);
        hold(R.id.back_up_button);
        assertEquals(View.VISIBLE, activity.deviceListPopupWindow.getVisibility());
        // Nothing reached the chair, though both a tap and a hold were made.
        assertEquals(0, chair.written().length);
    }

    @Test
    public void withTheChairOffAProgramAsksForPowerWhilePowerGoesOut() throws Exception {
        start();
        connect(state(0));
        chair.commands.clear();
        // With run state 0, a program button only shows the power-on hint and sends nothing, while
        // the power button still sends its 1.
        tap(R.id.recover_button);
        assertEquals(activity.getString(R.string.try_power_on), status());
        tap(R.id.power_button);
        assertEquals(asList(1), chair.commands);
    }

    @Test
    public void aPopoverChoiceReachesTheChairAndCloses() throws Exception {
        start();
        connect(manual());
        chair.commands.clear();
        tap(R.id.m_velocity_button);
        assertOpen(R.id.m_velocity_button);
        button(R.id.m_velocity_button).buttonGroup.get(2).performClick();
        idle();
        assertShut();
        tap(R.id.a_airbag_strength_button);
        assertOpen(R.id.a_airbag_strength_button);
        button(R.id.a_airbag_strength_button).buttonGroup.get(1).performClick();
        idle();
        assertShut();
        // Entry 2 of the velocity choices sent 48 and entry 1 of the airbag strength choices sent
        // 69, and each choice shut its popover.
        assertEquals(asList(48, 69), chair.commands);
    }

    @Test
    public void aPopoverRefusedForTheChairStateStaysShut() throws Exception {
        start();
        connect(running());
        chair.commands.clear();
        // With the plain running state the velocity popover stays shut and sends nothing; manual()
        // is the state that allows it.
        tap(R.id.m_velocity_button);
        assertShut();
        assertTrue(chair.commands.isEmpty());
    }

    /** Images follow states, a state without one keeps the picture; the matching entry is marked. */
    @Test
    public void reportedLevelsPickImagesAndMarkTheMatchingEntry() throws Exception {
        start();
        BluetoothTransfer state = manual();
        // Speed 3 matches entry 2 of six, so entry 2 alone gets value 1 and the marked image
        // a3k010.
        state.nCurKneadKnockSpeed = 3;
        connect(state);
        XButton velocity = button(R.id.m_velocity_button);
        assertEquals(R.drawable.a3k023, image(velocity));
        for (int i = 0; i < 6; i++) {
            assertEquals(i == 2 ? 1 : 0, velocity.buttonGroup.get(i).value);
        }
        assertEquals(R.drawable.a3k010, image(velocity.buttonGroup.get(2)));
        // Speed 0 has no image of its own: the button keeps a3k023, while entry 2 goes back to its
        // unmarked image.
        state.nCurKneadKnockSpeed = 0;
        report(state);
        assertEquals(R.drawable.a3k023, image(velocity));
        assertEquals(R.drawable.a3k009, image(velocity.buttonGroup.get(2)));
    }

    /** With the auto airbag on the roller button sends at once, otherwise it opens its choices. */
    @Test
    public void rollerSendsWithAutoAirbagElseOpensItsChoices() throws Exception {
        start();
        BluetoothTransfer state = running();
        state.airbagAuto = 1;
        connect(state);
        chair.commands.clear();
        // With airbagAuto 1 the tap sends 53 at once, and no popover opens.
        tap(R.id.a_roller_button);
        assertShut();
        state.airbagAuto = 0;
        // With the auto airbag off and the roller enabled, the same tap opens choices, and entry 3
        // sends 54.
        state.bRollerEnable = 1;
        report(state);
        tap(R.id.a_roller_button);
        assertOpen(R.id.a_roller_button);
        button(R.id.a_roller_button).buttonGroup.get(3).performClick();
        idle();
        assertEquals(asList(53, 54), chair.commands);
    }

    @Test
    public void screensSwitchWithFadesAndTheBackButtonsAndKeyReturnToTheMenu() throws Exception {
        start();
        connect(state(0));
        View menu = activity.findViewById(R.id.menu_layout);
        // With the chair off, the auto screen refuses: after the fade the power-on hint shows and
        // the menu stays.
        tap(R.id.auto_button);
        fade();
        assertEquals(activity.getString(R.string.try_power_on), status());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.auto_layout).getVisibility());
        assertEquals(View.VISIBLE, menu.getVisibility());
        // From here the chair reports running, so each screen can open.
        report(running());
        // Each row holds the menu button, that screen's back button and its layout.
        int[][] screens = {{R.id.auto_button, R.id.a_back_button, R.id.auto_layout},
                {R.id.manual_button, R.id.m_back_button, R.id.manual_layout},
                {R.id.setting_button, R.id.s_back_button, R.id.setting_layout},
                {R.id.about_button, R.id.ab_back_button, R.id.about_layout}};
        for (int[] screen : screens) {
            View layout = activity.findViewById(screen[2]);
            button(screen[0]).performClick();
            // Clicked before any fade has run, the back click has no effect, and the layout stays
            // the current view.
            button(screen[1]).performClick();
            assertSame(layout, activity.currentView);
            fade();
            assertEquals(View.VISIBLE, layout.getVisibility());
            assertEquals(View.INVISIBLE, menu.getVisibility());
            // Once the fade is done, the back button returns to the menu.
            tap(screen[1]);
            fade();
            assertSame(menu, activity.currentView);
            assertEquals(View.VISIBLE, menu.getVisibility());
            assertEquals(View.INVISIBLE, layout.getVisibility());
        }
        tap(R.id.manual_button);
        fade();
        tap(R.id.m_roller_button);
        assertOpen(R.id.m_roller_button);
        // A single back key on the manual screen shuts the open popover and also returns to the
        // menu.
        backKey();
        fade();
        assertShut();
        assertSame(menu, activity.currentView);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.manual_layout).getVisibility());
    }

    @Test
    public void backKeyOnTheMenuAsksToQuitOkClosesAppAndLinkCancelStays() throws Exception {
        start();
        connect(running());
        // On the menu the back key opens a quit dialog instead of finishing.
        backKey();
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(quit.isShowing());
        // The negative button keeps both the app and the link; the second back key shows the same
        // dialog object again.
        quit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(quit.isShowing());
        assertFalse(activity.isFinishing());
        assertTrue(chair.isLinked());
        backKey();
        assertTrue(quit.isShowing());
        // The positive button finishes the activity and drops the link.
        quit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertFalse(chair.isLinked());
    }
}
