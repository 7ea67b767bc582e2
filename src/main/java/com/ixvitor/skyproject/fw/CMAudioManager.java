/*
 * Plays short effects and one looping music track through one of two backends, chosen by whether
 * MapleLive.m_DeviceModel appears in MapleLive.m_SoundDiffModel. On a listed model each effect
 * becomes its own CMSoundClip, kept in soundVector until it is released. Otherwise one SoundPool
 * is used: an effect index is loaded on its first startSound, the load-complete listener plays it,
 * and later calls play the loaded sample directly. In pool mode makeTagsArray must run before
 * startSound, and after releaseSounds the pool must be rebuilt with resumeSound before sounds can
 * load again.
 */
package com.ixvitor.skyproject.fw;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import com.ixvitor.maplelive.MapleLive;

import java.io.IOException;
import java.util.Vector;

public class CMAudioManager{	
	static final String TAG = "MapleLive";
	private Context mContext = null;
	private CMMusicClip music;
	/**
	 * Used only on listed models; it stays null otherwise.
	 */
	private Vector soundVector = null;
	private AudioManager mAudioManager = null;
	private SoundPool sounds = null;
	private int soundTagsNum = 0;
	private int soundLoadNum = 0;
	/**
	 * Both arrays are indexed by effect index. A tag of -1 with a false flag means that index is
	 * not loaded.
	 */
	private int[] soundTags = null;
	private boolean[] soundTagsLoaded = null;
	/** Stream ids that play returned; stopSound stops these. */
	private Vector soundStreams = new Vector();
	
