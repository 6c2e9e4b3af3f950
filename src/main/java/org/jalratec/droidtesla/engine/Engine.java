package org.jalratec.droidtesla.engine;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import org.jalratec.droidtesla.TApp;

/**
 * The simulation engine. Start and stop go to the native engine through TApp; the engine reports
 * its state back through engineEvent, from any thread, and listeners hear it on the main thread.
 */
public class Engine {

    private static Engine engine;

    private final ArrayList<EngineListener> listeners = new ArrayList<EngineListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean started = false;

    public static void init() {
        if (engine == null)
            engine = new Engine();
    }

    public static Engine getInstance() {
        return engine;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        TApp.getTApp().start();
    }

    public void stop() {
        TApp.getTApp().stop();
    }

    /**
     * The engine's simulation clock in seconds.
     */
    public double time() {
        return native_time();
    }

    public void addEngineListener(EngineListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeEngineListener(EngineListener listener) {
        listeners.remove(listener);
    }

    /**
     * Called by the native engine; type is an EngineEvent.Type ordinal.
     */
    private void engineEvent(int type, String message) {
        final EngineEvent event = new EngineEvent(EngineEvent.Type.values()[type], message);
        started = event.getType() == EngineEvent.Type.STARTED;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EngineListener l : new ArrayList<EngineListener>(listeners))
                    l.engineEvent(event);
            }
        });
    }

    private native double native_time();
}
