package org.jalratec.droidtesla.visual;

/**
 * Java handle of a widget in the engine's document.
 */
public class Widget {
    public long id;

    public Widget(long id) {
        this.id = id;
    }
}
