package queue;

import java.util.LinkedList;

/**
 * Lines taken one at a time from the head.
 */
public final class StringQueue {

    public final int mode;
    public LinkedList<String> items = new LinkedList<String>();

    public StringQueue(int mode) {
        this.mode = mode;
    }

    /** The head line, or null when none is left. */
    public String next() {
        return items.poll();
    }
}
