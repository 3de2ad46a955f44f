/*
 * Abstract class with no members of its own that only extends AdTiming.
 */
package app.collections;

import app.timing.AdTiming;

public abstract class CollectionBase extends AdTiming {
}
