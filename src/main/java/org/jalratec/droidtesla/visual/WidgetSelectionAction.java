/*
 * Tells whether a selection change added widgets or removed them.
 */
package org.jalratec.droidtesla.visual;

public enum WidgetSelectionAction {
    WIDGET_ADDED, WIDGET_REMOVED
}
