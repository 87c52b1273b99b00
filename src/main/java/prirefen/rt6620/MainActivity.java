/*
 * Runs the single screen that links a massage chair over Bluetooth and mirrors what the chair
 * reports in the on-screen buttons. onCreate builds the pages and binds each XButton either to
 * message ids or to a click listener. It installs one delegate through which button presses reach
 * sendMessage and mChatService.write. setupChat, reached from onStart or onActivityResult, creates
 * the BluetoothChatService with mHandler, and initTimer hands a MyTimer the same handler. mHandler
 * then handles state changes (what 1), saving the device (4), status markers (5, 11) and a
 * periodic refresh (8) that copies the chair's recievedState into button values, masks and hints.
 * The device list scans with the BluetoothClient, fills devicesMap, and a tap connects by the
 * stored address.
 */
package prirefen.rt6620;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Main screen: it picks a chair from the device list and keeps the buttons, hints and masks in
 * step with the state the chair reports through the chat service.
 * <p>
 * The single activity of the app. onCreate builds every menu and binds each XButton to its message
 * ids or click action. It also restores the click-sound, beep and keep-screen-on settings stored
 * through DatabaseHelper.
 */
public class MainActivity extends Activity {

    private static final String TAG = "MainActivity";
    private static final boolean D = true;

    private static final boolean mEnableMusic = false;
    /**
     * Constant false, so the program button's listener never calls
     * showDialog(PROGRAM_YES_NO_MESSAGE). The confirmation, progress and result dialogs built in
     * onCreateDialog are then reached only if this value is changed.
     */
    private static final boolean bEnableUpdate = false;

    /**
     * Name of the SharedPreferences file that holds two booleans. The refresh handler writes them
     * when the chair reports a different value, and onCreate reads them to choose 3D visibility
     * before the first report arrives.
     */
    private static final String PREFER_XML_NAME = "massage.prefer.xml";
    /**
     * Key for whether the chair reported 3D support. It decides the visibility of mode_3d_button,
     * strength_3d_button and power_mask_view1.
     */
    private static final String PERFER_3D_SETTING = "Enable3D";
    /**
     * Key for the chair's program-set flag. A change of this flag rebuilds the image groups of the
     * twenty-two program buttons.
     */
    private static final String PERFER_IS_NEW_PROC = "IsNewProc";

    /**
     * Being static, this is one monitor shared by every instance and any class that synchronizes
     * on it.
     */
    // 消息处理器的处理消息的锁
    public static final Object mhandlerLocker =  new Object();

    /**
     * Ids passed to showDialog and switched on in onCreateDialog, so each must stay distinct. An
     * id missing from that switch makes onCreateDialog return null.
     */
    private static final int DIALOG_YES_NO_MESSAGE = 1;
    private static final int PROGRAM_YES_NO_MESSAGE = 2;
    private static final int DIALOG_PROGRESS = 3;
    private static final int DIALOG_PROGRAM_SUCCESS = 4;
    private static final int DIALOG_PROGRAM_FAILED = 5;
    /**
     * Maximum of the progress dialog. The refresh handler passes ProgramManager.getProgress()
     * straight to setProgress, so that value is read on a scale of 0 to 100.
     */
    private static final int MAX_PROGRESS = 100;
    /**
     * While myTimer.userOperationTimePast is not above 3, the refresh skips copying chair values
     * into the buttons. A value the user just picked therefore stays on screen instead of being
     * replaced by an older report. The delegate's sendMessage resets that counter to 0 on every
     * press except type 5 buttons.
     */
    private static final int userOperationInterval = 3;

    /**
     * Counts full refreshes. It is bumped each time the refresh runs on a multiple of 4 and is
     * printed first in debug_text, so consecutive dumps can be told apart.
     */
    private int idx = 0;
    /**
     * Set only when onCreate finds an update file for a candidate name, and then shown in the
     * chairSerialNumber view.
     */
    String chairSerialNumber;
    /**
     * Android accepts a hardware address only as six colon-separated uppercase hex octets, as
     * here.
     * <p>
     * Default address used until loadData finds a stored one.
     */
    private String deviceAddress = "D4:20:6D:01:3E:B6";

    private String current_device = null;
    /**
     * Name shown in status lines. A list tap sets it, loadData restores it, and
     * connectionSaveCurrent stores it under deviceName when the handler gets what 4.
     */
    private String connectedDeviceName = "device";

    // Local Bluetooth adapter
    private BluetoothAdapter mBluetoothAdapter = null;
    // Member object for the chat services
    private BluetoothChatService mChatService = null;
    /**
     * True from a state-2 report until a state 0, 1 or 3 report. While it is set, a list tap
     * starts no second connect, each refresh repeats the connecting status, and the list's cancel
     * button asks the service to stop connecting.
     */
    private boolean blueToothConnecting = false;

    /**
     * Created only when onCreateDialog builds DIALOG_PROGRESS. The refresh feeds it progress and
     * dismisses it when the transfer ends.
     */
    private ProgressDialog mProgressDialog;

    // Timer
    public MyTimer myTimer;

    //load
    private DatabaseHelper databaseHelper;


    /**
     * Backs the device ListView. showDevicelistWindow creates it on first use and clears it before
     * each scan, so names from an earlier scan do not remain.
     */
    ArrayAdapter<String> mPairedDevicesArrayAdapter;

    // SoundManager
    private SoundManager soundManager = new SoundManager();
    /**
     * Stored settings: 0 is off, anything else is on, and each starts at 1.
     * <p>
     * 1 is the default for these settings until loadData reads stored values.
     */
    int clickSound = 1;
    /**
     * Controls the beep prompts in the same way; it is restored by loadData and toggled by
     * s_prompt_button.
     */
    int beepSound = 1;
    int voiceSound = 1;

    /**
     * Nonzero keeps FLAG_KEEP_SCREEN_ON on the window. onCreate applies the loaded value and
     * allways_on_button flips it and stores it.
     */
    int alwaysOn = 1;
    boolean isStoped = false;

    /**
     * Tracks whether the chat service is in state 3. It is set by a state-3 message or by
     * onResume, and cleared by state 0 or 1, by the quit dialog and in onDestroy. The list-tap
     * path and the hint priority both branch on it.
     */
    private boolean isConnected = false;

    /**
     * Guards page switches. A show*Layout method sets it when a fade starts, and the end listener
     * of fadeInAnim clears it, so taps during the 300 ms fade do not start another switch.
     */
    private boolean isShowing = false;
    private boolean reConnect = false;
    /**
     * Set by the volume keys and by the quit dialog's cancel button. The next refresh runs
     * adjustSound, which pushes the music-stream volume into soundManager and clears the flag.
     */
    private boolean soundAdjusted = false;
    /**
     * While true, the tick shows download progress only and skips all chair-state UI.
     * <p>
     * True from a successful startProgram until the transfer is cancelled; it blocks a second
     * start.
     */
    private boolean programming = false;
    /**
     * Built on the first turn-on of music_play_button, then reused and only paused. onDestroy
     * releases it and sets it back to null.
     */
    private MediaPlayer mMediaPlayer = null;

    // the update file
    File updateFile = null;
    /**
     * True only when onCreate found a candidate .bin file. The programming confirmation checks it
     * before anything else.
     */
    boolean hasFile = false;

    /**
     * Opened in onCreate. Every refresh that runs on a multiple of 4 reads both stored flags from
     * it.
     */
    private SharedPreferences pf;

    /**
     * Decides whether power_mask_view1 is toggled alongside power_mask_view. onCreate overwrites
     * it from preferences, and the refresh updates it when the chair reports a change.
     */
    private boolean bIs3DMassageChair = true;
    /**
     * Last known program-set flag. It picks image groups in onCreate and is refreshed together
     * with the stored preference.
     */
    private boolean bIsNewProc = false;
    private final boolean bCan3D = true;

    private String currentLan;

    // UI Components
    RelativeLayout deviceListPopupWindow;

    /**
     * textFadeInAnim and textFadeOutAnim blink hint_text. fadeInAnim and fadeOutAnim drive page
     * switches, and dismissAnim fades the device list out after a connection.
     */
    AlphaAnimation fadeInAnim,textFadeInAnim,fadeOutAnim,textFadeOutAnim,dismissAnim;
    /**
     * The page currently shown. It is null until the first show*Layout call, and onKeyDown treats
     * null the same as the menu page.
     */
    View currentView;
    /**
     * Non-null while a page fade-in runs. showView starts no second fade while it is set, and the
     * listener of fadeInAnim clears it.
     */
    View currentfadeInAnimView;
    View currentfadeOutAnimView;
    View stoplayout;
    /**
     * Full-screen layer inside mask_view that swallows every touch. It is created once in onCreate
     * and handed to each PopOverController together with popLayout.
     */
    private RelativeLayout popOutView;
    private static ViewGroup popLayout;
    static XButtonDelegate xButtonDelegate;
    /**
     * BLE search client used for scanning and for disconnecting the current address when the user
     * switches chairs.
     */
    BluetoothClient mClient;
    /**
     * The DisplayMetrics object of this activity's Resources. Its density is rewritten from the
     * screen height, e.g. a height of 1280 px times 0.00204 gives a density of about 2.61.
     */
    DisplayMetrics dMetrics;

