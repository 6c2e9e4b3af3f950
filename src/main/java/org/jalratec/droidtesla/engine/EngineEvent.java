package org.jalratec.droidtesla.engine;

/**
 * A change of the simulation engine's state; ERROR carries the engine's message.
 */
public class EngineEvent {

    public enum Type {
        STARTED, STOPED, ERROR
    }

    private final Type type;
    private final String message;

    public EngineEvent(Type type, String message) {
        this.type = type;
        this.message = message;
    }

    public Type getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
