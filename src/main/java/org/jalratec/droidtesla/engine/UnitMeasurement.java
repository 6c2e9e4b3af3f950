/*
 * Holds the fixed list of SI prefixes with their factors and looks a prefix up by its text.
 * Instances are made only in the static block, so lookups return shared members of UNITS; equality
 * and hashing go by the prefix text alone.
 */
package org.jalratec.droidtesla.engine;

import java.util.Vector;

/**
 * An SI prefix with its factor. UNITS lists the prefixes the value editors offer, smallest first.
 */
public class UnitMeasurement {

    public static final Vector<UnitMeasurement> UNITS = new Vector<UnitMeasurement>();

    static {
        UNITS.add(new UnitMeasurement("p", 1e-12));
        UNITS.add(new UnitMeasurement("n", 1e-9));
        UNITS.add(new UnitMeasurement("u", 1e-6));
        UNITS.add(new UnitMeasurement("m", 1e-3));
        UNITS.add(new UnitMeasurement("", 1));
        UNITS.add(new UnitMeasurement("k", 1e3));
        UNITS.add(new UnitMeasurement("M", 1e6));
        UNITS.add(new UnitMeasurement("G", 1e9));
    }

    private final String unit;
    private final double factor;

    private UnitMeasurement(String unit, double factor) {
        this.unit = unit;
        this.factor = factor;
    }

    public String getUnitOfMeasurement() {
        return unit;
    }

    public double getFactor() {
        return factor;
    }

    /**
     * Null or an unknown prefix gives the plain unit ("").
     */
    public static UnitMeasurement getUnit(String unit) {
        for (UnitMeasurement u : UNITS) {
            // u.unit is never null, so a null argument matches no entry and falls through to the
            // plain unit.
            if (u.unit.equals(unit)) {
                return u;
            }
        }
        // The recursion stops at once here because the plain entry added in the static block
        // matches.
        return getUnit("");
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UnitMeasurement && ((UnitMeasurement) o).unit.equals(unit);
    }

    @Override
    public int hashCode() {
        return unit.hashCode();
    }
}
