package org.jalratec.droidtesla.util;

/**
 * A value handed back from a listener to the thread that waits for it.
 */
public class Holder<T> {
    private volatile T value;

    public void setValue(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public boolean isEmpty() {
        return value == null;
    }
}
