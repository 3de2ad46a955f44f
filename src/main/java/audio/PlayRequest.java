/*
 * Immutable record of one queued sound effect: its pool sample id, its gain, the time it was
 * created in ms and its maximum wait.
 */
package audio;

public final class PlayRequest {
    public final int soundId;
    public final float volume;
    public final long queuedAt;
    public final long maxDelay;

    public PlayRequest(int soundId, float volume, long maxDelay) {
        this.soundId = soundId;
        this.volume = volume;
        this.queuedAt = System.currentTimeMillis();
        this.maxDelay = maxDelay;
    }
}
