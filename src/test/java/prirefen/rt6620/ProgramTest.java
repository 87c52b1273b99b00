/*
 * Exercises the firmware update that MainActivity runs from dialog 2. The test writes a random
 * file, points the activity at it, confirms, and then watches the progress dialog and the bytes
 * the chair received. While the progress dialog is up the tests pair Thread.sleep with ticks,
 * bounding a full send at 5 seconds. Without a link or a file, confirming only sets the status
 * text.
 */
package prirefen.rt6620;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

/** The firmware update, dialogs 2-5, through ProgramManager. */
public class ProgramTest extends AppTest {

    /**
     * A new folder for each test, so newFile("update.bin") never meets an earlier file.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Writes an update file of size random bytes and hands it to the activity. */
    private byte[] updateFile(int size) throws Exception {
        byte[] data = new byte[size];
        // Seeding with the size gives the same content each time for a given size.
        new Random(size).nextBytes(data);
        File file = folder.newFile("update.bin");
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        // Both the file and the flag are set; the refusal test clears only the flag to make the
        // file count as missing.
        activity.updateFile = file;
        activity.hasFile = true;
        return data;
    }

    /** Opens dialog 2 and presses OK. */
    private void confirm() {
        activity.showDialog(2);
        idle();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    @Test
    public void sendsTheFileWithProgressThenSaysSuccess() throws Exception {
        start();
        connect(running());
        byte[] data = updateFile(400);
        confirm();
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(progress instanceof ProgressDialog);
        assertTrue(progress.isShowing());
        long end = System.currentTimeMillis() + 5000;
        // Loops until a newer dialog replaces the progress one, or until 5 s have passed.
        while (ShadowAlertDialog.getLatestAlertDialog() == progress
                && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            tick(1);
        }
        // The chair must have received exactly the file's 400 bytes, in order.
        assertArrayEquals(data, chair.written());
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.programming_success),
                shadowOf(done).getTitle().toString());
        assertTrue(done.isShowing());
        assertFalse(progress.isShowing());
    }

    @Test
    public void refusesWithoutLinkOrFile() throws Exception {
        start();
        updateFile(400);
        confirm();
        assertEquals(activity.getString(R.string.status_not_connected), status());
        connect(running());
        activity.hasFile = false;
        confirm();
        assertEquals(activity.getString(R.string.file_not_found), status());
        assertEquals(0, chair.written().length);
    }

    @Test
    public void cancelStopsTheTransfer() throws Exception {
        start();
        connect(running());
        // 40000 bytes, so the cancel lands while the transfer is still running.
        byte[] data = updateFile(40000);
        confirm();
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        Thread.sleep(50);
        tick(1);
        press(progress, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(activity.getString(R.string.programming_canceled), status());
        Thread.sleep(100);
        // The count is read once, then again after another 100 ms and a tick; equal counts show
        // that sending has stopped.
        int sent = chair.written().length;
        Thread.sleep(100);
        tick(1);
        assertEquals(sent, chair.written().length);
        // Some bytes went out before the cancel, but not all of them.
        assertTrue(sent > 0 && sent < data.length);
        assertFalse(progress.isShowing());
        // No result dialog follows the cancel: the progress dialog is still the latest one.
        assertEquals(progress, ShadowAlertDialog.getLatestAlertDialog());
    }
}
