/*
 * Copies the elements from startIndex up to, but not including, endIndex out of source into
 * destination at destinationOffset, after null checks.
 */
package app.collections;

import app.common.NetworkUtils;

import app.runtime.Intrinsics;

public abstract class ArrayCopies extends NetworkUtils {
    public static final void copyRange(int destinationOffset, int startIndex, int endIndex, Object[] source, Object[] destination) {
        Intrinsics.checkNotNullParameter(source, "<this>");
        Intrinsics.checkNotNullParameter(destination, "destination");
        // The length is endIndex - startIndex, so indices 2 and 5 copy three elements.
        System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
    }
}
