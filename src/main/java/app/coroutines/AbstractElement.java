/*
 * Base for a context element that acts as a single-entry context. It stores its key, folds by
 * applying the operation once to itself, and delegates get, minusKey and plus to DoubleFormat
 * helpers.
 */
package app.coroutines;

import app.format.DoubleFormat;

import app.functions.Operation;

public abstract class AbstractElement implements Element {
    public final Key key;

    public AbstractElement(Key key) {
        this.key = key;
    }

    @Override
    public Element get(Key key) {
        return DoubleFormat.getElement(this, key);
    }

    @Override
    public CoroutineContext minusKey(Key key) {
        return DoubleFormat.removeKey(this, key);
    }

    @Override
    public final CoroutineContext plus(CoroutineContext context) {
        return DoubleFormat.plusContext(this, context);
    }

    @Override
    public final Object fold(Object acc, Operation fold) {
        return fold.fold(acc, this);
    }

    @Override
    public final Key getKey() {
        return this.key;
    }
}
