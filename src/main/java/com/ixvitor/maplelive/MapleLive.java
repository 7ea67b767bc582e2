/*
 * Glue between a host Activity and a native game engine. onCreate sets up a fullscreen landscape
 * window, shared singletons, the GL surface view, a daemon main thread and sound, then passes
 * device info to Natives.Init. Later lifecycle callbacks pause and resume that thread and the
 * sounds. Touch and key input goes to the view controller while it shows a view, and to Natives
 * otherwise. Static helpers give native code HTTP requests, a blob store in SQLite, an encoded
 * purchase record and nickname checks. Almost all state is static, so it outlives a single
 * Activity, and the static DB methods need onCreate to have run first.
 */
package com.ixvitor.maplelive;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ixvitor.maplelive.googleplayexp.R;
import com.ixvitor.maplelive.views.DebugView;
import com.ixvitor.maplelive.views.ViewController;
import com.ixvitor.skyproject.fw.CMAudioManager;
import com.ixvitor.skyproject.fw.CMFile;
import com.ixvitor.skyproject.fw.CMHttpUrlConnection;
import com.ixvitor.skyproject.fw.CMIME;
import com.ixvitor.skyproject.fw.CMResReader;
import com.ixvitor.skyproject.fw.CMThread;
import com.ixvitor.skyproject.fw.CMUtil;
import com.ixvitor.skyproject.jni.Natives;
import com.ixvitor.skyproject.opengl.OpenGLRenderer;
import com.ixvitor.skyproject.opengl.OpenGLSurfaceView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lifecycle methods are called by the owning Activity, which must also implement
 * MapleLiveStoreInfo for the store and app-id getters to work.
 */
@TargetApi(9)
public class MapleLive {
	public static final String TAG = "MapleLive";
	public static final boolean ARM_TEST = true;

	/**
	 * Store identifiers; they are not read anywhere in this class.
	 */
	public static final int STORE_T = 0;
	public static final int STORE_OLLEH = 1;
	public static final int STORE_OZ = 2;
	
	public static final int MAPLE_LIVE_NOTI_NUM = 555;
	public static final String MapleC2DMSender = "YOUR_C2DM_SENDER_ID";
	public static String MapleC2DMRegistrationID = null;
	
	
	public static OpenGLRenderer m_GLRenderer;
	public static OpenGLSurfaceView m_GLSurfaceView;
	
	public static Activity mActivity;
	
	public static ViewController m_ViewController;

	public static CMThread m_MainThread;
	public static CMIME m_Ime;
	public static CMResReader m_Reader;
	public static CMFile m_File;
	public static CMAudioManager m_AudioMgr;
	static WorldDBHelper mHelper;

	public static LinearLayout.LayoutParams params = null;

	public static int m_ScreenWidth = 0;
	public static int m_ScreenHeight = 0;

	private static boolean m_bGameStarted = false;
	public static String m_DeviceModel = null;

	/**
	 * On these Build.MODEL values the sound tag array is never built, and sound release and resume
	 * are skipped on pause and resume.
	 */
	public static String[] m_SoundDiffModel ={"SHW-M250S","SHW-M250K","SHW-M250L","LG-SU760","LG-F180S","IM-A840S"};

	/**
	 * Set by the first onPause, so the resume-only work in onResume is skipped on the resume that
	 * follows creation.
	 */
	private boolean m_bPausedResume = false;
	private boolean m_bDestroyEnd = false;

	public static CMHttpUrlConnection httpConn = new CMHttpUrlConnection();
	
	/**
	 * Only created when Natives.GetIsDebugInfo() is true; the MENU key handling relies on that
	 * same flag before touching it.
	 */
	public DebugView mDebugView = null;

	public MapleLive(Activity activity) {
		mActivity = activity;
		
	}

