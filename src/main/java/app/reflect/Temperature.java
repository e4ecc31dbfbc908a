/*
 * Immutable temperature held as a kelvin float. Factories convert Celsius or Fahrenheit into
 * kelvin, and accessors convert back out. Ordering, equality and hashing all use that one float.
 */
package app.reflect;

import java.util.Locale;

public final class Temperature implements Comparable<Temperature> {
    public static final Temperature ABSOLUTE_ZERO = fromKelvin(0f);

    private final float kelvin;

    private Temperature(float kelvin) {
        this.kelvin = kelvin;
    }

    // unit: 0 = Celsius, 1 = Fahrenheit
    public static Temperature fromUnit(float temperature, int unit) {
        // Unit codes other than 0 or 1 throw IllegalStateException. The same holds in toUnit.
        if (unit == 0) {
            return fromCelsius(temperature);
        }

        if (unit == 1) {
            return fromFahrenheit(temperature);
        }

        throw new IllegalStateException("Unexpected unit: " + unit);
    }

    public static Temperature fromCelsius(float temperature) {
        return new Temperature(temperature + 273.15f);
    }

    public static Temperature fromFahrenheit(float fahrenheit) {
        // Scales by 5/9 after shifting to the Rankine zero. For example, 32 °F gives 491.67 ×
        // 0.5555556 ≈ 273.15 K.
        return new Temperature(0.5555556f * (fahrenheit + 459.67f));
    }

    public static Temperature fromKelvin(float temperature) {
        return new Temperature(temperature);
    }

    public float getKelvin() {
        return kelvin;
    }

    // unit: 0 = Celsius, 1 = Fahrenheit
    public float toUnit(int unit) {
        if (unit == 0) {
            return toCelsius();
        }

        if (unit == 1) {
            return toFahrenheit();
        }

        throw new IllegalStateException("Unexpected unit: " + unit);
    }

    public float toCelsius() {
        return kelvin - 273.15f;
    }

    @Override
    public String toString() {
        // Locale.ROOT keeps a dot as the decimal separator on every device, so 300 K prints "26.85
        // ℃".
        return String.format(Locale.ROOT, "%.2f ℃", toCelsius());
    }

    public float toFahrenheit() {
        return kelvin * 1.8f - 459.67f;
    }

    @Override
    public int compareTo(Temperature another) {
        return compareKelvin(another);
    }

    public int compareKelvin(Temperature temperature) {
        return Float.compare(kelvin, temperature.kelvin);
    }

    public boolean isBefore(Temperature temperature) {
        return compareKelvin(temperature) < 0;
    }

    public boolean isAtOrBefore(Temperature temperature) {
        return compareKelvin(temperature) <= 0;
    }

    @Override
    public boolean equals(Object another) {
        if (another == this) {
            return true;
        }

        if (!(another instanceof Temperature)) {
            return false;
        }

        final Temperature temperature = (Temperature) another;
        // Float.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0. The bit-based
        // hashCode below agrees with this.
        return Float.compare(kelvin, temperature.kelvin) == 0;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;

        // floatToIntBits gives equal temperatures equal hashes, as equals requires.
        result = PRIME * result + Float.floatToIntBits(kelvin);
        return result;
    }
}
