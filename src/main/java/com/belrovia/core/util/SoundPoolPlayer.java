/*
 * Plays three short cues (get ready, go, button click) through a single shared SoundPool. Building
 * the object loads each cue twice: once from an mp3 under the app's files directory and once from
 * a bundled raw resource. The load-complete listener sets one flag per sample id. Each play method
 * prefers the files-directory copy, falls back to the bundled copy if only that one has loaded,
 * and plays nothing while neither has. release frees the pool and clears the singleton, so the
 * next getInstance builds a new pool and reloads every cue.
 */
package com.belrovia.core.util;

import android.app.Activity;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.belrovia.R;

public class SoundPoolPlayer
{
    private SoundPool soundPool;
    
    /**
     * Sample ids returned by load; the listener and the play methods use them to match and play
     * each sample.
     */
    private int clickSoundId;    
    private int beginSoundId;
    private int endSoundId;
    
    private int localClickId;    
    private int localBeginId;
    private int localEndId;
    
    /**
     * Only the load-complete listener sets these to true, and only after a successful load; until
     * then the play methods skip that sample.
     */
    private boolean clickSoundLoaded = false;
    private boolean beginSoundLoaded = false;
    private boolean endSoundLoaded = false;
    
    private boolean localClickLoaded = false;
    private boolean localBeginLoaded = false;
    private boolean localEndLoaded = false;
    
    private static SoundPoolPlayer instance = null;
    
    private SoundPoolPlayer()
    {
    	// SoundPool.Builder and AudioAttributes exist only from API 21. Older devices use the
    	// legacy constructor on the music stream. Both paths allow up to 10 streams at once.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
    	{
    		AudioAttributes audioAttributes = new AudioAttributes.Builder()
    				.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
    				.setFlags(AudioAttributes.FLAG_AUDIBILITY_ENFORCED)
    				.setUsage(AudioAttributes.USAGE_GAME)
    				.build();

    		soundPool = new SoundPool.Builder().setMaxStreams(10).setAudioAttributes(audioAttributes).build();
    	}
    	else
    	{
    		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
    	}
    	
    	
        
        // The listener is registered before any load starts, so every completion reaches it.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() 
        {
              public void onLoadComplete(SoundPool soundPool, int sampleId, int status) 
              {
                  // Status 0 means the load succeeded. A failed load, for example a file not yet
                  // present in the files directory, leaves its flag false, and the play method
                  // then uses the bundled copy.
                  if(status == 0)
                  {
	                  if(sampleId == beginSoundId)
	                  {
	                      beginSoundLoaded = true;
	                  }
	                  else if(sampleId == endSoundId)
	                  {
	                      endSoundLoaded = true;
	                  }
	                  else if(sampleId == clickSoundId)
	                  {
	                      clickSoundLoaded = true;
	                  }
	                  else if(sampleId == localBeginId)
	                  {
	                      localBeginLoaded = true;
	                  }
	                  else if(sampleId == localEndId)
	                  {
	                      localEndLoaded = true;
	                  }
	                  else if(sampleId == localClickId)
	                  {
	                      localClickLoaded = true;
	                  }
                  }
              }
            }); 
        
        // These paths sit under getFilesDir; every sample gets load priority 1.
        beginSoundId = soundPool.load(ContextUtil.getApplicationContext().getFilesDir() + "/Power20Prenatal/Main/getready.mp3", 1);
        endSoundId = soundPool.load(ContextUtil.getApplicationContext().getFilesDir() + "/Power20Prenatal/Main/go.mp3", 1);
        clickSoundId = soundPool.load(ContextUtil.getApplicationContext().getFilesDir() + "/Power20Prenatal/Main/button.mp3", 1);
        
        // The bundled copies are always loaded, so each cue can still play without the
        // files-directory copy.
        localBeginId = soundPool.load(ContextUtil.getApplicationContext(), R.raw.getready, 1);
        localEndId = soundPool.load(ContextUtil.getApplicationContext(), R.raw.go, 1);
        localClickId = soundPool.load(ContextUtil.getApplicationContext(), R.raw.button, 1);
    }
    
    public static SoundPoolPlayer getInstance()
    {
    	if(instance == null)
    	{
    		instance = new SoundPoolPlayer();
    	}    	
    	
    	return instance;
    }
    
    /**
     * Sends the activity's hardware volume keys to the music stream, which getVolumeValue reads.
     * It also creates the singleton early so the loads begin before the first play.
     */
    public static void specifyActivity(Activity activity)
    {
    	activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	SoundPoolPlayer.getInstance();
    }
    
    public void playBeginSound()
    {
        float streamVolume = getVolumeValue();
                
        if (beginSoundLoaded)
        {
            // Stream priority 2, no loop (0), normal rate (1f). The end cue uses priority 3 and
            // the click uses 1, so when all 10 streams are busy the higher cue is favoured.
            soundPool.play(beginSoundId, streamVolume, streamVolume, 2, 0, 1f);
        }
        else if(localBeginLoaded)
        {
            soundPool.play(localBeginId, streamVolume, streamVolume, 2, 0, 1f);
        }
    }
    
    public void playEndSound()
    {
        float streamVolume = getVolumeValue();
        
        if (endSoundLoaded)
        {
            soundPool.play(endSoundId, streamVolume, streamVolume, 3, 0, 1f);
        }
        else if(localEndLoaded)
        {
            soundPool.play(localEndId, streamVolume, streamVolume, 3, 0, 1f);
        }
    }
    
    public void playClickSound()
    {
        // The click plays at two thirds of the cue level. With the music stream at half its
        // maximum, getVolumeValue gives 1.0 and the click gets about 0.667.
        float streamVolume = getVolumeValue() / 1.5f;

        if (clickSoundLoaded)
        {
            soundPool.play(clickSoundId, streamVolume, streamVolume, 1, 0, 1f);
        }
        else if(localClickLoaded)
        {
            soundPool.play(localClickId, streamVolume, streamVolume, 1, 0, 1f);
        }
    }
    
    /**
     * Returns twice the ratio of the current music-stream level to its maximum. For example, 6 of
     * 15 gives 0.4, doubled to 0.8; any level at or above half gives 1.0 or more, and full volume
     * gives 2.0.
     */
    private float getVolumeValue()
    {
    	AudioManager audioManager = (AudioManager) ContextUtil.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        float streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // streamVolume is already a float, so this divides in floating point instead of truncating
        // to 0.
        streamVolume = streamVolume / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        streamVolume = streamVolume * 2;

        return streamVolume;
    }
    
    /**
     * Clearing instance makes the next getInstance build and load a fresh pool. Any reference
     * still held to this object keeps the released pool.
     */
    public void release()
    {
    	if(soundPool != null)
    	{
    		soundPool.release();
    		instance = null;
    	}
    }
}
