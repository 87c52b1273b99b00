package prirefen.rt6620;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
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
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MainActivity extends Activity {

    /**
     * Default address used until loadData finds a stored one.
     */
    private String deviceAddress = "D4:20:6D:01:3E:B6";
    private String connectedDeviceName = "device";

    // Local Bluetooth adapter
    private BluetoothAdapter mBluetoothAdapter = null;
    // Member object for the chat services
    private BluetoothChatService mChatService = null;
    // Handler
    private final Handler mHandler;
    private boolean blueToothConnecting = false;

    // SoundManager
    private SoundManager soundManager = new SoundManager();

    //load
    private DatabaseHelper databaseHelper;
    /**
     * 1 is the default for these settings until loadData reads stored values.
     */
    int clickSound = 1;
    int beepSound = 1;
    int alwaysOn = 1;

    // UI Components
    RelativeLayout deviceListPopupWindow;
    private boolean isConnected = false;
    private boolean isShowing = false;

    // Timer
    public MyTimer myTimer;
    /**
     * Set in onResume when an idle service was reset while an adapter exists.
     */
    private boolean reConnect = false;
    private boolean soundAdjusted = false;

    /**
     * True from a successful startProgram until the transfer is cancelled; it blocks a second
     * start.
     */
    private boolean programming = false;

    // the update file
    File updateFile = null;
    /**
     * Must be true for the program confirmation to start a transfer.
     */
    boolean hasFile = false;

    private String currentLan;

    DisplayMetrics dMetrics;

    /**
     * onStart
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.e("MainActivity", "onStart ");
        // mBluetoothAdapter stays null until onResume or showDevicelistWindow assigns it, so the
        // enable request only happens once an adapter is known. Request code 2 is matched in
        // onActivityResult.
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
            // Reached only when no chat service exists yet and the adapter is null or enabled.
            setupChat();
        }
    }

    /**
     * onKeyDown
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys return false so the system still changes the volume; every other key,
        // including MENU, is consumed here.
        boolean consumeDown = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Only marks the change; adjustSound later reads the new STREAM_MUSIC level into
                // the SoundManager.
                soundAdjusted = true;
                consumeDown = false;
                break;
            case KeyEvent.KEYCODE_MENU:
                break;
            default:
                if (currentView == null || currentView == findViewById(R.id.menu_layout)) {
                    boolean show = true;
                    // A popover opened from the 3D mode or 3D strength button is closed by the key
                    // without raising the quit dialog; any other popover is closed and the dialog
                    // still shows.
                    if (PopOverController.currentPop != null) {
                        final int id = PopOverController.currentPop.senderButton.getId();
                        if (PopOverController.currentPop.isShowing
                                && (id == R.id.mode_3d_button || id == R.id.strength_3d_button)) {
                            show = false;
                        }
                        PopOverController.currentPop.dismissPopOverView(false);
                    }
                    // The search lists are emptied together so tmpList and devicesMap never
                    // disagree about which devices were found.
                    if (deviceListPopupWindow != null) {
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
                        showDialog(1);
                    }
                } else {
                    if (PopOverController.currentPop != null) {
                        PopOverController.currentPop.dismissPopOverView(false);
                    }
                    // From any screen other than the menu, the key returns to the menu instead of
                    // quitting.
                    playClickSound();
                    back();
                }
                break;
        }
        return consumeDown;
    }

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

    private void showMenuLayout() {
        // isShowing blocks another screen switch while one is in progress; the switch sets it true
        // and every screen switch checks it first.
        if (!isShowing) {
            View thisView = findViewById(R.id.menu_layout);
            // Re-selecting the current screen does nothing.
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

    AlphaAnimation fadeInAnim;
    View currentView;
    View currentfadeInAnimView;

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

    private void showView(View view) {
        // Only one fade runs at a time: once currentfadeInAnimView is set, later calls start no
        // animation until it is cleared.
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
        Log.d("MainActivity", "onActivityResult " + resultCode);
        switch (requestCode) {
            // enable Bluetooth request
            case 2:
                try {
                    // Refusing to enable Bluetooth closes the activity; exceptions from setupChat
                    // are dropped.
                    if (resultCode == Activity.RESULT_OK) {
                        setupChat();
                    } else {
                        Log.d("MainActivity", "BT not enabled");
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
        Log.e("MainActivity", "--- ON DESTROY ---");
        // Cancelling the program together with stopping the service keeps a transfer from
        // outliving its link.
        if (mChatService != null) {
            mChatService.stop();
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
        // The shared connected address is reset to an empty string so it no longer names a device
        // once the activity is gone.
        BluetoothTransfer.connectedAddr = "";
    }

    private void setupChat() {
        Log.d("MainActivity", "setupChat()");
        mChatService = new BluetoothChatService(this, mHandler);
    }

    private AdapterView.OnItemClickListener mDeviceClickListener;

    private void showDevicelistWindow() {
        // Density is overwritten from the screen height: 1080 px gives 1080 * 0.00204 = 2.2032.
        dMetrics.density = (float) (dMetrics.heightPixels * 0.00204);

        // The adapter is created once and reused; clearing it drops the previous scan's names
        // before a new scan fills it.
        if (mPairedDevicesArrayAdapter == null) {
            mPairedDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
        }
        mPairedDevicesArrayAdapter.clear();

        // Get the local Bluetooth adapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            scanDevices(mPairedDevicesArrayAdapter);
        }

        // The popup view tree is built only on the first call; later calls just make it visible
        // again.
        if (deviceListPopupWindow != null) {
            deviceListPopupWindow.setVisibility(View.VISIBLE);
        } else {

            // List of found devices
            ListView pairedListView = new ListView(this);

            Display display = getWindowManager().getDefaultDisplay();
            // The window is half the screen in each direction. On a 1920 x 1080 screen width is
            // 960 and height is 540; with padSize 20 the list is 920 x 500.
            int width = display.getWidth() / 2;
            int height = display.getHeight() / 2;
            int padSize = (int) getResources().getDimension(R.dimen.windowBoundSize);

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

            Button button2 = new Button(this);

            button2.setText(getString(R.string.alert_dialog_refresh));
            button2.setLayoutParams(new ViewGroup.LayoutParams(width / 3, height / 4));
            button2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mPairedDevicesArrayAdapter.clear();
                    // Stopping the running search before clearing the lists keeps late results
                    // from an old scan out of the new one.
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

            Button button = new Button(this);

            button.setText(getString(R.string.alert_dialog_cancel));
            button.setLayoutParams(new ViewGroup.LayoutParams(width / 3, height / 4));
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // An attempt in progress is stopped only while not connected; an established
                    // link is left alone.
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

            LinearLayout linearLayout = new LinearLayout(this);
            lineLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            linearLayout.addView(button);
            linearLayout.addView(button2);

            lineLayout.addView(pairedTitle);
            lineLayout.addView(pairedListView);
            lineLayout.addView(linearLayout);

            RelativeLayout windowLayout = new RelativeLayout(this);
            // Height is 29/20 of the half-screen height; 540 gives 783, room for the title, list
            // and buttons.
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
            // Returning true swallows every touch so views under the mask cannot be pressed while
            // the popup shows.
            deviceListPopupWindow.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
        }
    }

    /**
     * Maps device name to address for the current scan; cleared along with tmpList.
     */
    Map<String, String> devicesMap;

    ArrayAdapter<String> mPairedDevicesArrayAdapter;
    BluetoothClient mClient;
    List<BluetoothDevice> tmpList;

    private void scanDevices(final ArrayAdapter<String> pairedDevicesArrayAdapter) {
        // BLE scan of 3000 ms repeated 4 times.
        SearchRequest request = new SearchRequest.Builder().searchBluetoothLeDevice(3000, 4).build();

        mClient.search(request, new SearchResponse() {
            @Override
            public void onSearchStarted() {
            }

            @Override
            public void onDeviceFounded(SearchResult device) {
                BluetoothDevice devices = device.device;
                // tmpList removes duplicate devices and unnamed devices are skipped. devicesMap is
                // keyed by name, so two devices sharing a name keep only the last address while
                // the list shows the name twice.
                if (!tmpList.contains(devices) && devices.getName() != null) {
                    tmpList.add(devices);
                    devicesMap.put(devices.getName(), devices.getAddress());
                    pairedDevicesArrayAdapter.add(devices.getName());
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

    private void showStatus(String string) {
        // Each new status message resets popTextShowPast to 0.
        myTimer.popTextShowPast = 0;
        findViewById(R.id.connect_view).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.connect_text)).setText(string);
    }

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
            mChatService.write(message);
        } catch (Exception e) {
        }
    }

    private void bluetoothConnect(String address) {
        // checkBluetoothAddress accepts only the six-byte colon form with uppercase hex, so a
        // lowercase address gets the error toast.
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
        // A missing key keeps its default. A non-numeric stored value makes Integer.valueOf throw,
        // which stops loading, so every key after it also keeps its default.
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

    private void connectionSaveCurrent() {
        // Each key is inserted the first time and updated after that, so there is at most one row
        // per key.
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

    private ProgressDialog mProgressDialog;

    private MediaPlayer mMediaPlayer = null;

    @Override
    public synchronized void onResume() {
        super.onResume();

        Log.e("MainActivity", "+ ON RESUME +");

        if (mChatService != null) {
            // An idle service is reset, and reConnect is set only if an adapter exists.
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
            // The service is pointed back at this activity's handler each time it resumes.
            mChatService.mHandler = mHandler;
        }

        // The old timer's running flag is cleared before initTimer starts a new one, so only the
        // newest timer keeps that flag set.
        if (myTimer != null) {
            myTimer.isRunningFlg = false;
        }
        currentLan = Locale.getDefault().getLanguage();
        initTimer();
    }

    @Override
    public void onPause() {
        Log.e("MainActivity", "- ON PAUSE -");
        super.onPause();
        if (PopOverController.currentPop != null) {
            PopOverController.currentPop.dismissPopOverView(false);
        }
        if (deviceListPopupWindow != null) {
            tmpList.clear();
            devicesMap.clear();
            deviceListPopupWindow.setVisibility(View.INVISIBLE);
        }

        // myTimer is non-null here because onResume, which always runs before onPause, calls
        // initTimer.
        myTimer.isRunningFlg = false;
        if (mChatService != null) {
            // A live connection survives the pause; only an idle service is stopped.
            if (mChatService.getState() == 0
                    || mChatService.getState() == 1) {
                mChatService.stop();
            }
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("MainActivity", "-- ON STOP --");
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        // Ids: 1 quit, 2 program confirmation, 3 progress, 4 success, 5 failure. showDialog calls
        // this once per id and reuses the dialog, so mProgressDialog is built only once.
        switch (id) {
            // quit confirmation
            case 1:
                dialog = new AlertDialog.Builder(MainActivity.this)
                        .setTitle(R.string.alert_dialog_confirm)
                        .setPositiveButton(R.string.alert_dialog_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        // Stops the timer and the link before finish so neither
                                        // keeps running while the activity closes.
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
                                        // Cancelling the quit dialog flags a volume re-read.
                                        soundAdjusted = true;
                                    }
                                }).create();
                break;

            // programming progress
            case 3:
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setIcon(R.drawable.alert_dialog_icon);
                mProgressDialog.setTitle(R.string.alert_dialog_warning);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // Progress is in percent, 0 to 100.
                mProgressDialog.setMax(100);
                mProgressDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                        getText(R.string.alert_dialog_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // Cancel acts only while a transfer runs; the flag is cleared so a
                                // new one can start.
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
            case 2:
                dialog = new AlertDialog.Builder(MainActivity.this)
                        .setIcon(R.drawable.alert_dialog_icon)
                        .setTitle(R.string.alert_dialog_program)
                        .setPositiveButton(R.string.alert_dialog_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        ProgramManager programManager = ProgramManager
                                                .getInstance();
                                        // Needs hasFile. A null updateFile still passes, and only
                                        // a non-null file that does not exist is rejected.
                                        if (hasFile
                                                && (updateFile == null || updateFile
                                                .exists())) {
                                            programManager.init(updateFile,
                                                    mChatService);
                                            if (isConnected) {
                                                // The programming flag keeps a second transfer from
                                                // starting while one is active.
                                                if (!programming) {

                                                    Log.d("d", "restart ");
                                                    if (programManager
                                                            .startProgram()) {
                                                        // The progress dialog opens only after startProgram
                                                        // reports success.
                                                        showDialog(3);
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
            case 4:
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
            case 5:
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

        // A new timer is created on every resume, using the activity handler.
        myTimer = new MyTimer();
        myTimer.isRunningFlg = true;
        myTimer.handler = mHandler;
        myTimer.start();
    }

    public void playClickSound() {
        soundManager.playClick();
    }

}
