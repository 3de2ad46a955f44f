/*
 * Two fold steps chosen by kind, each shared as a static instance. Kind 0 joins elements into a
 * comma-separated string. Kind 1 adds one element to an accumulated context.
 */
package app.coroutines;

import app.functions.Operation;

import app.runtime.IndexedOperation;
import app.runtime.Intrinsics;

public final class FoldOperation extends IndexedOperation implements Operation {
    public final int kind;
    public static final FoldOperation toStringFold = new FoldOperation(2, 0);
    public static final FoldOperation contextFold = new FoldOperation(2, 1);

    public FoldOperation(int i, int i2) {
        super(i);
        this.kind = i2;
    }

    @Override
    public final Object fold(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                String acc = (String) obj;
                Element element = (Element) obj2;
                Intrinsics.checkNotNullParameter(acc, "acc");
                // An empty accumulator marks the first element, so no separator is added: starting
                // from "" with A and then B gives "A, B".
                if (acc.length() == 0) {
                    return element.toString();
                }
                return acc + ", " + element;
            default:
                final CoroutineContext acc2 = (CoroutineContext) obj;
                Element element2 = (Element) obj2;
                Intrinsics.checkNotNullParameter(acc2, "acc");
                // The element's key is removed from the accumulator first, so a later element with
                // the same key replaces the earlier one.
                CoroutineContext minusKey = acc2.minusKey(element2.getKey());
                final EmptyContext emptyContext = EmptyContext.INSTANCE;
                if (minusKey == emptyContext) {
                    return element2;
                }
                // A ContactResult stored under ElementKey is moved to the outermost position of
                // the chain. For example, an accumulator holding only that result, plus element X,
                // gives CombinedContext(result, X).
                final ElementKey elementKey = ElementKey.INSTANCE;
                final ContactResult contactResult = (ContactResult) minusKey.get(elementKey);
                if (contactResult == null) {
                    return new CombinedContext(element2, minusKey);
                }
                CoroutineContext minusKey2 = minusKey.minusKey(elementKey);
                if (minusKey2 == emptyContext) {
                    return new CombinedContext(contactResult, element2);
                }
                return new CombinedContext(contactResult, new CombinedContext(element2, minusKey2));
        }
    }
}
