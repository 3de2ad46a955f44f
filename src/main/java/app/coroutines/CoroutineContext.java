/*
 * Keyed set of elements that can be looked up, removed, combined and folded.
 */
package app.coroutines;

import app.functions.Operation;

public interface CoroutineContext {
    CoroutineContext minusKey(Key key);

    Object fold(Object acc, Operation fold);

    Element get(Key key);

    CoroutineContext plus(CoroutineContext context);
}
