/*
 * Holds a settable shared ContextHolder and a constant one built from three nulls.
 */
package runtime;

import holders.ContextHolder;

public abstract class Defaults {
    public static ContextHolder context;

    public static final ContextHolder EMPTY_CONTEXT = new ContextHolder(null, null, null);
}
