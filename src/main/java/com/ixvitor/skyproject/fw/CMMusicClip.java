/*
 * Wraps one MediaPlayer that plays a numbered sound. It loads at construction either from assets
 * under sound/ or from app files named sound~, trying .mp3 first and falling back to .ogg. The
 * constructor prepares the player synchronously and prints load errors without rethrowing, so a
 * missing file still yields an object whose player is not prepared. The player is always set to
 * loop; play and loop both start it, and mLoop is only recorded for isLoop. release must be the
 * last call: afterwards loop dereferences null, while play checks for it and stop catches the
 * exception.
 */
package com.ixvitor.skyproject.fw;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

public class CMMusicClip {
	private MediaPlayer mPlayer = new MediaPlayer();
	private boolean mPlaying = false;
	private boolean mLoop = false;

	public CMMusicClip(Context ctx, int idx, boolean isAsset)	throws IllegalArgumentException, IllegalStateException, IOException{
		try {
			if(isAsset) {
				AssetFileDescriptor afd;
				// CMResReader.exists picks the extension; when the .ogg asset is missing too,
				// openFd throws IOException and the catch below prints it.
				if (CMResReader.exists("sound/"+idx+".mp3")){
					afd = ctx.getAssets().openFd("sound/"+idx+".mp3");
				}else{
					afd = ctx.getAssets().openFd("sound/"+idx+".ogg");
				}
				
				if(mPlayer.isPlaying()){
					mPlayer.stop();
				}
	            // reset puts the player back in its idle state, so setDataSource is allowed
	            // whatever state it was in before.
	            mPlayer.reset();
				try {
				mPlayer.setDataSource(afd.getFileDescriptor() ,afd.getStartOffset(), afd.getLength());
				mPlayer.prepare();
				} finally {
				// The descriptor is closed only after prepare has read from it, or has failed.
				afd.close();
				}
			}else{
				if(mPlayer.isPlaying()){
					mPlayer.stop();
				}
	            mPlayer.reset();
				
				if (CMFile.GetInstens().exists("sound~"+idx+".mp3")){
					mPlayer.setDataSource("data/data/" + ctx.getPackageName() + "/files/sound~"+idx+".mp3");
				}else{
					mPlayer.setDataSource("data/data/" + ctx.getPackageName() + "/files/sound~"+idx+".ogg");
				}
				mPlayer.prepare();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Runs on every path, including after a caught load error.
		mPlayer.setLooping(true);
	}
	/** 사운드 재생 */
	public synchronized void play(){
		// Looping is applied again on each start, but mLoop is unchanged, so isLoop can report
		// false while the sound repeats.
		if(this.mPlayer != null){
			mPlaying = true;
			mPlayer.setLooping(true);
			 mPlayer.start();
		}
	}
	/** 사운드 정지 */
	public synchronized void stop(){
		try{
			mLoop = false;
			mPlaying = false;
			mPlayer.stop();
		}catch(Exception ex){
			System.err.println("AduioClip::stop " + ex.toString());
		}
	}
	/** 루프 */
	public synchronized void loop()
	{
		mLoop = true;
		mPlaying = true;
		mPlayer.setLooping(true);
		mPlayer.start();
	}
	/** 사운드 해제 */
	public void release(){
		// Sets the player to null so a second release does nothing.
		if(mPlayer != null){
		    mPlayer.stop();
		    mPlayer.release();
		    mPlayer = null;
		}
	}
	/** 플레이 여부 */
	public boolean isPlay()
	{
		// Reflects the last play, loop or stop call rather than the player's real state; release
		// does not reset it.
		return mPlaying;
	}
	/** 루프 여부 */
	public boolean isLoop()
	{
		return mLoop;
	}
	
	/** 루프 설정 */
	public void setLoop(boolean isLoop)
	{
		mLoop = isLoop;
	}
}
