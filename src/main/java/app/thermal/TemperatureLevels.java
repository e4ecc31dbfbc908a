/*
 * Shared temperature constants in kelvin, implicitly public static final. Each equals its named
 * Celsius value plus 273.15, e.g. 238.15 K for −35 °C, and each Alt constant repeats the value of
 * its namesake.
 */
package app.thermal;

import app.reflect.Temperature;

public interface TemperatureLevels {
  Temperature tempMinus35C = Temperature.fromKelvin(238.15f);
  Temperature tempMinus30C = Temperature.fromKelvin(243.15f);
  Temperature tempMinus30CAlt = Temperature.fromKelvin(243.15f);
  Temperature tempMinus25C = Temperature.fromKelvin(248.15f);
  Temperature tempMinus20C = Temperature.fromKelvin(253.15f);
  Temperature tempMinus15C = Temperature.fromKelvin(258.15f);
  Temperature tempMinus15CAlt = Temperature.fromKelvin(258.15f);
  Temperature tempMinus10C = Temperature.fromKelvin(263.15f);

}
