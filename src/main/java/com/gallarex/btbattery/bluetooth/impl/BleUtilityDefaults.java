/*
 * Empty abstract class; it declares no fields or methods at all.
 */
package com.gallarex.btbattery.bluetooth.impl;

public abstract class BleUtilityDefaults {}
