/*
 * Declares a callback that receives a `Task` and returns nothing.
 */
package tasks;

public interface OnCompleteListener {

  void onComplete(Task task);
}
