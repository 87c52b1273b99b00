package prirefen.rt6620;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.inuker.bluetooth.library.BluetoothClient;
import java.util.Map;

/**
 * Main screen: it picks a chair from the device list and keeps the buttons, hints and masks in
 * step with the state the chair reports through the chat service.
 */
public class MainActivity extends Activity {

    // 消息处理器的处理消息的锁
    public static final Object mhandlerLocker = new Object();

    public MyTimer myTimer;
    View currentView;
    RelativeLayout deviceListPopupWindow;
    Map<String, String> devicesMap;
    AlphaAnimation textFadeOutAnim;
    AlphaAnimation textFadeInAnim;
    AlphaAnimation dismissAnim;

    BluetoothClient mClient;
    /**
     * Counts full refreshes for the debug line. It grows by one every fourth tick and is never
     * reset here.
     */
    private int idx = 0;
    private String current_device = null;
    private String connectedDeviceName = "device";
    // Member object for the chat services
    private BluetoothChatService mChatService = null;
    /**
     * True from the "connecting" state message until a connected or disconnected message arrives.
     * While true, taps in the device list start no connect.
     */
    private boolean blueToothConnecting = false;

    private ProgressDialog mProgressDialog;
    private SharedPreferences pf;
    private SoundManager soundManager = new SoundManager();
    /**
     * Set only by state messages 0, 1 and 3, and cleared when switching devices. Every hint and
     * connect-prompt choice depends on it.
     */
    private boolean isConnected = false;
    private boolean reConnect = false;

    /**
     * While true, the tick shows download progress only and skips all chair-state UI.
     */
    private boolean programming = false;

    /**
     * Starts true and follows the chair's bIs3D once the stored value first differs from it.
     */
    private boolean bIs3DMassageChair = true;
    private boolean bIsNewProc = false;

    private final boolean bCan3D = true;

