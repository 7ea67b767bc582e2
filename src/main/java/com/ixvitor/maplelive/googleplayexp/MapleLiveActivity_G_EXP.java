/*
 * Runs the game inside one activity and hands each lifecycle, touch, key and dialog event to a
 * MapleLive instance. Around that it adds in-app billing, a license check and push registration.
 * onCreate builds MapleLive, a BillingService bound to this activity and a purchase observer, asks
 * whether billing is supported, and starts the license check. A purchase flows through
 * startPurchase, then onRequestPurchaseResponse, then onPurchaseStateChange. Native code hears the
 * result through Natives.PurchaseCB: code 1 on success, 2 on user cancel and 3 on other failures.
 * The billing service, license checker and MapleLive are released only when onStop sees the
 * activity finishing.
 */
package com.ixvitor.maplelive.googleplayexp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.ixvitor.maplelive.MapleLive;
import com.ixvitor.maplelive.MapleLiveStoreInfo;
import com.ixvitor.maplelive.googleplayexp.BillingService.RequestPurchase;
import com.ixvitor.maplelive.googleplayexp.BillingService.RestoreTransactions;
import com.ixvitor.maplelive.googleplayexp.Consts.PurchaseState;
import com.ixvitor.maplelive.googleplayexp.Consts.ResponseCode;
import com.ixvitor.skyproject.fw.CMThread;
import com.ixvitor.skyproject.jni.Natives;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

public class MapleLiveActivity_G_EXP extends Activity implements MapleLiveStoreInfo 
{
	MapleLive mLive = null;
	
	/**
	 * Application id returned by getAPPIDString.
	 */
	public final static String AID = "com.ixvitor.maplelive.googleplayexp";
	
	// For IAP Google
	public final static String PID[] = { "com.ixvitor.maplelive.googleplayexp.candypack_1", "com.ixvitor.maplelive.googleplayexp.candypack_2", "com.ixvitor.maplelive.googleplayexp.candypack_3", "com.ixvitor.maplelive.googleplayexp.candypack_4", "com.ixvitor.maplelive.googleplayexp.candypack_5", "com.ixvitor.maplelive.googleplayexp.candypack_6" };
	/**
	 * Read as text when a purchase completes and passed to savePurchaseLog with mCandyIndex.
	 * Nothing in this class writes to it.
	 */
	public static StringBuffer TID = new StringBuffer();
	private int mPidIndex;
	/**
	 * Both indexes are set by startPurchase and read later by the observer, so a callback always
	 * uses the most recent request's values.
	 */
	private int mCandyIndex;
	private Handler mHandler;
	/**
	 * Preference key that records a successful transaction restore, so restoreDatabase asks for a
	 * restore only until this flag is stored.
	 */
	private static final String DB_INITIALIZED = "db_initialized";
	private MapleLivePurchaseObserver mMapleLivePurchaseObserver;
	private BillingService mBillingService;
	
	private static class CatalogEntry 
	{
		public String sku;
        public int nameId;
        public Managed managed;

        public CatalogEntry(String sku, int nameId, Managed managed) 
        {
            this.sku = sku;
            this.nameId = nameId;
            this.managed = managed;
        }
    }
	
	private enum Managed { MANAGED, UNMANAGED }
	
	private static final CatalogEntry[] CATALOG = new CatalogEntry[] 
	{
	    new CatalogEntry(PID[0], 0, Managed.UNMANAGED),
	    new CatalogEntry(PID[1], 0, Managed.UNMANAGED),
	    new CatalogEntry(PID[2], 0, Managed.UNMANAGED),
	    new CatalogEntry(PID[3], 0, Managed.UNMANAGED),
	    new CatalogEntry(PID[4], 0, Managed.UNMANAGED),
	};
			
	// For checking license
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	private static final byte[] SALT = new byte[] 
	{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0 
	};
	
	public String getStoreInfoString()
	{
		return "G";
	}
	public String getAPPIDString()
	{
		return AID;
	}
	
	public int getAppTypeVersion()
	{
		return APPTYPEVERSION_FREE;
	}

	/**
	 * Stores both indexes for the later callbacks and requests an in-app purchase of
	 * PID[pidindex]. An index outside 0..5 throws ArrayIndexOutOfBoundsException before any
	 * request is made, and an empty id sends nothing.
	 */
	public void startPurchase(int pidindex, int candyindex)
	{
		mPidIndex = pidindex;
		mCandyIndex = candyindex;

		// 아이템 구입 시작
		if (PID[mPidIndex].length() > 0)
			mBillingService.requestPurchase(PID[mPidIndex], "inapp", null);
	}
	
	/**
	 * Receives billing results through the Handler given to it, and turns them into progress
	 * display and native callbacks.
	 */
	private class MapleLivePurchaseObserver extends PurchaseObserver 
	{
		public MapleLivePurchaseObserver(Handler handler) 
		{
	        super(MapleLiveActivity_G_EXP.this, handler);
	    }

