/*
 * Keeps a list of selection listeners without duplicates and passes each event to them in the
 * order they were added.
 */
package org.jalratec.droidtesla.visual;

import java.util.ArrayList;

/**
 * Listeners of the workspace selection; fireEvent runs on the main thread (TApp's handler).
 */
public class WidgetSelectionModel {
    private final ArrayList<WidgetSelectionListener> listeners = new ArrayList<WidgetSelectionListener>();

    public void addWidgetSelectionListener(WidgetSelectionListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeWidgetSelectionListener(WidgetSelectionListener listener) {
        listeners.remove(listener);
    }

    public void fireEvent(WidgetSelectionEvent event) {
        // Iterates a copy so a listener may add or remove listeners while the event is being
        // delivered.
        for (WidgetSelectionListener l : new ArrayList<WidgetSelectionListener>(listeners))
            l.widgetSelectionChanged(event);
    }
}
