/*
 * Runs an OwnerTask that can sleep and then block on pauseLock while paused is set; waiting ends
 * only when pauseLock is notified and paused reads false.
 */
package app.ads;

import tasks.OwnerTask;

public class PausableThread extends Thread
{
	public volatile boolean paused = false;
	public final Object pauseLock = new Object();
	
	public PausableThread(OwnerTask task)
	{
		super(task);
		setName("CP");
	}
	
	// sleeps, then blocks while the thread is paused
	public final void pauseFor(long millis) throws InterruptedException
	{
		Thread.sleep(millis);
		if(paused)
			{
			synchronized(pauseLock) 
			{
				while(paused)
					{
					pauseLock.wait();
					}
			} 
			}
	}
	
	public PausableThread() {}
}
