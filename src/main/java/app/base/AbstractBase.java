/*
 * Abstract base that passes null to the BaseComponent constructor for every subclass.
 */
package app.base;

import app.core.BaseComponent;

public abstract class AbstractBase extends BaseComponent {
    protected AbstractBase() {
        super(null);
    }
}
