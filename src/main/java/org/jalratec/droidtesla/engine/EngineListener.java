/*
 * Receives engine state changes, which Engine delivers on the main thread.
 */
package org.jalratec.droidtesla.engine;

public interface EngineListener {
    void engineEvent(EngineEvent e);
}
