// Stand-in for the native engine libtesla_native: the simulation clock.
package org.jalratec.engine;

import org.jalratec.droidtesla.engine.Engine;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Engine.class)
public class ShadowEngine {

    @Implementation
    protected double native_time() {
        return EngineStandIn.time();
    }
}