	    @Override
	    public void onBillingSupported(boolean supported, String type) 
	    {
	    	// Transactions are restored only when billing is supported, and restoreDatabase
	    	// further limits this to the first success.
	    	if (supported)
	    		restoreDatabase();
	    }

	    @Override
	    public void onPurchaseStateChange(PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload) 
	    {	
	    	if (purchaseState == PurchaseState.PURCHASED)
	    	{
	    		// Closes the wait display that onRequestPurchaseResponse opened when the request
	    		// was accepted, then logs the purchase.
	    		CMThread.GetInstens().OnCloseNetConnect();
	    		mLive.savePurchaseLog(mCandyIndex, TID.toString());
	    		
	    		// A missing file sends nothing. So does a file shorter than 5 bytes, a length that
	    		// runs past the end, or any other exception, because the catch swallows it.
	    		try
	    		{
					byte m_ReceivereceiptData[] = null;
	
					// The receipt text comes from the stored file IAPRestore, not from the
					// callback arguments.
					m_ReceivereceiptData = MapleLive.m_File.OpenFile("IAPRestore");
	
					if(m_ReceivereceiptData != null)
					{
						ByteBuffer buf = ByteBuffer.allocate(m_ReceivereceiptData.length);
						buf.order(ByteOrder.LITTLE_ENDIAN);
						buf.put(m_ReceivereceiptData);
	
						// The length is a signed little-endian 16-bit value at bytes 3 and 4, and
						// the text starts at byte 5. For example, bytes 3 and 4 of 0x20 0x00 give
						// 32, so bytes 5 to 36 are decoded as EUC-KR.
						int stringnum = buf.getShort(3);
						String Receipt = new String(m_ReceivereceiptData, 5, stringnum, "EUC-KR");
						Natives.PurchaseCB(1, 0, Receipt);
					}
	    		}
	    		catch(Exception e)
	    		{
	    		}
	    	}
	    	else if (purchaseState == PurchaseState.REFUNDED)
	    	{
	    	}
	    	else if (purchaseState == PurchaseState.CANCELED)
	    	{
	    	}
	    }

	    @Override
	    public void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode) 
	    {
	    	if(responseCode == ResponseCode.RESULT_OK)
	    	{
	    		// An accepted request shows a wait display that stays until a PURCHASED state
	    		// closes it.
	    		CMThread.GetInstens().OnOpenNetConnect("Please Wait...");
	    	}
	    	else if(responseCode == ResponseCode.RESULT_USER_CANCELED)
	    	{
	    		Natives.PurchaseCB(2, 0, null);
	    	}
	    	else
	    	{
	    		Natives.PurchaseCB(3, 0, null);
	    	}
	    }

