/*
 * Bridges Java and the native MapleLive library. A static initializer loads the library, and the
 * native declarations expose init, render, lifecycle, input and other entry points. The static
 * Java methods let the native side reach Android services, and most of them forward one-to-one to
 * the CMThread or ViewController singletons or to static members of MapleLive, so those must be
 * ready before native code calls in. The audio helpers read the shared MapleLive.m_AudioMgr and
 * skip their work while it is null, and getNetState needs MapleLive.mActivity to be set.
 */
package com.ixvitor.skyproject.jni;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Debug;

import com.ixvitor.maplelive.MapleLive;
import com.ixvitor.maplelive.views.ViewController;
import com.ixvitor.skyproject.fw.CMResReader;
import com.ixvitor.skyproject.fw.CMThread;

import java.io.IOException;

public class Natives {
	public static final String TAG = "MapleLive";
	public static final int EV_KEYDOWN       = 0;
	public static final int EV_KEYUP         = 1;
	public static final int EV_TOUCH_PRESS   = 2;
	public static final int EV_TOUCH_RELEASE = 3;
	public static final int EV_TOUCH_MOVE    = 4;
	
	static {
		// The library is loaded once, when the class is first initialized, so every native method
		// below depends on this block having run without error.
		try {						 
		    System.loadLibrary("MapleLive"); 
		} catch(Exception e) {
			System.out.print("eeeeeee : " + e.getMessage());
		}
	}
	
	private static EventListener m_Lister;
	public static void setListener(EventListener l) {
		m_Lister = l;
	}

	/**
	 * Private static members such as these helpers can still be called from native code through
	 * JNI, since JNI does not apply Java access modifiers.
	 */
	private static long GetCurrentTime() { return System.currentTimeMillis(); }
	private static boolean existsInAsset(String fileName) { return CMResReader.exists(fileName); }
	private static boolean existsInSDCard(String fileName) { return CMResReader.existsInSDCard(fileName); }


	/**
	 * These forwarding methods look up CMThread's instance on each call instead of caching it, so
	 * they act on whatever instance GetInstens returns at that moment.
	 */
	public static void OnDestroy() { CMThread.GetInstens().OnDestroyActivity(); }
	public static void OnSetTimer(int time) { CMThread.GetInstens().OnSetTimer(time); }
	/**
	 * The byte array from CMThread is returned as is, and mode is passed through without being
	 * checked here.
	 */
	public static byte[] OnLoadFile(String name, int mode) { return CMThread.GetInstens().OnLoadFile(name,mode); }
	public static void OnSaveFile(String name,byte[] data) { CMThread.GetInstens().OnSaveFile(name,data); }
	
	private static long OnGetAvailableSpace() { return CMThread.GetInstens().OnGetAvailableSpace(); }
	private static void MakeDir(String Name) { CMThread.GetInstens().MakeDir(Name); }
	private static void SaveFileInDir(String Name,String filename,byte[] data) { CMThread.GetInstens().SaveFileInDir(Name,filename,data); }
	private static void removeFileInDir(String Name) { CMThread.GetInstens().removeFileInDir(Name); }
	private int[] getFilesInDir(String Name) { return CMThread.GetInstens().getFilesInDir(Name); }

	private static String getStoreInfo() {
		return "";
	}
	
	/**
	 * Forwards only when isLoop is true and the audio manager exists. A call with isLoop false, or
	 * one made before m_AudioMgr is set, does nothing, while IOException and state errors from the
	 * manager propagate to the caller.
	 */
	private static void startSound(int when, boolean isLoop, boolean isAsset) throws IllegalArgumentException, IllegalStateException, IOException {
		if (isLoop && MapleLive.m_AudioMgr != null) {			
			MapleLive.m_AudioMgr.startSound(when, isAsset);
		}
	}
	
	/**
	 * Uses the same gate as startSound, but the manager also receives MapleLive.mActivity, so that
	 * field should be set whenever this forwards.
	 */
	private static void startMusic(int when, boolean isLoop, boolean isAsset) throws IllegalArgumentException, IllegalStateException, IOException {
		if (isLoop && MapleLive.m_AudioMgr != null) {
			MapleLive.m_AudioMgr.startMusic(MapleLive.mActivity, when, isAsset);
		}
	}
	
	private static void stopSound() {		
		if (MapleLive.m_AudioMgr != null)
			MapleLive.m_AudioMgr.stopSound();
	}
	
