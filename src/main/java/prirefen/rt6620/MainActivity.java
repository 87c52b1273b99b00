package prirefen.rt6620;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import com.inuker.bluetooth.library.BluetoothClient;

import java.io.File;
import java.util.List;
import java.util.Map;

public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";
    private static final boolean D = true;



    /**
     * Both flags are compile-time constants, so any branch that tests them is fixed when the class
     * is compiled.
     */
    private static final boolean mEnableMusic = false;
    private static final boolean bEnableUpdate = false;

    private static final String PREFER_XML_NAME = "massage.prefer.xml";
    private static final String PERFER_3D_SETTING = "Enable3D";
    private static final String PERFER_IS_NEW_PROC = "IsNewProc";

    /**
     * Being static, this is one monitor shared by every instance and any class that synchronizes
     * on it.
     */
    public static final Object mhandlerLocker =  new Object();

    /**
     * Dialog ids must stay distinct from one another.
     */
    private static final int DIALOG_YES_NO_MESSAGE = 1;
    private static final int PROGRAM_YES_NO_MESSAGE = 2;
    private static final int DIALOG_PROGRESS = 3;
    private static final int DIALOG_PROGRAM_SUCCESS = 4;
    private static final int DIALOG_PROGRAM_FAILED = 5;
    /**
     * Progress runs from 0 to 100, so 50 means half done.
     */
    private static final int MAX_PROGRESS = 100;
    private static final int userOperationInterval = 3;

    private int idx = 0;
    String chairSerialNumber;
    /**
     * Android accepts a hardware address only as six colon-separated uppercase hex octets, as
     * here.
     */
    private String deviceAddress = "D4:20:6D:01:3E:B6";

    private String current_device = null;
    private String connectedDeviceName = "device";

    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothChatService mChatService = null;
    private boolean blueToothConnecting = false;

    private ProgressDialog mProgressDialog;

    public MyTimer myTimer;

    private DatabaseHelper databaseHelper;


    ArrayAdapter<String> mPairedDevicesArrayAdapter;

    private SoundManager soundManager = new SoundManager();
    int clickSound = 1;
    int beepSound = 1;
    int voiceSound = 1;

    int alwaysOn = 1;
    boolean isStoped = false;

    private boolean isConnected = false;

    private boolean isShowing = false;
    private boolean reConnect = false;
    private boolean soundAdjusted = false;
    private boolean programming = false;
    private MediaPlayer mMediaPlayer = null;

    File updateFile = null;
    boolean hasFile = false;

    private SharedPreferences pf;

    private boolean bIs3DMassageChair = true;
    private boolean bIsNewProc = false;
    /**
     * Being final with no initializer, this must be assigned exactly once in every constructor, or
     * the class will not compile.
     */
    private final boolean bCan3D;

    private String currentLan;

    RelativeLayout deviceListPopupWindow;

    AlphaAnimation fadeInAnim,textFadeInAnim,fadeOutAnim,textFadeOutAnim,dismissAnim;
    View currentView;
    View currentfadeInAnimView;
    View currentfadeOutAnimView;
    View stoplayout;
    private RelativeLayout popOutView;
    private static ViewGroup popLayout;
    static XButtonDelegate xButtonDelegate;
    BluetoothClient mClient;
    DisplayMetrics dMetrics;

    List<BluetoothDevice> tmpList;
    Map<String,String> devicesMap;

    private AdapterView.OnItemClickListener mDeviceClickListener;

    /**
     * As with bCan3D, every constructor must assign this handler exactly once.
     */
    private final Handler mHandler;

}
