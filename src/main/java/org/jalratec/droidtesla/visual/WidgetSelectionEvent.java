/*
 * Carries one selection change to listeners: who raised it, whether widgets were added or removed,
 * the selection the workspace view keeps, and the widgets removed.
 */
package org.jalratec.droidtesla.visual;

import java.util.ArrayList;

/**
 * A change of the widget selection in the workspace.
 */
public class WidgetSelectionEvent {
    public final Object source;
    public final WidgetSelectionAction action;
    public final ArrayList<Widget> selected;
    public final ArrayList<Widget> removed;

    public WidgetSelectionEvent(Object source, WidgetSelectionAction action, ArrayList<Widget> selected, ArrayList<Widget> removed) {
        this.source = source;
        this.action = action;
        this.selected = selected;
        this.removed = removed;
    }
}
