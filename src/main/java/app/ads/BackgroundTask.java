/*
 * Each instance runs one job fixed at construction: fetching config, interrupting
 * App.workerThread, sending a stats ping, or starting, pausing, loading or releasing the music and
 * sound state in SoundManager. Every job except the interrupt and music-release ones catches
 * Throwable, so its failures are logged rather than thrown out of run.
 */
package app.ads;

import android.util.Log;

import audio.SoundManager;

import com.soltenix.android.poolbilliard.utils.App;

import net.HandlerBase;
import text.UrlUtils;

import java.util.Arrays;

/**
 * Runs one job chosen by taskId. Any id outside 0..6 falls through to releaseSounds.
 */
public final class BackgroundTask implements Runnable
{
	public final int taskId;
	
	public BackgroundTask(int taskType)
	{
		taskId = taskType;
	}
	
	@Override
	public final void run() 
	{
		switch(taskId)
		{
		case 0:
			requestConfig();
			break;
		case 1:
			interruptConfigWorker();
			break;
		case 2:
			sendStatsPing();
			break;
		case 3:
			resumeMusic();
			break;
		case 4:
			startMusicRelease();
			break;
		case 5:
			pauseMusic();
			break;
		case 6:
			loadSounds();
			break;
		default:
			releaseSounds();
		} //
	} // run()
	
	/**
	 * On failure the pending App.configTimeoutTask is removed from the main handler and c03 is
	 * sent, the same command the non-debug branch ends with.
	 */
	private void requestConfig() 
	{
		try {
			if(App.debugEnabled) 
			 	{
				App.fetchConfig();
				App.handleCommand("c01");
				}
			else {
				App.openCloneUrl();
				App.handleCommand("c03");
				}
			} 
		catch(Throwable ex)
			{
			App.mainHandler.removeCallbacks(App.configTimeoutTask);
			PoolUtils.logException("BilliardApp", ex);
			App.handleCommand("c03");
			}
	}
	
	private void interruptConfigWorker()
	{
		Thread thread = App.workerThread;
		if(thread != null)
		{
			thread.interrupt();
		}
	}
	
	/**
	 * The event name is the running thread's name, so that thread must be named before this job
	 * runs.
	 */
	private void sendStatsPing()
	{
		String name = Thread.currentThread().getName();
		String url = UrlUtils.buildUrl("https://stats.example/pool/event/", name); 
		try {
			HandlerBase.openUrl(url);
			}
		catch(Throwable e) 
			{
			if(PoolUtils.debugLogging)
				Log.e("BilliardApp", name, e);
			}
	}
	
	/**
	 * Works under musicLock and only when the app is not suspended: a prepared, enabled, idle
	 * player seeks back to musicPosition only if it was saved under 5000 ms ago and lies before
	 * the track end; one saved 6 s ago just starts from where the player is.
	 */
	private void resumeMusic()
	{
		try {
			synchronized(SoundManager.musicLock)
			{
				if(!App.isSuspended)
					{
					SoundManager.startMusic();
			        if(SoundManager.musicPrepared && 
			        				SoundManager.musicPlayer != null &&
			        				SoundManager.musicEnabled && !SoundManager.musicPlayer.isPlaying())
			          	{
			           	long now = System.currentTimeMillis();
			           	int k = SoundManager.musicPosition;
			           	if( (now - SoundManager.lastPositionTime) < 5000 && // 5 seconds
								 k < SoundManager.musicPlayer.getDuration())
			           		SoundManager.musicPlayer.seekTo(k);
			        	SoundManager.musicPlayer.start();
			         	}
					}
			}
		} 
		catch(Throwable e) 
			{
			PoolUtils.logException("BilliardApp", e);
			}
	}
	
	private void startMusicRelease()
	{ 
		SoundManager.startMusicRelease();
	}
	
	/**
	 * The position is saved before the player is released; a null or unprepared player is left
	 * untouched.
	 */
	private void pauseMusic() 
	{
		try {
			synchronized(SoundManager.musicLock)
			{
			if(SoundManager.musicPlayer != null && SoundManager.musicPrepared)
			{
				SoundManager.updateMusicPosition();
				SoundManager.musicPlayer.release();
				SoundManager.musicPlayer = null;
				SoundManager.musicPrepared = false;
				SoundManager.musicRestartPending = true;
			}
			}
			} 
		catch(Throwable e) 
			{
			PoolUtils.logException("BilliardApp", e);
			}
	}
	
	private void loadSounds() {
		try {
			synchronized(SoundManager.soundLock)
				{
				SoundManager.loadSounds();
			}
		} 
		catch(Throwable e) 
		{
			PoolUtils.logException("BilliardApp", e);
		}
	}
	
	private void releaseSounds()
	{
		try {
			synchronized(SoundManager.soundLock)
			{
			if(SoundManager.soundPool != null)
				{
				SoundManager.soundPool.release();
				SoundManager.soundPool = null;
				}
			// Every id is zeroed and the count reset even when no pool existed.
			Arrays.fill(SoundManager.soundIds, 0);
			SoundManager.loadedCount = 0;
			if(SoundManager.soundPlayerThread != null)
				{
				SoundManager.soundPlayerThread.running = false;
				SoundManager.soundPlayerThread.interrupt();
				SoundManager.soundPlayerThread = null;
				}
			}
		} 
		catch(Throwable e) 
			{
			PoolUtils.logException("BilliardApp", e);
			}
	}
	
}
