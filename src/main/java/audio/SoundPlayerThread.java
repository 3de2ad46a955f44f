/*
 * Consumer thread for sound effects. It blocks on requestQueue and plays each request still within
 * its wait through the pool it was built with, at priority 1, with no loop and at normal rate.
 */
package audio;

import android.media.SoundPool;

import java.util.concurrent.LinkedBlockingQueue;

public final class SoundPlayerThread extends Thread {
    public final LinkedBlockingQueue requestQueue = new LinkedBlockingQueue();
    public volatile boolean running = true;
    public final SoundPool soundPool;

    public SoundPlayerThread(SoundPool soundPool) {
        this.soundPool = soundPool;
        setName("SN");
    }

    @Override
    public final void run() {
        try {
            while (running) {
                // take blocks until a request arrives; an interrupt while waiting ends the thread
                // through the empty catch.
                PlayRequest request = (PlayRequest) requestQueue.take();
                long now = System.currentTimeMillis();
                // requests that waited longer than their max delay are dropped
                if (now - request.queuedAt < request.maxDelay) soundPool.play(request.soundId, request.volume, request.volume, 1, 0, 1.0F);
            }
        } catch (InterruptedException ex) {
        }
    }
}
