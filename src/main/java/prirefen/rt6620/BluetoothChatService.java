package prirefen.rt6620;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.inuker.bluetooth.library.BluetoothClient;

import java.util.Arrays;
import java.util.UUID;

/**
 * The link to the chair: connects over Bluetooth LE through BluetoothClient, writes commands,
 * and turns the chair's report frames (see BluetoothTransfer) into recievedState.
 * <p>
 * To mHandler: what 1 with the new state in arg1 (0 none, 1 listen, 2 connecting, 3 connected),
 * 4 once connected (save the chair), 5 with obj "toast" when an attempt fails, 11 with obj
 * "cancel" when an attempt is abandoned.
 */
public class BluetoothChatService {
    private static final String TAG = "BluetoothChatService";

    /** The chair's serial service and its characteristic, which notifies reports and takes writes. */
    public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    /** Largest single write; longer data goes out in pieces of this size. */
    private static final int MAX_WRITE = 20;

    /** Where the messages go; the activity sets it again in onResume, so it is read each time. */
    public Handler mHandler;
    /** The chair's last report. Replaced whole by each new report; never null. */
    public BluetoothTransfer recievedState = new BluetoothTransfer();
    /** The state the screen acts on; a report's non-zero nBuzzerMode is copied in here. */
    public BluetoothTransfer currentState = new BluetoothTransfer();
    public boolean readFlg;

    private final BluetoothClient mClient;
    private int mState;
    /** Address of the link being opened or open; null when there is none. */
    private String mAddress;
    /** Received bytes not yet used: the start of a frame whose rest is still on its way. */
    private byte[] mPending = new byte[0];

    private final BluetoothClient.LinkListener mLinkListener = new BluetoothClient.LinkListener() {
        @Override
        public void onLinkUp(String mac) {
            if (!mac.equals(mAddress)) {
                return;
            }
            BluetoothTransfer.connectedAddr = mac;
            setState(3);
            mHandler.obtainMessage(4).sendToTarget();
        }

        @Override
        public void onLinkDown(String mac) {
            if (!mac.equals(mAddress)) {
                return;
            }
            mAddress = null;
            if (getState() == 2) {
                mHandler.obtainMessage(5, "toast").sendToTarget();
            }
            setState(0);
        }

        @Override
        public void onData(String mac, byte[] data) {
            if (mac.equals(mAddress)) {
                read(data);
            }
        }
    };

    public BluetoothChatService(Context context, Handler handler) {
        mClient = new BluetoothClient(context);
        mHandler = handler;
    }

    public synchronized int getState() {
        return mState;
    }

    public synchronized void setState(int state) {
        Log.d(TAG, "setState() " + mState + " -> " + state);
        mState = state;
        mHandler.obtainMessage(1, state, -1).sendToTarget();
    }

    /** Drops any link and starts connecting to device (state 2). */
    public void connect(BluetoothDevice device) {
        Log.d(TAG, "connect to: " + device);
        closeLink();
        mPending = new byte[0];
        mAddress = device.getAddress();
        setState(2);
        mClient.connect(mAddress, SERVICE_UUID, CHARACTERISTIC_UUID, mLinkListener);
    }

    /** Closes any link (state 0). */
    public void stop() {
        Log.d(TAG, "stop");
        closeLink();
        setState(0);
    }

    /** Abandons the attempt in progress. */
    public void stopConnecting() {
        Log.d(TAG, "stopConnecting");
        closeLink();
        setState(0);
        mHandler.obtainMessage(11, "cancel").sendToTarget();
    }

    private void closeLink() {
        String address = mAddress;
        // Cleared first, so the link's own onLinkDown is not taken for a lost link.
        mAddress = null;
        if (address != null) {
            mClient.disconnect(address);
        }
    }

    /** Sends command message to the chair: 0x83, the id, and the low byte of their sum. */
    public void write(int message) {
        byte[] data = new byte[3];
        data[0] = (byte) 0x83;
        data[1] = (byte) message;
        data[2] = (byte) (0x83 + message);
        write(data);
    }

    /**
     * Sends data in order, in writes of at most 20 bytes, each done before the next. False when
     * not connected or a write is refused.
     */
    public synchronized boolean write(byte[] data) {
        String address = mAddress;
        if (mState != 3 || address == null) {
            return false;
        }
        for (int i = 0; i < data.length; i += MAX_WRITE) {
            if (!mClient.write(address, Arrays.copyOfRange(data, i, Math.min(data.length, i + MAX_WRITE)))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds one notification to the bytes received and takes out every whole frame. Where no good
     * frame starts, one byte is dropped and the search goes on from the next.
     */
    private void read(byte[] data) {
        byte[] buf = Arrays.copyOf(mPending, mPending.length + data.length);
        System.arraycopy(data, 0, buf, mPending.length, data.length);
        int i = 0;
        while (buf.length - i >= BluetoothTransfer.FRAME_SIZE) {
            BluetoothTransfer state = BluetoothTransfer.parse(buf, i);
            if (state == null) {
                i++;
                continue;
            }
            i += BluetoothTransfer.FRAME_SIZE;
            recievedState = state;
            if (state.nBuzzerMode != 0) {
                currentState.nBuzzerMode = state.nBuzzerMode;
            }
        }
        mPending = Arrays.copyOfRange(buf, i, buf.length);
    }
}