	/**
	 * Plays each sample as soon as it finishes loading with status 0. Volume is the current
	 * music-stream volume over its maximum, for example 5 of 15 gives 0.33, and 0 when the stream
	 * is muted.
	 */
	SoundPool.OnLoadCompleteListener mListener = new SoundPool.OnLoadCompleteListener(){
		public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
	        if (status == 0) {
	        	float streamCurrent = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	        	float streamMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	        	float streamVolume = 0;
	        	if(streamCurrent > 0)
	        		streamVolume = (streamCurrent / streamMax);
	        	soundStreams.addElement(soundPool.play(sampleId, streamVolume, streamVolume, 0, 0, 1.0f));
	        }
		}
	}; 
	
	/**
	 * The new manager is not stored in MapleLive.m_AudioMgr here, so each call made while that
	 * field is null builds a separate manager.
	 */
	public static CMAudioManager getInstance(Context context){
		CMAudioManager audioMgr = null;
		if(MapleLive.m_AudioMgr == null)
			audioMgr = new CMAudioManager(context);
		else
			audioMgr = MapleLive.m_AudioMgr;
		return audioMgr;
	}
	
	/**
	 * mAudioManager and sounds are created only in pool mode, and soundVector only on listed
	 * models.
	 */
	private CMAudioManager(Context ctx){
		mContext = ctx;
		boolean isSoundDiff = false;
		for(int i=0 ; i<MapleLive.m_SoundDiffModel.length ; i++){
			if(MapleLive.m_DeviceModel.equals(MapleLive.m_SoundDiffModel[i])){
				isSoundDiff = true;
				break;
			}
		}
		if(isSoundDiff){
			soundVector = new Vector();
		}else{
			mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
			sounds = new SoundPool(255, AudioManager.STREAM_MUSIC, 0);
		}
	}

	/**
	 * Does nothing on listed models. In pool mode, number must be larger than any idx later passed
	 * to startSound, because startSound indexes these arrays directly.
	 */
	public void makeTagsArray(int number){
		boolean isSoundDiff = false;
		for(int i=0 ; i<MapleLive.m_SoundDiffModel.length ; i++){
			if(MapleLive.m_DeviceModel.equals(MapleLive.m_SoundDiffModel[i])){
				isSoundDiff = true;
				break;
			}
		}
		if(!isSoundDiff){
			soundTagsNum = number;
			soundTags = new int[number];
			soundTagsLoaded = new boolean[number];
			for(int i=0 ; i<number ; i++){
				soundTags[i] = -1;
				soundTagsLoaded[i] = false;
			}
		}
	}
			
	public void startSound(int idx, boolean isAsset) throws IllegalArgumentException, IllegalStateException, IOException {
		boolean isSoundDiff = false;
		for(int i=0 ; i<MapleLive.m_SoundDiffModel.length ; i++){
			if(MapleLive.m_DeviceModel.equals(MapleLive.m_SoundDiffModel[i])){
				isSoundDiff = true;
				break;
			}
		}
		float streamCurrent,streamMax,streamVolume;
		if(isSoundDiff){
			CMSoundClip temp = new CMSoundClip(mContext, idx, isAsset);
			soundVector.addElement(temp);
		}else{
			// Already loaded, so the sample plays here at once and its stream id is kept for
			// stopSound.
			if(soundTagsLoaded[idx]){
				streamCurrent = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	        	streamMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	        	streamVolume = 0;
	        	if(streamCurrent > 0)
	        		streamVolume = (streamCurrent / streamMax);
				soundStreams.addElement(sounds.play(soundTags[idx], streamVolume, streamVolume, 0, 0, 1f));
			}else{
				try{
					// After 255 loads every sample is unloaded and the pool is rebuilt.
					// releaseSounds resets the counter to 0 and clears every tag, so other indexes
					// load again on their next use.
					if(soundLoadNum >= 255){
						releaseSounds();
						// the released pool is gone, so a new one is needed before loading
						resumeSound();
						if(isAsset){
							AssetFileDescriptor afd;
							try{
								// The .mp3 is tried only when opening the .ogg throws. If the .mp3
								// is missing as well, the IOException is caught further down and
								// nothing plays.
								afd = mContext.getAssets().openFd("sound/" + idx + ".ogg");
							}catch(IOException e){
								afd = mContext.getAssets().openFd("sound/" + idx + ".mp3");	
							}
							soundTags[idx] = sounds.load(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength(), 0);
							// The flag is set as soon as load is requested, so the next call for
							// this index takes the direct-play branch. The first playback comes
							// from mListener.
							soundTagsLoaded[idx] = true;
							soundLoadNum++;
							afd.close();
							sounds.setOnLoadCompleteListener(mListener);
						}else{
							// Sounds in the files dir are stored flat as sound~<idx>; the .mp3 is
							// tried when loading the .ogg returns 0.
							soundTags[idx] = sounds.load("data/data/" + mContext.getPackageName() + "/files/sound~" + idx + ".ogg", 0);
							if(soundTags[idx] == 0)
								soundTags[idx] = sounds.load("data/data/" + mContext.getPackageName() + "/files/sound~" + idx + ".mp3", 0);
							soundTagsLoaded[idx] = true;
							soundLoadNum++;
							sounds.setOnLoadCompleteListener(mListener);
						}
					}else{
						if(isAsset){
							AssetFileDescriptor afd;
							try{
								afd = mContext.getAssets().openFd("sound/" + idx + ".ogg");
							}catch(IOException e){
								afd = mContext.getAssets().openFd("sound/" + idx + ".mp3");	
							}
							soundTags[idx] = sounds.load(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength(), 0);
							soundTagsLoaded[idx] = true;
							soundLoadNum++;
							afd.close();
							sounds.setOnLoadCompleteListener(mListener);
						}else{
							soundTags[idx] = sounds.load("data/data/" + mContext.getPackageName() + "/files/sound~" + idx + ".ogg", 0);
							if(soundTags[idx] == 0)
								soundTags[idx] = sounds.load("data/data/" + mContext.getPackageName() + "/files/sound~" + idx + ".mp3", 0);
							soundTagsLoaded[idx] = true;
							soundLoadNum++;
							sounds.setOnLoadCompleteListener(mListener);
						}
					}
				}catch(IllegalArgumentException e){
					e.printStackTrace();
				}catch(IllegalStateException e){
					e.printStackTrace();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Stops and releases any previous clip first, so only one music track exists at a time, and
	 * the new one loops.
	 */
	public void startMusic(Context ctx, int idx , boolean isAsset) throws IllegalArgumentException, IllegalStateException, IOException 
	{
		if(music != null)
		{
			music.stop();
			music.release();
			music = null;
		}
		music = new CMMusicClip(ctx, idx ,isAsset);
		music.loop();		
	}

	/**
	 * Always stops and drops the music. Listed models release every effect clip. Pool mode stops
	 * only the recorded streams and keeps the loaded samples, so effects can replay without
	 * loading again.
	 */
	public void stopSound(){
		if(music != null)
		{
			music.stop();
			music.release();
			music = null;
		}
		int i;
		boolean isSoundDiff = false;
		for(i=0 ; i<MapleLive.m_SoundDiffModel.length ; i++){
			if(MapleLive.m_DeviceModel.equals(MapleLive.m_SoundDiffModel[i])){
				isSoundDiff = true;
				break;
			}
		}
		if(isSoundDiff){
			// Walking backwards lets remove(i) run without shifting elements that have not been
			// visited yet.
			for(i=soundVector.size()-1 ; i>=0 ; i--){
				CMSoundClip tmp = (CMSoundClip)soundVector.elementAt(i);
				tmp.release();
				soundVector.remove(i);
			}
		}else{
			if(soundTags != null){
				if(sounds != null){
					if(soundTagsLoaded != null){
						for(i=0 ; i<soundStreams.size() ; i++)
							sounds.stop((Integer)soundStreams.elementAt(i));
						soundStreams.clear();
					}
				}
			}
		}
	}
	
	public boolean isPlay(){
		boolean isPlay = false;
		if(music != null){
			isPlay = music.isPlay();
		}
		return isPlay;
	}
	
	/**
	 * Creates an empty pool. Tags are not reset here, so call it after releaseSounds, which clears
	 * them.
	 */
	public void resumeSound(){
		sounds = new SoundPool(255, AudioManager.STREAM_MUSIC, 0);
	}
	
	/**
	 * Does nothing if makeTagsArray never ran or the pool is already null. Afterwards sounds is
	 * null until resumeSound runs.
	 */
	public void releaseSounds(){
		if(soundTags != null){
			if(sounds != null){
				for(int i=0 ; i<soundTagsNum ; i++){
					if(soundTagsLoaded[i])
						sounds.unload(soundTags[i]);
					soundTags[i] = -1;
					soundTagsLoaded[i] = false;
				}
				sounds.release();
				sounds = null;
				soundLoadNum = 0;
			}
		}
	}
	
	/**
	 * Only for listed models. It frees clips that are complete and whose mTime is at least 1000
	 * below currentTime: with mTime 5000, a clip is kept at 5800 and freed at 6000.
	 */
	public void releaseSounds(long currentTime){
		for(int i=soundVector.size()-1 ; i>=0 ; i--){
			CMSoundClip tmp = (CMSoundClip)soundVector.elementAt(i);
			if(tmp.isComplete && currentTime - tmp.mTime >= 1000){
				tmp.release();
				soundVector.remove(i);
			}
		}
	}
	
	/**
	 * Vibrates once for 500 ms.
	 */
	public void playVibrate(){
	
		Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);   
		vibrator.vibrate(500);
	}
}
