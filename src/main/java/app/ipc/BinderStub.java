/*
 * Base for service-side stubs; the superclass constructor always receives 0.
 */
package app.ipc;

import binder.ReviewServiceStub;

public abstract class BinderStub extends ReviewServiceStub implements RemoteService {

    public static final int descriptorId = 0;

    protected BinderStub() {
        super(0);
    }
}
