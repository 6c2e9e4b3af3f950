package org.jalratec.droidtesla.firedb.model;

/**
 * The project galleries. ANALOG, DIGITAL, MIX and SUBCIRCUITS are also the stored circuit_type
 * values.
 */
public enum Category {
    LATEST, MY_CIRCUITS, ANALOG, DIGITAL, MIX, SUBCIRCUITS
}