	private static void reloadSound() {
		// Starts true and is cleared by a model match below, which skips the whole reload.
		boolean bload = true;
		
		// devices listed in m_SoundDiffModel keep their loaded sounds
		for ( int i = 0; i < MapleLive.m_SoundDiffModel.length ; i++ ) {
			// equals is called on m_DeviceModel, so that field must be non-null, and the first
			// match ends the scan.
			if ( MapleLive.m_DeviceModel.equals(MapleLive.m_SoundDiffModel[i] ) ) {
				bload = false;
				break;
			}
		}
		
		if ( bload && MapleLive.m_AudioMgr != null ) {
			// Releases the old sounds, resumes, then sizes the tag array. The size adds the .ogg
			// and .mp3 counts from the assets sound folder and from the files area; for example, 3
			// + 1 + 2 + 0 gives 6 tags.
			MapleLive.m_AudioMgr.releaseSounds();
			MapleLive.m_AudioMgr.resumeSound();
			MapleLive.m_AudioMgr.makeTagsArray(MapleLive.m_File.GetAssetsNumberExtensionInDir("sound", ".ogg") + MapleLive.m_File.GetFilesNumberExtensionInDir(".ogg") + MapleLive.m_File.GetAssetsNumberExtensionInDir("sound", ".mp3") + MapleLive.m_File.GetFilesNumberExtensionInDir(".mp3") );
		}
	}
	
	private static void playVibrate() {
		if (MapleLive.m_AudioMgr != null)
		 MapleLive.m_AudioMgr.playVibrate();
	}
	
	private static void OnOpenProgressbar(int pos,int color) { CMThread.GetInstens().OnOpenProgressbar(pos,color); }
	private static void OnCloseProgressbar() { CMThread.GetInstens().OnCloseProgressbar(); }
	private static void OnOpenInfo(String number) { CMThread.GetInstens().OnOpenInfo(number); }
	private static void OnOpenHelp(String number) { CMThread.GetInstens().OnOpenHelp(number); }
	private static void OnOpenNetConnect(String caption) { CMThread.GetInstens().OnOpenNetConnect(caption); }
	private static void OnCloseNetConnect() { CMThread.GetInstens().OnCloseNetConnect(); }
	private static void OnOpenPurchase(int Pid,int el) { CMThread.GetInstens().OnOpenPurchase(Pid,el); }

	
	public static String[] getRunProcessInfo() {
		return CMThread.GetInstens().OnGetRunProcessInfo();
	}
	
	/**
	 * The text field, text view and clause view helpers below are direct pass-throughs to
	 * ViewController's instance, with arguments unchanged.
	 */
	public static void setTextField(int inx, int iny, int inWidth, int inHeight, boolean mxNumPad, int fontSize, int color, boolean mxTextConstraint) {
		ViewController.GetInstens().setTextField(inx, iny, inWidth, inHeight, mxNumPad, fontSize, color, mxTextConstraint);
	}
	
	public static void setTextFieldText(String str) {
		ViewController.GetInstens().setTextFieldText(str);
	}
	
	public static void hidingTextField( boolean mxHiding ) {
		ViewController.GetInstens().hidingTextField(mxHiding);
	}
	
	public static void resignTextFieldKeyboard() {
		ViewController.GetInstens().resignTextFieldKeyboard();
	}	
	
	public static void removeTextField() {
		ViewController.GetInstens().removeTextField();
	}
	
	public static void setTextView(int inx, int iny, int inWidth, int inHeight, int fontSize, int color) {
		ViewController.GetInstens().setTextView(inx, iny, inWidth, inHeight, fontSize, color);
	}
	
	public static void setTextViewText(String str) {
		ViewController.GetInstens().setTextViewText(str);
	}
	
	public static void setLengthViewPos(int inx, int iny, int inWidth, int inHeight) {
		ViewController.GetInstens().setLengthViewPos(inx, iny, inWidth, inHeight);
	}
	
	public static void hidingTextView( boolean mxHiding ) {
		ViewController.GetInstens().hidingTextView(mxHiding);
	}
	
	public static void resignTextViewKeyboard() {
		ViewController.GetInstens().resignTextViewKeyboard();
	}	
	
	public static void removeTextView() {
		ViewController.GetInstens().removeTextView();
	}
	
	public static void setClauseView(int id, int inx, int iny, int inWidth, int inHeight) {
		ViewController.GetInstens().setClauseView(id, inx, iny, inWidth, inHeight);
	}
	
	public static void removeClauseView(int id) {
		ViewController.GetInstens().removeClauseView(id);
	}
	
	public static void callWebpage( String url ) {
		ViewController.GetInstens().CallWebPage(url);
	}
	
	public static void callDialog( String country_code, String title, String msg, String id) {
		ViewController.GetInstens().CallDialog(country_code, title, msg, id);
	}
	
	public static void callHttpCheatProcess() {
		MapleLive.callHttpCheatThread();
	}
	
	
	
	public static void callAdenAppHttp() {
		MapleLive.callAdenAppHttpThread();
	}	
	
	
	public static int getNativeAllocSize() {
		
		// Debug reports native heap bytes as a long, and the cast keeps only the low 32 bits, so a
		// heap above Integer.MAX_VALUE bytes would come back wrapped.
		return (int)Debug.getNativeHeapAllocatedSize();
		
	}
	public static boolean getNetState() {

		// The connectivity service is read from MapleLive.mActivity, which must be non-null when
		// this runs.
		ConnectivityManager cm = null;
		NetworkInfo ni = null;
		/*wifi state*/
		cm = (ConnectivityManager)MapleLive.mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getNetworkInfo returns null when the device lacks that network type, hence the null
		// checks. A connected wifi link or a connected mobile link alone is enough to return true.
		ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean isWifiConn = ni != null && ni.isConnected();

		/*mobile state*/
		ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean isMobileConn = ni != null && ni.isConnected();

		return isWifiConn || isMobileConn;
	}
	
