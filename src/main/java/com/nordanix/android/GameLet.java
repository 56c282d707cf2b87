/*
 * Hosts the game's Android activity. It reads cached native properties, optionally validates a
 * license, links the native library over JNI, and then either starts the game view or first shows
 * a plain GL view. Work posted from other threads returns through two handlers bound to the main
 * thread: one starts the game or shows the resource download view, and one turns ad event codes
 * into ad states. Lifecycle callbacks forward pause, resume and destroy to native code through
 * GluJNI.systemEvent, guarded by nativeNotReady and the suspended and destroyed flags so each
 * notice is sent once per transition. Orientation readings, a persisted launch counter and a
 * background analytics POST to the AA_URL property complete the flow.
 */
package com.nordanix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.nordanix.android.skob2.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Activity and orientation listener in one object. The static instance field points at the most
 * recently created activity, and onAccuracyChanged, onSensorChanged and onDestroy read their flags
 * through instance rather than through this.
 */
public class GameLet extends Activity implements SensorEventListener {

    public static final boolean   ONLY_PROCESS_MENU_AND_BACK_KEYS = true;

    public static final boolean   USE_ACCELEROMETER               = true;

    public static final String    SDCARD_RESOURCE_FILE_LOCATION   = "/sdcard/glu/skob2";
    public static final String    LIBRARY                         = "/data/data/com.nordanix.android.skob2/lib/libskob2V2.so";
    public static final String    LIBRARY_FREE                    = "/data/data/com.nordanix.android.skob2_free/lib/libskob2V2.so";
    public static final String    LIBRARY_LOWEND                  = "/data/data/com.nordanix.android.skob2/lib/libskob2r.so";
    public static final String    LIBRARY_FREE_V1                 = "/data/data/com.nordanix.android.skob2_free/lib/libskob2.so";
    public static final String    LIBRARY_V1                      = "/data/data/com.nordanix.android.skob2/lib/libskob2.so";

    public static final int       GL_DEPTH_SIZE                   = 0;
    public static final int       GL_STENCIL_SIZE                 = 0;
    public static final String    DOWNLOAD_STATUS_FILENAME        = "dlstatus.dat";
    public static final String    UPGRADE_STATUS_FILENAME         = "upgradeStatus.dat";
    public static final String    TEMP_FILENAME                   = "skob2_temp";
    public static final String    NATIVE_PROPERTIES_FILENAME      = "properties.dat";
    public static final String    ADS_CHANNEL                     = "ADS_CHANNEL_ID";
    public static final String    ADS_APP_NAME                    = "Super KO Boxing 2";
    public static final int       CHOICE_NOT_NOW                  = 0;
    public static final int       CHOICE_NEVER                    = 1;
    public static final int       CHOICE_YES                      = 2;
    public static final String[]  ADS_GAME_SPECIFIC_KEYWORDS      = {};

    public static final String UPGRADE_URL       = "Glu-Demo-URL";
    public static final String MORE_GAMES_URL    = "Glu-Upsell-URL";
    public static final String MORE_GAMES_ENABLED    = "Glu-Upsell-Enabled";    
    public static final String RES_FILE_URL_PROPERTY_KEY = "Glu-Res-File-URL";
    public static final String AA_URL = "Glu-AA-URL";

    /**
     * Count of game-view launches, read from and written to aa.dat in the local save directory.
     * createSurfaceView increments it once per call, and submitAnalytics sends it as the session
     * id.
     */
    private static int numLaunches;

    // Handler message types:
    public static final int HANDLER_MESSAGE_START_GAME   = 1;
    public static final int HANDLER_MESSAGE_LOAD_RESOURCES   = 2;

    // Ad event types:   
    public static final int AD_EVENT_HIDE           = 1;
    public static final int AD_EVENT_SHOW_SMALL     = 2;
    public static final int AD_EVENT_SHOW_LARGE     = 3;
    
    static {
        System.loadLibrary("glujni");
    }

