package prirefen.rt6620;

import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * Sends a firmware file to the chair over the Bluetooth link, 20 bytes at a time with a short
 * pause between writes, on a background thread. MainActivity's tick polls getProgress,
 * downloadProgramIsRun and success.
 */
public class ProgramManager {
    private static final String TAG = "ProgramManager";
    private static final int CHUNK = 20;
    private static final int CHUNK_DELAY_MS = 10;

    private static final ProgramManager instance = new ProgramManager();

    public Handler mHandler;
    public volatile boolean downloadProgramIsRun, success;

    private File file;
    private BluetoothChatService service;
    private volatile int progress;
    private volatile Thread thread;

    public static ProgramManager getInstance() {
        return instance;
    }

    public void init(File file, BluetoothChatService service) {
        this.file = file;
        this.service = service;
    }

    /** False when the file can't be read or the link isn't connected; else starts sending. */
    public boolean startProgram() {
        final byte[] data;
        try {
            RandomAccessFile f = new RandomAccessFile(file, "r");
            try {
                data = new byte[(int) f.length()];
                f.readFully(data);
            } finally {
                f.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "can't read " + file, e);
            return false;
        }
        final BluetoothChatService link = service;
        if (link.getState() != 3) {
            return false;
        }
        progress = 0;
        success = false;
        downloadProgramIsRun = true;
        thread = new Thread() {
            @Override
            public void run() {
                int sent = 0;
                try {
                    while (sent < data.length && link.write(Arrays.copyOfRange(data, sent,
                            Math.min(sent + CHUNK, data.length)))) {
                        sent = Math.min(sent + CHUNK, data.length);
                        progress = (int) (sent * 100L / data.length);
                        Thread.sleep(CHUNK_DELAY_MS);
                    }
                } catch (InterruptedException e) {
                    // cancelled
                }
                // A cancelled transfer leaves the flags to cancelProgram and any newer transfer.
                if (thread == this) {
                    success = sent == data.length;
                    downloadProgramIsRun = false;
                }
            }
        };
        thread.start();
        return true;
    }

    /** Percentage of the file sent, 0-100. */
    public int getProgress() {
        return progress;
    }

    public void cancelProgram() {
        Thread t = thread;
        thread = null;
        if (t != null) {
            t.interrupt();
        }
        downloadProgramIsRun = false;
    }
}