	    @Override
	    public void onRestoreTransactionsResponse(RestoreTransactions request, ResponseCode responseCode) 
	    {
	    	// 결제 내역을 성공적으로 복귀시요청
	        if (responseCode == ResponseCode.RESULT_OK) 
	        {
	            // Writes to the same private preferences that restoreDatabase reads, so later
	            // starts skip the restore.
	            SharedPreferences.Editor edit = getPreferences(MODE_PRIVATE).edit();
	            edit.putBoolean(DB_INITIALIZED, true);
	            edit.commit();
	        }
	    }
	}
	
	private LicenseCheckerCallback mLicenseCheckerCallback;
	private LicenseChecker mChecker;
	
	private class MyLicenseCheckerCallback implements LicenseCheckerCallback 
	{
        public void allow(int reason) 
        {
            if (isFinishing()) 
            {
                // Don't update UI if Activity is finishing.
                return;
            }

        }

        public void dontAllow(int reason) 
        {
            if (isFinishing()) 
            {
                // Don't update UI if Activity is finishing.
                return;
            }
            
            // Clears CMThread.isRun before the dialog appears.
            CMThread.isRun = false;
            
            // 다국어 지원
    		Locale locale = getResources().getConfiguration().locale; 
    		String tmp = new String();
    		String tmp2 = new String();
    		
    		// Picks the button label and message by device language: ko, ja, or English for
    		// anything else.
    		if(locale.getLanguage().equals("ko") == true)
    		{
    			tmp = "확인";
    			tmp2 = "인증 오류로 게임을 종료합니다.";
    		}
    		else if(locale.getLanguage().equals("ja") == true)
    		{
    			tmp = "確認";
    			tmp2 = "認証不具合でゲームを終了します";
    		}
    		else
    		{
    			tmp = "Confirm";
    			tmp2 = "The game will shut down due to a certification error.";
    		}
            
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(MapleLiveActivity_G_EXP.this);

			// Not cancelable, so the button is the only way out, and it dismisses the dialog and
			// finishes the activity.
			alertDialog.setCancelable(false);
			alertDialog.setPositiveButton(tmp,
			new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
					finish();
				}
			});
			
			// The dialog body is the app icon followed by the message, in a horizontal
			// LinearLayout.
			LinearLayout layout = new LinearLayout(MapleLiveActivity_G_EXP.this);
			
			ImageView image = new ImageView(MapleLiveActivity_G_EXP.this);
			image.setImageResource(R.drawable.icon);
			
			TextView text = new TextView(MapleLiveActivity_G_EXP.this);
			text.setText(tmp2);
			
			layout.addView(image);
			layout.addView(text);
			
			alertDialog.setView(layout);
			
			alertDialog.show();
        }

		public void applicationError(int errorCode) 
		{
		}
    }
	
	/**
	 * Reads the DB_INITIALIZED flag from this activity's private preferences and requests a
	 * restore only while the flag is false.
	 */
	private void restoreDatabase() 
	{
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        
        boolean initialized = prefs.getBoolean(DB_INITIALIZED, false);
        if (!initialized) 
        {
            mBillingService.restoreTransactions();
        }
    }
	
	/**
	 * Static and shared by every instance. It is set in onCreate.
	 */
	public static NotificationManager m_NotiManager = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
       super.onCreate(savedInstanceState);
       
       	//.. Setup NotificationManager ..
		m_NotiManager = (NotificationManager)this.getSystemService( Context.NOTIFICATION_SERVICE );
		
		//.. Push Notification ..
		SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(this);
		// A stored registration id skips registration. With none saved, a C2DM REGISTER intent is
		// sent carrying a PendingIntent that identifies this app and the sender id.
		MapleLive.MapleC2DMRegistrationID = data.getString("gcm_registration_id", null);

		if(MapleLive.MapleC2DMRegistrationID == null)
		{
			Intent i = new Intent("com.google.android.c2dm.intent.REGISTER");
			i.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0)); // boilerplate
			i.putExtra("sender", "YOUR_GCM_SENDER_ID");
			startService(i);
		}
       
		// Created before billing and licensing are set up, because their callbacks call into
		// mLive.
		mLive = new MapleLive(this);
		mLive.onCreate(savedInstanceState);
		
        // Setup IAP
        mHandler = new Handler();
        // The Handler is created on the main thread in onCreate, so the observer's callbacks are
        // posted there.
        mMapleLivePurchaseObserver = new MapleLivePurchaseObserver(mHandler);
        mBillingService = new BillingService();
        mBillingService.setContext(this);
        
        // Check if IAP Billing supported
        ResponseHandler.register(mMapleLivePurchaseObserver);
        // The observer is registered before the support check so the answer can reach
        // onBillingSupported.
        mBillingService.checkBillingSupported();
        
        mLicenseCheckerCallback = new MyLicenseCheckerCallback();
        
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
        mChecker = new LicenseChecker(this, new ServerManagedPolicy(this,new AESObfuscator(SALT, getPackageName(), deviceId)),BASE64_PUBLIC_KEY);
        
        // Check if license
        mChecker.checkAccess(mLicenseCheckerCallback);
    }
	
	@Override
	protected void onRestart()
	{
		// Lifecycle steps are logged only when Natives.GetIsCheat() returns true.
		if(Natives.GetIsCheat()) Log.v("MapleLive", "==onRestart");
		
		mLive.onRestart();
		super.onRestart();
	}
	
	@Override
	protected void onStart()
	{
		if(Natives.GetIsCheat()) Log.v("MapleLive", "==onStart");
		
		mLive.onStart();
		// Register with Billing
        ResponseHandler.register(mMapleLivePurchaseObserver);
		// Pairs with ResponseHandler.unregister in onStop, so the observer is re-registered on
		// every start.
		super.onStart();
	}
	
	@Override
	protected void onResume()
	{
		if(Natives.GetIsCheat()) Log.v("MapleLive", "==onResume");
		
		mLive.onResume();
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		if(Natives.GetIsCheat()) Log.v("MapleLive", "==onPause");
		
		mLive.onPause();
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		if(Natives.GetIsCheat()) Log.v("MapleLive", "==onStop");
		
		mLive.onStop();
		// Unregister to Billing
        ResponseHandler.unregister(mMapleLivePurchaseObserver);
		super.onStop();
		
		// Billing, the license checker and MapleLive are released only when the activity is really
		// finishing, not on an ordinary stop.
		if (isFinishing()) 
        {
            mBillingService.unbind();
            mChecker.onDestroy();
            mLive.kill();
        }
	}

	public void onDestroy()
	{
		if(Natives.GetIsCheat()) Log.v("MapleLive", "==onDestroy");
		
		mLive.onDestroy();
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
      super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Every touch goes to mLive, and its return value becomes the activity's answer.
		return mLive.onTouchEvent(event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) 
	{
		// Keys go to mLive first, and only the ones it does not consume fall through to the
		// default handling.
		if(mLive.dispatchKeyEvent(event) == true) return true;
		
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		mLive.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
    protected Dialog onCreateDialog(int id) 
    {
		// Dialog ids are resolved entirely by mLive.
		return mLive.onCreateDialog(id);
	}	
}
