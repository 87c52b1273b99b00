package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Replacement for the library class of this name (the library is not available here), written
 * from its callers and handing on to android.bluetooth.
 * <p>
 * search runs Bluetooth LE scans and reports to its SearchResponse on the main thread.
 * connect, write and disconnect run one GATT link per address; the table of open links is shared
 * by every instance, so any client can close a link another one opened, and the link's
 * LinkListener hears of it.
 */
public class BluetoothClient {
    private static final String TAG = "BluetoothClient";

    /** The standard Client Characteristic Configuration descriptor that turns notifications on. */
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final Map<String, Link> sLinks = Collections.synchronizedMap(new HashMap<String, Link>());

    /** What a link reports. It is called on the thread Android reports the GATT event on. */
    public interface LinkListener {
        /** The service was found and notifications are on: the link is ready for write. */
        void onLinkUp(String mac);

        /** The attempt failed, or the open link was lost or closed. Called once per link. */
        void onLinkDown(String mac);

        /** One notification from the characteristic. */
        void onData(String mac, byte[] data);
    }

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private SearchRequest mRequest;
    private SearchResponse mResponse;
    private int mTimesLeft;

    public BluetoothClient(Context context) {
        mContext = context.getApplicationContext();
    }

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            final SearchResponse response = mResponse;
            final SearchResult found = new SearchResult(result.getDevice());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A result that arrives after the search ended is dropped.
                    if (response != null && response == mResponse) {
                        response.onDeviceFounded(found);
                    }
                }
            });
        }
    };

    private final Runnable mScanEnd = new Runnable() {
        @Override
        public void run() {
            stopScan();
            if (--mTimesLeft > 0) {
                startScan();
            } else {
                SearchResponse response = mResponse;
                mResponse = null;
                response.onSearchStopped();
            }
        }
    };

    /**
     * Scans for request.getDuration() ms, request.getTimes() times over. A search still running
     * is canceled first.
     */
    public void search(SearchRequest request, SearchResponse response) {
        stopSearch();
        mRequest = request;
        mResponse = response;
        mTimesLeft = request.getTimes();
        response.onSearchStarted();
        startScan();
    }

    /** Ends a running search and reports onSearchCanceled; does nothing when none runs. */
    public void stopSearch() {
        if (mResponse == null) {
            return;
        }
        mHandler.removeCallbacks(mScanEnd);
        stopScan();
        SearchResponse response = mResponse;
        mResponse = null;
        response.onSearchCanceled();
    }

    private void startScan() {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        // With Bluetooth off there is no scanner: the search runs its time and finds nothing.
        if (scanner != null) {
            scanner.startScan(mScanCallback);
        }
        mHandler.postDelayed(mScanEnd, mRequest.getDuration());
    }

    private void stopScan() {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(mScanCallback);
        }
    }

    /**
     * Opens a GATT link to mac, finds the service's characteristic and turns its notifications
     * on; then listener.onLinkUp. An open link to the same address is closed first.
     */
    public void connect(String mac, UUID service, UUID character, LinkListener listener) {
        disconnect(mac);
        Link link = new Link(mac, service, character, listener);
        sLinks.put(mac, link);
        link.mGatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
                .connectGatt(mContext, false, link);
    }

    /** Writes data to the link's characteristic and waits for the write to be done. */
    public boolean write(String mac, byte[] data) {
        Link link = sLinks.get(mac);
        return link != null && link.mUp && link.write(data);
    }

    /** Closes the link to mac, if one is open or being opened; its listener hears onLinkDown. */
    public void disconnect(String mac) {
        Link link = sLinks.get(mac);
        if (link != null) {
            link.end();
        }
    }

    /** One GATT link: its callback runs the steps from connection to notifications. */
    private static class Link extends BluetoothGattCallback {
        private final String mMac;
        private final UUID mService;
        private final UUID mCharacter;
        private final LinkListener mListener;
        private final Semaphore mWritten = new Semaphore(0);
        BluetoothGatt mGatt;
        private BluetoothGattCharacteristic mCharacteristic;
        volatile boolean mUp;
        private boolean mEnded;

        Link(String mac, UUID service, UUID character, LinkListener listener) {
            mMac = mac;
            mService = service;
            mCharacter = character;
            mListener = listener;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.d(TAG, mMac + " status " + status + " state " + newState);
            mGatt = gatt;
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                if (!gatt.discoverServices()) {
                    end();
                }
            } else {
                end();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(mService);
            mCharacteristic = service == null ? null : service.getCharacteristic(mCharacter);
            BluetoothGattDescriptor ccc = mCharacteristic == null ? null : mCharacteristic.getDescriptor(CCC);
            if (status != BluetoothGatt.GATT_SUCCESS || ccc == null
                    || !gatt.setCharacteristicNotification(mCharacteristic, true)) {
                end();
                return;
            }
            ccc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if (!gatt.writeDescriptor(ccc)) {
                end();
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mUp = true;
                mListener.onLinkUp(mMac);
            } else {
                end();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            mListener.onData(mMac, characteristic.getValue());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            mWritten.release();
        }

        /** GATT takes one write at a time, so each waits for its onCharacteristicWrite. */
        synchronized boolean write(byte[] data) {
            mWritten.drainPermits();
            mCharacteristic.setValue(data);
            try {
                return mGatt.writeCharacteristic(mCharacteristic)
                        && mWritten.tryAcquire(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return false;
            }
        }

        /** Closes the link once: leaves the table, disconnects, and tells the listener. */
        void end() {
            synchronized (this) {
                if (mEnded) {
                    return;
                }
                mEnded = true;
            }
            mUp = false;
            sLinks.remove(mMac, this);
            if (mGatt != null) {
                mGatt.disconnect();
                mGatt.close();
            }
            mListener.onLinkDown(mMac);
        }
    }
}
