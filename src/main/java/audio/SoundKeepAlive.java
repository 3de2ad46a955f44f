/*
 * Plays effect index 4 through SoundManager every two seconds while running is true; an interrupt
 * during the sleep ends the thread.
 */
package audio;

public final class SoundKeepAlive extends Thread {
    public volatile boolean running;

    @Override
    public final void run() {
        try {
            while (running) {
                SoundManager.playSound(4);
                Thread.sleep(2000L);
            }
        } catch (InterruptedException ex) {
        }
    }
}