    public static boolean supportsAtitcCompression = false;
    public static boolean extensionsQueried = false;
    public static boolean recreateContext = false;
    /**
     * Dialog id stored by sendMsg and read later by dialogRun when that runnable runs on the
     * handler's thread.
     */
    int ID;
    
    boolean vcastDemoEnabled = false;
    boolean vcastFailed = false;

    public static int lastUpgradeChoice = 0;
    public static int numTimesAskedForUpgrade = 0;
    
    // Instance reference
    public static GameLet instance = null;
    // Status
    public boolean m_JNIinit = false;
    /**
     * Set by queueDestroy. Once true, nativeNotReady reports true, so sensor, pause and resume
     * forwarding stop.
     */
    public boolean m_destroyQueued = false;

    // GLSurfaceView reference
    public GluView gameView = null;
    public ResFileDownloadView initialMenuView = null;
    
    /**
     * destroyedFromAndroid is set when onDestroy tells native code to shut down, and
     * destroyedFromNative when native code reports it has gone. Either one blocks a second
     * shutdown notice in onDestroy.
     */
    public boolean destroyedFromAndroid = false;
    public boolean destroyedFromNative = false;
    /**
     * Tracks whether native code was told of a pause. onPause only sets it when it is false and
     * onResume only clears it when it is true, so their events alternate and never repeat twice in
     * a row.
     */
    public boolean m_nativeSuspended = false;
    
    /**
     * Set by makeJNILink when the first-version resource file exists. onCreate reads it afterwards
     * to decide whether the upgrade-status gate applies.
     */
    public static boolean buildV1 = false;
    
    // properties
    public Hashtable<String, String> m_nativeProperties = null;
    
    /**
     * Language code chosen by getDeviceLocale, stored when loadGame runs.
     */
    public static String m_locale = null;

    public static boolean m_doScale = true;
    public static int m_realWidth = -1;
    public static int m_realHeight = -1;

    //##########################################################
    //# Handlers
    //#
    //##########################################################