	/**
	 * Built without an explicit Looper, so it uses the thread that constructs this object.
	 * Messages go first to the view controller, and only those it does not handle reach the
	 * default handler.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(!m_ViewController.handleMessage(msg))
				super.handleMessage(msg);
		}
	};

	/**
	 * The order matters: the view controller gets the GL view before setContentView, and
	 * gl_container can only be found after it. The device info given to Natives.Init may block on
	 * Wi-Fi, and mHelper, which the static DB methods need, is created last.
	 */
	public void onCreate(final Bundle savedInstanceState) {

		mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		Display dis = ((WindowManager)mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		m_ScreenWidth = dis.getWidth();
		m_ScreenHeight = dis.getHeight();
		
		// Exception case to prevent inversion of screen size
		if(m_ScreenWidth < m_ScreenHeight) {
			m_ScreenWidth = dis.getHeight();
			m_ScreenHeight = dis.getWidth();
		}

		// The statics outlive the Activity. Once the game has started, the rest of initialisation
		// is skipped: the new Activity finishes unless the GL view is already in its layout.
		if(m_bGameStarted) {
			// Already running: keep the existing GL view if it is still attached
			FrameLayout container = (FrameLayout)mActivity.findViewById(R.id.gl_container);
			if(container != null) {
				for(int i=0;i<container.getChildCount();i++) {
					View view = container.getChildAt(i);
					if(view.getClass() == OpenGLSurfaceView.class) {
						return;
					}
				}
			}
			
			if(Natives.GetIsCheat()) {
				Log.v(MapleLive.TAG, "재시작 오류류");
			}
			mActivity.finish();
			return;
		}
		m_Reader = CMResReader.GetInstens();
		m_Reader.init(mActivity);
		
		m_File = CMFile.GetInstens();
		m_File.init(mActivity);
		
		m_Ime = CMIME.GetInstens();

		if(m_GLSurfaceView == null) {
			m_GLSurfaceView = new OpenGLSurfaceView(mActivity);
		}
		
		m_ViewController = ViewController.GetInstens();
		m_ViewController.Init(mActivity,m_GLSurfaceView,mHandler,this);
		
		mActivity.setContentView(R.layout.main);
		
		// The thread is created and started once per process as a daemon. A later onCreate only
		// re-inits it with the new Activity and GL view.
		if(m_MainThread == null) {
			m_MainThread = CMThread.GetInstens();
			m_MainThread.setDaemon(true);
			m_MainThread.init(mActivity, m_GLSurfaceView);
			m_MainThread.setTime(10L);
			m_MainThread.start();
		} else {
			m_MainThread.init(mActivity, m_GLSurfaceView);
		}

		m_bGameStarted = true;
		
		m_DeviceModel = Build.MODEL;
		if(Natives.GetIsCheat()) {
			Log.v(TAG, "m_DeviceModel : " + m_DeviceModel);
		}
		
		if(m_AudioMgr == null) {
			m_AudioMgr = CMAudioManager.getInstance(mActivity);
		}
		
		boolean isSoundDiff = false;
		
		for(int i=0;i<m_SoundDiffModel.length;i++){
			if(m_DeviceModel.equals(m_SoundDiffModel[i])) {
				isSoundDiff = true;
				break;
			}
		}

		// The tag array is sized by the count of .ogg and .mp3 files in the "sound" assets folder
		// plus those in the files directory; for example 10 + 2 + 3 + 0 gives 15.
		if(!isSoundDiff) {
			m_AudioMgr.makeTagsArray(
					m_File.GetAssetsNumberExtensionInDir("sound", ".ogg")+
					m_File.GetFilesNumberExtensionInDir(".ogg")+
					m_File.GetAssetsNumberExtensionInDir("sound", ".mp3")+
					m_File.GetFilesNumberExtensionInDir(".mp3")
			);
		}

		mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		FrameLayout container = (FrameLayout)mActivity.findViewById(R.id.gl_container);

		// Add the GL surface view
		container.addView(m_GLSurfaceView);

		m_ViewController.setParent(container);
		m_ViewController.SetOnFade();
		
		if(Natives.GetIsCheat()) {
			Log.v(TAG, "m_ScreenWidth : " + m_ScreenWidth + " m_ScreenHeight : " + m_ScreenHeight);
		}
		// Centers the progress bar by offsetting 36 pixels from the middle; on 1280x720 it lands
		// at (604, 324).
		m_ViewController.SetOnProgressbar(m_ScreenWidth/2 - 36, m_ScreenHeight/2 - 36);
		
		if(Natives.GetIsDebugInfo()) {
			mDebugView = new DebugView(mActivity,m_ScreenWidth,m_ScreenHeight);
			mDebugView.setVisibility(View.VISIBLE);
			mActivity.addContentView(mDebugView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		
		m_Ime.setIME();
		m_Ime.bringToFrontIME();

		// GetDeviceInfo runs on this thread, so a first start with Wi-Fi off can hold onCreate for
		// up to about five seconds.
		Natives.Init(GetDeviceInfo());
		
		mHelper = new WorldDBHelper(mActivity);
		
	}

	/**
	 * Runs on its own named thread so the caller is not blocked. Only an HTTP 200 response is
	 * passed on; any exception is logged only when the cheat flag is set.
	 */
	public static void callHttpCheatThread() {
		try {
			
			new Thread(new Runnable() {
				@Override
				public void run() {
						String mAddr = "http://maplelive.example/cheat.txt";//Server get FileTxt
						
						StringBuilder html = new StringBuilder();
						HttpURLConnection conn = null;
						try {
							URL url = new URL(mAddr);
							conn = (HttpURLConnection) url.openConnection();
							if(conn != null) {
								conn.setConnectTimeout(5000);
								conn.setUseCaches(false);
								if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
									BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
									while(true){
										String line = br.readLine();
												if(line == null) break;
												// Each line gets a ':' appended and the text is
												// split on ':' afterwards. Lines "x","y" become
												// "x:y:" and then ["x","y"]; a line that itself
												// contains ':' is split further, and trailing empty
												// pieces are dropped by split.
												html.append(line+":");
									}
									br.close();
									Natives.SetHttpCheatProcess(html.toString().split(":"));								}
							}
							}catch (Exception  e)
							{
								if(Natives.GetIsCheat()) {
									Log.v(TAG,"==== HttpCheatThread exception ===" + e.getMessage());
							}																										
						} finally {
							// Also on a failed read, so the connection is not left open.
							if(conn != null)
								conn.disconnect();
						}
					}
			},"HttpCheatThread").start();
		} catch (Exception e) {
			if(Natives.GetIsCheat()) {
				Log.v(TAG, "==== callHttpCheatThread exception " + e.getMessage());
			}																																			
		}
	}
	
	
	/**
	 * Sends one GET with the stored MAC address appended. The response code is read only so that
	 * the request completes, and every failure is silently dropped.
	 */
	public static void callAdenAppHttpThread() {
		try {
		new Thread(new Runnable() {
		
			@Override
			public void run() {
				try {
					final String macName = "macaddress_id";
					String Addr = "http://service.sponsorpay.com/installs?appid=YOUR_APP_ID&mac_address="; // Aden App Server Http
					String macAddr=null;
					SharedPreferences shrdPref1 = PreferenceManager.getDefaultSharedPreferences(mActivity);
					if(shrdPref1.getString(macName,null) != null) {
						macAddr = shrdPref1.getString(macName,null);
					}
					// When getDeviceID has not yet stored a value, the address is sent with an
					// empty MAC.
					macAddr = (macAddr ==null)?"":macAddr;
						Addr+=macAddr;
							URL url = new URL(Addr);
							HttpURLConnection conn = (HttpURLConnection) url.openConnection();
							if(conn != null) {
								conn.setConnectTimeout(5000);
								conn.setUseCaches(false);
								conn.getResponseCode();
								conn.disconnect();
							}
					}catch (Exception  e) {							
					}
				}
				},"AdenAppThread").start();
		}catch (Exception e) {
		}
								
	}
	
	
	public void onRestart() {
	}

	public void onStart() {
	}

	public void onResume() {

		// m_MainThread is always set by onCreate, so onResume must not run before it.
		m_MainThread.resumeThread();

		if(m_bPausedResume) {
			boolean isSoundDiff = false;
			
			for(int i=0;i<m_SoundDiffModel.length;i++){
				if(m_DeviceModel.equals(m_SoundDiffModel[i])) {
					isSoundDiff = true;
					break;
				}
			}
			
			if(!isSoundDiff) {
				m_AudioMgr.resumeSound();
			}

			m_ViewController.SetIngFade();
			m_ViewController.SetOnFade();
			
			// Dialogs are removed first so that the keyboard shown again afterwards is not left
			// behind them.
			if(m_Ime.IsUseKeyboard) {
				m_ViewController.removeMaxDialog();
				m_ViewController.removeUnsupportLangDialog();
				Timer timer = new Timer();
				// The keyboard is shown 150 ms later, on the Timer's own thread, which then ends.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						m_Ime.showKeyboard();
						timer.cancel();
					}
				},150);
			}
		}
	}

	/**
	 * Pairs with onResume: the thread is paused and sounds are released here, and resumed there.
	 */
	public void onPause() {
		m_bPausedResume = true;

		m_MainThread.pauseThread();

		boolean isSoundDiff = false;
		
		for(int i=0;i<m_SoundDiffModel.length;i++){
			if(m_DeviceModel.equals(m_SoundDiffModel[i])) {
				isSoundDiff = true;
				break;
			}
		}
		
		if(!isSoundDiff) {
			// Releasing here is why onResume calls resumeSound, on the same set of models.
			m_AudioMgr.releaseSounds();
		}
	}

	public void onStop() {
	}

	public void onDestroy() {
		kill();
	}

	/**
	 * The order is: clear the app cache, recycle the view tree from the decor view, then ask the
	 * system to stop this package's background processes. restartPackage is used below API 8 and
	 * killBackgroundProcesses otherwise.
	 */
	public void kill() {
		if(Natives.GetIsCheat()) {
			Log.v(TAG, "kill");
		}
		
		m_File.clearApplicationCache(null);
		CMUtil.recursiveRecycle(mActivity.getWindow().getDecorView());
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			((ActivityManager)mActivity.getSystemService(Context.ACTIVITY_SERVICE)).restartPackage(mActivity.getPackageName());
		} else {
			((ActivityManager)mActivity.getSystemService(Context.ACTIVITY_SERVICE)).killBackgroundProcesses(mActivity.getPackageName());
		}
	}

	/**
	 * The value is cached in default preferences under macaddress_id. Only the first lookup reads
	 * Wi-Fi, and later calls return the stored string. When the edit flag is set and mac.txt can
	 * be read, its bytes are returned as a string with the platform charset and nothing is stored.
	 */
	public String getDeviceID() {
		final String macName = "macaddress_id";
		String uuid = null;
		
		if(Natives.GetIsEditMacAddress()) {
			byte[] macdata = CMResReader.getFromSDCard("mac.txt");
			if(macdata != null) {
				Log.v(TAG,"***Edit mac : " + new String(macdata));
				return new String(macdata);
			}
		}

		SharedPreferences shrdPref1 = PreferenceManager.getDefaultSharedPreferences(mActivity);
		// The key is looked up twice; the second read is the value kept.
		if(shrdPref1.getString(macName,null) != null) {
			uuid = shrdPref1.getString(macName,null);
		} else {
			WifiManager wm = (WifiManager)mActivity.getSystemService(Context.WIFI_SERVICE);
			boolean enabled = wm.isWifiEnabled();
			
			// The MAC address is read with Wi-Fi on, so turn it on briefly if it is off.
			if(enabled == false) {
				wm.setWifiEnabled(true);

				// This blocks the calling thread, re-requesting Wi-Fi until a MAC is readable or
				// 5 seconds have passed (Wi-Fi may not come on, as in airplane mode).
				// Wi-Fi is then switched back off so its prior state is restored.
				long giveUp = SystemClock.elapsedRealtime() + 5000;
				while(SystemClock.elapsedRealtime() < giveUp) {
					if(wm.isWifiEnabled() == true && wm.getConnectionInfo().getMacAddress() != null) {
						break;
					}
					wm.setWifiEnabled(true);
				}
				uuid = wm.getConnectionInfo().getMacAddress();
				wm.setWifiEnabled(false);
			} else {
				uuid = wm.getConnectionInfo().getMacAddress();
			}

			// Whatever was read, even null, is written with commit(), which writes synchronously
			// before returning.
			SharedPreferences shrdPref = PreferenceManager.getDefaultSharedPreferences(mActivity);
			SharedPreferences.Editor editor = shrdPref.edit();
			editor.putString(macName,uuid);
			editor.commit();
		}
		return uuid;
	}

	/**
	 * Same read as getDeviceID, including the blocking Wi-Fi wait of up to five seconds, but the
	 * result is never cached or stored.
	 */
	public static String GetRealDeviceMacAddress() {		String macAddress;
		if(Natives.GetIsEditMacAddress()) {
			byte[] macdata = CMResReader.getFromSDCard("mac.txt");
			if(macdata != null) {
				Log.v(TAG, "***Edit mac : " + new String(macdata));
				return new String(macdata);
			}
		}

		WifiManager wm = (WifiManager)mActivity.getSystemService(Context.WIFI_SERVICE);
		boolean enabled = wm.isWifiEnabled();


		if(enabled == false) {
			wm.setWifiEnabled(true);
			long giveUp = SystemClock.elapsedRealtime() + 5000;
			while (SystemClock.elapsedRealtime() < giveUp) {
				if (wm.isWifiEnabled() == true && wm.getConnectionInfo().getMacAddress() != null) {
					break;
				}
				wm.setWifiEnabled(true);
			}

			macAddress = wm.getConnectionInfo().getMacAddress();
			wm.setWifiEnabled(false);

			return macAddress;
		}else {
			macAddress = wm.getConnectionInfo().getMacAddress();
			return macAddress;
		}
	}

	/**
	 * The order of the 11 entries is what Natives.Init receives: 0 is the MAC, 1 and 2 the locale
	 * country and language, then model, push registration id, build id, SDK string, app id, app
	 * name, package name and store info.
	 */
	private String[] GetDeviceInfo() {
		String[] configs = new String[11];

		configs[0] = getDeviceID();// MAC
		Locale locale = mActivity.getResources().getConfiguration().locale;
		configs[1] = locale.getCountry();
		configs[2] = locale.getLanguage();
		configs[3] = Build.MODEL;
		// Unset registration ids are passed as an empty string, not null.
		configs[4] = (MapleC2DMRegistrationID == null)?"":MapleC2DMRegistrationID;
		configs[5] = Build.ID;
		configs[6] = Build.VERSION.SDK;
		configs[7] = GetAppID();
		configs[8] = mActivity.getString(R.string.app_name);
		configs[9] = mActivity.getPackageName();
		configs[10] = GetStoreInfo();
		return configs;
	}

	/**
	 * The cast throws ClassCastException if the Activity does not implement MapleLiveStoreInfo;
	 * the same holds for the two getters below.
	 */
	public static String GetStoreInfo() {	return ((MapleLiveStoreInfo)mActivity).getStoreInfoString();	}

	public String GetAppID() {	return ((MapleLiveStoreInfo)mActivity).getAPPIDString();	}
	
	public static int GetAppTypeVersion() {	return ((MapleLiveStoreInfo)mActivity).getAppTypeVersion();}

	/**
	 * Touches reach native code only while the view controller shows no view of its own. The
	 * method always returns true, so every touch is consumed either way.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if(!m_ViewController.isView())
		{
			int pointerIndex = 0;
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_POINTER_DOWN:
				// With multiple pointers the action packs the pointer index into its upper bits;
				// for action 0x0105 the masked action is 5 (POINTER_DOWN) and the index is 1.
				pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
				Natives.OnEvent(Natives.EV_TOUCH_PRESS,
					(int)event.getX(pointerIndex),(int)event.getY(pointerIndex), event.getPointerId(pointerIndex));
				break;
			case MotionEvent.ACTION_POINTER_UP:
				pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
				Natives.OnEvent(Natives.EV_TOUCH_RELEASE,
					(int)event.getX(pointerIndex),(int)event.getY(pointerIndex), event.getPointerId(pointerIndex));
				break;
			case MotionEvent.ACTION_MOVE:
				// One move event carries every pointer that is down; each is reported.
				for(pointerIndex = 0; pointerIndex < event.getPointerCount(); pointerIndex++)
					Natives.OnEvent(Natives.EV_TOUCH_MOVE,
						(int)event.getX(pointerIndex),(int)event.getY(pointerIndex), event.getPointerId(pointerIndex));
				break;
			// The first finger uses pointer index 0, which is the initial value of pointerIndex.
			case MotionEvent.ACTION_DOWN:
				Natives.OnEvent(Natives.EV_TOUCH_PRESS,
					(int)event.getX(pointerIndex),(int)event.getY(pointerIndex), event.getPointerId(pointerIndex));
				break;
			case MotionEvent.ACTION_UP:
				Natives.OnEvent(Natives.EV_TOUCH_RELEASE,
					(int)event.getX(pointerIndex),(int)event.getY(pointerIndex), event.getPointerId(pointerIndex));
				break;
			}
		}
		return true;
	}

	/**
	 * While a view is shown, every key event goes to it. Otherwise only key-down MENU and BACK are
	 * consumed, and all other keys, and every key-up, return false to the default handling.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(m_ViewController.isView())
		{
			m_ViewController.dispatchKeyEvent(event);
			return true;
		}
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN :
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_MENU :
				if(Natives.GetIsDebugInfo()) {
					if(mDebugView.getVisibility() == View.VISIBLE) {
						mDebugView.setVisibility(View.GONE);
					} else {
						mDebugView.setVisibility(View.VISIBLE);
					}
				}
				return true;
			case KeyEvent.KEYCODE_BACK :
				// BACK is not passed to the Activity; native code receives it as a key event with
				// code 21.
				Natives.OnEvent(Natives.EV_KEYDOWN, 21, 0, 0);
				return true;
			}
		}
		return false;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		m_ViewController.onActivityResult(requestCode, resultCode, data);
	}

	public Dialog onCreateDialog(int id)
	{
		return m_ViewController.onCreateDialog(id);
	}

	/**
	 * The record is little-endian: a short of value 1, the index truncated to one byte, a short
	 * with the tid's EUC-KR byte length, then those bytes. For tid "AB12" that is 2+1+2+4 = 9
	 * bytes. The record is saved as the file IAPRestore, and an unsupported charset returns
	 * without saving.
	 */
	public void savePurchaseLog(int index,String tid) {

		byte[] tidbytes = null;
		try {
			tidbytes = tid.getBytes("EUC-KR");
		} catch (UnsupportedEncodingException e) {
			return;
		}

		int size = 2 + 1 + 2 + tidbytes.length;

		ByteBuffer buf = ByteBuffer.allocate(size);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.putShort((short) 1);
		buf.put((byte)index);
		buf.putShort((short)tidbytes.length);
		buf.put(tidbytes, 0, tidbytes.length);

		m_File.SaveFile("IAPRestore", buf.array());
	}

	/**
	 * All three methods share the single static httpConn, so the state and buffer returned are
	 * those of the most recent Connect.
	 */
	public static void ConnectHttpUrl(String url) {
		httpConn.Connect(url);
	}
	public static int GetHttpRequestState() {
		return httpConn.GetRequestState();
	}

	public static byte[] GetHttpRequestRcvBuf() {
		return httpConn.GetRequestBuf();
	}

	
	/**
	 * The table is created on first use. If any row already holds a blob, the row with _id 1 is
	 * updated; otherwise a row is inserted. Both connections, the cursor and the helper are closed
	 * before returning.
	 */
	public static void FileSaveDB(String tablename ,byte[] data) {
		ContentValues row = new ContentValues();
		SQLiteDatabase dbr = mHelper.getReadableDatabase();
		SQLiteDatabase dbw = mHelper.getWritableDatabase();
		byte[] resultbyte=null;
		try {
			
			String create_table= "CREATE TABLE IF NOT EXISTS "+tablename+" ( _id Integer Primary key Autoincrement, " +
			"savedata BLOB);";
			dbw.execSQL(create_table);
		} catch(SQLiteException e) {
			Log.v(TAG, "에러메시지는 : " + e.getMessage());
		}
		String sql = "select savedata from "+tablename;
		Cursor cursor = dbr.rawQuery(sql, null);
		// Only the last row's blob is kept; the loop serves only to tell "no rows" from "has
		// rows".
		while (cursor.moveToNext()) {
			resultbyte = cursor.getBlob(0);
		}
		if(resultbyte==null){
			
			row.put("savedata", data);
			dbw.insert(tablename, null, row);
		}else{
			
			row.put("savedata", data);
			dbw.update(tablename,row , "_id = 1", null);
		}
		dbr.close();
		dbw.close();
		cursor.close();
		mHelper.close();
		
	}
	/**
	 * Returns 1 only when the table exists and the last row's blob is non-null and not empty. A
	 * missing table, no rows, a null blob or an empty blob all give 0.
	 */
	public static int FileExistsDB(String tablename) {
		int ret = 0;
		SQLiteDatabase db = mHelper.getReadableDatabase();
		String querysql = "SELECT name FROM sqlite_master WHERE type='table' AND name = ?" ;
		Cursor cursor = db.rawQuery(querysql, new String[] { tablename });
		if(cursor.getCount() != 0) ret = 1;
		if(ret == 1){
			String sql = "select savedata from "+tablename;
			Cursor cursortwo = db.rawQuery(sql, null);
			byte[] resultbyte=null;

			while (cursortwo.moveToNext()) {
				resultbyte = cursortwo.getBlob(0);
			}
			if(resultbyte==null) {
				cursor.close();
				cursortwo.close();
				db.close();
				mHelper.close();
				return 0;
			} else if(resultbyte.length == 0) {
				cursor.close();
				cursortwo.close();
				db.close();
				mHelper.close();
				return 0;
			} else {
				cursor.close();
				cursortwo.close();
				db.close();
				mHelper.close();
				return 1;
			}
		} else {
			cursor.close();
			db.close();
			mHelper.close();
		}
		return ret;
	}
	/**
	 * Returns the blob of the last row read, or null when the table has no rows.
	 */
	public static byte[] FileLoadDB(String tablename) {

		byte[] resultbyte=null;
		SQLiteDatabase db = mHelper.getReadableDatabase();
		String sql = "select savedata from "+tablename;
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			resultbyte = cursor.getBlob(0);
		}
		cursor.close();
		db.close();
		mHelper.close();
		return resultbyte;
	}
	// Returns 0 if the nickname passes, 1 if it has disallowed characters, 2 if it is longer than 10 bytes in UTF-8
	public static int isNickNameRegularExpressionSearch(String nickName) {
		  // Starts at 1 so that any disallowed character, or a failed encoding, falls through to
		  // the "invalid characters" result.
		  int result = 1;
		  // Matches any character that is not a Hangul syllable, ASCII letter or digit; "a b"
		  // fails on the space.
		  final String pattern = "[^가-힣a-zA-Z0-9]";
		  Pattern patt = Pattern.compile(pattern);
		  Matcher matcher = patt.matcher(nickName);
		  boolean patterncheck = matcher.find();
		  if(patterncheck == false) {
			try {
				  byte[] nickNameByteSaze =nickName.getBytes("UTF-8");
				  // A Hangul syllable takes 3 bytes in UTF-8, so three give 9 bytes and pass,
				  // while four give 12 and return 2. An empty name passes with 0.
				  if (nickNameByteSaze.length <=10) {
					result = 0;
				} else {
					result = 2;
				}
			} catch (UnsupportedEncodingException e) {
			}
		  }  
		  return result;
	}


}
