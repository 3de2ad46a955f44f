package timing;

/**
 * Frame-time bookkeeping for GameView.onDraw: the times of the last two frames and a running mean
 * of the frame interval. Ball and PowerMeter scale their per-frame steps by {@link #average}.
 */
public final class FrameTimer {
    /** Number of frames in the running mean, capped at 40 by onDraw. */
    public int frames;
    /** Start times (ms) of the previous and the last frame. */
    public long previous, last;
    /** Mean frame interval in ms (15 at the start of a game). */
    public volatile double average;
}