    /**
     * Devices found in the current scan. The list is used to drop repeats and is cleared together
     * with devicesMap whenever the list closes.
     */
    List<BluetoothDevice> tmpList;
    /**
     * Maps device name to address for the current scan; cleared along with tmpList.
     * <p>
     * Emptied together with tmpList when dismissAnim ends.
     */
    Map<String,String> devicesMap;
    /**
     * Handles a tap on a device name. It stops the scan, looks up the address by name, and either
     * keeps the current link, switches to the new address, or starts the first connection.
     */
    private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {

            // The scan is stopped before connecting, so no further results are added to the list
            // during the attempt.
            mClient.stopSearch();
            // The row is cast to TextView, so the device_name row layout must be a plain TextView.
            String info = ((TextView) v).getText().toString();

            // The name is taken even when no address is found, so status lines show the tapped
            // name either way.
            connectedDeviceName = info;
            String address = null;
            // With an empty map, deviceAddress keeps its old value and address stays null. A name
            // missing from a non-empty map sets deviceAddress to null.
            if (devicesMap != null && devicesMap.size() > 0) {
                address = devicesMap.get(info);
                // deviceAddress is what connectionSaveCurrent stores once the handler gets what 4.
                deviceAddress = address;
            }

            // Tapping the device that is already connected, or a name with no address, only shows
            // a message and keeps the link.
            if (isConnected) {

                if (address == null || address.equals(BluetoothTransfer.connectedAddr)) {
                    showStatus("请勿重复连接");
                    return;
                }

                // Switching chairs: the current link is dropped through the search client and the
                // chat service is forced to state 0 before the new address is tried.
                mClient.disconnect(BluetoothTransfer.connectedAddr);
                mChatService.setState(0);
                isConnected = false;

                showStatus(connectedDeviceName + " "
                        + getString(R.string.status_connecting));

                // No second attempt is made while one is already in progress.
                if (!blueToothConnecting) {
                    bluetoothConnect(address);
                }

            } else {

                showStatus(connectedDeviceName + " "
                        + getString(R.string.status_connecting));

                if (!blueToothConnecting) {
                    // With no address nothing is attempted, although the connecting status has
                    // already been shown.
                    if (address != null)
                        bluetoothConnect(address);
                }

            }

        }
    };

    // The Handler that gets information back from the BluetoothChatService
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Each message is handled while holding the static mhandlerLocker, so any other code
            // that locks the same object cannot run in the middle of a refresh.
            synchronized (mhandlerLocker) {

                // what 1 is a state change with arg1 from 0 to 3, 4 saves the current device, 5
                // and 11 carry string markers in obj, and 8 is the periodic refresh. Any other
                // value is ignored.
                switch (msg.what) {
                    case 1:
                        Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
                        // arg1 0 and 1 mean not connected, 2 connecting and 3 connected, the same
                        // states that checkConnect, onStart and onResume test.
                        switch (msg.arg1) {
                            case 0:
                            case 1:
                                blueToothConnecting = false;

                                // The masks are hidden here only briefly. The next refresh shows
                                // them again, because isConnected is now false and that sets
                                // showHintFlag.
                                findViewById(R.id.power_mask_view)
                                        .setVisibility(View.INVISIBLE);

                                // power_mask_view1 is touched only for a 3D chair, because
                                // otherwise onCreate has set it to GONE.
                                if (bIs3DMassageChair)
                                    findViewById(R.id.power_mask_view1)
                                            .setVisibility(View.INVISIBLE);

                                isConnected = false;
                                break;
                            case 2:
                                System.out.println("设备 状态操作 连接中....");

                                // Each state-2 report refreshes the status text and restarts its
                                // auto-hide countdown through showStatus.
                                showStatus(connectedDeviceName + " "
                                        + getString(R.string.status_connecting));
                                blueToothConnecting = true;

                                break;
                            case 3:
                                blueToothConnecting = false;
                                showStatus(connectedDeviceName + " "
                                        + getString(R.string.status_connected));

                                // The list is faded only if it is still open. The end listener of
                                // dismissAnim then clears tmpList and devicesMap and hides it.
                                if (deviceListPopupWindow != null
                                        && deviceListPopupWindow.getVisibility() == View.VISIBLE) {
                                    deviceListPopupWindow.startAnimation(dismissAnim);
                                }

                                isConnected = true;
                                break;
                        }
                        break;
                    case 4:
                        // Stores the name and address of the device just connected, so loadData
                        // can restore them on the next launch.
                        connectionSaveCurrent();
                        break;
                    case 5:
                        // obj must be set by the sender, since equals is called on it. Only the
                        // exact string toast shows the unable-to-connect status.
                        if ((msg.obj.equals("toast"))) {
                            showStatus(getString(R.string.unable_to_connect));
                        }
                        break;
                    case 11:
                        // Likewise, only the string cancel hides connect_view. Other values of obj
                        // do nothing.
                        if ((msg.obj.equals("cancel"))) {
                            System.out.println("进入取消");
                            closeStatus();
                        }
                        break;
                    // Periodic refresh, in this order: volume sync, status auto-hide, programming
                    // progress, buzzer, hint and masks, then the full button refresh on counts
                    // that are multiples of 4.
                    case 8:
                        // The volume is synced first, so it happens even when the refresh returns
                        // early below.
                        adjustSound();
                        // Before setupChat has run there is no state to read, so the refresh stops
                        // after the volume sync.
                        if (mChatService == null) {
                            return;
                        }

                        if (myTimer.runningPast > 10 && reConnect) {
                        }

                        // While connecting, the status line is shown again on every refresh, which
                        // keeps popTextShowPast at 0 and stops the auto-hide below.
                        if (blueToothConnecting) {

                            showStatus(connectedDeviceName
                                    + " "
                                    + getString(R.string.status_connecting));

                        }

                        // connect_view hides itself once popTextShowPast passes 10 when connected,
                        // or 30 when not. Each showStatus resets that counter to 0.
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

                        // recievedState holds the values the chair last reported. currentState is
                        // the app's working copy, whose run state, zero position and buzzer mode
                        // this handler updates.
                        BluetoothTransfer recievedState = mChatService.recievedState;
                        BluetoothTransfer currentState = mChatService.currentState;

                        // During a transfer the refresh only moves the progress bar and ends here,
                        // skipping every chair-state update.
                        if (programming) {
                            ProgramManager programManager = ProgramManager
                                    .getInstance();

                            int progress = programManager.getProgress();

                            // Once ProgramManager reports its transfer stopped, programming
                            // becomes false and success picks the result dialog.
                            programming = programManager.downloadProgramIsRun;

                            if (mProgressDialog != null)
                                mProgressDialog.setProgress(progress);

                            if (!programming) {

                                if (programManager.success) {
                                    showDialog(DIALOG_PROGRAM_SUCCESS);
                                } else {
                                    showDialog(DIALOG_PROGRAM_FAILED);
                                }

                                // The progress dialog is dismissed after the result dialog is
                                // requested, so the result replaces it on screen.
                                mProgressDialog.dismiss();

                            }
                            // Ends the refresh on every programming tick, including the one that
                            // shows the result.
                            break;

                        }

                        if (myTimer.timeCount == 0) {

                        }

                        mChatService.readFlg = true;
                        // Set when the chair cannot be used from the controls: not connected, or
                        // run state 0 or 1. It shows the hint and masks instead of the controls.
                        boolean showHintFlag = false;

                        // 何种音频模式
                        if (currentState.nBuzzerMode != 0)
                            switch (currentState.nBuzzerMode) {
                                // Single beep: the first tick plays sound 3 and starts the
                                // interval count. A second play happens only after
                                // beepShortInterval, sets soundPlayCount back to 0 and clears the
                                // mode.
                                case 1:// 单声
                                    if (soundManager.soundPlayCount < 1) {
                                        soundManager.playSound(3);
                                        soundManager.soundPlayCount++;
                                        myTimer.soundPlayPast = 0;
                                    } else if (soundManager.soundPlayCount < 2
                                            && myTimer.soundPlayPast > MyTimer.beepShortInterval) {
                                        soundManager.playSound(3);
                                        soundManager.soundPlayCount = 0;
                                        myTimer.soundPlayPast = 0;
                                        currentState.nBuzzerMode = 0;
                                    } else if (myTimer.soundPlayPast > MyTimer.beepLongInterval) {
                                        soundManager.soundPlayCount = 0;
                                        currentState.nBuzzerMode = 0;
                                    }
                                    break;
                                case 2:// 双声
                                    // Double beep, using the same two-play timing as case 1 but
                                    // with sound 4.
                                    if (soundManager.soundPlayCount < 1) {
                                        soundManager.playSound(4);
                                        soundManager.soundPlayCount++;
                                        myTimer.soundPlayPast = 0;
                                    } else if (soundManager.soundPlayCount < 2
                                            && myTimer.soundPlayPast > MyTimer.beepShortInterval) {
                                        soundManager.playSound(4);
                                        soundManager.soundPlayCount = 0;
                                        myTimer.soundPlayPast = 0;
                                        currentState.nBuzzerMode = 0;
                                    } else if (myTimer.soundPlayPast > MyTimer.beepLongInterval) {
                                        soundManager.soundPlayCount = 0;
                                        currentState.nBuzzerMode = 0;
                                    }

                                    break;
                                case 3:// 长声
                                    // Long tone: sound 5 is played once and the mode is cleared on
                                    // the same refresh, so no interval is waited for.
                                    soundManager.playSound(5);
                                    myTimer.soundPlayPast = 0;
                                    currentState.nBuzzerMode = 0;
                                    break;
                            }

                        // Hint priority: not connected first, then run state 0, then run state 1.
                        // The time button shows 0 in those cases and 1 for any other run state.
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

                        // When the chair becomes unusable while the auto or manual page is open,
                        // any open popover is closed and the menu page returns.
                        if (showHintFlag) {
                            if (currentView == findViewById(R.id.auto_layout) || currentView == findViewById(R.id.manual_layout)) {
                                if (PopOverController.currentPop != null)
                                    PopOverController.currentPop.dismissPopOverView(false);
                                showMenuLayout();
                            }

                            // power_mask_view swallows every touch through its listener from
                            // onCreate. Making it visible is how the controls beneath are blocked.
                            findViewById(R.id.power_mask_view).setVisibility(View.VISIBLE);

                            if (bIs3DMassageChair)
                                findViewById(R.id.power_mask_view1).setVisibility(View.VISIBLE);

                            // hint_text blinks with the timer. It fades in when timeCount is 10
                            // and fades out when it is 0, so the blink period follows MyTimer's
                            // counting range.
                            if (myTimer.timeCount == 10) {
                                findViewById(R.id.hint_text).setVisibility(View.VISIBLE);
                                findViewById(R.id.hint_text).startAnimation(textFadeInAnim);
                            }

                            if (myTimer.timeCount == 0) {
                                findViewById(R.id.hint_text).setVisibility(View.INVISIBLE);
                                findViewById(R.id.hint_text).startAnimation(textFadeOutAnim);
                            }
                        } else {
                            // A usable chair removes both masks, letting touches reach the
                            // controls again.
                            findViewById(R.id.power_mask_view).setVisibility(View.INVISIBLE);

                            if (bIs3DMassageChair)
                                findViewById(R.id.power_mask_view1).setVisibility(View.INVISIBLE);
                        }

                        // The full refresh runs only when timeCount is a multiple of 4, e.g. 0, 4
                        // or 8, so this long stretch of view updates runs on one count in four.
                        if (myTimer.timeCount % 4 == 0) {
                            idx++;
                            // 获取存储数据
                            boolean IsNewProc = pf.getBoolean(PERFER_IS_NEW_PROC, false);
                            // Any nonzero byte from the chair counts as true.
                            boolean nowNewProc = recievedState.bIsNewProc != 0 ? true : false;

                            boolean Is3D = pf.getBoolean(PERFER_3D_SETTING, false);
                            boolean nowIs3D = recievedState.bIs3D != 0 ? true : false;

                            if (Is3D != nowIs3D) {
                                SharedPreferences.Editor PfEditor = pf.edit();
                                PfEditor.putBoolean(PERFER_3D_SETTING, nowIs3D);
                                // commit writes synchronously, so the new value is on disk before
                                // the views change.
                                PfEditor.commit();

                                if (nowIs3D) {
                                    findViewById(R.id.mode_3d_button).setVisibility(View.VISIBLE);
                                    findViewById(R.id.strength_3d_button).setVisibility(View.VISIBLE);

                                    // The 3D mask is shown only when the run state is above 1.
                                    // Otherwise the hint branch manages it on the next refresh.
                                    if (recievedState.nChairRunState > 1)
                                        findViewById(R.id.power_mask_view1).setVisibility(View.VISIBLE);
                                } else {
                                    findViewById(R.id.mode_3d_button).setVisibility(View.GONE);
                                    findViewById(R.id.strength_3d_button).setVisibility(View.GONE);
                                    // GONE also frees the layout space of the 3D controls, unlike
                                    // INVISIBLE.
                                    findViewById(R.id.power_mask_view1).setVisibility(View.GONE);
                                }

                                // Later refreshes use this to decide whether power_mask_view1 is
                                // toggled with power_mask_view.
                                bIs3DMassageChair = nowIs3D;
                            }

                            if (IsNewProc != nowNewProc) {
                                SharedPreferences.Editor PfEditor = pf.edit();
                                PfEditor.putBoolean(PERFER_IS_NEW_PROC, nowNewProc);
                                PfEditor.commit();

                                // Kept in memory, so other code can read the new set without going
                                // to preferences.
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
                                    ((XButton) findViewById(R.id.a_boss_button)).setImageGroup(R.drawable.a2p101, R.drawable.a2p102);
                                    ((XButton) findViewById(R.id.a_air_button)).setImageGroup(R.drawable.a2r101, R.drawable.a2r102);
                                    ((XButton) findViewById(R.id.a_qrhh_button)).setImageGroup(R.drawable.a2s101, R.drawable.a2s102);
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
                                    ((XButton) findViewById(R.id.a_boss_button)).setImageGroup(R.drawable.a2p101, R.drawable.a2p102);
                                    ((XButton) findViewById(R.id.a_recover_button)).setImageGroup(R.drawable.a2b101, R.drawable.a2b102);
                                    ((XButton) findViewById(R.id.a_yoga_button)).setImageGroup(R.drawable.a2c101, R.drawable.a2c102);
                                    ((XButton) findViewById(R.id.a_relax_button)).setImageGroup(R.drawable.a2d101, R.drawable.a2d102);
                                    ((XButton) findViewById(R.id.a_pain_recover_button)).setImageGroup(R.drawable.a2e101, R.drawable.a2e102);
                                    ((XButton) findViewById(R.id.a_upper_body_auto_button)).setImageGroup(R.drawable.a2f101, R.drawable.a2f102);
                                    ((XButton) findViewById(R.id.a_lower_body_auto_button)).setImageGroup(R.drawable.a2g101, R.drawable.a2g102);
                                    ((XButton) findViewById(R.id.a_air_button)).setImageGroup(R.drawable.a2r101, R.drawable.a2r102);
                                    ((XButton) findViewById(R.id.a_qrhh_button)).setImageGroup(R.drawable.a2s101, R.drawable.a2s102);
                                }

                                // postInvalidate schedules a redraw, so the new image groups
                                // appear without waiting for another change to each view.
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

                            // debug_text receives one line of raw chair values per full refresh,
                            // labelled with the Chinese field names.
                            TextView textDsp1 = (TextView) findViewById(R.id.debug_text);

                            // setText restarts the dump with idx, and every later append adds to
                            // it.
                            textDsp1.setText(idx + ":");

                            textDsp1.append("状态 " + recievedState.nChairRunState
                                    + " ");
                            // The run state is copied into currentState here, before the
                            // zero-position check, so it updates even on refreshes that stop
                            // early.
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
                                // The rest of this refresh, including the button updates below, is
                                // skipped. The next multiple-of-4 count refreshes everything,
                                // because the two zero positions now agree.
                                currentState.zeroLocate = recievedState.zeroLocate;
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

                            // Skipped while the user pressed a button within the last
                            // userOperationInterval counts, so the chair's older report cannot
                            // overwrite the new choice.
                            if (myTimer.userOperationTimePast > userOperationInterval) {
                                currentState.nChairRunState = recievedState.nChairRunState;

                                ((XButton) findViewById(R.id.power_button)).setValueForState(currentState.nChairRunState == 0 ? 0 : 1);
                                // set manual page activity
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                                    // All five manual controls first return to full opacity. The
                                    // checks below then dim, to 0.4, the ones that popOverClick
                                    // would refuse in the current state.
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

                                // Sub modes 5 and 6 dim the speed control, matching the
                                // bPopVeloity refusal in popOverClick.
                                if (mChatService.recievedState.nMaunalSubMode == 5
                                        || mChatService.recievedState.nMaunalSubMode == 6) {
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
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

                                // Run state 2, any back mode other than 7, or sub mode 0 dims
                                // speed, width and part, the same three controls that bNoExtend
                                // refuses.
                                if (mChatService.recievedState.nChairRunState == 2
                                        || mChatService.recievedState.nBackSubRunMode != 7
                                        || mChatService.recievedState.nMaunalSubMode == 0) {
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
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

                                // Sub modes 1, 3, 6 and 7 dim the width control, matching the
                                // bPopupLegExtend refusal.
                                if (mChatService.recievedState.nMaunalSubMode == 1
                                        || mChatService.recievedState.nMaunalSubMode == 3
                                        || mChatService.recievedState.nMaunalSubMode == 6
                                        || mChatService.recievedState.nMaunalSubMode == 7) {
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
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

                                // A chair that reports no leg extension dims both leg buttons,
                                // matching bPopupLegLimit.
                                if (mChatService.recievedState.bHasNoLegExtend == 1) {
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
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
                                    // The technique buttons are updated only in back mode 7 and
                                    // otherwise keep their last state. Sub modes 1 to 6 set
                                    // exactly one of the six buttons to 1, and any other value
                                    // clears all six.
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
                                    // Each program case lights the matching button on both the
                                    // menu page and the auto page and clears the other ten on each
                                    // page. Values without a case, including 0 and manual mode 7,
                                    // fall to default, which clears all twenty-two.
                                    case 1:// 热疗
                                        ((XButton) findViewById(R.id.recover_button)).setValueForState(1);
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
                                    // Mode 2 lights strech_button on the menu page and
                                    // a_yoga_button on the auto page. onCreate gives both buttons
                                    // message 17.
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
                                    // Reached by 0, 7, 11 to 13 and any other value that has no
                                    // case above.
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

                                // The lines above turn chair values into button indexes: speed, 3D
                                // mode and 3D strength subtract 1 from a 1-based value, and width
                                // becomes 3 minus the value, so width 1 shows index 2. Airbag
                                // strength is passed through unchanged to both strength buttons.
                                textDsp1.append("气压 " + (recievedState.airBagStrength) + " ");
                                ((XButton) findViewById(R.id.a_airbag_strength_button)).setValueForState(recievedState.airBagStrength);
                                ((XButton) findViewById(R.id.a_airbag_strength_button)).updateSmallButton();

                                ((XButton) findViewById(R.id.m_airbag_strength_button)).setValueForState(recievedState.airBagStrength);
                                ((XButton) findViewById(R.id.m_airbag_strength_button)).updateSmallButton();

                                ((XButton) findViewById(R.id.m_part_button)).setValueForState(recievedState.nKeyBackLocate - 1);
                                ((XButton) findViewById(R.id.m_part_button)).updateSmallButton();

                                // Builds the remaining-time label from timeSecond in whole
                                // minutes.
                                String timeDisplayString = "";

                                // Minutes round up: 120 s shows 2, 121 s shows 3 and 59 s shows 1.
                                if (recievedState.timeSecond % 60 == 0)
                                    timeDisplayString = (recievedState.timeSecond / 60)
                                            + getString(R.string.time_text);
                                else
                                    timeDisplayString = ((recievedState.timeSecond / 60) + 1)
                                            + getString(R.string.time_text);

                                // Zero seconds shows an empty label instead of 0.
                                if (recievedState.timeSecond == 0)
                                    timeDisplayString = "";

                                // The time label is hidden while the run state is 0 or 1 and shown
                                // for any other run state.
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

                                // get(4) needs at least five sub buttons, so the auto sub button
                                // is set only once buttonGroup holds more than four entries.
                                if (((XButton) findViewById(R.id.m_airpart_button)).buttonGroup
                                        .size() > 4) {
                                    ((XButton) findViewById(R.id.m_airpart_button)).buttonGroup
                                            .get(4)
                                            .setValueForState(
                                                    recievedState.airbagAuto);
                                }

                                // m_airpart is set to 1 when any airbag part or auto is active,
                                // and to 0 whenever strength is 0 because that check runs second.
                                // With no part active and a nonzero strength, its value is left as
                                // it was.
                                if (recievedState.airBagFunPartLeg == 1
                                        || recievedState.airBagFunPartBackWaist == 1
                                        || recievedState.airBagFunPartHandShoulder == 1
                                        || recievedState.airBagFunPartSeat == 1
                                        || recievedState.airbagAuto == 1) {
                                    ((XButton) findViewById(R.id.m_airpart_button))
                                            .setValueForState(1);
                                }
                                if (recievedState.airBagStrength == 0) {
                                    ((XButton) findViewById(R.id.m_airpart_button))
                                            .setValueForState(0);
                                }

                                // Roller off: both roller buttons show 0 and carry message 53.
                                // Roller on: they carry 55 and show nRollerPWM as the index. The
                                // id is chosen again on every refresh.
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

                                // During airbag auto the roller buttons switch to type 6, the type
                                // of the program and power buttons, instead of the popover type 2
                                // set in onCreate. Each refresh sets the type again.
                                if (recievedState.airbagAuto == 1) {
                                    ((XButton) findViewById(R.id.m_roller_button)).xButtonType = 6;
                                    ((XButton) findViewById(R.id.a_roller_button)).xButtonType = 6;
                                } else {
                                    ((XButton) findViewById(R.id.m_roller_button)).xButtonType = 2;
                                    ((XButton) findViewById(R.id.a_roller_button)).xButtonType = 2;
                                }

                                // Sub buttons 0 to 4 mirror hand and shoulder, back and waist,
                                // seat, leg and auto. airbagMsgs in onCreate lists their ids in
                                // the same order.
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

                                // The zero position appears on three buttons, one on each of the
                                // menu, auto and manual pages.
                                textDsp1.append("零重力 "
                                        + (recievedState.zeroLocate) + " ");
                                ((XButton) findViewById(R.id.menu_zero_button))
                                        .setValueForState(recievedState.zeroLocate);
                                ((XButton) findViewById(R.id.a_zero_button))
                                        .setValueForState(recievedState.zeroLocate);
                                ((XButton) findViewById(R.id.manual_zero_button))
                                        .setValueForState(recievedState.zeroLocate);

                                // The shoulder buttons get one image pair while a program runs
                                // with shoulder adjustment, and the other pair at any other time.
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

                                // shoulder_adjust_view swallows touches. It is hidden, letting the
                                // shoulder buttons be pressed, when a program runs with shoulder
                                // adjust on or a manual sub mode runs at back locate 3.
                                if ((recievedState.nBackSubRunMode != 0 && recievedState.bShoulderAdjust == 1)
                                        || (recievedState.nMaunalSubMode != 0
                                        && recievedState.nKeyBackLocate == 3)) {
                                    findViewById(R.id.shoulder_adjust_view).setVisibility(
                                            View.INVISIBLE);
                                } else {
                                    findViewById(R.id.shoulder_adjust_view).setVisibility(
                                            View.VISIBLE);
                                }

                                // The raw input string from the chair ends the dump on its own
                                // line.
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

    /**
     * Builds the whole screen in one pass. setContentView comes before any findViewById, loadData
     * comes before the settings buttons read their fields, and XButton.delegate is set before any
     * button can be pressed. The Bluetooth adapter check comes near the end because it may return
     * early.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.e(TAG, "+ onCreate +");
        super.onCreate(savedInstanceState);
   		
        Resources res = getResources();
   		dMetrics = res.getDisplayMetrics();
   		// The density is rewritten from the screen height. Because dMetrics is the Resources' own
   		// object, later dimension lookups through these Resources use the new value; e.g. a height
   		// of 1920 px gives about 3.92.
   		dMetrics.density = (float) (dMetrics.heightPixels*0.00204);
   		setContentView(R.layout.main);
   		// The BluetoothClient is used only for BLE scanning and disconnecting. Connections
   		// themselves go through mChatService.
   		mClient = new BluetoothClient(this);
   		devicesMap = new HashMap<String, String>();
   		tmpList = new ArrayList<BluetoothDevice>();
   		
   		// A single candidate name is listed. The loop tries external storage first and then the
   		// flash path for each name, stopping at the first file that exists.
   		List<String> chairSerialList = new ArrayList<String>();  
   		chairSerialList.add("MassageChair");

   		for (String chairSerial : chairSerialList) {    
	        String sd = "/sdcard/" + chairSerial +".bin";
   	       String flash = "/mnt/flash/" + chairSerial +".bin";
   	       
	       updateFile = new File(sd);	       
	       if (updateFile != null && updateFile.exists()) {
	    	   hasFile = true;
	    	   chairSerialNumber = chairSerial;
	    	   break;
	       } else { 
		       // If neither file exists, updateFile is left pointing at the flash path and hasFile
		       // stays false, which the programming confirmation checks first.
		       updateFile = new File(flash);
		       if (updateFile != null && updateFile.exists()) {
		    	   hasFile = true;
		    	   chairSerialNumber = chairSerial;
		    	   break;
		       } 
	       } 
   	       
   		 } 
   		
   		// The serial label is filled only when a file was found. Otherwise the layout's text is
   		// kept.
   		if (hasFile) {
	   	     TextView textView = (TextView) findViewById(R.id.chairSerialNumber);
	   	     textView.setText(chairSerialNumber);   	     
   		}
   		
   	   	// onResume clears the running flag of this timer and builds another, so myTimer always
   	   	// holds the latest instance.
   	   	initTimer();

   		// Needed by loadData below and by every settings listener that stores a value.
   		databaseHelper = new DatabaseHelper(this);

   		// Both flags default to false when absent, so the 3D controls stay hidden until Enable3D
   		// has been stored as true. The initial value of bIs3DMassageChair is always overwritten
   		// here.
   		pf = getSharedPreferences(PREFER_XML_NAME, MODE_PRIVATE);
   		bIsNewProc = pf.getBoolean(PERFER_IS_NEW_PROC, false);
   		bIs3DMassageChair = pf.getBoolean(PERFER_3D_SETTING, false);
   	    // The stored 3D flag decides the starting visibility. The refresh changes it later if the
   	    // chair reports otherwise.
   	    if (this.bIs3DMassageChair ) {
			findViewById(R.id.mode_3d_button).setVisibility(View.VISIBLE);
			findViewById(R.id.strength_3d_button).setVisibility(View.VISIBLE);			
			findViewById(R.id.power_mask_view1).setVisibility(View.VISIBLE);			
   	    } else {
			findViewById(R.id.mode_3d_button).setVisibility(View.GONE);			
			findViewById(R.id.strength_3d_button).setVisibility(View.GONE);			
			findViewById(R.id.power_mask_view1).setVisibility(View.GONE);			
   	    }
   		
	    // Sounds load on a separate thread, so onCreate carries on while SoundPool decodes them.
	    // The buzzer code later plays ids 3, 4 and 5 from this table.
	    Thread threadsound = new Thread() {    
            @Override 
            public void run() { 
               // Makes the hardware volume keys change the music stream, the stream that
               // adjustSound reads back into soundManager.
               setVolumeControlStream(AudioManager.STREAM_MUSIC);
               Context mContext = MainActivity.this;   
                  
               // init must run first, because the array and the pool are read from soundManager
               // right after it.
               soundManager.init(mContext);
			   SparseArray<Integer> spArray = soundManager.soundIdArray;
			   SoundPool mSoundPool = soundManager.mSoundPool; 


	    		// A load that throws stops the remaining puts, and the exception is dropped.
	    		try {
			    spArray.put(3, mSoundPool.load(mContext, R.raw.b1, 1));   
			    spArray.put(4, mSoundPool.load(mContext, R.raw.b2, 1));   
			    spArray.put(5, mSoundPool.load(mContext, R.raw.b3, 1));   
			    spArray.put(6, mSoundPool.load(mContext, R.raw.b4, 1));   			
	    		} catch (Exception e) {
	    			
	    		}
			    
         } 
            
        }; 
   	       
        threadsound.start();   		
	    
   	    
	    // Loads the stored settings, so the three checks below use the saved values instead of the
	    // defaults of 1.
	    loadData();
   	    if (0 == clickSound)
   	       soundManager.setSoundEnable(false);
   	    else
   	    	soundManager.setSoundEnable(true);
   	    
   	    
   	    if (0 == beepSound)
   	       soundManager.setBeepEnable(false);
   	    else
   	    	soundManager.setBeepEnable(true);
   	    
   	    if (0 != alwaysOn) 
   	    	getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
   	    else
   	    	getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
     		
   		// The hint fades in over 1.8 s and out over 0.8 s. The refresh starts these at timeCount
   		// 10 and 0.
   		textFadeInAnim = new AlphaAnimation(0.0f,1.0f);
   		textFadeInAnim.setDuration(1800);
   		textFadeOutAnim = new AlphaAnimation(1.0f,0.0f);
   		textFadeOutAnim.setDuration(800);
   		
   		fadeInAnim = new AlphaAnimation(0.0f,1.0f);
   		fadeInAnim.setDuration(300);
   		// When the fade-in ends, the page is made visible for good, the in-progress marker is
   		// cleared and isShowing is released, which allows the next page switch.
   		fadeInAnim.setAnimationListener(new Animation.AnimationListener() {  
   			@Override  
   			public void onAnimationStart(Animation arg0) {  
   			}  
   			
   			@Override  
   			public void onAnimationRepeat(Animation arg0) {  
   			}  
   			
   			@Override  
   			public void onAnimationEnd(Animation arg0) {  
   				currentfadeInAnimView.setVisibility(View.VISIBLE);
   				currentfadeInAnimView = null;
   				isShowing = false;
   			}});  
   		
   		fadeOutAnim = new AlphaAnimation(1.0f,0.0f);
   		fadeOutAnim.setDuration(300);
   		// When the fade-out ends, the faded view is set INVISIBLE and the marker is cleared.
   		fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {  
   			@Override  
   			public void onAnimationStart(Animation arg0) {  
   			}  
   			
   			@Override  
   			public void onAnimationRepeat(Animation arg0) {  
   			}  
   			
   			@Override  
   			public void onAnimationEnd(Animation arg0) {  
   				currentfadeOutAnimView.setVisibility(View.INVISIBLE);
   				currentfadeOutAnimView = null;
   			}});  

   		dismissAnim = new AlphaAnimation(1.0f,0.0f);
   		dismissAnim.setDuration(800);
   		// After the 0.8 s fade the scan results are cleared and the list is hidden. An invisible
   		// view no longer receives touches, so the screen underneath becomes usable again.
   		dismissAnim.setAnimationListener(new Animation.AnimationListener() {  
   			@Override  
   			public void onAnimationStart(Animation arg0) {  
   			}  
   			
   			@Override  
   			public void onAnimationRepeat(Animation arg0) {  
   			}  
   			
   			@Override  
   			public void onAnimationEnd(Animation arg0) {  
   				tmpList.clear();
   				devicesMap.clear();
   				deviceListPopupWindow.setVisibility(View.INVISIBLE);
   			}});   		
   		

   		// popOutView is an instance field, so this runs on every onCreate. popLayout is static and
   		// is replaced each time.
   		if (popOutView == null) {
   			// A slightly larger density factor is used while inflating the popover layout.
   			// showDevicelistWindow sets it back to 0.00204.
   			dMetrics.density = (float) (dMetrics.heightPixels*0.00210);
   			
   		    LayoutInflater mLayoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
   			popLayout = (ViewGroup)mLayoutInflater.inflate(R.layout.pop_layout, null);

   			popOutView = new RelativeLayout(this);
   			RelativeLayout.LayoutParams popOutViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
   			popOutView.setLayoutParams(popOutViewParams);
   			
   			// The layer is added to mask_view and starts hidden. PopOverController shows it when a
   			// popover opens.
   			ViewGroup maskView = (ViewGroup) findViewById(R.id.mask_view);
   			maskView.addView(popOutView);
   			popOutView.setVisibility(View.INVISIBLE);
   			popOutView.addView(popLayout);
   			
   			// Returning true consumes every touch on the layer, so taps do not reach the page
   			// beneath while a popover is up.
   			popOutView.setOnTouchListener(new View.OnTouchListener() {  
   		        @Override  
   		        public boolean onTouch(View v, MotionEvent e) {  
   		       
   		        	return true;
   		        }   
   		    }); 
   		}   		   		
   		
        // Its width and contentHeight give the bounds Rect handed to every PopOverController
        // below.
        Display currentDisplay = getWindowManager().getDefaultDisplay();
   		
        // The delegate that every XButton calls through the static XButton.delegate. It gates
        // sending on the connection and the power state, decides whether a popover may open, and
        // plays the click.
        xButtonDelegate = new XButtonDelegate() {
      	  
        @Override
  		public void sendMessage(XButton xButton) {
  			
        Log.d("d", "sendMessage " + xButton.messageId);
        
        // checkConnect opens the device list when the service is not in state 3, so a press while
        // disconnected sends nothing.
        if (checkConnect()) {
        	
        	// Type 5 buttons, the ones given first and second message ids in onCreate, do not
        	// restart the user-operation wait.
        	if (xButton.xButtonType != 5) {
        	   myTimer.userOperationTimePast = 0;
        	}
        	
        	// these messages are sent even while the chair is powered off
		    if (xButton.messageId != 1
		    		&& xButton.messageId != 104 && xButton.messageId != 105
		    		&& xButton.messageId != 106 && xButton.messageId != 107
		    		&& xButton.messageId != 100 && xButton.messageId != 101
		    		&& xButton.messageId != 102 && xButton.messageId != 103
		    		&& xButton.messageId != 96 && xButton.messageId != 97
		    		&& xButton.messageId != 98 && xButton.messageId != 99
		    		&& xButton.messageId != 112 && xButton.messageId != 59
		    		&& xButton.messageId != 60 && xButton.messageId != 61
		    		&& mChatService.recievedState.nChairRunState == 0) {
		    	// Any other message while the run state is 0 only shows the power-on hint and is
		    	// not sent.
		    	showStatus(getString(R.string.try_power_on));
		    } else {
				// Qualified with MainActivity.this because the delegate's own method has the same
				// name. An unqualified call would call the delegate again.
				MainActivity.this.sendMessage(xButton.messageId);
		    }
        }
  		}
  		
  		// Returns 0 to allow the popover and 1 to refuse it. Each flag below marks a control that
  		// does not apply in the chair's current state, and checkConnect opens the device list when
  		// disconnected.
  		@Override
  		public int popOverClick(XButton xButton) {
  			boolean bPopVeloity = false;
  			 
  			// The time popover is refused while the run state is 0 or 1.
  			if (xButton.getId() == R.id.s_time_setting_button)  {
  				if (mChatService.recievedState.nChairRunState <= 1) 
  				   bPopVeloity = true;
  			}
  			
  			// The speed popover is refused in sub modes 5 and 6, which reuses the same flag as the
  			// time check.
  			if (xButton.getId() == R.id.m_velocity_button)  {
   				if (mChatService.recievedState.nMaunalSubMode == 5
 				|| mChatService.recievedState.nMaunalSubMode == 6)
  				   bPopVeloity = true;
  			}
  			
  			
  			// Width, speed and part are refused in run state 2, outside back mode 7, or when no
  			// manual sub mode is set.
  			boolean bNoExtend = false;
  			if (xButton.getId() == R.id.m_extend_button 
  			||  xButton.getId() == R.id.m_velocity_button
  			||  xButton.getId() == R.id.m_part_button) {                       
  				
  	  			if (mChatService.recievedState.nChairRunState == 2) {
  	  				bNoExtend = true;
  	  			} else if (mChatService.recievedState.nBackSubRunMode != 7 
  	  					|| mChatService.recievedState.nMaunalSubMode == 0) {  
  	  			    bNoExtend = true;
  	  			}
  	  			           
	  		}
  			
  			// When the chair reports airBagPart 0, the manual airbag strength popover is refused.
  			// The auto-page strength button is not affected.
  			boolean bPopupAirPart = false;
  			if (mChatService.recievedState.airBagPart == 0 ) {  
  				if (xButton.getId() == R.id.m_airbag_strength_button) {
  					bPopupAirPart = true;
  				}
  			} 			
  		    
  			boolean bPopupLegExtend = false;
  			if (mChatService.recievedState.nMaunalSubMode == 1
  			|| mChatService.recievedState.nMaunalSubMode == 3
  			|| mChatService.recievedState.nMaunalSubMode == 6
  			|| mChatService.recievedState.nMaunalSubMode == 7)   { 
  				if (xButton.getId() == R.id.m_extend_button) {
  					bPopupLegExtend = true;
  				}
  			}
  			
  			boolean bPopupLegLimit = false;
  			if (mChatService.recievedState.bHasNoLegExtend == 1 )   { 
  				if (xButton.getId() == R.id.m_leg_strech_button 
  				||  xButton.getId() == R.id.m_leg_shrink_button) 
  					bPopupLegLimit = true;
  			}  			
  			
  			// e.g. connected, run state 3, back mode 7, sub mode 2, tapping m_extend: no flag is
  			// set, so the method returns 0 and the popover opens.
  			return ( (checkConnect()) && !bPopVeloity && !bPopupAirPart && !bNoExtend && !bPopupLegExtend && !bPopupLegLimit) ? 0 : 1;  
  		} 	

  		@Override
  		public void playSound() {
  			soundManager.playClick();
  		}
        };
        
        // Stored statically, so every XButton reaches this activity's delegate. It must be set
        // before any button is pressed.
        XButton.delegate = xButtonDelegate;
        
  	    TextView tv = (TextView) findViewById(R.id.textView_about);
  	    

        // Html.fromHtml turns the markup in about_info into styled text for the label.
        tv.setText(Html.fromHtml(getResources().getString(R.string.about_info)));

        // Type 7 is the type given here to each button that runs its own click listener instead of
        // sending a message id.
        XButton auto_button = (XButton) findViewById(R.id.auto_button);
        auto_button.xButtonType = 7;
       	auto_button.setXButtonOnClickListener(new XButtonOnClickListener() {  
       		@Override  
       		public void onClick(View v) {  
         	   // The auto and manual pages need a connected, powered chair. Otherwise either the
         	   // device list or the power-on hint appears, and the page does not change.
         	   if (checkConnect()) {
           	   if (mChatService.recievedState.nChairRunState == 0)  {
                   	   showStatus(getString(R.string.try_power_on));
            		   return;
               	} 
              
               	showAutoLayout();
               } 
       		}
       	});         

        
        XButton manual_button = (XButton) findViewById(R.id.manual_button);
        manual_button.xButtonType = 7;
       	manual_button.setXButtonOnClickListener(new XButtonOnClickListener() {  
       		@Override  
       		public void onClick(View v) {  
           	   if (checkConnect()) {
	           	   if (mChatService.recievedState.nChairRunState == 0)  {
	                   	   showStatus(getString(R.string.try_power_on));
	            		   return;
	               	} 	              
	               	showManualLayout();
               } 
       		}
       	});         


        XButton s_button = (XButton) findViewById(R.id.setting_button);
        s_button.xButtonType = 7;
       	s_button.setXButtonOnClickListener(new XButtonOnClickListener() {  
       		@Override  
       		public void onClick(View v) {  
               	showSettingLayout();
       		}
       	});         

        
        XButton about_button = (XButton) findViewById(R.id.about_button);
        about_button.xButtonType = 7;
       	about_button.setXButtonOnClickListener(new XButtonOnClickListener() {  
       		@Override  
       		public void onClick(View v) {  
               	showAboutLayout();
       		}
       	});         
 
       	// Both power masks swallow every touch, so the refresh can block controls just by changing
       	// the masks' visibility.
       	View view = findViewById(R.id.power_mask_view);
       	view.setOnTouchListener(new View.OnTouchListener() {  
	        @Override  
	        public boolean onTouch(View v, MotionEvent e) {  
        	       return true;
	        }   
       	}); 

       	view = findViewById(R.id.power_mask_view1);
       	view.setOnTouchListener(new View.OnTouchListener() {  
	        @Override  
	        public boolean onTouch(View v, MotionEvent e) {  
        	       return true;
	        }   
       	}); 

       	
        // The back buttons on all four pages return to the menu through the same method that
        // onKeyDown's back path uses.
        XButton a_back_button = (XButton) findViewById(R.id.a_back_button);
        a_back_button.xButtonType = 7;
        a_back_button.setXButtonOnClickListener(new XButtonOnClickListener() {    
        	 @Override  
        	 public void onClick(View v) {  
        		 showMenuLayout();
        	 }
        }); 

        XButton m_back_button = (XButton) findViewById(R.id.m_back_button);
        m_back_button.xButtonType = 7;
        m_back_button.setXButtonOnClickListener(new XButtonOnClickListener() {    
        	 @Override  
        	 public void onClick(View v) {  
    	        showMenuLayout();
        	 }
        }); 

        XButton s_back_button = (XButton) findViewById(R.id.s_back_button);
        s_back_button.xButtonType = 7;
        s_back_button.setXButtonOnClickListener(new XButtonOnClickListener() {    
        	 @Override  
        	 public void onClick(View v) {  
    	        showMenuLayout();
        	 }
        });

  
 
        XButton ab_back_button = (XButton) findViewById(R.id.ab_back_button);
        ab_back_button.xButtonType = 7;
        ab_back_button.setXButtonOnClickListener(new XButtonOnClickListener() {    
        	 @Override  
        	 public void onClick(View v) {  
        		 showMenuLayout();
        	 }
        }); 
 
	
	        
        // Toggles between 0 and 1, applies the value to soundManager, then stores the string 0 or
        // 1 under clickSound, inserting the row the first time and updating it after.
        XButton s_click_sound_button = (XButton) findViewById(R.id.s_click_sound_button);
        s_click_sound_button.xButtonType = 7;
        s_click_sound_button.setImageGroup(R.drawable.a4d001, R.drawable.a4d002);
        s_click_sound_button.setXButtonOnClickListener(new XButtonOnClickListener() {    
        	 @Override  
        	 public void onClick(View v) {  
        		 XButton btn = (XButton) v;
        		 // (value + 1) % 2 turns 0 into 1 and 1 into 0.
        		 btn.setValueForState((btn.value+1)%2);
        		 soundManager.setSoundEnable((btn.value == 1));
        		  
        	   	 String valStr = "0";
        	   	 if (btn.value == 1) 
        	   	 	valStr = "1";
        		
        	   	if (databaseHelper.getCount("clickSound") <= 0) {
            	   	databaseHelper.insertSingle("clickSound", valStr);
        	   	} else {
            	   	databaseHelper.updateSingle("clickSound", valStr);        	   		
        	   	}
        	 }
        }); 
        
        // Shows the value loaded by loadData, or the default 1 if none was stored.
        s_click_sound_button.setValueForState(clickSound);
 
        // Same toggle-and-store pattern as the click-sound button, but for the beep setting under
        // beepSound.
        XButton s_prompt_button = (XButton) findViewById(R.id.s_prompt_button);
        s_prompt_button.xButtonType = 7;
        s_prompt_button.setImageGroup(R.drawable.a4e001, R.drawable.a4e002);
        s_prompt_button.setXButtonOnClickListener(new XButtonOnClickListener() {    
        	 @Override  
        	 public void onClick(View v) {  
        		 XButton btn = (XButton) v;
        		 btn.setValueForState((btn.value+1)%2);
        		 soundManager.setBeepEnable((btn.value == 1));
        		 
        	   	 String valStr = "0";
        	   	 if (btn.value == 1)
        	   	 	valStr = "1";
        		
        	   	if (databaseHelper.getCount("beepSound") <= 0) {
            	   	databaseHelper.insertSingle("beepSound", valStr);
        	   	} else {
            	   	databaseHelper.updateSingle("beepSound", valStr);        	   		
        	   	}
        	 }
        }); 

        s_prompt_button.setValueForState(beepSound);
              
        // Opens the device list and starts a new scan on each press.
        XButton s_bluetooth_button = (XButton) findViewById(R.id.s_bluetooth_button);
        s_bluetooth_button.xButtonType = 7;
        s_bluetooth_button.setXButtonOnClickListener(new XButtonOnClickListener() {    
        	 @Override  
        	 public void onClick(View v) {  
          		showDevicelistWindow();
        	 }
        }); 
        
        
        // The window flag changes at once, before the new value is stored under alwaysOn.
        XButton allways_on_button = (XButton) findViewById(R.id.allways_on_button);
        allways_on_button.xButtonType = 7;
        allways_on_button.setImageGroup(R.drawable.a5f001, R.drawable.a5f002);
        allways_on_button.setXButtonOnClickListener(new XButtonOnClickListener() {    
        	 @Override  
        	 public void onClick(View v) {  
        		 XButton btn = (XButton) v;
        		 btn.setValueForState((btn.value+1)%2);
        		  
        	   	 String valStr = "0";
        	   	 if (btn.value == 1) {
              		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        	   	 	valStr = "1";
        	   	 } else {
               		getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        	   	 }
               		
        	   	if (databaseHelper.getCount("alwaysOn") <= 0) {
            	   	databaseHelper.insertSingle("alwaysOn", valStr);
        	   	} else {
            	   	databaseHelper.updateSingle("alwaysOn", valStr);        	   		
        	   	}
        	 }
        }); 
        
        allways_on_button.setValueForState(alwaysOn);
  
        
        // The player is created on the first turn-on, with looping set, and then reused. pause
        // keeps the position for the next start.
        XButton music_play_button = (XButton) findViewById(R.id.music_play_button);
        music_play_button.xButtonType = 7;
        music_play_button.setImageGroup(R.drawable.a5f003, R.drawable.a5f004);  
        music_play_button.setXButtonOnClickListener(new XButtonOnClickListener() {    
        	 @Override  
        	 public void onClick(View v) {  
        		 XButton btn = (XButton) v;
        		 btn.setValueForState((btn.value+1)%2);
 
        	   	 if (btn.value == 1) {
               		if (mMediaPlayer == null) {  
               		    mMediaPlayer = MediaPlayer.create(MainActivity.this, R.raw.star);   
               		    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);   
               		    mMediaPlayer.setLooping(true);   
               		}  
               		mMediaPlayer.start(); 
        	   	 } else {
        	   		if (mMediaPlayer != null) 
        	   	        mMediaPlayer.pause();
        	   	 }
        	 }
        }); 
        
        music_play_button.setVisibility(View.INVISIBLE);
 

        XButton h_about_button = (XButton) findViewById(R.id.h_about_button);
        h_about_button.xButtonType = 7;
        h_about_button.setXButtonOnClickListener(new XButtonOnClickListener() {    
        	 @Override  
        	 public void onClick(View v) {  
        				// The intent names the stock browser component explicitly; where that
        				// browser is missing, the system picks a handler.
        				Intent it = new Intent(Intent.ACTION_VIEW,  
        						Uri.parse("http://www.chair-vendor.example"));  
        				
        				// If the named browser activity is absent, startActivity throws
        				// ActivityNotFoundException and the catch retries with the component
        				// cleared.
        				it.setClassName("com.android.browser",  
        						"com.android.browser.BrowserActivity");  
        				try {
        					startActivity(it);
        				} catch (ActivityNotFoundException e) {
        					it.setComponent(null);
        					startActivity(it);
        				}
        	 }
        });

        // Message 1 is in the delegate's list of messages sent even while the chair is off, so the
        // power button works from standby.
        XButton power_button = (XButton) findViewById(R.id.power_button);
        power_button.setImageGroup(R.drawable.a1a001, R.drawable.a1a002);
        power_button.xButtonType = 6;
        power_button.messageId = 1;
        
        
        // Program buttons are type 6, each with one message id. The auto-page twins below reuse
        // ids 16 to 24, 7 and 6, so both pages start the same program.
        XButton recover_button = (XButton) findViewById(R.id.recover_button);
        if (bIsNewProc)
        	recover_button.setImageGroup(R.drawable.a1f101, R.drawable.a1f102);
        else
        	recover_button.setImageGroup(R.drawable.a1f101, R.drawable.a1f102);
        recover_button.xButtonType = 6;
        recover_button.messageId = 16;    
        
        XButton strech_button = (XButton) findViewById(R.id.strech_button);
        if (bIsNewProc)
        	strech_button.setImageGroup(R.drawable.a1g101, R.drawable.a1g102);
        else
            strech_button.setImageGroup(R.drawable.a1g101, R.drawable.a1g102);
        strech_button.xButtonType = 6;
        strech_button.messageId = 17;  

        XButton relax_button = (XButton) findViewById(R.id.relax_button);
        if (bIsNewProc)
        	relax_button.setImageGroup(R.drawable.a1h101, R.drawable.a1h102);
        else
        	relax_button.setImageGroup(R.drawable.a1h101, R.drawable.a1h102); 
        relax_button.xButtonType = 6;
        relax_button.messageId = 18;  

        XButton pain_recover_button = (XButton) findViewById(R.id.pain_recover_button);
        if (bIsNewProc)
        	pain_recover_button.setImageGroup(R.drawable.a1i101, R.drawable.a1i102);
        else
        	pain_recover_button.setImageGroup(R.drawable.a1i101, R.drawable.a1i102);
        pain_recover_button.xButtonType = 6;
        pain_recover_button.messageId = 19;  
        

        XButton upper_body_auto_button = (XButton) findViewById(R.id.upper_body_auto_button);
        if (bIsNewProc)
        	upper_body_auto_button.setImageGroup(R.drawable.a1j101, R.drawable.a1j102);
        else
        	upper_body_auto_button.setImageGroup(R.drawable.a1j101, R.drawable.a1j102);
        upper_body_auto_button.xButtonType = 6;
        upper_body_auto_button.messageId = 20;  
 
        XButton lower_body_auto_button = (XButton) findViewById(R.id.lower_body_auto_button);
        if (bIsNewProc)
        	lower_body_auto_button.setImageGroup(R.drawable.a1k101, R.drawable.a1k102);
        else
        	lower_body_auto_button.setImageGroup(R.drawable.a1k101, R.drawable.a1k102);
        lower_body_auto_button.xButtonType = 6;
        lower_body_auto_button.messageId = 21;  

        XButton boss_button = (XButton) findViewById(R.id.boss_button);
        if (bIsNewProc)
        	boss_button.setImageGroup(R.drawable.a1o101, R.drawable.a1o102);     
        else
        	boss_button.setImageGroup(R.drawable.a1o101, R.drawable.a1o102);
        boss_button.xButtonType = 6;
        boss_button.messageId = 22;  
        

        XButton queen_button = (XButton) findViewById(R.id.queen_button);
        if (bIsNewProc)
        	queen_button.setImageGroup(R.drawable.a1p101, R.drawable.a1p102);   
        else
        	queen_button.setImageGroup(R.drawable.a1p101, R.drawable.a1p102);
        queen_button.xButtonType = 6;
        queen_button.messageId = 23;  

        XButton spa_button = (XButton) findViewById(R.id.spa_button);
        if (bIsNewProc)
        	spa_button.setImageGroup(R.drawable.a1q101, R.drawable.a1q102);
        else
        	spa_button.setImageGroup(R.drawable.a1q101, R.drawable.a1q102);
        spa_button.xButtonType = 6;
        spa_button.messageId = 24;  
        
        XButton air_button = (XButton) findViewById(R.id.air_button);
        if (bIsNewProc)
        	air_button.setImageGroup(R.drawable.a1r101, R.drawable.a1r102);
        else
        	air_button.setImageGroup(R.drawable.a1r101, R.drawable.a1r102);
        air_button.xButtonType = 6;
        air_button.messageId = 7;  

        XButton qrhh_button = (XButton) findViewById(R.id.qrhh_button);
        if (bIsNewProc)
        	qrhh_button.setImageGroup(R.drawable.a1s101, R.drawable.a1s102);
        else
        	qrhh_button.setImageGroup(R.drawable.a1s101, R.drawable.a1s102);
        qrhh_button.xButtonType = 6;
        qrhh_button.messageId = 6;  
        
        // Type 5 buttons carry two ids. The shoulder, back and leg ids 96 to 107 are all in the
        // list sent while powered off, so the chair can be positioned before it is started.
        XButton shoulder_up_button = (XButton) findViewById(R.id.shoulder_up_button);
        shoulder_up_button.xButtonType = 5;
        shoulder_up_button.firstMessageId = 96;
        shoulder_up_button.secondMessageId = 97;  

        
        XButton shoulder_down_button = (XButton) findViewById(R.id.shoulder_down_button);
        shoulder_down_button.xButtonType = 5;
        shoulder_down_button.firstMessageId = 98;
        shoulder_down_button.secondMessageId = 99;  

        XButton back_up_button = (XButton) findViewById(R.id.back_up_button);
        back_up_button.xButtonType = 5;
        back_up_button.firstMessageId = 100;
        back_up_button.secondMessageId = 101; 

        XButton back_down_button = (XButton) findViewById(R.id.back_down_button);
        back_down_button.xButtonType = 5;
        back_down_button.firstMessageId = 102;
        back_down_button.secondMessageId = 103;  

        XButton leg_up_button = (XButton) findViewById(R.id.leg_up_button);
        leg_up_button.xButtonType = 5;
        leg_up_button.firstMessageId = 104;
        leg_up_button.secondMessageId = 105; 

        XButton leg_down_button = (XButton) findViewById(R.id.leg_down_button);
        leg_down_button.xButtonType = 5;
        leg_down_button.firstMessageId = 106;
        leg_down_button.secondMessageId = 107;  

        // Auto-page program buttons, matched one by one to the menu-page buttons by message id and
        // lit together by the refresh.
        XButton a_recover_button = (XButton) findViewById(R.id.a_recover_button);
        if (bIsNewProc)
        	a_recover_button.setImageGroup(R.drawable.a2b101, R.drawable.a2b102);
        else
        	a_recover_button.setImageGroup(R.drawable.a2b101, R.drawable.a2b102);
        a_recover_button.xButtonType = 6;
        a_recover_button.messageId = 16;    
        
        XButton a_strech_button = (XButton) findViewById(R.id.a_yoga_button);
        if (bIsNewProc)
        	a_strech_button.setImageGroup(R.drawable.a2c101, R.drawable.a2c102);
        else
        	a_strech_button.setImageGroup(R.drawable.a2c101, R.drawable.a2c102);
        a_strech_button.xButtonType = 6;
        a_strech_button.messageId = 17;  

        XButton a_relax_button = (XButton) findViewById(R.id.a_relax_button);
        if (bIsNewProc)
        	a_relax_button.setImageGroup(R.drawable.a2d101, R.drawable.a2d102);
        else
        	a_relax_button.setImageGroup(R.drawable.a2d101, R.drawable.a2d102);
        a_relax_button.xButtonType = 6;
        a_relax_button.messageId = 18;  

        XButton a_pain_recover_button = (XButton) findViewById(R.id.a_pain_recover_button);
        if (bIsNewProc)
        	a_pain_recover_button.setImageGroup(R.drawable.a2e101, R.drawable.a2e102);
        else
        	a_pain_recover_button.setImageGroup(R.drawable.a2e101, R.drawable.a2e102);
        a_pain_recover_button.xButtonType = 6;
        a_pain_recover_button.messageId = 19;  
        if (bIsNewProc)
	        a_pain_recover_button.setImageGroup(R.drawable.a2e101, R.drawable.a2e102);
        else
	        a_pain_recover_button.setImageGroup(R.drawable.a2e101, R.drawable.a2e102);
        

        XButton a_upper_body_auto_button = (XButton) findViewById(R.id.a_upper_body_auto_button);
        if (bIsNewProc)
        	a_upper_body_auto_button.setImageGroup(R.drawable.a2f101, R.drawable.a2f102);
        else
        	a_upper_body_auto_button.setImageGroup(R.drawable.a2f101, R.drawable.a2f102);
        a_upper_body_auto_button.xButtonType = 6;
        a_upper_body_auto_button.messageId = 20;  
 
        XButton a_lower_body_auto_button = (XButton) findViewById(R.id.a_lower_body_auto_button);
        if (bIsNewProc)
        	a_lower_body_auto_button.setImageGroup(R.drawable.a2g101, R.drawable.a2g102);
        else
        	a_lower_body_auto_button.setImageGroup(R.drawable.a2g101, R.drawable.a2g102);
        a_lower_body_auto_button.xButtonType = 6;
        a_lower_body_auto_button.messageId = 21;  

        XButton a_boss_button = (XButton) findViewById(R.id.a_boss_button);
        if (bIsNewProc)
        	a_boss_button.setImageGroup(R.drawable.a2p101, R.drawable.a2p102);     
        else
        	a_boss_button.setImageGroup(R.drawable.a2p101, R.drawable.a2p102);
        a_boss_button.xButtonType = 6;
        a_boss_button.messageId = 22;  
        

        XButton a_queen_button = (XButton) findViewById(R.id.a_queen_button);
        if (bIsNewProc)
        	a_queen_button.setImageGroup(R.drawable.a2o101, R.drawable.a2o102);   
        else
        	a_queen_button.setImageGroup(R.drawable.a2o101, R.drawable.a2o102);
        a_queen_button.xButtonType = 6;
        a_queen_button.messageId = 23;  

        XButton a_spa_button = (XButton) findViewById(R.id.a_spa_button);
        if (bIsNewProc)
        	a_spa_button.setImageGroup(R.drawable.a2q101, R.drawable.a2q102);
        else
        	a_spa_button.setImageGroup(R.drawable.a2q101, R.drawable.a2q102);
        a_spa_button.xButtonType = 6;
        a_spa_button.messageId = 24;  
        
        XButton a_air_button = (XButton) findViewById(R.id.a_air_button);
        if (bIsNewProc)
        	a_air_button.setImageGroup(R.drawable.a2r101, R.drawable.a2r102);
        else
        	a_air_button.setImageGroup(R.drawable.a2r101, R.drawable.a2r102);
        a_air_button.xButtonType = 6;
        a_air_button.messageId = 7;  

        XButton a_qrhh_button = (XButton) findViewById(R.id.a_qrhh_button);
        if (bIsNewProc)
        	a_qrhh_button.setImageGroup(R.drawable.a2s101, R.drawable.a2s102);
        else
        	a_qrhh_button.setImageGroup(R.drawable.a2s101, R.drawable.a2s102);
        a_qrhh_button.xButtonType = 6;
        a_qrhh_button.messageId = 6;  
        
        // Message 68 is also the id of the auto sub button of the manual airbag-part popover.
        XButton a_airbag_auto_button = (XButton) findViewById(R.id.a_airbag_auto_button);
        a_airbag_auto_button.setImageGroup(R.drawable.a2k001, R.drawable.a2k002);
        a_airbag_auto_button.xButtonType = 6;
        a_airbag_auto_button.messageId = 68;  

   
        // Both heat buttons send 39 and both show bKeyWaistHeat on refresh.
        XButton a_heat_button = (XButton) findViewById(R.id.a_heat_button);
        a_heat_button.setImageGroup(R.drawable.a2m001,R.drawable.a2m002);
        a_heat_button.xButtonType = 6;
        a_heat_button.messageId = 39;  
   
        
        // Technique ids are knead 32, knock 33, shiatu 34, tap 35, knead-knock 36 and music 38.
        // The refresh maps sub modes 1 to 6 onto these buttons in that order: knead, knock,
        // knead-knock, tap, shiatu, music.
        XButton m_knead_button = (XButton) findViewById(R.id.m_knead_button);
        m_knead_button.setImageGroup(R.drawable.a3b001,R.drawable.a3b002);
        m_knead_button.xButtonType = 6;
        m_knead_button.messageId = 32;  

   	
        XButton m_tap_button = (XButton) findViewById(R.id.m_tap_button);
        m_tap_button.setImageGroup(R.drawable.a3c001,R.drawable.a3c002);
        m_tap_button.xButtonType = 6;
        m_tap_button.messageId = 35;  
   
   
        XButton m_knock_button = (XButton) findViewById(R.id.m_knock_button);
        m_knock_button.setImageGroup(R.drawable.a3d001,R.drawable.a3d002);
        m_knock_button.xButtonType = 6;
        m_knock_button.messageId = 33;  
   
   
        XButton m_shiatu_button = (XButton) findViewById(R.id.m_shiatu_button);
        m_shiatu_button.setImageGroup(R.drawable.a3e001,R.drawable.a3e002);
        m_shiatu_button.xButtonType = 6;
        m_shiatu_button.messageId = 34;  
       
   	    
        XButton m_knead_knock_button = (XButton) findViewById(R.id.m_knead_knock_button);
        m_knead_knock_button.setImageGroup(R.drawable.a3f001,R.drawable.a3f002);
        m_knead_knock_button.xButtonType = 6;
        m_knead_knock_button.messageId = 36;  

   	    
        XButton m_music_button = (XButton) findViewById(R.id.m_music_button);
        m_music_button.setImageGroup(R.drawable.a3g001,R.drawable.a3g002);
        m_music_button.xButtonType = 6;
        m_music_button.messageId = 38;  

   	    
        XButton m_heat_button = (XButton) findViewById(R.id.m_heat_button);
        m_heat_button.setImageGroup(R.drawable.a3n001,R.drawable.a3n002);
        m_heat_button.xButtonType = 6;
        m_heat_button.messageId = 39;  
  
        // The leg extension ids 108 to 111 are not in the list sent while powered off, so these
        // buttons only show the power-on hint when the chair is off.
        XButton m_leg_strech_button = (XButton) findViewById(R.id.m_leg_strech_button); 
        m_leg_strech_button.xButtonType = 5;
        m_leg_strech_button.firstMessageId = 108;
        m_leg_strech_button.secondMessageId = 109;  

        XButton m_leg_shrink_button = (XButton) findViewById(R.id.m_leg_shrink_button);
        m_leg_shrink_button.xButtonType = 5;
        m_leg_shrink_button.firstMessageId = 110;
        m_leg_shrink_button.secondMessageId = 111;  
        
        // Popover bounds run from the top-left corner to the screen width and this content height.
        int contentHeight = (int) getResources().getDimension(R.dimen.contentHeight);
        XButton menu_zero_button = (XButton) findViewById(R.id.menu_zero_button);
        menu_zero_button.xButtonType = 6;
        menu_zero_button.messageId = 112;  
        
        menu_zero_button.setBackgroundResource(R.drawable.a1n001);
        menu_zero_button.setImageGroup(R.drawable.a1n001, R.drawable.a1n002);
        // Each popover controller gets the same screen view, bounds, popOutView and popLayout.
        // Only the sender button differs.
        menu_zero_button.popOverController = new PopOverController(this, (RelativeLayout) findViewById(R.id.screen_view), menu_zero_button, new Rect(0, 0, currentDisplay.getWidth(), contentHeight), popOutView, popLayout, (ViewGroup) findViewById(R.id.main_view));
        menu_zero_button.setButtonGroupImages(R.drawable.a1n003, R.drawable.a1n004, R.drawable.a1n005, R.drawable.a1n006, R.drawable.a1n007, R.drawable.a1n008);
        // Ids 59, 60 and 61 are in the list sent while off, and all three zero buttons share this
        // array.
        final int[] zeroMsgs = {59, 60, 61};
        menu_zero_button.setMessageGroup(zeroMsgs);
        

        XButton a_airbag_strength_button = (XButton) findViewById(R.id.a_airbag_strength_button); 
        a_airbag_strength_button.xButtonType = 2;
        a_airbag_strength_button.setBackgroundResource(R.drawable.a2j001);
        
        a_airbag_strength_button.setImageGroup(R.drawable.a2j001,
        										R.drawable.a2j021,
        										R.drawable.a2j022,
        										R.drawable.a2j023,
        										R.drawable.a2j024,
        										R.drawable.a2j025,
        										R.drawable.a2j026);
        
        a_airbag_strength_button.popOverController = new PopOverController(this,(RelativeLayout) findViewById(R.id.screen_view), a_airbag_strength_button, new Rect(0, 0, currentDisplay.getWidth(), contentHeight), popOutView, popLayout, (ViewGroup) findViewById(R.id.main_view));
        
        a_airbag_strength_button.setButtonGroupImages(R.drawable.a2j005,
        											   R.drawable.a2j006,
        											   R.drawable.a2j007,
        											   R.drawable.a2j008,
        											   R.drawable.a2j009,
        											   R.drawable.a2j010,
        											   R.drawable.a2j011,
        											   R.drawable.a2j012,
        											   R.drawable.a2j013,
        											   R.drawable.a2j014,
        											   R.drawable.a2j015,
        											   R.drawable.a2j016
        											   );
        											   
        // Seven ids, one for each of the seven images given to setImageGroup above. The manual
        // strength button shares this array.
        final int[] strengthMsgs = {74, 69, 70, 71, 72, 73, 73};
        a_airbag_strength_button.setMessageGroup(strengthMsgs);
 
        XButton a_roller_button = (XButton) findViewById(R.id.a_roller_button); 
        a_roller_button.xButtonType = 2;
        a_roller_button.setBackgroundResource(R.drawable.a2l001);
        a_roller_button.setImageGroup(R.drawable.a2l001,
										R.drawable.a2l021,
										R.drawable.a2l022,
										R.drawable.a2l023
										);
        a_roller_button.popOverController = new PopOverController(this,(RelativeLayout) findViewById(R.id.screen_view), a_roller_button, new Rect(0, 0, currentDisplay.getWidth(), contentHeight), popOutView, popLayout, (ViewGroup) findViewById(R.id.main_view));
        a_roller_button.setButtonGroupImages(R.drawable.a2l005,
										   R.drawable.a2l006,
										   R.drawable.a2l007,
										   R.drawable.a2l008,
										   R.drawable.a2l009,
										   R.drawable.a2l010,
										   R.drawable.a2l011,
										   R.drawable.a2l012
										   );									   
        // Shared with the manual roller button. The refresh also switches messageId between 53 and
        // 55 by roller state.
        final int[] rollerMsgs = {55, 52, 53, 54};
        a_roller_button.setMessageGroup(rollerMsgs);
        a_roller_button.messageId = 55;

        XButton a_zero_button = (XButton) findViewById(R.id.a_zero_button);
        a_zero_button.xButtonType = 6;
        a_zero_button.messageId = 112;  
        
        a_zero_button.setBackgroundResource(R.drawable.a2n001);
        a_zero_button.setImageGroup(R.drawable.a2n001, R.drawable.a2n002);
        a_zero_button.popOverController = new PopOverController(this, (RelativeLayout) findViewById(R.id.screen_view), a_zero_button, new Rect(0, 0, currentDisplay.getWidth(), contentHeight), popOutView, popLayout, (ViewGroup) findViewById(R.id.main_view));
        a_zero_button.setButtonGroupImages(R.drawable.a1n003, R.drawable.a1n004, R.drawable.a1n005, R.drawable.a1n006, R.drawable.a1n007, R.drawable.a1n008);
        a_zero_button.setMessageGroup(zeroMsgs);
        
        XButton a_3D_button = (XButton) findViewById(R.id.mode_3d_button); 
        a_3D_button.xButtonType = 2;
        a_3D_button.setBackgroundResource(R.drawable.a5h0001);
        a_3D_button.setImageGroup(R.drawable.a5j0001, R.drawable.a5k0001, R.drawable.a5l0001);
        a_3D_button.popOverController = new PopOverController(this,(RelativeLayout) findViewById(R.id.screen_view), a_3D_button, new Rect(0, 0, currentDisplay.getWidth(), contentHeight), popOutView, popLayout, (ViewGroup) findViewById(R.id.main_view));
        a_3D_button.setButtonGroupImages(R.drawable.a5j0001, R.drawable.a5j0002,
        								 R.drawable.a5k0001, R.drawable.a5k0002,
        								 R.drawable.a5l0001, R.drawable.a5l0002
        								 );									   
        final int[] graveStrengthMsgs = {57, 58, 59};
        a_3D_button.setMessageGroup(graveStrengthMsgs);
        
 
        
        
      	// strength_3d_mask swallows every touch on it.
      	findViewById(R.id.strength_3d_mask).setOnTouchListener(new View.OnTouchListener() {  
 	        @Override  
	        public boolean onTouch(View v, MotionEvent e) {  
	      	       return true;
	        }   
      	}); 
 
        XButton a_3D_strength_button = (XButton) findViewById(R.id.strength_3d_button); 
        a_3D_button.xButtonType = 2;
        a_3D_strength_button.setBackgroundResource(R.drawable.a6a0001);
        a_3D_strength_button.xButtonType = 2;
        a_3D_strength_button.setImageGroup(R.drawable.a6a0001, R.drawable.a6b0001, R.drawable.a6c0001,R.drawable.a6d0001,R.drawable.a6e0001);
        a_3D_strength_button.popOverController = new PopOverController(this,(RelativeLayout) findViewById(R.id.screen_view), a_3D_strength_button, new Rect(0, 0, currentDisplay.getWidth(), contentHeight), popOutView, popLayout, (ViewGroup) findViewById(R.id.main_view));
        a_3D_strength_button.setButtonGroupImages(R.drawable.a6a0001, R.drawable.a6a0002,
        								 R.drawable.a6b0001, R.drawable.a6b0002,
        								 R.drawable.a6c0001, R.drawable.a6c0002,
        								 R.drawable.a6d0001, R.drawable.a6d0002,
        								 R.drawable.a6e0001, R.drawable.a6e0002
        								 );									   
        // One id for each of the five strength images. The refresh selects the image with
        // n3DModeStrength minus 1.
        final int[] strength3DMsgs = {88, 89, 90, 91, 92};
        a_3D_strength_button.setMessageGroup(strength3DMsgs);
        
        XButton m_extend_button = (XButton) findViewById(R.id.m_extend_button); 
        m_extend_button.xButtonType = 2;
        m_extend_button.setBackgroundResource(R.drawable.a3i021);
        m_extend_button.setImageGroup(R.drawable.a3i021, R.drawable.a3i022, R.drawable.a3i023);
        m_extend_button.popOverController = new PopOverController(this,(RelativeLayout) findViewById(R.id.screen_view), m_extend_button, new Rect(0, 0, currentDisplay.getWidth(), contentHeight), popOutView, popLayout, (ViewGroup) findViewById(R.id.main_view));
        m_extend_button.setButtonGroupImages(R.drawable.a3i005, R.drawable.a3i006, R.drawable.a3i007, R.drawable.a3i008, R.drawable.a3i009, R.drawable.a3i010);
        // The ids run downwards, as the width value does: the refresh shows 3 minus
        // nKeyKneadWidth.
        final int[] extendMsgs = {45, 44, 43};
        m_extend_button.setMessageGroup(extendMsgs);
       
        XButton m_part_button = (XButton) findViewById(R.id.m_part_button); 
        m_part_button.xButtonType = 2;
        m_part_button.setBackgroundResource(R.drawable.a3j021);
        m_part_button.setImageGroup(R.drawable.a3j021, R.drawable.a3j022,R.drawable.a3j023);
        m_part_button.popOverController = new PopOverController(this,(RelativeLayout) findViewById(R.id.screen_view), m_part_button, new Rect(0, 0, currentDisplay.getWidth(), contentHeight), popOutView, popLayout, (ViewGroup) findViewById(R.id.main_view));
        m_part_button.setButtonGroupImages(R.drawable.a3j005, R.drawable.a3j006, R.drawable.a3j007, R.drawable.a3j008, R.drawable.a3j009, R.drawable.a3j010);
        final int[] partMsgs = {42, 40, 41};
        m_part_button.setMessageGroup(partMsgs);
        
   
        
        XButton m_velocity_button = (XButton) findViewById(R.id.m_velocity_button); 
        m_velocity_button.xButtonType = 2;
        m_velocity_button.setBackgroundResource(R.drawable.a3k021);
        m_velocity_button.setImageGroup(R.drawable.a3k021, 
        					R.drawable.a3k022,
        					R.drawable.a3k023,
        					R.drawable.a3k024,
        					R.drawable.a3k025,
        					R.drawable.a3k026);
        m_velocity_button.popOverController = new PopOverController(this,(RelativeLayout) findViewById(R.id.screen_view), m_velocity_button, new Rect(0, 0, currentDisplay.getWidth(), contentHeight), popOutView, popLayout, (ViewGroup) findViewById(R.id.main_view));
        m_velocity_button.setButtonGroupImages(R.drawable.a3k005, R.drawable.a3k006,
				R.drawable.a3k007, R.drawable.a3k008,
				R.drawable.a3k009, R.drawable.a3k010,
				R.drawable.a3k011, R.drawable.a3k012,
				R.drawable.a3k013, R.drawable.a3k014,
				R.drawable.a3k015, R.drawable.a3k016
				); 
        // Six speed ids for six images. The refresh shows nCurKneadKnockSpeed minus 1, so speed 1
        // shows the first image.
        final int[] velocityMsgs = {46, 47, 48, 
									49, 50, 51};
        m_velocity_button.setMessageGroup(velocityMsgs);    
        
        XButton m_roller_button = (XButton) findViewById(R.id.m_roller_button); 
        m_roller_button.xButtonType = 2;
        m_roller_button.setBackgroundResource(R.drawable.a3l001);
        m_roller_button.setImageGroup(R.drawable.a3l001,
										R.drawable.a3l0021,
										R.drawable.a3l0022,
										R.drawable.a3l0023
										);
        m_roller_button.popOverController = new PopOverController(this,(RelativeLayout) findViewById(R.id.screen_view), m_roller_button, new Rect(0, 0, currentDisplay.getWidth(), contentHeight), popOutView, popLayout, (ViewGroup) findViewById(R.id.main_view));
        m_roller_button.setButtonGroupImages(R.drawable.a3l005,
										   R.drawable.a3l006,
										   R.drawable.a3l007,
										   R.drawable.a3l008,
										   R.drawable.a3l009,
										   R.drawable.a3l010,
										   R.drawable.a3l011,
										   R.drawable.a3l012
										   );									   
        // Starts at 55 and is changed by each refresh according to bRollerEnable.
        m_roller_button.setMessageGroup(rollerMsgs);
        m_roller_button.messageId = 55;

        XButton m_airbag_strength_button = (XButton) findViewById(R.id.m_airbag_strength_button); 
        m_airbag_strength_button.xButtonType = 2;
        m_airbag_strength_button.setBackgroundResource(R.drawable.a3m001);
        m_airbag_strength_button.setImageGroup(R.drawable.a3m001, R.drawable.a3m021,
        										R.drawable.a3m022,
        										R.drawable.a3m023,
        										R.drawable.a3m024,
        										R.drawable.a3m025,
        										R.drawable.a3m026);
        m_airbag_strength_button.popOverController = new PopOverController(this,(RelativeLayout) findViewById(R.id.screen_view), m_airbag_strength_button, new Rect(0, 0, currentDisplay.getWidth(), contentHeight), popOutView, popLayout, (ViewGroup) findViewById(R.id.main_view));
        m_airbag_strength_button.setButtonGroupImages(R.drawable.a2j005, R.drawable.a2j006, R.drawable.a2j007, R.drawable.a2j008,R.drawable.a2j009, R.drawable.a2j010, R.drawable.a2j011, R.drawable.a2j012,
        											   R.drawable.a2j013, R.drawable.a2j014, R.drawable.a2j015, R.drawable.a2j016
        											   );
        m_airbag_strength_button.setMessageGroup(strengthMsgs);
        
        XButton m_airpart_button = (XButton) findViewById(R.id.m_airpart_button); 
        m_airpart_button.xButtonType = 2;
        m_airpart_button.setBackgroundResource(R.drawable.a3p001);
        m_airpart_button.setImageGroup(R.drawable.a3p001,
        								R.drawable.a3p002
        								);
        m_airpart_button.popOverController = new PopOverController(this,(RelativeLayout) findViewById(R.id.screen_view), m_airpart_button, new Rect(0, 0, currentDisplay.getWidth(), contentHeight), popOutView, popLayout, (ViewGroup) findViewById(R.id.main_view));
        m_airpart_button.setButtonGroupImages(R.drawable.a3p011,
											   R.drawable.a3p012,
											   R.drawable.a3p009,
											   R.drawable.a3p010,
											   R.drawable.a3p013,
											   R.drawable.a3p014,
											   R.drawable.a3p015,
											   R.drawable.a3p016,
											   R.drawable.a3p017,
											   R.drawable.a3p018
											   );
        // The order is hand and shoulder, back and waist, seat, leg, auto, the same order as the
        // refresh's buttonGroup indexes 0 to 4.
        final int[] airbagMsgs = {65, 66, 67, 64, 68};
        m_airpart_button.setMessageGroup(airbagMsgs);

        XButton manual_zero_button = (XButton) findViewById(R.id.manual_zero_button);
        manual_zero_button.xButtonType = 6;
        manual_zero_button.messageId = 112;  
        manual_zero_button.setBackgroundResource(R.drawable.a3r001);
        manual_zero_button.setImageGroup(R.drawable.a3r001, R.drawable.a3r002);
        manual_zero_button.popOverController = new PopOverController(this, (RelativeLayout) findViewById(R.id.screen_view), manual_zero_button, new Rect(0, 0, currentDisplay.getWidth(), contentHeight), popOutView, popLayout, (ViewGroup) findViewById(R.id.main_view));
        manual_zero_button.setButtonGroupImages(R.drawable.a1n003, R.drawable.a1n004, R.drawable.a1n005, R.drawable.a1n006, R.drawable.a1n007, R.drawable.a1n008);
        manual_zero_button.setMessageGroup(zeroMsgs);
  
        
        // The time popover is refused by popOverClick while the run state is 0 or 1, so times can
        // be set only while running.
        XButton s_time_setting_button = (XButton) findViewById(R.id.s_time_setting_button); 
        s_time_setting_button.xButtonType = 2;
        s_time_setting_button.setBackgroundResource(R.drawable.a4f003);
        s_time_setting_button.setImageGroup(R.drawable.a4f003,R.drawable.a4f004);
        s_time_setting_button.popOverController = new PopOverController(this,(RelativeLayout) findViewById(R.id.screen_view), s_time_setting_button, new Rect(0, 0, currentDisplay.getWidth(), contentHeight), popOutView, popLayout, (ViewGroup) findViewById(R.id.main_view));
        s_time_setting_button.setButtonGroupImages(R.drawable.a4f005,
												   R.drawable.a4f006,
												   R.drawable.a4f007,
												   R.drawable.a4f008,
												   R.drawable.a4f009,
												   R.drawable.a4f010
												   );									   
        final int[] timeMsgs = {80, 81, 82};
        s_time_setting_button.setMessageGroup(timeMsgs);
        
        XButton program_button = (XButton) findViewById(R.id.program_button);
        program_button.xButtonType = 7;
        // ProgramManager is a shared instance, and it is given the same handler that the chat
        // service and the timer use.
        ProgramManager pm = ProgramManager.getInstance();
        pm.mHandler = mHandler;
       	program_button.setXButtonOnClickListener(new XButtonOnClickListener() {  
       		@Override  
       		public void onClick(View v) {  
       			// Nothing happens on a press while bEnableUpdate is false.
       			if (bEnableUpdate)
       				showDialog(PROGRAM_YES_NO_MESSAGE);
       		}
       	});         

        
        // With no adapter a toast appears and onCreate returns here. The shoulder_adjust_view
        // listener is then never set, and onStart goes straight to setupChat because
        // mBluetoothAdapter stays null.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter == null) {
            Toast.makeText(this, getString(R.string.not_available), Toast.LENGTH_SHORT).show();
            return;
        }
        
   		
        
        
        // Swallows touches over the shoulder buttons. The refresh hides this view when shoulder
        // adjustment applies.
        findViewById(R.id.shoulder_adjust_view).setOnTouchListener(new View.OnTouchListener() {  
	        @Override  
	        public boolean onTouch(View v, MotionEvent e) {  
	      	       return true;
	        }   
      	}); 
        
    }


    /**
     * onStart
     */
    @Override
    public void onStart() {
        // If Bluetooth is off, enabling is requested with request code 2, which onActivityResult
        // matches. If the service exists but is not connected it is stopped; otherwise the first
        // start creates it.
        super.onStart();
        Log.e(TAG, "onStart ");
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
            // If BT is not on, request that it be enabled.
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, 2);
        } else if (mChatService != null) {
            // states 0 and 1: not connected
            if (mChatService.getState() == 0
                    || mChatService.getState() == 1) {
                mChatService.stop();
            }
        } else {
            setupChat();
        }
    }

    /**
     * onKeyDown
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys return false so the system still changes the volume, and soundAdjusted makes
        // the next refresh read the new level. The menu key is consumed doing nothing. Any other
        // key is handled by the page logic below.
        boolean consumeDown = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                soundAdjusted = true;
                consumeDown = false;
                break;
            case KeyEvent.KEYCODE_MENU:
                break;
            default:
                // On the menu page, open popovers and the device list are closed and the quit
                // dialog is offered. On any other page the key returns to the menu.
                if (currentView == null || currentView == findViewById(R.id.menu_layout)) {
                    boolean show = true;
                    if (PopOverController.currentPop != null) {
                        // If a 3D popover was open, this key press only closes it and does not
                        // offer to quit.
                        final int id = PopOverController.currentPop.senderButton.getId();
                        if (PopOverController.currentPop.isShowing
                                && (id == R.id.mode_3d_button || id == R.id.strength_3d_button)) {
                            show = false;
                        }
                        PopOverController.currentPop.dismissPopOverView(false);
                    }
                    if (deviceListPopupWindow != null) {
                        // The scan results are cleared only when both collections exist, but the
                        // list is hidden either way.
                        if (tmpList != null) {
                            if (devicesMap != null) {
                                tmpList.clear();
                                devicesMap.clear();
                            }
                        }
                        deviceListPopupWindow.setVisibility(View.INVISIBLE);
                    }
                    if (show) {
                        // quit confirmation
                        showDialog(DIALOG_YES_NO_MESSAGE);
                    }
                } else {
                    if (PopOverController.currentPop != null) {
                        PopOverController.currentPop.dismissPopOverView(false);
                    }
                    // The click sound plays before the page switch, the same as a back button
                    // press.
                    playClickSound();
                    back();
                }
                break;
        }
        return consumeDown;
    }

    /**
     * Reads the music-stream volume only once after a volume key press or a quit cancel, then
     * clears the flag.
     */
    private void adjustSound() {
        if (soundAdjusted) {
            soundAdjusted = false;
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            soundManager.setVolume(am.getStreamVolume(AudioManager.STREAM_MUSIC));
        }

    }

    public void back() {
        showMenuLayout();
    }

    /**
     * Each show*Layout method works the same way: it is ignored while a fade runs or when the page
     * is already current; otherwise it sets currentView, fades that page in and hides the other
     * four pages.
     */
    private void showMenuLayout() {
        if (!isShowing) {
            View thisView = findViewById(R.id.menu_layout);
            if (currentView != thisView) {
                isShowing = true;
                currentView = thisView;
                showView(currentView);
                findViewById(R.id.auto_layout).setVisibility(View.INVISIBLE);
                findViewById(R.id.manual_layout).setVisibility(View.INVISIBLE);
                findViewById(R.id.setting_layout).setVisibility(View.INVISIBLE);
                findViewById(R.id.about_layout).setVisibility(View.INVISIBLE);
            }
        }
    }

    private void showAutoLayout() {
        if (!isShowing) {
            View thisView = findViewById(R.id.auto_layout);
            if (currentView != thisView) {
                isShowing = true;
                currentView = thisView;
                showView(currentView);
                findViewById(R.id.menu_layout).setVisibility(View.INVISIBLE);
                showView(findViewById(R.id.auto_layout));
                findViewById(R.id.manual_layout).setVisibility(View.INVISIBLE);
                findViewById(R.id.setting_layout).setVisibility(View.INVISIBLE);
                findViewById(R.id.about_layout).setVisibility(View.INVISIBLE);
            }
        }
    }

    private void showManualLayout() {
        if (!isShowing) {
            View thisView = findViewById(R.id.manual_layout);
            if (currentView != thisView) {
                isShowing = true;
                currentView = thisView;
                showView(currentView);
                findViewById(R.id.menu_layout).setVisibility(View.INVISIBLE);
                findViewById(R.id.auto_layout).setVisibility(View.INVISIBLE);
                showView(findViewById(R.id.manual_layout));
                findViewById(R.id.setting_layout).setVisibility(View.INVISIBLE);
                findViewById(R.id.about_layout).setVisibility(View.INVISIBLE);
            }
        }
    }

    private void showSettingLayout() {
        if (!isShowing) {
            View thisView = findViewById(R.id.setting_layout);
            if (currentView != thisView) {
                isShowing = true;
                currentView = thisView;
                showView(currentView);
                findViewById(R.id.menu_layout).setVisibility(View.INVISIBLE);
                findViewById(R.id.auto_layout).setVisibility(View.INVISIBLE);
                findViewById(R.id.manual_layout).setVisibility(View.INVISIBLE);
                showView(findViewById(R.id.setting_layout));
                findViewById(R.id.about_layout).setVisibility(View.INVISIBLE);
            }
        }
    }

    private void showAboutLayout() {
        if (!isShowing) {
            View thisView = findViewById(R.id.about_layout);
            if (currentView != thisView) {
                isShowing = true;
                currentView = thisView;
                showView(currentView);
                findViewById(R.id.menu_layout).setVisibility(View.INVISIBLE);
                findViewById(R.id.auto_layout).setVisibility(View.INVISIBLE);
                findViewById(R.id.manual_layout).setVisibility(View.INVISIBLE);
                findViewById(R.id.setting_layout).setVisibility(View.INVISIBLE);
                showView(findViewById(R.id.about_layout));
            }
        }
    }

    /**
     * Only one fade-in runs at a time. While currentfadeInAnimView is set, further calls are
     * ignored until the end listener of fadeInAnim clears it.
     */
    private void showView(View view) {
        if (currentfadeInAnimView == null) {
            currentfadeInAnimView = view;
            view.startAnimation(fadeInAnim);
        }
    }

    /**
     * onActivityResult
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 is the enable-Bluetooth request from onStart. A refusal finishes the
        // activity, because nothing works without the adapter.
        Log.d(TAG, "onActivityResult " + resultCode);
        switch (requestCode) {
            // enable Bluetooth request
            case 2:
                // Exceptions from setupChat or finish are caught and dropped here.
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        setupChat();
                    } else {
                        Log.d(TAG, "BT not enabled");
                        finish();
                    }
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }
    }

    /**
     * onDestroy
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "--- ON DESTROY ---");
        if (mChatService != null) {
            mChatService.stop();
            // A program transfer is cancelled together with the service.
            ProgramManager.getInstance().cancelProgram();
        }
        isConnected = false;
        if (soundManager != null) {
            soundManager.release();
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // Clearing the static address means the next instance does not treat a tap on this chair
        // as a repeat connection.
        BluetoothTransfer.connectedAddr = "";
    }

    private void setupChat() {
        Log.d(TAG, "setupChat()");
        // The service reports back through mHandler. onResume points it at the handler again after
        // each pause.
        mChatService = new BluetoothChatService(this, mHandler);
    }

    /**
     * Each call clears the list and starts a new scan. The popup views are built on the first call
     * only and are just made visible on later calls.
     */
    private void showDevicelistWindow() {
        // Density goes back to the factor used in onCreate before any list views are built.
        dMetrics.density = (float) (dMetrics.heightPixels * 0.00204);

        if (mPairedDevicesArrayAdapter == null) {
            mPairedDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
        }
        mPairedDevicesArrayAdapter.clear();

        // Get the local Bluetooth adapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is fetched again here, so a scan starts only when the device has Bluetooth.
        if (mBluetoothAdapter != null) {
            scanDevices(mPairedDevicesArrayAdapter);
        }

        if (deviceListPopupWindow != null) {
            deviceListPopupWindow.setVisibility(View.VISIBLE);
        } else {

            // List of found devices
            ListView pairedListView = new ListView(this);

            Display display = getWindowManager().getDefaultDisplay();
            // The popup is sized from half the screen, e.g. 1280 by 800 gives 640 by 400.
            int width = display.getWidth() / 2;
            int height = display.getHeight() / 2;
            int padSize = (int) getResources().getDimension(R.dimen.windowBoundSize);

            // The list is narrower and shorter than that half-screen area by the padding on both
            // sides.
            RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(width - padSize * 2, height
                    - padSize * 2);
            pairedListView.setLayoutParams(lParams);
            pairedListView.setAdapter(mPairedDevicesArrayAdapter);

            pairedListView.setOnItemClickListener(mDeviceClickListener);
            pairedListView.setCacheColorHint(0);
            pairedListView.setBackgroundColor(0);

            TextView pairedTitle = new TextView(this);

            pairedTitle.setLayoutParams(new ViewGroup.LayoutParams(width - padSize * 2,
                    height / 5));
            pairedTitle.setGravity(Gravity.CENTER);
            pairedTitle.setText(getString(R.string.paired_devices));
            pairedTitle.setTextSize(18);
            pairedTitle.setTextColor(getResources().getColor(R.color.black));

            pairedTitle.setBackgroundResource(R.drawable.white);

            LinearLayout lineLayout = new LinearLayout(this);
            lineLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            lineLayout.setOrientation(LinearLayout.VERTICAL);
            lineLayout.setGravity(Gravity.CENTER);
            lineLayout.setBackgroundResource(R.drawable.light_blue);

            Button refreshButton = new Button(this);

            refreshButton.setText(getString(R.string.alert_dialog_refresh));
            refreshButton.setLayoutParams(new ViewGroup.LayoutParams(width / 3, height / 4));
            refreshButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Refresh empties the list, stops the running search, clears both lookup
                    // collections and scans again.
                    mPairedDevicesArrayAdapter.clear();
                    if (mClient != null) {
                        mClient.stopSearch();
                    }
                    if (tmpList.size() > 0)
                        tmpList.clear();
                    if (devicesMap.size() > 0)
                        devicesMap.clear();
                    if (mClient != null) {
                        scanDevices(mPairedDevicesArrayAdapter);
                    }
                }
            });

            Button cancelButton = new Button(this);

            cancelButton.setText(getString(R.string.alert_dialog_cancel));
            cancelButton.setLayoutParams(new ViewGroup.LayoutParams(width / 3, height / 4));
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Cancelling stops an attempt in progress only when not connected. An existing
                    // link is left as it is.
                    if (!isConnected) {
                        if (blueToothConnecting) {
                            mChatService.stopConnecting();
                        }
                    }
                    playClickSound();
                    tmpList.clear();
                    devicesMap.clear();
                    findViewById(R.id.connect_view).setVisibility(View.GONE);
                    deviceListPopupWindow.setVisibility(View.INVISIBLE);
                }
            });

            LinearLayout buttonLayout = new LinearLayout(this);
            buttonLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
            buttonLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            buttonLayout.addView(cancelButton);
            buttonLayout.addView(refreshButton);

            lineLayout.addView(pairedTitle);
            lineLayout.addView(pairedListView);
            lineLayout.addView(buttonLayout);

            RelativeLayout windowLayout = new RelativeLayout(this);
            // The window is 29/20 of the half height, e.g. a half height of 400 gives 580 px,
            // which leaves room for the title and buttons.
            windowLayout.setLayoutParams(new RelativeLayout.LayoutParams(width,
                    height * 29 / 20));
            windowLayout.setBackgroundColor(0xFFFFFFFF);
            windowLayout.setGravity(Gravity.CENTER);
            windowLayout.addView(lineLayout);

            RelativeLayout outLayer = new RelativeLayout(this);
            outLayer.setGravity(Gravity.CENTER);
            outLayer.setBackgroundResource(R.drawable.deep_mask);

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

            outLayer.addView(windowLayout);
            outLayer.setLayoutParams(param);

            deviceListPopupWindow = new RelativeLayout(this);

            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

            deviceListPopupWindow.setLayoutParams(layoutParam);
            ((ViewGroup) findViewById(R.id.mask_view)).addView(deviceListPopupWindow);

            deviceListPopupWindow.setVisibility(View.VISIBLE);
            deviceListPopupWindow.setGravity(Gravity.CENTER);
            deviceListPopupWindow.addView(outLayer);
            // Consumes every touch on the popup area, so taps do not reach the pages underneath.
            deviceListPopupWindow.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
        }
    }

    private void scanDevices(final ArrayAdapter<String> pairedDevicesArrayAdapter) {
        // The library's BLE search runs for 3000 ms and is repeated 4 times. Results keep arriving
        // until it stops or stopSearch is called.
        SearchRequest request = new SearchRequest.Builder().searchBluetoothLeDevice(3000, 4).build();

        mClient.search(request, new SearchResponse() {
            @Override
            public void onSearchStarted() {
            }

            @Override
            public void onDeviceFounded(SearchResult result) {
                BluetoothDevice device = result.device;
                // Devices without a name are skipped. Names key devicesMap, so two devices with
                // the same name both appear in the list, but both rows map to the address found
                // later.
                if (!tmpList.contains(device) && device.getName() != null) {
                    tmpList.add(device);
                    devicesMap.put(device.getName(), device.getAddress());
                    pairedDevicesArrayAdapter.add(device.getName());
                }
            }

            @Override
            public void onSearchStopped() {
            }

            @Override
            public void onSearchCanceled() {
            }
        });
    }

    private void closeStatus() {
        findViewById(R.id.connect_view).setVisibility(View.GONE);
    }

    /**
     * Resetting popTextShowPast restarts the refresh's auto-hide countdown each time a status is
     * shown.
     */
    private void showStatus(String string) {
        myTimer.popTextShowPast = 0;
        findViewById(R.id.connect_view).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.connect_text)).setText(string);
    }

    /**
     * When not in state 3, it opens the device list if an adapter exists and returns false.
     * mChatService must already have been created by setupChat.
     */
    private boolean checkConnect() {
        // state 3: connected
        if (mChatService.getState() != 3) {
            if (mBluetoothAdapter != null) {
                showDevicelistWindow();
            }
            return false;
        }
        return true;
    }

    /**
     * Sends a message.
     *
     * @param message the value to send.
     */
    private void sendMessage(int message) {
        // Tell the BluetoothChatService to write
        try {
            // Write exceptions are dropped, so a failed send shows up only as an unchanged value
            // in the next report.
            mChatService.write(message);
        } catch (Exception e) {
        }
    }

    private void bluetoothConnect(String address) {
        // checkBluetoothAddress requires the uppercase colon-separated form. A null or malformed
        // address only shows the address-error toast.
        if (BluetoothAdapter.checkBluetoothAddress(address)) {
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
            mChatService.connect(device);
        } else {
            Toast.makeText(this, getString(R.string.address_error), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    private void bluetoothCancelConnect(String address) {
    }

    /**
     * loadData
     */
    private void loadData() {
        // Each key is read only when a row exists, otherwise the field's default stays. A
        // non-numeric value throws NumberFormatException, which skips the remaining keys and shows
        // the load-failed toast.
        try {
            if (databaseHelper.getCount("clickSound") > 0) {
                clickSound = Integer.valueOf(databaseHelper.querySingle("clickSound"));
            }
            if (databaseHelper.getCount("beepSound") > 0) {
                beepSound = Integer.valueOf(databaseHelper.querySingle("beepSound"));
            }
            if (databaseHelper.getCount("alwaysOn") > 0) {
                alwaysOn = Integer.valueOf(databaseHelper.querySingle("alwaysOn"));
            }
            if (databaseHelper.getCount("deviceName") > 0) {
                connectedDeviceName = databaseHelper.querySingle("deviceName");
            }
            if (databaseHelper.getCount("deviceAddress") > 0) {
                deviceAddress = databaseHelper.querySingle("deviceAddress");
            }

        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.can_not_load_data),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Insert the first time, update afterwards, for both keys. If the list map was empty when the
     * user tapped, deviceAddress is whatever value it held before.
     */
    private void connectionSaveCurrent() {
        if (databaseHelper.getCount("deviceName") <= 0) {
            databaseHelper.insertSingle("deviceName", connectedDeviceName);
        } else {
            databaseHelper.updateSingle("deviceName", connectedDeviceName);
        }
        if (databaseHelper.getCount("deviceAddress") <= 0) {
            databaseHelper.insertSingle("deviceAddress", deviceAddress);
        } else {
            databaseHelper.updateSingle("deviceAddress", deviceAddress);
        }
    }

    @Override
    public synchronized void onResume() {
        super.onResume();

        Log.e(TAG, "+ ON RESUME +");

        if (mChatService != null) {
            // When not connected, the service is stopped and reConnect is set if an adapter
            // exists. In state 3, isConnected is set true again.
            if (mChatService.getState() == 0
                    || mChatService.getState() == 1) {
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (mBluetoothAdapter != null) {
                    reConnect = true;
                }
                mChatService.stop();

            } else if (mChatService.getState() == 3) {
                isConnected = true;
            }
            // Points the service at this activity's handler again.
            mChatService.mHandler = mHandler;
        }

        // The old timer's running flag is cleared before a fresh one is built, so the old one can
        // stop.
        if (myTimer != null) {
            myTimer.isRunningFlg = false;
        }
        currentLan = Locale.getDefault().getLanguage();
        initTimer();
    }

    @Override
    public void onPause() {
        Log.e(TAG, "- ON PAUSE -");
        super.onPause();
        if (PopOverController.currentPop != null) {
            PopOverController.currentPop.dismissPopOverView(false);
        }
        // An open device list is closed and its results dropped when the activity pauses.
        if (deviceListPopupWindow != null) {
            tmpList.clear();
            devicesMap.clear();
            deviceListPopupWindow.setVisibility(View.INVISIBLE);
        }

        myTimer.isRunningFlg = false;
        if (mChatService != null) {
            // A service that is not connected is stopped on pause. A live connection is kept.
            if (mChatService.getState() == 0
                    || mChatService.getState() == 1) {
                mChatService.stop();
            }
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e(TAG, "-- ON STOP --");
    }

    /**
     * Activity calls this the first time each id is passed to showDialog and keeps the dialog it
     * returns, so each builder runs once per id.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            // quit confirmation
            case DIALOG_YES_NO_MESSAGE:
                dialog = new AlertDialog.Builder(MainActivity.this)
                        .setTitle(R.string.alert_dialog_confirm)
                        .setPositiveButton(R.string.alert_dialog_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        // Quitting stops the timer and the service and clears
                                        // isConnected before finishing.
                                        myTimer.isRunningFlg = false;
                                        if (mChatService != null) {
                                            mChatService.stop();
                                        }
                                        isConnected = false;
                                        finish();
                                    }
                                })
                        .setNegativeButton(R.string.alert_dialog_cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        // Cancel sets soundAdjusted so the next refresh reads the
                                        // volume again.
                                        soundAdjusted = true;
                                    }
                                }).create();
                break;

            // programming progress
            case DIALOG_PROGRESS:
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setIcon(R.drawable.alert_dialog_icon);
                mProgressDialog.setTitle(R.string.alert_dialog_warning);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setMax(MAX_PROGRESS);
                mProgressDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                        getText(R.string.alert_dialog_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // Cancelling the progress dialog stops the transfer and frees the
                                // refresh to update the chair state again.
                                if (programming) {
                                    ProgramManager.getInstance().cancelProgram();
                                    showStatus(getString(R.string.programming_canceled));
                                    programming = false;
                                }
                            }
                        });
                dialog = mProgressDialog;
                break;
            // programming confirmation
            case PROGRAM_YES_NO_MESSAGE:
                dialog = new AlertDialog.Builder(MainActivity.this)
                        .setIcon(R.drawable.alert_dialog_icon)
                        .setTitle(R.string.alert_dialog_program)
                        .setPositiveButton(R.string.alert_dialog_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        ProgramManager programManager = ProgramManager
                                                .getInstance();
                                        // A start needs a found file, a connection and no transfer
                                        // already running. Each missing condition shows its own
                                        // status.
                                        if (hasFile
                                                && (updateFile == null || updateFile
                                                .exists())) {
                                            // init must run before startProgram, so the manager
                                            // has the file and the chat service to write to.
                                            programManager.init(updateFile,
                                                    mChatService);
                                            if (isConnected) {
                                                if (!programming) {

                                                    Log.d("d", "restart ");
                                                    if (programManager
                                                            .startProgram()) {
                                                        showDialog(DIALOG_PROGRESS);
                                                        // programming is set only after a successful start,
                                                        // which sends the refresh into its progress-only
                                                        // branch.
                                                        programming = true;
                                                    } else {
                                                        showStatus(getString(R.string.start_programming_failed));
                                                    }

                                                }
                                            } else {
                                                showStatus(getString(R.string.status_not_connected));
                                            }
                                        } else {
                                            showStatus(getString(R.string.file_not_found));
                                        }
                                    }
                                })
                        .setNegativeButton(R.string.alert_dialog_cancel,

                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                    }
                                }).create();
                break;
            // programming succeeded
            case DIALOG_PROGRAM_SUCCESS:
                dialog = new AlertDialog.Builder(MainActivity.this)
                        .setTitle(R.string.programming_success)
                        .setPositiveButton(R.string.alert_dialog_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {

                                    }
                                }).create();
                break;
            // programming failed
            case DIALOG_PROGRAM_FAILED:
                dialog = new AlertDialog.Builder(MainActivity.this)
                        .setTitle(R.string.programming_failed)
                        .setPositiveButton(R.string.alert_dialog_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {

                                    }
                                }).create();
                break;
            default:
                dialog = null;
        }
        return dialog;
    }

    private void initTimer() {

        // A new timer is given mHandler before start, so the handler is in place before the timer
        // starts.
        myTimer = new MyTimer();
        myTimer.isRunningFlg = true;
        myTimer.handler = mHandler;
        myTimer.start();
    }

    /**
     * Public so that code outside the delegate, such as the key handler and the list's cancel
     * button, can play the same click.
     */
    public void playClickSound() {
        soundManager.playClick();
    }

}
