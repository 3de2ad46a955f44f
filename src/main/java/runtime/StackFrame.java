/*
 * A frame in a linked chain that gives both its caller frame and a stack trace element.
 */
package runtime;

public interface StackFrame {
    StackFrame getCallerFrame();

    StackTraceElement getStackTraceElement();
}
