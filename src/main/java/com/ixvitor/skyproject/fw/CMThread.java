/*
 * Drives the render loop on its own thread and acts as the Java-side event listener for native
 * code. Each pass requests a frame, optionally refreshes debug info, releases sounds on listed
 * device models, then sleeps for the rest of the frame budget set through setTime. pauseThread and
 * resumeThread toggle the shared isWait flag and park or wake the loop on this object's monitor.
 * init must be called before start, because the loop and handlers use the stored activity, view
 * and controllers; the remaining handlers forward file, storage and popup requests to CMFile,
 * CMResReader and ViewController.
 */
package com.ixvitor.skyproject.fw;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.ixvitor.maplelive.MapleLive;
import com.ixvitor.maplelive.views.ViewController;
import com.ixvitor.skyproject.jni.Natives;
import com.ixvitor.skyproject.opengl.OpenGLSurfaceView;

import java.util.List;

public class CMThread extends Thread implements Natives.EventListener{

    private static CMThread mThreadIstens;
    /**
     * Static, so clearing it ends the loop of the single instance after its current pass.
     */
    public static boolean isRun = true;
    public static boolean isWait = false;
    
    long m_PrevTime;
	/**
	 * Frame budget in milliseconds.
	 */
	long m_Sleeptime;
	
	public final String TAG = "MapleLive";
	
	Activity mActivity = null;
	CMFile mFile = null;
	CMResReader mResMgs = null;
	OpenGLSurfaceView mView = null;
	ViewController mViewController = null;

	public static CMThread GetInstens() {
		if (mThreadIstens == null) {
			mThreadIstens = new CMThread();

		  }
		return mThreadIstens;
	}

	public void init(Activity activity, OpenGLSurfaceView view){
		mActivity = activity;
		mView = view;
		mFile = CMFile.GetInstens();
		mResMgs = CMResReader.  GetInstens();
		mViewController = ViewController.GetInstens();
	}
	
	public void setTime(long sleeptime) {
			m_Sleeptime =  sleeptime;
	}
	
	@Override
    public void run() {
		
		while (isRun) {
			m_PrevTime = System.currentTimeMillis();
			try {
				mView.requestRender();
				
				if(Natives.GetIsDebugInfo())
					mViewController.UpdateDebugInfo();
				
				boolean isSoundDiff = false;
				// Scans the model list on every frame; a match enables the releaseSounds call with
				// the current time.
				for(int i=0;i<MapleLive.m_SoundDiffModel.length; i++){
					if(MapleLive.m_DeviceModel.equals(MapleLive.m_SoundDiffModel[i])){
						isSoundDiff = true; break;
					}
				}
				
				if(isSoundDiff)
				MapleLive.m_AudioMgr.releaseSounds(System.currentTimeMillis());
					    
				// Sleeps only for what remains of the budget: with 33 ms set and 5 ms spent, it
				// sleeps 28 ms. A pass longer than the budget makes the argument negative; sleep
				// then throws IllegalArgumentException, which the general catch logs.
				Thread.sleep(m_Sleeptime -
						(System.currentTimeMillis()-m_PrevTime));
				
			} catch (InterruptedException e) {
				Log.e(TAG, "e : "+e.toString());
			}catch (Exception e) {
				Log.e(TAG, "err : "+e.toString());
			}
			
			// Waiting happens between passes while holding the monitor, so a pause takes effect
			// only after the current frame finishes.
			synchronized (this) {
				if (isWait) {
					try {
						wait();
					} catch (Exception e) {
						Log.i(TAG, "isWait! Err "+e.toString());
					}
				}
			}
		}
	}
	
	public void pauseThread(){
		// The flag is set before notify, so a loop reaching its check afterwards parks in wait.
		isWait = true;
		synchronized (this) {
			notify();
			 mView.onPause();
			 Natives.nativePause();
		}
	}
	
	
	public void resumeThread(){
		// Clearing the flag before notify keeps the woken loop from waiting again right away.
		isWait = false;
		
		synchronized (this) {
			 mView.onResume();

			notify();
			Natives.nativeResume();
		} 
	}

	public void OnSetTimer(int sleep){
		setTime(sleep);
	}
	
	public byte[] OnLoadFile(String filename,int filetype){

		// filetype picks the source: 0 internal file via CMFile, 1 asset, 2 drawable resource, 3
		// MapleRes on external storage; any other value returns null.
		return  filetype == 0? mFile.OpenFile(filename): 
						filetype == 1 ? CMResReader.getFromAsset(filename):
								filetype == 2 ? CMResReader.getFromRes(filename):
									filetype == 3 ? CMResReader.getFromSDCard(filename):null;

	}
	
	
	public void OnSaveFile(String filename,byte[] data){
		mFile.SaveFile(filename, data);
	}
	
	public long OnGetAvailableSpace(){
		return mFile.GetAvailableInternalMemorySize();
	}
	
	public void MakeDir(String dirname){
		mFile.MakeDir(dirname);
	}
	

	public void SaveFileInDir(String ver, String filename, byte[] data) {
		mFile.SaveFIleInDir(ver, filename,data);
	}	
	
	public void removeFileInDir(String dirName) {
		mFile.removeFileInDir(dirName);
	}
	
	public int[] getFilesInDir(String dirName) {
		return mFile.GetFilesInDir(dirName);
	}
	
	public void OnOpenInfo(String nation) {
		mViewController.SetOnInfo(nation);
	}
	
	public void OnOpenProgressbar(int x, int y) {
		mViewController.SetOnProgressbar(x, y);
	}
	
	public void OnCloseProgressbar() {
		mViewController.SetOffProgressbar();
	}

	public void OnOpenPurchase(int pidindex, int candyindex) {
		mViewController.SetOnPurchasePopup(pidindex, candyindex);
	}
	
	public String[] OnGetRunProcessInfo(){

			ActivityManager am = (ActivityManager)mActivity.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(Integer.MAX_VALUE);
			List<ActivityManager.RunningAppProcessInfo> appProcess = am.getRunningAppProcesses();
			
			// Task entries come first, then process names: with 3 tasks and 5 processes the array
			// has 8 slots, processes at indexes 3 to 7.
			String[] names = new String[taskList.size()+appProcess.size()];
			
			for (int i = 0; i < taskList.size(); i++) {
				names[i] = taskList.get(i).topActivity.getPackageName();
			}
			
			for (int i = 0; i < appProcess.size(); i++) {
				names[taskList.size()+i]= appProcess.get(i).processName; 
			}
		
			return names;
	}

	public void OnCloseNetConnect() {
		mViewController.SetOffNetworkConPopup();
	}
	
	
	public void OnDestroyActivity(){
		mActivity.finish();
	}

	public void OnOpenHelp(String nation) {
		mViewController.SetOnHelp(nation);
	}

	public void OnOpenNetConnect(String caption) {
		mViewController.SetOnNetworkConPopup(caption);
	}
}