    /**
     * A tap on a device name stops the scan, looks up the address by the shown text and connects.
     * If another device is connected, that one is dropped first.
     */
    private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {

            // The scan is stopped before connecting, whatever the outcome of the lookup.
            mClient.stopSearch();
            String info = ((TextView) v).getText().toString();

            connectedDeviceName = info;
            String address = null;
            // The lookup is by display text. Two devices with the same name share one map key, so
            // only one of their addresses can be reached. With an empty or null map, address stays
            // null.
            if (devicesMap != null && devicesMap.size() > 0) {
                address = devicesMap.get(info);
                current_device = address;
            }

            // Tapping the device that is already connected only shows a message and keeps the
            // link.
            if (isConnected) {

                if (address.equals(BluetoothTransfer.connectedAddr)) {
                    showStatus("请勿重复连接");
                    return;
                }

                // The old link is closed and the chat state set to 0 before connecting to the new
                // address. The isConnected flag is cleared here too, not only by the later state
                // message.
                mClient.disconnect(BluetoothTransfer.connectedAddr);
                mChatService.setState(0);
                isConnected = false;

                showStatus(connectedDeviceName + " "
                        + getString(R.string.status_connecting));

                // No new connect is started while one is already in progress. The status text
                // still changes.
                if (!blueToothConnecting) {
                    bluetoothConnect(address);
                }

            } else {

                showStatus(connectedDeviceName + " "
                        + getString(R.string.status_connecting));

                if (!blueToothConnecting) {
                    // A name missing from the map gives a null address, and then no connect is
                    // attempted.
                    if (address != null)
                        bluetoothConnect(address);
                }

            }

        }
    };

    // The Handler that gets information back from the BluetoothChatService
    private final Handler mHandler = new Handler() {

        // msg.what chooses the action. 1 is a connection state change, 4 saves the current
        // connection, 5 and 11 are text signals carried in msg.obj, and 8 is the periodic tick
        // that drives all UI sync.
        @Override
        public void handleMessage(Message msg) {

            // The whole dispatch runs under the static lock, so it never overlaps with other code
            // that synchronizes on mhandlerLocker. Being static, the lock is shared by every
            // instance of this activity.
            synchronized (mhandlerLocker) {

                switch (msg.what) {
                    case 1:
                        Log.i("MainActivity", "MESSAGE_STATE_CHANGE: " + msg.arg1);
                        // arg1 0 and 1 are both treated as disconnected, 2 as connecting and 3 as
                        // connected. Any other value only gets logged.
                        switch (msg.arg1) {
                            // On disconnect, the power masks are hidden and both flags are
                            // cleared, so a new connect attempt from the device list is allowed.
                            case 0:
                            case 1:
                                blueToothConnecting = false;

                                findViewById(R.id.power_mask_view)
                                        .setVisibility(View.INVISIBLE);

                                if (bIs3DMassageChair)
                                    findViewById(R.id.power_mask_view1)
                                            .setVisibility(View.INVISIBLE);

                                isConnected = false;
                                break;
                            // While connecting, blueToothConnecting is set, which blocks a second
                            // bluetoothConnect from the device list.
                            case 2:
                                System.out.println("设备 状态操作 连接中....");

                                showStatus(connectedDeviceName + " "
                                        + getString(R.string.status_connecting));
                                blueToothConnecting = true;

                                break;
                            // Once connected, the device list is animated away if it is still
                            // showing.
                            case 3:
                                blueToothConnecting = false;
                                showStatus(connectedDeviceName + " "
                                        + getString(R.string.status_connected));

                                if (deviceListPopupWindow != null
                                        && deviceListPopupWindow.getVisibility() == View.VISIBLE) {
                                    deviceListPopupWindow.startAnimation(dismissAnim);
                                }

                                isConnected = true;
                                break;
                        }
                        break;
                    case 4:
                        connectionSaveCurrent();
                        break;
                    case 5:
                        // For what 5 and 11, msg.obj must be non-null, because equals is called on
                        // it. Any text other than "toast" or "cancel" is ignored.
                        if ((msg.obj.equals("toast"))) {
                            showStatus(getString(R.string.unable_to_connect));
                        }
                        break;
                    case 11:
                        if ((msg.obj.equals("cancel"))) {
                            System.out.println("进入取消");
                            closeStatus();
                        }
                        break;
                    case 8:
                        adjustSound();
                        // adjustSound has already run by this point. Without a chat service there
                        // is no chair state to read, so the handler returns. The return also
                        // releases the lock.
                        if (mChatService == null) {
                            return;
                        }

                        if (myTimer.runningPast > 10 && reConnect) {
                        }

                        if (blueToothConnecting) {

                            showStatus(connectedDeviceName
                                    + " "
                                    + getString(R.string.status_connecting));

                        }

                        // The connect prompt is hidden after more than 10 units once connected, or
                        // more than 30 units while not connected.
                        if (isConnected) {
                            if (myTimer.popTextShowPast > 10) {
                                findViewById(R.id.connect_view).setVisibility(
                                        View.INVISIBLE);
                            }
                        } else {
                            if (myTimer.popTextShowPast > 30) {
                                findViewById(R.id.connect_view).setVisibility(
                                        View.INVISIBLE);
                            }
                        }

                        // recievedState holds what the chair last reported. currentState is the
                        // copy this screen acts on. Its buzzer mode, run state and zero-gravity
                        // value are written back here as they are consumed.
                        BluetoothTransfer recievedState = mChatService.recievedState;
                        BluetoothTransfer currentState = mChatService.currentState;

                        // While a program download runs, each tick only updates the progress bar,
                        // and the break skips all chair-state UI. programming follows
                        // downloadProgramIsRun, so it turns false on the tick the download stops.
                        if (programming) {
                            ProgramManager programManager = ProgramManager
                                    .getInstance();

                            int progress = programManager.getProgress();

                            programming = programManager.downloadProgramIsRun;

                            if (mProgressDialog != null)
                                mProgressDialog.setProgress(progress);

                            // On the tick the download ends, dialog 4 is shown on success and
                            // dialog 5 on failure, and the progress dialog is then closed.
                            if (!programming) {

                                if (programManager.success) {
                                    showDialog(4);
                                } else {
                                    showDialog(5);
                                }

                                mProgressDialog.dismiss();

                            }
                            break;

                        }

                        if (myTimer.timeCount == 0) {

                        }

                        // readFlg is set on every non-download tick that reaches this point.
                        mChatService.readFlg = true;
                        boolean showHintFlag = false;

                        // 何种音频模式
                        if (currentState.nBuzzerMode != 0)
                            switch (currentState.nBuzzerMode) {
                                // Single beep: the first tick plays sound 3 and starts the
                                // interval count. A second play happens only after
                                // beepShortInterval and clears the mode. soundPlayCount is set
                                // back to 0 only by the third branch.
                                case 1:// 单声
                                    // soundPlayCount counts plays in the current beep sequence. It
                                    // is shared by modes 1 and 2, so a pending count from one
                                    // carries into the other.
                                    if (soundManager.soundPlayCount < 1) {
                                        soundManager.playSound(3);
                                        soundManager.soundPlayCount++;
                                        myTimer.soundPlayPast = 0;
                                    } else if (soundManager.soundPlayCount < 2
                                            && myTimer.soundPlayPast > MyTimer.beepShortInterval) {
                                        soundManager.playSound(3);
                                        soundManager.soundPlayCount++;
                                        myTimer.soundPlayPast = 0;
                                        currentState.nBuzzerMode = 0;
                                    } else if (myTimer.soundPlayPast > MyTimer.beepLongInterval) {
                                        soundManager.soundPlayCount = 0;
                                        currentState.nBuzzerMode = 0;
                                    }
                                    break;
                                // Double beep follows the same two-play pattern as mode 1, but
                                // with sound 4.
                                case 2:// 双声
                                    if (soundManager.soundPlayCount < 1) {
                                        soundManager.playSound(4);
                                        soundManager.soundPlayCount++;
                                        myTimer.soundPlayPast = 0;
                                    } else if (soundManager.soundPlayCount < 2
                                            && myTimer.soundPlayPast > MyTimer.beepShortInterval) {
                                        soundManager.playSound(4);
                                        soundManager.soundPlayCount++;
                                        myTimer.soundPlayPast = 0;
                                        currentState.nBuzzerMode = 0;
                                    } else if (myTimer.soundPlayPast > MyTimer.beepLongInterval) {
                                        soundManager.soundPlayCount = 0;
                                        currentState.nBuzzerMode = 0;
                                    }

                                    break;
                                case 3:// 长声
                                    // Long beep plays sound 5 once and clears the mode at once. It
                                    // does not touch soundPlayCount.
                                    soundManager.playSound(5);
                                    myTimer.soundPlayPast = 0;
                                    currentState.nBuzzerMode = 0;
                                    break;
                            }

                        // The hints are checked in order: no connection, then run state 0, then
                        // run state 1. Only one hint text is set per tick. Any other run state
                        // counts as running, so no hint is shown.
                        if (!isConnected) {
                            ((TextView) findViewById(R.id.hint_text)).setText(getResources().getString(R.string.can_connect));
                            showHintFlag = true;
                        } else if (recievedState.nChairRunState == 0) {
                            ((TextView) findViewById(R.id.hint_text)).setText(getResources().getString(R.string.hint_start));
                            ((XButton) findViewById(R.id.s_time_setting_button)).setValueForState(0);
                            showHintFlag = true;
                        } else if (recievedState.nChairRunState == 1) {
                            ((TextView) findViewById(R.id.hint_text)).setText(getResources().getString(R.string.hint_settle));
                            ((XButton) findViewById(R.id.s_time_setting_button)).setValueForState(0);
                            showHintFlag = true;
                        } else {
                            if (isConnected)
                                ((XButton) findViewById(R.id.s_time_setting_button)).setValueForState(1);
                            else
                                ((XButton) findViewById(R.id.s_time_setting_button)).setValueForState(0);
                        }

                        // When a hint is active and the auto or manual page is open, the open
                        // popover is closed and the menu is shown. The power masks then cover the
                        // controls.
                        if (showHintFlag) {
                            if (currentView == findViewById(R.id.auto_layout) || currentView == findViewById(R.id.manual_layout)) {
                                if (PopOverController.currentPop != null)
                                    PopOverController.currentPop.dismissPopOverView(false);
                                showMenuLayout();
                            }

                            findViewById(R.id.power_mask_view).setVisibility(View.VISIBLE);

                            if (bIs3DMassageChair)
                                findViewById(R.id.power_mask_view1).setVisibility(View.VISIBLE);

                            // The hint fades in when timeCount reaches 10 and fades out when it
                            // reaches 0. Between those ticks it keeps its last visibility.
                            if (myTimer.timeCount == 10) {
                                findViewById(R.id.hint_text).setVisibility(View.VISIBLE);
                                findViewById(R.id.hint_text).startAnimation(textFadeInAnim);
                            }

                            if (myTimer.timeCount == 0) {
                                findViewById(R.id.hint_text).setVisibility(View.INVISIBLE);
                                findViewById(R.id.hint_text).startAnimation(textFadeOutAnim);
                            }
                        } else {
                            // With no hint, both power masks are hidden. The second one is hidden
                            // only for a 3D chair.
                            findViewById(R.id.power_mask_view).setVisibility(View.INVISIBLE);

                            if (bIs3DMassageChair)
                                findViewById(R.id.power_mask_view1).setVisibility(View.INVISIBLE);
                        }

                        // The full chair-state refresh runs only on ticks where timeCount is a
                        // multiple of 4 (0, 4, 8 ...). The lighter work above (buzzer, hints,
                        // masks) runs on every tick.
                        if (myTimer.timeCount % 4 == 0) {
                            idx++;
                            // 获取存储数据
                            boolean IsNewProc = pf.getBoolean("IsNewProc", false);
                            boolean nowNewProc = recievedState.bIsNewProc != 0 ? true : false;

                            boolean Is3D = pf.getBoolean("Enable3D", false);
                            boolean nowIs3D = recievedState.bIs3D != 0 ? true : false;

                            // The stored Enable3D flag is compared with the chair's bIs3D.
                            // Preferences and views are touched only when they differ, and an
                            // absent key reads as false.
                            if (Is3D != nowIs3D) {
                                SharedPreferences.Editor PfEditor = pf.edit();
                                PfEditor.putBoolean("Enable3D", nowIs3D);
                                PfEditor.commit();

                                // When 3D turns on, the second power mask is shown only if the run
                                // state is above 1. When 3D turns off, the mask and both 3D
                                // buttons are set to GONE.
                                if (nowIs3D) {
                                    findViewById(R.id.mode_3d_button).setVisibility(View.VISIBLE);
                                    findViewById(R.id.strength_3d_button).setVisibility(View.VISIBLE);

                                    if (recievedState.nChairRunState > 1)
                                        findViewById(R.id.power_mask_view1).setVisibility(View.VISIBLE);
                                } else {
                                    findViewById(R.id.mode_3d_button).setVisibility(View.GONE);
                                    findViewById(R.id.strength_3d_button).setVisibility(View.GONE);
                                    findViewById(R.id.power_mask_view1).setVisibility(View.GONE);
                                }

                                // bIs3DMassageChair starts as true and is changed only here. It
                                // decides whether the handler toggles power_mask_view1 elsewhere.
                                bIs3DMassageChair = nowIs3D;
                            }

                            // IsNewProc works like Enable3D: a change is saved, and the auto
                            // buttons are rebuilt once. A chair reporting 0 against the default
                            // false never triggers a rebuild.
                            if (IsNewProc != nowNewProc) {
                                SharedPreferences.Editor PfEditor = pf.edit();
                                PfEditor.putBoolean("IsNewProc", nowNewProc);
                                PfEditor.commit();

                                // Every auto button's image group is removed before either branch
                                // sets a new one.
                                bIsNewProc = nowNewProc;
                                // 设置自动按键背景
                                ((XButton) findViewById(R.id.recover_button)).removeImageGroup();
                                ((XButton) findViewById(R.id.strech_button)).removeImageGroup();
                                ((XButton) findViewById(R.id.relax_button)).removeImageGroup();
                                ((XButton) findViewById(R.id.pain_recover_button)).removeImageGroup();
                                ((XButton) findViewById(R.id.upper_body_auto_button)).removeImageGroup();
                                ((XButton) findViewById(R.id.lower_body_auto_button)).removeImageGroup();
                                ((XButton) findViewById(R.id.queen_button)).removeImageGroup();
                                ((XButton) findViewById(R.id.boss_button)).removeImageGroup();
                                ((XButton) findViewById(R.id.spa_button)).removeImageGroup();
                                ((XButton) findViewById(R.id.air_button)).removeImageGroup();
                                ((XButton) findViewById(R.id.qrhh_button)).removeImageGroup();
                                ((XButton) findViewById(R.id.a_recover_button)).removeImageGroup();
                                ((XButton) findViewById(R.id.a_yoga_button)).removeImageGroup();
                                ((XButton) findViewById(R.id.a_relax_button)).removeImageGroup();
                                ((XButton) findViewById(R.id.a_pain_recover_button)).removeImageGroup();
                                ((XButton) findViewById(R.id.a_upper_body_auto_button)).removeImageGroup();
                                ((XButton) findViewById(R.id.a_lower_body_auto_button)).removeImageGroup();
                                ((XButton) findViewById(R.id.a_spa_button)).removeImageGroup();
                                ((XButton) findViewById(R.id.a_boss_button)).removeImageGroup();
                                ((XButton) findViewById(R.id.a_queen_button)).removeImageGroup();
                                ((XButton) findViewById(R.id.a_air_button)).removeImageGroup();
                                ((XButton) findViewById(R.id.a_qrhh_button)).removeImageGroup();

                                if (bIsNewProc) {
                                    ((XButton) findViewById(R.id.recover_button)).setImageGroup(R.drawable.a1f101, R.drawable.a1f102);
                                    ((XButton) findViewById(R.id.strech_button)).setImageGroup(R.drawable.a1g101, R.drawable.a1g102);
                                    ((XButton) findViewById(R.id.relax_button)).setImageGroup(R.drawable.a1h101, R.drawable.a1h102);
                                    ((XButton) findViewById(R.id.pain_recover_button)).setImageGroup(R.drawable.a1i101, R.drawable.a1i102);
                                    ((XButton) findViewById(R.id.upper_body_auto_button)).setImageGroup(R.drawable.a1j101, R.drawable.a1j102);
                                    ((XButton) findViewById(R.id.lower_body_auto_button)).setImageGroup(R.drawable.a1k101, R.drawable.a1k102);
                                    ((XButton) findViewById(R.id.spa_button)).setImageGroup(R.drawable.a1q101, R.drawable.a1q102);
                                    ((XButton) findViewById(R.id.queen_button)).setImageGroup(R.drawable.a1p101, R.drawable.a1p102);
                                    ((XButton) findViewById(R.id.boss_button)).setImageGroup(R.drawable.a1o101, R.drawable.a1o102);
                                    ((XButton) findViewById(R.id.air_button)).setImageGroup(R.drawable.a1r101, R.drawable.a1r102);
                                    ((XButton) findViewById(R.id.qrhh_button)).setImageGroup(R.drawable.a1s101, R.drawable.a1s102);
                                    // 自动
                                    ((XButton) findViewById(R.id.a_recover_button)).setImageGroup(R.drawable.a2b101, R.drawable.a2b102);
                                    ((XButton) findViewById(R.id.a_yoga_button)).setImageGroup(R.drawable.a2c101, R.drawable.a2c102);
                                    ((XButton) findViewById(R.id.a_relax_button)).setImageGroup(R.drawable.a2d101, R.drawable.a2d102);
                                    ((XButton) findViewById(R.id.a_pain_recover_button)).setImageGroup(R.drawable.a2e101, R.drawable.a2e102);
                                    ((XButton) findViewById(R.id.a_upper_body_auto_button)).setImageGroup(R.drawable.a2f101, R.drawable.a2f102);
                                    ((XButton) findViewById(R.id.a_lower_body_auto_button)).setImageGroup(R.drawable.a2g101, R.drawable.a2g102);
                                    ((XButton) findViewById(R.id.a_spa_button)).setImageGroup(R.drawable.a2q101, R.drawable.a2q102);
                                    ((XButton) findViewById(R.id.a_queen_button)).setImageGroup(R.drawable.a2o101, R.drawable.a2o102);
                                    ((XButton) findViewById(R.id.a_boss_button)).setImageGroup(R.drawable.a2o101, R.drawable.a2o102);
                                    ((XButton) findViewById(R.id.a_air_button)).setImageGroup(R.drawable.a2r101, R.drawable.a2r102);
                                    ((XButton) findViewById(R.id.a_qrhh_button)).setImageGroup(R.drawable.a2s101, R.drawable.a2s101);
                                } else {
                                    ((XButton) findViewById(R.id.recover_button)).setImageGroup(R.drawable.a1f101, R.drawable.a1f102);
                                    ((XButton) findViewById(R.id.strech_button)).setImageGroup(R.drawable.a1g101, R.drawable.a1g102);
                                    ((XButton) findViewById(R.id.relax_button)).setImageGroup(R.drawable.a1h101, R.drawable.a1h102);
                                    ((XButton) findViewById(R.id.pain_recover_button)).setImageGroup(R.drawable.a1i101, R.drawable.a1i102);
                                    ((XButton) findViewById(R.id.upper_body_auto_button)).setImageGroup(R.drawable.a1j101, R.drawable.a1j102);
                                    ((XButton) findViewById(R.id.lower_body_auto_button)).setImageGroup(R.drawable.a1k101, R.drawable.a1k102);
                                    ((XButton) findViewById(R.id.spa_button)).setImageGroup(R.drawable.a1q101, R.drawable.a1q102);
                                    ((XButton) findViewById(R.id.queen_button)).setImageGroup(R.drawable.a1p101, R.drawable.a1p102);
                                    ((XButton) findViewById(R.id.boss_button)).setImageGroup(R.drawable.a1o101, R.drawable.a1o102);
                                    ((XButton) findViewById(R.id.air_button)).setImageGroup(R.drawable.a1r101, R.drawable.a1r102);
                                    ((XButton) findViewById(R.id.qrhh_button)).setImageGroup(R.drawable.a1s101, R.drawable.a1s102);
                                    // 自动
                                    ((XButton) findViewById(R.id.a_spa_button)).setImageGroup(R.drawable.a2q101, R.drawable.a2q102);
                                    ((XButton) findViewById(R.id.a_queen_button)).setImageGroup(R.drawable.a2o101, R.drawable.a2o102);
                                    ((XButton) findViewById(R.id.a_boss_button)).setImageGroup(R.drawable.a2o101, R.drawable.a2o102);
                                    ((XButton) findViewById(R.id.a_recover_button)).setImageGroup(R.drawable.a2b101, R.drawable.a2b102);
                                    ((XButton) findViewById(R.id.a_yoga_button)).setImageGroup(R.drawable.a2c101, R.drawable.a2c102);
                                    ((XButton) findViewById(R.id.a_relax_button)).setImageGroup(R.drawable.a2d101, R.drawable.a2d102);
                                    ((XButton) findViewById(R.id.a_pain_recover_button)).setImageGroup(R.drawable.a2e101, R.drawable.a2e102);
                                    ((XButton) findViewById(R.id.a_upper_body_auto_button)).setImageGroup(R.drawable.a2f101, R.drawable.a2f102);
                                    ((XButton) findViewById(R.id.a_lower_body_auto_button)).setImageGroup(R.drawable.a2g101, R.drawable.a2g102);
                                    ((XButton) findViewById(R.id.a_air_button)).setImageGroup(R.drawable.a2r101, R.drawable.a2r102);
                                    ((XButton) findViewById(R.id.a_qrhh_button)).setImageGroup(R.drawable.a2s101, R.drawable.a2s101);
                                }

                                // postInvalidate queues a redraw so the new image groups appear
                                // without waiting for other changes.
                                findViewById(R.id.recover_button).postInvalidate();
                                findViewById(R.id.strech_button).postInvalidate();
                                findViewById(R.id.relax_button).postInvalidate();
                                findViewById(R.id.pain_recover_button).postInvalidate();
                                findViewById(R.id.upper_body_auto_button).postInvalidate();
                                findViewById(R.id.lower_body_auto_button).postInvalidate();
                                findViewById(R.id.spa_button).postInvalidate();
                                findViewById(R.id.boss_button).postInvalidate();
                                findViewById(R.id.queen_button).postInvalidate();
                                findViewById(R.id.air_button).postInvalidate();
                                findViewById(R.id.qrhh_button).postInvalidate();
                                findViewById(R.id.a_recover_button).postInvalidate();
                                findViewById(R.id.a_yoga_button).postInvalidate();
                                findViewById(R.id.a_relax_button).postInvalidate();
                                findViewById(R.id.a_pain_recover_button).postInvalidate();
                                findViewById(R.id.a_upper_body_auto_button).postInvalidate();
                                findViewById(R.id.a_lower_body_auto_button).postInvalidate();
                                findViewById(R.id.a_spa_button).postInvalidate();
                                findViewById(R.id.a_queen_button).postInvalidate();
                                findViewById(R.id.a_boss_button).postInvalidate();
                                findViewById(R.id.a_air_button).postInvalidate();
                                findViewById(R.id.a_qrhh_button).postInvalidate();
                            }

                            // The debug line is rebuilt from scratch on each full refresh. idx
                            // shows how many refreshes have run.
                            TextView textDsp1 = (TextView) findViewById(R.id.debug_text);

                            textDsp1.setText(idx + ":");

                            textDsp1.append("状态 " + recievedState.nChairRunState
                                    + " ");
                            // The chair's run state is copied to currentState on every full
                            // refresh, even before the user-inactivity check below.
                            currentState.nChairRunState = recievedState.nChairRunState;

                            textDsp1.append("手法 " + recievedState.nMaunalSubMode
                                    + " ");
                            textDsp1.append("程序 "
                                    + recievedState.nBackSubRunMode + " ");
                            textDsp1.append("加热 " + recievedState.bKeyWaistHeat
                                    + " ");
                            textDsp1.append("速度 "
                                    + recievedState.nCurKneadKnockSpeed + " ");
                            textDsp1.append("宽度 " + recievedState.nKeyKneadWidth
                                    + " ");
                            textDsp1.append("振动 "
                                    + recievedState.nKeySeatVibrateStrength
                                    + " ");
                            textDsp1.append("气压 "
                                    + (recievedState.airBagStrength) + " ");
                            textDsp1.append("部位 "
                                    + (recievedState.nKeyBackLocate) + " ");
                            textDsp1.append("时间 " + (recievedState.timeSecond)
                                    + " ");
                            textDsp1.append("气阀 " + recievedState.bValveFlag
                                    + " ");
                            textDsp1.append("滚轮 " + recievedState.bRollerEnable
                                    + " ");
                            textDsp1.append("轮速 " + recievedState.nRollerPWM
                                    + " ");
                            textDsp1.append("气囊部位 "
                                    + (recievedState.airbagHand) + " ");
                            textDsp1.append("气囊部位 "
                                    + (recievedState.airbagNeck) + " ");
                            textDsp1.append("零重力 "
                                    + (recievedState.zeroLocate) + " ");
                            // 零重力状态变化时本次不再刷新其余界面
                            if (currentState.zeroLocate != recievedState.zeroLocate) {
                                // The stored value is updated before leaving. On the next refresh
                                // the two values then match and the full sync can run.
                                currentState.zeroLocate = recievedState.zeroLocate;
                                // This break leaves the whole case 8, not just this if. All
                                // remaining UI sync is skipped for this tick, and the next full
                                // sync happens four ticks later.
                                break;
                            }

                            textDsp1.append("揉捏头 " + recievedState.WalkMotorPosition
                                    + " ");
                            textDsp1.append("体型 " + recievedState.bodyDetect + " ");
                            textDsp1.append("肩位 "
                                    + recievedState.bShoulderAdjust + " ");
                            textDsp1.append("结果 " + recievedState.bDetectResult
                                    + " ");
                            textDsp1.append("位置 "
                                    + recievedState.nFinalWalkMotorLocate + " ");
                            textDsp1.append("小腿 "
                                    + recievedState.nCurLegPadMotorState + " ");
                            textDsp1.append("靠背 "
                                    + recievedState.nCurBackPadMotorState + " ");
                            textDsp1.append("蜂鸣 " + recievedState.nBuzzerMode
                                    + " ");
                            textDsp1.append("音乐 " + recievedState.bMP3_AD_Enable
                                    + " ");
                            textDsp1.append("音量 " + recievedState.nAvrADResult
                                    + " ");

                            // Chair state is pushed back into the buttons only after more than 3
                            // units of user inactivity. This keeps a value the user just tapped
                            // from being overwritten by a report the chair sent before it saw the
                            // tap.
                            if (myTimer.userOperationTimePast > 3) {
                                // The power button is 0 only for run state 0; any other state
                                // shows 1.
                                currentState.nChairRunState = recievedState.nChairRunState;

                                ((XButton) findViewById(R.id.power_button)).setValueForState(currentState.nChairRunState == 0 ? 0 : 1);
                                // set manual page activity
                                if (Build.VERSION.SDK_INT < 11) {
                                    // Before API 11, View has no setAlpha. A zero-length
                                    // AlphaAnimation with fillAfter holds the view at the target
                                    // alpha instead. Each branch below repeats the same pair so
                                    // both API levels end in the same look.
                                    AlphaAnimation alphaAnimation = new AlphaAnimation(
                                            1, 1);
                                    alphaAnimation.setDuration(0);
                                    alphaAnimation.setFillAfter(true);

                                    findViewById(R.id.m_velocity_button)
                                            .startAnimation(alphaAnimation);
                                    findViewById(R.id.m_extend_button)
                                            .startAnimation(alphaAnimation);
                                    findViewById(R.id.m_part_button)
                                            .startAnimation(alphaAnimation);
                                    findViewById(R.id.m_leg_strech_button)
                                            .startAnimation(alphaAnimation);
                                    findViewById(R.id.m_leg_shrink_button)
                                            .startAnimation(alphaAnimation);
                                } else {
                                    findViewById(R.id.m_velocity_button)
                                            .setAlpha(1f);
                                    findViewById(R.id.m_extend_button)
                                            .setAlpha(1f);
                                    findViewById(R.id.m_part_button).setAlpha(
                                            1f);
                                    findViewById(R.id.m_leg_strech_button)
                                            .setAlpha(1f);
                                    findViewById(R.id.m_leg_shrink_button)
                                            .setAlpha(1f);
                                }

                                // Order matters here. All five manual buttons were first reset to
                                // full alpha, and only then are some dimmed to 0.4. Swapping the
                                // order would undo the dimming on every refresh.
                                if (mChatService.recievedState.nMaunalSubMode == 5
                                        || mChatService.recievedState.nMaunalSubMode == 6) {
                                    if (Build.VERSION.SDK_INT < 11) {
                                        AlphaAnimation alphaAnimation = new AlphaAnimation(
                                                0.4f, 0.4f);
                                        alphaAnimation.setDuration(0);
                                        alphaAnimation.setFillAfter(true);

                                        findViewById(R.id.m_velocity_button)
                                                .startAnimation(alphaAnimation);

                                    } else {
                                        findViewById(R.id.m_velocity_button)
                                                .setAlpha(0.4f);

                                    }
                                }

                                // Velocity, width and part are dimmed when run state is 2, when no
                                // manual program (mode 7) is running, or when the manual sub mode
                                // is 0. Any one condition is enough.
                                if (mChatService.recievedState.nChairRunState == 2
                                        || mChatService.recievedState.nBackSubRunMode != 7
                                        || mChatService.recievedState.nMaunalSubMode == 0) {
                                    if (Build.VERSION.SDK_INT < 11) {
                                        AlphaAnimation alphaAnimation = new AlphaAnimation(
                                                0.4f, 0.4f);
                                        alphaAnimation.setDuration(0);
                                        alphaAnimation.setFillAfter(true);

                                        findViewById(R.id.m_velocity_button)
                                                .startAnimation(alphaAnimation);
                                        findViewById(R.id.m_extend_button)
                                                .startAnimation(alphaAnimation);
                                        findViewById(R.id.m_part_button)
                                                .startAnimation(alphaAnimation);
                                    } else {
                                        findViewById(R.id.m_velocity_button)
                                                .setAlpha(0.4f);
                                        findViewById(R.id.m_extend_button)
                                                .setAlpha(0.4f);
                                        findViewById(R.id.m_part_button)
                                                .setAlpha(0.4f);

                                    }
                                }

                                // Width is dimmed for manual sub modes 1, 3, 6 and 7. It stays at
                                // full alpha for 2, 4 and 5.
                                if (mChatService.recievedState.nMaunalSubMode == 1
                                        || mChatService.recievedState.nMaunalSubMode == 3
                                        || mChatService.recievedState.nMaunalSubMode == 6
                                        || mChatService.recievedState.nMaunalSubMode == 7) {
                                    if (Build.VERSION.SDK_INT < 11) {
                                        AlphaAnimation alphaAnimation = new AlphaAnimation(
                                                0.4f, 0.4f);
                                        alphaAnimation.setDuration(0);
                                        alphaAnimation.setFillAfter(true);

                                        findViewById(R.id.m_extend_button)
                                                .startAnimation(alphaAnimation);

                                    } else {

                                        findViewById(R.id.m_extend_button)
                                                .setAlpha(0.4f);

                                    }
                                }

                                // Both leg buttons are dimmed together whenever bHasNoLegExtend is
                                // 1.
                                if (mChatService.recievedState.bHasNoLegExtend == 1) {
                                    if (Build.VERSION.SDK_INT < 11) {
                                        AlphaAnimation alphaAnimation = new AlphaAnimation(
                                                0.4f, 0.4f);
                                        alphaAnimation.setDuration(0);
                                        alphaAnimation.setFillAfter(true);

                                        findViewById(R.id.m_leg_strech_button)
                                                .startAnimation(alphaAnimation);
                                        findViewById(R.id.m_leg_shrink_button)
                                                .startAnimation(alphaAnimation);
                                    } else {
                                        findViewById(R.id.m_leg_strech_button)
                                                .setAlpha(0.4f);
                                        findViewById(R.id.m_leg_shrink_button)
                                                .setAlpha(0.4f);
                                    }
                                }

                                // 手法状态
                                if (recievedState.nBackSubRunMode == 7) {
                                    // Manual technique buttons follow the chair only while manual
                                    // program 7 runs. In other modes they keep whatever state they
                                    // had.
                                    switch (recievedState.nMaunalSubMode) {
                                        case 1:// 揉
                                            ((XButton) findViewById(R.id.m_knead_button)).setValueForState(1);
                                            ((XButton) findViewById(R.id.m_tap_button)).setValueForState(0);
                                            ((XButton) findViewById(R.id.m_knock_button)).setValueForState(0);
                                            ((XButton) findViewById(R.id.m_shiatu_button)).setValueForState(0);
                                            ((XButton) findViewById(R.id.m_knead_knock_button)).setValueForState(0);
                                            ((XButton) findViewById(R.id.m_music_button)).setValueForState(0);
                                            break;
                                        case 2:// 敲
                                            ((XButton) findViewById(R.id.m_knead_button)).setValueForState(0);
                                            ((XButton) findViewById(R.id.m_tap_button)).setValueForState(0);
                                            ((XButton) findViewById(R.id.m_knock_button)).setValueForState(1);
                                            ((XButton) findViewById(R.id.m_shiatu_button)).setValueForState(0);
                                            ((XButton) findViewById(R.id.m_knead_knock_button)).setValueForState(0);
                                            ((XButton) findViewById(R.id.m_music_button)).setValueForState(0);
                                            break;
                                        case 3:// 揉敲
                                            ((XButton) findViewById(R.id.m_knead_button)).setValueForState(0);
                                            ((XButton) findViewById(R.id.m_tap_button)).setValueForState(0);
                                            ((XButton) findViewById(R.id.m_knock_button)).setValueForState(0);
                                            ((XButton) findViewById(R.id.m_shiatu_button)).setValueForState(0);
                                            ((XButton) findViewById(R.id.m_knead_knock_button)).setValueForState(1);
                                            ((XButton) findViewById(R.id.m_music_button)).setValueForState(0);
                                            break;
                                        case 4:// 拍
                                            ((XButton) findViewById(R.id.m_knead_button)).setValueForState(0);
                                            ((XButton) findViewById(R.id.m_tap_button)).setValueForState(1);
                                            ((XButton) findViewById(R.id.m_knock_button)).setValueForState(0);
                                            ((XButton) findViewById(R.id.m_shiatu_button)).setValueForState(0);
                                            ((XButton) findViewById(R.id.m_knead_knock_button)).setValueForState(0);
                                            ((XButton) findViewById(R.id.m_music_button)).setValueForState(0);
                                            break;
                                        case 5:// 指压
                                            ((XButton) findViewById(R.id.m_knead_button)).setValueForState(0);
                                            ((XButton) findViewById(R.id.m_tap_button)).setValueForState(0);
                                            ((XButton) findViewById(R.id.m_knock_button)).setValueForState(0);
                                            ((XButton) findViewById(R.id.m_shiatu_button)).setValueForState(1);
                                            ((XButton) findViewById(R.id.m_knead_knock_button)).setValueForState(0);
                                            ((XButton) findViewById(R.id.m_music_button)).setValueForState(0);
                                            break;
                                        case 6:// 音乐
                                            ((XButton) findViewById(R.id.m_knead_button)).setValueForState(0);
                                            ((XButton) findViewById(R.id.m_tap_button)).setValueForState(0);
                                            ((XButton) findViewById(R.id.m_knock_button)).setValueForState(0);
                                            ((XButton) findViewById(R.id.m_shiatu_button)).setValueForState(0);
                                            ((XButton) findViewById(R.id.m_knead_knock_button)).setValueForState(0);
                                            ((XButton) findViewById(R.id.m_music_button)).setValueForState(1);
                                            break;
                                        // An unknown technique clears all six manual technique
                                        // buttons.
                                        default:// 其他
                                            ((XButton) findViewById(R.id.m_knead_button)).setValueForState(0);
                                            ((XButton) findViewById(R.id.m_tap_button)).setValueForState(0);
                                            ((XButton) findViewById(R.id.m_knock_button)).setValueForState(0);
                                            ((XButton) findViewById(R.id.m_shiatu_button)).setValueForState(0);
                                            ((XButton) findViewById(R.id.m_knead_knock_button)).setValueForState(0);
                                            ((XButton) findViewById(R.id.m_music_button)).setValueForState(0);
                                            break;
                                    }

                                }

                                // 自动程序状态
                                switch (recievedState.nBackSubRunMode) {
                                    case 1:// 热疗
                                        ((XButton) findViewById(R.id.recover_button)).setBackgroundResource(R.drawable.a1f102);
                                        ((XButton) findViewById(R.id.strech_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.relax_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.pain_recover_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.spa_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.queen_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.boss_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.upper_body_auto_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.lower_body_auto_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.air_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.qrhh_button)).setValueForState(0);

                                        ((XButton) findViewById(R.id.a_recover_button)).setValueForState(1);
                                        ((XButton) findViewById(R.id.a_yoga_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_relax_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_pain_recover_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_upper_body_auto_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_lower_body_auto_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_boss_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_spa_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_queen_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_air_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_qrhh_button)).setValueForState(0);
                                        break;
                                    case 2:// 伸展
                                        ((XButton) findViewById(R.id.spa_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.queen_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.boss_button)).setValueForState(0);

                                        ((XButton) findViewById(R.id.recover_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.strech_button)).setValueForState(1);
                                        ((XButton) findViewById(R.id.relax_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.pain_recover_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.upper_body_auto_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.lower_body_auto_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.air_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.qrhh_button)).setValueForState(0);

                                        ((XButton) findViewById(R.id.a_recover_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_yoga_button)).setValueForState(1);
                                        ((XButton) findViewById(R.id.a_relax_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_pain_recover_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_upper_body_auto_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_lower_body_auto_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_boss_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_spa_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_queen_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_air_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_qrhh_button)).setValueForState(0);
                                        break;
                                    case 3:// 舒松
                                        ((XButton) findViewById(R.id.spa_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.queen_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.boss_button)).setValueForState(0);

                                        ((XButton) findViewById(R.id.recover_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.strech_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.relax_button)).setValueForState(1);
                                        ((XButton) findViewById(R.id.pain_recover_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.upper_body_auto_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.lower_body_auto_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.air_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.qrhh_button)).setValueForState(0);

                                        ((XButton) findViewById(R.id.a_recover_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_yoga_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_relax_button)).setValueForState(1);
                                        ((XButton) findViewById(R.id.a_pain_recover_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_upper_body_auto_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_lower_body_auto_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_boss_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_spa_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_queen_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_air_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_qrhh_button)).setValueForState(0);
                                        break;
                                    case 4:// 去乳酸
                                        ((XButton) findViewById(R.id.spa_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.queen_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.boss_button)).setValueForState(0);

                                        ((XButton) findViewById(R.id.recover_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.strech_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.relax_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.pain_recover_button)).setValueForState(1);
                                        ((XButton) findViewById(R.id.upper_body_auto_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.lower_body_auto_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.air_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.qrhh_button)).setValueForState(0);

                                        ((XButton) findViewById(R.id.a_recover_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_yoga_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_relax_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_pain_recover_button)).setValueForState(1);
                                        ((XButton) findViewById(R.id.a_upper_body_auto_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_lower_body_auto_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_boss_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_spa_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_queen_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_air_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_qrhh_button)).setValueForState(0);
                                        break;
                                    case 5:// 上抻
                                        ((XButton) findViewById(R.id.spa_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.queen_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.boss_button)).setValueForState(0);

                                        ((XButton) findViewById(R.id.recover_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.strech_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.relax_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.pain_recover_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.upper_body_auto_button)).setValueForState(1);
                                        ((XButton) findViewById(R.id.lower_body_auto_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.air_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.qrhh_button)).setValueForState(0);

                                        ((XButton) findViewById(R.id.a_recover_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_yoga_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_relax_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_pain_recover_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_upper_body_auto_button)).setValueForState(1);
                                        ((XButton) findViewById(R.id.a_lower_body_auto_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_boss_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_spa_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_queen_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_air_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_qrhh_button)).setValueForState(0);
                                        break;
                                    case 6:// 下抻
                                        ((XButton) findViewById(R.id.spa_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.queen_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.boss_button)).setValueForState(0);

                                        ((XButton) findViewById(R.id.recover_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.strech_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.relax_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.pain_recover_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.upper_body_auto_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.lower_body_auto_button)).setValueForState(1);
                                        ((XButton) findViewById(R.id.air_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.qrhh_button)).setValueForState(0);

                                        ((XButton) findViewById(R.id.a_recover_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_yoga_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_relax_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_pain_recover_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_upper_body_auto_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_lower_body_auto_button)).setValueForState(1);
                                        ((XButton) findViewById(R.id.a_boss_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_spa_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_queen_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_air_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_qrhh_button)).setValueForState(0);
                                        break;
                                    case 8:// 老板椅
                                        ((XButton) findViewById(R.id.spa_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.queen_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.boss_button)).setValueForState(1);

                                        ((XButton) findViewById(R.id.recover_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.strech_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.relax_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.pain_recover_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.upper_body_auto_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.lower_body_auto_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.air_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.qrhh_button)).setValueForState(0);

                                        ((XButton) findViewById(R.id.a_recover_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_yoga_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_relax_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_pain_recover_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_upper_body_auto_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_lower_body_auto_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_boss_button)).setValueForState(1);
                                        ((XButton) findViewById(R.id.a_spa_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_queen_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_air_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_qrhh_button)).setValueForState(0);
                                        break;
                                    case 9:// 皇后椅
                                        ((XButton) findViewById(R.id.spa_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.queen_button)).setValueForState(1);
                                        ((XButton) findViewById(R.id.boss_button)).setValueForState(0);

                                        ((XButton) findViewById(R.id.recover_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.strech_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.relax_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.pain_recover_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.upper_body_auto_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.lower_body_auto_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.air_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.qrhh_button)).setValueForState(0);

                                        ((XButton) findViewById(R.id.a_recover_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_yoga_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_relax_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_pain_recover_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_upper_body_auto_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_lower_body_auto_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_boss_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_spa_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_queen_button)).setValueForState(1);
                                        ((XButton) findViewById(R.id.a_air_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_qrhh_button)).setValueForState(0);
                                        break;
                                    case 10:// 环球SPA
                                        ((XButton) findViewById(R.id.spa_button)).setValueForState(1);
                                        ((XButton) findViewById(R.id.queen_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.boss_button)).setValueForState(0);

                                        ((XButton) findViewById(R.id.recover_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.strech_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.relax_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.pain_recover_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.upper_body_auto_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.lower_body_auto_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.air_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.qrhh_button)).setValueForState(0);

                                        ((XButton) findViewById(R.id.a_recover_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_yoga_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_relax_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_pain_recover_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_upper_body_auto_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_lower_body_auto_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_boss_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_spa_button)).setValueForState(1);
                                        ((XButton) findViewById(R.id.a_queen_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_air_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_qrhh_button)).setValueForState(0);
                                        break;
                                    case 14:// 空气能
                                        ((XButton) findViewById(R.id.spa_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.queen_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.boss_button)).setValueForState(0);

                                        ((XButton) findViewById(R.id.recover_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.strech_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.relax_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.pain_recover_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.upper_body_auto_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.lower_body_auto_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.air_button)).setValueForState(1);
                                        ((XButton) findViewById(R.id.qrhh_button)).setValueForState(0);

                                        ((XButton) findViewById(R.id.a_recover_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_yoga_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_relax_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_pain_recover_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_upper_body_auto_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_lower_body_auto_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_boss_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_spa_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_queen_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_air_button)).setValueForState(1);
                                        ((XButton) findViewById(R.id.a_qrhh_button)).setValueForState(0);
                                        break;
                                    case 15:// 气热泓合
                                        ((XButton) findViewById(R.id.spa_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.queen_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.boss_button)).setValueForState(0);

                                        ((XButton) findViewById(R.id.recover_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.strech_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.relax_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.pain_recover_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.upper_body_auto_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.lower_body_auto_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.air_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.qrhh_button)).setValueForState(1);

                                        ((XButton) findViewById(R.id.a_recover_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_yoga_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_relax_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_pain_recover_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_upper_body_auto_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_lower_body_auto_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_boss_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_spa_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_queen_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_air_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_qrhh_button)).setValueForState(1);
                                        break;
                                    // Run mode 0, manual mode 7 and any code not listed above all
                                    // land here and clear every auto button on both pages.
                                    default:// 无程序
                                        ((XButton) findViewById(R.id.spa_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.queen_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.boss_button)).setValueForState(0);

                                        ((XButton) findViewById(R.id.recover_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.strech_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.relax_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.pain_recover_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.upper_body_auto_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.lower_body_auto_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.air_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.qrhh_button)).setValueForState(0);

                                        ((XButton) findViewById(R.id.a_recover_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_yoga_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_relax_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_pain_recover_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_upper_body_auto_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_lower_body_auto_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_boss_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_spa_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_queen_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_air_button)).setValueForState(0);
                                        ((XButton) findViewById(R.id.a_qrhh_button)).setValueForState(0);
                                        break;
                                }

                                ((XButton) findViewById(R.id.a_heat_button)).setValueForState(recievedState.bKeyWaistHeat);
                                ((XButton) findViewById(R.id.m_heat_button)).setValueForState(recievedState.bKeyWaistHeat);
                                ((XButton) findViewById(R.id.m_velocity_button)).setValueForState(recievedState.nCurKneadKnockSpeed - 1);
                                ((XButton) findViewById(R.id.m_velocity_button)).updateSmallButton();

                                ((XButton) findViewById(R.id.mode_3d_button)).setValueForState(recievedState.n3DSkillMode - 1);
                                ((XButton) findViewById(R.id.mode_3d_button)).updateSmallButton();

                                ((XButton) findViewById(R.id.strength_3d_button)).setValueForState(recievedState.n3DModeStrength - 1);
                                ((XButton) findViewById(R.id.strength_3d_button)).updateSmallButton();

                                ((XButton) findViewById(R.id.m_extend_button)).setValueForState(3 - recievedState.nKeyKneadWidth);
                                ((XButton) findViewById(R.id.m_extend_button)).updateSmallButton();

                                // Airbag strength goes to the buttons unchanged. By contrast,
                                // speed, 3D mode, 3D strength and back part above are shifted down
                                // by one, so a chair value of 1 becomes state 0. Knead width is
                                // mirrored as 3 - width, so width 1 becomes state 2 and width 3
                                // becomes state 0.
                                textDsp1.append("气压 " + (recievedState.airBagStrength) + " ");
                                ((XButton) findViewById(R.id.a_airbag_strength_button)).setValueForState(recievedState.airBagStrength);
                                ((XButton) findViewById(R.id.a_airbag_strength_button)).updateSmallButton();

                                ((XButton) findViewById(R.id.m_airbag_strength_button)).setValueForState(recievedState.airBagStrength);
                                ((XButton) findViewById(R.id.m_airbag_strength_button)).updateSmallButton();

                                ((XButton) findViewById(R.id.m_part_button)).setValueForState(recievedState.nKeyBackLocate - 1);
                                ((XButton) findViewById(R.id.m_part_button)).updateSmallButton();

                                // Filled in below from timeSecond. It is left empty when the chair
                                // reports zero seconds.
                                String timeDisplayString = "";

                                // The remaining time is shown in whole minutes, rounded up. For
                                // example, 120 seconds shows 2, 90 seconds shows 2, and 61 seconds
                                // shows 2. A value of 0 is cleared to an empty string two lines
                                // below.
                                if (recievedState.timeSecond % 60 == 0)
                                    timeDisplayString = (recievedState.timeSecond / 60)
                                            + getString(R.string.time_text);
                                else
                                    timeDisplayString = ((recievedState.timeSecond / 60) + 1)
                                            + getString(R.string.time_text);

                                // Zero seconds shows no text at all, rather than 0 minutes.
                                if (recievedState.timeSecond == 0)
                                    timeDisplayString = "";

                                // Run states 0 and 1 hide the time view. Any other state shows it
                                // with the rounded minutes.
                                if (recievedState.nChairRunState == 0
                                        || recievedState.nChairRunState == 1) {
                                    findViewById(R.id.timeView).setVisibility(
                                            View.INVISIBLE);
                                } else {
                                    findViewById(R.id.timeView).setVisibility(
                                            View.VISIBLE);
                                    ((TextView) findViewById(R.id.timeView))
                                            .setText(timeDisplayString);
                                }

                                ((XButton) findViewById(R.id.a_airbag_auto_button))
                                        .setValueForState(recievedState.airbagAuto);

                                // get(4) needs at least five entries in buttonGroup. Without this
                                // size check, a group of four or fewer would throw
                                // IndexOutOfBoundsException.
                                if (((XButton) findViewById(R.id.m_airpart_button)).buttonGroup
                                        .size() > 4) {
                                    ((XButton) findViewById(R.id.m_airpart_button)).buttonGroup
                                            .get(4)
                                            .setValueForState(
                                                    recievedState.airbagAuto);
                                }

                                // The airbag part button is lit when any body part or auto airbag
                                // is active. The strength check that follows runs afterwards, so a
                                // strength of 0 always wins and turns it off.
                                if (recievedState.airBagFunPartLeg == 1
                                        || recievedState.airBagFunPartBackWaist == 1
                                        || recievedState.airBagFunPartHandShoulder == 1
                                        || recievedState.airBagFunPartSeat == 1
                                        || recievedState.airbagAuto == 1) {
                                    ((XButton) findViewById(R.id.m_airpart_button))
                                            .setValueForState(1);
                                }
                                // This test must stay after the one above. It overrides a lit
                                // state when the chair reports zero airbag strength.
                                if (recievedState.airBagStrength == 0) {
                                    ((XButton) findViewById(R.id.m_airpart_button))
                                            .setValueForState(0);
                                }

                                // With the roller disabled, both roller buttons are forced to
                                // state 0 and carry messageId 53. With it enabled, they carry 55
                                // and show nRollerPWM as their state.
                                if (recievedState.bRollerEnable == 0) {
                                    ((XButton) findViewById(R.id.a_roller_button)).setValueForState(0);
                                    ((XButton) findViewById(R.id.a_roller_button)).messageId = 53;
                                    ((XButton) findViewById(R.id.m_roller_button)).setValueForState(0);
                                    ((XButton) findViewById(R.id.m_roller_button)).messageId = 53;
                                } else {
                                    ((XButton) findViewById(R.id.a_roller_button)).messageId = 55;
                                    ((XButton) findViewById(R.id.m_roller_button)).messageId = 55;
                                    ((XButton) findViewById(R.id.m_roller_button)).setValueForState(recievedState.nRollerPWM);
                                    ((XButton) findViewById(R.id.a_roller_button)).setValueForState(recievedState.nRollerPWM);
                                }

                                ((XButton) findViewById(R.id.m_roller_button)).updateSmallButton();
                                ((XButton) findViewById(R.id.a_roller_button)).updateSmallButton();

                                // The roller buttons switch between xButtonType 6 and 2 depending
                                // on whether the auto airbag is on. This is re-evaluated on every
                                // full refresh.
                                if (recievedState.airbagAuto == 1) {
                                    ((XButton) findViewById(R.id.m_roller_button)).xButtonType = 6;
                                    ((XButton) findViewById(R.id.a_roller_button)).xButtonType = 6;
                                } else {
                                    ((XButton) findViewById(R.id.m_roller_button)).xButtonType = 2;
                                    ((XButton) findViewById(R.id.a_roller_button)).xButtonType = 2;
                                }

                                // The same five-entry guard applies here. Entries 0 to 3 follow
                                // hand/shoulder, back/waist, seat and leg, and entry 4 follows
                                // auto, each as 1 or 0.
                                if (((XButton) findViewById(R.id.m_airpart_button)).buttonGroup
                                        .size() > 4) {
                                    if (recievedState.airBagFunPartHandShoulder == 1) {
                                        ((XButton) findViewById(R.id.m_airpart_button)).buttonGroup
                                                .get(0)
                                                .setValueForState(
                                                        1);
                                    } else {
                                        ((XButton) findViewById(R.id.m_airpart_button)).buttonGroup
                                                .get(0)
                                                .setValueForState(
                                                        0);
                                    }

                                    if (recievedState.airBagFunPartBackWaist == 1) {
                                        ((XButton) findViewById(R.id.m_airpart_button)).buttonGroup
                                                .get(1)
                                                .setValueForState(
                                                        1);
                                    } else {
                                        ((XButton) findViewById(R.id.m_airpart_button)).buttonGroup
                                                .get(1)
                                                .setValueForState(
                                                        0);
                                    }

                                    if (recievedState.airBagFunPartSeat == 1) {
                                        ((XButton) findViewById(R.id.m_airpart_button)).buttonGroup
                                                .get(2)
                                                .setValueForState(
                                                        1);
                                    } else {
                                        ((XButton) findViewById(R.id.m_airpart_button)).buttonGroup
                                                .get(2)
                                                .setValueForState(
                                                        0);
                                    }

                                    if (recievedState.airBagFunPartLeg == 1) {
                                        ((XButton) findViewById(R.id.m_airpart_button)).buttonGroup
                                                .get(3)
                                                .setValueForState(
                                                        1);
                                    } else {
                                        ((XButton) findViewById(R.id.m_airpart_button)).buttonGroup
                                                .get(3)
                                                .setValueForState(
                                                        0);
                                    }

                                    if (recievedState.airbagAuto == 1) {
                                        ((XButton) findViewById(R.id.m_airpart_button)).buttonGroup
                                                .get(4)
                                                .setValueForState(
                                                        1);
                                    } else {
                                        ((XButton) findViewById(R.id.m_airpart_button)).buttonGroup
                                                .get(4)
                                                .setValueForState(
                                                        0);
                                    }
                                }

                                textDsp1.append("零重力 "
                                        + (recievedState.zeroLocate) + " ");
                                ((XButton) findViewById(R.id.menu_zero_button))
                                        .setValueForState(recievedState.zeroLocate);
                                ((XButton) findViewById(R.id.a_zero_button))
                                        .setValueForState(recievedState.zeroLocate);
                                ((XButton) findViewById(R.id.manual_zero_button))
                                        .setValueForState(recievedState.zeroLocate);

                                // The shoulder arrows use one image pair while an auto program
                                // runs with shoulder adjustment on, and a different pair
                                // otherwise.
                                if (recievedState.nBackSubRunMode != 0
                                        && recievedState.bShoulderAdjust == 1) {

                                    findViewById(R.id.shoulder_up_button).setBackgroundResource(
                                            R.drawable.a1d001);
                                    findViewById(R.id.shoulder_down_button).setBackgroundResource(
                                            R.drawable.a1d002);

                                } else {
                                    findViewById(R.id.shoulder_up_button).setBackgroundResource(
                                            R.drawable.a3j011);
                                    findViewById(R.id.shoulder_down_button).setBackgroundResource(
                                            R.drawable.a3j012);
                                }

                                // The shoulder adjust view is hidden during an auto program with
                                // shoulder adjustment, or during a manual technique with back part
                                // 3. It is visible in every other case.
                                if ((recievedState.nBackSubRunMode != 0 && recievedState.bShoulderAdjust == 1)
                                        || (recievedState.nMaunalSubMode != 0
                                        && recievedState.nKeyBackLocate == 3)) {
                                    findViewById(R.id.shoulder_adjust_view).setVisibility(
                                            View.INVISIBLE);
                                } else {
                                    findViewById(R.id.shoulder_adjust_view).setVisibility(
                                            View.VISIBLE);
                                }

                                // inString is appended raw on its own line at the end of the debug
                                // text.
                                textDsp1.append("\n" + recievedState.inString + " ");

                            }

                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };
}