    /** We will post messages to this handler from different threads.
     * Each message has a different action code. Currently,
     * HANDLER_MESSAGE_START_GAME tells this handler to call loadGame().
     * HANDLER_MESSAGE_LOAD_RESOURCES tells this handler to load the resource download view. */
    public Handler m_startGameHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Runs on the thread whose looper the handler was bound to at construction, which for
            // an activity field initializer is the main thread, so the view changes below happen
            // on the UI thread. Codes other than the two handled are ignored.
            if(msg.what == HANDLER_MESSAGE_START_GAME) {
                loadGame();
            } else if (msg.what == HANDLER_MESSAGE_LOAD_RESOURCES) {
                loadResourceMenu();
            }
        }
        
    };

    /** We will post messages to this handler from different threads.
     * Each message is an ad event code. */
    public Handler m_adStateFromGameHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The message code itself is the ad event. onAdEvent maps it to an ad state and logs
            // unknown codes.
            onAdEvent(msg.what);
        }
        
    };

    public String getDeviceLocale()
    {
        // Worked cases: language pt with country BR gives ptbr, pt with country PT stays pt, and
        // en with any country gives en. The country is only consulted for Portuguese.
        String locale = Locale.getDefault().getLanguage().toLowerCase();
        if(locale.equals("pt"))
        {
            if(Locale.getDefault().getCountry().toLowerCase().equals("br"))
                locale = "ptbr";
        }
        Debug.log("Locale found: " + locale + "   country=" + Locale.getDefault().getCountry());
        return locale;
    }
    
    public void loadGame()
    {
        new DeviceSound();
        Debug.printPathFiles(this);
        m_locale = getDeviceLocale();
        
        Window window = getWindow();

        // Fullscreen is set here, before createSurfaceView sets the content view.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        createSurfaceView();
    }

    public void createSurfaceView() {
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        
        // The layout must be set before findViewById can find the game view; the display size read
        // above is used only to size the ads.
        setContentView(R.layout.gameview);
        gameView = findViewById(R.id.gameview);
        
        GluAds.createAdSpec(display.getWidth(), display.getHeight());
        
        GluAds.createGameViewAds();
        
        GluOpenFeint.initialize();
        
        gameView.init();
        gameView.requestFocus();
        
        // Load, increment and save happen before analytics so that the session id sent matches the
        // stored count. For example, a stored 3 becomes 4, is written back and is sent as
        // sessionId 4. A missing or unreadable file starts the count at 0, so that launch sends 1.
        loadNumLaunches();
        numLaunches++;
        saveNumLaunches();
        // submitAnalytics reads gameView inside its thread, so it must follow the gameView
        // assignment above.
        submitAnalytics();
    }
    
    public void loadExtensionsView() {
    	// Shows a bare GL surface driven by ClearRenderer as the whole content view. gameView is
    	// not assigned on this path.
    	GLSurfaceView glView = new GLSurfaceView(this);
        glView.setRenderer(new ClearRenderer());
    	setContentView(glView);
    }
    
    public void loadResourceMenu()
    {
        // Same order as createSurfaceView: layout first, then the view lookup, then ads sized to
        // the display, then init with the same width and height.
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        
        setContentView(R.layout.resourceview);
        
        initialMenuView = findViewById(R.id.resview);
        
        GluAds.createAdSpec(display.getWidth(), display.getHeight());
        GluAds.createAds(display.getWidth(), display.getHeight());
        
        initialMenuView.init(display.getWidth(), display.getHeight());
        initialMenuView.requestFocus();
        Debug.log("showing resoure view");
    }
    
    // Call before applying lowend check
	public void makeJNILink () {
    	// Determine which library to load
		String libName = LIBRARY;
    	// Choosing the first-version library also sets buildV1. The native link receives it as 1
    	// or 0, and onCreate checks it afterwards.
    	if(ResFileDownloadView.resourceFileV1Exists()) {
    		buildV1 = true;
    		libName = LIBRARY_V1;
    	}
    	// The library path goes to native code as bytes. Any nonzero result aborts the activity
    	// with an exception carrying that code.
    	int res = GluJNI.initJNILinkJ(GluUtil.stringToByteArray(libName), buildV1 ? 1 : 0);
    	if(res != 0) {
    		throw new RuntimeException("JNI link failed: " + res);
    	}
	}

    private static boolean xperia_verified = false;
    private static boolean is_xperia = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only devices matched by isXperia have their navigation state forwarded on a
        // configuration change.
        if(isXperia()) {
            checkConfig(newConfig);
        }
    }

    public static boolean isXperia() {
        // The result is computed once from Build.MANUFACTURER and Build.DEVICE and cached in the
        // two static flags for later calls.
        if(!xperia_verified) {
            is_xperia = Build.MANUFACTURER.equals("Sony Ericsson") && Build.DEVICE.startsWith("R800");
            xperia_verified = true;
        }
        return is_xperia;
    }

    @SuppressWarnings("rawtypes")
    public static void checkConfig(Configuration c) {
        if(isXperia()) {
            int navHidden = 0;
            // navigationHidden is read by reflection. If that fails, navHidden stays 0, the
            // undefined value, which matches neither branch, so no key event is sent.
            try {
                Class conf = Class.forName("android.content.res.Configuration");
                Field navh = conf.getDeclaredField("navigationHidden");
                navHidden = navh.getInt(c);
            } catch(Throwable t) {}

            // Hidden navigation reports a release to native code, and shown navigation reports a
            // press, of the same key code.
            if(navHidden == Configuration.NAVIGATIONHIDDEN_YES) {
                GluJNI.keyReleased(-1337);
            } else if(navHidden == Configuration.NAVIGATIONHIDDEN_NO) {
                GluJNI.keyPressed(-1337);
            }
        }
    }
    
    //##########################################################
    //# Activity lifecycle methods
    //#
    //#
    //##########################################################

    @Override
    public void onCreate(Bundle inState) {
        Debug.log("~~ onCreate");

        super.onCreate(inState);
        // instance must be set early because vcastValidator and onDestroy read properties and
        // flags through it.
        instance = this;
        
        // Moves save files from the old save location, if any:
        fixDirectoryPaths();
        GluUtil.createRandomizer();

        // Window features must be requested before any content view is set, which happens only
        // later in this flow.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Cached properties:
        GluUtil.copyPropertiesFileToCache();
        // Properties come from the cached copy made on the previous line, so that copy must happen
        // first.
        m_nativeProperties = GluUtil.getNativeProperties();
        
        // Resource key check:
        if(m_nativeProperties == null || m_nativeProperties.get(RES_FILE_URL_PROPERTY_KEY) == null) {
            // Without the resource URL key, the activity fails at once with a RuntimeException.
            throw new RuntimeException("Critical key: " + RES_FILE_URL_PROPERTY_KEY + " missing!");
        } else {
        	Debug.log("Resource URL: " + m_nativeProperties.get(RES_FILE_URL_PROPERTY_KEY));
        }
        
        // Validation runs only when the property is exactly the string true. A failed validation
        // returns before the JNI link, leaving the dialog posted by sendMsg to end the app.
        if (m_nativeProperties.containsKey("Glu-VCAST-Enabled") && m_nativeProperties.get("Glu-VCAST-Enabled").contentEquals("true"))
    	{
        	vcastValidator();
        	if(vcastFailed)
        		return; 
    	}        
        // Ready to open JNI link:
        makeJNILink();
        
        isLowEndBuildRequired();

        // Upgrade-status gate for a first-version build with saved status. CHOICE_NEVER always
        // goes straight to startGame, and CHOICE_NOT_NOW does so unless the counter is 0. For
        // example, from a stored 1, launches see 1, 2, 3 and 4 here and increment each time; the
        // fifth launch sees 0 and takes the else path.
        if (buildV1 && GluUtil.loadUpgradeStatus() &&
            (lastUpgradeChoice == CHOICE_NEVER ||
             (lastUpgradeChoice == CHOICE_NOT_NOW &&
              numTimesAskedForUpgrade % 5 != 0))) {
            incrementTimesAskedForUpgrade();
            GluUtil.saveUpgradeStatus();
            startGame();
        } else {
        	// Every other case shows the plain GL view rather than starting the game here.
        	loadExtensionsView();
        }
    }
    
    public static void saveNumLaunches()
    {
        String filename = GluUtil.getLocalSaveDirectory() + "aa.dat";
        // The file is opened without append, so it holds only the one int written.
        try (DataOutputStream dos = new DataOutputStream(new FileOutputStream(new File(filename), false))) {
            dos.writeInt(numLaunches);
        } catch(Exception ex) {
            Debug.log("Error saving upgrade status: " + ex);
        }
    }

    public static boolean loadNumLaunches()
    {
        String filename = GluUtil.getLocalSaveDirectory() + "aa.dat";
        File f = new File(filename);
        // A missing file and a read failure both reset the count to 0 and return false. Only a
        // successful read of an int returns true.
        if(!f.exists()) {
            // No stored data;
            numLaunches = 0;
            Debug.log("no exising prompt count");
            return false;
        } else {
            try (DataInputStream dis = new DataInputStream(new FileInputStream(f))) {
                numLaunches = dis.readInt();
                return true;
            } catch(Exception e) {
                numLaunches = 0;
                Debug.log("exception");
                return false;
            }
        }
    }
    
    
    public void submitAnalytics() {
        // The request is built and posted on a new background thread so the network call does not
        // block the UI thread. Any exception inside is caught and dropped, so an analytics failure
        // does not reach the game.
        new Thread() {
            @Override
            public void run() {
                try {
                    // Build AA request:

                    String uniqueIdentifier = Settings.Secure.getString(
                            gameView.getContext().getContentResolver(),
                            Settings.Secure.ANDROID_ID); 
                    String hardwareVersion = Build.DEVICE;
                    String deviceName = Build.MODEL;
                    String platformVersion = Build.VERSION.RELEASE;
                    String countryCode = Locale.getDefault().getCountry().toLowerCase();
                    String languageCode = Locale.getDefault().getLanguage().toLowerCase();
                    String packageName = gameView.getContext().getPackageName();
                    // This takes the last package segment. Example: com.nordanix.android.skob2 gives
                    // skob2.
                    String gameCode = packageName.substring(packageName.lastIndexOf(".")+1);

                    String gameSkuVersion = gameView.getContext().getPackageManager().getPackageInfo(packageName, 0).versionName;

                    // numLaunches is read when the thread runs, after createSurfaceView has saved
                    // the incremented value.
                    String sessionId = "" + numLaunches;
                    String eventCategoryId = "1";
                    String eventTimezone = TimeZone.getDefault().getID();
                    String eventDatetime = "" + System.currentTimeMillis();
                    String eventTypeId = "1";
                    String eventValue = "0";

                    String imessage = "\"class\":\"com.nordanix.server.aa.message.Identity\", "+
                                      "\"uniqueIdentifier\":\""+uniqueIdentifier+"\", "+
                                      "\"platformCode\":\"android\", "+
                                      "\"deviceName\":\""+deviceName+"\", "+
                                      "\"hardwareVersion\":\""+hardwareVersion+"\", "+
                                      "\"platformVersion\":\""+platformVersion+"\", "+
                                      "\"countryCode\":\""+countryCode+"\", "+
                                      "\"languageCode\":\""+languageCode+"\"";
                    String emessage = "\"class\":\"com.nordanix.server.aa.message.Event\", "+
                                      "\"gameCode\":\""+gameCode+"\", "+
                                      "\"platformCode\":\"android\", "+
                                      "\"gameSkuVersion\":\""+gameSkuVersion+"\", "+
                                      "\"sessionId\":"+sessionId+", "+
                                      "\"eventCategoryId\":"+eventCategoryId+", "+
                                      "\"eventTimezone\":\""+eventTimezone+"\", "+
                                      "\"eventDatetime\":"+eventDatetime+", "+
                                      "\"eventTypeId\":"+eventTypeId+", "+
                                      "\"eventValue\":"+eventValue+"";                

                    // The body is a payload array of two messages, each wrapped with version 1:
                    // sequence 1 holds the identity fields and sequence 2 the event fields.
                    String json = "{\"payload\":["+
                                              "{\"version\":1,\"sequenceId\":1,\"message\":{"+imessage+"}"+
                                              "},"+
                                              "{"+
                                              "\"version\":1,"+
                                              "\"sequenceId\":2,"+
                                              "\"message\":{"+emessage+"}"+
                                              "}"+
                                              "]}";

                    // Build headers:
                    byte[] outData = json.getBytes("UTF-8");

                    String[][] reqprops = new String[3][];
                    // Content-Length is the UTF-8 byte count rather than the string length, so
                    // multi-byte characters in values are counted correctly.
                    reqprops[0] = new String[] { "Content-Length", String.valueOf(outData.length) };
                    reqprops[1] = new String[] { "Content-Type", "application/json" };
                    reqprops[2] = new String[] { "Connection", "close" };

                    
                    // POST data to AA:
                    DeviceHttpConnection.makeHttpPostRequest(instance.m_nativeProperties.get(AA_URL), reqprops, outData, false);
                } catch(Exception e) {}
            }
        }.start();
    }

    private void getAccelerometer() {
        Debug.log("Registering sensor listeners...");
        SensorManager sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        // Orientation readings are requested at game rate. registerListener returns false when the
        // sensor cannot be registered, and that case is only logged.
        boolean accelSupported = sensorManager.registerListener(this,
                                                                sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                                                                SensorManager.SENSOR_DELAY_GAME);

        if(!accelSupported) {
            Debug.log("Failed to register listener for ORIENTATION.");
        }
    }

    private void releaseAccelerometer() {
        Debug.log("unRegistering sensor listeners...");
        SensorManager sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        // Removes this listener from all sensors it was registered for.
        sensorManager.unregisterListener(this);

        Debug.log("unregistered listener for ORIENTATION.");
    }

    private void isLowEndBuildRequired() {
    	// Devices whose Build.DEVICE contains bahamas get low-end mode set in native code.
    	if (Build.DEVICE.contains("bahamas")) {
    		GluJNI.setLowEndBuild();
    	}
    }

    public void startGame() {
        // Only posts a message, so this can be called from any thread; loadGame runs later on the
        // handler's thread.
        m_startGameHandler.sendEmptyMessage(HANDLER_MESSAGE_START_GAME);
    }
    
    public void showResView() {
    	// HANDLER_MESSAGE_LOAD_RESOURCES shows the resource download view on the handler's thread.
    	m_startGameHandler.sendEmptyMessage(HANDLER_MESSAGE_LOAD_RESOURCES);
    }

    public void onAdEvent(int event) {
        // Called from the ad handler and directly from onResume, so in both cases it runs on the
        // main thread.
        if(event == AD_EVENT_HIDE) {
            GluAds.setAdState(GluAds.ADSTATE_NONE);
        } else if(event == AD_EVENT_SHOW_SMALL) {
            GluAds.setAdState(GluAds.ADSTATE_AD_SMALL);
        } else if(event == AD_EVENT_SHOW_LARGE) {
            GluAds.setAdState(GluAds.ADSTATE_AD_LARGE);
        } else {
            Debug.log("Invalid ad event received.");
        }
    }

    @Override
    public void onStart() {
        Debug.log("~~ onStart");
        super.onStart();
    }

    @Override
    public void onPause() {
        Debug.log("~~ onPause");
        super.onPause();

        // Sensor updates stop on every pause, even before native code is ready.
        if(USE_ACCELEROMETER) {
            releaseAccelerometer();
        }

        // Native code hears of the pause only when it is ready and not already suspended. Setting
        // the flag here makes a second onPause send nothing.
        if(!nativeNotReady() && !m_nativeSuspended) {
            m_nativeSuspended = true;
            GluJNI.systemEvent(1);
            // Invoke the surface view's onPause if already exists:
            if(gameView != null) {
                gameView.onPause();
            }
        }
    }

    @Override
    public void onResume() {
        Debug.log("~~ onResume");

        super.onResume();
        // Registration happens on every resume, before the readiness check, matching the
        // unconditional release in onPause.
        getAccelerometer();

        // Only a pause that was actually forwarded is undone here: the ad is hidden, the flag is
        // cleared and native code is notified before the game view resumes.
        if(!nativeNotReady() && m_nativeSuspended) {
        	// Hide the ad when coming back to the application.
        	onAdEvent(AD_EVENT_HIDE);
            m_nativeSuspended = false;
            getAccelerometer();
            GluJNI.systemEvent(2);
            if(gameView != null) {
                gameView.onResume();
            }
        }
    }

    @Override
    public void onDestroy() {
        Debug.log("~~ onDestroy");

        if(USE_ACCELEROMETER) {
            releaseAccelerometer();
        }

        // Download resume status is saved on every destroy, whatever state native code is in.
        GluUtil.saveDownloadResumeStatus();
        // Shutdown is forwarded at most once. It needs a completed JNI init, and setting
        // destroyedFromAndroid first both marks the notice as sent and makes nativeNotReady true
        // for any later callback.
        if(instance.m_JNIinit && 
        		 !destroyedFromNative && !destroyedFromAndroid) {
            destroyedFromAndroid = true;
            GluJNI.systemEvent(3);
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        Debug.log("~~ onStop");
        super.onStop();
    }

    @Override
    public void onRestart() {
        Debug.log("~~ onRestart");

        super.onRestart();
    }

    
    //##########################################################
    //# SensorEventListener
    //#
    //#
    //##########################################################

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Can be safely ignored
        if(instance.nativeNotReady()) return;
    }

    public void onSensorChanged(SensorEvent event) {
        // Sensor events are dropped until native code is ready, and again after any destroy or
        // queued destroy.
        if(instance.nativeNotReady()) return;
        final int sensorType = event.sensor.getType();
        final float[] values = event.values;

        if(sensorType == Sensor.TYPE_ORIENTATION) {
            int nativeX, nativeY, nativeZ;

            float roll = values[2];
            // When the pitch magnitude exceeds 90, roll is mirrored about plus or minus 90. With
            // pitch 120 and roll 30, roll becomes 180 minus 30, or 150; with roll -30 it becomes
            // -90 minus 60, or -150.
            if(Math.abs(values[1]) > 90) {
                if(values[2] < 0) {
                    roll = -90 - (values[2] + 90);
                } else {
                    roll = 180 - values[2];
                }
            }
            // Roll and pitch are divided by 180, so plus or minus 180 degrees maps to plus or
            // minus 1 before the fixed-point conversion; a roll of 150 gives about 0.833. Z is
            // always reported as 0.
            nativeX = GluUtil.floatToFixed(roll / 180);
            nativeY = GluUtil.floatToFixed(values[1] / 180);
            nativeZ = 0;
            
            GluJNI.reportAccelerometerPosition(nativeX, nativeY, nativeZ);
        }
    }

    public void onNativeDestroyed() {
        Debug.log("~~ onNativeDestroyed");
        // Setting the flag before finish keeps onDestroy from sending the shutdown event back to
        // native code that has already stopped.
        destroyedFromNative = true;
        finishApp();
    }

    public void queueDestroy() {
        Debug.log("~~ queueDestroy");
        // Only marks the destroy; nothing here finishes the activity.
        this.m_destroyQueued = true;
    }

    public void finishApp() {
        
        Debug.log("finishApp() called");
        finish();
    }

    public boolean nativeNotReady() {
        // True while JNI is not initialised, or once any destroy path has started. Sensor,
        // accuracy, pause and resume forwarding all check this first.
        return (m_destroyQueued || destroyedFromNative || destroyedFromAndroid ||
        		 !m_JNIinit);
    }
    
    public boolean nativeSuspended()
    {
        return this.m_nativeSuspended;
    }
    
    public void moreGamesLaunch()
    {
        // A missing property yields null, which platformRequest ignores.
        platformRequest(instance.m_nativeProperties.get(MORE_GAMES_URL));
    }
    
    public void upgradeLaunch()
    {
        platformRequest(instance.m_nativeProperties.get(UPGRADE_URL));
    }
    
    public void platformRequest(String url) {
        // A null URL does nothing. A URL no app can open raises an exception that is only logged.
        // FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task.
        if(url != null) {
            Debug.log("calling platorm request");
            try {
                Uri uri = Uri.parse(url);
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } catch(Exception e) {
                Debug.log(""+e);
            }
        }
    }

    public void fixDirectoryPaths() {
        File oldDir = new File(GluUtil.getOldLocalSaveDirectory());
        File newDir = new File(GluUtil.getLocalSaveDirectory());

        Debug.log("Save dir: " + GluUtil.getLocalSaveDirectory());
        // If the new save directory is missing, nothing is moved and the old files stay where they
        // are.
        if(!newDir.exists()) {
            Debug.log("Serious error: Cannot create a local save directory!");
        } else {
            File[] files = oldDir.listFiles();
            if(files == null) {
                // No old save directory, as on a fresh install: nothing to move.
                return;
            }
            if(files.length> 0) {
                Debug.log("Old location for save files found. Moving...");
            }
            for(int i = 0; i < files.length; i++) {
                // Subdirectories are skipped. Files ending in .big are deleted without copying.
                // Other files are copied under the same relative name and removed from the old
                // place only when the copy succeeds, so a failed copy is tried again on the next
                // onCreate.
                if(!files[i].isDirectory()) {
                    // Delete resource files:
                    if (files[i].getAbsolutePath().endsWith(".big")) {
                        files[i].delete();
                    } else {
                        String relativeFilename = GluUtil.getRelativeFilename(files[i].getAbsolutePath());
                        if(GluUtil.copyFile(files[i],
                                new File(GluUtil.filePathWithEnder(GluUtil.getLocalSaveDirectory()) + relativeFilename))) {
                            // Delete old file if successfully copied:
                            files[i].delete();
                        } else {
                            Debug.log(relativeFilename + " copy failed somehow...");
                        }
                    }
                }
            }
        }
    }
    public static void incrementTimesAskedForUpgrade() {
        // The counter wraps, so 4 plus 1 gives 0; a value that starts between 0 and 4 stays in
        // that range.
        numTimesAskedForUpgrade = (numTimesAskedForUpgrade + 1) % 5;
    }
    
    public Dialog dialog;
    /**
     * Posted by sendMsg. showDialog calls onCreateDialog for the stored ID, and the activity
     * reuses the created dialog on later calls with the same id.
     */
    private Runnable dialogRun = new Runnable() {
		public void run() {
			showDialog(ID);
		}
	};
    
    @Override protected Dialog onCreateDialog(int id) {
    	
		// Any earlier dialog is dismissed before a new one is built and stored in the dialog
		// field.
		if(dialog != null)
		{
			dialog.dismiss();
		}
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	String error;
    	// Ids 50 and 51 get fixed messages. Any other id, such as a validation status of 2, is
    	// shown as an error code.
    	switch (id) {
    	
    	case 50: //Application not purchased or purchase expired.
   		error = "You have not purchased this application\tor purchase period has expired. Launch V Cast Apps client to purchase.\nApplication will now exit ";
 		break;	
    	case 51: //Application unsupported for this device or not available in catalog
       	error = "This item is not available for your device or no longer available in the V Cast Apps catalog.\nApplication will now exit";
   		break;
    	default:    		
    		error = "Error occurred while validating license.\nErrorCode: " + id;

        }
        
    	// Pressing Ok finishes the activity, whatever the message was.
    	builder.setPositiveButton( "Ok" ,
        	       new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int id) {
                	       finishApp();
                 }
     });
   
        builder.setMessage(error);
        dialog = builder.create();
        return dialog;
    }
    
    
   public void sendMsg(int id) {
    	
	  ID = id;
	  // Posting to the main-thread handler lets this be called from any thread. ID is written
	  // first so that dialogRun reads the new value.
	  m_startGameHandler.post(dialogRun);
		
	}
    
    private void vcastValidator() {
    	
    	String vcastKeyword = "";

    	// When the keyword property is absent, the validator receives an empty keyword.
    	if (instance.m_nativeProperties.containsKey("Glu-VCAST-Keyword"))
    		vcastKeyword = instance.m_nativeProperties.get("Glu-VCAST-Keyword");
    	GluVCAST gluVCAST = new GluVCAST(vcastKeyword, this);
    	int status = gluVCAST.validateLicense();
    	// Status 0 leaves the demo flag off, and 1 adds Glu-Demo-Enabled true to the native
    	// properties. Any other value marks failure and shows a dialog that uses the status as its
    	// id.
    	if(status == 0)
    	{
    		vcastDemoEnabled = false;
    	}  
    	else if (status == 1)
    	{
    		instance.m_nativeProperties.put("Glu-Demo-Enabled", "true");
    	}
    	else
    	{
    		vcastFailed = true;
    		sendMsg(status);
    	}
    }
}
