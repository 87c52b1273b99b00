package prirefen.rt6620;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * A plain stand-in for the chair, for tests (test code, not the device), over Robolectric's
 * Bluetooth shadows. It shows up in the app's scan under a name and address, answers the app's
 * connection (accepts, refuses, or stays silent), records what the app writes, and sends report
 * frames (layout in BluetoothTransfer) built from a BluetoothTransfer the test fills.
 * Bluetooth must be on: shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true).
 */
public class ChairStandIn {

    private static final int ACCEPT = 0, REFUSE = 1, IGNORE = 2;
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BluetoothDevice device;
    /** Command ids the app wrote (each a 3-byte 0x83 frame with a good check), in order. */
    public final List<Integer> commands = Collections.synchronizedList(new ArrayList<Integer>());
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private final BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
            BluetoothChatService.CHARACTERISTIC_UUID,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE
                    | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
            BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
    private final BluetoothGattService service = new BluetoothGattService(
            BluetoothChatService.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    /** How the next connection attempts are answered: ACCEPT, REFUSE or IGNORE. */
    private int answer = ACCEPT;
    private BluetoothGatt gatt;
    private boolean notifying;

    /**
     * A chair with this name and address (uppercase, e.g. "00:11:22:AA:BB:CC") that accepts
     * connections.
     */
    public ChairStandIn(String name, String address) {
        characteristic.addDescriptor(new BluetoothGattDescriptor(CCC,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onConnectGatt);
    }

    /** Shows up in the app's running scans now, and in every scan started later. */
    public void appear() {
        ShadowBluetoothLeScanner scanner =
                shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        ScanResult result = new ScanResult(device, null, -50, SystemClock.elapsedRealtimeNanos());
        scanner.addScanResult(result);
        for (ShadowBluetoothLeScanner.ScanParams scan : scanner.getActiveScans()) {
            scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** From now on connection attempts succeed (the default). */
    public void acceptConnections() {
        answer = ACCEPT;
    }

    /** From now on connection attempts fail (status 133, disconnected). */
    public void refuseConnections() {
        answer = REFUSE;
    }

    /** From now on connection attempts get no answer, so they stay in progress. */
    public void ignoreConnections() {
        answer = IGNORE;
    }

    /** True while the app holds an open link to this chair. */
    public boolean isLinked() {
        return gatt != null && shadowOf(gatt).isConnected() && !shadowOf(gatt).isClosed();
    }

    /** Every byte the app wrote, in order. */
    public synchronized byte[] written() {
        return written.toByteArray();
    }

    /** Sends one report of state, as notifications of at most 20 bytes. */
    public void sendReport(BluetoothTransfer state) {
        sendBytes(frame(state));
    }

    /** Sends raw bytes (e.g. a damaged frame) as notifications of at most 20 bytes. */
    public void sendBytes(byte[] bytes) {
        if (!isLinked() || !notifying) {
            throw new IllegalStateException("the app has no link with notifications on");
        }
        for (int i = 0; i < bytes.length; i += 20) {
            characteristic.setValue(Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + 20)));
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
        }
    }

    /** The chair drops the link, as when it is switched off. */
    public void dropLink() {
        shadowOf(gatt).notifyDisconnection(device.getAddress());
    }

    /** The report frame for state, laid out as BluetoothTransfer describes. */
    public static byte[] frame(BluetoothTransfer t) {
        int[] v = {t.nChairRunState, t.nBackSubRunMode, t.nMaunalSubMode, t.nBuzzerMode,
                t.timeSecond >> 8, t.timeSecond, t.bKeyWaistHeat, t.nCurKneadKnockSpeed,
                t.nKeyKneadWidth, t.nKeyBackLocate, t.nKeySeatVibrateStrength, t.airBagStrength,
                t.airBagPart, t.airbagAuto, t.airBagFunPartHandShoulder, t.airBagFunPartBackWaist,
                t.airBagFunPartSeat, t.airBagFunPartLeg, t.airbagHand, t.airbagNeck, t.bValveFlag,
                t.bRollerEnable, t.nRollerPWM, t.zeroLocate, t.bShoulderAdjust, t.bHasNoLegExtend,
                t.bIs3D, t.bIsNewProc, t.n3DSkillMode, t.n3DModeStrength, t.WalkMotorPosition,
                t.bodyDetect, t.bDetectResult, t.nFinalWalkMotorLocate, t.nCurLegPadMotorState,
                t.nCurBackPadMotorState, t.bMP3_AD_Enable, t.nAvrADResult};
        byte[] f = new byte[v.length + 3];
        f[0] = (byte) 0xAA;
        f[1] = (byte) v.length;
        for (int i = 0; i < v.length; i++) {
            f[i + 2] = (byte) v[i];
        }
        int sum = 0;
        for (int i = 0; i < f.length - 1; i++) {
            sum += f[i] & 0xFF;
        }
        f[f.length - 1] = (byte) sum;
        return f;
    }

    /** Runs when the app calls connectGatt on this chair's device. */
    private void onConnectGatt(BluetoothGatt g) {
        ShadowBluetoothGatt shadow = shadowOf(g);
        BluetoothGattCallback app = shadow.getGattCallback();
        if (answer == REFUSE) {
            app.onConnectionStateChange(g, 133, BluetoothProfile.STATE_DISCONNECTED);
            return;
        }
        if (answer == IGNORE) {
            return;
        }
        gatt = g;
        notifying = false;
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(characteristic);
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt bg, int status, int newState) {
                app.onConnectionStateChange(bg, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt bg, int status) {
                app.onServicesDiscovered(bg, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt bg, BluetoothGattDescriptor d, int status) {
                notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                app.onDescriptorWrite(bg, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt bg, BluetoothGattCharacteristic c, int status) {
                record(c.getValue());
                app.onCharacteristicWrite(bg, c, status);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt bg, BluetoothGattCharacteristic c) {
                app.onCharacteristicChanged(bg, c);
            }
        });
        shadow.notifyConnection(device.getAddress());
    }

    private synchronized void record(byte[] b) {
        written.write(b, 0, b.length);
        if (b.length == 3 && (b[0] & 0xFF) == 0x83 && b[2] == (byte) ((b[0] & 0xFF) + (b[1] & 0xFF))) {
            commands.add(b[1] & 0xFF);
        }
    }
}
