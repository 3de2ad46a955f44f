/*
 * Declares a callback that turns a completed `Task` into a value.
 */
package tasks;

public interface Continuation {

    Object apply(Task task);
}
