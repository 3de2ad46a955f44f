/*
 * Context with no elements. get returns null, minusKey returns the same instance, plus returns the
 * other context unchanged, and fold returns the accumulator without calling the operation.
 */
package app.coroutines;

import app.functions.Operation;

import java.io.Serializable;

import app.runtime.Intrinsics;

public final class EmptyContext implements CoroutineContext, Serializable {
    public static final EmptyContext INSTANCE = new EmptyContext();

    @Override
    public final Element get(Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return null;
    }

    @Override
    public final CoroutineContext minusKey(Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return this;
    }

    @Override
    public final CoroutineContext plus(CoroutineContext context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return context;
    }

    @Override
    public final Object fold(Object acc, Operation fold) {
        return acc;
    }

    /**
     * The shared instance holds nothing to hash, so its hash is fixed at 0.
     */
    public final int hashCode() {
        return 0;
    }

    public final String toString() {
        return "EmptyCoroutineContext";
    }
}
