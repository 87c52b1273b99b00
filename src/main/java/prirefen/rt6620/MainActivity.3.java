package prirefen.rt6620;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.inuker.bluetooth.library.BluetoothClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The single activity of the app. onCreate builds every menu and binds each XButton to its message
 * ids or click action. It also restores the click-sound, beep and keep-screen-on settings stored
 * through DatabaseHelper.
 */
public class MainActivity extends Activity {

	private BluetoothAdapter mBluetoothAdapter = null;	
	private BluetoothChatService mChatService = null;	
    private SoundManager soundManager = new SoundManager();

    private DatabaseHelper databaseHelper; 
    
	BluetoothClient    mClient;
	/**
	 * Emptied together with tmpList when dismissAnim ends.
	 */
	Map<String, String> devicesMap;
	List<BluetoothDevice> tmpList;
	DisplayMetrics dMetrics;
	/**
	 * Stored settings: 0 is off, anything else is on, and each starts at 1.
	 */
	int clickSound = 1;
	int beepSound = 1;
	int alwaysOn = 1;
	View currentfadeInAnimView;
	View currentfadeOutAnimView;
    public MyTimer myTimer; 	
    
    /**
     * Shared with XButton through XButton.delegate and assigned anew on each onCreate.
     */
    static XButtonDelegate    xButtonDelegate;

	String chairSerialNumber;
	private SharedPreferences pf;


    private static  ViewGroup            popLayout;
    private RelativeLayout popOutView;

    
	AlphaAnimation textFadeInAnim;
	AlphaAnimation textFadeOutAnim;
	AlphaAnimation fadeInAnim;
	AlphaAnimation fadeOutAnim;
	AlphaAnimation dismissAnim;
	
	RelativeLayout deviceListPopupWindow;
	
	/**
	 * Cleared when fadeInAnim ends.
	 */
	private boolean isShowing=false;
    private MediaPlayer mMediaPlayer = null;     
    
	File updateFile = null;
	boolean hasFile = false;
	  
	private boolean bIs3DMassageChair = true;
	/**
	 * Read from the "IsNewProc" preference, with a default of false.
	 */
	private boolean bIsNewProc = false;
	private final Handler mHandler;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.e("MainActivity", "+ onCreate +");
        super.onCreate(savedInstanceState);
   		
        Resources res = getResources();
   		dMetrics = res.getDisplayMetrics();
   		// Density is overwritten from the screen height before the layout is inflated, so dp sizes
   		// follow the height instead of the device's reported density. A 1280-pixel-high screen
   		// gives 1280 × 0.00204 ≈ 2.61. The metrics object comes from Resources, so later dimension
   		// lookups see the same value.
   		dMetrics.density = (float) (dMetrics.heightPixels*0.00204);
   		setContentView(R.layout.main);
   		mClient = new BluetoothClient(this);
   		devicesMap = new HashMap<String, String>();
   		tmpList = new ArrayList<BluetoothDevice>();
   		
   		List<String> chairSerialList = new ArrayList<String>();  
   		chairSerialList.add("MassageChair");

   		// Each serial is tried on /sdcard first and then on /mnt/flash, and the first existing
   		// file ends the search. When none exists, hasFile stays false and updateFile is left
   		// pointing at the last /mnt/flash path tried.
   		for (String chairSerial : chairSerialList) {    
	        String sd = "/sdcard/" + chairSerial +".bin";
   	       String asd = "/mnt/flash/" + chairSerial +".bin";
   	       
	       updateFile = new File(sd);	       
	       if (updateFile != null && updateFile.exists()) {
	    	   hasFile = true;
	    	   chairSerialNumber = chairSerial;
	    	   break;
	       } else { 
		       updateFile = new File(asd);
		       if (updateFile != null && updateFile.exists()) {
		    	   hasFile = true;
		    	   chairSerialNumber = chairSerial;
		    	   break;
		       } 
	       } 
   	       
   		 } 
   		
   		// chairSerialNumber is set only together with hasFile, so the label is written only when
   		// an update file was found.
   		if (hasFile) {
	   	     TextView textView = (TextView) findViewById(R.id.chairSerialNumber);
	   	     textView.setText(chairSerialNumber);   	     
   		}
   		
