/*
 * Sorts a Celsius temperature into one of ten ordered bands and gives each band a label resource
 * id. fromSensor converts a sensor reading to Celsius and reuses the same thresholds.
 */
package app.battery;

import app.ids.ResourceIdsB;
import app.reflect.Temperature;

public enum TemperatureLevel {

    Lowest0,
    Low1,
    Low2,
    Medium3,
    Medium4,
    Medium5,
    Medium6,
    High7,
    High8,
    Highest9;

    /**
     * Checks upper bounds in ascending order and returns the first band whose bound the value does
     * not exceed, so each bound is inclusive: 6.0 gives Low2 while 6.1 gives Medium3, and anything
     * above 60 gives Highest9. NaN fails every comparison and also lands in Highest9.
     */
    public static TemperatureLevel fromCelsius(float value) {
        if (value <= -21f) {
            return TemperatureLevel.Lowest0;
        }
        if (value <= -6f) {
            return TemperatureLevel.Low1;
        }
        if (value <= 6f) {
            return TemperatureLevel.Low2;
        }
        if (value <= 17f) {
            return TemperatureLevel.Medium3;
        }
        if (value <= 28f) {
            return TemperatureLevel.Medium4;
        }
        if (value <= 35f) {
            return TemperatureLevel.Medium5;
        }
        if (value <= 45f) {
            return TemperatureLevel.Medium6;
        }
        if (value <= 50f) {
            return TemperatureLevel.High7;
        }
        if (value <= 60f) {
            return TemperatureLevel.High8;
        }
        return TemperatureLevel.Highest9;
    }

    public static TemperatureLevel fromSensor(Temperature sensor) {
        return fromCelsius(sensor.toCelsius());
    }

    /**
     * Every current constant has a case, so the default branch is reached only by a constant that
     * has no case here.
     */
    public int getLabelRes() {
        switch (this) {
            default:
                throw new IndexOutOfBoundsException("Missed value: " + this);
            case Lowest0:
                return ResourceIdsB.temperatureLowest0;
            case Medium3:
                return ResourceIdsB.temperatureMedium3;
            case Low2:
                return ResourceIdsB.temperatureLow2;
            case Medium4:
                return ResourceIdsB.temperatureMedium4;
            case Low1:
                return ResourceIdsB.temperatureLow1;
            case Medium5:
                return ResourceIdsB.temperatureMedium5;
            case Medium6:
                return ResourceIdsB.temperatureMedium6;
            case Highest9:
                return ResourceIdsB.temperatureHighest9;
            case High7:
                return ResourceIdsB.temperatureHigh7;
            case High8:
                return ResourceIdsB.temperatureHigh8;
        }
    }
}
