/*
 * Turns any Iterable into a List, sized by its element count: none returns the shared
 * Point2.INSTANCE, one returns a singleton list, and more returns a new ArrayList.
 */
package app.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.runtime.Intrinsics;

public abstract class CollectionUtils extends IterableUtils {
    public static List toList(Iterable iterable) {
        Intrinsics.checkNotNullParameter(iterable, "<this>");
        boolean isCollection = iterable instanceof Collection;
        List emptyList = Point2.INSTANCE;
        if (isCollection) {
            Collection collection = (Collection) iterable;
            int size = collection.size();
            if (size == 0) {
                return emptyList;
            }
            if (size != 1) {
                return new ArrayList(collection);
            }
            // A List gives its single element by index, and any other collection gives it through
            // its iterator.
            List singletonList = Collections.singletonList(iterable instanceof List ? ((List) iterable).get(0) : iterable.iterator().next());
            Intrinsics.checkNotNullExpressionValue(singletonList, "singletonList(element)");
            return singletonList;
        }
        ArrayList arrayList;
        if (isCollection) {
            arrayList = new ArrayList((Collection) iterable);
        } else {
            // A plain Iterable has no size up front, so each element is copied in iteration order
            // and counted afterwards.
            arrayList = new ArrayList();
            Iterator it = iterable.iterator();
            while (it.hasNext()) {
                arrayList.add(it.next());
            }
        }
        // The size rule is the same as for collections, so an iterator yielding three items
        // returns this ArrayList itself.
        int size2 = arrayList.size();
        if (size2 == 0) {
            return emptyList;
        }
        if (size2 != 1) {
            return arrayList;
        }
        List singletonList2 = Collections.singletonList(arrayList.get(0));
        Intrinsics.checkNotNullExpressionValue(singletonList2, "singletonList(element)");
        return singletonList2;
    }
}