   	   	initTimer();

   		// Created before loadData runs and before the settings handlers below, which write through
   		// it.
   		databaseHelper = new DatabaseHelper(this);

   		// Mode 0 is MODE_PRIVATE. Both flags default to false when absent, so the 3D controls stay
   		// hidden until Enable3D has been stored as true. The initial value of bIs3DMassageChair is
   		// always overwritten here.
   		pf = getSharedPreferences("massage.prefer.xml", 0);
   		bIsNewProc = pf.getBoolean("IsNewProc", false);
   		bIs3DMassageChair = pf.getBoolean("Enable3D", false);
   	    if (this.bIs3DMassageChair ) {
			findViewById(R.id.mode_3d_button).setVisibility(View.VISIBLE);
			findViewById(R.id.strength_3d_button).setVisibility(View.VISIBLE);			
			findViewById(R.id.power_mask_view1).setVisibility(View.VISIBLE);			
   	    } else {
			findViewById(R.id.mode_3d_button).setVisibility(View.GONE);			
			findViewById(R.id.strength_3d_button).setVisibility(View.GONE);			
			findViewById(R.id.power_mask_view1).setVisibility(View.GONE);			
   	    }
   		
	    // Sound setup runs on its own thread while onCreate continues, so nothing orders
	    // soundManager.init against setSoundEnable and setBeepEnable below. SoundPool.load returns
	    // at once and decodes in the background. An exception skips the puts after the failing
	    // one, leaving those keys among 3–6 unset in soundIdArray.
	    Thread threadsound = new Thread() {    
            @Override 
            public void run() { 
               setVolumeControlStream(AudioManager.STREAM_MUSIC);
               Context mContext = MainActivity.this;   
                  
               soundManager.init(mContext);
			   SparseArray<Integer> spArray = soundManager.soundIdArray;
			   SoundPool mSoundPool = soundManager.mSoundPool; 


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
	    
   	    
	    // clickSound, beepSound and alwaysOn start at 1, so any setting loadData leaves unchanged
	    // is treated as on. A value of 0 means off and any other value means on. These values also
	    // seed the button states set by setValueForState further down.
	    loadData();
   	    if (0 == clickSound)
   	       soundManager.setSoundEnable(false);
   	    else
   	    	soundManager.setSoundEnable(true);
   	    
   	    
   	    if (0 == beepSound)
   	       soundManager.setBeepEnable(false);
   	    else
   	    	soundManager.setBeepEnable(true);
   	    
   	    // Keep-screen-on is set or cleared on every start, matching what the allways_on_button
   	    // handler does when tapped.
   	    if (0 != alwaysOn) 
   	    	getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
   	    else
   	    	getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
     		
   		// Text fades in over 1800 ms and out over 800 ms; the view transitions below take 300 ms
   		// each way.
   		textFadeInAnim = new AlphaAnimation(0.0f,1.0f);
   		textFadeInAnim.setDuration(1800);
   		textFadeOutAnim = new AlphaAnimation(1.0f,0.0f);
   		textFadeOutAnim.setDuration(800);
   		
   		fadeInAnim = new AlphaAnimation(0.0f,1.0f);
   		fadeInAnim.setDuration(300);
   		// onAnimationEnd dereferences currentfadeInAnimView, so it must be set before this
   		// animation is started on a view. Clearing isShowing at the end marks the transition as
   		// finished.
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
   		// Same contract for currentfadeOutAnimView. The view ends INVISIBLE rather than GONE, so
   		// it keeps its layout space.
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
   		// tmpList and devicesMap are emptied only after the 800 ms fade, so the list stays filled
   		// while it fades and the next opening starts empty.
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
   		

   		// Nothing earlier sets popOutView, so this block runs on every onCreate and re-inflates
   		// the static popLayout. popOutView fills mask_view, starts hidden, and hosts the one
   		// popLayout that every PopOverController below shares.
   		if (popOutView == null) {
   			// A slightly larger factor is applied just before pop_layout is inflated, so popover
   			// content is scaled a little more than the main layout: 1280 × 0.00210 ≈ 2.69. This
   			// value stays for the rest of onCreate, including the contentHeight lookup.
   			dMetrics.density = (float) (dMetrics.heightPixels*0.00210);
   			
   		    LayoutInflater mLayoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
   			popLayout = (ViewGroup)mLayoutInflater.inflate(R.layout.pop_layout, null);

   			popOutView = new RelativeLayout(this);
   			RelativeLayout.LayoutParams popOutViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
   			popOutView.setLayoutParams(popOutViewParams);
   			
   			ViewGroup maskView = (ViewGroup) findViewById(R.id.mask_view);
   			maskView.addView(popOutView);
   			popOutView.setVisibility(View.INVISIBLE);
   			popOutView.addView(popLayout);
   			
   			// Returning true consumes every touch on the overlay, so while it is visible no view
   			// beneath it gets taps.
   			popOutView.setOnTouchListener(new View.OnTouchListener() {  
   		        @Override  
   		        public boolean onTouch(View v, MotionEvent e) {  
   		       
   		        	return true;
   		        }   
   		    }); 
   		}   		   		
   		
        Display currentDisplay = getWindowManager().getDefaultDisplay();
   		
        // The delegate is kept in a static field and handed to XButton as its class-wide delegate.
        // Each new activity therefore replaces the delegate that every XButton uses.
        xButtonDelegate = new XButtonDelegate() {
      	  
        @Override
  		public void sendMessage(XButton xButton) {
  			
        Log.d("d", "sendMessage " + xButton.messageId);
        
        // When checkConnect fails, nothing is sent and no status is shown here.
        if (checkConnect()) {
        	
        	// Buttons of type 5, which carry first and second message ids, do not reset
        	// myTimer.userOperationTimePast. Every other button type counts as user activity.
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
		    	// Reached only for a message id outside the list above while nChairRunState is 0.
		    	// That list holds power (1), the paired ids 96–107 of the shoulder, back and leg
		    	// buttons, and the zero button id 112 with its group 59–61. A new command that
		    	// must work with the chair off has to be added there. Id 59 is also the last entry
		    	// of graveStrengthMsgs, so that 3D choice passes the check too.
		    	showStatus(getString(R.string.try_power_on));
		    } else {
				byte[] data = new byte[3];
				data[0] = (byte) 0x83;
				// The MainActivity.this qualifier is needed because this delegate declares its own
				// sendMessage. An unqualified call would only see the delegate's method, which
				// takes an XButton.
				MainActivity.this.sendMessage(xButton.messageId);
		    }
        }
  		}
  		
  		// Returns 0 to let the button's popover open and 1 to keep it closed. It always returns 1
  		// when not connected. Each flag below names one chair state in which a particular popover
  		// is refused.
  		@Override
  		public int popOverClick(XButton xButton) {
  			boolean bPopVeloity = false;
  			 
  			// bPopVeloity is set here for the time-setting button as well: its popover is refused
  			// while nChairRunState is 0 or 1.
  			if (xButton.getId() == R.id.s_time_setting_button)  {
  				if (mChatService.recievedState.nChairRunState <= 1) 
  				   bPopVeloity = true;
  			}
  			
  			// The velocity popover is refused for manual sub-modes 5 and 6.
  			if (xButton.getId() == R.id.m_velocity_button)  {
   				if (mChatService.recievedState.nMaunalSubMode == 5
 				|| mChatService.recievedState.nMaunalSubMode == 6)
  				   bPopVeloity = true;
  			}
  			
  			
  			boolean bNoExtend = false;
  			// The extend, velocity and part popovers open only when nChairRunState is not 2,
  			// nBackSubRunMode is 7 and nMaunalSubMode is non-zero. Any other combination sets
  			// bNoExtend.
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
  			
  			boolean bPopupAirPart = false;
  			// Only the manual air-bag strength button is checked against airBagPart;
  			// a_airbag_strength_button opens regardless of it.
  			if (mChatService.recievedState.airBagPart == 0 ) {  
  				if (xButton.getId() == R.id.m_airbag_strength_button) {
  					bPopupAirPart = true;
  				}
  			} 			
  		    
  			boolean bPopupLegExtend = false;
  			// Extend is refused for manual sub-modes 1, 3, 6 and 7, even when the check above
  			// allowed it.
  			if (mChatService.recievedState.nMaunalSubMode == 1
  			|| mChatService.recievedState.nMaunalSubMode == 3
  			|| mChatService.recievedState.nMaunalSubMode == 6
  			|| mChatService.recievedState.nMaunalSubMode == 7)   { 
  				if (xButton.getId() == R.id.m_extend_button) {
  					bPopupLegExtend = true;
  				}
  			}
  			
  			boolean bPopupLegLimit = false;
  			// When bHasNoLegExtend is 1, the leg stretch and shrink popovers are refused.
  			if (mChatService.recievedState.bHasNoLegExtend == 1 )   { 
  				if (xButton.getId() == R.id.m_leg_strech_button 
  				||  xButton.getId() == R.id.m_leg_shrink_button) 
  					bPopupLegLimit = true;
  			}  			
  			
  			return ( (checkConnect()) && !bPopVeloity && !bPopupAirPart && !bNoExtend && !bPopupLegExtend && !bPopupLegLimit) ? 0 : 1;  
  		} 	

  		@Override
  		public void playSound() {
  			soundManager.playClick();
  		}
        };
        
        XButton.delegate = xButtonDelegate;
        
  	    TextView tv = (TextView) findViewById(R.id.textView_about);
  	    

        tv.setText(Html.fromHtml(getResources().getString(R.string.about_info)));

        // Type 7 buttons act through their click listener rather than a message id. The auto and
        // manual menus open only when connected and the chair is not in run state 0; the settings
        // and about menus open regardless.
        XButton button = (XButton) findViewById(R.id.auto_button);
        button.xButtonType = 7;
       	button.setXButtonOnClickListener(new XButtonOnClickListener() {  
       		@Override  
       		public void onClick(View v) {  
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
 
       	// Returning true consumes touches, so the mask blocks the controls it covers.
       	// power_mask_view1 is visible only when 3D is enabled.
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
 
	
	        
        XButton s_click_sound_button = (XButton) findViewById(R.id.s_click_sound_button);
        s_click_sound_button.xButtonType = 7;
        s_click_sound_button.setImageGroup(R.drawable.a4d001, R.drawable.a4d002);
        s_click_sound_button.setXButtonOnClickListener(new XButtonOnClickListener() {    
        	 @Override  
        	 public void onClick(View v) {  
        		 XButton btn = (XButton) v;
        		 // Toggles between 0 and 1: (0+1)%2 = 1 and (1+1)%2 = 0. The value is stored as
        		 // "1" or "0". It is inserted when no row exists for the key and updated
        		 // otherwise, so each key keeps a single row.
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
        
        // The button starts from the value loaded at startup.
        s_click_sound_button.setValueForState(clickSound);
 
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
              
        XButton s_bluetooth_button = (XButton) findViewById(R.id.s_bluetooth_button);
        s_bluetooth_button.xButtonType = 7;
        s_bluetooth_button.setXButtonOnClickListener(new XButtonOnClickListener() {    
        	 @Override  
        	 public void onClick(View v) {  
          		showDevicelistWindow();
        	 }
        }); 
        
        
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
              		// The screen flag is applied at once, and the stored value reapplies it in
              		// onCreate.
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
  
        
        XButton music_play_button = (XButton) findViewById(R.id.music_play_button);
        music_play_button.xButtonType = 7;
        music_play_button.setImageGroup(R.drawable.a5f003, R.drawable.a5f004);  
        music_play_button.setXButtonOnClickListener(new XButtonOnClickListener() {    
        	 @Override  
        	 public void onClick(View v) {  
        		 XButton btn = (XButton) v;
        		 btn.setValueForState((btn.value+1)%2);
 
        	   	 if (btn.value == 1) {
               		// The player is created on the first play and loops. Pausing keeps its
               		// position, so the next play resumes from there. This button is hidden right
               		// after setup.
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
        				// The intent names the stock browser component explicitly instead of
        				// letting the system pick a handler.
        				Intent it = new Intent(Intent.ACTION_VIEW,  
        						Uri.parse("http://www.chair-vendor.example"));  
        				
        				it.setClassName("com.android.browser",  
        						"com.android.browser.BrowserActivity");  
        				startActivity(it);  
        	 }
        });

        // Type 6 buttons send their messageId through the delegate. Id 1 is in the list allowed
        // while the chair is off.
        XButton power_button = (XButton) findViewById(R.id.power_button);
        power_button.setImageGroup(R.drawable.a1a001, R.drawable.a1a002);
        power_button.xButtonType = 6;
        power_button.messageId = 1;
        
        
        // Ids 16–24, 7 and 6 set here are repeated on the a_ buttons further down, so the same
        // command is sent from either menu.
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

        // zcys_button is bound to R.id.boss_button and sends 22, the same id as a_boss_button.
        XButton zcys_button = (XButton) findViewById(R.id.boss_button);
        if (bIsNewProc)
        	zcys_button.setImageGroup(R.drawable.a1o101, R.drawable.a1o102);     
        else
        	zcys_button.setImageGroup(R.drawable.a1o101, R.drawable.a1o102);
        zcys_button.xButtonType = 6;
        zcys_button.messageId = 22;  
        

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
        
        // Type 5 buttons carry a pair of ids instead of a messageId. The pairs 96/97 through
        // 106/107 are all in the list allowed while the chair is off.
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

        XButton a_recover_button = (XButton) findViewById(R.id.a_recover_button);
        if (bIsNewProc)
        	a_recover_button.setImageGroup(R.drawable.a2b101, R.drawable.a2b102);
        else
        	a_recover_button.setImageGroup(R.drawable.a2b101, R.drawable.a2b102);
        a_recover_button.xButtonType = 6;
        a_recover_button.messageId = 16;    
        
        // a_strech_button is bound to R.id.a_yoga_button and sends 17, like strech_button.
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
        
        // 68 is also the last entry of airbagMsgs, so this button and the air-part popover's last
        // choice send the same command.
        XButton a_airbag_auto_button = (XButton) findViewById(R.id.a_airbag_auto_button);
        a_airbag_auto_button.setImageGroup(R.drawable.a2k001, R.drawable.a2k002);
        a_airbag_auto_button.xButtonType = 6;
        a_airbag_auto_button.messageId = 68;  

   
        XButton a_heat_button = (XButton) findViewById(R.id.a_heat_button);
        a_heat_button.setImageGroup(R.drawable.a2m001,R.drawable.a2m002);
        a_heat_button.xButtonType = 6;
        a_heat_button.messageId = 39;  
   
        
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
  
        // Ids 108–111 are not in the power-off list, so leg stretch and shrink are refused while
        // the chair is off. popOverClick also refuses these two when bHasNoLegExtend is 1.
        XButton m_leg_strech_button = (XButton) findViewById(R.id.m_leg_strech_button); 
        m_leg_strech_button.xButtonType = 5;
        m_leg_strech_button.firstMessageId = 108;
        m_leg_strech_button.secondMessageId = 109;  

        XButton m_leg_shrink_button = (XButton) findViewById(R.id.m_leg_shrink_button);
        m_leg_shrink_button.xButtonType = 5;
        m_leg_shrink_button.firstMessageId = 110;
        m_leg_shrink_button.secondMessageId = 111;  
        
        // Read after the density override, so contentHeight scales with screen height. Each
        // popover is bounded by a rectangle as wide as the display and contentHeight high.
        int contentHeight = (int) getResources().getDimension(R.dimen.contentHeight);
        XButton menu_zero_button = (XButton) findViewById(R.id.menu_zero_button);
        menu_zero_button.xButtonType = 6;
        menu_zero_button.messageId = 112;  
        
        menu_zero_button.setBackgroundResource(R.drawable.a1n001);
        menu_zero_button.setImageGroup(R.drawable.a1n001, R.drawable.a1n002);
        // Every PopOverController gets the same popOutView and popLayout, so all popovers draw
        // into the one shared overlay.
        menu_zero_button.popOverController = new PopOverController(this, (RelativeLayout) findViewById(R.id.screen_view), menu_zero_button, new Rect(0, 0, currentDisplay.getWidth(), contentHeight), popOutView, popLayout, (ViewGroup) findViewById(R.id.main_view));
        menu_zero_button.setButtonGroupImages(R.drawable.a1n003, R.drawable.a1n004, R.drawable.a1n005, R.drawable.a1n006, R.drawable.a1n007, R.drawable.a1n008);
        // zeroMsgs is shared by menu_zero_button, a_zero_button and manual_zero_button, and all
        // three ids are allowed while the chair is off. The six group images give two per entry.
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
        											   
        // Shared by a_airbag_strength_button and m_airbag_strength_button, so a change here
        // affects both menus.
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
        // Shared by both roller buttons; messageId is also set to 55, the first entry.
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
        
        // Hidden at startup unless Enable3D is true.
        XButton a_3D_button = (XButton) findViewById(R.id.mode_3d_button); 
        a_3D_button.xButtonType = 2;
        a_3D_button.setBackgroundResource(R.drawable.a5h0001);
        a_3D_button.setImageGroup(R.drawable.a5j0001, R.drawable.a5k0001, R.drawable.a5l0001);
        a_3D_button.popOverController = new PopOverController(this,(RelativeLayout) findViewById(R.id.screen_view), a_3D_button, new Rect(0, 0, currentDisplay.getWidth(), contentHeight), popOutView, popLayout, (ViewGroup) findViewById(R.id.main_view));
        a_3D_button.setButtonGroupImages(R.drawable.a5j0001, R.drawable.a5j0002,
        								 R.drawable.a5k0001, R.drawable.a5k0002,
        								 R.drawable.a5l0001, R.drawable.a5l0002
        								 );									   
        // 59 also begins zeroMsgs, so this entry passes the power-off check in sendMessage.
        final int[] graveStrengthMsgs = {57, 58, 59};
        a_3D_button.setMessageGroup(graveStrengthMsgs);
        
 
        
        
      	findViewById(R.id.strength_3d_mask).setOnTouchListener(new View.OnTouchListener() {  
 	        @Override  
	        public boolean onTouch(View v, MotionEvent e) {  
	      	       return true;
	        }   
      	}); 
 
        // Also hidden at startup unless Enable3D is true.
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
        final int[] strength3DMsgs = {88, 89, 90, 91, 92};
        a_3D_strength_button.setMessageGroup(strength3DMsgs);
        
        // popOverClick refuses this popover in several chair states; see the bNoExtend and
        // bPopupLegExtend checks.
        XButton m_extend_button = (XButton) findViewById(R.id.m_extend_button); 
        m_extend_button.xButtonType = 2;
        m_extend_button.setBackgroundResource(R.drawable.a3i021);
        m_extend_button.setImageGroup(R.drawable.a3i021, R.drawable.a3i022, R.drawable.a3i023);
        m_extend_button.popOverController = new PopOverController(this,(RelativeLayout) findViewById(R.id.screen_view), m_extend_button, new Rect(0, 0, currentDisplay.getWidth(), contentHeight), popOutView, popLayout, (ViewGroup) findViewById(R.id.main_view));
        m_extend_button.setButtonGroupImages(R.drawable.a3i005, R.drawable.a3i006, R.drawable.a3i007, R.drawable.a3i008, R.drawable.a3i009, R.drawable.a3i010);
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
        
        // While recievedState.airBagPart is 0, popOverClick refuses the manual air-bag strength
        // popover.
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
        ProgramManager pm = ProgramManager.getInstance();
        pm.mHandler = mHandler;
       	program_button.setXButtonOnClickListener(new XButtonOnClickListener() {  
       		@Override  
       		public void onClick(View v) {  
 
       		}
       	});         

        
        // Without a Bluetooth adapter, a toast is shown and onCreate ends here. Every button above
        // is already set up, but the shoulder_adjust_view touch blocker below is not installed.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter == null) {
            Toast.makeText(this, getString(R.string.not_available), Toast.LENGTH_SHORT).show();
            return;
        }
        
   		
        
        
        findViewById(R.id.shoulder_adjust_view).setOnTouchListener(new View.OnTouchListener() {  
	        @Override  
	        public boolean onTouch(View v, MotionEvent e) {  
	      	       return true;
	        }   
      	}); 
        
    }

}
