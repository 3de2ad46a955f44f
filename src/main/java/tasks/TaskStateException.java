/*
 * Declares an unchecked `IllegalStateException` subtype, built bare or with a message and cause.
 */
package tasks;

public final class TaskStateException extends IllegalStateException {
    public static final int CODE = 0;

    public TaskStateException() {
    }

    public TaskStateException(String message, Throwable cause) {
        super(message, cause);
    }
}
