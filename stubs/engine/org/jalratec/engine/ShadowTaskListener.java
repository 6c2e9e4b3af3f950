// Stand-in for the native engine libtesla_native: the handle by which the engine calls a TaskListener back.
package org.jalratec.engine;

import org.jalratec.droidtesla.TaskListener;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(TaskListener.class)
public class ShadowTaskListener {

    @RealObject
    private TaskListener listener;

    @Implementation
    protected long native_create() {
        long handle = ++EngineStandIn.nextListener;
        EngineStandIn.listeners.put(handle, listener);
        return handle;
    }
}
