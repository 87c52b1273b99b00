/*
 * Checks how MainActivity starts: the menu shows, the connect hint appears after tick(10), and the
 * Bluetooth checks react to a missing or a disabled adapter. ShadowBluetoothAdapter's support
 * setting is static, so the unsupported case restores it in a finally block for the tests that
 * follow.
 */
package prirefen.rt6620;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

/** The start. */
public class StartTest extends AppTest {

    @Test
    public void opensTheMenuAndHintsToConnect() throws Exception {
        start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_layout).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.auto_layout).getVisibility());
        // After tick(10) the connect hint shows over the power mask.
        tick(10);
        TextView hint = activity.findViewById(R.id.hint_text);
        assertEquals(activity.getString(R.string.can_connect), hint.getText().toString());
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.power_mask_view).getVisibility());
        // tick(0) hides the hint again.
        tick(0);
        assertEquals(View.INVISIBLE, hint.getVisibility());
    }

    @Test
    public void withoutAnAdapterSaysNotAvailable() throws Exception {
        // The adapter is reported as unsupported, so start shows the not-available toast.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        try {
            start();
            assertEquals(activity.getString(R.string.not_available), ShadowToast.getTextOfLatestToast());
        } finally {
            ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        }
    }

    @Test
    public void asksToEnableBluetoothAndClosesWhenRefused() throws Exception {
        // Bluetooth off before start makes the activity ask for it with request code 2.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        start();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        assertEquals(2, request.requestCode);
        // Refusing the request finishes the activity.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, new Intent());
        assertTrue(activity.isFinishing());
    }
}
