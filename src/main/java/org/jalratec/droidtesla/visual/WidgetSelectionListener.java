/*
 * Callback that receives each workspace selection change.
 */
package org.jalratec.droidtesla.visual;

public interface WidgetSelectionListener {
    void widgetSelectionChanged(WidgetSelectionEvent e);
}
