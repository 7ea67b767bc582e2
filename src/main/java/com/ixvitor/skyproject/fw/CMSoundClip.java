/*
 * Plays one numbered sound clip as soon as it is constructed, from either the asset folder or the
 * app's files directory, preferring an .mp3 and falling back to .ogg. A completion listener
 * records when playback ended so other code can poll isComplete and mTime and later call release.
 */
package com.ixvitor.skyproject.fw;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

public class CMSoundClip {
	
	private MediaPlayer mPlayer = new MediaPlayer();
	/**
	 * Set by the completion listener; mTime holds the wall-clock millis at which playback ended.
	 */
	public boolean isComplete = false;
	public long mTime;
	
	public CMSoundClip(Context context, int id, boolean isAsset) throws IllegalArgumentException, IllegalStateException, IOException{
		try {
			if(isAsset){
				
				AssetFileDescriptor afd;
				
				// Relies on CMResReader.init having run, since exists reads its static asset
				// manager.
				if(CMResReader.exists("sound/"+id+".mp3"))
					afd = context.getAssets().openFd("sound/"+id+".mp3");
				else
					afd = context.getAssets().openFd("sound/"+id+".ogg");

				mPlayer.reset();
				try {
				  mPlayer.setDataSource( afd.getFileDescriptor(),
		                    afd.getStartOffset(),
		                    afd.getLength() );
				  mPlayer.prepare();
				} finally {
				  // The descriptor is closed whether or not prepare succeeded; the player keeps
				  // its own reference to the data.
				  afd.close();
				}
				  
				  mPlayer.start();
			}else{
				if(mPlayer.isPlaying())
					mPlayer.stop();
					
				mPlayer.reset();
				
			
				if(CMFile.GetInstens().exists("sound~"+id+".mp3"))
					mPlayer.setDataSource("data/data/"+context.getPackageName()+"/files/sound~"+id+".mp3");
				else
					mPlayer.setDataSource("data/data/"+context.getPackageName()+"/files/sound~"+id+".ogg");
				mPlayer.prepare();
				mPlayer.start();
			
			}
		
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			public void onCompletion(MediaPlayer mp) {
				if(mPlayer != null){ 
					
					mTime = System.currentTimeMillis();
					isComplete = true;
				}
			}
		});
	}

	public void release(){ 
		// A player whose prepare failed cannot be stopped.
		if(mPlayer.isPlaying())
			mPlayer.stop();
		mPlayer.release();
		// Nulled after release; the completion listener checks this before writing its fields.
		mPlayer = null;
		
	}  
}