	/**
	 * The HTTP, device and database helpers below forward straight to static methods of MapleLive,
	 * with arguments and results unchanged.
	 */
	public static void HttpConnection(String url) {
		MapleLive.ConnectHttpUrl(url);
	}
	
	public static int GetHttpRequestState() {
		return MapleLive.GetHttpRequestState();
	} 
	
	public static byte[] GetHttpRequestRcvBuf() {
		return MapleLive.GetHttpRequestRcvBuf();
	} 
	
	public static String GetRealDeviceMacAddress() {
			return MapleLive.GetRealDeviceMacAddress();
		}
	
	public static void FileSaveDB(String tablename, byte[] data)
	{
		MapleLive.FileSaveDB(tablename, data);
	}
	public static int FileExistsDB(String tablename)
	{
		return MapleLive.FileExistsDB(tablename);		
	}
	public static byte[] FileLoadDB(String tablename)
	{
		return MapleLive.FileLoadDB(tablename);
	}
	
	public static int isNickNameRegularExpressionSearch(String str)
	{
		return MapleLive.isNickNameRegularExpressionSearch(str);
	}
	
	public static void addWebView( String idx) {
		ViewController.GetInstens().addWebView(idx);
	}
	
	public static void setCharacterList() {
		ViewController.GetInstens().setCharacterList();
	}
	
	public static void RemoveCharacterListview() {
		ViewController.GetInstens().RemoveCharacterListview();
	}
	
	public static void HidingCharacterListView( boolean hidden ) {
		ViewController.GetInstens().HidingCharacterListView(hidden);
	}
	
	public static void UpdateMainMenuCharaterListViewBuyFlag( byte[] isBuyArray, int count ) {
		ViewController.GetInstens().UpdateMainMenuCharacterBuyFlag(isBuyArray, count);
	}
	
	public static void SetEnableSelectCharacterView() {
		ViewController.GetInstens().EnableSelectScrollView();
	}
	
	/**
	 * Declares the same seventeen operations that the forwarding methods above call on CMThread's
	 * instance, with matching parameters and return types.
	 */
	public interface EventListener
	{
		public long OnGetAvailableSpace();
		public void MakeDir(String dirname);
		public void removeFileInDir(String dirname);
		public void SaveFileInDir(String dirname,String filename,byte[] data);
		public int[] getFilesInDir(String dirname);
		public void OnSetTimer(int nTime);
		public byte[] OnLoadFile(String filename, int mode);
		public void OnSaveFile(String filename,byte[] data);
		public void OnDestroyActivity();
		public void OnOpenProgressbar(int pos,int color);
		public void OnCloseProgressbar();
		public void OnOpenInfo(String number);
		public void OnOpenHelp(String number);
		public void OnOpenNetConnect(String caption);
		public void OnCloseNetConnect();
		public void OnOpenPurchase(int Pid,int el);
		public String[] OnGetRunProcessInfo();
	}

	public static final int PCB_SUCCESS = 1;
	public static final int PCB_CANCLE = 2;
	public static final int PCB_ERROR = 3;
	public static final int PCB_OLLEH_PW_ERROR = 4;
	
	/**
	 * JNI binds these declarations to functions in the library loaded above, and calling one after
	 * a failed load throws UnsatisfiedLinkError.
	 */
	public static native int  UseMemory();
	public static native void Init(String[] cmds);
	public static native void Render_Init();
	public static native void Render_Resize(int w, int h, boolean rotate);
	public static native void Render();
	public static native void StartGame(String[] info);
	public static native void StopRender();
	public static native void nativePause();
	public static native void nativeResume();
	
	public static native void PurchaseCB(int pid,int el,String txid);
	public static native void CandyCheck();
	public static native void DialogCB(int button);
	public static native void HelpCB(int button);
	public static native void CurrentCharacterCB(int button);
	public static native void SelectCharacterCB(int button);
	
	public static native int  GetBuildVersion();
	public static native void SetHttpCheatProcess(String[] params);

	public static native void OnEvent(int eventid,int x,int y,int p);

	public static native void SetRegistrationID(String registrationID);

	public static native boolean GetIsDebugInfo();
	public static native boolean GetIsCheat();
	public static native boolean GetIsTestServer();
	public static native boolean GetIsEditMacAddress();
	
	public static native void IsUseKeyboard(boolean isuse);
	public static native void SendTextFieldText(String str);
	public static native void SendTextViewText(String str);
	
	public static native void ClosedClauseView();
	public static native void CloseWebView();
	
}
