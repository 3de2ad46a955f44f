/*
 * Singleton key that FoldOperation uses to find a ContactResult element.
 */
package app.coroutines;

public final class ElementKey implements Key {
    public static final ElementKey INSTANCE = new ElementKey();
}
