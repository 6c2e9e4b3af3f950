package org.jalratec.droidtesla.engine;

import java.text.NumberFormat;

/**
 * Formats engine values with an SI prefix, e.g. 0.0125 s gives "12.5" and "m".
 */
public class TMath {

    public static class FormatedValue {
        private final String formated;
        private final String unit;

        FormatedValue(String formated, String unit) {
            this.formated = formated;
            this.unit = unit;
        }

        /** The scaled number in the default locale, parseable by NumberFormat.getInstance(). */
        public String getFormated() {
            return formated;
        }

        /** The SI prefix only; the caller appends the unit. */
        public String getUnit() {
            return unit;
        }
    }

    /**
     * Picks the largest prefix whose factor is not above |value| (the smallest for tiny values,
     * none for 0) and keeps at most digits fraction digits. The unit argument names the quantity
     * for the caller and is not part of the result.
     */
    public static FormatedValue getValueUnit(double value, String unit, int digits) {
        UnitMeasurement chosen = UnitMeasurement.getUnit("");
        double abs = Math.abs(value);
        if (abs > 0) {
            chosen = UnitMeasurement.UNITS.firstElement();
            for (UnitMeasurement u : UnitMeasurement.UNITS) {
                if (u.getFactor() <= abs) {
                    chosen = u;
                }
            }
        }
        NumberFormat format = NumberFormat.getInstance();
        format.setGroupingUsed(false);
        format.setMaximumFractionDigits(digits);
        return new FormatedValue(format.format(value / chosen.getFactor()), chosen.getUnitOfMeasurement());
    }
}
